package com.dalvaza.installer.view.systems

import com.code.barcodescan.barcode.BarcodeProcessor

/**
 * Barcode verifier that takes the first 12 characters of a scanned code as the serial number.
 */
class ResetScannerVerifier : BarcodeProcessor.BarcodeVerifier {
    /**
     * The first value of the pair is always the raw code; the serial is null when raw is null or
     * shorter than 12 characters.
     */
    override fun verifyQRCode(raw: String?): Pair<String?, String?> {
        if (raw != null) {
            return raw to if (raw.length > 12) {
                raw.substring(0, 12)
            } else {
                if (raw.length == 12)
                    raw else null
            }
        }
        return Pair(null, null)
    }
}
