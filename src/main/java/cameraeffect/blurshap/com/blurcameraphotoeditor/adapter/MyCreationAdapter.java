/*
 * Shows an array of image files in a RecyclerView, using the same row layout as the image list but
 * with no ad slots. Each row shows one Glide-loaded, center-cropped thumbnail of its file. Tapping
 * a thumbnail hands a new File for that path, plus its position, to the callback registered with
 * setItemClickCallback. Exceptions from the callback are caught and printed, including the one
 * raised when no callback has been set.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.callback.OnClickCallback;

import com.bumptech.glide.Glide;

import java.io.File;

public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.MyViewHolder> {
    private OnClickCallback<File, Integer> mSingleCallback;
    File[] images;
    Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumb;

        public MyViewHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
        }
    }

    public MyCreationAdapter(Activity activity, File[] images) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_listr_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Glide loads straight from the File; thumbnail(0.1f) shows a tenth-size preview until the
        // full image is decoded.
        Glide.with(activity).load(images[position]).thumbnail(0.1f).dontAnimate().centerCrop().into(holder.imgThumb);

        holder.imgThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A fresh File is built from the same path instead of passing images[position]
                    // itself.
                    mSingleCallback.onClickCallBack(new File(images[position].getPath()), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void setItemClickCallback(final OnClickCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    @Override
    public int getItemCount() {
        // The count follows the array passed to the constructor; an empty array shows no rows.
        return images.length;
    }
}
