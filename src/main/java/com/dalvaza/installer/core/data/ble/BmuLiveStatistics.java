/*
 * Holds one immutable snapshot of eighteen integer readings for a battery pack and its cells,
 * handed in all at once through the constructor. Nothing can change the values after construction.
 * Five of them can be read back through getters, and toString prints all eighteen.
 */
package com.dalvaza.installer.core.data.ble;

public class BmuLiveStatistics {

    private int soc;

    private int soh;

    private  int bmuState;

    private int bmuErrorCode;

    private int batPackVolt;

    private int batPackCurr;

    private int chgDemCurr;

    private int dchgDemCurr;

    private int chgProh;

    private int dchgProh;

    private int batMinCellVolt;

    private int batMaxCellVolt;

    private int bmuTemp;

    private int bmuFetTemp;

    private int batMinCellTemp;

    private int batMaxCellTemp;

    private int batCumWhChg;

    private int batCumWhDchg;

    /**
     * Every parameter is an int, so the compiler cannot catch arguments passed in the wrong order.
     * Each one is stored into the field at the same position, so callers must keep exactly this
     * order. The values are stored as given, with no range check or unit conversion.
     */
    public BmuLiveStatistics(int soC, int soH, int bmu_state, int bmu_error_code,
                             int bat_pack_volt, int bat_pack_curr, int chg_dem_curr, int dchg_dem_curr,
                             int chg_proh, int dchg_proh, int bat_min_cell_volt, int bat_max_cell_volt,
                             int bmu_temp, int bmu_fet_temp, int bat_min_cell_temp, int bat_max_cell_temp,
                             int bat_cum_wh_chg, int bat_cum_wh_dchg) {
        soc = soC;
        soh = soH;
        this.bmuState = bmu_state;
        this.bmuErrorCode = bmu_error_code;
        this.batPackVolt = bat_pack_volt;
        this.batPackCurr = bat_pack_curr;
        this.chgDemCurr = chg_dem_curr;
        this.dchgDemCurr = dchg_dem_curr;
        this.chgProh = chg_proh;
        this.dchgProh = dchg_proh;
        this.batMinCellVolt = bat_min_cell_volt;
        this.batMaxCellVolt = bat_max_cell_volt;
        this.bmuTemp = bmu_temp;
        this.bmuFetTemp = bmu_fet_temp;
        this.batMinCellTemp = bat_min_cell_temp;
        this.batMaxCellTemp = bat_max_cell_temp;
        this.batCumWhChg = bat_cum_wh_chg;
        this.batCumWhDchg = bat_cum_wh_dchg;
    }

    /**
     * Puts each field after the first on its own line by starting its entry with a comma, a
     * newline and a space. The labels use the snake_case parameter names rather than the field
     * names, which suits log output that is read line by line.
     */
    @Override
    public String toString() {
        return "BmuLiveStatistics{" +
                "SoC=" + soc +
                ", \n SoH=" + soh +
                ", \n bmu_state=" + bmuState +
                ", \n bmu_error_code=" + bmuErrorCode +
                ", \n bat_pack_volt=" + batPackVolt +
                ", \n bat_pack_curr=" + batPackCurr +
                ", \n chg_dem_curr=" + chgDemCurr +
                ", \n dchg_dem_curr=" + dchgDemCurr +
                ", \n chg_proh=" + chgProh +
                ", \n dchg_proh=" + dchgProh +
                ", \n bat_min_cell_volt=" + batMinCellVolt +
                ", \n bat_max_cell_volt=" + batMaxCellVolt +
                ", \n bmu_temp=" + bmuTemp +
                ", \n bmu_fet_temp=" + bmuFetTemp +
                ", \n bat_min_cell_temp=" + batMinCellTemp +
                ", \n bat_max_cell_temp=" + batMaxCellTemp +
                ", \n bat_cum_wh_chg=" + batCumWhChg +
                ", \n bat_cum_wh_dchg=" + batCumWhDchg +
                '}';
    }

    /**
     * Only soc, soh, bmuState, bmuErrorCode and batPackCurr have getters. The other thirteen
     * fields can be seen only in the toString output.
     */
    public int getSoc() {
        return soc;
    }

    public int getSoh() {
        return soh;
    }

    public int getBmuState() {
        return bmuState;
    }

    public int getBmuErrorCode() {
        return bmuErrorCode;
    }

    public int getBatPackCurr() {
        return batPackCurr;
    }

}
