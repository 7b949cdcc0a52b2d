package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.model.data.DeviceCountEnvoy
import java.util.Comparator

class DeviceCountComparator {
    companion object : Comparator<DeviceCountEnvoy> {
        // Envoys with an id of -1 sort after those with an id; the rest sort by ascending id
        override fun compare(a: DeviceCountEnvoy, b: DeviceCountEnvoy): Int {
            if (a.envoyId == -1 && b.envoyId == -1)
                return 1
            if (a.envoyId == -1 && b.envoyId != -1)
                return 1
            // With different ids that are not -1, the lower id comes first, e.g. 3 sorts before 7.
            if ((a.envoyId != -1 && b.envoyId == -1) || (a.envoyId < b.envoyId))
                return -1
            return 1
        }
    }
}
