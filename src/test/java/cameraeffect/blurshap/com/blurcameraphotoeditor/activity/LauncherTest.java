/*
 * Checks that the manifest declares exactly two launcher activities in this package. Each must
 * open with a visible grid of items. One photo is set up in the gallery and one PNG in the
 * app-name folder. TestActivity must show two items, the photo after its ad slot, and the other
 * entry must show one.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.TestSupport;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void eachLauncherEntryStartsOnItsGrid() throws Exception {
        // This class has no @Before method, so the test resets FileProvider's and Glide's statics
        // itself.
        TestSupport.resetLibraries();
        Context context = RuntimeEnvironment.getApplication();
        File photo = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), 8, 6, Bitmap.CompressFormat.JPEG);
        TestSupport.Gallery.register();
        // The row's date is boxed as 1L, since the provider's sort casts it to Long.
        TestSupport.Gallery.rows.add(new Object[]{photo.getPath(), 1L});
        TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/saved.png"), 8, 6, Bitmap.CompressFormat.PNG);

        // setPackage limits the match to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            // Each class is loaded from its manifest name and built with a copy of the launcher
            // intent addressed to it, as the launcher would start it.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher).setClassName(context, entry.activityInfo.name)).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            // Neither entry may hide its grid while it has items to show.
            assertEquals(View.VISIBLE, grid.getVisibility());
            // The gallery's one photo comes after its ad slot.
            assertEquals(activity instanceof TestActivity ? 2 : 1, grid.getAdapter().getItemCount());
        }
    }
}
