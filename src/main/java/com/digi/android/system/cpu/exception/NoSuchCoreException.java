package com.digi.android.system.cpu.exception;

/**
 * This exception is thrown when the required core is not registered in the platform.
 * 
 */
public class NoSuchCoreException extends Exception {
}
