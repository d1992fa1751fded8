/*
 * Holds an ordered map of string keys to string values that can be parsed from and written back to
 * a string such as "a:1,b:2". Values are stored encoded, with the pair separator and the key-value
 * separator replaced by REPLACE_CHAR1 and REPLACE_CHAR2, and get and getVisitor decode them on the
 * way out. The default map is a synchronized LinkedHashMap, so keys keep insertion order.
 */
package service.util.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValueMap
{

  public static final String REPLACE_CHAR1 = "${sp1}";
  public static final String REPLACE_CHAR2 = "${sp2}";

  public ValueMap()
  {

  }

  public String encode(String val)
  {
    if (val == null || val.equals(""))
    {
      return val;
    }
    return val.replace(split_one, ValueMap.REPLACE_CHAR1).replace(split_two, ValueMap.REPLACE_CHAR2);
  }

  public String decode(String val)
  {
    if (val == null || val.equals(""))
    {
      return val;
    }
    return val.replace(ValueMap.REPLACE_CHAR1, split_one).replace(ValueMap.REPLACE_CHAR2, split_two);
  }

  private String split_one = ",";
  private String split_two = ":";
  private String split_three = "|";
  private String valueString = null;
  private Map<String, String> valueMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());

  public ValueMap(String valueStr) throws Exception
  {
    if (valueStr == null)
    {
      valueStr = "";
    }
    valueString = valueStr;
    // A string holding neither separator, including the empty string and null, leaves the map
    // empty.
    if (valueStr.contains(split_one) || valueStr.contains(split_two))
    {
      String[] pairs = valueStr.split(split_one);
      for (int i = 0; i < pairs.length; i++)
      {
        // Each pair needs exactly one colon; a pair with none or several, or an empty pair as in
        // "a:1,,b:2", makes the whole parse fail.
        if (pairs[i].contains(split_two) && pairs[i].indexOf(split_two) == pairs[i].lastIndexOf(":"))
        {
          // The limit -1 keeps an empty value: "a:" gives "a" and "".
          String[] keyValue = pairs[i].split(split_two, -1);
          valueMap.put(keyValue[0], this.encode(keyValue[1]));
        }
        else
        {
          throw new Exception("对不起，存在无法解析的组合值。");
        }
      }
    }
  }

  /**
   * The given map is kept as is, in place of the synchronized default.
   */
  public ValueMap(Map map)
  {
    valueMap = map;
    valueString = getStringByMap(map);
  }

  public void put(String key, String value)
  {
    valueMap.put(key, this.encode(value));
  }

  public String get(String key)
  {
    return this.decode(valueMap.get(key));
  }

  public void remove(String key)
  {
    valueMap.remove(key);
    valueString = getStringByMap(valueMap);
  }

  public Map<String, String> getValueMap()
  {
    return valueMap;
  }

  public String getValueString()
  {
    return getStringByMap(valueMap);
  }

  public boolean containsKey(String key)
  {
    return valueMap.containsKey(key);
  }

  private String getStringByMap(Map map)
  {
    Iterator it = map.keySet().iterator();
    String valueStr = "";
    while (it.hasNext())
    {
      String key = (String) it.next();
      if (valueStr.equals(""))
      {
        // Each value passes through Convert.getString and encode before joining, while keys are
        // written as they are, without encoding.
        valueStr += (key + split_two + this.encode(Convert.getString(map.get(key), null)));
      }
      else
      {
        valueStr += (split_one + key + split_two + this.encode(Convert.getString(map.get(key), null)));
      }
    }
    return valueStr;
  }

  public ObjectVisitor getVisitor(String key) throws Exception
  {
    // For a missing key decode returns null, so the visitor then wraps null.
    Object obj = this.decode(valueMap.get(key));
    return new ObjectVisitor(obj);
  }
}
