/*
 * Builds an alert dialog around a single-line text field. Confirming sends the trimmed text
 * through an SsidTask, whose reply shows a success or failure toast.
 */
package com.milato.hihz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.milato.hihz.api.CameraApi;
import com.oe_witness.wificamera.R;

import java.net.URL;

// Asks for a new Wi-Fi name and sends it to the camera as property "SSID".
public class SsidDialog extends AlertDialog {

    private class SsidTask extends CameraApi.CommandTask {
        @Override
        protected void onPostExecute(String str) {
            // Runs on the UI thread after the request. Success means a non-null reply that
            // contains "OK"; the null reply from a failed request counts as failure.
            Toast.makeText(getContext(), str != null && str.contains("OK") ? R.string.command_succeeded : R.string.command_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public SsidDialog(Context context) {
        super(context);
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        setTitle(R.string.menu_set_ssid);
        setView(editText);
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString().trim();
                URL url = CameraApi.buildCommandUrl(CameraApi.commandPath, CameraApi.commandAction, CameraApi.buildProperty("SSID", name));
                // An empty or all-space name sends nothing and shows no toast. For example, "
                // RoadCam " is sent as RoadCam.
                if (!name.isEmpty() && url != null) {
                    new SsidTask().execute(url);
                }
            }
        });
    }
}
