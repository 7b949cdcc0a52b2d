package com.digi.android.system.cpu.exception;

/**
 * This exception is thrown when the programmer tries to launch a command that is not
 * supported by the current implementation.
 * 
 */
public class UnsupportedCommandException extends Exception {
	
	/**
	 * Constructor for the {@code UnsupportedCommandException} class with the default message.
	 * 
	 * @see #UnsupportedCommandException(String)
	 */
	public UnsupportedCommandException() {
		// With this default message, getMessage returns this text and getCause returns null.
		this("The command to be executed is not valid for the current configuration.");
	}

	/**
	 * Constructor for the {@code UnsupportedCommandException} class with the specified
	 * message.
	 * 
	 * @param message The message associated to the exception.
	 */
	public UnsupportedCommandException(String message) {
		this(message, null);
	}
	
	/**
	 * Constructor for the {@code UnsupportedCommandException} class with the message
	 * and the cause.
	 * 
	 * @param message The message associated to the exception.
	 * @param cause The exception cause.
	 */
	public UnsupportedCommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
