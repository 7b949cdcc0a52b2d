/*
 * Declares one callback that receives a position and a boolean state.
 */
package com.dalvaza.installer.view.adapter;

public interface DryConfigClickHandler {
    void validateClickListener(int pos, boolean state);
}
