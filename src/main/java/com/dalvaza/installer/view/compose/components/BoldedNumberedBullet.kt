/*
 * Draws a numbered bullet, with the number in white inside a filled grayish-brown circle, followed
 * by a spacer and a block of text. BoldedNumberedBulletText lays the private bullet, the spacer
 * and the text out in one full-width row.
 */
package com.dalvaza.installer.view.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.ui.theme.EnColor

@Composable
private fun BoldedNumberedBulletPoint(
    modifier: Modifier = Modifier,
    number: Int,
    bulletSize: Dp = 24.dp
) {
    // The circle's diameter equals bulletSize, and the number is centred inside it. With the
    // defaults, number = 3 shows "3" at 14.sp in a 24dp circle.
    Box(
        modifier = modifier
            .size(bulletSize)
            .background(color = EnColor.grayishBrown, shape = CircleShape),
        contentAlignment = Alignment.Center
    ) {
        EnText(
            text = "$number",
            color = EnColor.white,
            fontSize = 14.sp
        )
    }
}

@Composable
fun BoldedNumberedBulletText(
    modifier: Modifier = Modifier,
    number: Int,
    text: String,
    bulletSize: Dp = 24.dp,
    spaceAfterBullet: Dp = 12.dp
) {
    // Top alignment keeps the bullet level with the first line when the text wraps onto several
    // lines.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        BoldedNumberedBulletPoint(number = number, bulletSize = bulletSize)
        HorizontalSpace(spaceAfterBullet)
        // weight(1f) gives the text all the width left after the bullet and spacer are measured.
        // Long text therefore wraps inside the row instead of pushing past its edge.
        EnText(
            modifier = Modifier.weight(1f),
            text = text,
        )
    }
}
