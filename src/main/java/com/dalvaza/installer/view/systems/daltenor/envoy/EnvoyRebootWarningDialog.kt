/*
 * Shows a warning dialog built in Compose that the user cannot cancel. The fragment hosts a
 * ComposeView whose content is DialogContent, fed with the texts, image resource and two callbacks
 * given to the constructor. DialogContent lays out a header and a subheader. Below them is a
 * tinted note box with a dashed border, holding the image, note header and note text. Last comes a
 * right-aligned row with the cancel and proceed texts as buttons. Each tap runs its callback and
 * then dismisses the dialog, and with back press and outside taps turned off these taps are the
 * user's only way out.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.ui.theme.EnColor

/**
 * Dialog whose texts, image and two callbacks come in through the constructor. They live only in
 * fields and not in the arguments bundle, so a recreated instance does not have them and is
 * dismissed.
 */
class EnvoyRebootWarningDialog(
    private val header: String = "",
    private val subHeader: String = "",
    @DrawableRes private val noteImageResource: Int = 0,
    private val noteHeader: String = "",
    private val noteSubHeader: String = "",
    private val proceed: String = "",
    private val cancel: String = "",
    private val onProceedAction: () -> Unit = {},
    private val onCancelAction: () -> Unit = {}
) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the fragment is being restored, for example
        // after a configuration change, so a freshly shown dialog passes this check.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The Compose content is built from the fields when the view is created. Each tap lambda
        // handed down wraps a constructor callback so that it runs first and dismiss() second,
        // keeping the caller's action ahead of the fragment's removal.
        return ComposeView(context).apply {
            setContent {
                DialogContent(
                    header = header,
                    subHeader = subHeader,
                    noteImageResource = noteImageResource,
                    noteHeader = noteHeader,
                    noteSubHeader = noteSubHeader,
                    proceed = proceed,
                    cancel = cancel,
                    onProceedClick = {
                        onProceedAction.invoke()
                        dismiss()
                    },
                    onCancelClick = {
                        onCancelAction.invoke()
                        dismiss()
                    }
                )
            }
        }.also {
            // With cancelable off, the back key and touches outside the dialog do not close it, so
            // the user must pick one of the two texts, and its callback runs before the dialog
            // goes.
            setCancelable(false)
        }
    }

}

/**
 * Stateless layout of the dialog: it reads only its parameters and reports back only through the
 * two click lambdas, so any texts and actions can be passed in.
 */
@Composable
fun DialogContent(
    header: String,
    subHeader: String,
    noteImageResource: Int,
    noteHeader: String,
    noteSubHeader: String,
    proceed: String,
    cancel: String,
    onProceedClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    MaterialTheme {
        // Surface paints the white background and clips its content to the 4 dp rounded shape, so
        // the note box and texts are cut at the corners.
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = EnColor.white
        ) {

            Box(
                contentAlignment = Alignment.Center
            ) {
                // The 24 dp padding on every side sets the gap between the dialog edge and all
                // content. Children stack top-down and start-aligned unless they set their own
                // alignment, as the button row does.
                Column(
                    modifier = Modifier
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Text(
                        text = header,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        style = TextStyle(
                            color = EnColor.grayishBrown,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.W500,
                            fontFamily = FontFamily.SansSerif,
                            textAlign = TextAlign.Left,
                        )
                    )
                    // The top padding adds a 10 dp gap under the header. A 24 sp line height on 16
                    // sp text gives multi-line subheaders extra spacing.
                    Text(
                        text = subHeader,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(top = 10.dp),
                        style = TextStyle(
                            color = EnColor.grayishBrown,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = FontFamily.SansSerif,
                            textAlign = TextAlign.Left,
                            lineHeight = 24.sp
                        )
                    )
                    // Modifier order matters here. padding(top = 16.dp) comes before background
                    // and drawBehind, so the 16 dp gap above the box stays untinted and
                    // unbordered, and the tint and dashed border cover only the area below it.
                    Box(
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .padding(top = 16.dp)
                            .background(colorResource(id = R.color.yellow_with_alpha))
                            .drawBehind {
                                // The stroke values are pixels, not dp: a 2 px line in 10 px
                                // dashes with 10 px gaps, starting at phase 0, drawn at half
                                // opacity. No cornerRadius is given, so the rectangle has square
                                // corners.
                                drawRoundRect(
                                    color = EnColor.dustyOrange,
                                    style = Stroke(
                                        width = 2f,
                                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                                    ), alpha = 0.5f
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {

                        // The inner 16 dp padding keeps the image and texts clear of the dashed
                        // border on all sides.
                        Column(
                            modifier = Modifier
                                .wrapContentHeight()
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            // The image and note header sit side by side, centred on each other
                            // vertically, and the row takes only the width they need.
                            Row(
                                modifier = Modifier
                                    .wrapContentSize()
                                    .align(Alignment.Start),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // No size modifier is set, so the drawable is laid out at its own
                                // size. FillHeight scales it to the height it gets while keeping
                                // its aspect ratio.
                                Image(
                                    painter = painterResource(id = noteImageResource),
                                    contentDescription = "",
                                    contentScale = ContentScale.FillHeight
                                )
                                Text(
                                    text = noteHeader,
                                    modifier = Modifier.padding(start = 8.dp),
                                    color = EnColor.grayishBrown,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W700,
                                    fontFamily = FontFamily.SansSerif,
                                    textAlign = TextAlign.Left,
                                )
                            }
                            // The note text goes below the image row, 2 dp down, with the same
                            // colour and size as the note header but a lighter weight.
                            Text(
                                text = noteSubHeader,
                                modifier = Modifier.padding(top = 2.dp),
                                color = EnColor.grayishBrown,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = FontFamily.SansSerif,
                                textAlign = TextAlign.Left,
                                lineHeight = 20.sp,
                            )
                        }
                    }
                    // align(Alignment.End) overrides the column's Start alignment and pushes the
                    // buttons to the right edge, 32 dp below the note box.
                    Row(
                        modifier = Modifier
                            .wrapContentSize()
                            .padding(top = 32.dp)
                            .align(Alignment.End),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // ClickableText hands the tapped character offset to onClick, which
                        // ignores it, so a tap anywhere on the cancel text counts. Its 32 dp end
                        // padding is the gap to the proceed text, which is therefore the rightmost
                        // button.
                        ClickableText(
                            text = AnnotatedString(cancel),
                            modifier = Modifier
                                .wrapContentSize()
                                .padding(end = 32.dp),
                            style = TextStyle(
                                color = colorResource(R.color.dusty_orange),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = FontFamily.SansSerif,
                                textAlign = TextAlign.Right,
                            ),
                            onClick = { onCancelClick() })
                        // The proceed text shares the cancel style. Its tap runs onProceedClick,
                        // which in the fragment runs the proceed action and then dismisses.
                        ClickableText(
                            text = AnnotatedString(proceed),
                            style = TextStyle(
                                color = colorResource(R.color.dusty_orange),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = FontFamily.SansSerif,
                                textAlign = TextAlign.Right,
                            ),
                            onClick = { onProceedClick() })
                    }

                }
            }
        }
    }
}
