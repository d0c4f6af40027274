/*
 * Feeds the text dialog's font grid, where each position maps to an asset font path in fontFiles.
 * getView shows the fixed sample "Abc" in the font for that position. When a TextView is recycled,
 * its style, padding and text are kept from its first creation, but the typeface is set again on
 * every call because the view may still carry another position's font.
 */
package velmeria.flower.photo.photoframing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The text dialog's font grid: each cell shows a sample written in that asset font.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    @Override
    public int getCount() {
        return fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the asset path itself, so a grid click at position p can be resolved to
        // fontFiles[p].
        return fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be one of the TextViews built below.
        TextView sample = (TextView) convertView;
        if (sample == null) {
            sample = new TextView(context);
            sample.setGravity(Gravity.CENTER);
            // The size of 24 uses the default scaled-pixel unit, while the padding on the next
            // lines is in raw pixels.
            sample.setTextSize(24);
            sample.setTextColor(0xFF000000);
            sample.setPadding(0, 16, 0, 16);
            sample.setText("Abc");
        }
        // The font file is loaded from assets on every bind, including for recycled views.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        return sample;
    }
}
