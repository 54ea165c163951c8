package galsanex.com.rainbowlauncher;

import android.app.Activity;

/**
 * Defines Fake Launcher for easier app changing holding
 */
public class FakeLauncherActivity extends Activity {

}
