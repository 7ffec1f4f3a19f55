/*
 * Support screen with contact numbers and a picture. Tapping one of the three number views opens
 * the dialer filled with that view's text, the back button opens UserTipsActivity and finishes
 * this one, and onCreate sizes the picture to the screen width while keeping its aspect ratio.
 */
package com.milato.hihz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

public class TecSupportActivity extends Activity implements View.OnClickListener {


    Button backButton;
    TextView teachPhone1;
    TextView teachPhone2;
    TextView hotline;
    ImageView supportImage;


    /**
     * Decodes only the bitmap bounds, not its pixels, to get the aspect ratio, then sets the view
     * height to screen width divided by it; e.g. a 1000x500 image on a 1080-pixel-wide screen gets
     * height 540.
     */
    private void adjustImageHeight() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.tec_support, options);
        float ratio = (float) options.outWidth / options.outHeight;
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = supportImage.getLayoutParams();
        layoutParams.height = (int) (width / ratio);
        supportImage.setLayoutParams(layoutParams);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call; text that is blank after trimming dials nothing.
     */
    private void dialNumber(String str) {
        if (!"".equals(str.trim()) & str != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The number dialed is whatever text the tapped view displays, trimmed; any other view is
        // ignored.
        switch (v.getId()) {
            case R.id.tv_teach_phone_1:
            case R.id.tv_teach_phone_2:
            case R.id.tv_hotline_1: {
                dialNumber(((TextView) v).getText().toString().trim());
                return;
            }
            default: {
                return;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        backButton = (Button) findViewById(R.id.support_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens UserTipsActivity explicitly and finishes this activity instead of
                // returning along the back stack.
                Intent intent = new Intent(TecSupportActivity.this,UserTipsActivity.class);
                TecSupportActivity.this.startActivity(intent);
                TecSupportActivity.this.finish();
            }
        });
        teachPhone1 = (TextView) findViewById(R.id.tv_teach_phone_1);
        teachPhone1.setOnClickListener(this);
        teachPhone2 = (TextView) findViewById(R.id.tv_teach_phone_2);
        teachPhone2.setOnClickListener(this);
        hotline = (TextView) findViewById(R.id.tv_hotline_1);
        hotline.setOnClickListener(this);
        supportImage = (ImageView) findViewById(R.id.imageView1);
        // Runs after supportImage is found, since it changes that view's layout params.
        adjustImageHeight();
    }
}
