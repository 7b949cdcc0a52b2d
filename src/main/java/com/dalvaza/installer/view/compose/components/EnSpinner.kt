/*
 * Shows a loading indicator that fades in and out with enState.isVisible. Seven dots of different
 * sizes sit on a half circle around the canvas center, and the whole arc turns once every 1400 ms.
 */
package com.dalvaza.installer.view.compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalvaza.installer.R
import com.dalvaza.installer.view.compose.state.EnState

import kotlin.math.cos
import kotlin.math.sin

@Composable
fun EnSpinner(size: Dp = 24.dp, enState: EnState) {
    AnimatedVisibility(visible = enState.isVisible) {
        val dotColor = colorResource(id = R.color.dusty_orange)
        // Radius scale for each dot. The list length sets the dot count, so seven entries give a
        // step of 180 / 6 = 30 degrees between dots.
        val dotSizeFractions = listOf(
            0.75f,
            1.0f,
            1.2f,
            1.2f,
            1.2f,
            1.0f,
            0.75f,
        )
        // dots are spread over a half circle
        val eachAngleFraction = 180.0 / (dotSizeFractions.size - 1)
        val infiniteTransition = rememberInfiniteTransition()
        // One full turn from -90 to 270 degrees. Both ends face the same way, so Restart loops
        // without a visible jump.
        val rotation by infiniteTransition.animateFloat(
            initialValue = -90f,
            targetValue = 270f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1400,
                    easing = LinearEasing,
                    delayMillis = 0,
                ),
                repeatMode = RepeatMode.Restart,
            )
        )
        Canvas(
            modifier = Modifier
                .size(size = size)
        ) {
            val canvasWidth = this.size.width
            val circleWidth = canvasWidth * 0.05f
            val rotationPoint = center
            drawContext.let {
                val canvasSize = it.size
                // The save here and the restore after the loop keep the rotation from affecting
                // any later drawing.
                it.canvas.save()
                it.transform.rotate(rotation, rotationPoint)
                dotSizeFractions
                    .withIndex()
                    .forEach { (index, fraction) ->
                        val newCircleWidth = fraction * circleWidth
                        // Subtracting the dot radius keeps each dot inside the canvas. On a 100 px
                        // canvas the base radius is 5 px, so a 1.2 dot has radius 6 and sits 44 px
                        // from the center, touching the edge.
                        val radius = canvasWidth * 0.5f - newCircleWidth
                        val angle = Math.toRadians(eachAngleFraction).toFloat()
                        val x = radius * cos(index * angle)
                        val y = radius * sin(index * angle)
                        // drawCircle centers on the canvas center by default, so this shift places
                        // the dot on the arc.
                        it.transform.translate(left = x, top = y)
                        drawCircle(
                            color = dotColor,
                            radius = newCircleWidth,
                        )
                        // Shifting back makes the next dot's offset start from the center again
                        // instead of adding to this one.
                        it.transform.translate(left = -x, top = -y)
                    }
                it.canvas.restore()
                it.size = canvasSize
            }
        }
    }
}
