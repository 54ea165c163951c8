/*
 * Keeps the launcher's shared state in static fields and stores it in the private preferences file
 * "01" and in a wallpaper file. Scroll velocity and column count are written separately by
 * saveVelocity and saveColumns and read back together by load. Workspace items are saved as a
 * '#'-separated package list and rebuilt by loadWorkspaceItems through the package manager.
 * draggingApp, draggingX and draggingY carry a drag from AppsFragment's long press to
 * HomeActivity's drop handler.
 */
package galsanex.com.rainbowlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for handling saves, loads, and defaults
 */
public class SaveManager {
    /**
     * Defaults match the fallbacks in load, so an app with no saved settings gets velocity 30 and
     * three columns either way.
     */
    static int velocity = 30;
    static int numColumns = 3;
    /**
     * Set from the workspace before saving, and replaced by loadWorkspaceItems or
     * clearWorkspaceItems.
     */
    static List<WorkspaceItem> items;
    static AppDetails draggingApp;
    /**
     * Last drag position reported over the workspace, overwritten on each drag event.
     */
    static float draggingX, draggingY;

    static void saveVelocity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("01", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Velocity", velocity);
        editor.apply();
    }


    static void saveColumns(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("01", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Columns", numColumns);
        editor.apply();
    }

    static void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("01", Context.MODE_PRIVATE);
        // Workspace items are not read here; loadWorkspaceItems is a separate call.
        velocity = preferences.getInt("Velocity", 30);
        numColumns = preferences.getInt("Columns", 3);
    }

    static void saveWorkspaceItems(Context context){
        SharedPreferences preferences = context.getSharedPreferences("01", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each package name is prefixed with '#', so two items give "#com.a#com.b" and an empty
        // list stores "".
        StringBuilder s = new StringBuilder();
        for (WorkspaceItem i: items) {
            s.append("#").append(i.app.packageName);
        }
        editor.putString("WorkspaceItems", s.toString());
        editor.apply();
    }

    static void loadWorkspaceItems(Context context) {
        // Icon size in pixels from the dimension resource, truncated to int below; it is used as
        // both bitmap width and height.
        float bitmapScale = context.getResources().getDimension(R.dimen.bitmapWidth);
        String workspaceItemsString = context.getSharedPreferences("01", Context.MODE_PRIVATE).getString("WorkspaceItems", "");
        // Splitting "#com.a#com.b" gives an empty first element, then com.a and com.b.
        String[] workspaceItemsStrings = workspaceItemsString.split("#");
        Drawable tempIconDrawable;
        PackageManager manager = context.getPackageManager();
        items = new ArrayList<>();
        for(String s  : workspaceItemsStrings){
            try {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(s,0);
                tempIconDrawable = app.loadIcon(manager);
                Bitmap tempIconBitmap = getBitmap(tempIconDrawable, (int) bitmapScale);
                String name = app.loadLabel(manager).toString();
                items.add(new WorkspaceItem(new AppDetails(s, name, tempIconDrawable), Bitmap.createScaledBitmap(tempIconBitmap, (int) bitmapScale, (int) bitmapScale, true), bitmapScale, bitmapScale, bitmapScale));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // An adaptive or vector icon is no BitmapDrawable: it is drawn into a square bitmap.
    static Bitmap getBitmap(Drawable drawable, int size) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        // Restores the drawable's previous bounds, so drawing into the bitmap does not change how
        // it is drawn elsewhere.
        drawable.setBounds(bounds);
        return bitmap;
    }

    static void clearWorkspaceItems(Context context) {
        // Saves the empty list, and HomeActivity's onResume then sees zero items and empties the
        // workspace.
        items = new ArrayList<>();
        SaveManager.saveWorkspaceItems(context);
    }

    static void saveWallpaper(Context context, Drawable drawable) {
        // The directory is created if missing, and the image is written as wallpaper.png inside
        // it.
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName();
        File outputFile = new File(path);
        if(!outputFile.exists()){
            outputFile.mkdirs();
        }
        path += "/wallpaper.png";
        outputFile = new File(path);
        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    static Uri loadWallpaper(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/wallpaper.png";
        File outputFile = new File(path);
        // Null tells the caller there is no cached wallpaper yet.
        if(!outputFile.exists()){
            return null;
        }
        return Uri.parse(path);
    }
}
