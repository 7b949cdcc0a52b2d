package com.dalvaza.installer.view.systems

import android.view.View

/**
 * Reloads the systems list of the fragment for the selected stage when clicked.
 * @param[owner]         Handler whose fragment is reloaded.
 */
class RetryClickListener(val owner: ActivityCreatedHandler) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null first argument with true reloads the list for the selected stage.
        owner.fragment.viewModel.getSystems(null, true, owner.fragment.selectedStage)
    }
}
