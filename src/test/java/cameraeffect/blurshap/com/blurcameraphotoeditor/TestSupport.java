/*
 * Gives the Robolectric tests four helpers: a content provider registered under the "media"
 * authority, a writer of solid-red image files, a reset for two library statics, and a wait for
 * images that Glide loads. A test first calls resetLibraries and, if it needs the gallery,
 * Gallery.register. Only after that does it add rows and build activities. The rows list is
 * static, so register clears it, and each activity query sees the rows added before it.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the phone's gallery, image files, and the library statics that outlive a test.
 */
public class TestSupport {

    /**
     * Stands for the phone's media provider: each row is a file path and its date_added.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Each entry is {String path, Long dateAdded}. query casts index 1 to Long, so callers
         * must box a long, such as 1L; an int such as 1 would fail the cast when sorted.
         */
        public static final List<Object[]> rows = new ArrayList<>();

        public static void register() {
            rows.clear();
            // "media" is the authority of MediaStore content Uris, so the activities' resolver
            // queries and deletes reach this class.
            Robolectric.buildContentProvider(Gallery.class).create("media");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The sort works on a copy, so rows keeps its insertion order for later queries and
            // deletes.
            List<Object[]> sorted = new ArrayList<>(rows);
            // Only the exact string "date_added DESC" is honoured; any other sort order returns
            // rows in insertion order.
            if ("date_added DESC".equals(sortOrder)) {
                // Comparing b before a gives descending order, so dates 1, 5, 3 come out as 5, 3,
                // 1.
                sorted.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
            }
            // Each cursor row has two values: the path, then 0 in place of the date. The caller's
            // projection must therefore name exactly two columns, because MatrixCursor rejects a
            // row whose length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : sorted) {
                cursor.addRow(new Object[]{row[0], 0});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // A delete is applied only for the selection "_data=?"; any other selection removes
            // nothing and returns 0.
            if ((MediaStore.Images.Media.DATA + "=?").equals(selection)) {
                rows.removeIf(row -> row[0].equals(selectionArgs[0]));
            }
            // The result is the number of rows removed. For example, two rows with the same path
            // give 2.
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Creates the parent folders, fills a width-by-height bitmap with red and compresses it at
     * quality 90; PNG output ignores the quality. Width and height must be positive, or
     * createBitmap throws IllegalArgumentException.
     */
    public static File writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /**
     * FileProvider caches its roots and Glide its first context; each test has new folders.
     */
    public static void resetLibraries() throws Exception {
        // The private "sCache" map holds path roots resolved in an earlier test's folders.
        // Clearing it makes the next getUriForFile resolve roots against the current test's
        // storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        // Nulling Glide's static instance makes the next Glide.with build a new one from the
        // current test's application.
        glide.set(null, null);
    }

    /**
     * Glide decodes on its own threads.
     */
    public static void waitForImage(ImageView view) throws InterruptedException {
        // It retries up to 200 times, sleeping 10 ms after each, for about 2 s in all. Each idle
        // runs the main-looper posts that set Glide's result on the view.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The assertion fails if the view still has no drawable when the retries run out.
        assertNotNull(view.getDrawable());
    }
}
