/*
 * Shows installer tips on meter polarity as a column of bulleted and numbered rows. PolarityTips
 * picks one of two fixed layouts by the meter type and builds each row with BulletedText or
 * NumberedText. Both layouts share the same spacing and the same guide link. The guide link is the
 * only interactive element, and it reports taps through the caller's onGuideClick.
 */
package com.dalvaza.installer.view.systems.meter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.ui.theme.EnColor
import com.dalvaza.installer.view.compose.components.EnText
import com.dalvaza.installer.view.compose.components.LinkText

/**
 * Draws one bullet icon and then the text, which wraps in the remaining width.
 */
@Composable
fun BulletedText(
    modifier: Modifier = Modifier,
    bulletColor: Color = EnColor.DustyOrange, text: String,
) {
    // Top alignment keeps the bullet level with the first line of wrapped text rather than centred
    // on the whole block.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The caller's modifier goes on the icon, not the row, so its padding or size affects only
        // the bullet. The 6 dp top padding lowers the bullet toward the first text line.
        Icon(painterResource(R.drawable.ic_bullet_orange),
            null,
            modifier = modifier.padding(top = 6.dp),
            tint = bulletColor)

        HorizontalSpace(18.dp)
        // weight(1f) gives the text all the width left after the icon and the 18 dp gap, so long
        // strings wrap instead of pushing past the row.
        EnText(
            modifier = Modifier.weight(1f),
            text = text,
            fontSize = 20.sp
        )
    }
}

/**
 * Draws a numbered row. The number is a literal label, so any numbering is up to the caller.
 */
@Composable
fun NumberedText(
    modifier: Modifier = Modifier,
    number: String,
    text: String,
    trailingGap: Dp,
    leadingGap: Dp,
) {
    // leadingGap indents the whole row, so the numbered item sits inside the column while bullets
    // start at its edge.
    Row(
        modifier = modifier.padding(start = leadingGap),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        EnText(text = number, fontSize = 20.sp)
        HorizontalSpace(trailingGap)
        EnText(
            modifier = Modifier.weight(1f),
            text = text,
            fontSize = 20.sp,
        )
    }
}

/**
 * A false isForConsumptionMeter selects the production tips, and true selects the consumption
 * tips.
 */
@Composable
fun PolarityTips(
    modifier: Modifier = Modifier,
    isForConsumptionMeter: Boolean, onGuideClick: () -> Unit
) {
    // The production branch has six string resources, while the consumption branch has eight.
    if (!isForConsumptionMeter) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BulletedText(text = stringResource(id = R.string.polarity_prod_point_one))

            VerticalSpace(18.dp)
            NumberedText(
                number = "1.", text = stringResource(id = R.string.polarity_prod_point_two),
                trailingGap = 5.dp,
                leadingGap = 36.dp
            )

            VerticalSpace(18.dp)
            NumberedText(
                number = "2.", text = stringResource(id = R.string.polarity_prod_point_three),
                trailingGap = 5.dp,
                leadingGap = 36.dp
            )

            // No VerticalSpace comes before this text or the link below it. Together with the 52
            // dp indent, deeper than the 36 dp number rows, this makes them read as part of item
            // 2.
            EnText(
                modifier = Modifier.padding(start = 52.dp),
                text = stringResource(id = R.string.polarity_prod_point_four),
                fontSize = 20.sp
            )
            // onGuideClick is passed through unchanged, and this link is the only place in either
            // branch that calls it.
            LinkText(
                modifier = Modifier.padding(start = 52.dp),
                text = stringResource(id = R.string.please_check_guide),
                onClick = onGuideClick
            )

            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_prod_point_five))

            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_prod_point_six))

        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BulletedText(text = stringResource(id = R.string.polarity_cons_point_one))

            VerticalSpace(18.dp)
            NumberedText(
                number = "1.", text = stringResource(id = R.string.polarity_cons_point_two),
                trailingGap = 5.dp,
                leadingGap = 36.dp,
            )

            VerticalSpace(18.dp)
            NumberedText(
                number = "2.", text = stringResource(id = R.string.polarity_cons_point_three),
                trailingGap = 5.dp,
                leadingGap = 36.dp,
            )

            // This follows the same pattern as the production branch, where a continuation line
            // and the guide link sit right under item 2.
            EnText(
                modifier = Modifier.padding(start = 52.dp),
                text = stringResource(id = R.string.polarity_cons_point_four),
                fontSize = 20.sp
            )
            LinkText(
                modifier = Modifier.padding(start = 52.dp),
                text = stringResource(id = R.string.please_check_guide),
                onClick = onGuideClick
            )

            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_cons_point_five))

            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_cons_point_six))

            // These two extra bullets are what make the consumption list longer than the
            // production one.
            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_cons_point_seven))

            VerticalSpace(18.dp)
            BulletedText(text = stringResource(id = R.string.polarity_cons_point_eight))
        }
    }
}
