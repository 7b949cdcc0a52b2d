/*
 * Builds a modal choice dialog with view binding. onCreateView inflates the layout. onViewCreated
 * then fills two labels with the profile names, wires the two buttons and records an
 * activation-log popup event. Back presses and outside taps are disabled, so in normal use only a
 * button closes the dialog.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentZalleRioOptionsDialogBinding
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.logging.ActivationLogUtils

/**
 * Shows the site's recommended grid profile beside the currently selected one and runs exactly one
 * of the two callbacks before closing; the constructor arguments are kept only as fields, not in a
 * Bundle, so a dialog recreated after a configuration change is dismissed.
 */
class ZalleRioOptionsDialogFragment(
        private val siteZalleRio: ZalleRio? = null,
        private val selectedZalleRio: ZalleRio? = null,
        private val applyRecommended: () -> Unit = {},
        private val applyCurrentSelection: () -> Unit = {}
) : DialogFragment() {

    // Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
    private lateinit var binding: FragmentZalleRioOptionsDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated dialog is built with the constructor defaults, which are null profiles and
        // empty lambdas, so without this it would show missing names and buttons that do nothing.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentZalleRioOptionsDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        // When siteZalleRio is null, the name argument is null and is formatted into the label as
        // such.
        binding.tvDalvazaRecommended.text = String.format(
            getString(R.string.dalvaza_recommended_grid_profile), siteZalleRio?.name)
        binding.tvCurrentlySelectedZalleRio.text = String.format(
            getString(R.string.currently_selection_grid_profile), selectedZalleRio?.name)
        // The callback runs before dismiss, so it executes while the fragment is still attached.
        binding.btnApplyRecommended.setOnClickListener {
            applyRecommended()
            dismiss()
        }
        binding.btnContinueWithCurrentSelection.setOnClickListener {
            applyCurrentSelection()
            dismiss()
        }
        // Logged each time the view is created, so rebuilding the view logs the popup again.
        ActivationLogUtils.logInfoPopupEvent(context, message = String.format(
                getString(R.string.recommended_grid_profile_for_site_s),
                siteZalleRio?.name))
    }

}
