/*
 * Declares one callback that hands a selected Place to its implementer.
 */
package com.dalvaza.installer.view.systems;

import com.dalvaza.installer.model.data.Place;

public interface OnPlaceSelectedListener {
    void onPlaceSelected(Place place);
}
