/*
 * Finds the app's launcher activity by resolving an ACTION_MAIN, CATEGORY_LAUNCHER intent
 * restricted to the app's package. It starts that activity through Robolectric, renders the
 * window's decor view into a bitmap, and writes the bitmap out as a PNG. The screen drawn is
 * whatever the resolved launcher activity shows after create, start and resume.
 */
package velmeria.flower.photo.photoframing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does and writes the screen it shows to target/home.png. Not part
 * of the test run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first resolved match is used; if the package declares no launcher activity, get(0)
        // throws an index error.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Naming the component makes the intent explicit, so the activity receives the same intent
        // that a launcher would send.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() lays the window out, so the decor view has a real width and height before it is
        // drawn.
        View screen = Robolectric.buildActivity(activityClass, launch).setup().get().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path is resolved against the working directory and then made absolute, so
        // the printed location is the full path.
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + png);
    }
}
