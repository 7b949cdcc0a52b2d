/*
 * Supplies the four walkthrough pages, each a new WalkthroughChildFragment whose arguments carry
 * its index under "POSITION".
 */
package com.dalvaza.installer.view.splash

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class WalkThroughPageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        // Must match the four positions handled by WalkthroughChildFragment and the wrap in
        // WalkThroughFragment.run().
        return 4
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("POSITION", position)
        val fragment = WalkthroughChildFragment()
        fragment.arguments = bundle
        return fragment
    }
}
