/*
 * Draws two flat Material buttons in the app's dusty-orange palette, each inside an
 * AnimatedVisibility that slides and fades the button in from the top when isVisible turns true
 * and collapses it toward the top when it turns false. The filled variant spans the full width
 * with a solid orange background, white text and optional leading and trailing icons. The
 * transparent variant shows orange text only. Both set every elevation to 0dp and use dimmed
 * colours when disabled. They keep no state and only pass the caller's onClick through to Button.
 */
package com.dalvaza.installer.view.compose.components

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.ui.theme.EnColor

/**
 * Solid button whose text stays visually centred when only one icon is given. The shape is applied
 * only by clipping the button's bounds, not through Button's own shape parameter. With both icons
 * or with none, no balancing spacer is added.
 */
@Composable
fun EnButtonFilled(
    modifier: Modifier = Modifier,
    text: String,
    textAllCaps: Boolean = false,
    shape: RoundedCornerShape = RoundedCornerShape(
        0.dp
    ),
    innerPadding: PaddingValues = PaddingValues(
        horizontal = 40.dp,
        vertical = 12.dp
    ),
    @DrawableRes leadingIconRes: Int? = null,
    spaceAfterLeading: Dp = 4.dp,
    @DrawableRes trailingIconRes: Int? = null,
    spaceBeforeTrailing: Dp = 4.dp,
    iconSize: Dp = 24.dp,
    enabled: Boolean = true,
    isVisible: Boolean = true,
    onClick: () -> Unit
) {

    // While hidden, the content is removed from the layout after the exit animation, so the space
    // it took collapses rather than staying blank.
    AnimatedVisibility(
        visible = isVisible,
        enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
        exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
    ) {
        // fillMaxWidth and the clip come before the caller's modifier, so a caller cannot undo the
        // full width with that modifier.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .then(modifier),
            enabled = enabled,
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp
            ),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = EnColor.dustyOrange,
                contentColor = EnColor.white,
                disabledBackgroundColor = EnColor.dustyOrange_50,
                disabledContentColor = EnColor.white
            ),
            contentPadding = innerPadding
        ) {
            // The leading icon and its gap come first, so they sit at the left edge of the button
            // content.
            if (leadingIconRes != null) {
                Icon(
                    painter = painterResource(id = leadingIconRes),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize)
                )
                HorizontalSpace(spaceAfterLeading)
            }
            // Mirror the trailing icon's width on the left so the text stays centered
            if (trailingIconRes != null && leadingIconRes == null) {
                // With default sizes and only a trailing icon, this spacer is 24dp + 4dp = 28dp,
                // the same width as the icon plus its gap on the right.
                HorizontalSpace(iconSize + spaceBeforeTrailing)
            }

            Text(
                text = if (textAllCaps) {
                    // Kotlin's uppercase() does not depend on the device locale, so the result is
                    // the same on every device.
                    text.uppercase()
                } else {
                    text
                },
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.SansSerif
                )
            )

            // Mirror the leading icon's width on the right so the text stays centered
            if (leadingIconRes != null && trailingIconRes == null) {
                // With default sizes and only a leading icon, the left side takes 24dp of icon
                // plus 4dp of gap, and this spacer adds the same 28dp on the right.
                HorizontalSpace(iconSize + spaceAfterLeading)
            }

            if (trailingIconRes != null) {
                // The gap is placed before the icon so it separates the text from the trailing
                // icon.
                HorizontalSpace(spaceBeforeTrailing)
                Icon(
                    painter = painterResource(id = trailingIconRes),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize)
                )
            }
        }
    }
}

/**
 * Text-only button with a transparent background and orange text, which turns the half-strength
 * orange when disabled. Unlike the filled variant, it takes only the width its content needs
 * unless the caller's modifier changes that.
 */
@Composable
fun EnButtonTransparent(
    modifier: Modifier = Modifier,
    text: String,
    textAllCaps: Boolean = false,
    shape: RoundedCornerShape = RoundedCornerShape(4.dp),
    innerPadding: PaddingValues = PaddingValues(4.dp),
    enabled: Boolean = true,
    isVisible: Boolean = true,
    onClick: () -> Unit
) {

    AnimatedVisibility(
        visible = isVisible,
        enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
        exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
    ) {
        // Here the shape goes to Button itself and the caller's modifier is used unchanged, with
        // nothing forced before it.
        Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp
            ),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = EnColor.transparent,
                contentColor = EnColor.dustyOrange,
                disabledBackgroundColor = EnColor.transparent,
                disabledContentColor = EnColor.dustyOrange_50
            )
        ) {
            // innerPadding is applied around the text itself, inside Button's default content
            // padding, which this call does not override.
            Text(
                text = if (textAllCaps) {
                    text.uppercase()
                } else {
                    text
                },
                modifier = Modifier.padding(innerPadding),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.SansSerif
                )
            )
        }
    }
}
