package com.digi.android.gpio;

/**
 * Exception class indicating that a GPIO operation has not been performed successfully.
 */
public class GPIOException extends Exception {
}
