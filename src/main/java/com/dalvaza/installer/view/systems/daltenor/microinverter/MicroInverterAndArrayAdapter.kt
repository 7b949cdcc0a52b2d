/*
 * Backs a view pager with fragments built in advance, each paired with its tab title. The page
 * count is the list size, and each position returns that same fragment instance and title.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MicroInverterAndArrayAdapter(
    fragmentManager: FragmentManager,
    private val fragmList: List<Pair<Fragment,String>>,

    ) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getCount(): Int {
        return fragmList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmList[position].first
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragmList[position].second
    }
}
