package com.mivinix.evselib;

/**
 * Thrown when an ENHOCallback is completed more than once.
 */
public class ENHOCallbackException extends Exception {
}
