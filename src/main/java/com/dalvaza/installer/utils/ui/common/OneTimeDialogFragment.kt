package com.dalvaza.installer.utils.ui.common

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/**
 * Base for dialogs that ignore repeated show and dismiss calls, so a second show while open never
 * adds another fragment.
 */
abstract class OneTimeDialogFragment<VB : ViewBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : DialogFragment() {

    var binding: VB? = null
        private set

    /**
     * Set only by this class's show and dismiss overrides and on restore, so a dismissal it does
     * not route through them leaves it true.
     */
    private var isShowing = false

    override fun dismiss() {
        if (isShowing) {
            isShowing = false
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (isShowing) {
            isShowing = false
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * This returns a lambda rather than running it; neither dismiss nor block happens until the
     * caller invokes the result.
     */
    fun dismissAndRun(block: () -> Unit) = {
        dismiss()
        block()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored from saved state was showing when its state was saved.
        if (savedInstanceState != null) isShowing = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = bindingInflater(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Width comes from the whole screen, not the window; a 1080 pixel wide screen gives 972.
        val width = (Resources.getSystem().displayMetrics.widthPixels * 0.9).toInt() // 90% of screen width
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // Back press and outside taps cannot close it, so callers must dismiss it themselves.
        dialog?.setCancelable(false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (!isShowing) {
            isShowing = true
            super.show(manager, tag)
        }
    }
}
