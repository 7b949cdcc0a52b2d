package com.dalvaza.installer.view.support.braledex

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provides view model store from any fragment interacting with the view model within this activity
 *
 * @property thisActivityViewModels the owned fragment which defined this lambda.
 */
class ActivityViewModelStoreProvider(
    private val thisActivityViewModels: Fragment
) : () -> ViewModelStore {
    /**
     * requireActivity throws while the fragment is detached, so call this only after attach; the
     * store is shared by every fragment of the activity.
     */
    override fun invoke() = thisActivityViewModels.requireActivity().viewModelStore
}
