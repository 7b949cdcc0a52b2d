/*
 * Draws a range test as device icons joined by arrows inside a ConstraintLayout, and recolors each
 * arrow and fills its details view as link results arrive. initialize inflates the basic layout
 * for two or three devices. addRangeExtender later clears both maps and then either reuses that
 * layout for two devices or swaps in the ensemble layout for three. Setup fills deviceViewMap,
 * which ties a device type to its name text and icon, and resultsMap, which ties a test step to
 * its details view and arrow. setResultForLink and updateStep reach views only through these maps,
 * so a step or device with no entry changes nothing on screen.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutRangeTestResultBinding
import com.dalvaza.installer.databinding.LayoutRangeTestResultEnsembleBinding
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.model.data.RangeTestStep
import com.dalvaza.installer.utils.support.RangeTestUtils

class RangeTestResult(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Set by initialize. The two-device extender path draws on this same layout, so it does
     * nothing while this is still null.
     */
    private var binding: LayoutRangeTestResultBinding? = null
    /**
     * Set only on the three-device extender path, which first removes the basic layout from this
     * view.
     */
    private var bindingEnsemble: LayoutRangeTestResultEnsembleBinding? = null
    /**
     * changeDeviceFocus dims every key other than the current tester and node, so every key here
     * is a device shown in the current layout.
     */
    private val deviceViewMap = HashMap<RangeTestDeviceTypeEnum, Pair<AppCompatTextView, AppCompatImageView>>()
    /**
     * Filled by the setup methods and cleared only by addRangeExtender; initialize adds to it
     * without clearing it.
     */
    private val resultsMap = HashMap<RangeTestStep, Pair<RangeTestResultDetails, AppCompatImageView>>()
    /**
     * Read once at construction and handed to each response when it formats its RSSI text in
     * setResultForLink.
     */
    private val strengthArray = context.resources.getStringArray(R.array.range_test_signal_strength)

    /**
     * ---------------------
     * Setting Up View Methods
     * ---------------------
     */

    private fun initializeForTwo(rangeTestSteps: ArrayList<RangeTestStep>) { // Two devices: tester ----> node
        binding?.apply {
            // The top slot stays hidden until addRangeExtenderForTwo shows it for the extender.
            llTopDeviceContainer.visibility = View.GONE
            llLeftDeviceContainer.visibility = View.VISIBLE
            llRightDeviceContainer.visibility = View.VISIBLE

            // INVISIBLE rather than GONE keeps the label's space in the layout, so nothing shifts
            // when setResultForLink later makes it visible.
            tvRightLeft.visibility = View.INVISIBLE
            tvTopLeft.visibility = View.GONE
            tvTopRight.visibility = View.GONE

            ivArrowTopLeft.visibility = View.GONE
            ivArrowTopRight.visibility = View.GONE

            setArrow(ivArrowRightLeft, R.color.black_20)
            // The hidden top arrows are tinted grey here so they already look neutral when
            // addRangeExtenderForTwo shows them, since that method does not retint them.
            setArrow(ivArrowTopLeft, R.color.black_20)
            setArrow(ivArrowTopRight, R.color.black_20)

            // Only the first step is used. With an empty list, no link is mapped and the device
            // names and alpha are left as they were.
            if (rangeTestSteps.isNotEmpty()) {
                val currentRts = rangeTestSteps[0]
                deviceViewMap[currentRts.tester] = Pair(tvLeftDeviceName, ivLeftDevice)
                deviceViewMap[currentRts.node] = Pair(tvRightDeviceName, ivRightDevice)
                resultsMap[currentRts] = Pair(tvRightLeft, ivArrowRightLeft)
                changeDeviceFocus(currentRts.tester, currentRts.node)
            }
        }
    }

    private fun initializeForThree(rangeTestSteps: ArrayList<RangeTestStep>) { // Three devices: Envoy, Solrovo and Encharge
        binding?.apply {
            llTopDeviceContainer.visibility = View.VISIBLE
            llLeftDeviceContainer.visibility = View.VISIBLE
            llRightDeviceContainer.visibility = View.VISIBLE

            tvRightLeft.visibility = View.INVISIBLE
            tvTopLeft.visibility = View.INVISIBLE
            tvTopRight.visibility = View.INVISIBLE

            setArrow(ivArrowRightLeft, R.color.black_20)
            setArrow(ivArrowTopLeft, R.color.black_20)
            setArrow(ivArrowTopRight, R.color.black_20)

            // The devices take fixed slots whatever order the steps come in.
            deviceViewMap[RangeTestDeviceTypeEnum.Envoy] = Pair(tvTopDeviceName, ivTopDevice)
            deviceViewMap[RangeTestDeviceTypeEnum.Solrovo] = Pair(tvLeftDeviceName, ivLeftDevice)
            deviceViewMap[RangeTestDeviceTypeEnum.Encharge] = Pair(tvRightDeviceName, ivRightDevice)

            // Steps are bound to links by position, so the order of the list decides which arrow
            // shows which result. Any other count leaves every link unmapped and focuses no
            // device.
            if (rangeTestSteps.size == 3) {
                resultsMap[rangeTestSteps[0]] = Pair(tvTopLeft, ivArrowTopLeft)
                resultsMap[rangeTestSteps[1]] = Pair(tvTopRight, ivArrowTopRight)
                resultsMap[rangeTestSteps[2]] = Pair(tvRightLeft, ivArrowRightLeft)

                changeDeviceFocus(rangeTestSteps[0].tester, rangeTestSteps[0].node)
            }
        }
    }

    private fun addRangeExtenderForTwo(rangeTestResponse: ArrayList<RangeTestResponsePair>, nodeForTwoDevices: RangeTestDeviceTypeEnum) { // E---->(EXT)X----->(Device)D
        binding?.apply {
            llTopDeviceContainer.visibility = View.VISIBLE
            ivArrowTopLeft.visibility = View.VISIBLE
            ivArrowTopRight.visibility = View.VISIBLE

            // Envoy moves to the left slot and the node keeps the right slot, so the extender sits
            // between them at the top.
            deviceViewMap[RangeTestDeviceTypeEnum.Envoy] = Pair(tvLeftDeviceName, ivLeftDevice)
            deviceViewMap[RangeTestDeviceTypeEnum.Extender] = Pair(tvTopDeviceName, ivTopDevice)
            deviceViewMap[nodeForTwoDevices] = Pair(tvRightDeviceName, ivRightDevice)

            // The false list gives the direct link, which keeps the bottom arrow. The true list
            // gives the links through the extender, which take the two top arrows.
            val initialSteps = RangeTestUtils.getSteps(2, nodeForTwoDevices, false)
            val additionalSteps = RangeTestUtils.getSteps(2, nodeForTwoDevices, true)

            if (initialSteps.isNotEmpty()) {
                resultsMap[initialSteps[0]] = Pair(tvRightLeft, ivArrowRightLeft)
            }

            // Replays the results already received for the direct link. Steps without a matching
            // response pair are skipped by setResultForLink's null check.
            initialSteps.forEach {
                val currentItem = RangeTestUtils.getCurrentResponsePair(rangeTestResponse, it)
                setResultForLink(currentItem, it, false)
            }

            // Both extender links need a step each; with fewer than two, the top arrows stay
            // unmapped and the focus is not moved.
            if (additionalSteps.size > 1) {
                resultsMap[additionalSteps[0]] = Pair(tvTopLeft, ivArrowTopLeft)
                resultsMap[additionalSteps[1]] = Pair(tvTopRight, ivArrowTopRight)
                changeDeviceFocus(additionalSteps[0].tester, additionalSteps[0].node)
            }
        }
    }

    private fun addRangeExtenderForThree(rangeTestResponse: ArrayList<RangeTestResponsePair>) { // E---->(EXT)X----->(Solrovo)N, E---->(EXT)X----->(Encharge)C
        bindingEnsemble?.apply {
            deviceViewMap[RangeTestDeviceTypeEnum.Envoy] = Pair(tvEnvoyName, ivEnvoy)
            deviceViewMap[RangeTestDeviceTypeEnum.Solrovo] = Pair(tvDeviceLeft, ivDeviceLeft)
            deviceViewMap[RangeTestDeviceTypeEnum.Encharge] = Pair(tvDeviceRight, ivDeviceRight)
            deviceViewMap[RangeTestDeviceTypeEnum.Extender] = Pair(tvExtender, ivExtender)

            val initialSteps = RangeTestUtils.getSteps(3, RangeTestDeviceTypeEnum.Node2, false)
            val additionalSteps = RangeTestUtils.getSteps(3, RangeTestDeviceTypeEnum.Node2, true)

            // With fewer than three steps, none of these links is mapped, and the replay below
            // then finds no views to update.
            if (initialSteps.size > 2) {
                resultsMap[initialSteps[0]] = Pair(tvDetailsEnvoyDeviceLeft, ivArrowEnvoyDeviceLeft)
                resultsMap[initialSteps[1]] = Pair(tvDetailsEnvoyDeviceRight, ivArrowEnvoyDeviceRight)
                resultsMap[initialSteps[2]] = Pair(tvDetailsLeftRight, ivArrowLeftRight)
            }

            if (additionalSteps.size > 2) {
                resultsMap[additionalSteps[0]] = Pair(tvDetailsEnvoyExtender, ivArrowEnvoyExtender)
                resultsMap[additionalSteps[1]] = Pair(tvDetailsExtenderDeviceLeft, ivArrowExtenderDeviceLeft)
                resultsMap[additionalSteps[2]] = Pair(tvDetailsExtenderDeviceRight, ivArrowExtenderDeviceRight)
            }

            // Only the initial steps are replayed below, so these extender arrows stay grey until
            // their own results arrive.
            setArrow(ivArrowEnvoyExtender, R.color.black_20)
            setArrow(ivArrowExtenderDeviceLeft, R.color.black_20)
            setArrow(ivArrowExtenderDeviceRight, R.color.black_20)

            initialSteps.forEach {
                val currentItem = RangeTestUtils.getCurrentResponsePair(rangeTestResponse, it)
                // The true flag passed as isMaxView here separates the ensemble layout's details
                // views from the false used on the two-device path.
                setResultForLink(currentItem, it, true)
            }

            // Focus moves to the first link through the extender, because the direct links have
            // already been tested.
            changeDeviceFocus(additionalSteps[0].tester, additionalSteps[0].node)
        }
    }

    /**
     * ---------------------
     * Utility Method
     * ---------------------
     */
    private fun getSpannableHeading(device: RangeTestDeviceTypeEnum, isTester: Boolean): SpannableStringBuilder {
        // Builds the device name, a newline and the parenthesised role label, then colours only
        // the label. For a 5-character name, the label starts at index 6 (name plus newline), and
        // the span runs from there to the end of the text.
        val spannable = SpannableStringBuilder(getDeviceName(device))
        spannable.append("\n(" + context.getString(if (isTester) R.string.node_1 else R.string.node_2) + ")")
        val start = spannable.indexOf("(" + context.getString(if (isTester) R.string.node_1 else R.string.node_2) + ")")
        // The themed getColor overload exists only from API 23; older versions fall back to the
        // single-argument call.
        val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.greyish_brown_70, null)
        } else {
            resources.getColor(R.color.greyish_brown_70)
        }
        spannable.setSpan(ForegroundColorSpan(color), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * The extender uses its own string resource, and every other device uses its stringRes.
     */
    private fun getDeviceName(device: RangeTestDeviceTypeEnum) = if (device == RangeTestDeviceTypeEnum.Extender) {
        context.getString(R.string.range_test_range_ext)
    } else {
        context.getString(device.stringRes)
    }

    private fun setArrow(arrowImage: AppCompatImageView, color: Int) {
        ImageViewCompat.setImageTintList(arrowImage, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
    }

    /**
     * Gives the tester and the node a two-line heading that marks their role, shows both at full
     * opacity, and resets every other mapped device.
     */
    private fun changeDeviceFocus(tester: RangeTestDeviceTypeEnum, node: RangeTestDeviceTypeEnum) {
        val testerPair = deviceViewMap[tester]
        val nodePair = deviceViewMap[node]
        testerPair?.first?.text = getSpannableHeading(tester, true)
        testerPair?.second?.alpha = 1f
        nodePair?.first?.text = getSpannableHeading(node, false)
        nodePair?.second?.alpha = 1f

        // Each device that is neither tester nor node gets its plain name and half opacity. With
        // three devices, exactly one is dimmed.
        val other = deviceViewMap.filterKeys { (it != tester) && (it != node) }
        other.forEach {
            it.value.first.text = getDeviceName(it.key)
            it.value.second.alpha = 0.5f
        }
    }

    /**
     * ---------------------
     * Public methods
     * ---------------------
     */
    fun initialize(rangeTestSteps: ArrayList<RangeTestStep>?, totalDevices: Int) {
        // A null list returns before anything is removed, so the view keeps whatever it last
        // showed.
        if (rangeTestSteps == null) return
        // Drops any earlier layout, including the ensemble one, before inflating a fresh basic
        // layout. The maps are not cleared here.
        this.removeAllViews()
        binding = LayoutRangeTestResultBinding.inflate(LayoutInflater.from(context))
        addView(binding?.root)
        // Any other device count leaves the fresh layout inflated but without any setup.
        when (totalDevices) {
            2 -> {
                initializeForTwo(rangeTestSteps)
            }
            3 -> {
                initializeForThree(rangeTestSteps)
            }
        }
    }

    fun addRangeExtender(rangeTestResponse: ArrayList<RangeTestResponsePair>?, totalDevices: Int, nodeForTwoDevices: RangeTestDeviceTypeEnum) {
        if (rangeTestResponse == null) return
        // Both maps are emptied so that keys from the earlier layout cannot point at views that
        // are replaced or moved.
        deviceViewMap.clear()
        resultsMap.clear()
        when (totalDevices) {
            2 -> {
                addRangeExtenderForTwo(rangeTestResponse, nodeForTwoDevices)
            }
            3 -> {
                this.removeAllViews()
                bindingEnsemble = LayoutRangeTestResultEnsembleBinding.inflate(LayoutInflater.from(context))
                addView(bindingEnsemble?.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                // The cast holds because addView stored ConstraintLayout LayoutParams, which
                // extend MarginLayoutParams. setMargins takes pixels, so the 64 side margins are
                // not scaled for screen density, and the top and bottom margins are kept.
                val params = bindingEnsemble?.root?.layoutParams as MarginLayoutParams
                params.setMargins(64, params.topMargin, 64, params.bottomMargin)
                // The params are set again so that the view is laid out with the new margins.
                bindingEnsemble?.root?.layoutParams = params
                addRangeExtenderForThree(rangeTestResponse)
            }
        }
    }

    fun setResultForLink(rangeTestResponse: RangeTestResponsePair?, step: RangeTestStep, isMaxView: Boolean) {
        if (rangeTestResponse == null) return
        // A step with no entry in resultsMap leaves both the arrow and the details untouched.
        val currentResult = resultsMap[step]
        val currentArrow = currentResult?.second
        val isSuccess = rangeTestResponse.isSuccessLink()
        if (currentArrow != null) {
            // The arrow turns green when the link succeeded and red when it failed.
            setArrow(currentArrow, if (isSuccess) R.color.frog_green else R.color.lightish_red)
        }
        val currentDeviceDetail = resultsMap[step]?.first
        // The details view becomes visible because the setup methods hide the labels until a
        // result exists.
        currentDeviceDetail?.visibility = View.VISIBLE
        currentDeviceDetail?.initView(
            rangeTestResponse.getRssiStringForResult(context, strengthArray),
            rangeTestResponse.getStrength(),
            isMaxView
        )
    }

    fun updateStep(step: RangeTestStep?, isCompleted: Boolean) {
        // On completion, the step is ignored. Every mapped device is shown at full opacity with
        // its stringRes name and no role label.
        if (isCompleted) {
            for (key in deviceViewMap.keys) {
                deviceViewMap[key]?.first?.text = context.getString(key.stringRes)
                deviceViewMap[key]?.second?.alpha = 1f
            }
        } else {
            // When the test is not complete, a null step does nothing, so the current focus stays.
            if (step != null) {
                changeDeviceFocus(step.tester, step.node)
            }
        }
    }

}
