/*
 * Drives the frame strip from two lists read at the same position: thumbItems supplies the small
 * image shown in row p, and frameItems supplies the full frame that a tap on row p puts in
 * frameImageView. The row count comes from thumbItems, so frameItems must be at least as long or a
 * tap fails with an index error. After each tap, savedFile is cleared on the activity found
 * through frameImageView's context.
 */
package velmeria.flower.photo.photoframing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Lists the frame thumbnails. A tap shows the full frame of that position over the photo.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FrameThumbItem> thumbItems;
    private final ImageView frameImageView;
    private final List<FrameItem> frameItems;

    public FrameAdapter(List<FrameThumbItem> thumbItems, ImageView frameImageView, RecyclerView recyclerView,
                        List<FrameItem> frameItems) {
        this.thumbItems = thumbItems;
        this.frameImageView = frameImageView;
        this.frameItems = frameItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same effect_item row layout as the emoji strip, and onBindViewHolder casts that
        // layout's root to ImageView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView thumb = (ImageView) holder.itemView;
        thumb.setImageResource(thumbItems.get(position).getResId());
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping row 2 shows frameItems.get(2); the editor test expects that
                // to be frame3.
                frameImageView.setImageResource(frameItems.get(position).getResId());
                ((FramesSelectionActivity) frameImageView.getContext()).savedFile = null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbItems.size();
    }
}
