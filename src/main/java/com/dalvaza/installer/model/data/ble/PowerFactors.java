/*
 * Holds three int power factor readings (true, displacement and distortion), stored as given with
 * no scaling or range check.
 */
package com.dalvaza.installer.model.data.ble;

public class PowerFactors {

    public int true_pf;
    public int displacement;
    public int distortion;

    /**
     * Parameter order is true_pf, displacement, distortion; all are ints, so a swapped argument
     * compiles unnoticed.
     */
    public PowerFactors(int true_pf, int displacement, int distortion) {
        this.true_pf = true_pf;
        this.displacement = displacement;
        this.distortion = distortion;
    }


    public int getDisplacement() {
        return displacement;
    }

    public int getDistortion() {
        return distortion;
    }

    public int getTrue_pf() {
        return true_pf;
    }

    @Override
    public String toString() {
        // Puts each value after the first on its own line, matching the layout
        // BmuLiveStatistics.toString uses.
        return "PowerFactors{" +
                "true_pf=" + true_pf +
                ", \n displacement=" + displacement +
                ", \n distortion=" + distortion +
                '}';
    }
}
