package com.digi.android.system.cpu.exception;

import java.util.HashMap;

/**
 * This exception defines and manages different errors related to the CPU.
 * 
 * <p>Instances of this exception will have an associated type. This type specifies 
 * exactly which was the error that originated the exception.</p>
 * 
 */
public class CPUException extends Exception {
	
	/** The table with the messages for each exception type. */
	private static HashMap<Integer, String> messagesTable = new HashMap<Integer, String>();

	/** The exception type. */
	protected int exceptionType;
	
	/**
	 * Constant indicating that the error cause is not specified.
	 * 
	 *  This exception is a generic error message.
	 */
	public static final int EXCEPTION_NOT_SPECIFIED = 0;
	
	/**
	 * Constant indicating that the setting file could not be found.
	 * 
	 * This exception is generated when an operation that requires a system file 
	 * fails because this file doesn't exist.
	 */
	public static final int SETTING_FILE_NOT_FOUND = 1;
	
	/**
	 * Constant indicating that an error occurs while reading.
	 * 
	 * This exception is generated when an operation that tries to read from a system 
	 * file fails because an IO error.
	 */
	public static final int READ_ERROR = 2;
	
	/**
	 * Constant indicating that an error occurs while writing.
	 * 
	 * This exception is generated when an operation to write in a system file fails 
	 * because an IO error.
	 */
	public static final int WRITE_ERROR = 3;
	
	/* Fill the messages table. */
	static {
		// Keys match the type constants; a type outside 0 to 3 has no entry, so the
		// single-argument constructor passes a null message.
		messagesTable.put(EXCEPTION_NOT_SPECIFIED, "Not specific error cause.");
		messagesTable.put(SETTING_FILE_NOT_FOUND, "Setting file could not be found.");
		messagesTable.put(READ_ERROR, "Error reading from CPU files.");
		messagesTable.put(WRITE_ERROR, "Error writing to CPU files.");
	}
	
	/**
	 * Constructor for the {@code CPUException} class with a generic configuration.
	 * 
	 * <p>The exception type is not specified, so the exception message is the default 
	 * not specified message: "Not specific error cause."</p>
	 *
	 * @see #EXCEPTION_NOT_SPECIFIED
	 */
	public CPUException() {
		// Delegates with EXCEPTION_NOT_SPECIFIED, so getMessage returns the generic text.
		this(EXCEPTION_NOT_SPECIFIED);
	}
	
	/**
	 * Constructor for the {@code CPUException} class with just the exception type.
	 * 
	 * @param type The exception type.
	 *
	 * @see #EXCEPTION_NOT_SPECIFIED
	 * @see #READ_ERROR
	 * @see #SETTING_FILE_NOT_FOUND
	 * @see #WRITE_ERROR
	 */
	public CPUException(int type) {
		// The looked-up message is stored by Exception itself, and getMessage is not overridden
		// here; with an unknown type, getMessage returns null.
		this(type, messagesTable.get(type), null);
	}
	
	/**
	 * Constructor for the {@code CPUException} class with the exception type, the 
	 * message and the cause.
	 * 
	 * @param type The exception type.
	 * @param message The message associated to the exception.
	 * @param cause The exception cause.
	 *
	 * @see #EXCEPTION_NOT_SPECIFIED
	 * @see #READ_ERROR
	 * @see #SETTING_FILE_NOT_FOUND
	 * @see #WRITE_ERROR
	 */
	public CPUException(int type, String message, Throwable cause) {
		// The message and cause go to Exception unchanged; the type is kept separately and is not
		// validated.
		super(message, cause);
		exceptionType = type;
	}

}
