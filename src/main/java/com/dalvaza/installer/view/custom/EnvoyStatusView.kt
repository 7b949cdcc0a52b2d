/*
 * Extends GatewayStatusView to draw the phone-to-gateway link together with upgrade progress for
 * the centre device. Callers drive it through setEnvoyUpgradeStatusInfo and
 * setStatePhoneToEnvoyOverBle, and each one invalidates the view. onDraw draws the link line, then
 * the effect for the current state: a sliding indicator while files upload (state 1), or two
 * pulsing circles under the upgrade bitmap (state 2). It then draws the centre bitmap and a
 * multi-line label. Those animations call invalidate on every frame. Their radius and step values
 * persist between frames, so the motion picks up where it left off.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.graphics.toColorInt
import com.dalvaza.installer.R
import timber.log.Timber

class EnvoyStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : GatewayStatusView(context, attrs, defStyleAttr) {
    /**
     * When true, this overrides the line colour and icon, whatever stateLeftToCenter holds.
     */
    private var statePhoneToEnvoyOverBle : Boolean = false
    private val bleConnectionColor = "#007AFF".toColorInt()

    /**
     * Code comments give the meanings 1 = files uploading and 2 = upgrade in progress. The status
     * icon on the line shows only for 0, 3 and 4.
     */
    private var envoySoftwareUpgradeState = 0
    /**
     * Radius of the inner pulse, carried across frames. It starts at 70 whatever bounds onDraw
     * later passes in.
     */
    private var radius = 70f

    /**
     * Radius of the outer pulse, carried across frames the same way.
     */
    private var radius1 = 90f

    private var modeMaximise = true
    private var modeMaximise1 = true
    /**
     * Step per frame shared by both pulses, so each one moves 0.8 px per redraw.
     */
    private var factor = 0.8f


    private val bmpFilesUploadingIndicator: Bitmap =
        getBitmapFromVectorDrawable(context, R.drawable.ic_green_concentric_circles_small)

    private val bmpEnvoyUpgrading: Bitmap =
        getBitmapFromVectorDrawable(context, R.drawable.ic_envoy_upgrade)

    private val bmpBluetoothLogo: Bitmap =
        getBitmapFromVectorDrawable(context, R.drawable.ic_bluetooth_blue_small)

    private var textPaint: Paint

    init {

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        textPaint = Paint()
        textPaint.color = Color.BLACK // Set text color
        textPaint.textSize = resources.getDimension(R.dimen.text_12)
    }
    // drawing pulsing circle for Upgradation in Progress
    private fun drawCircle(canvas: Canvas, centerX: Float, centerY: Float, start: Float, end: Float) {

        // The radius moves back and forth between start and end. Going up from 70 toward an end of
        // 80, it takes 13 frames of 0.8 to pass 80 and then turns back down.
        canvas.drawCircle(centerX, centerY, radius, paint)
        if (modeMaximise) {
            radius += factor
            if (radius > end) {
                modeMaximise = false
            }
        } else {
            radius -= factor
            if (radius < start) {
                modeMaximise = true
            }
        }
        invalidate()

    }
    // drawing pulsing background circle for Upgradation in Progress
    private fun drawCircle1(canvas: Canvas, centerX: Float, centerY: Float, start: Float, end: Float) {

        canvas.drawCircle(centerX, centerY, radius1, paint1)
        if (modeMaximise1) {
            radius1 += factor
            if (radius1 > end) {
                modeMaximise1 = false
            }
        } else {
            radius1 -= factor
            if (radius1 < start) {
                modeMaximise1 = true
            }
        }
        invalidate()

    }
    /**
     * iCurStep grows by 3 each frame and resets to 0 once past the line's length. For example,
     * with viewWidth 600, a left offset of 20 and a left bitmap 60 wide, right is 220, so the x
     * offset runs 3, 6, … 222 and then starts again.
     */
    private fun startFilesUploadingAnimation(canvas: Canvas) {
        // animate from left to right moving the green image
        iCurStep += 3
        canvas.drawBitmap(
            bmpFilesUploadingIndicator,
            leftPaddingOffSet + iCurStep.toFloat(),
            centerTopOffset + (bmpCenterConnected.height / 2 - bmpFilesUploadingIndicator.height / 2),
            null
        )

        invalidate()

        val right = ((viewWidth / 2) - (leftPaddingOffSet + bmpLeft.width))
        if (iCurStep > right) {
            iCurStep = 0
        }
    }

    override fun getCenter() : Bitmap {
        // The centre counts as connected only when both link states are exactly true; null or
        // false gives the disconnected bitmap. State 2 overrides both.
        val bmp = if(envoySoftwareUpgradeState == 2)
            bmpEnvoyUpgrading
        else
            if(stateLeftToCenter == true && stateCenterToRight == true)
            bmpCenterConnected
            else
                bmpCenterDisconnected
        return bmp
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The order of priority is BLE, then true as success, then false as failure. A null
        // stateLeftToCenter gives errorColor.
        linePaint.color = if(statePhoneToEnvoyOverBle)
                            bleConnectionColor
                        else if(stateLeftToCenter == true)
                            successColor
                        else if(stateLeftToCenter == false)
                            failureColor
                        else errorColor
        canvas.connectionLine(
            startX = (leftPaddingOffSet + bmpLeft.width),
            startY = centerTopOffset + (bmpCenterConnected.height / 2),
            stopX = ((viewWidth / 2) - (bmpCenterConnected.width / 2)),
            stopY = centerTopOffset + (bmpCenterConnected.height / 2),
            paint = linePaint,
            bmp = if(statePhoneToEnvoyOverBle)
                            bmpBluetoothLogo
                        else if(stateLeftToCenter == true)
                            bmpSuccess
                        else bmpFailure,
            showBitmap = (envoySoftwareUpgradeState == 0)
                    || (envoySoftwareUpgradeState == 3)
                    || (envoySoftwareUpgradeState == 4)
        )

        // animate from left to right moving the green image
        if (envoySoftwareUpgradeState == 1) {// Files Uploading Progress
            startFilesUploadingAnimation(canvas)
        }

        if (envoySoftwareUpgradeState == 2) { // upgradation in progress
            // For a 100 px bitmap and centerTopOffset 20, greenCircleRadius is 50, end is 70 and
            // start is 60. The outer pulse then runs 50–70 and the inner pulse 50–70.
            val greenCircleRadius = bmpEnvoyUpgrading.width / 2f
            val end = centerTopOffset + greenCircleRadius
            val start = (end + greenCircleRadius) / 2f
            drawCircle1(
                canvas, viewWidth / 2f, centerTopOffset + bmpEnvoyUpgrading.width / 2f, start - 10f, end
            )
            drawCircle(
                canvas, viewWidth / 2f, centerTopOffset + bmpEnvoyUpgrading.width / 2f, greenCircleRadius, start + 10f
            )
        }

        // This is drawn after the circles, so the bitmap sits on top of them.
        canvas.drawBitmap(
            getCenter(),
            ((viewWidth / 2) - (bmpCenterConnected.width / 2)),
            centerTopOffset,
            null
        )


        // The label is centred on the line. For a left offset of 20, a left bitmap 60 wide,
        // viewWidth 600 and a centre bitmap 100 wide, the line runs from 80 to 250, so fontX is
        // 165.
        var fontX = (leftPaddingOffSet + bmpLeft.width) + ((((viewWidth/2) - (bmpCenterConnected.width / 2)) - (leftPaddingOffSet + bmpLeft.width))/2)
        // The baseline is a fraction of the centre bitmap's height added to leftPaddingOffSet. For
        // a height of 100 and an offset of 20, state 2 gives 95.
        var fontY = (leftPaddingOffSet + (bmpCenterConnected.height *
                                                (if(envoySoftwareUpgradeState == 1)
                                                    0.8f
                                                else if(envoySoftwareUpgradeState == 2)
                                                    0.75f
                                                else 0.9f)))

        textPaint.textAlign = Paint.Align.CENTER
        // setEnvoyUpgradeStatusInfo turns spaces into newlines, so each word is drawn one text
        // height below the one before.
        if(extraInfoText.contains("\n")) {
            val extraInfoTextArray = extraInfoText.split("\n")
            extraInfoTextArray.forEach { text ->
                canvas.drawText(text, fontX, fontY, textPaint)
                fontY += (textPaint.descent() - textPaint.ascent())

            }
        } else
            canvas.drawText(extraInfoText, fontX, fontY, textPaint)


        // keep animating while the upgrade is in progress
        if (envoySoftwareUpgradeState == 2)
            // This requests the next frame, so the pulses keep moving while state 2 holds.
            invalidate()
    }

    fun setEnvoyUpgradeStatusInfo(state: Int, extraInfo: String) {
        Timber.i("Envoy Upgrade: $state statusMessage $extraInfo")
        envoySoftwareUpgradeState = state
        extraInfoText = extraInfo
        // "Upgrade in progress" is stored as three lines, which onDraw then stacks under the link
        // line.
        if(extraInfoText.contains(" ")) {
            extraInfoText = extraInfoText.replace(" ", "\n")
        }
        Timber.i("Envoy Upgrade: $state statusMessage $extraInfoText")
        invalidate()
    }
    
    /**
     * The view is redrawn so the line colour and icon switch to or from the Bluetooth style.
     */
    fun setStatePhoneToEnvoyOverBle(value: Boolean) {
        this.statePhoneToEnvoyOverBle = value
        invalidate()
    }

    fun getStatePhoneToEnvoyOverBle(): Boolean = statePhoneToEnvoyOverBle
}
