package com.digi.android.serial;

/**
 * Exception thrown when attempting to set unsupported serial parameters.
 */
public class UnsupportedCommOperationException extends Exception {
}
