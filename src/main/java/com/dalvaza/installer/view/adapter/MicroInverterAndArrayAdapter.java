/*
 * Pager adapter over an ordered list of (fragment, title) pairs, where each page position indexes
 * that list. getItem returns the pair's fragment and getPageTitle returns its title, so the list
 * order sets the page order.
 */
package com.dalvaza.installer.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import kotlin.Pair;

public final class MicroInverterAndArrayAdapter extends FragmentStatePagerAdapter {

    public final List<Pair<Fragment, String>> fragmList;

    public int getCount() {

        return this.fragmList.size();
    }

    public Fragment getItem(int position) {
        return (Fragment)((Pair)this.fragmList.get(position)).getFirst();
    }

    public CharSequence getPageTitle(int position) {
        return (CharSequence)((Pair)this.fragmList.get(position)).getSecond();
    }

    public MicroInverterAndArrayAdapter(FragmentManager fragmentManager,
            List<? extends Pair<? extends Fragment, String>> fragmList) {
        super(fragmentManager);
        // The double cast only widens the generic type, and the caller's list itself is stored
        // rather than a copy.
        this.fragmList = (List<Pair<Fragment, String>>) (List) fragmList;
    }

}
