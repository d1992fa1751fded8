/*
 * Builds small JSON-shaped reply strings by hand for ajax calls. errorMsg and resultMsg each fill
 * one of the "error" and "result" keys and leave the other empty, errorSendMsg pairs a numeric
 * orderId with a result, and initMsg wraps a fragment as a one-row table.
 */
package service.all.support;

/** 
* @类名 : ErrorInfo 
* @功能 :ajax返回值错误提示类
*/
  
public class ErrorInfo {
	
	/**
	 * 错误信息
	 * @param msg
	 * @return
	 */
	public static String errorMsg(String msg){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// msg is copied in verbatim between quotes, so the output is only valid JSON when msg
		// holds no double quote or backslash.
		sb.append("\"error\":\"").append(msg).append("\",");
		sb.append("\"result\":\"\"");
		sb.append("}");		
		return sb.toString();
	}
	
	/**
	 * 正常信息
	 * @param msg
	 * @return
	 */
	public static String resultMsg(String msg){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"error\":\"\",");
		sb.append("\"result\":\"").append(msg).append("\"");
		sb.append("}");		
		return sb.toString();
	}
	
	/**
	 * 错误信息
	 * @param orderId
	 * @param result
	 * @return
	 */
	public static String errorSendMsg(int orderId,String result){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"orderId\":").append(orderId).append(",");
		sb.append("\"result\":\"").append(result).append("\"");
		sb.append("}");		
		return sb.toString();
	}
	
	public static String initMsg(String result){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"total\":1,");
		sb.append("\"error\":\"\",");
		// The argument goes inside the row's braces as-is, so it must already be comma-separated
		// key:value pairs; "total" is fixed at 1 to match the single row.
		sb.append("\"rows\":[{").append(result).append("}]");
		sb.append("}");		
		return sb.toString();
	}
	
}
