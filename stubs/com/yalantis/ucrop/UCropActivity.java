package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in crop screen: crops the whole frame at once, writes it to the output Uri in the asked
 * format and quality, and returns RESULT_OK with that Uri, or UCrop.RESULT_ERROR with the error.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getData();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
        int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Not an image: " + input);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), quality, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
