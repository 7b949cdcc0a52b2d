/*
 * Shows the control cable wiring help screen, built from a view-binding layout that holds a
 * toolbar, a connection ribbon and a ComposeView filled by FragmentView. When the view is created,
 * the fragment asks the view model to build its list for the current site and then renders the
 * view model's infoList. Tapping an item's subheader hands ProvisioningWiringImageFragment, built
 * with that item's CableWiringEnum, to MainActivity.addFragment, and tapping the learn-more link
 * opens the URL from supportRepo in a browser. The ribbon follows the view model's
 * phone-connection LiveData, and every connectivity change calls fetchEnvoyInfo again.
 */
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
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.ui.theme.EnColor

@AndroidEntryPoint
class EnvoyControlCableInfoFragment : Hilt_EnvoyControlCableInfoFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the
     * fragment's view exists.
     */
    private var _binding: ProvisionInfoHybridLayoutBinding? = null

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    /**
     * Throws if read before onCreateView or after onDestroyView, because it force-unwraps
     * _binding.
     */
    private val binding get() = _binding!!
    val viewModel: EnvoyProvisionInfoViewModel by viewModels()

    /**
     * Sets the header titles, and the back icon delegates to the activity's back handling.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val toolBar: EnToolbar = binding.tbHome
        toolBar.addHeaderTitles(title, subTitle)
        toolBar.setNavigationIcon(R.drawable.ic_back)
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Runs on both connect and disconnect, so the envoy info is refetched on every change reported
     * for any tag.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        super.onConnectivityChange(isConnected, tag)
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

        // Ties disposal of the composition to the view tree's lifecycle, so the Compose content is
        // torn down together with the fragment's view.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )

        // Fills the view model's infoList for the current site before the composition first reads
        // it.
        val site = SiteDataManager.getInstance().site
        viewModel.getListInfo(site)

        composeView.setContent {
            // remember keeps the same holder across recompositions, and its current value is what
            // FragmentView receives each time.
            val state = remember {
                viewModel.infoList
            }

            // Runs inside the composable content, so it is called again whenever this scope
            // recomposes. A null result leaves learnMoreUrl null, which hides the link.
            val controlCableData=supportRepo.getControlCableData(requireContext())
            val learnMoreUrl=controlCableData?.url
            FragmentView(
                state.value,
                referDiagram = {
                    (activity as MainActivity).addFragment(
                        ProvisioningWiringImageFragment.newInstance(
                            it
                        ), true, true
                    )
                },
                knowMore = {
                    try {
                        // The BROWSABLE category limits handlers to those that can open web links.
                        composeView.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(learnMoreUrl)
                            ).addCategory(Intent.CATEGORY_BROWSABLE)
                        )
                    } catch (e: Exception) {
                        // A failed launch, such as no matching activity, is only logged and the
                        // screen stays as it is.
                        Timber.e(e.localizedMessage)
                    }

                },
                learnMoreUrl = learnMoreUrl
            )

        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy reference so it is not kept after the view is destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = getString(R.string.control_Cable_screen_title)
        updateNavigationBar(title = title)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // `it == true` treats a null value as disconnected.
        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner) {
            binding.connectionRibbonView.updateStatus(it == true)
        }

    }

}

/**
 * Renders the wiring list as a scrolling card: a bold header, then one bulleted row per item with
 * a title and an underlined link, and finally an optional learn-more link. It has no state of its
 * own, and clicks go only to the two callbacks it is given.
 */
@Composable
fun FragmentView(
    listData: List<CableWiringData>,
    referDiagram: (CableWiringEnum) -> Unit,
    knowMore: () -> Unit,
    learnMoreUrl: String? = null,
) {
    MaterialTheme {
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = EnColor.white,
        ) {
            // The vertical scroll lets a long list stay reachable on small screens.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(
                        top = 24.dp,
                        start = 18.dp,
                        end = 18.dp
                    ),
                    text = stringResource(R.string.control_cable_connection_title),
                    style = TextStyle(
                        color = EnColor.grayishBrown,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = FontFamily.SansSerif,
                        textAlign = TextAlign.Left,
                        lineHeight = 20.sp
                    ))
                // An empty list draws no rows, so only the header and the optional link appear.
                listData.forEachIndexed { index, it ->
                    Row(
                        modifier = Modifier
                            .padding(top = 20.dp, start = 18.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                        // The bullet's size is 16×16dp, and the top padding shrinks its drawing
                        // area to 16×8dp. minDimension is therefore 8dp, giving a dot 8dp across
                        // centred in the lower half, which lines it up with the first text line.
                        Canvas(
                            modifier = Modifier
                                .height(16.dp)
                                .width(16.dp)
                                .padding(top = 8.dp),
                            onDraw = {
                                val canvasWidth = size.width
                                val canvasHeight = size.height
                                drawCircle(
                                    color = EnColor.dustyOrange,
                                    radius = size.minDimension / 2,
                                    center = Offset(
                                        x = canvasWidth / 2,
                                        y = canvasHeight / 2
                                    ),
                                )
                            }
                        )

                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            val contentColor = EnColor.grayishBrown
                            Text(
                                text = stringResource(it.title),
                                modifier = Modifier.fillMaxWidth()
                                    .wrapContentHeight()
                                    .padding(
                                        start = 18.dp,
                                        end = 18.dp
                                    ),
                                style = TextStyle(
                                    contentColor,
                                    14.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = FontFamily.SansSerif,
                                    textAlign = TextAlign.Left,
                                    lineHeight = 20.sp
                                )
                            )

                            // Bottom padding is 20dp only on the last row. For example, with three
                            // items only index 2 gets 20dp and indices 0 and 1 get 0dp, which
                            // spaces the list from the learn-more link.
                            ClickableText(
                                text = AnnotatedString(stringResource(it.titleSubHeader)),
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight()
                                    .padding(
                                        start = 18.dp,
                                        top = 2.dp,
                                        end = 18.dp,
                                        bottom = if (index == listData.size - 1) {
                                            20.dp
                                        } else {
                                            0.dp
                                        }
                                    ),
                                style = TextStyle(
                                    colorResource(R.color.dusty_orange),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = FontFamily.SansSerif,
                                    textDecoration = TextDecoration.Underline,
                                    textAlign = TextAlign.Left,
                                    lineHeight = 20.sp
                                ),
                                onClick = remember(referDiagram, it) { { _ ->
                                    referDiagram(it.referalDiagramInfo)
                                } }
                            )
                        }
                    }
                }
                // Shows the link only for a non-null, non-blank URL, so the launch in knowMore
                // never gets an empty address from this path.
                if (learnMoreUrl.isNullOrBlank().not()) {
                    // A start padding of 52dp equals the row's 18dp start, plus the 16dp bullet,
                    // plus the text's 18dp start, which aligns the link with the item text above
                    // it.
                    ClickableText(
                        text = AnnotatedString(stringResource(R.string.control_cable_know_more)),
                        modifier = Modifier
                            .wrapContentWidth()
                            .wrapContentHeight()
                            .padding(
                                start = 52.dp,
                                end = 18.dp,
                                bottom = 24.dp
                            ),
                        style = TextStyle(
                            colorResource(R.color.dusty_orange),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = FontFamily.SansSerif,
                            textDecoration = TextDecoration.Underline,
                            textAlign = TextAlign.Left,
                            lineHeight = 20.sp
                        ),
                        onClick = remember(knowMore) { { knowMore() } }
                    )
                }
            }
        }
    }
}
