/*
 * Holds one launchable app's package name, display label and icon, used by the app grid, workspace
 * loading and drag handling.
 */
package galsanex.com.rainbowlauncher;

import android.graphics.drawable.Drawable;

/**
 * Custom ApplicationInfo container class
 */
public class AppDetails {
    CharSequence packageName;
    CharSequence name;
    Drawable icon;

    public AppDetails() {

    }

    public AppDetails(CharSequence packageName, CharSequence name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }
}
