/*
 * Draws a full-width labeled checkbox row. Tapping anywhere in the row calls onCheckedChange with
 * the opposite of checked; no state is kept here, so the box changes only when the caller passes
 * the new value back as checked.
 */
package com.dalvaza.installer.view.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.clickableNoRipple
import com.dalvaza.installer.utils.ui.theme.EnColor

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EnCheckbox(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    paddingValues: PaddingValues = PaddingValues(0.dp)
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(paddingValues)
            .clickableNoRipple { onCheckedChange(!checked) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With enforcement off, the checkbox keeps its drawn size instead of being padded out to
        // the minimum touch target, so it lines up with the top of the label.
        CompositionLocalProvider(LocalMinimumTouchTargetEnforcement provides false) {
            // A null callback makes the box display-only, so each tap is handled once, by the
            // row's click handler.
            Checkbox(
                checked = checked,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = EnColor.dustyOrange
                )
            )
        }
        HorizontalSpace(12.dp)
        // Weight 1 gives the label all the remaining width, so long text wraps beside the box
        // instead of pushing it.
        Box(modifier = Modifier.weight(1f)) {
            Text(text = text, color = EnColor.grayishBrown)
        }
    }
}
