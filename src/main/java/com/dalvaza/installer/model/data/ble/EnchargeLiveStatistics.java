/*
 * Holds one snapshot of live statistics: a BMU statistics object, an array of PCU statistics and
 * several int readings, all set in the constructor. The class has no setters, and toString prints
 * each field on its own line. getDerivedEnchargeState reduces encinternalstate to a two-bit code.
 */
package com.dalvaza.installer.model.data.ble;

import com.dalvaza.installer.core.data.ble.BmuLiveStatistics;

import java.util.Arrays;

public class EnchargeLiveStatistics {

    BmuLiveStatistics bmuLiveStatistics;
    PcuLiveStatistics[] pcuLiveStatistics;
    int aggregatedPow;
    int numActivePCUs;
    int ledStatus;
    int encgridstate, encinternalstate;

    public EnchargeLiveStatistics(BmuLiveStatistics bmuLiveStatistics, PcuLiveStatistics[] pcuLiveStatistics, int aggregatedPow, int numActivePCUs, int ledStatus, int encgridstate, int encinternalstate) {
        this.bmuLiveStatistics = bmuLiveStatistics;
        this.pcuLiveStatistics = pcuLiveStatistics;
        this.aggregatedPow = aggregatedPow;
        this.numActivePCUs = numActivePCUs;
        this.ledStatus = ledStatus;
        this.encgridstate = encgridstate;
        this.encinternalstate = encinternalstate;
    }

    @Override
    public String toString() {
        return "EnchargeLiveStatistics{" +
                "bmu_live_stats=" + bmuLiveStatistics +
                ", \n pcu_live_stats=" + Arrays.toString(pcuLiveStatistics) +
                ", \n aggregated_pow=" + aggregatedPow +
                ", \n numActivePCUs=" + numActivePCUs +
                ", \n led_status=" + ledStatus +
                ", \n encgridstate=" + encgridstate +
                ", \n encinternalstate=" + encinternalstate +
                '}';
    }

    public BmuLiveStatistics getBmuLiveStatistics() {
        return bmuLiveStatistics;
    }

    /**
     * Returns the array itself, so changes a caller makes to it show up in this object.
     */
    public PcuLiveStatistics[] getPcuLiveStatistics() {
        return pcuLiveStatistics;
    }

    /**
     * Only a positive encinternalstate is masked to its low two bits, and zero or a negative value
     * gives 0. For example, 6 (binary 110) & 0x3 = 2, 7 gives 3 and -5 gives 0.
     */
    public int getDerivedEnchargeState() {
        int deriveState = 0;
        if (encinternalstate > 0) {
            deriveState = encinternalstate & 0x3;
        }
        return deriveState;
    }

    public int getLedStatus() {
        return ledStatus;
    }
}
