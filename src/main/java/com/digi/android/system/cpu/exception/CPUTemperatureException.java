package com.digi.android.system.cpu.exception;

import java.util.HashMap;

/**
 * This exception defines and manages different errors related to retrieving 
 * and modifying the CPU temperature.
 * 
 * <p>Instances of this exception will have an associated type. This type specifies 
 * exactly which was the error that originated the exception.</p>
 * 
 */
public class CPUTemperatureException extends Exception {
	
	/** The table with the messages for each exception type. */
	private static HashMap<Integer, String> messagesTable = new HashMap<Integer, String>();
	
	/** The exception type. */
	protected int exceptionType;
	
	/** The extended message text. */
	private String extendedMessage;
	
	/**
	 * Constant indicating that the error cause is not specified.
	 * 
	 *  This exception is a generic error message.
	 */
	public static final int EXCEPTION_NOT_SPECIFIED = 0;
	
	/**
	 * Constant indicating that the temperature file could not be found.
	 * 
	 * This exception is generated when an operation requires a system file that could 
	 * not be found.
	 */
	public static final int TEMPERATURE_FILE_NOT_FOUND = 1;
	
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
		// Keys match the type constants; any other type has no entry, so lookups by that type
		// yield null.
		messagesTable.put(EXCEPTION_NOT_SPECIFIED, "Not specific error cause.");
		messagesTable.put(TEMPERATURE_FILE_NOT_FOUND, "Temperature file could not be found.");
		messagesTable.put(READ_ERROR, "Error reading temperature.");
		messagesTable.put(WRITE_ERROR, "Error writing temperature.");
	}
	
	/**
	 * Constructor for the {@code CPUTemperatureException} class with a generic 
	 * configuration.
	 * 
	 * <p>The exception type is not specified, so the exception message is the default 
	 * not specified message: "Not specific error cause."</p>
	 *
	 * @see #EXCEPTION_NOT_SPECIFIED
	 */
	public CPUTemperatureException() {
		this(EXCEPTION_NOT_SPECIFIED);
	}
	
	/**
	 * Constructor for the {@code CPUTemperatureException} class with just the 
	 * exception type.
	 * 
	 * @param type The exception type.
	 * 
	 * @see #EXCEPTION_NOT_SPECIFIED
	 * @see #READ_ERROR
	 * @see #TEMPERATURE_FILE_NOT_FOUND
	 * @see #WRITE_ERROR
	 */
	public CPUTemperatureException(int type) {
		// The table text becomes both the base message and the extended message, so getMessage
		// repeats it, e.g. type 2 gives "Error reading temperature. Error reading temperature."
		this(type, messagesTable.get(type), null);
	}
	
	/**
	 * Constructor for the {@code CPUTemperatureException} class with the exception type, 
	 * the message and the cause.
	 * 
	 * @param type The exception type.
	 * @param message The message associated to the exception.
	 * @param cause The exception cause.
	 *
	 * @see #EXCEPTION_NOT_SPECIFIED
	 * @see #READ_ERROR
	 * @see #TEMPERATURE_FILE_NOT_FOUND
	 * @see #WRITE_ERROR
	 */
	public CPUTemperatureException(int type, String message, Throwable cause) {
		// The stored message is kept as the extended text, and the overridden getMessage prefixes
		// it with the table text for the type.
		super(message, cause);
		exceptionType = type;
		extendedMessage = message;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// String.format renders null as "null", so an unknown type or a null message gives text
		// such as "null Error reading temperature." rather than throwing.
		return String.format("%s %s", messagesTable.get(exceptionType), extendedMessage);
	}
}
