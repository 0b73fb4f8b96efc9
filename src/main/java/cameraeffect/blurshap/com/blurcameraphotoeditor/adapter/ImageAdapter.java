/*
 * Binds a list of image Uris to RecyclerView rows of the image_listr_row layout, with Glide
 * loading each thumbnail from the Uri's path. Rows whose position is a multiple of 16 hide the
 * thumbnail and show an ad layout instead. The ad takes the place of the image at that index
 * rather than shifting the list. Taps on a thumbnail pass a File built from the Uri path, plus the
 * position, to the callback stored by setItemClickCallback. If no callback is set, the resulting
 * exception is caught and printed.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;
import cameraeffect.blurshap.com.blurcameraphotoeditor.callback.OnClickCallback;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private static final String TAG = "ImageAdapter";
    private OnClickCallback<File, Integer> mSingleCallback;
    ArrayList<Uri> images;
    Activity activity;

    private NativeAd fbNativeAds;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumb;
        public LinearLayout adsView;

        public MyViewHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
            adsView = view.findViewById(R.id.adsLayout);

        }
    }

    public ImageAdapter(Activity activity, ArrayList<Uri> images) {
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

        // every 16th row is reserved for an ad slot
        if (position % 16 == 0) {

            // The image at this index is skipped, not shifted: for a list of 20 Uris, positions 0
            // and 16 show the ad layout, so images.get(0) and images.get(16) are never drawn.
            holder.imgThumb.setVisibility(View.GONE);
            holder.adsView.setVisibility(View.VISIBLE);

        } else {
            // Both visibilities are reset on every bind because holders are recycled; a holder
            // last used for an ad row would otherwise keep its ad layout shown.
            holder.adsView.setVisibility(View.GONE);
            holder.imgThumb.setVisibility(View.VISIBLE);
            Glide.with(activity).load(images.get(position).getPath()).thumbnail(0.1f).dontAnimate().centerCrop().into(holder.imgThumb);

        }

        // The listener captures the bound position. On ad rows the thumbnail is GONE, so it
        // receives no taps.
        holder.imgThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mSingleCallback.onClickCallBack(new File(images.get(position).getPath()), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes a raw OnClickCallback, so the File and Integer argument types are not checked at
     * compile time.
     */
    public void setItemClickCallback(final OnClickCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


}
