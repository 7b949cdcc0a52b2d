/*
 * Groups meter-setup enums inside a data class that holds a single string: units and power
 * prefixes, setup-screen steps, phase codes, and validation and error outcomes. Most enums pair an
 * entry with an integer code, a label or resource ids, and their companion lookups return null
 * instead of throwing when nothing matches. The phase enums come in several label styles over
 * shared integer codes. A label from one style is turned into another by going label to value with
 * one enum's getValue, then value to label with another's getLabel.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.R

data class MeterEnumData(val data: String) {

    enum class Power(val value: Int, val unit: String){
        WATT(0,"W"),
        KILO_WATT(1,"kW"),
        MEGA_WATT(2,"MW");
        companion object {
            /**
             * Looks up by position in declaration order, not by the value field. The two agree
             * here because the codes run 0, 1, 2, so getValue(1) gives KILO_WATT. A negative index
             * or one of 3 or more raises ArrayIndexOutOfBoundsException, which is caught and
             * turned into null.
             */
            fun getValue(value: Int) = try {
                values()[value]
            } catch (e : ArrayIndexOutOfBoundsException) { null }
        }
    }

    enum class UnitPrefix(val value: Int, val unit: String){
        KILO(3,"k"),
        MEGA(6,"M"),
        GIGA(9,"G"),
        TERA(12,"T"),
        PETA(15,"P"),
        EXA(18,"E"),
        ZETTA(21,"Z"),
        YOTTA(24,"Y");
        companion object {
            /**
             * Indexes by declaration position, not by the exponent in value. So getValue(0)
             * returns KILO (value 3) and getValue(3) returns TERA (value 12). Indexes below 0 or
             * above 7 give null.
             */
            fun getValue(value: Int) = try {
                values()[value]
            } catch (e : ArrayIndexOutOfBoundsException) { null }
        }
    }

    enum class ReadingUnits(val unit:String){
        WATT("W"),
        WATT_HOUR("Wh");
    }


    enum class ApparentPower(val value: Int, val unit: String){
        VOLT_AMPERE(0,"VA"),
        KILO_VOLT_AMPERE(1,"kVA"),
        MEGA_VOLT_AMPERE(2,"MVA"),
        VOLT(3,"V"),
        KILO_VOLT(4,"kV"),
        AMPERE(5,"A");
        companion object {
            /**
             * Position and value coincide for all six entries (0 to 5), so getValue(4) returns
             * KILO_VOLT; any other index gives null.
             */
            fun getValue(value: Int) = try {
                values()[value]
            } catch (e : ArrayIndexOutOfBoundsException) { null }
        }
    }

    enum class ProductionScreen(val int:Int) {
        CIRCUIT_SWITCH_ON(0),
        CIRCUIT_SWITCH_OFF(1),
        ENABLE_EXPERT(2),
        ENABLE_METER(3),
        FAILED_METER(4),

        ;
        companion object {
            /**
             * Scans for the entry whose int equals findValue, so an unknown code yields null
             * rather than an exception.
             */
            fun from(findValue: Int): ProductionScreen? = values().firstOrNull { it.int == findValue }
        }
    }


    enum class ConsumptionScreen(val int:Int) {
        CONSUMPTION_STEP_1(0),
        CONSUMPTION_STEP_2(1),
        CONSUMPTION_STEP_3(2),
        CONSUMPTION_STEP_4(3),
        CONSUMPTION_STEP_5(4),
        CONSUMPTION_STEP_6(5),

        ENABLE_METER(6),
        ENABLE_EXPERT(7),
        FAILED_EXPERT(8),

    }

    enum class GeneratorScreen(val int: Int) {
        GENERATOR_STEP_1(0),
        GENERATOR_STEP_2(1),
        GENERATOR_STEP_3(2),
        GENERATOR_STEP_4(3),
        ENABLE_METER(4),

    }

    enum class StorageScreen (val int:Int) {
        STORAGE_STEP_1(0),
        STORAGE_STEP_2(1),
        ENABLE_EXPERT(2),
        ENABLE_METER(3),
        FAILED_METER(4)
    }

    enum class MeterEnablingMode(val value : Int){
        EXPERT(0),
        NORMAL(1),
    }

    enum class PhaseType (val value : Int){
        PHASE_ONE(1),
        PHASE_TWO(2),
        PHASE_THREE(3);

        companion object {
            /**
             * A null findValue skips the let block, and null == true is false, so no entry matches
             * and the result is null; from(2) returns PHASE_TWO.
             */
            fun from(findValue: Int?): PhaseType? = values().firstOrNull { type -> findValue?.let { type.value == it }==true  }
        }
    }

    enum class MeterType{
        PRODUCTION,
        CONSUMPTION,
        GENERATOR,

    }

    /**
     * ERROR_NONE is declared first, so its ordinal is 0.
     */
    enum class MeterValidationErrors(){
        ERROR_NONE,

        //Production or PV Meter Errors
        PRODUCTION_POLARITY_ISSUE,
        PRODUCTION_CLOSE_TO_ZERO_ISSUE,
        PRODUCTION_VOLTAGE_LOW_ISSUE,
        PRODUCTION_VOLTAGE_HIGH_ISSUE,


        //Consumption or Load Meter Errors
        CONSUMPTION_POLARITY_ISSUE,
        CONSUMPTION_VOLTAGE_LOW_ISSUE,
        CONSUMPTION_VOLTAGE_HIGH_ISSUE,


        PRODUCTION_NON_ZERO_ISSUE,

    }


    enum class MPUAvoidance {
        MAIN_CIRCUIT_BREAKER,
        MAIN_PANEL_BUS_BAR,
        MAIN_PANEL_DER_BREAKER,
        PV_BREAKER,
        ENCHARGE_BREAKER,
    }

    /**
     * The third phase is coded 4, not 3, so code 3 finds no entry in this enum or in the lookups
     * below that use the same codes.
     */
    enum class PhaseTypeString(val value : Int, val label: String){

        PHASE_NONE(0, "Not Selected"),
        PHASE_ONE(1, "L1(A)"),
        PHASE_TWO(2, "L2(B)"),
        PHASE_THREE(4, "L3(C)");

        companion object {
            /**
             * String.equals(null) is false for every entry, so a null label returns null.
             */
            fun getPhaseType( label: String?): PhaseTypeString? {
               return values().firstOrNull { it.label.equals(label) }
            }

            fun getValue(label:String): Int? {
               return values().firstOrNull{it.label.equals(label)}?.value
            }

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }

            fun getPhaseType(findValue: Int?): PhaseTypeString? = values().firstOrNull { type -> findValue?.let { type.value == it } == true }
        }
    }

    /**
     * Shares codes with PhaseTypeString: PhaseTypeString.getValue("L2(B)") gives 2, and
     * getLabel(2) here gives "ph-b".
     */
    enum class PhaseTypeStringEnvoy(val value : Int, val label: String){
        PHASE_NONE(0, "ph-unk"),
        PHASE_ONE(1, "ph-a"),
        PHASE_TWO(2, "ph-b"),
        PHASE_THREE(4, "ph-c");

        companion object {
            fun getValue(label:String): Int? {
                return values().firstOrNull{it.label.equals(label)}?.value
            }

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }
        }
    }


    /**
     * Two entries share code 0, and firstOrNull picks PHASE_NONE, so getLabel(0) returns null,
     * never "". Both getValue(null) and getValue("") return 0, since a null receiver equals a null
     * label.
     */
    enum class PhaseTypeStringDevice(val value : Int, val label: String?){
        PHASE_NONE(0, null),
        PHASE_NONE_SELECTED(0, ""),
        PHASE_ONE(1, "L1(A)"),
        PHASE_TWO(2, "L2(B)"),
        PHASE_THREE(4, "L3(C)");

        companion object {

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }

            fun getValue(label:String?): Int? {
                return values().firstOrNull{it.label.equals(label)}?.value
            }
        }
    }


    /**
     * Labels repeat, so first declared wins: getValue("ph-a") returns 0 and getValue("ph-c")
     * returns 3. getLabel maps both 3 and 4 to "ph-c", and 0 and 1 to "ph-a".
     */
    enum class PhaseTypeStringEnvoyEncharge(val value : Int, val label: String){
        PHASE_NONE(0, "ph-a"),
        PHASE_ONE(1, "ph-a"),
        PHASE_TWO(2, "ph-b"),
        PHASE_THREE_(3, "ph-c"),
        PHASE_THREE(4, "ph-c");

        companion object {
            fun getValue(label:String): Int? {
                return values().firstOrNull{it.label.equals(label)}?.value
            }

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }
        }
    }


    /**
     * Here the none entries use code 1, so getLabel(1) returns null from PHASE_NONE, not "L1(A)".
     * getValue(null), getValue("") and getValue("L1(A)") all return 1.
     */
    enum class PhaseTypeStringDeviceEncharge(val value : Int, val label: String?){
        PHASE_NONE(1, null),
        PHASE_NONE_SELECTED(1, ""),
        PHASE_ONE(1, "L1(A)"),
        PHASE_TWO(2, "L2(B)"),
        PHASE_THREE(3, "L3(C)");

        companion object {

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }

            fun getValue(label:String?): Int? {
                return values().firstOrNull{it.label.equals(label)}?.value
            }
        }
    }




    /**
     * getValue(null) stops at PHASE_NONE_SELECTED and returns 0. PHASE_NULL is never reached: its
     * null value cannot equal the non-null Int passed to getLabel. getLabel(0) returns null.
     */
    enum class PhaseTypeStringDeviceEnchargeEnvoy(val value : Int?, val label: String?){
        PHASE_NONE_SELECTED(0, null),
        PHASE_NULL(null, null),
        PHASE_ONE(1, "L1(A)"),
        PHASE_TWO(2, "L2(B)"),
        PHASE_THREE(3, "L3(C)");

        companion object {

            fun getLabel(value: Int): String? {
                return values().firstOrNull{it.value==value}?.label
            }

            fun getValue(label:String?): Int? {
                return values().firstOrNull{it.label.equals(label)}?.value
            }
        }
    }




    /**
     * headingRes is a string resource id, bulletPoints a string-array resource id, and showInfo a
     * display flag.
     */
    enum class VerifyCTScreenTypes(
        val headingRes : Int,
        val bulletPoints : Int,
        val showInfo: Boolean
    ) {
        PRODUCTION_METER_CT_VERIFY_SCREEN(
            R.string.prod_verify_ct_heading,
            R.array.prod_verify_ct_bullet_points,
            false
        ),

        /**
         * Both consumption entries share the heading and the flag; only the bullet-point array
         * differs.
         */
        CONSUMPTION_METER_CT_VERIFY_SCREEN_LOAD_SOLAR(
            R.string.cons_verify_ct_heading,
            R.array.cons_verify_ct_bullet_points_load_with_solar,
            true
        ),

        CONSUMPTION_METER_CT_VERIFY_SCREEN_LOAD_ONLY(
            R.string.cons_verify_ct_heading,
            R.array.cons_verify_ct_bullet_points_load_only,
            true
        )
    }


    /**
     * Has no companion lookup, so entries are reached only by name or through the standard valueOf
     * and values.
     */
    enum class ConsumptionMeterError {
        CONSUMPTION_METER_NON_ZERO_PRODUCTION,
        CONSUMPTION_METER_NEGATIVE_READING,
        CONSUMPTION_METER_ZERO_READING,
        CONSUMPTION_METER_HIGHER_VOLTAGE,
        CONSUMPTION_METER_LOWER_VOLTAGE,
        CONSUMPTION_METER_NO_LOAD_INCREASE,
        CONSUMPTION_METER_IMPORT_IS_HIGHER
    }


    /**
     * Its no-error entry is declared last, unlike MeterValidationErrors, where ERROR_NONE comes
     * first.
     */
    enum class DorveRaError {
        PRODUCTION_METER_NEGATIVE_READING,
        PRODUCTION_METER_NEGATIVE_READING_POLARITY,
        PRODUCTION_METER_ZERO_READING,
        PRODUCTION_METER_LOWER_THAN_IT_SHOULD_BE,
        PRODUCTION_METER_UNBALANCED_READING,

        PRODUCTION_METER_LOWER,
        PRODUCTION_METER_HIGHER,

        PRODUCTION_METER_HIGHER_VOLTAGE,
        PRODUCTION_METER_LOWER_VOLTAGE,

        PRODUCTION_METER_NO_ERROR

    }
}
