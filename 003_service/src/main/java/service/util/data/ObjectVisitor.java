/*
 * Wraps a single value and reads it as boolean, int, String, float, double or long by passing it
 * to the matching Convert method, with or without a default, while objectValue returns it
 * unchanged.
 */
package service.util.data;

public class ObjectVisitor
{
  /**
   * Set once in the constructor and never changed, so repeated reads see the same value; it may be
   * null.
   */
  private Object value = null;

  public ObjectVisitor(Object val)
  {
    value = val;
  }

  /**
   * Each typed getter passes on any exception from Convert, and the overloads with a default hand
   * that default to Convert as well.
   */
  public boolean booleanValue() throws Exception
  {
    return Convert.getBoolean(value);
  }

  public boolean booleanValue(boolean defaultval) throws Exception
  {
    return Convert.getBoolean(value,defaultval);
  }

  public int intValue() throws Exception
  {
    return Convert.getInt(value);
  }
  
  public int intValue(int defaultval) throws Exception
  {
    return Convert.getInt(value,defaultval);
  }
  
  public String stringValue() throws Exception
  {
    return Convert.getString(value);
  }

  public String stringValue(String defaultval) throws Exception
  {
    return Convert.getString(value,defaultval);
  }

  public float floatValue() throws Exception
  {
    return Convert.getFloat(value);
  }

  public float floatValue(float defaultval) throws Exception
  {
    return Convert.getFloat(value,defaultval);
  }

  public double doubleValue() throws Exception
  {
    return Convert.getDouble(value);
  }

  public double doubleValue(double defaultval) throws Exception
  {
    return Convert.getDouble(value,defaultval);
  }

  public long longValue() throws Exception
  {
    return Convert.getLong(value);
  }

  public long longValue(long defaultval) throws Exception
  {
    return Convert.getLong(value,defaultval);
  }

  public Object objectValue()
  {
    return value;
  }
}
