/*
 * Drives HomeActivity under Robolectric the way a device would start it, then checks the home
 * screen's jobs through the static state it exposes on HomeActivity, AppsFragment and SaveManager.
 * Each test installs two launcher apps, builds the activity through its lifecycle with start(),
 * and waits on the main looper until the app list has loaded. Touches, swipes, drags and lifecycle
 * steps are then faked with the helpers here, which SettingActivityTest also imports statically.
 * Because that state is static, tests set any value they depend on, such as SaveManager.velocity,
 * before they assert on it.
 */
package galsanex.com.rainbowlauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts HomeActivity as Android does and runs the home screen's jobs through it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Every helper reaches the package manager, resources, wallpaper and preferences through this
     * one application.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launcher activity labelled label, with a BitmapDrawable icon. */
    static void install(String pkg, String label) {
        PackageManager pm = app().getPackageManager();
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        // The MAIN action with the LAUNCHER category is what lets a query for launcher activities
        // find the component pkg + ".Main"; without the filter the app would not be listed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        shadowOf(pm).setUnbadgedApplicationIcon(pkg,
                new BitmapDrawable(app().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Polls at most 200 times, so it waits about two seconds before the final assertion fails.
     * Each round sleeps 10 ms to give other threads time, then runs whatever is queued on the main
     * looper.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume. The app list must be non-null
     * and non-empty before tests touch the drawer. The controller is returned so callers can pause
     * and resume later.
     */
    static ActivityController<HomeActivity> start() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> AppsFragment.apps != null && AppsFragment.apps.size() > 0);
        return home;
    }

    /**
     * Down time and event time are both now, and the meta state is 0. The event is recycled after
     * dispatch, so views must not keep it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sends DOWN, ten MOVE events, then UP. Each MOVE is one tenth further along, e.g. from y 400
     * to 50 the fifth lands at 400 + (-350) * 5 / 10 = 225. The clock advances 10 ms before each
     * MOVE so the pager sees a real speed, and 600 ms after UP lets the page settle.
     */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * The bitmap is returned so a test can check by identity that this exact object is the one
     * shown.
     */
    static Bitmap setWallpaper(int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(app()).setBitmap(bitmap);
        return bitmap;
    }

    /**
     * Assumes the wallpaper view holds a BitmapDrawable; any other drawable type makes the cast
     * throw.
     */
    static Bitmap shownWallpaper(HomeActivity home) {
        return ((BitmapDrawable) home.wallpaper.getDrawable()).getBitmap();
    }

    /**
     * Zebra is installed before Apple, so the drawer order checked later comes from sorting by
     * label and not from install order.
     */
    @Before
    public void setUp() {
        install("com.zebra", "Zebra");
        install("com.apple", "Apple");
        // Zebra's icon is adaptive, which is no BitmapDrawable.
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon("com.zebra",
                new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)));
    }

    @Test
    public void homeScreenShowsWallpaperAndCachedCopyFirst() throws Exception {
        // A 10 px wallpaper must be shown as that same object, and a copy must be saved.
        Bitmap first = setWallpaper(10);
        HomeActivity home = start().get();
        idleUntil(() -> home.wallpaper.getDrawable() != null && shownWallpaper(home) == first);
        assertNotNull(SaveManager.loadWallpaper(home));

        setWallpaper(20);
        // After the wallpaper changes to 20 px, an activity that is only created, never resumed,
        // still shows a 10 px bitmap: the saved copy is shown first.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(10, shownWallpaper(next).getWidth());
    }

    @Test
    public void pagerPagesVerticallyUnlessAnIconIsHeld() throws Exception {
        HomeActivity home = start().get();
        VerticalViewPager pager = HomeActivity.vViewPager;
        // The pager swaps x and y, so a sideways swipe at a fixed y of 200 reaches ViewPager as no
        // movement. An upward swipe from y 400 to 50 reaches it as a leftward one and moves to
        // page 1.
        swipe(pager, 160, 200, 300, 200);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, 160, 400, 160, 50);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 160, 50, 160, 400);
        assertEquals(0, pager.getCurrentItem());

        // With shouldScroll false both touch handlers return false at once, so the same upward
        // swipe leaves page 0.
        pager.shouldScroll = false;
        swipe(pager, 160, 400, 160, 50);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerListsLaunchersSortedByLabel() throws Exception {
        HomeActivity home = start().get();
        // There are three apps: the two installed here and the launcher itself. Zebra is checked
        // by package name, not by label.
        idleUntil(() -> AppsFragment.apps.size() == 3);
        assertEquals("Apple", AppsFragment.apps.get(0).name.toString());
        assertEquals("Rainbow Launcher", AppsFragment.apps.get(1).name.toString());
        assertEquals("com.zebra", AppsFragment.apps.get(2).packageName.toString());
        GridView grid = home.findViewById(R.id.apps_list);
        assertEquals(3, grid.getAdapter().getCount());
        // No Columns preference is set in this test, so three columns is the drawer's width
        // without one.
        assertEquals(3, grid.getNumColumns());
    }

    @Test
    public void drawerTapLaunchesAppWithSpinIn() throws Exception {
        HomeActivity home = start().get();
        GridView grid = home.findViewById(R.id.apps_list);
        // Position 0 is Apple after sorting. The spin_in enter animation is read from the options
        // bundle the launch was started with.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.apple", started.intent.getComponent().getPackageName());
        assertEquals(R.anim.spin_in, started.options.getInt("android:activity.animEnterRes"));
    }

    @Test
    public void longPressInDrawerDropsIconOnWorkspace() throws Exception {
        start();
        HomeActivity.vViewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = HomeActivity.vViewPager.findViewById(R.id.apps_list);
        // Long-pressing position 2 (Zebra) switches the pager back to page 0, so the drop lands on
        // the workspace.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        assertEquals(0, HomeActivity.vViewPager.getCurrentItem());
        // Started, location, then drop at (70, 90) must place the new item exactly at those
        // coordinates.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            HomeActivity.workspace.dispatchDragEvent(
                    DragEvent.obtain(action, 70, 90, 0, 0, 0, null, null, null, null, null, false));
        }
        WorkspaceItem item = HomeActivity.workspace.items.get(0);
        assertEquals("com.zebra", item.app.packageName.toString());
        assertEquals(70, item.x, 0);
        assertEquals(90, item.y, 0);
    }

    /**
     * Adds apps[0], Apple after sorting, and returns the item that was appended last.
     */
    static WorkspaceItem addIcon(float x, float y) {
        HomeActivity.workspace.addItem(AppsFragment.apps.get(0), x, y);
        return HomeActivity.workspace.items.get(HomeActivity.workspace.items.size() - 1);
    }

    /** Records the paint of the last bitmap drawn. */
    static class RecordingCanvas extends Canvas {
        /**
         * Holds only the paint of the most recent drawBitmap call; the bitmap itself is not drawn.
         */
        Paint paint;

        RecordingCanvas() {
            super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            this.paint = paint;
        }
    }

    @Test
    public void iconsFloatFadeWithScrollAndDarkenWhenHeld() throws Exception {
        start();
        WorkspaceItem item = addIcon(100, 100);
        // Direction 0 with velocity 10 moves the icon by 10 along x and not at all along y per
        // draw, so x goes from 100 to 90.
        item.direction = 0;
        SaveManager.velocity = 10;
        RecordingCanvas canvas = new RecordingCanvas();
        HomeActivity.workspace.draw(canvas);
        assertEquals(90, item.x, 0.001);
        assertEquals(100, item.y, 0.001);
        assertNull(canvas.paint.getColorFilter());

        VerticalViewPager pager = HomeActivity.vViewPager;
        // Dragging the pager toward page 1 lowers the icons' alpha, and once page 1 is fully shown
        // it reaches 0.
        pager.beginFakeDrag();
        pager.fakeDragBy(-80);
        assertEquals(191, canvas.paint.getAlpha());
        pager.endFakeDrag();
        pager.setCurrentItem(1, false);
        assertEquals(0, canvas.paint.getAlpha());

        // A held icon stays in place, x still 90 after another draw, and is drawn with a color
        // filter.
        item.grabbing = true;
        HomeActivity.workspace.draw(canvas);
        assertEquals(90, item.x, 0.001);
        assertNotNull(canvas.paint.getColorFilter());
    }

    @Test
    public void tapLaunchesIconAndHoldDragsIt() throws Exception {
        HomeActivity home = start().get();
        WorkspaceItem item = addIcon(100, 100);
        VerticalViewPager pager = HomeActivity.vViewPager;
        // A quick tap at (110, 110) falls inside the icon placed at (100, 100) and launches Apple.
        touch(pager, MotionEvent.ACTION_DOWN, 110, 110);
        touch(pager, MotionEvent.ACTION_UP, 110, 110);
        assertEquals("com.apple", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        touch(pager, MotionEvent.ACTION_DOWN, 110, 110);
        // Holding for 250 ms before moving turns the touch into a drag. It stops pager scrolling
        // and centres the icon on the finger at x = 200 - bitmapScale / 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        touch(pager, MotionEvent.ACTION_MOVE, 200, 300);
        assertTrue(item.grabbing);
        assertFalse(pager.shouldScroll);
        assertEquals(200 - item.bitmapScale / 2, item.x, 0.001);
        // Releasing ends the drag, lets the pager scroll again and launches nothing.
        touch(pager, MotionEvent.ACTION_UP, 200, 300);
        assertFalse(item.grabbing);
        assertTrue(pager.shouldScroll);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void workspaceSavedOnLeaveAndRestoredWithoutUninstalledApps() throws Exception {
        ActivityController<HomeActivity> home = start();
        addIcon(100, 100);
        SaveManager.velocity = 55;
        // Pausing saves the workspace to the "01" preferences as package names each preceded by
        // '#', together with the velocity.
        home.pause();
        SharedPreferences preferences = app().getSharedPreferences("01", Context.MODE_PRIVATE);
        assertEquals("#com.apple", preferences.getString("WorkspaceItems", null));
        assertEquals(55, preferences.getInt("Velocity", 0));

        // com.gone is not installed, so after a restart only Zebra is restored; the saved velocity
        // of 55 is loaded as well.
        preferences.edit().putString("WorkspaceItems", "#com.gone#com.zebra").commit();
        start();
        assertEquals(1, HomeActivity.workspace.items.size());
        assertEquals("com.zebra", HomeActivity.workspace.items.get(0).app.packageName.toString());
        assertEquals(55, SaveManager.velocity);
    }
}
