package velmeria.flower.photo.photoframing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A movable sticker in the photo area. The newest sticker's image view is left in
 * stickerImageView for its creator to fill. Touching a sticker selects it and dragging moves it.
 */
public class OverlayView extends FrameLayout {
    /**
     * Shared by all stickers; each constructor overwrites it.
     */
    public static ImageView stickerImageView;
    private float lastX;
    private float lastY;

    public OverlayView(Context context) {
        super(context);
        // Three dp of padding leaves room for the selection border; at density 2 that is 6 px.
        int border = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
        stickerImageView = new ImageView(context);
        addView(stickerImageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The click listener deselects every sticker first, so this one ends up the only
                // one marked.
                performClick();
                GradientDrawable mark = new GradientDrawable();
                // The stroke is as wide as the padding, so the mark stays in the space around the
                // image.
                mark.setStroke(getPaddingLeft(), Color.YELLOW);
                setBackground(mark);
                break;
            case MotionEvent.ACTION_MOVE:
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                break;
        }
        // Stored for every action, so the first move counts from the down point. Raw coordinates
        // are used because local ones shift as the view itself moves.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming every event keeps the moves of this gesture coming to this view.
        return true;
    }

    public void deselect() {
        setBackground(null);
    }
}
