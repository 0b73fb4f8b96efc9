/*
 * Shows a saved image from a plain file path and, on Share, sends it to another app. The file is
 * turned into a content Uri under the app's FileProvider authority and sent with ACTION_SEND
 * through a chooser. The path is read in onCreate, and shareImage uses it. The path comes from
 * MainActivity after a save or from the creations viewer.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the saved image of the "ImagePath" extra; share sends it to another app through a chooser.
 */
public class ShareImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageView, btnShare;
    private String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        // The extra is a file system path, not a Uri. Both Glide and FileProvider wrap it in a
        // File.
        imagePath = getIntent().getStringExtra("ImagePath");

        imageView = findViewById(R.id.imageView);
        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        // Glide decodes the image off the main thread, so the ImageView stays empty until the
        // result is posted back.
        Glide.with(this).load(new File(imagePath)).dontAnimate().into(imageView);
    }

    private void shareImage() {
        // Another app can only read the file through the provider's content Uri.
        Uri uri = FileProvider.getUriForFile(this, "com.blurshap.cameraeffeft.provider", new File(imagePath));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content Uri. Without it, that app could
        // not read the file the Uri points to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser makes the user pick a target app each time, even if a default handler for
        // image sends is set.
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                shareImage();
                break;
        }
    }
}
