package com.digi.android.serial;

/**
 * Exception thrown when attempting to open a serial port that is already open.
 */
public class PortInUseException extends Exception {
}
