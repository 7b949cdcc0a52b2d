/*
 * Small Compose helpers: a click modifier with no visual feedback, builders returning
 * AnnotatedString, and fixed-size horizontal and vertical spacers.
 */
package com.dalvaza.installer.utils

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp

/**
 * composed gives each use site its own remembered MutableInteractionSource, and indication = null
 * removes the ripple; long clicks still fire when onLongClick is given.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.clickableNoRipple(
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val interactionSource = remember {
        MutableInteractionSource()
    }

    this.then(combinedClickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onLongClick = onLongClick,
        onClick = onClick,
    ))
}

/**
 * boldText must occur in text, because a -1 from indexOf makes substring(0, -1) throw; only the
 * first occurrence is bolded.
 */
fun getAnnotatedBoldStringOf(text: String, boldText: String): AnnotatedString {
    val startIndex = text.indexOf(boldText)
    val endIndex = startIndex + boldText.length

    return buildAnnotatedString {
        append(text.substring(0, startIndex))
        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
            append(boldText)
        }
        append(text.substring(endIndex))
    }
}

/**
 * Wraps the string unchanged with no styles, for APIs that take an AnnotatedString.
 */
@Composable
fun String.toAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        append(this@toAnnotatedString)
    }
}

/**
 * Occupies only a width, so it adds a horizontal gap of the given size.
 */
@Composable
fun HorizontalSpace(spacing: Dp){
    Spacer(modifier = Modifier.width(spacing))
}

@Composable
fun VerticalSpace(spacing: Dp){
    Spacer(modifier = Modifier.height(spacing))
}
