/*
 * Feeds a pager from a caller-supplied fragment list: position n shows the list's element n, and
 * the page count is the list's size.
 */
package galsanex.com.rainbowlauncher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter showing the given fragments in list order
 */
public class VerticalViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public VerticalViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to size minus one; List.get throws for any position outside that
        // range.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
