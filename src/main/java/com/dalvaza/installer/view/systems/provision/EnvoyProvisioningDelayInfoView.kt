/*
 * Shows a provisioning delay notice as a Compose view that can be placed in a classic View layout.
 * The view builds its content from the current site's encharges. At least one serial number gives
 * two numbered entries: a plain warning, then a clickable connection link. No serial numbers give
 * one unnumbered link. ControlCableInfoView draws a dashed yellow outline over a colored
 * background and lays out the header and the entries. Any clickable entry calls onClick, which the
 * view turns into adding EnvoyControlCableInfoFragment to MainActivity with a back stack entry.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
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

class EnvoyProvisioningDelayInfoView: AbstractComposeView {
  /**
   * The two-argument form is the one used by layout inflation. It delegates with defStyle 0.
   */
  constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {
  }

  /**
   * A null site, a null encharge list, or encharges whose serial numbers are all null lead to the
   * single-link content. For example, serials [null, "B", "A"] map and sort to ["A", "B"], which
   * is non-empty and gives the two-entry content. The sorted list is only checked for emptiness.
   */
  private fun prepareContent(): EnvoyProvisioningDelayInfoData {
    val encharges = SiteDataManager.instance.site?.getEnchargesOfEnvoy(null)?.mapNotNull { it.serialNumber }?.sorted()
    return if (!encharges.isNullOrEmpty()) {
      Timber.i("Control Cable View encharges added")
      // Entry "1." is plain text and entry "2." is the clickable link.
      EnvoyProvisioningDelayInfoData(R.string.provisioning_delay, listOf(EnvoyProvisioningDelayInfoList("1.", R.string.control_cable_warning, false), EnvoyProvisioningDelayInfoList("2.", R.string.control_cable_connection_are_correct, true)))
    } else {
      Timber.i("Control Cable View no encharges added")
      // The empty number label together with a single clickable entry routes this content to the
      // plain-link branch of ControlCableInfoView.
      EnvoyProvisioningDelayInfoData(R.string.provisioning_delay, listOf(EnvoyProvisioningDelayInfoList("", R.string.control_cable_connection_are_correct, true)))
    }
  }

  /**
   * prepareContent is called inside Content, so site data is read again whenever this content
   * recomposes.
   */
  @Composable
  override fun Content() {
    // The click handler requires the view's context to be a ContextWrapper whose baseContext is
    // MainActivity. With any other context, the casts throw.
    ControlCableInfoView(data = prepareContent(), onClick = {
      ((this.context as ContextWrapper).baseContext as MainActivity).addFragment(
        EnvoyControlCableInfoFragment(), isAdd = true, addToBackStack = true)
    })
  }
}

/**
 * Holds no state. The output depends only on data, and every clickable entry calls the same
 * onClick.
 */
@Composable
fun ControlCableInfoView(
    data: EnvoyProvisioningDelayInfoData,
    onClick: () -> Unit
) {
    MaterialTheme() {
        Surface(
            shape = RoundedCornerShape(4.dp),
        ) {
            // The width and dash lengths are in pixels. The outline draws 10 pixels on and 10 off,
            // starting at phase 0.
            val pathForEffect = Stroke(
                width = 4f,
                cap = StrokeCap.Butt,
                join = StrokeJoin.Miter,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
            )

            // The modifiers paint the background first and then the dashed outline over it, both
            // behind the Column.
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.dashed_bg_color))
                    .drawBehind {
                        // Without a size argument, the rectangle covers the whole draw area. No
                        // cornerRadius is passed, so the library default applies.
                        drawRoundRect(
                            color = EnColor.lightYellow,
                            style = pathForEffect
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // The 18dp padding keeps the header and entries inside the dashed outline.
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ){
                        // The header is looked up from its string resource id on each composition.
                        Text(
                            text = stringResource(id = data.header),
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            style = TextStyle(
                                color = EnColor.grayishBrown,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W500,
                                fontFamily = FontFamily.SansSerif,
                                textAlign = TextAlign.Left,
                                lineHeight = 20.sp
                            )
                        )

                    // A single clickable entry is shown as a plain link without a number
                    if (data.list.size == 1 && data.list[0].isClickable) {
                        // With no encharges, the one unnumbered clickable entry lands here and is
                        // drawn with 20dp top padding. The click offset that ClickableText passes
                        // is ignored, so a tap anywhere on the text calls onClick.
                        ClickableText(
                            text = AnnotatedString(stringResource(id = data.list[0].content)),
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(top = 20.dp),
                            style = TextStyle(
                                color = EnColor.dustyOrange,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = FontFamily.SansSerif,
                                textDecoration = TextDecoration.Underline,
                                textAlign = TextAlign.Left,
                                lineHeight = 20.sp
                            ),
                            onClick = {
                                Timber.i("How to connect Cable to the devices clicked")
                                onClick()
                            }
                        )
                    } else {

                        // map is used only for its side effect of emitting rows, and its result is
                        // discarded. Each entry becomes one Row with 20dp top padding. A single
                        // non-clickable entry also ends up here.
                        data.list.map {
                            Row(
                                modifier = Modifier.padding(top = 20.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The number label is drawn even when empty and sizes itself to
                                // its content. The entry text follows after a 10dp start padding.
                                Text(
                                    text = it.numberText,
                                    modifier = Modifier.wrapContentSize(),
                                    style = TextStyle(
                                        color = EnColor.grayishBrown,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.W400,
                                        fontFamily = FontFamily.SansSerif,
                                        textAlign = TextAlign.Left,
                                        lineHeight = 20.sp
                                    )
                                )
                                // A clickable entry gets the same orange underlined style and the
                                // same log message as the single-link branch.
                                if (it.isClickable) {

                                    ClickableText(
                                        text = AnnotatedString(stringResource(id = it.content)),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight()
                                            .padding(start = 10.dp),
                                        style = TextStyle(
                                            color = EnColor.dustyOrange,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.W400,
                                            fontFamily = FontFamily.SansSerif,
                                            textDecoration = TextDecoration.Underline,
                                            textAlign = TextAlign.Left,
                                            lineHeight = 20.sp
                                        ),
                                        onClick = {
                                            Timber.i("How to connect Cable to the devices clicked")
                                            onClick()
                                        }
                                    )
                                } else {
                                    // A non-clickable entry uses the grayish brown of the header
                                    // with no underline and no click handling.
                                    Text(
                                        text = stringResource(id = it.content),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight()
                                            .padding(start = 10.dp),
                                        style = TextStyle(
                                            color = EnColor.grayishBrown,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.W400,
                                            fontFamily = FontFamily.SansSerif,
                                            textAlign = TextAlign.Left,
                                            lineHeight = 20.sp
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
