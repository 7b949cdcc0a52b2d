/*
 * A dialog fragment shows centered text, a zoomable drawable and a right-aligned OK label, all
 * drawn by Compose inside a white rounded surface. onCreateView builds a ComposeView that wraps
 * LearnMoreDialog in MaterialTheme and Surface. It also marks the dialog non-cancelable, so back
 * presses and outside taps do not close it and the OK label's click handler dismisses it. The
 * constructor values are held as fields and read during composition, and onCreate drops a restored
 * instance because those values are not kept.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.ui.theme.EnColor
import com.dalvaza.installer.view.compose.components.ZoomableImage

/**
 * Shows a zoomable image and a content with the help of this dialog fragment
 */
class ObteRenLearnMoreDialogFragment(
    private val content:String = "",
    @DrawableRes private val imageResource:Int = 0,
    private val okText:String = "",
    private val onDisMiss: () -> Unit = {}
) : DialogFragment() {
    @Composable
    fun LearnMoreDialog(){
        // Scroll is applied before padding, so the 24dp padding scrolls with the content.
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = content, style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.SansSerif, textAlign = TextAlign.Center))
            ZoomableImage(modifier = Modifier.clipToBounds(), resourceId = imageResource)
            // ClickableText takes an AnnotatedString, so the plain okText is wrapped without any
            // spans or styles.
            val text = AnnotatedString(okText)
            // The click offset is ignored, so a tap anywhere on the OK text dismisses and then
            // calls onDisMiss.
            ClickableText(
                text = text,
                modifier = Modifier.align(Alignment.End),
                style = TextStyle(color = colorResource(id = R.color.dusty_orange), fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif, textAlign = TextAlign.Right),
                onClick = {
                    dismiss()
                    onDisMiss()
                },
            )
        }
    }

    /**
     * Constructor parameters are not saved in arguments, so a dialog recreated after a
     * configuration change has nothing to show and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The fragment's view is a bare ComposeView, and setContent supplies the composition it
        // renders once attached.
        return ComposeView(context).apply {
            setContent {
                MaterialTheme {
                    // The Surface gives the white background and the 4dp corners behind the
                    // scrolling column.
                    Surface(shape = RoundedCornerShape(4.dp), color = EnColor.white) {
                        LearnMoreDialog()
                    }
                }
            }
        }.also { isCancelable = false }
    }
}
