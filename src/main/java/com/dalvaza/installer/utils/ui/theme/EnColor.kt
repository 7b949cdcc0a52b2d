/*
 * Defines the Compose color palette as ARGB constants in one object, and gives the public colors
 * lower-camel aliases that return the same Color values under their own JVM getter names.
 */
package com.dalvaza.installer.utils.ui.theme

import androidx.compose.ui.graphics.Color

object EnColor {
    val Transparent = Color(0x00000000)
    val DustyOrange = Color(0xFFF37321)
    /**
     * Each literal is 0xAARRGGBB with alpha in the top byte, so 0x80 is 128/255, about 50 percent
     * opacity over the same orange.
     */
    val DustyOrange_50 = Color(0x80F37321)
    val GrayishBrown = Color(0xFF4A4A4A)
    private val GrayishBrown_80 = Color(0xCC4A4A4A)
    private val ErrorColor = Color(0xFFF8596C)
    val White = Color(0xFFFFFFFF)
    private val Black = Color(0xFF000000)
    private val Black_12 = Color(0x1E000000)
    val Black_18 = Color(0x2E000000)
    val Black_38 = Color(0x61000000)
    private val WarmGrey2 = Color(0xFF767676)
    private val Cream = Color(0xCCFFFBF0)
    val LightYellow = Color(0xA0FFC446)
    private val DeepSkyBlue = Color(0xFF007AFF)
    private val BrownGrey_50 = Color(0x809E9E9E)

    // Lower-camel names, as the Compose screens spell them; each is the same color as above.
    @get:JvmName("transparentColor") val transparent = Transparent
    @get:JvmName("dustyOrangeColor") val dustyOrange = DustyOrange
    @get:JvmName("dustyOrange_50Color") val dustyOrange_50 = DustyOrange_50
    @get:JvmName("grayishBrownColor") val grayishBrown = GrayishBrown
    @get:JvmName("whiteColor") val white = White
    @get:JvmName("black_18Color") val black_18 = Black_18
    @get:JvmName("black_38Color") val black_38 = Black_38
    @get:JvmName("lightYellowColor") val lightYellow = LightYellow
}
