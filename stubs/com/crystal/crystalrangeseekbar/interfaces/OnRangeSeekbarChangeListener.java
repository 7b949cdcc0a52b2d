// Stand-in for crystal range seekbar (com.crystal:crystalrangeseekbar, which no registry here
// serves): told the selected minimum and maximum whenever either thumb moves.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
