/*
 * Maps a tapped walkthrough item to a link, chosen by its heading string resource, and passes that
 * link to the listener's onLinkClicked.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter

internal class WalkThroughItemClickHandler(
    private val context: Context,
    private val listener: DialogUtils.WalkThroughAlertClickListener
) : (HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem) -> Unit {
    override fun invoke(item: HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem) {

        // Four headings use fixed addresses and three read their address from string resources.
        // Any other heading, including one added later without a branch here, falls back to a
        // general community page.
        val url = when (item.heading) {
            R.string.walkthrough_ensemble_sunlight_backup -> {
                "http://docs.google.com/gview?embedded=false&url=https://www.solar-vendor.example/download/sunlight-backup-iq8"
            }
            R.string.walkthrough_ensemble_storm_guard -> {
                "https://www.solar-vendor.example/en-us/support/faq/storm-guard"
            }
            R.string.walkthrough_ensemble_battery_mode -> {
                "https://community.solar-vendor.example/s/article/battery-smart-profiles"
            }
            R.string.walkthrough_ensemble_live_status -> {
                "https://community.solar-vendor.example/s/article/mobile-app-video"
            }
            R.string.walkthrough_enlighten_overview -> {
                context.getString(R.string.link_walkthrough_enlighten_overview)
            }
            // Both installer support headings resolve to the same link resource, so the ensemble
            // and non-ensemble items open one page.
            R.string.walkthrough_installer_support_non_ensemble -> {
                context.getString(R.string.link_walkthrough_installer_support)
            }
            R.string.walkthrough_installer_support -> {
                context.getString(R.string.link_walkthrough_installer_support)
            }
            else -> {
                "https://support.solar-vendor.example/s/community"
            }
        }

        // Each tap sends exactly one link, because every branch of the when yields a value.
        listener.onLinkClicked(url)
    }
}
