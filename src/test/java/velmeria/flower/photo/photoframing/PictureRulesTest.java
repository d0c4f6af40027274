/*
 * Robolectric tests of three picture rules: how far a large picture is subsampled on decode, where
 * FramedImageView draws a picture inside its bounds, and which effect numbers applyEffect changes.
 * The sample-size check needs only bounds, but decodeSampledBitmap gets a real JPEG written by
 * TestFiles. The editor activity is built without running its lifecycle, so applyEffect is called
 * as a plain method.
 */
package velmeria.flower.photo.photoframing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PictureRulesTest {
    @Test
    public void sampleSizesKeepDecodesAtLeastTheTargetSize() throws Exception {
        // Only outWidth and outHeight are filled in. For 4000 by 3000 against 250, sample 8
        // decodes to 500 by 375, while 16 would give 250 by 187, under the target height.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 4000;
        bounds.outHeight = 3000;
        assertEquals(8, FramesSelectionActivity.calculateInSampleSize(bounds, 250, 250));
        bounds.outWidth = 200;
        bounds.outHeight = 100;
        assertEquals(1, FramesSelectionActivity.calculateInSampleSize(bounds, 250, 250));

        // For a 400 by 300 single-colour picture, sample 2 gives the expected 200 by 150, since 4
        // would give 100 by 75, under the 100 asked for.
        File picture = TestFiles.writeJpeg(File.createTempFile("sample", ".jpg"), 400, 300, Color.RED, Color.RED, 1);
        Bitmap decoded = LastAndFinalActivity.decodeSampledBitmap(picture.getPath(), 100, 100);
        assertEquals(200, decoded.getWidth());
        assertEquals(150, decoded.getHeight());
        // A path with no file behind it must give null rather than throw.
        assertNull(LastAndFinalActivity.decodeSampledBitmap(picture.getPath() + ".gone", 100, 100));
        picture.delete();
    }

    @Test
    public void photoIsCentredWhenPanningIsOff() {
        FramedImageView view = new FramedImageView(RuntimeEnvironment.getApplication());
        view.setImage(Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // A 1 by 1 picture in a 100 by 200 view: the assertions need it scaled to a 100 by 100
        // square centred on rows 50 to 150, so row 10 stays empty and row 100 is red.
        view.layout(0, 0, 100, 200);
        Bitmap shown = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 10));
        assertEquals(Color.RED, shown.getPixel(50, 100));
    }

    @Test
    public void sepiaGrayAndUnknownEffectNumbers() {
        FramesSelectionActivity editor = Robolectric.buildActivity(FramesSelectionActivity.class).get();
        Bitmap pixels = Bitmap.createBitmap(new int[]{Color.rgb(100, 150, 200), Color.rgb(250, 250, 250)}, 2, 1,
                Bitmap.Config.ARGB_8888);
        Bitmap sepia = editor.applyEffect(pixels, 1);
        assertEquals(Color.rgb(190, 170, 150), sepia.getPixel(0, 0));
        assertEquals(Color.rgb(255, 255, 250), sepia.getPixel(1, 0));
        // Effect 15 must give equal channels, while 0 and 16 must hand back the input bitmap
        // itself, not a copy.
        int gray = editor.applyEffect(pixels, 15).getPixel(0, 0);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
        assertSame(pixels, editor.applyEffect(pixels, 0));
        assertSame(pixels, editor.applyEffect(pixels, 16));
    }
}
