/*
 * Robolectric tests with native graphics follow the photo-pick flow through TestActivity. They
 * cover the gallery grid with its ad slots, the copy made of a tapped photo and the crop request,
 * the hand-off to MainActivity, and the save that MyCreationActivity then lists. Two static
 * helpers are tested as well: scalePreserveRatio and getCameraPhotoOrientation. Each test first
 * resets the library statics. Tests that read the gallery register TestSupport.Gallery and add
 * rows through photo().
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.TestSupport;
import cameraeffect.blurshap.com.blurcameraphotoeditor.adapter.ImageAdapter;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Every photo is written under DCIM in Robolectric's external storage directory.
     */
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

    @Before
    public void setUp() throws Exception {
        // The reset runs before each test, so FileProvider roots and Glide's context come from
        // this test's application.
        TestSupport.resetLibraries();
    }

    /**
     * The height is half the width, so photo("turned.jpg", 40, 1) is 40x20. The format is PNG when
     * the lower-cased name ends in "png" and JPEG otherwise, so "moving.gif" holds JPEG bytes.
     */
    private File photo(String name, int width, long dateAdded) throws Exception {
        File file = TestSupport.writeImage(new File(dcim, name), width, width / 2,
                name.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        // The row uses the file's full path and boxes dateAdded to Long, as the provider's sort
        // requires.
        TestSupport.Gallery.rows.add(new Object[]{file.getPath(), dateAdded});
        return file;
    }

    /**
     * A new holder of view type 0 is bound straight to the position, so positions the RecyclerView
     * has not laid out can be checked too.
     */
    private ImageAdapter.MyViewHolder bound(TestActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        ImageAdapter.MyViewHolder holder = (ImageAdapter.MyViewHolder) grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /**
     * The orientation tag is rewritten in the file itself, keeping the pixels as they are.
     */
    private static void setOrientation(File file, int orientation) throws Exception {
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    @Test
    public void galleryListsAcceptedImagesNewestFirstWithAdSlots() throws Exception {
        TestSupport.Gallery.register();
        // The names cycle through six extensions in mixed case. For example, i = 7 gives "7b.JPG",
        // with dateAdded 7 and width 11.
        String[] names = {"a.jpg", "b.JPG", "c.jpeg", "d.JPEG", "e.png", "f.PNG"};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Inserting at index 0 builds the list newest first, from dateAdded 19 down to 0.
            expected.add(0, photo(i + names[i % 6], 4 + i, i).getPath());
        }
        // These two rows are the newest, dated 100 and 101, yet the expected list leaves them out.
        // The grid must skip the ".gif" file and the "Jpg" extension written in this mixed case.
        photo("moving.gif", 8, 100);
        photo("mixed.Jpg", 8, 101);

        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // The count is 20 photos plus 2 ad slots.
        assertEquals(22, activity.images.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            // Ad slots sit at position 0, before the first photo, and at position 16, after the
            // first 15 photos. An ad entry is one whose toString is "viewAds", and only its bound
            // holder shows adsView.
            boolean ad = i == 0 || i == 16;
            assertEquals(ad, activity.images.get(i).toString().equals("viewAds"));
            assertEquals(ad ? View.VISIBLE : View.GONE, bound(activity, i).adsView.getVisibility());
            if (!ad) {
                shown.add(activity.images.get(i).getPath());
            }
        }
        // With the ad slots removed, the entries must equal the paths in date_added DESC order.
        assertEquals(expected, shown);

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryWithoutProviderOpensEmpty() {
        // No provider is registered in this test, so the query finds nothing. The grid is then
        // expected to hold no items, not even an ad slot.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void pickedImageIsPreparedCroppedAndOpenedInEditor() throws Exception {
        TestSupport.Gallery.register();
        // A 40x20 JPEG is tagged to be turned 90 degrees.
        setOrientation(photo("turned.jpg", 40, 1), ExifInterface.ORIENTATION_ROTATE_90);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // Position 0 is the ad slot, so position 1 is the only photo.
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        ((ImageAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(1)).imgThumb.performClick();

        // Tapping a photo is expected to start the crop screen for a result, with REQUEST_CROP as
        // the request code.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The tap writes exactly one prepared copy into the app's external files folder.
        File[] prepared = activity.getExternalFilesDir(null).listFiles();
        assertEquals(1, prepared.length);
        Bitmap copy = BitmapFactory.decodeFile(prepared[0].getPath());
        // 40x20 turned 90 degrees is 20x40, and the copy is expected at half that, 10x20.
        assertEquals(10, copy.getWidth());
        assertEquals(20, copy.getHeight());
        Uri source = crop.intent.getData();
        // The crop source must be a content Uri under the app's provider authority, not a file
        // Uri. Reading it must give the prepared file's bytes.
        assertEquals("content://com.blurshap.cameraeffeft.provider", source.getScheme() + "://" + source.getAuthority());
        assertArrayEquals(FileUtils.readFileToByteArray(prepared[0]), IOUtils.toByteArray(activity.getContentResolver().openInputStream(source)));

        // The crop screen runs on the same intent. Its result intent is then fed back as the
        // result for REQUEST_CROP.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // ImageUri is parsed and only its path is decoded, so the crop output is expected as a
        // file Uri. The output keeps the prepared copy's 10x20 size.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(editor.getStringExtra("ImageUri")).getPath());
        assertEquals(10, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void cropErrorOrMissingOutputOpensNoEditor() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // A RESULT_ERROR result must open no editor.
        activity.onActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A RESULT_OK result with no output Uri must open no editor and must show the "error"
        // toast instead.
        activity.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorSavesIntoCreationsAndOpensShare() throws Exception {
        File cropped = TestSupport.writeImage(new File(dcim, "cropped.png"), 12, 8, Bitmap.CompressFormat.PNG);
        Intent intent = new Intent().putExtra("ImageUri", Uri.fromFile(cropped).toString());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The test waits for Glide's image before clicking Save.
        TestSupport.waitForImage(editor.findViewById(R.id.imageView));

        editor.findViewById(R.id.btnSave).performClick();

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        // The copy must land directly in <external storage>/<app_name>.
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        // Equal bytes show that the save copies the crop output unchanged.
        assertArrayEquals(FileUtils.readFileToByteArray(cropped), FileUtils.readFileToByteArray(saved));
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // The creations screen, built after the save, must list exactly the one saved file.
        assertEquals(1, ((RecyclerView) creations.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void scalePreserveRatioFitsByWidthOrHeightAndPads() {
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // 400x300 scaled into 200x200 fits by width at half size, giving 200x150. That leaves 50
        // rows of padding inside the square.
        Bitmap fitted = TestActivity.scalePreserveRatio(wide, 200, 200);
        assertEquals(200, fitted.getWidth());
        assertEquals(200, fitted.getHeight());
        // Row 10 must be transparent padding, while row 100 holds the blue image.
        assertEquals(Color.TRANSPARENT, fitted.getPixel(100, 10));
        assertEquals(Color.BLUE, fitted.getPixel(2, 100));

        Bitmap tall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLUE);
        // 300x400 fits by height, giving 150x200, so the padding goes into columns: column 10 is
        // transparent and row 2 is blue.
        fitted = TestActivity.scalePreserveRatio(tall, 200, 200);
        assertEquals(Color.TRANSPARENT, fitted.getPixel(10, 100));
        assertEquals(Color.BLUE, fitted.getPixel(100, 2));

        // A null bitmap returns null.
        assertNull(TestActivity.scalePreserveRatio(null, 200, 200));
        // A target width or height of zero or below returns the same bitmap object, unscaled.
        assertSame(wide, TestActivity.scalePreserveRatio(wide, 0, 200));
        assertSame(wide, TestActivity.scalePreserveRatio(wide, 200, -1));
    }

    @Test
    public void cameraPhotoOrientationReadsExif() throws Exception {
        File photo = TestSupport.writeImage(new File(dcim, "exif.jpg"), 8, 6, Bitmap.CompressFormat.JPEG);
        // Each case pairs an EXIF tag with the rotation expected. A horizontal flip counts as no
        // rotation, 0.
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        for (int[] c : cases) {
            setOrientation(photo, c[0]);
            assertEquals(c[1], TestActivity.getCameraPhotoOrientation(photo.getPath()));
        }
        File plain = TestSupport.writeImage(new File(dcim, "plain.jpg"), 8, 6, Bitmap.CompressFormat.JPEG);
        // A JPEG with no orientation tag gives 0.
        assertEquals(0, TestActivity.getCameraPhotoOrientation(plain.getPath()));
        // A path with no file also gives 0 rather than an exception.
        assertEquals(0, TestActivity.getCameraPhotoOrientation(new File(dcim, "none.jpg").getPath()));
    }
}
