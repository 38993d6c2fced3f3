// Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
// SDK 35's android-all lacks; without it WallpaperManager cannot load under Robolectric on SDK 35.
package android.app.wallpaper;

/**
 * Declares no members, because only the class's presence on the test classpath is needed.
 */
public final class WallpaperDescription {
}
