/*
 * Pairs each generator control type with a display string resource and a numeric code, and finds a
 * type from either one, giving null when nothing matches.
 */
package com.dalvaza.installer.view.systems.daltenor.generator

import android.content.Context

import com.dalvaza.installer.R

enum class GeneratorControlTypeOptions(val stringRes: Int,val number:Int) {

    TWO_WIRE(R.string.generator_control_type_2_wire,0),
    UTILITY_SENSE(R.string.generator_control_type_utility_sense,1);


    fun getText(context: Context) : String {
        return context.getString(stringRes)
    }


    companion object {
        /**
         * Compares against localized text, so the match depends on the context's current locale.
         */
        fun getEnum(context: Context, string: String): GeneratorControlTypeOptions? {
            return GeneratorControlTypeOptions.values().find { it.getText(context) == string }
        }

        fun getEnumFromNumber(num: Int): GeneratorControlTypeOptions? {
            return values().find { it.number == num }
        }
    }
}
