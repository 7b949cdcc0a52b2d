package com.digi.android.pwm;

/**
 * Exception class indicating that an PWM operation has not been performed successfully.
 */
public class PWMException extends Exception {
}
