package com.digi.android.serial;

/**
 * Exception thrown when attempting to open a serial port that is not registered.
 */
public class NoSuchPortException extends Exception {
}
