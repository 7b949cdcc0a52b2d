package com.dalvaza.installer.view.systems.provision

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ProvisionInfoHybridLayoutBinding
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.ISupportRepoInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class EnvoyControlCableInfoFragment : BaseFragment() {
    private var _binding: ProvisionInfoHybridLayoutBinding? = null

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!
    val viewModel: EnvoyProvisionInfoViewModel by viewModels()

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val toolBar: EnToolbar = binding.tbHome
        toolBar.addHeaderTitles(title, subTitle)
        toolBar.setNavigationIcon(R.drawable.ic_back)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        super.onConnectivityChange(isConnected, tag)
        // Every connectivity change, connected or not, triggers a fresh fetch of the Envoy info.
        viewModel.fetchEnvoyInfo();
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ProvisionInfoHybridLayoutBinding.inflate(
            inflater, container, false
        )

        val view = binding.root
        val composeView = binding.composeView

        // Disposes the composition with the fragment's view lifecycle rather than the fragment, so
        // it does not outlive onDestroyView.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )

        val site = SiteDataManager.getInstance().site
        viewModel.getListInfo(site)

        composeView.setContent {
            // Keeps the same infoList holder across recompositions; reading state.value below
            // subscribes to its updates.
            val state = remember {
                viewModel.infoList
            }

            // This runs on every recomposition, so the control cable data is looked up again each
            // time; the URL is null when no data comes back.
            val controlCableData=supportRepo.getControlCableData(requireContext())
            val learnMoreUrl=controlCableData?.url
            FragmentView(
                state.value,
                onBtnClick = {
                    (activity as MainActivity).addFragment(
                        ProvisioningWiringImageFragment.newInstance(
                            it
                        ), true, true
                    )
                },
                onUrlClick = {
                    try {
                        // The browse intent can fail, for example when no app handles it, and the
                        // error is only logged.
                        composeView.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(learnMoreUrl)
                            ).addCategory(Intent.CATEGORY_BROWSABLE)
                        )
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }

                },
                learnMoreUrl
            )

        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held while the fragment lives on in the
        // back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = getString(R.string.control_Cable_screen_title)
        updateNavigationBar(title = title)

        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner) {
            // A null value counts as not connected.
            binding.connectionRibbonView.updateStatus(it == true)
        }

    }

}
