package bea.jolt.pool.servlet;

import bea.jolt.pool.DataSet;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * ServletDataSet -
 * <P>
 * A ServletDataSet is extended from the DataSet class. ServletDataSet adds
 * a method to import request parameters into its name-value pairs. After
 * creating a new instance of ServletDataSet, use importRequest to populate
 * the name-value pairs with the request's parameters.
 *
 * @see DataSet
 */
public class ServletDataSet extends DataSet
{
  /**
   * Create a new ServletDataSet.
   */
  public ServletDataSet()
  { }

  /**
   * Create a new ServletDataSet with a specified capacity.
   */
  public ServletDataSet(int capacity)
  {
    super(capacity);
  }

  /**
   * Import servlet request parameters into the name-value pairs.
   */
  public void importRequest(HttpServletRequest req)
  {
    int i;
    int ndx[] = new int[] {0};
    String paramName;
    String fieldName;

    Enumeration e = req.getParameterNames();
    while ( e.hasMoreElements() )
    {
      paramName = (String)e.nextElement();
      fieldName = stripIndex(paramName, ndx);

      if ( !unrestricted && !containsKey(fieldName) )
        continue;

      String[] arr = req.getParameterValues(paramName);
      if ( arr != null )
      {
        if ( arr.length == 1 )
          setValue(fieldName, ndx[0], arr[0]);
        else
          for ( i = arr.length; --i >= 0; )
            setValue(fieldName, i, arr[i]);
      }
    }
  }

  /**
   * @undoc
   */
  protected ServletDataSet(int capacity, boolean resize)
  {
    super(capacity, resize);
  }

  /**
   * Splits a trailing "_N" index off a parameter name; the index is
   * stored in ndx[0] (zero when there is none).
   */
  private static String stripIndex(String name, int[] ndx)
  {
    int pos;

    if ( (pos = name.lastIndexOf("_")) > 0 &&
         pos + 1 < name.length() &&
         Character.isDigit(name.charAt(pos + 1)) )
    {
      try
      {
        ndx[0] = Integer.parseInt(name.substring(pos + 1));
        name = name.substring(0, pos);
      }
      catch ( NumberFormatException e )
      {
        ndx[0] = 0;
      }
    }
    else
      ndx[0] = 0;
    return name;
  }
}
