/*
 * Hosts a static help screen for replacing the gateway. The fragment inflates a view-binding
 * layout, gives it a toolbar titled from R.string.replace_envoy with a back action, and fills its
 * compose view from EnvoyReplacementScreen. That composition is disposed with the view tree's
 * lifecycle rather than the fragment's. FragmentContent lays out a heading, three numbered points
 * from string resources, and a link that opens a tech brief only when Utility supplies a URL.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ViewCompositionStrategy

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.EnvoyReplacementFragmentBinding
import com.dalvaza.installer.view.base.BaseFragment
import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.view.compose.components.BoldedNumberedBulletText
import com.dalvaza.installer.view.compose.components.EnText
import com.dalvaza.installer.view.compose.components.LinkText

class EnvoyReplacementFragment : BaseFragment() {
    /**
     * Set in onCreateView so that onViewCreated can configure the same inflated views.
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
        // Delegates to the activity's back handling; nothing happens when the fragment is detached
        // and activity is null.
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = EnvoyReplacementFragmentBinding.inflate(inflater, container, false).also {
        binding = it
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView stores the binding before this callback runs, so the block runs in the
        // normal lifecycle.
        binding?.let {
            updateNavigationBar(it)
            it.composeView.apply {
                // Dispose of the Composition when the view's LifecycleOwner is destroyed
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent { EnvoyReplacementScreen() }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; all of the screen's content comes from resources.
         */
        fun newInstance(): EnvoyReplacementFragment {
            return EnvoyReplacementFragment()
        }
    }
}

/**
 * The replacement screen: the fragment content on a surface inside the default Material theme.
 */
@Composable
fun EnvoyReplacementScreen() {
    EnvoyReplacementComposables.themedContent()
}

@Composable
internal fun FragmentContent() {
    // Captured during composition so that the click handler, which runs outside composition, can
    // still use it.
    val context = LocalContext.current
    // Keyed on Unit, so the list is built once and reused on recomposition; its order fixes the
    // numbering, e.g. the third resource shows as number 3.
    val points = remember(Unit) {
        listOf(
            R.string.support_replacement_point_1,
            R.string.support_replacement_point_2,
            R.string.support_replacement_point_3
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EnText(
            text = stringResource(R.string.support_replacement_heading),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        VerticalSpace(18.dp)

        points.forEachIndexed { index, pointResId ->
            BoldedNumberedBulletText(
                number = index + 1,
                text = stringResource(pointResId)
            )
            // Spacing goes only between points, so the last point is followed directly by the 18
            // dp gap below.
            if (index != points.lastIndex) {
                VerticalSpace(12.dp)
            }
        }

        VerticalSpace(18.dp)
        // A tap does nothing when getReplacementTechBriefUrl returns null. Otherwise loadUrl
        // receives the context cast to Activity, or null if it is not one, along with the brief's
        // title, a loading flag and the offline message resource.
        LinkText(
            text = stringResource(R.string.learn_more),
            fontSize = 14.sp,
            modifier = Modifier.padding(start = 36.dp),
            onClick = {
                Utility.getReplacementTechBriefUrl(context)?.let { url ->
                    Utility.loadUrl(
                        context as? Activity,
                        context.getString(R.string.device_replacement_tech_brief),
                        url,
                        showLoading = true,
                        alternateText = R.string.this_feature_requires_internet_connectivity
                    )
                }
            }
        )
    }
}
