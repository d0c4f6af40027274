package velmeria.flower.photo.photoframing;

/**
 * One drawable of the editor's lists.
 */
public class FrameItem {
    /**
     * Drawable resource id of a full frame, paired with its thumbnail by position.
     */
    private final int resId;

    public FrameItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
