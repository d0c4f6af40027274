/*
 * Supplies the editor's emoji strip, where each row is an ImageView inflated from effect_item that
 * shows one EmojiItem's drawable. A tap on a row builds an OverlayView and fills it through the
 * static OverlayView.stickerImageView, which that constructor has just pointed at the new
 * sticker's image. The sticker is then appended to galleryLayout and the activity's savedFile is
 * set to null. Each sticker is given a click listener that calls the activity's clearSelections.
 */
package velmeria.flower.photo.photoframing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Lists the emoji. A tap adds that emoji to the photo area as a new movable sticker.
 */
public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FramesSelectionActivity activity;
    private final List<EmojiItem> emojiItems;
    private final RelativeLayout galleryLayout;

    public EmojiAdapter(Context context, List<EmojiItem> emojiItems, RecyclerView recyclerView, RelativeLayout galleryLayout) {
        // The cast throws ClassCastException unless the context passed in is a
        // FramesSelectionActivity, so this adapter can only be built from that screen.
        this.activity = (FramesSelectionActivity) context;
        this.emojiItems = emojiItems;
        this.galleryLayout = galleryLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.effect_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on the root view of effect_item being an ImageView.
        ImageView emoji = (ImageView) holder.itemView;
        emoji.setImageResource(emojiItems.get(position).getResId());
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the OverlayView constructor replaces the static
                // stickerImageView, so the image has to be set right after this line and before
                // any other sticker is built.
                OverlayView overlayView = new OverlayView(activity);
                OverlayView.stickerImageView.setImageResource(emojiItems.get(position).getResId());
                galleryLayout.addView(overlayView);
                // Adding a sticker changes the picture, so the stored saved file is dropped.
                activity.savedFile = null;
                // OverlayView calls performClick on ACTION_DOWN, so every touch on this sticker
                // runs clearSelections before the sticker draws its own mark.
                overlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.clearSelections();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so an empty list shows an empty strip.
        return emojiItems.size();
    }
}
