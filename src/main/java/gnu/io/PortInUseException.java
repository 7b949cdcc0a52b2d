/*
 * A checked exception type with no fields or methods of its own, identified only by its class.
 */
package gnu.io;

public class PortInUseException extends Exception
{

}
