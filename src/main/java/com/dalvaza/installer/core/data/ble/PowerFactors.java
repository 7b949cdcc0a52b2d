/*
 * Holds three integer power-factor readings set once in the constructor, and offers no getters.
 */
package com.dalvaza.installer.core.data.ble;

public class PowerFactors {

    private int truePf;

    private int displacement;

    private int distortion;

    /**
     * The arguments are stored in order, so a caller that swaps displacement and distortion gets
     * no error. Outside the object, the values can only be seen through toString.
     */
    public PowerFactors(int true_pf, int displacement, int distortion) {
        this.truePf = true_pf;
        this.displacement = displacement;
        this.distortion = distortion;
    }

    @Override
    public String toString() {
        return "PowerFactors{" +
                "true_pf=" + truePf +
                ", \n displacement=" + displacement +
                ", \n distortion=" + distortion +
                '}';
    }
}
