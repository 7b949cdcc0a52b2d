/*
 * Renders app text in a fixed sans-serif family with a default grayish-brown color. The String
 * overload converts its input with toAnnotatedString and forwards every argument unchanged to the
 * AnnotatedString overload. Only the AnnotatedString overload calls Material Text, so style
 * changes belong there.
 */
package com.dalvaza.installer.view.compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

import com.dalvaza.installer.utils.toAnnotatedString
import com.dalvaza.installer.utils.ui.theme.EnColor

@Composable
fun EnText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = EnColor.grayishBrown,
    textAlign: TextAlign = TextAlign.Start,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    // Plain strings take this path, while callers that need styled spans call the AnnotatedString
    // overload directly.
    EnText(
        modifier = modifier,
        text = text.toAnnotatedString(),
        color = color,
        textAlign = textAlign,
        fontSize = fontSize,
        fontWeight = fontWeight,
        lineHeight = lineHeight
    )
}

/**
 * An unspecified font size or line height and a null weight set nothing here, so Text takes those
 * values from its inherited style.
 */
@Composable
fun EnText(
    modifier: Modifier = Modifier,
    text: AnnotatedString,
    color: Color = EnColor.grayishBrown,
    textAlign: TextAlign = TextAlign.Start,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    // The family is fixed to SansSerif and is not a parameter, so callers cannot change it.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = FontFamily.SansSerif,
        textAlign = textAlign,
        lineHeight = lineHeight
    )
}
