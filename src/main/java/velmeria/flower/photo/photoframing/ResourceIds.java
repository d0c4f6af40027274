package velmeria.flower.photo.photoframing;

/**
 * Attribute arrays for obtainStyledAttributes. Each array is in ascending id order, which is the
 * order the readers index it by.
 */
public final class ResourceIds {
    public static final class FramedImageStyleable {
        /** image, frame, minScale, maxScale, allowTranslate, allowRotate: indices 0..5. */
        public static final int[] FramedImageView = {R.attr.image, R.attr.frame, R.attr.minScale,
                R.attr.maxScale, R.attr.allowTranslate, R.attr.allowRotate};
        /** The theme's gallery item background, read by the effect list. */
        public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};
    }
}
