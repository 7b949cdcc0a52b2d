/*
 * Declares an empty class with no members, constructors or behavior.
 */
package com.belritra.datacapture.barcode.count.capture.list

class BarcodeCountCaptureList
