/*
 * Shows one line of text telling whether the camera link is up, and updates it through
 * MainActivity's network-state listener interface.
 */
package com.milato.hihz;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

/**
 * Browser tab: shows whether the camera link is up.
 */
public class FileBrowserFragment extends Fragment implements MainActivity.NetworkStateListener {
    /**
     * This is null until onCreateView runs, so any state change that arrives before the view
     * exists is dropped by the check below.
     */
    TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateText = new TextView(getActivity());
        // Seeds the text from the static MainActivity.networkReady, so a new or recreated view
        // shows the current link without waiting for the next change.
        onNetworkStateChanged(MainActivity.networkReady ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return stateText;
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.State state) {
        if (stateText != null) {
            // Any state other than CONNECTED, such as CONNECTING, shows the disconnected text.
            stateText.setText(state == NetworkInfo.State.CONNECTED ? R.string.link_connected : R.string.link_disconnected);
        }
    }
}
