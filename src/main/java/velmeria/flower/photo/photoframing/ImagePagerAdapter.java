/*
 * Shows each picture path as one pager page. instantiateItem builds a new ImageView for the
 * position, decodes the file through LastAndFinalActivity.decodeSampledBitmap with the screen's
 * pixel width and height as the target, and adds the view to the container. The view itself is the
 * key object returned to the pager, so isViewFromObject is a plain identity check and destroyItem
 * removes that same view.
 */
package velmeria.flower.photo.photoframing;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each saved picture, decoded from its path at about screen size, as a page.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> imagePaths;

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The metrics are read on each call, so the decode target follows the current screen size,
        // including after a rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageView page = new ImageView(context);
        page.setImageBitmap(LastAndFinalActivity.decodeSampledBitmap(imagePaths.get(position), metrics.widthPixels, metrics.heightPixels));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches instantiateItem, which returns the page view itself.
        container.removeView((View) object);
    }
}
