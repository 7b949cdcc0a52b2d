/*
 * Handles search text by filtering the rvZalleRio adapter, or by reloading through
 * fragment.profType when the text is blank, and then shows tvNoGridProfiles when the adapter holds
 * no items.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.view.View
import com.dalvaza.installer.databinding.FragmentChangeZalleRioBinding

internal class ZalleRioSearchListener(
    private val binding: FragmentChangeZalleRioBinding,
    private val fragment: ChangeZalleRioFragment
) : (String) -> Unit {

    override fun invoke(str: String) {
        val adapter = binding.rvZalleRio.adapter as ChangeZalleRioFragment.ChangeZalleRioAdapter
        // While isResetSearchText is set, filtering is skipped, but the empty-state view below is
        // still updated.
        if (!fragment.isResetSearchText) {
            if (str.trim().isBlank()) {
                fragment.refreshProfileListBasedOnFilters(fragment.profType)
            } else {
                fragment.setUpAllSortFilter()
                adapter.filter.filter(str.trim())
            }
        }
        binding.tvNoGridProfiles.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }
}
