/*
 * End-to-end Robolectric tests of the saved-pictures flow: grid, pager, wallpaper, share and
 * delete. Before each test, shared storage is prepared and MainActivity is started. Three solid
 * red, green and blue JPEGs are then written into the app folder, with each colour recorded by its
 * absolute path, and ImageActivity is opened and waited on until its loading task ends.
 * ImageActivity.imagePaths is static, so the pager opened by openPager reads the list the grid
 * built. JPEG is lossy, so colours are compared with a tolerance.
 */
package velmeria.flower.photo.photoframing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {
    /**
     * Keyed by absolute path, the form the grid stores in imagePaths, so colourAt can turn a
     * position into the colour written there.
     */
    private final Map<String, Integer> colours = new HashMap<>();
    private ImageActivity grid;

    @Before
    public void openGridOverThreePictures() throws Exception {
        TestFiles.setUpStorage();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestFiles.appFolder().mkdir();
        int[] pictureColours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < pictureColours.length; i++) {
            File picture = new File(TestFiles.appFolder(), "picture" + i + ".jpg");
            TestFiles.writeJpeg(picture, 60, 80, pictureColours[i], pictureColours[i], 1);
            colours.put(picture.getAbsolutePath(), pictureColours[i]);
        }
        grid = openGrid();
    }

    @After
    public void cleanUp() {
        TestFiles.cleanUp();
    }

    private static ImageActivity openGrid() throws InterruptedException {
        ImageActivity grid = Robolectric.buildActivity(ImageActivity.class).setup().get();
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Sleeping gives the
        // background load time, and idling the main looper runs its posted result, after which the
        // task reports FINISHED. If it never finishes, the grid is returned anyway and later
        // assertions fail.
        for (int i = 0; i < 500 && grid.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private LastAndFinalActivity openPager(int position) {
        // The pager is started directly with the picture's path under IMG_PATH and its position
        // under pos, the extra the grid's tap is checked to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LastAndFinalActivity.class)
                .putExtra("IMG_PATH", ImageActivity.imagePaths.get(position)).putExtra("pos", position);
        return Robolectric.buildActivity(LastAndFinalActivity.class, intent).setup().get();
    }

    /** The colour of the page the pager shows now. */
    private static int shownColour(LastAndFinalActivity pager) {
        ViewPager view = pager.pager;
        // The page whose left edge sits at the pager's scroll offset is the one on screen. Its
        // centre pixel is sampled, away from any edge. Mid-scroll no page lines up, and the error
        // below is thrown.
        for (int i = 0; i < view.getChildCount(); i++) {
            View page = view.getChildAt(i);
            if (page.getLeft() == view.getScrollX()) {
                Bitmap picture = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
                return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static boolean isMostly(int pixel, int colour) {
        // Under 40 per channel absorbs JPEG loss, while red, green and blue differ by 255 in some
        // channel and cannot be confused.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    private int colourAt(int position) {
        // Unboxing throws NullPointerException if the path at that position was not written in
        // setup.
        return colours.get(ImageActivity.imagePaths.get(position));
    }

    @Test
    public void gridListsPicturesTapOpensPagerAndBackGoesHome() {
        // Compared as sets because the grid's order is not relied on, which is why later tests go
        // through colourAt.
        assertEquals(colours.keySet(), new java.util.HashSet<>(ImageActivity.imagePaths));
        GridView gridView = grid.findViewById(R.id.gridview);
        assertEquals(3, gridView.getAdapter().getCount());
        gridView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(LastAndFinalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("pos", -1));

        // Back starts MainActivity and finishes the grid.
        grid.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void pagerShowsChosenPictureAndPagesOn() {
        LastAndFinalActivity pager = openPager(1);
        assertTrue(isMostly(shownColour(pager), colourAt(1)));
        // A swipe: drag more than half a page to the left, then let the pager settle.
        pager.pager.beginFakeDrag();
        pager.pager.fakeDragBy(-pager.pager.getWidth() * 0.6f);
        pager.pager.endFakeDrag();
        // Each round moves the clock on 20 ms and lets the pager step its scroll, one second in
        // all, so the settle onto page 2 completes before shownColour looks for an aligned page.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.pager.computeScroll();
        }
        assertTrue(isMostly(shownColour(pager), colourAt(2)));
        assertEquals(2, pager.currentPage);
    }

    @Test
    public void yesSetsShownPictureAsWallpaperAndNoCloses() {
        LastAndFinalActivity pager = openPager(1);
        pager.findViewById(R.id.done_setwallpaper).performClick();
        // The positive button sets the wallpaper, and the shadow's stored system wallpaper must
        // hold picture 1's colour.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(pager)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(isMostly(wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2), colourAt(1)));

        pager.findViewById(R.id.done_setwallpaper).performClick();
        // The negative button of the same dialog closes the pager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void shareSendsShownPicture() {
        LastAndFinalActivity pager = openPager(1);
        pager.findViewById(R.id.done_share).performClick();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser under EXTRA_INTENT and must carry a file URI
        // for the shown picture.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(ImageActivity.imagePaths.get(1))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void confirmedDeleteRemovesShownPictureAndRebuildsGrid() throws Exception {
        LastAndFinalActivity pager = openPager(1);
        File shown = new File(ImageActivity.imagePaths.get(1));
        pager.findViewById(R.id.done_delete).performClick();
        // In the delete dialog, the negative button is the one that confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.exists());
        // Deleting finishes the grid opened in setup and starts a fresh ImageActivity. The grid is
        // therefore loaded again, leaving two paths.
        assertTrue(grid.isFinishing());
        assertEquals(ImageActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        openGrid();
        assertEquals(2, ImageActivity.imagePaths.size());
        assertFalse(ImageActivity.imagePaths.contains(shown.getAbsolutePath()));
    }
}
