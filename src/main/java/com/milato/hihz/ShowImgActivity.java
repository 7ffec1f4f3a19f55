/*
 * Full-screen viewer for one image: onCreate reads the "fileurl" extra and loadImage has Glide
 * load it into a zoomable PhotoView, while the back icon finishes the activity.
 */
package com.milato.hihz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.milato.hihz.vlc.VLCApplication;
import com.oe_witness.wificamera.R;

import uk.co.senab.photoview.PhotoView;

public class ShowImgActivity extends Activity implements View.OnClickListener {

    private ImageView backView = null;
    private PhotoView photoView = null;
    private String fileurl = "";

    private void loadImage() {
        backView = (ImageView) findViewById(R.id.iv_show_img_back);
        backView.setOnClickListener(this);
        photoView = (PhotoView) findViewById(R.id.iv_show_image);
        // Glide is bound to the application context, so the request follows the application's
        // lifetime rather than this activity's; dontAnimate skips the crossfade.
        DrawableTypeRequest<String> request = Glide.with(VLCApplication.getAppContext()).load(fileurl);
        request.dontAnimate();
        request.into(photoView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_show_img_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_img_layout);
        fileurl = getIntent().getStringExtra("fileurl");
        loadImage();
    }
}
