/*
 * Builds a dialog fragment whose body is a Compose tree: two numbered instructions, a bordered
 * image of the switch and a gray note, then an OK button. The fragment inflates a binding that
 * holds a ComposeView and, in onViewCreated, puts DialogContent into it, passing dismiss as the OK
 * callback. DialogContent builds each instruction with NumberedBullet and keeps the button outside
 * the scrolling area.
 */
package com.dalvaza.installer.view.systems.provision

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentComposeBinding
import com.dalvaza.installer.utils.ui.common.OneTimeDialogFragment
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.ui.theme.EnColor
import com.dalvaza.installer.view.compose.components.EnButtonTransparent
import com.dalvaza.installer.view.compose.components.EnText

/**
 * Asks the installer to turn the SSD switch on before provisioning; OK closes it.
 */
class TurnOnSSDSwitchDialog :
    OneTimeDialogFragment<FragmentComposeBinding>(FragmentComposeBinding::inflate) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the binding or its composeView is null, no content is set and the dialog stays empty.
        binding?.composeView?.run {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, so a
            // recreated view builds fresh content.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MaterialTheme {
                    Surface(color = MaterialTheme.colors.background) {
                        DialogContent(onOkClick = { dismiss() })
                    }
                }
            }
        }
    }
}

@Composable
internal fun DialogContent(onOkClick: () -> Unit) {
    Column(Modifier.padding(horizontal = 24.dp, vertical = 24.dp)) {
        // With weight(1f, false), the scrolling part takes at most the height left over after the
        // button row, without being stretched to fill it. Long text therefore scrolls while OK
        // stays visible.
        Column(Modifier.verticalScroll(rememberScrollState()).weight(1f, false)) {
            NumberedBullet(
                1,
                stringResource(R.string.row_ssd_provisioning_message_1),
            )
            VerticalSpace(18.dp)
            NumberedBullet(
                2,
                stringResource(R.string.row_ssd_provisioning_message_2),
            )
            VerticalSpace(18.dp)
            // The border is applied before the padding, so the image sits 12dp inside the 1dp
            // frame.
            Box(
                modifier = Modifier.border(width = 1.dp, color = EnColor.black_38).padding(12.dp),
            ) {
                Image(
                    painter = painterResource(R.drawable.row_ssd_switch),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            VerticalSpace(18.dp)
            EnText(
                text = stringResource(R.string.row_ssd_provisioning_message_3),
                color = EnColor.black_38,
                fontSize = 14.sp,
            )
        }
        VerticalSpace(18.dp)
        // TopEnd places the button at the end edge, which is the right side in left-to-right
        // layouts.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
            EnButtonTransparent(
                text = stringResource(R.string.ok),
                onClick = onOkClick,
            )
        }
    }
}

@Composable
private fun NumberedBullet(number: Int, text: String) {
    // Top alignment keeps the number level with the first line when the text wraps.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        EnText(text = "$number.")
        HorizontalSpace(6.dp)
        // The weight gives the text all the width left after the number and the 6dp gap, so it
        // wraps there instead of pushing the number aside.
        EnText(Modifier.weight(1f), text)
    }
}
