/*
 * Holds a list of strings parsed from or joined into one separator-delimited string. Items are
 * stored encoded, with each separator replaced by REPLACE_CHAR, and getValueString decodes them
 * while joining, so the list view and the string view differ where an item held the separator.
 */
package service.util.data;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class ValueList
{

  public static final String REPLACE_CHAR = "${sp1}";

  public ValueList()
  {

  }

  public String encode(String val)
  {
    if (val == null || val.equals(""))
    {
      return val;
    }
    return val.replace(split_one, ValueList.REPLACE_CHAR);
  }

  public String decode(String val)
  {
    if (val == null || val.equals(""))
    {
      return val;
    }
    return val.replace(ValueList.REPLACE_CHAR, split_one);
  }

  private String split_one = ",";

  private String valueString = null;
  private List<String> valueList = new Vector<String>();

  /**
   * Empty pieces are dropped: "a,,b" gives two items.
   */
  public ValueList(String val)
  {
    valueString = val;
    String[] strs = valueString.split(split_one);
    for (int i = 0; i < strs.length; i++)
    {
      if (strs[i].equals("") || strs[i] == null)
      {
        continue;
      }
      valueList.add(this.encode(strs[i]));
    }
  }

  public ValueList(String val, String sep)
  {
    valueString = val;
    split_one = sep;
    // The separator is taken literally, not as a regular expression ("|", "." and so on).
    String[] strs = valueString.split(Pattern.quote(split_one));
    for (int i = 0; i < strs.length; i++)
    {
      if (strs[i].equals("") || strs[i] == null)
      {
        continue;
      }
      valueList.add(this.encode(strs[i]));
    }
  }

  /**
   * The given list itself is kept, not copied, so changes made through either reference show in
   * both.
   */
  public ValueList(List list)
  {
    valueList = list;
    valueString = getValueStrByList(valueList);
  }

  /**
   * add("x,y") stores "x${sp1}y", which getValueString turns back into "x,y".
   */
  public void add(String val)
  {
    valueList.add(this.encode(val));
  }

  /**
   * The value is encoded first so it matches the stored form.
   */
  public void remove(String val)
  {
    valueList.remove(this.encode(val));
    valueString = getValueStrByList(valueList);
  }

  public List<String> getValueList()
  {
    return valueList;
  }

  public String getValueString()
  {
    return getValueStrByList(valueList);
  }

  private String getValueStrByList(List list)
  {
    String valueStr = "";
    Iterator<String> it = list.iterator();
    while (it.hasNext())
    {
      String key = it.next();
      if (valueStr.equals(""))
      {
        valueStr += this.decode(key);
      }
      else
      {
        valueStr += (split_one + this.decode(key));
      }
    }
    return valueStr;
  }
}
