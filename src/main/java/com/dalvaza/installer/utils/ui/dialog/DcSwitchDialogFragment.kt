/*
 * Shows a Compose-drawn warning dialog that tells the installer to turn DC switches off or on, and
 * runs a caller-supplied action once OK closes it. onCreateView picks the off or on layout from
 * the dialog type. Both layouts feed one shared frame that draws the warning icon, a title,
 * scrollable body content and the OK button. For the on case, the title string and the body image
 * depend on site checks and on whether the system has any EnCharge R3. The site checks use an A/B
 * gate plus country, or the system category. Cancel behaviour follows the constructor flag, and
 * touching outside the dialog never closes it.
 */
package com.dalvaza.installer.utils.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.toAnnotatedString
import com.dalvaza.installer.utils.ui.theme.EnColor
import com.dalvaza.installer.view.compose.components.EnButtonTransparent
import timber.log.Timber

/**
 * A dialog fragment that displays a DC switch dialog.
 * @param onDoneClick The callback to invoke when the 'ok' button is clicked.
 */
class DcSwitchDialogFragment(
    private val dcSwitchDialogType: DcSwitchDialogType = DcSwitchDialogType.SwitchOff(EnSystem()),
    private val canCancel: Boolean = false,
    private val onDoneClick: () -> Unit = {},
) : DialogFragment() {

    /**
     * The type and callback are not saved in arguments, so a dialog recreated after a
     * configuration change has no OK action to run and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies canCancel through the setter. The isCancelable override at the end of the class
        // reports the same value.
        isCancelable = canCancel
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // This stays off regardless of canCancel, so even a cancelable dialog closes only on
            // back press or OK.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment's view is a ComposeView, so the whole body comes from the setContent lambda
        // rather than an inflated layout.
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    Surface(color = MaterialTheme.colors.background) {
                        // This when covers both dialog types. Each branch hands its smart-cast
                        // type to its own composable.
                        when (dcSwitchDialogType) {
                            is DcSwitchDialogType.SwitchOff -> DcSwitchOffDialog(dcSwitchDialogType)
                            is DcSwitchDialogType.SwitchOn -> DcSwitchOnDialog(dcSwitchDialogType)
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun DcSwitchOffDialog(
        dcSwitchOffType: DcSwitchDialogType.SwitchOff
    ) {
        // The off layout has a fixed title and a single uncaptioned image, whatever system the
        // type carries.
        DcSwitchGenericDialog(
            headerIcon = R.drawable.ic_warning,
            title = getString(R.string.verify_keep_dc_switches_turned_off),
            onDoneClick = onDoneClick
        ) {
            DefaultContent(R.drawable.dc_switch_off)
        }
    }

    @Composable
    private fun DcSwitchOnDialog(
        dcSwitchOnType: DcSwitchDialogType.SwitchOn
    ) {
        // The title is computed during composition by getDCSwitchOnMessageRes, which formats a
        // count into the chosen string.
        DcSwitchGenericDialog(
            headerIcon = R.drawable.ic_warning,
            title = getDCSwitchOnMessageRes(dcSwitchOnType.enSystem),
            onDoneClick = onDoneClick,
        ) {
            // Each check reads the context and logs through Timber. A system that is NA 3.0 (A/B
            // gate plus country), ROW or ENCHARGE_ONLY gets the captioned layout. Any other system
            // gets the plain image.
            val is3dot0NaSite = is3Dot0NaSite(dcSwitchOnType.enSystem)
            val is3dot0RoWSite = is3Dot0RoWSite(dcSwitchOnType.enSystem)
            val isEmeaSite = isEmeaSite(dcSwitchOnType.enSystem)
            if (is3dot0NaSite || is3dot0RoWSite || isEmeaSite) {
                // This reads the fragment's dcSwitchDialogType, which is the same object as
                // dcSwitchOnType because the caller passes it in unchanged. With an R3 present,
                // both the image and the caption switch to their R3 variants.
                val isSystemHasEncharge3 = dcSwitchDialogType.enSystem
                    .hasAnyEnChargeR3(context, null)
                // The list holds one element, so ContentFor3Dot0 draws a single full-width item
                // and adds no horizontal gap.
                ContentFor3Dot0(
                    header = R.string.learn_how_to_turn_on_dc_switch,
                    imageWithSubTextList = listOf(
                        ImageWithSubText(
                            image = if (isSystemHasEncharge3) R.drawable.dc_switch_on_na_r3 else R.drawable.dc_switch_on_na,
                            subText = stringResource(
                                    if (isSystemHasEncharge3) R.string.dc_switch_is_on_if_led_is_green
                                    else R.string.turn_to_this_position
                                    ).toAnnotatedString()
                        ),
                    )
                )
            } else {
                DefaultContent(R.drawable.dc_switch)
            }
        }
    }

    // The inner column scrolls the icon, title and caller content together. The OK button sits in
    // the outer column below it, so it stays outside the scroll area.
    @Composable
    private fun DcSwitchGenericDialog(
        @DrawableRes headerIcon: Int,
        title: String,
        onDoneClick: () -> Unit,
        iconContentDesc: String = "NA",
        content: @Composable () -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            VerticalSpace(24.dp)
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Image(
                    painter = painterResource(headerIcon),
                    contentDescription = iconContentDesc,
                    modifier = Modifier.fillMaxWidth(),
                    alignment = Alignment.Center
                )
                VerticalSpace(24.dp)
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 16.sp,
                    color = EnColor.grayishBrown,
                    textAlign = TextAlign.Center
                )
                VerticalSpace(12.dp)
                content()
            }
            // enabled is fixed to true, so OK is tappable from the moment the dialog shows.
            EnButtonTransparent(
                text = stringResource(R.string.ok),
                modifier = Modifier.fillMaxWidth(),
                enabled = true
            ) {
                // Dismiss the dialog before calling the onDoneClick callback.
                dismiss()
                // This is the parameter, which both callers fill with the fragment's constructor
                // callback.
                onDoneClick()
            }
            VerticalSpace(12.dp)
        }
    }

    @Composable
    private fun DefaultContent(@DrawableRes image: Int) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Passing null as subText makes ImageWithSubTextItem draw the image with no caption.
            // The 12 dp spacer after it separates the image from the OK button.
            ImageWithSubTextItem(
                modifier = Modifier.fillMaxWidth(),
                ImageWithSubText(image, null)
            )
            VerticalSpace(12.dp)
        }
    }

    // Draws a bold centred header, then places every item in one row. Each item gets weight 1f, so
    // n items split the width equally. For example, three items get two 12 dp gaps between them
    // and none after the last.
    @Composable
    private fun ContentFor3Dot0(
        @StringRes header: Int,
        imageWithSubTextList: List<ImageWithSubText>
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(header),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = EnColor.grayishBrown,
                    textAlign = TextAlign.Center,
                )
            }
            VerticalSpace(16.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Each item is rebuilt from its image and subText before drawing. No other field
                // of it is read.
                imageWithSubTextList.forEachIndexed { index, item ->
                    ImageWithSubTextItem(
                        Modifier.weight(1f),
                        ImageWithSubText(
                            image = item.image,
                            subText = item.subText
                        )
                    )
                    if (index != imageWithSubTextList.lastIndex) {
                        HorizontalSpace(12.dp)
                    }
                }
            }
            VerticalSpace(12.dp)
        }
    }


    // Chooses one of two string resources and fills it with chargeLimit through String.format. For
    // example, a non-NA-3.0 system with Solrovo and an R3 gets the new string formatted with 2.
    // The same system without an R3 gets it with 5.
    private fun getDCSwitchOnMessageRes(enSystem: EnSystem): String {
        // The check reads the fragment's dialog type rather than the argument. The only caller
        // passes that type's own system, so the two agree.
        val isSystemHasEncharge3 = dcSwitchDialogType.enSystem.hasAnyEnChargeR3(context, null)
        // The value is 2 when any EnCharge R3 is present and 5 otherwise. It is the only argument
        // passed to each format call below.
        val chargeLimit = if (isSystemHasEncharge3) 2 else 5
        // The NA 3.0 branch and the final fallback both use the emea string, so only a system with
        // Solrovo that is not NA 3.0 gets the "new" wording.
        return if (is3Dot0NaSite(enSystem)) {
            getString(R.string.please_turn_on_dc_switch_for_all_encharges_emea)
                .let { message ->
                    String.format(message, chargeLimit)
                }
        } else if (enSystem.isSystemHasSolrovo) {
            getString(R.string.please_turn_on_dc_switch_for_all_encharges_new)
                .let { message ->
                    String.format(message, chargeLimit)
                }
        } else {
            getString(R.string.please_turn_on_dc_switch_for_all_encharges_emea)
                .let { message ->
                    String.format(message, chargeLimit)
                }
        }
    }

    private fun is3Dot0NaSite(enSystem: EnSystem): Boolean {
        // Calls to this method come from composition, so the gate lookup and the log run again on
        // every recomposition.
        val is3Dot0NaFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0")
        val isOneOfNaRegion = enSystem.isEnsemble3NaByCountry
        Timber.i(
            """
                is3Dot0NaFlagEnabled: $is3Dot0NaFlagEnabled
                isOneOfNaRegion: $isOneOfNaRegion
            """.trimIndent()
        )
        // Both conditions must hold. For example, an NA-country system with the ITK_Ensemble_3_0
        // gate off returns false and falls through to the category checks.
        return is3Dot0NaFlagEnabled && isOneOfNaRegion
    }

    private fun is3Dot0RoWSite(enSystem: EnSystem): Boolean {
        // ROW and ENCHARGE_ONLY are distinct values, so for one system at most one of
        // is3Dot0RoWSite and isEmeaSite is true. Each method fetches the category again.
        val systemCategory = enSystem.getSystemCategory(context)
        Timber.i("systemCategory: $systemCategory")
        return systemCategory == SystemCategory.ROW
    }

    private fun isEmeaSite(enSystem: EnSystem): Boolean {
        val systemCategory = enSystem.getSystemCategory(context)
        Timber.i("systemCategory: $systemCategory")
        return systemCategory == SystemCategory.ENCHARGE_ONLY
    }

    @Composable
    private fun ImageWithSubTextItem(modifier: Modifier = Modifier, text: ImageWithSubText) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every image gets the same warning content description. FillWidth scales the image to
            // the column width while keeping its aspect ratio.
            Image(
                painter = painterResource(text.image),
                contentDescription = stringResource(R.string.content_description_dc_switch_warning),
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
            // The caption and its 16 dp gap appear only when subText is set. DefaultContent always
            // passes null, so its items never show a caption.
            if (text.subText != null) {
                VerticalSpace(16.dp)
                Text(
                    text = text.subText!!,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

    // Any code that queries isCancelable() gets canCancel, even if setCancelable is called
    // afterwards with another value.
    override fun isCancelable(): Boolean {
        return canCancel
    }
}
