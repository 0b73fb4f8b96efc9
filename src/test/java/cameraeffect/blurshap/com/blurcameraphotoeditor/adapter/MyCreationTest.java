/*
 * Tests the screen of saved creations. It lists the app-name folder's files newest first by
 * modification time and hides the grid when the folder is empty or missing. A tapped thumbnail
 * opens a paged full-screen viewer. Delete asks for confirmation, then removes the file and its
 * gallery row and refreshes both the grid and the pager. Share passes the current file to
 * ShareImageActivity and on through the chooser. setUp writes three PNGs with falling modification
 * times, each with a matching gallery row.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.TestSupport;
import cameraeffect.blurshap.com.blurcameraphotoeditor.activity.MyCreationActivity;
import cameraeffect.blurshap.com.blurcameraphotoeditor.activity.ShareImageActivity;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {
    /**
     * Both fields are rebuilt before each test from Robolectric's external storage.
     */
    private File folder;
    private File[] newestFirst;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetLibraries();
        // Registering the gallery gives the delete path a media row to remove for each file.
        TestSupport.Gallery.register();
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        newestFirst = new File[3];
        for (int i = 0; i < 3; i++) {
            // The widths 8, 9 and 10 make the three files' bytes differ, so the share check
            // compares the right file.
            File file = TestSupport.writeImage(new File(folder, "saved" + i + ".png"), 8 + i, 6, Bitmap.CompressFormat.PNG);
            // The modification times are saved0 at 3,000,000 ms, saved1 at 2,000,000 ms and saved2
            // at 1,000,000 ms, so the array is newest first.
            file.setLastModified(1000000L * (3 - i));
            // All rows share dateAdded 0L, so any order the test checks comes from modification
            // times, not from the gallery.
            TestSupport.Gallery.rows.add(new Object[]{file.getPath(), 0L});
            newestFirst[i] = file;
        }
    }

    /**
     * Each call builds a new activity, which reads the folder as it is at that moment.
     */
    private MyCreationActivity start() {
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    private static RecyclerView grid(MyCreationActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns only holders already laid out. The three items are
     * laid out by setup, and the latest dialog is taken as the viewer.
     */
    private static Dialog openViewer(MyCreationActivity activity, int position) {
        ((MyCreationAdapter.MyViewHolder) grid(activity).findViewHolderForAdapterPosition(position)).imgThumb.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * This reads the pager adapter's imageFiles directly, to compare the viewer's pages with the
     * files on disk.
     */
    private static File[] pages(Dialog viewer) {
        return ((CustomPagerAdapter) ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter()).imageFiles;
    }

    @Test
    public void myCreationListsSavedFilesNewestFirst() {
        MyCreationActivity activity = start();

        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        // images must be the same File paths, in newest-first order.
        assertArrayEquals(newestFirst, ((MyCreationAdapter) grid(activity).getAdapter()).images);

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingOrEmptyFolderHidesGrid() throws Exception {
        // cleanDirectory empties the folder but keeps it. The delete then removes the folder
        // itself, and the grid must stay hidden in both cases.
        FileUtils.cleanDirectory(folder);
        assertEquals(View.GONE, grid(start()).getVisibility());
        folder.delete();
        assertEquals(View.GONE, grid(start()).getVisibility());
    }

    @Test
    public void viewerOpensAtTappedFileAndBackCloses() {
        Dialog viewer = openViewer(start(), 1);

        assertTrue(viewer.isShowing());
        // The pager must start at the tapped position, 1, with all three files as pages.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertArrayEquals(newestFirst, pages(viewer));

        viewer.findViewById(R.id.btnBack).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void deleteAsksThenRemovesTheCurrentFile() {
        MyCreationActivity activity = start();
        Dialog viewer = openViewer(activity, 1);

        viewer.findViewById(R.id.btnDeleteImage).performClick();
        // Cancel on the confirmation must leave the file on disk.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogCancel).performClick();
        assertTrue(newestFirst[1].exists());

        viewer.findViewById(R.id.btnDeleteImage).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialogContinue).performClick();
        assertFalse(confirm.isShowing());
        // Continue closes the confirmation and deletes the current page's file, saved1.
        assertFalse(newestFirst[1].exists());
        // The file's media row must go as well, leaving 3 - 1 = 2 rows.
        assertEquals(2, TestSupport.Gallery.rows.size());
        File[] left = {newestFirst[0], newestFirst[2]};
        // The grid and the pager must both drop saved1, and the viewer stays open on the remaining
        // two files.
        assertArrayEquals(left, ((MyCreationAdapter) grid(activity).getAdapter()).images);
        assertArrayEquals(left, pages(viewer));
        assertTrue(viewer.isShowing());

        for (int i = 0; i < 2; i++) {
            // Each delete confirms on the then-current page, so two rounds remove both remaining
            // files.
            viewer.findViewById(R.id.btnDeleteImage).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogContinue).performClick();
        }
        assertEquals(0, folder.list().length);
        // With no files left, the viewer must close itself.
        assertFalse(viewer.isShowing());
    }

    @Test
    public void deleteFileRefusesMissingPathAndKeepsOthers() {
        MyCreationActivity activity = start();
        // A path with no file returns false; an existing path returns true and deletes only that
        // file.
        assertFalse(activity.deleteFile(new File(folder, "none.png").getPath()));
        assertTrue(activity.deleteFile(newestFirst[0].getPath()));
        assertFalse(newestFirst[0].exists());
        assertTrue(newestFirst[1].exists() && newestFirst[2].exists());
    }

    @Test
    public void shareSendsTheCurrentFileThroughTheProvider() throws Exception {
        MyCreationActivity activity = start();
        // Position 2 is the oldest file, saved2.
        openViewer(activity, 2).findViewById(R.id.btnShareImage).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), open.getComponent().getClassName());
        // The share screen receives the file path itself, not a Uri.
        assertEquals(newestFirst[2].getPath(), open.getStringExtra("ImagePath"));

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        // The test waits for Glide's image before pressing Share.
        TestSupport.waitForImage(share.findViewById(R.id.imageView));
        share.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content Uri under the provider authority, not a file Uri, and must
        // carry the read grant checked above.
        assertEquals("com.blurshap.cameraeffeft.provider", stream.getAuthority());
        // Reading the stream through the resolver must give saved2's exact bytes.
        assertArrayEquals(FileUtils.readFileToByteArray(newestFirst[2]), IOUtils.toByteArray(share.getContentResolver().openInputStream(stream)));
    }
}
