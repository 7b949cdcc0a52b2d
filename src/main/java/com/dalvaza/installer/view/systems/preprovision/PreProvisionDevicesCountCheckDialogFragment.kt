/*
 * Shows a warning dialog that the user cannot cancel. It lists device types, each with a pair of
 * numbers, and offers an add-now action and, optionally, a continue action. The fragment takes the
 * list, the ignore flag and both callbacks through its constructor. It hosts a ComposeView that
 * passes them to DevicesCountCheckContent, which stacks a warning icon, the message, the device
 * list and the buttons. Each callback is wrapped so that a click runs it and then dismisses the
 * dialog, and BodyText gives every text its shared styling.
 */
package com.dalvaza.installer.view.systems.preprovision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.setWidthPercent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.ui.theme.EnColor
import kotlin.Triple

/**
 * Each Triple is rendered as its DeviceType's value followed by its second and third numbers;
 * isIgnoreAvailable decides whether the continue button appears at all.
 */
class PreProvisionDevicesCountCheckDialogFragment(
    private val devicesList: List<Triple<DeviceType, Int, Int>> = emptyList(),
    private val isIgnoreAvailable: Boolean = true,
    private val onAddNowAction: () -> Unit = {},
    private val onIgnoreAction: () -> Unit = {}
) : DialogFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val app = context?.applicationContext as? ITKApplication
        // The safe cast yields null when the application isn't an ITKApplication; then, as on
        // tablets, the comparison is false and setWidthPercent(100) is skipped, leaving the
        // default width.
        if (app?.isTablet == false) setWidthPercent(100)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())

        composeView.setContent {
            MaterialTheme {
                Surface(color = MaterialTheme.colors.background) {
                    // Both callbacks go through accumulator, so a click runs the caller's action
                    // before dismiss is called; if the action throws, dismiss is not reached.
                    DevicesCountCheckContent(
                        list = devicesList,
                        onAddNowAction = accumulator { onAddNowAction() },
                        onIgnoreAction = accumulator { onIgnoreAction() },
                        isIgnoreAvailable = isIgnoreAvailable
                    )
                }
            }
        }

        // Blocks back-press and outside-touch cancellation, so in this code the dialog closes only
        // through the wrapped button actions.
        isCancelable = false
        return composeView
    }

    // Runs the click action, then dismisses the dialog.
    private fun accumulator(clickAction: () -> Unit): () -> Unit {
        return {
            clickAction()
            dismiss()
        }
    }

}

/**
 * Line height stays 20.sp whatever fontSize is passed, and a caller's modifier replaces the
 * default fillMaxWidth rather than adding to it.
 */
@Composable
fun BodyText(
    text: String,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = EnColor.grayishBrown,
    textDecoration: TextDecoration = TextDecoration.None,
    modifier: Modifier = Modifier.fillMaxWidth(),
    textAlign: TextAlign = TextAlign.Left,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = 20.sp
    )
}

@Composable
fun ButtonContent(onAddNowAction: () -> Unit, onIgnoreAction: () -> Unit,isIgnoreAvailable : Boolean) {
    // Alignment.End pushes the wrapContentWidth buttons to the right edge of the full-width
    // column.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.End
    ) {
        // Because fontWeight is named in its own slot, the positional EnColor.dustyOrange that
        // follows binds to color. Since clickable comes before padding, the 5dp and 10dp padding
        // lies inside the clickable area and enlarges the touch target.
        BodyText(
            stringResource(R.string.pre_provision_devices_count_check_action_add_now),
            14.sp, fontWeight = FontWeight.Medium,
            EnColor.dustyOrange, textAlign = TextAlign.Right,
            modifier = Modifier
                .wrapContentWidth()
                .clickable { onAddNowAction() }
                .padding(start = 5.dp, end = 5.dp, top = 10.dp, bottom = 10.dp)
        )
        // When this is false, only the add-now action is shown, so this dialog never invokes the
        // caller's onIgnoreAction.
        if (isIgnoreAvailable) {
            BodyText(
                stringResource(R.string.pre_provision_devices_count_check_action_continue_provisioning).toUpCase(),
                14.sp, fontWeight = FontWeight.Medium,
                EnColor.dustyOrange, textAlign = TextAlign.Right,
                modifier = Modifier
                    .wrapContentWidth()
                    .clickable { onIgnoreAction() }
                    .padding(start = 5.dp, end = 5.dp, top = 10.dp, bottom = 10.dp)
            )
        }
    }
}

/**
 * Renders one row per Triple; for Triple(type, 2, 5) the row shows type.value, then " : 2/5".
 */
@Composable
fun DeviceListContent(deviceList: List<Triple<DeviceType, Int, Int>>) {
    LazyColumn {
        items(deviceList.size) {
            val data = deviceList[it]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name takes 70% of the row width, and the weighted count text gets the
                // remainder; in a 300dp row that is 210dp and 90dp.
                BodyText(
                    data.first.value,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.fillMaxWidth(0.7f)
                )
                BodyText(
                    " : ${data.second}/${data.third}",
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f)
                )
            }
            VerticalSpace(8.dp)
        }
    }
}

/**
 * Lays the sections out top to bottom inside 24dp padding: the centered warning icon, the message,
 * the device list, then the buttons, with 12, 24 and 16dp gaps between them.
 */
@Composable
private fun DevicesCountCheckContent(
    list: List<Triple<DeviceType, Int, Int>>,
    onAddNowAction: () -> Unit,
    onIgnoreAction: () -> Unit,
    isIgnoreAvailable: Boolean
) {

    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_warning),
                contentDescription = stringResource(id = R.string.warning)
            )
        }

        VerticalSpace(12.dp)
        DialogTextContent()
        VerticalSpace(24.dp)
        DeviceListContent(list)
        VerticalSpace(16.dp)
        ButtonContent(
            onAddNowAction = onAddNowAction,
            onIgnoreAction = onIgnoreAction,
            isIgnoreAvailable
        )
    }
}

/**
 * Shows the fixed warning message above the list with BodyText's default style.
 */
@Composable
fun DialogTextContent() {
    BodyText(
        stringResource(R.string.pre_provision_devices_count_check_msg)
    )
}
