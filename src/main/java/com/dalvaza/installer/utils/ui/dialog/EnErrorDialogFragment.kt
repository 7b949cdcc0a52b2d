/*
 * Shows an error or confirmation dialog built with Compose inside a DialogFragment. Each section
 * appears only when its constructor parameter differs from a default that means "absent": the
 * string "NA" for texts, and the platform ic_delete drawable for the icon and the image.
 * onCreateView logs the title and message, then hosts EnErrorDialog in a ComposeView.
 * EnErrorDialog lays out a fixed header, then a scrollable body whose image a link tap can reveal,
 * then hands the buttons to one of two layout composables. Every button calls dismiss() first and
 * then runs its callback.
 */
package com.dalvaza.installer.utils.ui.dialog

import android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.toAnnotatedString
import com.dalvaza.installer.utils.ui.theme.EnColor
import timber.log.Timber

/**
 * This is the reusable error dialog UI class. This dialog is flexible to switch the UI
 * to horizontal button or vertical button layout using the isButtonLayoutHorizontal parameter.
**/

class EnErrorDialogFragment(
    private val isCancellable: Boolean = false,
    private val title: String = "NA",
    private val titleTextAlign: TextAlign = TextAlign.Center,
    private val message: String = "NA",
    private val messageAnnotatedString: (() -> AnnotatedString)? = null,
    private val messageTextAlign: TextAlign = TextAlign.Center,
    private val linkText: String = "NA",
    private val positiveBtnText: String = "",
    private val positiveBtnModifier: Modifier = Modifier.wrapContentWidth(),
    private val iconContentDesc: String = "NA",
    private val imgContentDesc: String = "NA",
    private val forceShowImage: Boolean = false,
    private val positiveBtnArrangement: Arrangement.Horizontal = Arrangement.Center,
    @DrawableRes private val icon: Int = R.drawable.ic_delete,
    @DrawableRes private val image: Int = R.drawable.ic_delete,
    private val contentScale: ContentScale = ContentScale.Fit,
    private val positiveBtnAction: () -> Unit = {},
    private val positiveBtnBackgroundColor: Color = EnColor.Transparent,
    private val positiveBtnTextColor: Color = EnColor.DustyOrange,
    private val showNegativeBtn: Boolean = false,
    private val negativeBtnText: String = "",
    private val negativeBtnAction: () -> Unit = {},
    private val isButtonLayoutHorizontal: Boolean = false,
) :
    DialogFragment() {

    // The no-argument constructor the system recreates the fragment with; Kotlin makes none from
    // the defaults above because some parameters are value classes.
    constructor() : this(isCancellable = false)

    // Wraps Text with this dialog's defaults: 16sp, normal weight, GrayishBrown, full width and
    // centered. Callers pass only the values that differ.
    @Composable
    private fun EnText(
        string: AnnotatedString,
        fontSize: TextUnit = 16.sp,
        weight: FontWeight = FontWeight.Normal,
        color: Color = EnColor.GrayishBrown,
        decoration: TextDecoration = TextDecoration.None,
        modifier: Modifier = Modifier.fillMaxWidth(),
        textAlign: TextAlign = TextAlign.Center
    ) {
        Text(
            text = string,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = weight,
            textDecoration = decoration,
            textAlign = textAlign
        )
    }

    // Builds the dialog content in three stacked parts: a fixed icon and title header, a
    // scrollable message area, and the buttons. Spacing depends on which parts are present.
    @Composable
    fun EnErrorDialog() {
        // Decides whether the image is visible. It starts as forceShowImage, so passing true shows
        // the image at once; otherwise only a tap on the link sets it. remember keeps it across
        // recompositions, but not across the fragment being rebuilt.
        val showLink = remember {
            mutableStateOf(forceShowImage)
        }
        // Runs on every composition, so back press and outside taps follow isCancellable for as
        // long as the dialog is shown. The default of false means only a button closes it.
        setCancelable(isCancellable)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VerticalSpace(spacing = 24.dp)
            // The header sits outside the scrolling column, so the icon and title stay in place
            // while a long message scrolls.
            Column(
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ic_delete is the icon's default value, so this check reads it as "no icon
                // given". A caller who really passes that drawable gets no icon.
                if (icon != R.drawable.ic_delete) {
                    Image(
                        painter = painterResource(icon),
                        contentDescription = iconContentDesc,
                        modifier = Modifier.fillMaxWidth(),
                        alignment = Alignment.Center
                    )
                }
                // The 24dp gap under the icon uses the same check, so no blank space is left when
                // there is no icon.
                if (icon != R.drawable.ic_delete) {
                    VerticalSpace(24.dp)
                }
                // Only the exact string "NA" hides the title. An empty string still renders as an
                // empty bold line.
                if (title != "NA") {
                    EnText(
                        string = title.toAnnotatedString(),
                        fontSize = 18.sp,
                        weight = FontWeight.Bold,
                        textAlign = titleTextAlign
                    )
                }
                // Adds the gap only when a title and some message are both present. For example,
                // title "Error" with message "NA" and no annotated lambda gets no 12dp gap.
                if (title != "NA" &&
                    (message != "NA" || messageAnnotatedString != null)
                ) {
                    VerticalSpace(12.dp)
                }
            }
            // The message, link and image scroll together within the height this column is given.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(start = 24.dp, end = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The annotated message and the plain message are independent. If both are set,
                // both are drawn, with the annotated one first. The lambda runs each time this
                // block recomposes.
                messageAnnotatedString?.let {
                    EnText(string = it(), textAlign = messageTextAlign)
                }
                if (message != "NA") {
                    EnText(string = message.toAnnotatedString(), textAlign = messageTextAlign)
                }
                // The link is styled as underlined orange text. Tapping it only sets showLink,
                // which reveals the image; it opens nothing. Keying remember on showLink keeps the
                // same click lambda across recompositions.
                if (linkText != "NA") {
                    VerticalSpace(spacing = 12.dp)
                    EnText(
                        string = linkText.toAnnotatedString(),
                        color = EnColor.DustyOrange,
                        decoration = TextDecoration.Underline,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = remember(showLink) { { showLink.value = true } })
                    )
                }
                // The image needs both a non-default drawable and showLink. For example, with an
                // image set, forceShowImage false and linkText "NA", the image never appears,
                // because nothing can set showLink.
                if (image != R.drawable.ic_delete && showLink.value) {
                    VerticalSpace(16.dp)
                    Image(
                        painter = painterResource(image),
                        contentDescription = imgContentDesc,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = contentScale
                    )
                }
            }
            VerticalSpace(24.dp)

            // isButtonLayoutHorizontal picks between the two button layouts. Both read the same
            // button parameters.
            if (isButtonLayoutHorizontal) {
                HorizontalTwoButtonComposable()
            } else {
                VerticalTwoButtonComposable()
            }

            VerticalSpace(12.dp)
        }
    }

    // Lays the buttons out in a right-aligned row: the positive button first, then the optional
    // negative button to its right.
    @Composable
    fun HorizontalTwoButtonComposable() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Calls dismiss() before the callback, so the action runs after dismissal has been
            // requested and must not rely on the dialog still showing. The zero elevations draw
            // the button flat.
            Button(
                onClick = {
                    dismiss()
                    positiveBtnAction()
                },
                modifier = positiveBtnModifier,
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    disabledElevation = 0.dp,
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = positiveBtnBackgroundColor,
                    contentColor = positiveBtnTextColor
                )
            ) {
                Text(text = positiveBtnText)
            }

            // The negative button ignores positiveBtnModifier and the positive button's colors. It
            // is always wrap-width, transparent and DustyOrange.
            if (showNegativeBtn) {
                Button(
                    onClick = {
                        dismiss()
                        negativeBtnAction()
                    },
                    modifier = Modifier.wrapContentWidth(),
                    elevation = ButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                        disabledElevation = 0.dp,
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = EnColor.Transparent,
                        contentColor = EnColor.DustyOrange
                    )
                ) {
                    Text(text = negativeBtnText)
                }
            }
        }
    }

    // Stacks the buttons centered, with the positive button above the negative one.
    @Composable
    fun VerticalTwoButtonComposable() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 12dp padding is added after the caller's modifier. A caller passing fillMaxWidth
            // therefore gets a button inset 12dp on each side.
            Button(
                onClick = {
                    dismiss()
                    positiveBtnAction()
                },
                modifier = positiveBtnModifier.padding(horizontal = 12.dp),
                elevation = ButtonDefaults.elevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    disabledElevation = 0.dp,
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = positiveBtnBackgroundColor,
                    contentColor = positiveBtnTextColor
                )
            ) {
                Text(text = positiveBtnText)
            }

            // The 8dp gap is added only together with the negative button, so a single button has
            // no trailing space.
            if (showNegativeBtn) {
                VerticalSpace(8.dp)
                Button(
                    onClick = {
                        dismiss()
                        negativeBtnAction()
                    },
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 12.dp),
                    elevation = ButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                        disabledElevation = 0.dp,
                    ),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = EnColor.Transparent,
                        contentColor = EnColor.DustyOrange
                    )
                ) {
                    Text(text = negativeBtnText)
                }
            }
        }
    }

    // The constructor parameters are not kept in arguments, so a fragment rebuilt by the system
    // after a configuration change or process death has no texts or button actions and is
    // dismissed.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    // Logs the dialog's text, then returns a ComposeView that renders EnErrorDialog under
    // MaterialTheme.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This local shadows the property and is typed Any, so it can hold either the plain String
        // or the built AnnotatedString. The log then shows whichever message the dialog will
        // display. The lambda runs here once, and again during composition.
        var message: Any = message
        if (messageAnnotatedString != null) {
            message = messageAnnotatedString()
            Timber.i("EnErrorDialog called -> Title - $title|Message - $message")
        } else {
            Timber.i("EnErrorDialog called -> Title - $title|Message - $message")
        }

        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    // The Surface gives the content the theme's background color behind the
                    // dialog's transparent buttons.
                    Surface(color = MaterialTheme.colors.background) {
                        EnErrorDialog()
                    }
                }
            }
        }
    }
}
