/*
 * Lets the user tune and reset the launcher, writing each change into SaveManager's static fields
 * so the home screen picks it up when it resumes. The seek bars update their field and label on
 * every movement but write to preferences only when the user lets go. The remaining buttons open
 * the system wallpaper picker, clear the saved workspace items, and start a home intent while
 * FakeLauncherActivity is briefly enabled.
 */
package galsanex.com.rainbowlauncher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Settings initializer for options. Allows changing default launcher, clearing workspace items,
 * setting new wallpaper, changing grid columns, and changing scroll velocity.
 */
public class SettingActivity extends AppCompatActivity {
    SeekBar velocitySeekBar;
    Button changeDefaultLauncher, setNewWallpaperButton, clearHomeScreenButton;
    TextView velocityTextView, columnsTextView;
    SeekBar columnsSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        velocityTextView = findViewById(R.id.velocityTextView);
        // Shows the value already held in SaveManager, which is 30 if nothing was loaded.
        velocityTextView.setText("" + SaveManager.velocity);
        velocitySeekBar = findViewById(R.id.velocitySeekBar);
        // Velocity ranges from 0 to 100, and the progress value is used directly.
        velocitySeekBar.setMax(100);
        velocitySeekBar.setProgress(SaveManager.velocity);
        velocitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                velocityTextView.setText("" + progress);
                // Updated live, so the field is current even before it is saved.
                SaveManager.velocity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes only when the thumb is released, not on every step.
                SaveManager.saveVelocity(SettingActivity.this);
            }
        });

        columnsTextView = findViewById(R.id.rowsTextView);
        columnsTextView.setText("" + SaveManager.numColumns);
        columnsSeekBar = findViewById(R.id.rowsSeekBar);
        // Progress 0 to 3 maps to 2 to 5 columns by adding 2; a stored value of 3 columns shows as
        // progress 1.
        columnsSeekBar.setMax(3);
        columnsSeekBar.setProgress(SaveManager.numColumns - 2);
        columnsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                columnsTextView.setText("" + (progress + 2));
                // AppsFragment reads this on resume to set its grid's column count.
                SaveManager.numColumns = progress + 2;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SaveManager.saveColumns(SettingActivity.this);
            }
        });

        setNewWallpaperButton = findViewById(R.id.setWallpaper);
        setNewWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the wallpaper choice to the system; HomeActivity reloads the system
                // wallpaper when it resumes.
                Intent intent = new Intent (Intent.ACTION_SET_WALLPAPER);
                startActivity (intent);
            }
        });

        clearHomeScreenButton = findViewById(R.id.clearFlyingApps);
        clearHomeScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the stored list; the workspace itself is emptied when HomeActivity
                // resumes.
                SaveManager.clearWorkspaceItems(SettingActivity.this);
            }
        });

        changeDefaultLauncher = findViewById(R.id.changeDefaultLauncher);
        changeDefaultLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //change to the Fake Launcher
                PackageManager pM = getPackageManager();
                // The component is enabled just long enough to start the home intent, then
                // returned to its default enabled state.
                ComponentName cN = new ComponentName(SettingActivity.this, FakeLauncherActivity.class);

                //change the default to fake
                pM.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                //Select launchers
                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity returns before the started activity appears, so the revert below
                // runs right away.
                startActivity(selector);

                //revert the change
                pM.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
        });
    }
}
