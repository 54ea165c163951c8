/*
 * Shows installed launcher apps in a grid and lets the user launch or drag them. onCreateView
 * binds an empty list to the adapter. An AsyncTask then queries the package manager off the main
 * thread and swaps the sorted result into both the static apps list and the adapter. A tap
 * launches the package at that row. A long press moves the pager to the first page, stores the app
 * in SaveManager.draggingApp and starts a system drag that HomeActivity's workspace listener
 * completes. The column count is read from SaveManager on creation and again on every resume.
 */
package galsanex.com.rainbowlauncher;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Apps fragment for HomeActivity
 */

public class AppsFragment extends Fragment {
    GridView list = null;
    AppsAdapter adapter;
    /**
     * Static, so it outlives the fragment; the click handlers index into it, and it must be the
     * same list the adapter shows or a position would point at the wrong app.
     */
    static List<AppDetails> apps;
    ImageButton settingsButton = null;

    public static AppsFragment newInstance() {
        return new AppsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apps, container, false);
        list = v.findViewById(R.id.apps_list);

        // Starts empty, so the grid has zero rows until AppsRetriever finishes and no click can
        // index into it before then.
        apps = new ArrayList<AppDetails>();
        adapter = new AppsAdapter(getContext(), apps);
        list.setAdapter(adapter);
        initListView();

        new AppsRetriever().execute();

        settingsButton = v.findViewById(R.id.settings_button);
        settingsButton.setColorFilter(null);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multiplies each colour channel by 0x7F/0xFF, roughly halving brightness (white
                // 255 becomes 127), as pressed feedback; onResume removes the filter when the user
                // comes back.
                settingsButton.setColorFilter(new LightingColorFilter(0xFF7F7F7F, 0x00000000));
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        return v;
    }

    private void initListView() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // manager is assigned in doInBackground, and rows exist only after onPostExecute,
                // so it is set before any click can arrive.
                Intent i = manager.getLaunchIntentForPackage(apps.get(position).packageName.toString());

                ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), R.anim.spin_in, R.anim.spin_in);
                getContext().startActivity(i, options.toBundle());
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the pager to the workspace page so the drag can be dropped there.
                HomeActivity.onItemStartDragging((AppDetails) list.getAdapter().getItem(position));

                // The clip only carries the system drag; the workspace drop handler takes the app
                // from SaveManager.draggingApp, not from this clip.
                ClipData clipData = ClipData.newPlainText("" + apps.get(position).name, "TextStuff");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                // Must be set before startDrag, because the drop case in HomeActivity adds
                // whatever app is stored here.
                SaveManager.draggingApp = apps.get(position);
                view.startDrag(clipData, shadowBuilder, view, 0);
                return false;
            }
        });
        // Applied here for the first layout; onResume applies it again after the settings screen
        // may have changed the value.
        list.setNumColumns(SaveManager.numColumns);
    }

    /**
     * Filled by AppsRetriever on its worker thread and read by the tap handler.
     */
    PackageManager manager;

    private class AppsRetriever extends AsyncTask<Void, Void, List<AppDetails>> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AppDetails> doInBackground(Void... params) {
            manager = getContext().getPackageManager();
            List<AppDetails> tempApps = new ArrayList<AppDetails>();

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            // Each ResolveInfo is one launcher activity, so a package with two launcher activities
            // yields two entries with the same package name.
            List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
            for (ResolveInfo ri : availableActivities) {
                AppDetails app = new AppDetails();
                app.packageName = ri.activityInfo.packageName;
                app.name = ri.loadLabel(manager);
                app.icon = ri.activityInfo.loadIcon(manager);
                tempApps.add(app);
            }

            // String.compareTo is case-sensitive, so labels starting with an uppercase letter sort
            // before lowercase ones, for example "Zoo" before "apps".
            Collections.sort(tempApps, new Comparator<AppDetails>() {
                @Override
                public int compare(AppDetails object1, AppDetails object2) {
                    return object1.name.toString().compareTo(object2.name.toString());
                }
            });

            return tempApps;
        }

        @Override
        protected void onPostExecute(List<AppDetails> result) {
            // Runs on the main thread; both references are replaced so the static list used by the
            // click handlers and the adapter's list stay the same object.
            apps = result;
            adapter.apps = apps;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (list != null) {
            // Picks up a column count changed in SettingActivity while this fragment was paused.
            list.setNumColumns(SaveManager.numColumns);
        }
        if (settingsButton != null) {
            settingsButton.setColorFilter(null);
        }
    }

    private class AppsAdapter extends BaseAdapter {
        Context context;
        /**
         * Separate from the outer static list; onPostExecute keeps the two pointing at the same
         * list.
         */
        List<AppDetails> apps;

        AppsAdapter(Context context, List<AppDetails> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppDetails getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the grid has no recycled row; a reused row just gets a new icon
            // and label below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.apps_item, null);
            }
            ImageView appIcon = convertView.findViewById(R.id.app_item_icon);
            appIcon.setImageDrawable(apps.get(position).icon);

            TextView appName = convertView.findViewById(R.id.app_item_name);
            appName.setText(apps.get(position).name);

            return convertView;
        }
    }
}
