/*
 * Robolectric tests for the photo editor. Before each test, a 200x100 JPEG tagged to be turned 90
 * degrees is written and the editor is opened on it. Helper methods render views to bitmaps, fetch
 * the first row of the bottom list, build multi-pointer touch events, and play down-move-up
 * gestures. The tests check the upright photo, pan, pinch and turn, frame, effect, text and emoji
 * stickers, sticker selection, save, share, album, rate and back handling.
 */
package velmeria.flower.photo.photoframing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FramesSelectionActivityTest {
    private File photo;
    private FramesSelectionActivity editor;

    @Before
    public void openEditor() throws Exception {
        TestFiles.setUpStorage();
        // The last argument is the EXIF orientation tag, which asks viewers to show the stored
        // 200x100 image turned a quarter clockwise.
        photo = TestFiles.writeJpeg(File.createTempFile("photo", ".jpg"), 200, 100, Color.RED, Color.BLUE,
                ExifInterface.ORIENTATION_ROTATE_90);
        // Index 1 is the value the home screen sends after a gallery pick; it sends 0 after a
        // camera capture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesSelectionActivity.class)
                .putExtra("pic", photo.getPath()).putExtra("index", 1);
        // setup() runs create, start and resume and lays the views out, so widths and heights are
        // real numbers when each test begins.
        editor = Robolectric.buildActivity(FramesSelectionActivity.class, intent).setup().get();
    }

    @After
    public void cleanUp() {
        TestFiles.cleanUp(photo);
    }

    /**
     * Renders the view at its laid-out size into a new bitmap; a view with zero width or height
     * would make createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /**
     * The bottom list container's first child is the row that the frame, effect and emoji buttons
     * fill, so its child count is the length of whichever list is open.
     */
    private ViewGroup listRow() {
        return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.rvclre11)).getChildAt(0);
    }

    /**
     * Each event is stamped 20 ms after the previous one, so a gesture's events arrive in time
     * order; every event shares a down time of 0.
     */
    private long eventTime;

    /** A touch event with one pointer per (x, y) pair; pointer ids are 0, 1, ... */
    private MotionEvent touch(int action, float... xy) {
        // Each (x, y) pair becomes one pointer; a trailing single value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        eventTime += 20;
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device id 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Puts pointer index 1 into the action's index bits, so the event reads as the second finger
     * going down or, on the next line, going up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Plays a whole gesture. The first pointer goes down at down[0], down[1], and if down holds
     * four values the second pointer follows. Each move is dispatched in turn. If the last move
     * has two pointers, the second one lifts before the first one's final ACTION_UP at the last
     * move's first pair.
     */
    private void gesture(View view, float[] down, float[]... moves) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down[0], down[1]));
        if (down.length == 4) {
            view.dispatchTouchEvent(touch(SECOND_DOWN, down));
        }
        for (float[] move : moves) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, move));
        }
        float[] last = moves[moves.length - 1];
        if (last.length == 4) {
            view.dispatchTouchEvent(touch(SECOND_UP, last));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    /**
     * A tolerance of under 60 per channel absorbs JPEG compression noise, so a block decoded close
     * to pure blue still counts as blue.
     */
    private static boolean isMostly(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    @Test
    public void photoIsShownUprightFromExif() {
        // Stored 200x100, red over blue, to be turned 90 degrees clockwise: blue left, red right.
        Bitmap shown = draw(editor.framedImageView);
        // The samples are taken 40 px either side of centre and 100 px above it.
        int x = shown.getWidth() / 2, y = shown.getHeight() / 2 - 100;
        assertTrue(isMostly(shown.getPixel(x - 40, y), Color.BLUE));
        assertTrue(isMostly(shown.getPixel(x + 40, y), Color.RED));
    }

    /**
     * Checks that a one-finger drag pans the photo, a pinch scales it with a cap, and a two-finger
     * turn rotates it.
     */
    @Test
    public void dragPinchAndTurnMoveZoomAndRotatePhoto() {
        FramedImageView view = editor.framedImageView;
        PointF start = view.getOffset();
        gesture(view, new float[]{100, 100}, new float[]{150, 130});
        // A relayout at the same size keeps the pan.
        view.forceLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // The offset is stored as a fraction of the view size, so a 50 px drag adds 50/width.
        assertEquals(start.x + 50f / view.getWidth(), view.getOffset().x, 1e-4);
        assertEquals(start.y + 30f / view.getHeight(), view.getOffset().y, 1e-4);

        // The spacing goes 200, then 240, then 300. The expected 300/240 = 1.25 shows that the
        // spacing at the first move is taken as the start.
        gesture(view, new float[]{60, 200, 260, 200}, new float[]{40, 200, 280, 200}, new float[]{10, 200, 310, 200});
        assertEquals(300f / 240f, view.getScale(), 0.01);
        // Going from 240 to 1400 would give about 1.25 * 1400 / 240, roughly 7.3, but the scale
        // stops at 5.
        gesture(view, new float[]{60, 200, 260, 200}, new float[]{40, 200, 280, 200}, new float[]{-500, 200, 900, 200});
        assertEquals(5f, view.getScale(), 0.001);

        // The second finger moves from (200,200) to (200,150) relative to the first at (100,200).
        // That is a counter-clockwise turn of atan2(50, 100), about 26.57 degrees, which the view
        // shows as a negative rotation.
        gesture(view, new float[]{100, 200, 200, 200}, new float[]{100, 200, 200, 150});
        assertEquals(-Math.toDegrees(Math.atan2(50, 100)), view.getRotation(), 0.01);
        // A turn across the line at 180 degrees adds its small angle, not a full turn less.
        gesture(view, new float[]{200, 200, 100, 200}, new float[]{200, 200, 100, 210});
        // The line starts pointing left at 180 degrees. Moving the second finger 10 px down gives
        // atan2(-10, -100), about -174.29 degrees. The raw difference of -354.29 wraps to +5.71,
        // so the total becomes about -(26.57 + 5.71).
        assertEquals(-Math.toDegrees(Math.atan2(50, 100) + Math.atan2(10, 100)), view.getRotation(), 0.01);
    }

    @Test
    public void frameTapPutsThatFrameOverPhoto() {
        // The frame button fills the list with 17 thumbnails, and the tap at position 2 must put
        // the full frame3 drawable in frameImageView.
        editor.findViewById(R.id.frame).performClick();
        assertEquals(17, listRow().getChildCount());
        listRow().getChildAt(2).performClick();
        Bitmap shown = ((BitmapDrawable) editor.frameImageView.getDrawable()).getBitmap();
        Bitmap frame3 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame3);
        assertEquals(frame3.getPixel(0, 0), shown.getPixel(0, 0));
        // The frame's centre is transparent, so the photo shows through it.
        assertEquals(Color.TRANSPARENT, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Checks that the effect list has 16 entries and that picking one changes the centre pixel of
     * the rendered photo.
     */
    @Test
    public void effectTapChangesShownPhoto() {
        Bitmap before = draw(editor.framedImageView);
        editor.findViewById(R.id.effect).performClick();
        assertEquals(16, listRow().getChildCount());
        listRow().getChildAt(2).performClick();
        Bitmap after = draw(editor.framedImageView);
        int x = before.getWidth() / 2, y = before.getHeight() / 2;
        assertNotEquals(before.getPixel(x, y), after.getPixel(x, y));
    }

    /**
     * Checks that typed text, a colour chosen in the picker, and a font picked in the grid
     * together produce a text sticker.
     */
    @Test
    public void textInChosenFontAndColourBecomesSticker() {
        editor.findViewById(R.id.iv_addText1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hi");
        dialog.findViewById(R.id.bcolor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(picker).getView()).getChildAt(2)).setProgress(200);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted to the main looper so the chosen colour reaches
        // editor.textColor before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        int green = Color.rgb(0, 200, 0);
        assertEquals(green, editor.textColor);

        ((GridView) dialog.findViewById(R.id.list)).performItemClick(null, 2, 2);
        // New stickers are appended, so the sticker is the last child of galleryLayout.
        OverlayView sticker = (OverlayView) editor.galleryLayout.getChildAt(editor.galleryLayout.getChildCount() - 1);
        Bitmap text = ((BitmapDrawable) ((ImageView) sticker.getChildAt(0)).getDrawable()).getBitmap();
        Paint paint = new Paint();
        paint.setTextSize(100);
        paint.setTypeface(Typeface.createFromAsset(editor.getAssets(), editor.fontFiles[2]));
        // The text bitmap is as wide as the text measured at size 100 in that font, rounded to the
        // nearest pixel.
        assertEquals((int) (paint.measureText("Hi") + 0.5f), text.getWidth());
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        // At least one pixel must be exactly the chosen green, which shows the colour was applied
        // as picked.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == green));
    }

    /**
     * Taps the emoji at that position in the open list and returns the sticker it appended, which
     * is the layout's last child.
     */
    private OverlayView addEmoji(int position) {
        listRow().getChildAt(position).performClick();
        return (OverlayView) editor.galleryLayout.getChildAt(editor.galleryLayout.getChildCount() - 1);
    }

    @Test
    public void emojiTapAddsThatEmojiAsSticker() {
        editor.findViewById(R.id.iv_addEmogies).performClick();
        // Checks that the emoji list has 21 entries and that position 0 maps to the emoj2
        // drawable, compared at pixel (32, 32).
        assertEquals(21, listRow().getChildCount());
        OverlayView sticker = addEmoji(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) sticker.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.emoj2).getPixel(32, 32), shown.getPixel(32, 32));
    }

    /**
     * Checks that dragging moves a sticker by the finger's raw movement, that touching a sticker
     * marks it and unmarks the others, and that tapping the photo unmarks all of them.
     */
    @Test
    public void stickersDragSelectOneAtATimeAndTapElsewhereDeselects() {
        editor.findViewById(R.id.iv_addEmogies).performClick();
        OverlayView first = addEmoji(0);
        OverlayView second = addEmoji(1);
        float x = first.getX();
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 50));
        // The finger moves from raw x 10 to 40, so the sticker's x grows by 30.
        assertEquals(x + 30, first.getX(), 0.01);
        assertNotNull(first.getBackground());

        second.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Touching the second sticker runs clearSelections through its click listener, which
        // removes the first sticker's mark.
        assertNull(first.getBackground());
        assertNotNull(second.getBackground());

        editor.framedImageView.performClick();
        assertNull(second.getBackground());
    }

    /**
     * Checks that save writes exactly one file to the app folder, and that the file is a JPEG the
     * same size as the photo area container.
     */
    @Test
    public void saveWritesJpegOfPhotoArea() {
        editor.findViewById(R.id.save).performClick();
        File[] saved = TestFiles.appFolder().listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the type and size are read, not the pixels.
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(editor.galleryContainer.getWidth(), options.outWidth);
        assertEquals(editor.galleryContainer.getHeight(), options.outHeight);
    }

    /**
     * Checks that share saves the picture first and then sends that saved file's URI through a
     * chooser that wraps ACTION_SEND.
     */
    @Test
    public void shareSavesAndSendsThePicture() {
        editor.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File[] saved = TestFiles.appFolder().listFiles();
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Checks that changing the frame after a save makes share write and send a new picture whose
     * bytes differ from the first save.
     */
    @Test
    public void shareAfterSaveAndNewFrameSendsTheNewPicture() throws Exception {
        editor.findViewById(R.id.save).performClick();
        byte[] saved = Files.readAllBytes(TestFiles.appFolder().listFiles()[0].toPath());
        editor.findViewById(R.id.frame).performClick();
        // Tapping a frame sets savedFile to null, so share cannot reuse the earlier file.
        listRow().getChildAt(2).performClick();
        editor.findViewById(R.id.share).performClick();
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertFalse(Arrays.equals(saved, Files.readAllBytes(new File(shared.getPath()).toPath())));
    }

    /**
     * Checks that the album button asks for permissions while only read-storage is granted, and
     * opens ImageActivity once camera is also granted.
     */
    @Test
    public void albumOpensSavedPicturesOnceAllowed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.album_frame).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivity().getAction());
        // The permission request is the only activity started; the album does not open at this
        // stage.
        assertNull(shadowOf(editor).getNextStartedActivity());

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.album_frame).performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the rate button opens the store listing for this app's own package.
     */
    @Test
    public void rateOpensStoreListing() {
        editor.findViewById(R.id.rate_frame).performClick();
        Intent market = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=velmeria.flower.photo.photoframing", market.getDataString());
    }

    /**
     * Checks that the first back press hides the open list and keeps the editor running, and that
     * the second back press finishes the editor.
     */
    @Test
    public void backClosesOpenListFirstThenLeaves() {
        editor.findViewById(R.id.effect).performClick();
        editor.onBackPressed();
        assertNotEquals(View.VISIBLE, editor.findViewById(R.id.rvclre11).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
