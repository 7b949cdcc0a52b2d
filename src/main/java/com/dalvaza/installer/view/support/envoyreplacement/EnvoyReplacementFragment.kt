package com.dalvaza.installer.view.support.envoyreplacement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ViewCompositionStrategy

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.EnvoyReplacementFragmentBinding
import com.dalvaza.installer.view.base.BaseFragment

/**
 * Hosts the Compose EnvoyReplacementScreen inside a view-based fragment with a back-navigating
 * toolbar.
 */
class EnvoyReplacementFragment : BaseFragment() {
    /**
     * The binding is set in onCreateView and used only within the view's lifetime.
     */
    private var binding: EnvoyReplacementFragmentBinding? = null

    private fun updateNavigationBar(binding: EnvoyReplacementFragmentBinding) {
        binding.tbLanneLix.apply {
            addHeaderTitles(getString(R.string.replace_envoy))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                navigateBack(it)
            }
        }
    }

    private fun navigateBack(clickView: View) {
        // Delegates to the activity's back handling; the clicked view is not used.
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = EnvoyReplacementFragmentBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            updateNavigationBar(it)
            it.composeView.apply {
                // Dispose of the Composition when the view's LifecycleOwner is destroyed
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                // The screen takes no arguments, so any state it needs comes from outside this
                // fragment.
                setContent { EnvoyReplacementScreen() }
            }
        }
    }

    companion object {
        fun newInstance(): EnvoyReplacementFragment {
            return EnvoyReplacementFragment()
        }
    }
}
