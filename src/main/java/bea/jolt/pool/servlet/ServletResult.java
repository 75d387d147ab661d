package bea.jolt.pool.servlet;

import bea.jolt.pool.Result;

/**
 * ServletResult - The message result container for an JOLT operation.
 * <P>
 * A ServletResult is extended from the Result class. ServletResult overrides
 * the getStringValue method to allow a byte array to be returned using
 * hexadecimal encoding.
 *
 * @see Result
 */
public class ServletResult extends Result
{
  private static char[] Hex =
  {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
   'D', 'E', 'F',};

  /**
   * @undoc
   */
  ServletResult(int capacity)
  {
    super(capacity);
  }

  /**
   * Returns the value of the pair with the given name as a String.
   */
  public String getStringValue(String name, int ndx, String defaultValue)
  {
    Object value = getValue(name, ndx, defaultValue);
    if ( value == null )
      return null;
    if ( value instanceof byte[] )
    {
      byte buf[] = (byte[])value;
      StringBuffer sb = new StringBuffer( buf.length * 2 );
      for ( int i = 0; i < buf.length; i++ )
      {
        sb.append( Hex[(buf[i] >>> 4) & 0x0F] );
        sb.append( Hex[buf[i] & 0x0F] );
      }
      return sb.toString();
    }
    return value.toString();
  }

  /**
   * Returns the value of the pair with the given name as a String with
   * an index of zero.
   */
  public String getStringValue(String name, String defaultValue)
  {
    return getStringValue(name, 0, defaultValue);
  }
}
