/*
 * Acts as a function with no arguments that builds a new RangeTestManager, then assigns it the
 * default Bluetooth adapter and a SHA1PRNG SecureRandom.
 */
package com.dalvaza.installer.utils.service

import android.bluetooth.BluetoothAdapter
import java.security.SecureRandom

/**
 * An Object class to create instance of [RangeTestManager]
 */
internal object RangeTestManagerFactory : () -> RangeTestManager {

    /**
     * Creates a [RangeTestManager] with the default Bluetooth adapter and a SHA1PRNG secure random generator.
     */
    override fun invoke(): RangeTestManager {
        return RangeTestManager().apply {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // getInstance throws NoSuchAlgorithmException when no installed provider offers
            // SHA1PRNG.
            this.secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG")
        }
    }
}
