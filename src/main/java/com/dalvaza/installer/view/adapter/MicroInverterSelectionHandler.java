/*
 * Declares one callback that receives a position and a boolean selection state.
 */
package com.dalvaza.installer.view.adapter;

public interface MicroInverterSelectionHandler {
    void onSelected(int pos, boolean state);
}
