// Stand-in for the device's wallpaper service under Robolectric, registered in robolectric.properties:
// it keeps the wallpaper that setBitmap stores and hands it back; a fresh device has a plain one.

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class StandInWallpaperManager {
    private static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable() {
        if (wallpaper == null) {
            wallpaper = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.DKGRAY);
        }
        return new BitmapDrawable(wallpaper);
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
