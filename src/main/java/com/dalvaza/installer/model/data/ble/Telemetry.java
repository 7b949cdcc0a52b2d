/*
 * Holds one telemetry snapshot whose fields are set once in the constructor and never changed.
 * getGridState reduces the grid regulatory flags to one of three GridState values, and each value
 * turns into display text only when a Context is passed to getString. Readings stay as plain ints
 * until a getter converts them to doubles.
 */
package com.dalvaza.installer.model.data.ble;

import android.content.Context;

import com.dalvaza.installer.R;

/**
 * Snapshot of Solrovo-side telemetry. Voltages and frequencies are kept in thousandths and scaled
 * in the getters. Flag and state fields are returned raw.
 */
public class Telemetry {

    /**
     * Bit masks tested against gridRegulatoryFlags in getGridState. They are package-private, so
     * other classes in this package can test the same bits.
     */
    static final int SHUTDOWN_FLAG_REGULATORY = 0x01;
    static final int SHUTDOWN_FLAG_RECONNECTING = 0x02;
    /**
     * Each constant stores an Android string resource id, which is looked up only when getString
     * is called, so the enum itself holds no Context.
     */
    public enum GridState {
        NO_GRID(R.string.no_grid),
        GIRD_IS_BACK(R.string.grid_is_back),
        GRID_IS_GOOD(R.string.grid_is_good);

        private int stringId;

        GridState(int stringId) {
            this.stringId = stringId;
        }

        /**
         * Any exception during the lookup, such as a missing resource or a null context, is caught
         * and returned as null, so callers must handle a null string.
         */
        public String getString(Context context) {
            try {
                return context.getString(stringId);
            } catch (Exception e) {
                return null;
            }
        }
    }
    private int gridACL1V;

    private int gridACL2V;

    private int gridACL1L2V;

    private int gridACFreq;

    private int atsTemperature;

    private int e3Temperature;

    private int comacl1V;

    private int comAcL2V;

    private int comAcL1L2V;

    private int comAcFreq;

    private int generatorACL1L2V;

    private int generatorACFreq;

    private int isSyncToGridPossible;

    private int epErrorFlags;

    private int epWarningFlags;

    private int epCurrentState;

    private int epRelayState;

    /**
     * Only bits 0 and 1 affect getGridState; any higher bits are kept and printed but play no part
     * in choosing the state.
     */
    private int gridRegulatoryFlags;

    private int offgridReasonFlags;

    private int midTemperature;

    private int genACL1V;

    private int genACL2V;

    private int genACL1L2V;

    private int genACFreq;

    private int genThdSqInv;

    private int genStatus;

    private int isSyncToGenPossible;

    private int genRegulatoryFlags;

    /**
     * All 28 values are stored exactly as received, in parameter order, with no checks; scaling
     * happens only in the getters.
     */
    public Telemetry(int grid_AC_L1_V, int grid_AC_L2_V, int grid_AC_L1L2_V, int grid_AC_Freq, int ATS_Temperature, int e3_Temperature, int com_AC_L1_V, int com_AC_L2_V, int com_AC_L1L2_V, int com_AC_Freq, int generator_AC_L1L2_V, int generator_AC_Freq, int is_sync_to_grid_possible, int ep_Error_Flags, int ep_Warning_Flags, int ep_Current_State, int ep_Relay_State, int grid_reg_flag, int offgrid_reason_flag, int mid_temp, int gen_ac_l1_v, int gen_ac_l2_v, int gen_ac_l1l2_v, int gen_ac_freq, int thd, int gen_status, int gen_is_sync_to_possible, int gen_reg_flag) {
        this.gridACL1V = grid_AC_L1_V;
        this.gridACL2V = grid_AC_L2_V;
        this.gridACL1L2V = grid_AC_L1L2_V;
        this.gridACFreq = grid_AC_Freq;
        this.atsTemperature = ATS_Temperature;
        this.e3Temperature = e3_Temperature;
        this.comacl1V = com_AC_L1_V;
        this.comAcL2V = com_AC_L2_V;
        this.comAcL1L2V = com_AC_L1L2_V;
        this.comAcFreq = com_AC_Freq;
        this.generatorACL1L2V = generator_AC_L1L2_V;
        this.generatorACFreq = generator_AC_Freq;
        this.isSyncToGridPossible = is_sync_to_grid_possible;
        this.epErrorFlags = ep_Error_Flags;
        this.epWarningFlags = ep_Warning_Flags;
        this.epCurrentState = ep_Current_State;
        this.epRelayState = ep_Relay_State;
        this.gridRegulatoryFlags = grid_reg_flag;
        this.offgridReasonFlags = offgrid_reason_flag;
        this.midTemperature = mid_temp;
        this.genACL1V = gen_ac_l1_v;
        this.genACL2V = gen_ac_l2_v;
        this.genACL1L2V = gen_ac_l1l2_v;
        this.genACFreq = gen_ac_freq;
        this.genThdSqInv = thd;
        this.genStatus = gen_status;
        this.isSyncToGenPossible = gen_is_sync_to_possible;
        this.genRegulatoryFlags = gen_reg_flag;
    }

