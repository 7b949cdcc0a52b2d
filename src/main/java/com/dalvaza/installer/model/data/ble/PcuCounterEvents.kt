/*
 * Maps a 32-bit counter-event word, one flag per bit, to enum entries. getForId matches a whole
 * word against a single entry, while processError splits a word into every entry whose bit is set,
 * in declaration order. Both text getters resolve optional string resources through a
 * caller-supplied Context and yield null when either is missing.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import java.util.LinkedList

/**
 * Each id holds exactly one bit, so every entry can be tested on its own with a bitwise and.
 */
enum class PcuCounterEvents(
    val id: Int,
    @StringRes val displayStringId: Int? = null,
    @StringRes val infoStringId: Int? = null
) {

    PCU_COUNTER_EVENTS_BIT_MASK_GND_FAULT(0x00001),
    PCU_COUNTER_EVENTS_BIT_MASK_DC_OV(0x00002),
    PCU_COUNTER_EVENTS_BIT_MASK_AC_DISCONNECT_OPEN(0x00004),
    PCU_COUNTER_EVENTS_BIT_MASK_DC_DISCONNECT_OPEN(0x00008),
    PCU_COUNTER_EVENTS_BIT_MASK_GRID_DISCONNECT(0x00010),
    PCU_COUNTER_EVENTS_BIT_MASK_CABINET_OPEN(0x00020),
    PCU_COUNTER_EVENTS_BIT_MASK_MANUAL_SHUTDOWN(0x00040),
    PCU_COUNTER_EVENTS_BIT_MASK_OVER_TEMP(0x00080),
    PCU_COUNTER_EVENTS_BIT_MASK_OVER_FREQ(0x00100),
    PCU_COUNTER_EVENTS_BIT_MASK_UNDER_FREQ(0x00200),
    PCU_COUNTER_EVENTS_BIT_MASK_AC_OVER_VOLT(0x00400),
    PCU_COUNTER_EVENTS_BIT_MASK_AC_UNDER_VOLT(0x00800),
    PCU_COUNTER_EVENTS_BIT_MASK_BLOWN_FUSE(0x01000),
    PCU_COUNTER_EVENTS_BIT_MASK_UNDER_TEMP(0x02000),
    PCU_COUNTER_EVENTS_BIT_MASK_MEMORY_ERR(0x04000),
    PCU_COUNTER_EVENTS_BIT_MASK_HARDWARE_FAILURE(0x08000),
    PCU_COUNTER_EVENTS_BIT_MASK_SPO(0x10000),
    PCU_COUNTER_EVENTS_BIT_MASK_SSO(0x20000),
    PCU_COUNTER_EVENTS_BIT_MASK_STO(0x40000),
    PCU_COUNTER_EVENTS_BIT_MASK_UO(0x80000),
    PCU_COUNTER_EVENTS_BIT_MASK_DCA(0x100000),
    PCU_COUNTER_EVENTS_BIT_MASK_HSD(0x200000),
    PCU_COUNTER_EVENTS_BIT_MASK_ETC(0x400000),
    PCU_COUNTER_EVENTS_BIT_MASK_VOV(0x800000),
    PCU_COUNTER_EVENTS_BIT_MASK_MCO(0x1000000),
    PCU_COUNTER_EVENTS_BIT_MASK_FLT9(0x2000000),
    PCU_COUNTER_EVENTS_BIT_MASK_FLT10(0x4000000),
    PCU_COUNTER_EVENTS_BIT_MASK_PSE1(0x8000000),
    PCU_COUNTER_EVENTS_BIT_MASK_PSE2(0x10000000),
    PCU_COUNTER_EVENTS_BIT_MASK_ADC_SAT(0x20000000),
    PCU_COUNTER_EVENTS_BIT_MASK_VIN_OV(0x40000000),
    /**
     * -0x80000000 is Int.MIN_VALUE, whose bit pattern is 0x80000000, so this entry tests bit 31 of
     * a signed Int.
     */
    PCU_COUNTER_EVENTS_BIT_MASK_VIN_UV(-0x80000000);

    fun getDisplayText(context: Context?): String?{
        return if(displayStringId != null && context!=null) context.getString(displayStringId) else null
    }

    fun getInfoText(context: Context?): String?{
        return if(infoStringId != null && context!=null) context.getString(infoStringId) else null
    }

    companion object{

        /**
         * Uses exact equality, not a bit test: 0x00080 returns OVER_TEMP, but a combined word such
         * as 0x00082 matches no entry and returns null.
         */
        fun getForId(receivedId: Int): PcuCounterEvents?{
            values().forEach{events->
                if(receivedId == events.id){
                    return events
                }
            }
            return null
        }

        /**
         * A null integer or a null context gives an empty list. Example: 0x00082 has bits 0x02 and
         * 0x80 set, giving [DC_OV, OVER_TEMP].
         */
        fun processError(context : Context?, integer: Int?): List<PcuCounterEvents>{
            val list = LinkedList<PcuCounterEvents>()
            integer?.let { inputInt->
                if(context != null){
                    values().forEach { event->
                        if(inputInt and event.id != 0){
                            list.add(event)
                        }

                    }
                }
            }
            return list
        }

    }

}
