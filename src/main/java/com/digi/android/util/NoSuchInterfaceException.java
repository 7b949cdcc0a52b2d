package com.digi.android.util;

/**
 * Exception that indicates that the network interface is not accessible,
 * not registered in the platform or it does not exist.
 * 
 */
public class NoSuchInterfaceException extends Exception {

}
