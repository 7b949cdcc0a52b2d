/*
 * Builds a clickable text link. The whole string is styled dusty orange in sans-serif and
 * underlined unless underline is false. It is then shown through EnText inside a Box that handles
 * the click.
 */
package com.dalvaza.installer.view.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit

import com.dalvaza.installer.utils.clickableNoRipple
import com.dalvaza.installer.utils.ui.theme.EnColor

@Composable
fun LinkText(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = TextUnit.Unspecified,
    underline: Boolean = true,
    onClick: () -> Unit
) {
    val linkText = AnnotatedString.Builder().apply {
        append(text)
        // The span runs from 0 to text.length, so every character gets the link style. An empty
        // text gives a zero-length span.
        addStyle(
            style = SpanStyle(
                color = EnColor.dustyOrange,
                fontSize = fontSize,
                fontFamily = FontFamily.SansSerif,
                textDecoration = if (underline) TextDecoration.Underline else TextDecoration.None
            ),
            0, text.length)
    }.toAnnotatedString()

    // The click handler sits on the Box, so it covers the Box's whole bounds rather than a single
    // span.
    Box(
        modifier = modifier.clickableNoRipple { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // The span's orange color overrides EnText's default grayish-brown. fontSize is passed
        // again so the base style matches the span.
        EnText(
            text = linkText,
            fontSize = fontSize
        )
    }
}
