package galsanex.com.rainbowlauncher;

import android.graphics.drawable.Drawable;

/**
 * Custom ApplicationInfo container class
 */
public class AppDetails {
    /**
     * label holds the package name and name the display label, as callers fill them.
     */
    CharSequence label;
    CharSequence name;
    Drawable icon;

    public AppDetails() {

    }

    public AppDetails(CharSequence label, CharSequence name, Drawable icon) {
        this.label = label;
        this.name = name;
        this.icon = icon;
    }
}
