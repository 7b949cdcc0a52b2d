package gnu.io;

/**
 * An exception thrown when a particular comm port
 * driver does not support one of the methods in the API.
 */
public class UnsupportedCommOperationException extends Exception
{

}