    /**
     * The reconnecting bit is tested before the shutdown bit, so flags 0x03 give GIRD_IS_BACK,
     * 0x01 gives NO_GRID, and 0x00, or a value with only higher bits such as 0x04, gives
     * GRID_IS_GOOD. Each masked result is either 0 or the mask itself, so the "> 0" test works as
     * a plain bit test even when the flags int is negative.
     */
    public GridState getGridState() {
        // Grid regulatory flags bit 0: regulatory shutdown
        int regulatoryShutDown = gridRegulatoryFlags & SHUTDOWN_FLAG_REGULATORY;
        // Grid regulatory flags bit 1: grid condition recovered, reconnecting
        int regulatoryReconnecting = gridRegulatoryFlags & SHUTDOWN_FLAG_RECONNECTING;

        if (regulatoryReconnecting > 0) {
            return Telemetry.GridState.GIRD_IS_BACK ;
        } else if (regulatoryShutDown > 0) {
            return Telemetry.GridState.NO_GRID ;
        } else {
            return Telemetry.GridState.GRID_IS_GOOD ;
        }
    }

    /**
     * Prints the stored integers without scaling, so a voltage held as 240000 appears here as
     * 240000, while its getter returns 240.0.
     */
    @Override
    public String toString() {
        return "Telemetry{" +
                "Grid_AC_L1_V=" + gridACL1V +
                ", Grid_AC_L2_V=" + gridACL2V+
                ", Grid_AC_L1L2_V=" + gridACL1L2V+
                ", Grid_AC_Freq=" + gridACFreq+
                ", ATS_Temperature=" + atsTemperature+
                ", E3_Temperature=" + e3Temperature+
                ", COM_AC_L1_V=" + comacl1V +
                ", COM_AC_L2_V=" + comAcL2V +
                ", COM_AC_L1L2_V=" + comAcL1L2V +
                ", COM_AC_Freq=" + comAcFreq+
                ", Generator_AC_L1L2_V=" + generatorACL1L2V +
                ", Generator_AC_Freq=" + generatorACFreq +
                ", is_sync_to_grid_possible=" + isSyncToGridPossible+
                ", EP_Error_Flags=" + epErrorFlags+
                ", EP_Warning_Flags=" + epWarningFlags+
                ", EP_Current_State=" + epCurrentState+
                ", EP_Relay_State=" + epRelayState +
                ", grid_regulatory_flags=" + gridRegulatoryFlags +
                ", offgrid_reason_flags=" + offgridReasonFlags +
                ", MID_Temperature=" + midTemperature +
                ", Gen_AC_L1_V=" + genACL1V +
                ", Gen_AC_L2_V=" + genACL2V +
                ", Gen_AC_L1L2_V=" + genACL1L2V +
                ", Gen_AC_Freq=" + genACFreq +
                ", Gen_thd_sq_inv=" + genThdSqInv +
                ", Gen_Status=" + genStatus +
                ", is_sync_to_gen_possible=" + isSyncToGenPossible +
                ", gen_regulatory_flags=" + genRegulatoryFlags + '}';
    }

    /**
     * The cast to double comes before the division, so the fraction survives: 59950 gives 59.95,
     * where integer division would give 59.
     */
    public double getComAcFreq() {
        return (double) comAcFreq / 1000;
    }

    public double getComAcL2V() {
        return (double) comAcL2V / 1000;
    }

    public double getComacl1V() {
        return (double) comacl1V / 1000;
    }

    public int getEpCurrentState() {
        return epCurrentState;
    }

    public int getEpErrorFlags() {
        return epErrorFlags;
    }

    public int getEpRelayState() {
        return epRelayState;
    }

    /**
     * Generator readings use the same thousandths scaling as the grid and COM readings, so a raw
     * 60000 reads as 60.0.
     */
    public double getGenACFreq() {
        return (double) genACFreq / 1000;
    }

    public double getGenACL1V() {
        return (double) genACL1V / 1000;
    }

    public double getGenACL2V() {
        return (double) genACL2V / 1000;
    }

    public double getGridACFreq() {
        return (double) gridACFreq / 1000;
    }

    /**
     * For example, a raw 120500 reads as 120.5.
     */
    public double getGridACL1V() {
        return (double) gridACL1V / 1000;
    }

    public double getGridACL2V() {
        return (double) gridACL2V / 1000;
    }
}
