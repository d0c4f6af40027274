package velmeria.flower.photo.photoframing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherIntentOpensHomeWithBlinkingBadges() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("velmeria.flower.photo.photoframing");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.camera, R.id.gallery, R.id.viewfiles}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        View badge = home.findViewById(R.id.ne1);
        assertNotNull(badge.getAnimation());
        assertEquals(android.view.animation.Animation.INFINITE, badge.getAnimation().getRepeatCount());
    }
}
