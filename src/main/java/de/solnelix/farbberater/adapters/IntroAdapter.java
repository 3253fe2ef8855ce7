/*
 * Feeds a view pager a fixed set of intro pages; each page is a new IntroFragment that gets its
 * index through its argument bundle, which Android keeps when it recreates the fragment.
 */
package de.solnelix.farbberater.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.solnelix.farbberater.fragment.IntroFragment;

/**
 * The six intro pages; each IntroFragment gets its position as argument.
 */
public class IntroAdapter extends FragmentPagerAdapter {
    private static final int PAGES_COUNT = 6;

    public IntroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        // Positions run from 0 to PAGES_COUNT - 1, so from 0 to 5.
        args.putInt(IntroFragment.POSITION_EXTRA, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }
}
