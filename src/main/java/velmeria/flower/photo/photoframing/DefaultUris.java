package velmeria.flower.photo.photoframing;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where a camera picture goes when shared storage is not mounted.
 */
public final class DefaultUris {
    /**
     * The device's internal image table, used while shared storage is unmounted.
     */
    public static final Uri defaultUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
}
