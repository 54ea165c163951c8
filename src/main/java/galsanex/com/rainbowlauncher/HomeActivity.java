/*
 * Hosts the home screen: a wallpaper image, a workspace of placed apps, and a vertical pager whose
 * first page is blank and whose second page is the app grid. Pager scroll offsets are passed to
 * workspace.changeItemOpacity and also track whether the first page is showing; only then does a
 * touch-down pick a workspace item. A touch lifted within 200 ms launches that item's app, while
 * moves drag it and stop the pager from scrolling. Drags started in AppsFragment end in the
 * workspace's drag listener, which places SaveManager.draggingApp at the last recorded
 * coordinates. onPause saves settings and workspace items; onResume reloads settings and refreshes
 * the wallpaper.
 */
package galsanex.com.rainbowlauncher;

import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen activity hosting the workspace and the apps pager
 */
public class HomeActivity extends AppCompatActivity {
    ImageView wallpaper;
    /**
     * Static so onItemStartDragging, called from AppsFragment without an instance, can switch
     * pages.
     */
    static VerticalViewPager vViewPager;
    /**
     * Gates touch handling: workspace items are picked only while the first page is showing and
     * nearly unscrolled.
     */
    boolean isOnFirstPage;
    Handler handler;
    /**
     * False during the first 200 ms after a touch-down; an ACTION_UP while it is still false
     * counts as a tap.
     */
    boolean timerUp;
    /**
     * The workspace item returned for the last touch-down on the first page, possibly null.
     */
    WorkspaceItem appImTouching;
    static Workspace workspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        workspace = findViewById(R.id.workspace);

        wallpaper = findViewById(R.id.wall);
        // Shows the cached wallpaper file first, then replaces it with the system wallpaper once
        // that is loaded.
        new WallpaperSetter().execute();

        //setup View Pager
        vViewPager = findViewById(R.id.viewpager);
        vViewPager.setAdapter(new VerticalViewPagerAdapter(getSupportFragmentManager(), getFragments()));
        vViewPager.setCurrentItem(0, true);
        // Turned off while a workspace item is being moved and back on when it is released.
        vViewPager.shouldScroll = true;
        vViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                workspace.changeItemOpacity(positionOffset, position);
                // The first page counts as showing while the pager is less than a tenth of the way
                // toward page 1: offset 0.05 on position 0 gives true, 0.3 gives false.
                if (position == 0 && positionOffset <= 0.1) {
                    isOnFirstPage = true;
                } else {
                    isOnFirstPage = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Passes a zero offset once a page settles, so the workspace is updated for a page
                // at rest.
                workspace.changeItemOpacity(0f, position);
                if (position == 0) {
                    isOnFirstPage = true;
                } else {
                    isOnFirstPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        workspace.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Every event returns true so the workspace keeps receiving the drag through to
                // the drop.
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        Log.d("Drag", "Started");
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        Log.d("Drag", "Entered");
                        // Each event overwrites the last position, so the drop uses wherever the
                        // pointer was last reported.
                        SaveManager.draggingX = event.getX();
                        SaveManager.draggingY = (int) event.getY();
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.d("Drag", "Exited");
                        SaveManager.draggingX = (int) event.getX();
                        SaveManager.draggingY = (int) event.getY();
                        break;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        SaveManager.draggingX = (int) event.getX();
                        SaveManager.draggingY = (int) event.getY();
                        break;

                    case DragEvent.ACTION_DROP:
                        Log.d("Drag", "Dropped");
                        // draggingApp was stored by the long press in AppsFragment before the drag
                        // began.
                        workspace.addItem(SaveManager.draggingApp, SaveManager.draggingX, SaveManager.draggingY);
                        break;

                }
                return true;
            }
        });

        handler = new Handler();
        vViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isOnFirstPage) {
                            appImTouching = workspace.onTouchDown(x, y);
                            timerUp = false;
                            // Marks the touch as no longer a tap after 200 ms; a lift before then
                            // launches the item's app.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timerUp = true;
                                }
                            }, 200);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (appImTouching != null) {
                            appImTouching.touchMove(x, y);
                            // Stops the pager from scrolling while an item is dragged, so the
                            // movement goes to the item rather than to a page change.
                            vViewPager.shouldScroll = false;
                        }
                        // Called on every move, whether or not an item was picked.
                        workspace.onTouchMove(x, y);
                        break;

                    case MotionEvent.ACTION_UP:
                        if (appImTouching != null) {
                            appImTouching.grabbing = false;
                            workspace.onTouchUp();
                            vViewPager.shouldScroll = true;
                            // Lift before the timer fired: the touch is treated as a tap and the
                            // item's app is launched.
                            if (!timerUp) {
                                timerUp = true;
                                PackageManager manager = getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage(appImTouching.app.packageName.toString());

                                ActivityOptions options = ActivityOptions.makeCustomAnimation(HomeActivity.this, R.anim.spin_in, R.anim.spin_in);
                                startActivity(i, options.toBundle());
                                // Consumes the lift so the pager does not also handle it.
                                return true;
                            }
                        }
                        break;
                }
                // Other events return false so the pager still handles them and can scroll.
                return false;
            }
        });
    }

    public static void onItemStartDragging(AppDetails app) {
        // Shows the workspace page so the drag can be dropped there.
        vViewPager.setCurrentItem(0, true);
    }

    /*
     * Returns a list of generated fragments for the View Pager
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        // Page 0 is a blank fragment; page 1 is the app grid.
        fList.add(new Fragment());
        fList.add(AppsFragment.newInstance());
        return fList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the settings and the current workspace list before the activity leaves the
        // foreground.
        SaveManager.saveVelocity(HomeActivity.this);
        // Points SaveManager at the workspace's own list, so saveWorkspaceItems writes what is
        // shown now.
        SaveManager.items = workspace.items;
        SaveManager.saveWorkspaceItems(HomeActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns to the first page whenever the home screen comes back.
        vViewPager.setCurrentItem(0);
        SaveManager.load(HomeActivity.this);
        // After SettingActivity clears the items, SaveManager.items is an empty list, and this
        // empties the workspace to match; load reads only the settings, not the items.
        if (SaveManager.items.size() == 0) {
            workspace.items = new ArrayList<>();
        }
        new WallpaperSetter().execute();
    }

    @Override
    public void onBackPressed() {
        // From the app grid, Back goes to the first page instead of leaving the home screen.
        if (vViewPager.getCurrentItem() == 1) {
            vViewPager.setCurrentItem(0, true);
        } else
            super.onBackPressed();
    }

    /*
     * Shows the saved wallpaper, then loads the system wallpaper on another thread and saves it.
     */
    private class WallpaperSetter extends AsyncTask<Void, Void, Drawable> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background load, so a cached image appears at
            // once.
            Uri uri = SaveManager.loadWallpaper(HomeActivity.this);
            if (uri != null) {
                wallpaper.setImageURI(uri);
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(HomeActivity.this);
            // Runs on a worker thread, keeping the wallpaper load off the main thread.
            return wallpaperManager.getDrawable();
        }

        @Override
        protected void onPostExecute(Drawable result) {
            wallpaper.setImageDrawable(result);
            // Caches the result so the next start can show it in onPreExecute.
            SaveManager.saveWallpaper(HomeActivity.this, result);
        }
    }
}
