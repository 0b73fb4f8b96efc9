/*
 * Backs a pager with one page per image file: each page is a pager_item layout whose ImageView
 * Glide fills from the file at that position. Pages are added to the container when created and
 * removed when destroyed, so the pager itself decides how many stay alive.
 */
package cameraeffect.blurshap.com.blurcameraphotoeditor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cameraeffect.blurshap.com.blurcameraphotoeditor.R;

import com.bumptech.glide.Glide;

import java.io.File;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    File[] imageFiles;

    public CustomPagerAdapter(Context context, File[] imageFiles) {
        mContext = context;
        this.imageFiles = imageFiles;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty array gives a pager with no pages.
        return imageFiles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below; inflating attached and then calling addView would give the view a second parent
        // and throw.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        // thumbnail(0.1f) first shows a tenth-size version while the full image decodes, and
        // dontAnimate avoids a fade when the real image replaces it.
        Glide.with(mContext).load(imageFiles[position]).thumbnail(0.1f).dontAnimate().into(imageView);


        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
