/*
 * Stand-in for an Android 16 class that the Android 15 runtime jar lacks. Robolectric 4.18.1's
 * WallpaperManager shadow names it in its method signatures, so without it WallpaperManager can't
 * load under Robolectric. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
