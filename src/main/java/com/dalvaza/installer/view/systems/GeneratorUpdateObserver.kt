/*
 * LiveData observer that runs after a generator save and ignores the value it receives. It logs an
 * analytics event, shows a success toast, then copies the generator held by SiteDataManager's
 * current site into the fragment and its system. It also pushes that system into the view model
 * repository's systemData and pops the home tab's child back stack. SiteDataManager is read again
 * at each step, so it must already hold the saved generator when a value is emitted.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorViewModel
import timber.log.Timber

class GeneratorUpdateObserver<T>(
    private val viewModel: GeneratorViewModel,
    private val fragment: GeneratorEditDetailsFragment
) : Observer<T> {
    override fun onChanged(t: T) {
        // isNewlyAdded picks the event name only. Both events carry the site's generator
        // manufacturer and model, which are null if the site or its generators are missing.
        if (fragment.isNewlyAdded) {
            DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                "generator_details_added", DalvazaEventParam(
                    SiteDataManager.getInstance()?.site?.generators?.manufacturer,
                    SiteDataManager.getInstance()?.site?.generators?.model
                )
            )
        } else {
            DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                "generator_details_updated", DalvazaEventParam(
                    SiteDataManager.getInstance()?.site?.generators?.manufacturer,
                    SiteDataManager.getInstance()?.site?.generators?.model
                )
            )
        }
        val message: String = fragment.getString(R.string.generator_update_successfully)
        val context = fragment.context
        if (context != null) {
            // Any error from building or showing the toast is caught and printed, so the state
            // updates and navigation below still run.
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG)
                        .show()
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        Timber.i(viewModel.javaClass.simpleName, message)
        if (fragment.system != null) {
            fragment.system!!.generators = SiteDataManager.getInstance()?.site?.generators
        }

        fragment.generator = SiteDataManager.getInstance().site?.generators
        // systemData is set only when both the system and generatorViewModel exist, and observers
        // of that LiveData then receive the updated system.
        if (fragment.system != null) {
            if (fragment?.generatorViewModel != null) {
                fragment?.generatorViewModel!!.repo.systemData.value = fragment.system!!
            }
        }
        // popBackStackImmediate acts synchronously. When newGenerator is false it pops two entries
        // in total, and when it is true it pops one.
        if (!fragment.newGenerator)
            MainActivity.Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
        MainActivity.Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
    }


}
