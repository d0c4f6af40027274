package velmeria.flower.photo.photoframing;

/**
 * One drawable of the editor's lists.
 */
public class FrameThumbItem {
    /**
     * Drawable resource id of a preview; a tap shows the FrameItem at this position.
     */
    private final int resId;

    public FrameThumbItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
