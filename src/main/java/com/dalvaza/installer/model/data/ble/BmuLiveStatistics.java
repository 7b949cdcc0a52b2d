/*
 * Plain holder for eighteen int readings, stored exactly as passed with no scaling, unit
 * conversion or range check. The fields are public and mutable, and each getter returns its field
 * unchanged, so any conversion to physical units happens elsewhere. toString renders every field
 * for inspection, one per line.
 */
package com.dalvaza.installer.model.data.ble;

public class BmuLiveStatistics {

    /**
     * Field names keep their mixed-case and underscore spelling, and each getter's name follows
     * it, for example getSoC and getBat_pack_volt.
     */
    public int SoC;
    public int SoH;
    public int bmu_state;
    public int bmu_error_code;
    public int bat_pack_volt;
    public int bat_pack_curr;
    public int chg_dem_curr;
    public int dchg_dem_curr;
    public int chg_proh;
    public int dchg_proh;
    public int bat_min_cell_volt;
    public int bat_max_cell_volt;
    public int bmu_temp;
    public int bmu_fet_temp;
    public int bat_min_cell_temp;
    public int bat_max_cell_temp;
    public int bat_cum_wh_chg;
    public int bat_cum_wh_dchg;

    /**
     * Eighteen int parameters in the same order as the field declarations. Since every argument
     * has the same type, passing two readings in swapped positions compiles silently, so callers
     * must match this order exactly.
     */
    public BmuLiveStatistics(int SoC, int SoH, int bmu_state, int bmu_error_code,
                             int bat_pack_volt, int bat_pack_curr, int chg_dem_curr,
                             int dchg_dem_curr, int chg_proh, int dchg_proh, int bat_min_cell_volt,
                             int bat_max_cell_volt, int bmu_temp, int bmu_fet_temp, int bat_min_cell_temp,
                             int bat_max_cell_temp, int bat_cum_wh_chg, int bat_cum_wh_dchg) {
        this.SoC = SoC;
        this.SoH = SoH;
        this.bmu_state = bmu_state;
        this.bmu_error_code = bmu_error_code;
        this.bat_pack_volt = bat_pack_volt;
        this.bat_pack_curr = bat_pack_curr;
        this.chg_dem_curr = chg_dem_curr;
        this.dchg_dem_curr = dchg_dem_curr;
        this.chg_proh = chg_proh;
        this.dchg_proh = dchg_proh;
        this.bat_min_cell_volt = bat_min_cell_volt;
        this.bat_max_cell_volt = bat_max_cell_volt;
        this.bmu_temp = bmu_temp;
        this.bmu_fet_temp = bmu_fet_temp;
        this.bat_min_cell_temp = bat_min_cell_temp;
        this.bat_max_cell_temp = bat_max_cell_temp;
        this.bat_cum_wh_chg = bat_cum_wh_chg;
        this.bat_cum_wh_dchg = bat_cum_wh_dchg;
    }

    /**
     * The getters are listed alphabetically rather than in field or constructor order, so use the
     * names, not their position, to find the matching field.
     */
    public int getBat_cum_wh_chg() {
        return bat_cum_wh_chg;
    }

    public int getBat_cum_wh_dchg() {
        return bat_cum_wh_dchg;
    }

    public int getBat_max_cell_temp() {
        return bat_max_cell_temp;
    }

    public int getBat_max_cell_volt() {
        return bat_max_cell_volt;
    }

    public int getBat_min_cell_temp() {
        return bat_min_cell_temp;
    }

    public int getBat_min_cell_volt() {
        return bat_min_cell_volt;
    }

    public int getBat_pack_curr() {
        return bat_pack_curr;
    }

    public int getBat_pack_volt() {
        return bat_pack_volt;
    }

    public int getBmu_error_code() {
        return bmu_error_code;
    }

    public int getBmu_fet_temp() {
        return bmu_fet_temp;
    }

    public int getBmu_state() {
        return bmu_state;
    }

    public int getBmu_temp() {
        return bmu_temp;
    }

    public int getChg_dem_curr() {
        return chg_dem_curr;
    }

    public int getChg_proh() {
        return chg_proh;
    }

    public int getDchg_dem_curr() {
        return dchg_dem_curr;
    }

    public int getDchg_proh() {
        return dchg_proh;
    }

    public int getSoC() {
        return SoC;
    }

    public int getSoH() {
        return SoH;
    }

    @Override
    public String toString() {
        // A comma, newline and space follow each value, so every field after the first starts its
        // own line. For example, SoC 80 and SoH 95 begin the output as "BmuLiveStatistics{SoC=80,
        // " followed by a line " SoH=95, ", and the last line ends with "}".
        return "BmuLiveStatistics{" +
                "SoC=" + SoC +
                ", \n SoH=" + SoH +
                ", \n bmu_state=" + bmu_state +
                ", \n bmu_error_code=" + bmu_error_code +
                ", \n bat_pack_volt=" + bat_pack_volt +
                ", \n bat_pack_curr=" + bat_pack_curr +
                ", \n chg_dem_curr=" + chg_dem_curr +
                ", \n dchg_dem_curr=" + dchg_dem_curr +
                ", \n chg_proh=" + chg_proh +
                ", \n dchg_proh=" + dchg_proh +
                ", \n bat_min_cell_volt=" + bat_min_cell_volt +
                ", \n bat_max_cell_volt=" + bat_max_cell_volt +
                ", \n bmu_temp=" + bmu_temp +
                ", \n bmu_fet_temp=" + bmu_fet_temp +
                ", \n bat_min_cell_temp=" + bat_min_cell_temp +
                ", \n bat_max_cell_temp=" + bat_max_cell_temp +
                ", \n bat_cum_wh_chg=" + bat_cum_wh_chg +
                ", \n bat_cum_wh_dchg=" + bat_cum_wh_dchg +
                '}';
    }
}
