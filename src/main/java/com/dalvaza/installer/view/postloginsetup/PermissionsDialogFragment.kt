package com.dalvaza.installer.view.postloginsetup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.ui.theme.EnColor

/**
 * By default the text spans the full width, is centred, uses 16sp normal weight and the grayish
 * brown colour, and has no decoration. Callers override only what differs.
 */
@Composable
private fun EnText(
    text: String,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = EnColor.grayishBrown,
    textDecoration: TextDecoration = TextDecoration.None,
    modifier: Modifier = Modifier.fillMaxWidth(),
    textAlign: TextAlign = TextAlign.Center,
){
    Text(text = text, modifier = modifier , color = color , fontSize = fontSize , fontWeight = fontWeight , textDecoration = textDecoration ,
        textAlign = textAlign)
}
