package com.dalvaza.installer.view.support.rangetest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentRangeTestInfoBinding
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.support.RangeTestUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.support.SupportViewModel

@StabilityInferred(parameters = 0)
class RangeTestInfoFragment: BaseFragment() {

    private var viewModel: SupportViewModel? = null
    private var binding: FragmentRangeTestInfoBinding? = null

    /**
     * Looks up the toolbar through requireView(), so it only works once onCreateView has returned
     * a view, which is why onViewCreated calls it.
     */
    private fun updateNavigationBar() {
        // The cast throws if the view with this id is not an EnToolbar.
        val toolbar = requireView().findViewById(R.id.tbRangeTest) as EnToolbar
        val title = getString(R.string.range_test)
        toolbar.addHeaderTitles(title)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment manager attaches the returned root to the container, so attachToParent
        // stays false.
        binding = FragmentRangeTestInfoBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it is not the
        // instance held by the activity or by other fragments.
        viewModel = ViewModelProvider(this)[SupportViewModel::class.java]
        updateNavigationBar()
        binding?.btNext?.setOnClickListener {
            // RangeTestUtils chooses the next screen from the activity, context and view model.
            RangeTestUtils.transitionToProperScreen(activity, requireContext(), viewModel)
        }

        // Each toggle writes the preference at once; if getInstance returns null, nothing is
        // saved.
        binding?.cbDontShowAgain?.setOnCheckedChangeListener { _, isChecked ->
            PreferencesManager.getInstance(requireContext())?.setDontShowRangeTestInfoAgain(isChecked)
        }
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) { }

    companion object {
        fun newInstance(): RangeTestInfoFragment {
            return RangeTestInfoFragment()
        }
    }
}
