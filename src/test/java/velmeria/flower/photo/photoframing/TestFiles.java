package velmeria.flower.photo.photoframing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder on shared storage and the pictures the tests write. Tests remove what they
 * wrote, shared storage itself too when they had to make it.
 */
final class TestFiles {
    /**
     * True only when setUpStorage itself created the parent folder, so cleanUp never removes
     * storage that was already there.
     */
    private static boolean madeStorage;

    static File appFolder() {
        return new File(RuntimeEnvironment.getApplication().getString(R.string.app_file_path));
    }

    /** Makes shared storage, the folder the app's folder sits in, as a phone has it. */
    static void setUpStorage() {
        // mkdirs returns false when the folder already exists.
        madeStorage = appFolder().getParentFile().mkdirs();
    }

    static void cleanUp(File... more) {
        File[] saved = appFolder().listFiles();
        // listFiles gives null when the app's folder is missing.
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
        // The folder can only be deleted once it is empty, so its files go first.
        appFolder().delete();
        if (madeStorage) {
            appFolder().getParentFile().delete();
        }
        for (File file : more) {
            file.delete();
        }
    }

    /** A JPEG whose top half is one colour and bottom half another, with an EXIF orientation. */
    static File writeJpeg(File file, int width, int height, int top, int bottom, int orientation) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(bottom);
        Paint paint = new Paint();
        paint.setColor(top);
        // The top colour is painted over the bottom fill. With an odd height the split falls
        // mid-row.
        canvas.drawRect(0, 0, width, height / 2f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written after compressing, as Bitmap.compress writes no EXIF
        // orientation.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
