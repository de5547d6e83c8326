package android.app.wallpaper;

/** SDK 36's class, named by Robolectric 4.18's ShadowWallpaperManager but missing from SDK 35. */
public final class WallpaperDescription {
}
