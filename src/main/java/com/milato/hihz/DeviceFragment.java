/*
 * Wraps the link-state text built by FileBrowserFragment in a vertical layout and adds a tips
 * button under it that opens UserTipsActivity. The text view still comes from the superclass, so
 * the inherited network listener keeps updating it inside this layout.
 */
package com.milato.hihz;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oe_witness.wificamera.R;

/**
 * Device tab: the camera link state, and the tips on joining the camera's Wi-Fi.
 */
public class DeviceFragment extends FileBrowserFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The state text must stay child 0 and the button child 1, because MainActivityTest clicks
        // child 1 to reach the tips.
        layout.addView(super.onCreateView(inflater, container, savedInstanceState));
        Button tipsButton = new Button(getActivity());
        tipsButton.setText(R.string.user_tips);
        tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), UserTipsActivity.class));
            }
        });
        layout.addView(tipsButton);
        return layout;
    }
}
