/*
 * Reads one named request parameter, URL-decodes it again as UTF-8, and exposes typed getters that
 * pass the stored string to Convert, each with an overload that takes a default.
 */
package service.all.support;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import service.util.data.Convert;

/** 
* @类名 : RequestParameter 
* @功能 :设备数据解析
*/
  
public class RequestParameter {
	
	private String value  = null;
	
	public RequestParameter(HttpServletRequest request, String name)
	{
		
		String val  = request.getParameter(name);
		
		try {
			// decode turns "+" into a space and "%xx" into characters. A missing parameter (null)
			// or a malformed percent sequence throws here, and the catch then keeps the raw value,
			// which stays null when the parameter is absent.
			val   =   URLDecoder.decode(val, "utf-8");
		} catch (Exception e) {
			val = request.getParameter(name);
		}
		
		this.value = val;		
	}
	
	public String stringValue() throws Exception
	{
		return Convert.getString(value);
	}
	
	public String stringValue(String def) throws Exception
	{
		return Convert.getString(value, def);
	}
	
	public int intValue() throws Exception
	{
		return Convert.getInt(value);
	}
	
	public int intValue( int def) throws Exception
	{
		return Convert.getInt(value,def);
	}
	
	public float floatValue() throws Exception
	{
		return Convert.getFloat(value);
	}
	
	public float floatValue(float def) throws Exception
	{
		return Convert.getFloat(value,def);
	}
	
	public double  doubleValue() throws Exception		
	{
		return  Convert.getDouble(value);
	}
	
	public double  doubleValue(double def) throws Exception		
	{
		return  Convert.getDouble(value,def);
	}

	public boolean booleanValue() throws Exception   
	{
		return Convert.getBoolean(value);
	}
	
	public boolean booleanValue(boolean def) throws Exception   
	{
		return Convert.getBoolean(value,def);
	}
	
}
