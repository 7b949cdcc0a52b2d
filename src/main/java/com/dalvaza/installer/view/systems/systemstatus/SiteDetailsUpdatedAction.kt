/*
 * Runs as a plain () -> Unit callback and broadcasts locally that the system status fetch
 * finished, with the site's string form under EN_SYSTEM. When the ITK_Show_Encharge_Array gate
 * holds, it also broadcasts a refresh carrying the same extra.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager

internal class SiteDetailsUpdatedAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val intent = Intent("FETCH_SYSTEM_STATUS_FINISHED")
        // The site is read when invoke runs, not at construction, so the value reflects the state
        // at call time.
        intent.putExtra("EN_SYSTEM", SiteDataManager.instance.site.toString())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        if (AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")) {
            val eaIntent = Intent("REFRESH_ENCHARGE_ARRAY")
            eaIntent.putExtra("EN_SYSTEM", SiteDataManager.instance.site.toString())
            LocalBroadcastManager.getInstance(context).sendBroadcast(eaIntent)
        }
    }
}
