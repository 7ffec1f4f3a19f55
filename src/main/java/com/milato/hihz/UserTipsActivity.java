/*
 * Tips screen that puts the app's label into two HTML-formatted tip strings, one for iPhone and
 * one for Android users. The back button opens MainActivity and the support button opens
 * TecSupportActivity, and both then finish this activity, so these screens replace one another
 * instead of stacking.
 */
package com.milato.hihz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

public class UserTipsActivity extends Activity implements View.OnClickListener {
    
    Button backButton;
    Button supportButton;
    TextView iphoneTipsText;
    TextView androidTipsText;

    /**
     * Looks up the label of this app's own package; returns null if the package manager cannot
     * find it.
     */
    public String getAppName() {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.usertips_back: {
                intent = new Intent(this, MainActivity.class);
                break;
            }
            case R.id.usertips_tosupport: {
                intent = new Intent(this, TecSupportActivity.class);
                break;
            }
            default: {
                return;
            }
        }
        // Reached only for the two known buttons, since the default case returns first.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usertips);
        backButton = (Button) findViewById(R.id.usertips_back);
        backButton.setOnClickListener(this);
        
        supportButton = (Button) findViewById(R.id.usertips_tosupport);
        supportButton.setOnClickListener(this);
        String appName = getAppName();
        // The label becomes "(X)" for an app name X, or stays empty when no name is available, and
        // replaces the {0} placeholder in each tip before the tip is parsed as HTML.
        String label = "";
        if (appName != null && !"".equals(appName))
            label = "(" + appName + ")";
        String tip = getString(R.string.usertip_item_iphone).replace("{0}", label);
        iphoneTipsText = (TextView) findViewById(R.id.tv_usertips_iphone);
        iphoneTipsText.setText(Html.fromHtml(tip));
        tip = getString(R.string.usertip_item_android).replace("{0}", label);
        androidTipsText = (TextView) findViewById(R.id.tv_usertips_android);
        androidTipsText.setText(Html.fromHtml(tip));
    }
}
