/*
 * Collects the pieces of a Spring MVC information page: the title, the message text, the button
 * markup, and JavaScript for the top and bottom of the page. Callers chain the add and set
 * methods, which return the builder, and then call getView. getView copies every piece into a
 * ModelAndView for the view named by viewFile, "show_info" by default. Message, script and button
 * parts are only appended, so repeated calls add to them and never replace them.
 */
package service.all.support;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.web.servlet.ModelAndView;

/**
 * 提示信息  ModelAndView 生成结构
 */
public class InfoMavBuilder {
	
	private String title ="提示信息";
	private StringBuffer message = new StringBuffer();
	private List<String> buttons = null;
	private String  viewFile = "show_info";
	
	private StringBuffer topJsCode = new StringBuffer();
	private StringBuffer bottomJsCode = new StringBuffer();
	
	
	public InfoMavBuilder()
	{
		buttons = new ArrayList<String>();
	}
	
	/**
	 * 获取信息主体
	 * @return
	 */
	public String getMessage() {
		return message.toString();
	}
	/**
	 * 添加 信息 主体
	 * @param message
	 * @return
	 */
	public InfoMavBuilder addMessage(String message) {
		this.message.append(message);
		return this;
	}
	
	public String getTitle() {
		return title;
	}
	public InfoMavBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getViewFile() {
		return viewFile;
	}

	/**
	 * Unlike the other setters this returns nothing, so it cannot sit inside a call chain.
	 */
	public void setViewFile(String viewFile) {
		this.viewFile = viewFile;
	}

	public String getBottomJsCode() {
		return bottomJsCode.toString();
	}
	
	public InfoMavBuilder addBottomJsCode(String bottomJsCode) {
		this.bottomJsCode.append(bottomJsCode);
		return this;
	}
	
	public String getTopJsCode() {
		return topJsCode.toString();
	}
	public InfoMavBuilder addTopJsCode(String topJsCode) {
		this.topJsCode.append(topJsCode);
		return this;
	}		

	/**
	 * 添加跳转按钮
	 * @param name   按钮 名字
	 * @param url    跳转 路径
	 * @return
	 */
	public InfoMavBuilder addRedirectButton(String name,String url)
	{
		// name and url go into double-quoted attributes as given, so neither may contain a double
		// quote, and url must also avoid single quotes because it sits inside a quoted JavaScript
		// string.
		String button = "<input type=\"button\" value=\""
				+name+"\" onclick=\"location.href='"+url+"';\">"; 
		buttons.add(button);
		return this;
	}
	
	/**
	 * 添加 返回按钮；1,history.back(-1)返回到上个页面 ，2，不刷新
	 * @param name
	 * @return
	 */
	public InfoMavBuilder addBackButton(String name)
	{
		String button = "<input type=\"button\" value=\""
				+name+"\" onclick=\"history.back(-1);\">";
		buttons.add(button);
		return this;
	}
	
	public InfoMavBuilder addCloseButton(String name)
	{
		String button = "<input type=\"button\" value=\""
				+name+"\" onclick=\"window.opener=null;window.close();\">";
		buttons.add(button);
		return this;
	}
	/**
	 * 文本链接
	 * @param text
	 * @param url
	 * @return
	 */
	public InfoMavBuilder addLinkButton( String text, String url)
	{
		String button = "<a href=\""+url+"\">"+text+"</a>";
		buttons.add(button);
		return this;
	}
	
	public InfoMavBuilder addLinkButton( String text, String url, String target)
	{
		String button = "<a href=\""+url+"\" target=\""+target+"\">"+text+"</a>";
		buttons.add(button);
		return this;
	}
	/**
	 * 添加一个设定的js 的button[用于js 执行]；注意，用""分开 ,value  不要有影响执行的字符
	 * @param   name   按钮名称
	 * @param	jsCode 执行代码
	 * @return
	 */
	public InfoMavBuilder addExecuteButton(String name, String jsCode)
	{
		// jsCode becomes the onclick value as given, so any string literals inside it must use
		// single quotes.
		String button = "<input type=\"button\" value=\""
				+name+"\" onclick=\"" + jsCode+ "\">";
		buttons.add(button);
		return this;
	}
	
	
	/**
	 * 获取 整合的按钮 
	 * @return
	 */
	private String getButtonText()
	{
		StringBuffer bf = new StringBuffer();
		// With no buttons added, one default confirm button is shown that goes back a page in
		// browser history.
		if(buttons.size()<=0)
		{
			bf.append("<input type=\"button\" value=\"确  定"
					+ "\" onclick=\"history.back(-1)\">");			
			return bf.toString();
		}
		
		Iterator it = buttons.iterator();
		while(it.hasNext())
		{
			String btn = (String) it.next();
			bf.append(btn);
			bf.append("\n");
			// Each button, the last included, is followed by a newline and six non-breaking
			// spaces.
			bf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		}
		return bf.toString();
	}
	
	/**
	 * 获得 消息提示框
	 * @return  ModelAndView 
	 */
	public ModelAndView getView()
	{
		
		ModelAndView mav = new ModelAndView(viewFile);
		mav.addObject("title", title);
		mav.addObject("message", message.toString() );
		// The button list is joined into one HTML string here; title, message, buttons, topJsCode
		// and bottomJsCode are the model names the view must use.
		mav.addObject("buttons", getButtonText());	
		mav.addObject("topJsCode", topJsCode.toString());
		mav.addObject("bottomJsCode", bottomJsCode.toString());
								
		return mav;
	}
	
}
