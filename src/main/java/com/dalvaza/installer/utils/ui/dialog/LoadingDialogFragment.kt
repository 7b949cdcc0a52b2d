/*
 * Shows a non-cancelable progress dialog with a message, using OneTimeDialogFragment so repeated
 * show or dismiss calls in the same state are ignored. newInstance stores the message in
 * arguments, and onViewCreated copies it to the text view.
 */
package com.dalvaza.installer.utils.ui.dialog

import android.os.Bundle
import android.view.View
import com.dalvaza.installer.databinding.ProgressBarLayoutBinding
import com.dalvaza.installer.utils.ui.common.OneTimeDialogFragment

class LoadingDialogFragment :
    OneTimeDialogFragment<ProgressBarLayoutBinding>(ProgressBarLayoutBinding::inflate) {

    private var message: String = ""

    companion object {
        fun newInstance(message: String): LoadingDialogFragment {
            return LoadingDialogFragment().also {
                val bundle = Bundle()
                bundle.putString("loaderMessage", message)
                it.arguments = bundle
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            message = it.getString("loaderMessage", "")
        }
        updateMessage(message)
    }

    /**
     * Does nothing while binding is null, that is, before onCreateView.
     */
    fun updateMessage(message: String) {
        binding?.tvMessage?.text = message
    }

}
