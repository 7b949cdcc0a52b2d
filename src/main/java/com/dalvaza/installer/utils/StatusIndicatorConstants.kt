/*
 * Maps integer status codes to blink patterns for a status indicator view. Each pattern pairs a
 * list of timed periods with a localized label. getFlashPattern chooses a colour resource and one
 * of six period builders for each code 0–18; any other code gets a solid pale colour and the "na"
 * string. Each builder returns a new list of FlashPeriod entries: duration in ms, on/off flag,
 * colour and, for pulses, an animation marker. A null colour falls back to the builder's own
 * default. Every code passes true as FlashPattern's second argument.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.StatusIndicatorView.AnimationStatus
import com.dalvaza.installer.view.custom.StatusIndicatorView.FlashPattern

class StatusIndicatorConstants {

    companion object {

        /**
         * Colours and strings are resolved against the context on every call, so the result
         * follows that context's theme and locale.
         */
        fun getFlashPattern(
            context: Context,
            status: Int
        ): FlashPattern {
            return when (status) {
                // Codes 0 and 8 both use the double flash and differ only in colour, salmon for 0
                // and marigold for 8.
                0 -> FlashPattern(
                    getDoubleFlash(ContextCompat.getColor(context, R.color.salmon)),
                    true,
                    context.getString(R.string._0_error_needs_service)
                )
                1 -> FlashPattern(
                    getSoftPulse(ContextCompat.getColor(context, R.color.salmon)),
                    true,
                    context.getString(R.string._1_bmu_l1_error)
                )
                2 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._2_high_temperature)
                )
                3 -> FlashPattern(
                    getTripleFlash(ContextCompat.getColor(context, R.color.salmon)),
                    true,
                    context.getString(R.string._3_dc_switch_off)
                )
                // Codes 4 to 7 all use the single flash and differ only in colour: marigold,
                // turquoise blue, seafoam blue and salmon.
                4 -> FlashPattern(
                    getSingleFlash(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._4_no_comms_with_envoy)
                )
                5 -> FlashPattern(
                    getSingleFlash(ContextCompat.getColor(context, R.color.turquoise_blue)),
                    true,
                    context.getString(R.string._5_comms_connected_but_not_challenged)
                )
                6 -> FlashPattern(
                    getSingleFlash(ContextCompat.getColor(context, R.color.seafoam_blue)),
                    true,
                    context.getString(R.string._6_comms_connected_and_challenged)
                )
                7 -> FlashPattern(
                    getSingleFlash(ContextCompat.getColor(context, R.color.salmon)),
                    true,
                    context.getString(R.string._7_upgrade_fail)
                )
                8 -> FlashPattern(
                    getDoubleFlash(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._8_bc_update_in_progress)
                )
                9 -> FlashPattern(
                    getTripleFlash(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._9_bmu_update_in_progress)
                )
                10 -> FlashPattern(
                    getOneSecondFlash(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._10_pcu_update_in_progress)
                )
                11 -> FlashPattern(
                    getSoftPulse(ContextCompat.getColor(context, R.color.marigold)),
                    true,
                    context.getString(R.string._11_sleep_mode)
                )
                12 -> FlashPattern(
                    getSoftPulse(ContextCompat.getColor(context, R.color.seafoam_blue)),
                    true,
                    context.getString(R.string._12_charging)
                )
                13 -> FlashPattern(
                    getSoftPulse(ContextCompat.getColor(context, R.color.turquoise_blue)),
                    true,
                    context.getString(R.string.discharging)
                )
                // Codes 14 to 17 all use the solid flash, with one colour for each state-of-charge
                // band.
                14 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.seafoam_blue)),
                    true,
                    context.getString(R.string._14_75_to_100_percent_soc)
                )
                15 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.seafoam_blue_two)),
                    true,
                    context.getString(R.string._15_50_to_75_percent_soc)
                )
                16 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.aqua_marine)),
                    true,
                    context.getString(R.string._16_25_to_50_percent_soc)
                )
                17 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.turquoise_blue)),
                    true,
                    context.getString(R.string._17_0_to_25_SOC)
                )
                18 -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.salmon)),
                    true,
                    context.getString(R.string._18_system_up)
                )
                else -> FlashPattern(
                    getSolidFlash(ContextCompat.getColor(context, R.color.very_light_pink_three)),
                    true,
                    context.getString(R.string.na)
                )
            }
        }

        /**
         * Holds a single 150 ms on period with no off entry. A null colour falls back to red.
         */
        fun getSolidFlash(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.RED
                )
            )
        }

        /**
         * One cycle is 1000 ms: 150 ms on, then 850 ms off.
         */
        fun getSingleFlash(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.RED
                ),
                FlashPattern.FlashPeriod(
                    850L,
                    false,
                    color
                        ?: Color.RED
                )
            )
        }

        /**
         * Two 150 ms on blinks separated by 150 ms off, then 550 ms off: 150+150+150+550 = 1000
         * ms. A null colour falls back to green.
         */
        fun getDoubleFlash(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.GREEN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    false,
                    color
                        ?: Color.GREEN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.GREEN
                ),
                FlashPattern.FlashPeriod(
                    550L,
                    false,
                    color
                        ?: Color.GREEN
                )
            )
        }

        /**
         * Three 150 ms on blinks with 150 ms gaps, then 250 ms off: 5×150+250 = 1000 ms. A null
         * colour falls back to cyan.
         */
        fun getTripleFlash(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.CYAN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    false,
                    color
                        ?: Color.CYAN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.CYAN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    false,
                    color
                        ?: Color.CYAN
                ),
                FlashPattern.FlashPeriod(
                    150L,
                    true,
                    color
                        ?: Color.CYAN
                ),
                FlashPattern.FlashPeriod(
                    250L,
                    false,
                    color
                        ?: Color.CYAN
                )
            )
        }

        /**
         * A slow blink of 1000 ms on and 1000 ms off, 2000 ms per cycle. A null colour falls back
         * to red.
         */
        fun getOneSecondFlash(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    1000L,
                    true,
                    color
                        ?: Color.RED
                ),
                FlashPattern.FlashPeriod(
                    1000L,
                    false,
                    color
                        ?: Color.RED
                )
            )
        }

        /**
         * A 4000 ms cycle: the colour rises over 2000 ms with ALPHA_UP, then falls over 2000 ms
         * with ALPHA_DOWN. A null colour falls back to red.
         */
        fun getSoftPulse(color: Int?): ArrayList<FlashPattern.FlashPeriod> {
            return arrayListOf(
                FlashPattern.FlashPeriod(
                    2000L,
                    true,
                    color
                        ?: Color.RED,
                    animation = AnimationStatus.ALPHA_UP
                ),
                FlashPattern.FlashPeriod(
                    2000L,
                    false,
                    color
                        ?: Color.RED,
                    animation = AnimationStatus.ALPHA_DOWN
                )
            )
        }

        /**
         * Has the same shape as getSoftPulse but a fixed yellow colour, and it is built once as a
         * single shared list instead of a new list per call.
         */
        private val yellowPulse = arrayListOf(
            FlashPattern.FlashPeriod(
                2000L,
                true,
                Color.YELLOW,
                animation = AnimationStatus.ALPHA_UP
            ),
            FlashPattern.FlashPeriod(
                2000L,
                false,
                Color.YELLOW,
                animation = AnimationStatus.ALPHA_DOWN
            )
        )
    }
}
