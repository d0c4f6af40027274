package velmeria.flower.photo.photoframing;

/**
 * One drawable of the editor's lists.
 */
public class EmojiItem {
    /**
     * Drawable resource id, fixed at construction; shown in the list and on the sticker.
     */
    private final int resId;

    public EmojiItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
