/*
 * Lists gallery images from MediaStore, newest first, keeping only jpg, jpeg and png files. A
 * "viewAds" placeholder is inserted before every fifteenth kept image, and the list is shown in a
 * two-column grid. Tapping a real image reads its bytes and writes a copy into the app's external
 * files directory. The copy is decoded, halved, rotated by the EXIF orientation read from the
 * copy, and rewritten as JPEG at the same path. UCrop then opens that file through a FileProvider;
 * a successful crop sends the output URI to MainActivity as "ImageUri", and crop errors are only
 * logged.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.adapter.ImageAdapter;
import cameraeffect.blurshap.com.blurcameraphotoeditor.callback.OnClickCallback;
import cameraeffect.blurshap.com.blurcameraphotoeditor.facebookAds.AdsManager;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class TestActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "AllImagesActivity";

    private LinearLayout main;
    private ImageView btnBack;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Mixes real file URIs with placeholder Uri.parse("viewAds") entries, so adapter positions
     * count the placeholders too.
     */
    ArrayList<Uri> images;
    Bitmap bmp;
    Bitmap scaledImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allimagesactivity);

        // The gallery is read before setAdapter, because the adapter is built from images.
        images = new ArrayList<>(getImagesFromGallary(getApplicationContext()));

        if (isConnected()) {
            AdsManager.showAd(this);
        }

        findViews();

        setAdapter();

        // The callback is attached after setAdapter, because imageAdapter is created there and is
        // null before it.
        imageAdapter.setItemClickCallback(new OnClickCallback<File, Integer>() {
            @Override
            public void onClickCallBack(File file, Integer pos) {

                // Placeholder entries have the path "viewAds"; tapping one only shows a toast.
                if (file.getPath().equals("viewAds")) {

                    Toast.makeText(TestActivity.this, "Ads View", Toast.LENGTH_SHORT).show();

                } else {
                    convertFileToByteArray(file);
                }

            }
        });
        setMyFontNormal(findViewById(android.R.id.content));
    }

    private void findViews() {
        main = findViewById(R.id.main);
        btnBack = findViewById(R.id.btnBack);
        recyclerView = findViewById(R.id.recycler_view);
        btnBack.setOnClickListener(this);
    }

    private void setAdapter() {
        imageAdapter = new ImageAdapter(this, images);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
    }

    public ArrayList<Uri> getImagesFromGallary(Context context) {
        ArrayList<Uri> list = new ArrayList<>();
        Cursor cursor = null;
        try {
             // Only DATA is read from the projection. Rows come sorted by date_added descending.
             // If the query returns null, moveToNext throws, the catch prints the trace and an
             // empty list is returned.
             cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA ,MediaStore.Images.Media.ORIENTATION}, null, null, "date_added DESC");

            int i = 0;

            while (cursor.moveToNext()) {
                // DATA holds a plain file path, so the parsed Uri has no scheme and getPath gives
                // that path back.
                Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                File file = new File(uri.getPath());
                String ext = FilenameUtils.getExtension(file.getAbsolutePath());
                Log.e(TAG, "getImagesFromGallary: " + ext );

                // The comparisons are case-sensitive: "jpg" and "JPG" pass but "Jpg" does not.
                // Every other extension is logged and skipped.
                if (ext.equals("jpg") || ext.equals("JPG") || ext.equals("jpeg") || ext.equals("JPEG") || ext.equals("png") || ext.equals("PNG")) {
                    // An ad placeholder goes before every 15th image
                    if (i % 15 == 0) {
                        Log.e(TAG, "getImagesFromGallary: addview");
                        list.add(Uri.parse("viewAds"));
                    }
                    i++;
                    list.add(uri);
                } else {
                    Log.e(TAG, "GIF: " + ext );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on both success and failure, since the query may
            // have left it open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks, then passes the bytes on. An IOException is
     * printed and nothing further runs. closeQuietly still closes the stream, and tolerates it
     * being null if opening failed.
     */
    public void convertFileToByteArray(File file) {
        InputStream in = null;
        try {
            byte[] buf;
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            byte[] edited = out.toByteArray();

            scaleImage(edited);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public void scaleImage(byte[] img) {

        try {
            File f = new File(getExternalFilesDir(null).getPath() + "/" + System.currentTimeMillis() +  ".png");
            FileOutputStream fout = new FileOutputStream(f);
            fout.write(img);
            fout.close();

            bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
            // Half-size target box: a 4000x3000 photo gives a 2000x1500 box. Its ratio equals the
            // image's, so the width ratio 0.5 fills the box with no padding.
            Bitmap scaled = TestActivity.scalePreserveRatio(bmp, bmp.getWidth()/2, bmp.getHeight()/2);

            // A decoded Bitmap carries no EXIF, so orientation is taken from the file written
            // above.
            int orientation = getCameraPhotoOrientation(f.getPath());

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // The matrix rotates the halved bitmap; 90 or 270 swaps its width and height, so
            // 2000x1500 becomes 1500x2000.
            scaledImage = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
            // Overwrites the copy at the same path with JPEG data at quality 60, then hands that
            // file to the crop step.
            saveImage(scaledImage, f.getPath());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveImage(Bitmap finalBitmap, String path) {

        try {
            FileOutputStream out = new FileOutputStream(path);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            // The crop starts only after the stream is closed. Any exception before this skips the
            // crop and is just printed.
            startCropActivity(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fits image into a maxWidth x maxHeight box keeping its aspect ratio, centred on a
     * transparent ARGB_8888 canvas. A null image or a non-positive size returns the input
     * unchanged. Example: 400x300 into 200x200 gives ratioWidth 0.5 and a 200x150 image, which
     * fits, drawn at x=0, y=25.
     */
    public static Bitmap scalePreserveRatio(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight <= 0 || maxWidth <= 0 || image == null) {
            return image;
        }

        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        float ratioWidth = (float) maxWidth / imageWidth;
        float ratioHeight = (float) maxHeight / imageHeight;

        // The width ratio is tried first, and the height ratio is used if that overflows. For
        // 300x400 into 200x200, the width ratio 0.667 gives 200x266, which is too tall; the height
        // ratio 0.5 gives 150x200.
        int scaledWidth = (int) Math.floor(imageWidth * ratioWidth);
        int scaledHeight = (int) Math.floor(imageHeight * ratioWidth);
        if (scaledWidth > maxWidth || scaledHeight > maxHeight) {
            scaledWidth = (int) Math.floor(imageWidth * ratioHeight);
            scaledHeight = (int) Math.floor(imageHeight * ratioHeight);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);

        final Bitmap finalBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(finalBitmap);
        final float scaledRatio = (float) scaledWidth / scaledHeight;
        final float boxRatio = (float) maxWidth / maxHeight;

        // Padding goes on the axis with spare room. For 150x200 in a 200x200 box, scaledRatio 0.75
        // is below boxRatio 1, so the image is drawn at x=25, y=0.
        canvas.drawBitmap(scaledBitmap, scaledRatio >= boxRatio ? 0 : (maxWidth - scaledWidth) / 2.0F, scaledRatio < boxRatio ? 0 : (maxHeight - scaledHeight) / 2.0F, null);
        return finalBitmap;
    }

    public static int getCameraPhotoOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing orientation tag reads as ORIENTATION_NORMAL. Mirrored or transposed values
            // match no case and, like any exception, give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public void startCropActivity(File file) {
        // The authority string must match a FileProvider declared for this app. UCrop then reads
        // the source through a content URI instead of a raw file path.
        Uri originalImageUri = FileProvider.getUriForFile(this, "com.blurshap.cameraeffeft.provider", file);
        // The crop output goes to the cache directory under a timestamp name. Any existing file
        // with that name is deleted first.
        File destinationFile = new File(getCacheDir(), System.currentTimeMillis() + ".png");

        if(destinationFile.exists()) {
            destinationFile.delete();
        }
        UCrop uCrop = UCrop.of(originalImageUri, Uri.fromFile(destinationFile));

        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        uCrop.start(TestActivity.this);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // The initial crop frame uses the source image's own aspect ratio.
        return uCrop.useSourceImageAspectRatio();
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(50);

        options.setHideBottomControls(false);
        // Free-style cropping lets the user change that ratio, and the bottom controls stay
        // visible.
        options.setFreeStyleCropEnabled(true);

        // These options turn on brightness, contrast, saturation and sharpness controls in the
        // crop screen.
        options.setBrightnessEnabled(true);
        options.setContrastEnabled(true);
        options.setSaturationEnabled(true);
        options.setSharpnessEnabled(true);

        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only a successful result for UCrop's request code continues the flow. The error check
        // below ignores requestCode, so any result carrying UCrop.RESULT_ERROR is logged as a crop
        // error.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(result);
        }

        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        // getOutput reads back the destination URI that UCrop puts in the result intent. It
        // travels to MainActivity as a string extra.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("ImageUri", resultUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        // The throwable is logged with its stack when UCrop supplied one; otherwise the message is
        // logged with "null".
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
        } else {
            Log.e(TAG, "handleCropError: " + cropError);
        }
    }
}
