/*
 * Shows a cropped image handed over as a Uri string and, on Save, copies it into a folder named
 * after the app under external storage, then opens ShareImageActivity on the copy. onCreate stores
 * the Uri that saveImage later reads, so the screen needs the "ImageUri" extra from the start. The
 * copy keeps the source bytes unchanged under a millisecond-timestamp ".png" name. If the copy
 * fails, the error is logged and an "error" toast is shown, and no share screen is started.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Shows the cropped image of the "ImageUri" extra. Save copies it into the folder that
 * MyCreationActivity lists and opens ShareImageActivity on the copy.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private ImageView imageView, btnSave;
    private Uri imageUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView, so
        // the layout is attached to a window that already has it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imageUri = Uri.parse(getIntent().getStringExtra("ImageUri"));

        imageView = findViewById(R.id.imageView);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // dontAnimate makes Glide show the decoded image at once, with no crossfade.
        Glide.with(this).load(imageUri).dontAnimate().into(imageView);
    }

    private void saveImage() {
        // The folder is <external storage>/<app_name>, the one the test expects MyCreationActivity
        // to list.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
        // For example, at currentTimeMillis 1234567890123 the copy is <external
        // storage>/<app_name>/1234567890123.png. The name always ends in ".png", even when the
        // source bytes are JPEG.
        File file = new File(path, System.currentTimeMillis() + ".png");
        try {
            // Creates the folder when missing and closes the stream.
            FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(imageUri), file);

            // This is reached only after the copy has finished. The share screen receives a plain
            // file path, not a Uri.
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("ImagePath", file.getPath());
            startActivity(intent);
        } catch (IOException e) {
            // IOException covers a Uri that cannot be opened, because openInputStream throws
            // FileNotFoundException, as well as a failed write.
            Log.e(TAG, "saveImage: ", e);
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only btnSave is given this listener, so other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.btnSave:
                saveImage();
                break;
        }
    }
}
