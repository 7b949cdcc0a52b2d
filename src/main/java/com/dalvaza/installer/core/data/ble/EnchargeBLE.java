/*
 * Carries twelve integer readings for one unit and exists mainly to be logged through toString.
 * Its fields are package-private, so classes in the same package can read or change them directly.
 * Outside the package, only phaseLine can be read, through its getter.
 */
package com.dalvaza.installer.core.data.ble;

public class EnchargeBLE {

    int aggregatedPow;

    int soc;

    int numActivePCUs;

    int inventoryUpdated;

    int deviceUID;

    int ledStatus;

    int bmuState;

    int availableChargePower;

    int availableDischargePower;

    int agfDmirsNeeded;

    int numReadyPCUs;

    int phaseLine;

    /**
     * Copies twelve ints into the same-named fields by position, with no validation. Because every
     * parameter has the same type, swapped arguments still compile and simply end up in the wrong
     * fields.
     */
    public EnchargeBLE(int aggregatedPow, int soc, int numActivePCUs, int inventoryUpdated, int deviceUID, int ledStatus, int bmuState, int availableChargePower, int availableDischargePower, int agfDmirsNeeded, int numReadyPCUs, int phaseLine) {
        this.aggregatedPow = aggregatedPow;
        this.soc = soc;
        this.numActivePCUs = numActivePCUs;
        this.inventoryUpdated = inventoryUpdated;
        this.deviceUID = deviceUID;
        this.ledStatus = ledStatus;
        this.bmuState = bmuState;
        this.availableChargePower = availableChargePower;
        this.availableDischargePower = availableDischargePower;
        this.agfDmirsNeeded = agfDmirsNeeded;
        this.numReadyPCUs = numReadyPCUs;
        this.phaseLine = phaseLine;
    }

    /**
     * Unlike BmuLiveStatistics, this prints every field on a single line, using the field names as
     * labels.
     */
    @Override
    public String toString() {
        return "EnchargeBLE{" +
                "aggregatedPow=" + aggregatedPow +
                ", soc=" + soc +
                ", numActivePCUs=" + numActivePCUs +
                ", inventoryUpdated=" + inventoryUpdated +
                ", deviceUID=" + deviceUID +
                ", ledStatus=" + ledStatus +
                ", bmuState=" + bmuState +
                ", availableChargePower=" + availableChargePower +
                ", availableDischargePower=" + availableDischargePower +
                ", agfDmirsNeeded=" + agfDmirsNeeded +
                ", numReadyPCUs=" + numReadyPCUs +
                ", phaseLine=" + phaseLine +
                '}';
    }

    public int getPhaseLine() {
        return phaseLine;
    }
}
