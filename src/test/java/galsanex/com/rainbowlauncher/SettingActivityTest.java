/*
 * Opens SettingActivity under Robolectric and checks that each control writes its value to the
 * shared "01" preferences or to SaveManager.velocity. Where a HomeActivity is involved, it is
 * built with start() from HomeActivityTest and paused while settings are open. The test then
 * checks that resuming it applies the change.
 */
package galsanex.com.rainbowlauncher;

import static galsanex.com.rainbowlauncher.HomeActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the settings screen's jobs, each with the home screen that applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * This is the same preferences file that HomeActivity saves the workspace, velocity and
     * columns to.
     */
    SharedPreferences preferences;

    @Before
    public void setUp() {
        // velocity is static, so it is reset each time; the slider test expects the seek bar to
        // open at 30.
        SaveManager.velocity = 30;
        install("com.apple", "Apple");
        preferences = app().getSharedPreferences("01", Context.MODE_PRIVATE);
    }

    static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * setProgress alone does not end a drag, so onStopTrackingTouch is called directly to act as
     * the release that triggers saving.
     */
    static void slide(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void settingsButtonOpensSettingsAndDimsUntilDrawerResumes() throws Exception {
        ActivityController<HomeActivity> home = start();
        ImageButton button = home.get().findViewById(R.id.settings_button);
        // The click starts SettingActivity and dims the button with a color filter; pausing and
        // resuming home clears it.
        button.performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(button.getColorFilter());
        home.pause().resume();
        assertNull(button.getColorFilter());
    }

    @Test
    public void velocitySliderAppliesAtOnceAndSavesOnRelease() {
        SettingActivity settings = open();
        assertEquals(30, settings.velocitySeekBar.getProgress());
        // Moving the slider sets SaveManager.velocity and the label at once. The preference stays
        // unset, -1 here, until the release.
        settings.velocitySeekBar.setProgress(70);
        assertEquals(70, SaveManager.velocity);
        assertEquals("70", settings.velocityTextView.getText().toString());
        assertEquals(-1, preferences.getInt("Velocity", -1));
        slide(settings.velocitySeekBar, 70);
        assertEquals(70, preferences.getInt("Velocity", -1));
    }

    @Test
    public void columnsSliderSavesAndDrawerAppliesOnResume() throws Exception {
        // A saved value of 4 opens the drawer with four columns.
        preferences.edit().putInt("Columns", 4).commit();
        ActivityController<HomeActivity> home = start();
        GridView grid = home.get().findViewById(R.id.apps_list);
        idleUntil(() -> grid.getNumColumns() == 4);
        home.pause();
        SettingActivity settings = open();
        // The seek bar shows progress 2 for four columns, so progress 3 means five, which is both
        // shown and saved.
        assertEquals(2, settings.columnsSeekBar.getProgress());
        assertEquals("4", settings.columnsTextView.getText().toString());
        slide(settings.columnsSeekBar, 3);
        assertEquals("5", settings.columnsTextView.getText().toString());
        assertEquals(5, preferences.getInt("Columns", -1));

        home.resume();
        idleUntil(() -> grid.getNumColumns() == 5);
    }

    @Test
    public void setWallpaperOpensPickerAndHomeReloadsOnResume() throws Exception {
        ActivityController<HomeActivity> home = start();
        home.pause();
        SettingActivity settings = open();
        // The button starts the system's set-wallpaper action.
        settings.setNewWallpaperButton.performClick();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(settings).getNextStartedActivity().getAction());

        // A new 12 px wallpaper must be the exact bitmap shown after home resumes.
        Bitmap picked = setWallpaper(12);
        home.resume();
        idleUntil(() -> shownWallpaper(home.get()) == picked);
    }

    @Test
    public void clearHomeScreenSavesEmptyWorkspaceAndHomeEmptiesOnResume() throws Exception {
        ActivityController<HomeActivity> home = start();
        HomeActivity.workspace.addItem(AppsFragment.apps.get(0), 100, 100);
        home.pause();
        open().clearHomeScreenButton.performClick();
        // Clearing saves an empty string, and the resumed home then has no items.
        assertEquals("", preferences.getString("WorkspaceItems", null));
        home.resume();
        assertTrue(HomeActivity.workspace.items.isEmpty());
    }

    @Test
    public void changeDefaultLauncherOpensHomeChooserAndRestoresFakeLauncher() {
        SettingActivity settings = open();
        // The home chooser is opened with MAIN and HOME. FakeLauncherActivity's enabled state is
        // left at its default afterwards.
        settings.changeDefaultLauncher.performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, settings.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(settings, FakeLauncherActivity.class)));
    }
}
