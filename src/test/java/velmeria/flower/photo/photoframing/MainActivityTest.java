/*
 * Robolectric tests for the home screen. A test content provider is registered under the media
 * store authority: every query returns one row whose DATA column holds the path of a JPEG the test
 * wrote, and every insert returns the inserted URI with id 7 appended. Helper methods grant
 * permissions and check the editor intent. The tests cover the button listeners, gallery pick,
 * camera capture, results arriving after recreation, permission requests, the saved-files folder
 * and the promotion tile.
 */
package velmeria.flower.photo.photoframing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The media store, another app: answers a row's DATA column with the picture the test made. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The field is static so the provider instance built by Robolectric reads whatever the
         * test last set; setting it to null makes later queries return a null path.
         */
        static String dataPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The returned columns follow the projection the caller asked for, and every column
            // except DATA is filled with 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? dataPath : 0;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // For example, an insert into EXTERNAL_CONTENT_URI returns that URI with /7 appended,
            // which the camera test expects as the capture target.
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private MainActivity home;
    private File picture;

    @Before
    public void startHome() throws Exception {
        TestFiles.setUpStorage();
        // A 40x30 red-and-blue JPEG with orientation tag 1, meaning it is stored upright.
        picture = TestFiles.writeJpeg(File.createTempFile("picked", ".jpg"), 40, 30, Color.RED, Color.BLUE, 1);
        MediaStoreStandIn.dataPath = picture.getPath();
        // Registering under MediaStore.AUTHORITY routes the activity's media store queries and
        // inserts to the provider above.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("velmeria.flower.photo.photoframing");
        home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @After
    public void cleanUp() {
        TestFiles.cleanUp(picture);
    }

    /**
     * Grants all three permissions the home buttons check.
     */
    private void grantAll() {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads the next started activity and checks that it is the editor, with the given "pic" path
     * and "index"; the default of -1 makes a missing index fail the check.
     */
    private void assertOpensEditor(String path, int index) {
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FramesSelectionActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("pic"));
        assertEquals(index, editor.getIntExtra("index", -1));
    }

    /**
     * Checks that five of the home tiles have click listeners and that the ne1 badge's animation
     * repeats without end.
     */
    @Test
    public void launcherIntentOpensHomeWithBlinkingBadges() {
        for (int id : new int[]{R.id.camera, R.id.gallery, R.id.viewfiles, R.id.ad1, R.id.ad8}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        View badge = home.findViewById(R.id.ne1);
        assertEquals(Animation.INFINITE, badge.getAnimation().getRepeatCount());
    }

    @Test
    public void galleryPickOpensEditorWithPicturePath() {
        grantAll();
        home.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The row id 3 is arbitrary, since the provider answers every query with the same path.
        Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertOpensEditor(picture.getPath(), 1);
    }

    /**
     * Checks that the camera button inserts a media row and passes it as EXTRA_OUTPUT, and that a
     * RESULT_OK with no data still opens the editor with index 0 on the captured file's path.
     */
    @Test
    public void cameraCaptureIntoNewMediaRowOpensEditor() {
        grantAll();
        home.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7),
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertOpensEditor(picture.getPath(), 0);
    }

    /**
     * Sends two gallery results under request code 2: one for a URI whose authority has no
     * provider, and one whose row has a null DATA path. Neither may start the editor.
     */
    @Test
    public void galleryPickWithoutFilePathLeavesEditorClosed() {
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
        MediaStoreStandIn.dataPath = null;
        home.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Checks that the capture target chosen before the activity is recreated is still known
     * afterwards, so a camera result delivered under request code 1 to the new instance opens the
     * editor.
     */
    @Test
    public void cameraResultAfterRecreationOpensEditor() {
        grantAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.camera).performClick();
        home = controller.recreate().get();
        home.onActivityResult(1, Activity.RESULT_OK, null);
        assertOpensEditor(picture.getPath(), 0);
    }

    /**
     * Checks that on a fresh screen with no permissions, each of the three buttons starts only a
     * permission request. With camera and write granted but read missing, the gallery request must
     * still include read-storage.
     */
    @Test
    public void buttonsAskForPermissionsWhileAnyIsMissing() {
        for (int id : new int[]{R.id.gallery, R.id.camera, R.id.viewfiles}) {
            MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen.findViewById(id).performClick();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.gallery).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertTrue(Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    /**
     * Checks that the view-files button creates the app folder when it is missing and then opens
     * ImageActivity.
     */
    @Test
    public void viewFilesMakesAppFolderAndOpensSavedPictures() {
        grantAll();
        assertFalse(TestFiles.appFolder().exists());
        home.findViewById(R.id.viewfiles).performClick();
        assertTrue(TestFiles.appFolder().isDirectory());
        assertEquals(ImageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the ad1 tile opens the store listing of another package through a market URI.
     */
    @Test
    public void promotionTileOpensStoreListing() {
        home.findViewById(R.id.ad1).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.apps.musicplayer", market.getDataString());
        assertNotNull(market.getData());
    }
}
