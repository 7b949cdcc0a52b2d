/*
 * Holds one snapshot of live readings that the constructor stores as raw integers; with no
 * setters, the values stay fixed once the object is built. The scaled getters turn the fixed-point
 * AC and DC fields into doubles by passing each field's fractional-bit count to
 * Utility.Companion.getValueFromQNumber, while the state and counter getters return their ints
 * unchanged. getSerialNumber builds a hex string from the stored int array, and toString prints
 * every raw field on its own line.
 */
package com.dalvaza.installer.model.data.ble;

import com.dalvaza.installer.core.data.ble.MDEGridConn;
import com.dalvaza.installer.core.data.ble.PowerFactors;
import com.dalvaza.installer.utils.Utility;

public class PcuLiveStatistics {

    private int[] serialNumber;

    private MDEGridConn gridconnstate;

    private int plccommstate;

    private int pcuevents;

    private int pcuCounterEvents;

    /**
     * internal int32 will need to divide by 2^10 to get the float value
     */
    private int current;

    /**
     * internal int32 will need to divide by 2^5 to get the float value
     */

    private int voltage;

    /**
     * internal int32 will need to divide by 2^4 to get the float value
     */
    private int power;

    /**
     * internal int32 will need to divide by 2^24 to get the float value
     */
    private int frequency;

    private int apparentPower;

    /**
     * internal int32 will need to divide by 2^4 to get the float value
     */
    private int reactivePower;


    private PowerFactors powerFactors;

    /**
     * internal int32 will need to divide by 2^8 to get the float value
     */
    private int dcCurrent;


    /**
     * internal int32 will need to divide by 2^8 to get the float value
     */
    private int dcVoltage;

    private int dcPower;

    private int temperature;

    private int operatingState;

    private int dalvazaOperatingState;

    /**
     * The array and PowerFactors references are assigned directly without copying, so if the
     * caller later changes the array, getSerialNumber and toString will show the change.
     */
    public PcuLiveStatistics(int[] serial_number, MDEGridConn gridconnstate, int plccommstate, int pcuevents,
                             int pcu_counter_events, int a, int v, int w, int hz, int va,
                             int var, PowerFactors pf, int dca, int dcv, int dcw,
                             int temperature, int operating_state, int dalvaza_operating_state) {
        this.serialNumber = serial_number;
        this.gridconnstate = gridconnstate;
        this.plccommstate = plccommstate;
        this.pcuevents = pcuevents;
        this.pcuCounterEvents = pcu_counter_events;
        this.current = a;
        this.voltage = v;
        this.power = w;
        this.frequency = hz;
        this.apparentPower = va;
        this.reactivePower = var;
        this.powerFactors = pf;
        this.dcCurrent = dca;
        this.dcVoltage = dcv;
        this.dcPower = dcw;
        this.temperature = temperature;
        this.operatingState = operating_state;
        this.dalvazaOperatingState = dalvaza_operating_state;
    }

    /**
     * Appends each int as lowercase hex with no zero padding, except that the value 1 alone
     * becomes "01". For example, {0x12, 0x1, 0x5} gives "12015" and {0x0A} gives "a". A negative
     * int contributes eight hex digits. An empty array leaves the builder null, so the result is
     * null rather than an empty string. A null array throws NullPointerException in the loop.
     */
    public String getSerialNumber() {
        StringBuilder serial_number = null;
        for (int c: serialNumber) {
            if (serial_number == null) {
                serial_number = new StringBuilder();
            }
            if(Integer.toHexString(c).equals("1")) {
                serial_number.append("01");
            }else {
                serial_number.append(Integer.toHexString(c));
            }

        }
        return serial_number!= null ?serial_number.toString(): null;
    }

    @Override
    public String toString() {
        return "PcuLiveStatistics{" +
                "serial_number=" + java.util.Arrays.toString(serialNumber)
                + ", \n gridconnstate=" + gridconnstate
                + ", \n plccommstate=" + plccommstate
                + ", \n pcuevents=" + pcuevents
                + ", \n pcu_counter_events=" + pcuCounterEvents
                + ", \n A=" + current
                + ", \n V=" + voltage
                + ", \n W=" + power
                + ", \n Hz=" + frequency
                + ", \n VA=" + apparentPower
                + ", \n VAr=" + reactivePower
                + ", \n PF=" + powerFactors
                + ", \n DCA=" + dcCurrent
                + ", \n DCV=" + dcVoltage
                + ", \n DCW=" + dcPower
                + ", \n Temperature=" + temperature
                + ", \n Operating_State=" + operatingState
                + ", \n Dalvaza_Operating_State=" + dalvazaOperatingState + '}';
    }

    /**
     * Passes 10 fractional bits, matching the 2^10 divisor in the field note, so a raw 2048 reads
     * as 2.0.
     */
    public double getA() {
        return Utility.Companion.getValueFromQNumber(current, 10);
    }

    /**
     * DC current and DC voltage both use 8 fractional bits, so a raw 256 reads as 1.0 in either
     * getter.
     */
    public double getDca() {
        return Utility.Companion.getValueFromQNumber(dcCurrent, 8);
    }

    public double getDcv() {
        return Utility.Companion.getValueFromQNumber(dcVoltage, 8);
    }

    public int getDalvazaOperatingState() {
        return dalvazaOperatingState;
    }

    /**
     * With the 2^24 divisor from the field note, only 7 integer bits remain in an int32, so the
     * largest positive reading is just under 128.
     */
    public double getHz() {
        return Utility.Companion.getValueFromQNumber(frequency, 24);
    }

    public int getOperatingState() {
        return operatingState;
    }

    public int getPcuCounterEvents() {
        return pcuCounterEvents;
    }

    public int getPlccommstate() {
        return plccommstate;
    }

    /**
     * Uses 5 fractional bits, so a raw 7680 reads as 240.0 (7680 / 32).
     */
    public double getV() {
        return Utility.Companion.getValueFromQNumber(voltage, 5);
    }

    /**
     * Uses the same 4-bit scaling as getW, so a raw 16000 reads as 1000.0 in either getter.
     */
    public double getVAr() {
        return Utility.Companion.getValueFromQNumber(reactivePower, 4);
    }

    public double getW() {
       return Utility.Companion.getValueFromQNumber(power, 4);
    }
}
