/*
 * Holds a nullable list of arrays that only this class can reassign.
 */
package com.dalvaza.installer.model.remote

import com.dalvaza.installer.model.data.devices.EnArray

import java.util.ArrayList

class ArraysResponse {
    var arrays: ArrayList<EnArray>? = null
        private set
}
