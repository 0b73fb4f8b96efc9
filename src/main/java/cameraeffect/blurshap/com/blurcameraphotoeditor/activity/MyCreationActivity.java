/*
 * Shows the images in a folder named after the app on external storage as a two-column grid,
 * newest first. Tapping a cell opens a full-screen dialog whose pager pages through the same
 * array, starting at the tapped cell. From the dialog the shown image can be deleted after
 * confirmation, or its path can be handed to ShareImageActivity. imageFiles is shared state:
 * setAdapter rewrites it, and the grid callback, the pager, deleteDialog and shareImage all index
 * into it. After a delete, the grid is rebuilt and the pager gets a fresh adapter over the new
 * array, or the dialog closes if no files remain.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.adapter.CustomPagerAdapter;
import cameraeffect.blurshap.com.blurcameraphotoeditor.adapter.MyCreationAdapter;
import cameraeffect.blurshap.com.blurcameraphotoeditor.callback.OnClickCallback;
import cameraeffect.blurshap.com.blurcameraphotoeditor.facebookAds.AdsManager;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class MyCreationActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MyCreationActivity";
    /**
     * Pager index captured when delete or share is tapped. deleteDialog and shareImage index
     * imageFiles with it, so it must be set before either runs.
     */
    public static int currentPosition;

    private LinearLayout rootView;
    private ImageView btnBack, btnShareImage, btnDeleteImage;
    private RecyclerView recyclerView;
    private MyCreationAdapter myCreationAdapter;
    /**
     * Holds files sorted newest first. The grid adapter, its click callback and the pager adapter
     * all get this same array, so a grid position and a pager index name the same file.
     */
    private File imageFiles[];
    private Dialog mDialog;
    private CustomPagerAdapter mCustomPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so it is in place
        // before the first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation);

        // The ad is requested only when isConnected reports a connection; otherwise the screen
        // opens without one.
        if (isConnected()) {
            AdsManager.showAd(this);
        }

        findViews();

        // Runs setMyFontNormal over the whole content view once the views are looked up.
        setMyFontNormal(findViewById(android.R.id.content));

        setAdapter();

    }

    private void findViews() {
        rootView = findViewById(R.id.main);
        btnBack = findViewById(R.id.btnBack);
        recyclerView = findViewById(R.id.recycler_view);

        btnBack.setOnClickListener(this);
    }

    /**
     * Re-reads the folder into imageFiles. It is also called after a delete to refresh the
     * grid. If the folder is missing (listFiles returns null) or empty, the grid is hidden and the
     * old adapter is not replaced.
     */
    private void setAdapter() {

        // The path is the external storage root, then "/", then the app_name string resource.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) ;
        File file = new File(path);
        imageFiles = file.listFiles();

        if (imageFiles != null) {
            if (imageFiles.length > 0) {

                // LASTMODIFIED_REVERSE puts the most recently modified file at index 0.
                Arrays.sort(imageFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                myCreationAdapter = new MyCreationAdapter(this, imageFiles);
                RecyclerView.LayoutManager layoutManager;
                layoutManager = new GridLayoutManager(this, 2);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(myCreationAdapter);

                // The clicked file argument is ignored. The dialog gets the whole array plus the
                // position, so the pager can swipe to any image from there.
                myCreationAdapter.setItemClickCallback(new OnClickCallback<File, Integer>() {
                    @Override
                    public void onClickCallBack(File file, Integer position) {
                        // This reads the imageFiles field, not a captured copy. After a delete
                        // refreshes the array, later taps open the refreshed listing.
                        showImageDialog(imageFiles, position);
                    }
                });

            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showImageDialog(File[] imageFiles, Integer position) {
        // A new Dialog is built on each tap and replaces mDialog, so the back and delete listeners
        // act on the newest one.
        mDialog = new Dialog(MyCreationActivity.this, android.R.style.Theme_NoTitleBar_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.fullscreen_dialog);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // The AND with the inverted mask clears only the blur-behind bit and leaves the other
        // window flags as they are.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mViewPager = mDialog.findViewById(R.id.pager);
        // This local btnBack shadows the field of the same name. The dialog's back button only
        // dismisses the dialog, while the activity's button calls onBackPressed.
        ImageView btnBack = mDialog.findViewById(R.id.btnBack);
        btnShareImage = mDialog.findViewById(R.id.btnShareImage);
        btnDeleteImage = mDialog.findViewById(R.id.btnDeleteImage);

        mCustomPagerAdapter = new CustomPagerAdapter(this, imageFiles);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(position);

        btnBack.setOnClickListener(backListerner);
        btnDeleteImage.setOnClickListener(deleteListerner);
        btnShareImage.setOnClickListener(shareListerner);

        mDialog.show();
    }

    View.OnClickListener backListerner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The guard makes a tap on an already closed or never created dialog do nothing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };

    View.OnClickListener deleteListerner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentPosition = mViewPager.getCurrentItem();
            deleteDialog();
        }
    };

    View.OnClickListener shareListerner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentPosition = mViewPager.getCurrentItem();
            shareImage();
        }
    };

    /**
     * Builds a custom confirmation dialog. Only Continue deletes the file at currentPosition.
     */
    public void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
        builder.setView(view);

        // The inflated view is not under the activity's content view, so it needs its own font
        // pass.
        setMyFontNormal(view.findViewById(R.id.main));

        final AlertDialog alertDialog = builder.create();
        Button dialogCancel = view.findViewById(R.id.dialogCancel);
        Button dialogContinue = view.findViewById(R.id.dialogContinue);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Path is taken before setAdapter replaces imageFiles with the refreshed
                // listing.
                File file = new File(imageFiles[currentPosition].getPath());

                if (file.exists()) {
                    if (deleteFile(file.getPath())) {
                        // setAdapter rescans the folder, so imageFiles now lacks the deleted file.
                        // The pager gets a new adapter over that array, opened one index back;
                        // deleting index 3 shows index 2.
                        setAdapter();
                        if (imageFiles.length > 0) {
                            mCustomPagerAdapter = new CustomPagerAdapter(MyCreationActivity.this, imageFiles);
                            mViewPager.setAdapter(mCustomPagerAdapter);
                            mViewPager.setCurrentItem(currentPosition -1);
                        } else {
                            // When the folder is now empty, the pager dialog is closed instead of
                            // showing an empty pager.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    }
                }

                // The confirmation closes whether or not the delete succeeded.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    void shareImage() {
        try {
            // Only the path string is passed, under the extra key "ImagePath". Any exception here,
            // such as a bad index, is printed and no activity starts.
            File file = new File(imageFiles[currentPosition].getPath());

            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.putExtra("ImagePath", file.getPath());
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean deleteFile(String deletePath) {
        boolean deleted = true;
        try {
            File file = new File(deletePath);
            if (file.exists())
            {
                file.delete();

                // Removes the MediaStore row whose DATA column equals this path, so gallery
                // queries stop listing the file.
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new
                        String[]{deletePath});
            } else
            {
                deleted = false;
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteFile: " + e);
            deleted = false;
        }

        return deleted;
    }

    @Override
    public void onClick(View view) {
        // Only the activity's btnBack id is handled; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }
}
