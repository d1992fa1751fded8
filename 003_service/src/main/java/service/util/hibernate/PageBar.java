/*
 * Renders an HTML pagination bar for a PageInfo that allows splitting: a record count, page
 * position and size, first/previous/next/last links and a page-jump select. Every link is a base
 * URL with the target page number appended. The base URL is computed once, on the first getHtml
 * call, from the current request's URL and parameters. Without a request the links are relative.
 */
package service.util.hibernate;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.HtmlUtils;

public class PageBar {
	public static final int DEFAULT_STYLE	= 0;
	private PageInfo pageInfo								= null;
	
	private HttpServletRequest request			= null;
	/**
	 * Cached link prefix ending in page_num=; it is null until initBaseUrl runs and is not
	 * recomputed if pageInfo is replaced later.
	 */
	private String baseUrl									= null;
	
	public PageBar(PageInfo pageInfo){
		this.pageInfo	= pageInfo;
	}
	public PageBar(PageInfo pageInfo ,HttpServletRequest request){
		this.pageInfo	= pageInfo;
		this.request	= request;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	
	private void initBaseUrl() throws Exception{
		String url  = "";
		// Without a request (the PageBar(PageInfo) constructor) the links are relative to the
		// current page and keep none of its parameters.
		if ( request == null ){
			baseUrl	= "?page_num=";
			return;
		}
		String pageUrl	= request.getRequestURL().toString();
		// URL-encode names and values so they are safe inside the generated links and script
		String enc	= request.getCharacterEncoding() == null ? "ISO-8859-1" : request.getCharacterEncoding();
		Enumeration param	= request.getParameterNames();
		while(param.hasMoreElements())
		{
			String pname	= param.nextElement().toString();
			// page_num and submit are dropped in any letter case so the new page number is not
			// duplicated; getParameter supplies only the first value of each name.
			if ( ! ( pname.equalsIgnoreCase("page_num") ||
							 pname.equalsIgnoreCase("submit") ) ){
				url	+= URLEncoder.encode(pname, enc)+"="+URLEncoder.encode(request.getParameter(pname), enc)+"&";
			}
		}
		// Removes the trailing separator; e.g. a=1&b=2& becomes a=1&b=2, giving a baseUrl of
		// .../list?a=1&b=2&page_num=.
		if ( url.endsWith("&") ){
			url	= url.substring(0,url.lastIndexOf("&"));
		}
		if ( url.equals("") ){
			baseUrl	= pageUrl+"?page_num=";
		}else{
			baseUrl	= pageUrl+"?"+url+"&page_num=";
		}
		
	}
	
	public String getHtml() throws Exception{
		return getHtml(DEFAULT_STYLE);
	}
	public String getHtml(int style) throws Exception{
		if ( pageInfo == null ){
			throw new Exception("使用PageBar必须设置PageInfo.");
		}
		if ( !pageInfo.isAllowSplit() ){
			throw new Exception("为PageBar设置的PageInfo必须支持分页");
		}
		if ( baseUrl == null ){
			initBaseUrl();
		}
		
		StringBuffer html	= new StringBuffer();
		
		// Only DEFAULT_STYLE produces output; any other style returns an empty string.
		switch(style){
		case DEFAULT_STYLE:
				html.append("共"+pageInfo.getTotalCount()+"条记录 ");
				html.append("["+pageInfo.getCurrentPage()+"/"+pageInfo.getPageCount()+"页] ");
				html.append("每页"+pageInfo.getPageSize()+"条 ");
				html.append(getLink("首 页",1)+" ");
				html.append(getLink("上一页",2)+" ");
				html.append(getLink("下一页",3)+" ");
				html.append(getLink("末 页",4)+" ");
				html.append(getGotoPage());
				break;
	
		default:
			
		}

		return html.toString();
	}
	
	/**
	 * type selects the target: 1 first page, 2 previous, 3 next, 4 last. At a boundary the mark is
	 * shown as grey bold text instead of a link; e.g. on page 1 of 5, first and previous are grey
	 * and next links to page_num=2.
	 */
	private String getLink(String mark , int type){
		String str	= mark;
		switch(type){
		case 1:
			if ( pageInfo.getCurrentPage() > 1 ){
				str	= "<a href='"+HtmlUtils.htmlEscape(baseUrl+1)+"'>"+mark+"</a>";
			}else{
				str	= "<font color=\"#CCCCCC\"><strong>"+mark+"</strong></font>";
			}
			break;
		case 2:
			if ( pageInfo.getCurrentPage() > 1 ){
				str	= "<a href='"+HtmlUtils.htmlEscape(baseUrl+(pageInfo.getCurrentPage()-1))+"'>"+mark+"</a>";
			}else{
				str	= "<font color=\"#CCCCCC\"><strong>"+mark+"</strong></font>";
			}
			break;
		case 3:
			if ( pageInfo.getCurrentPage() < pageInfo.getPageCount() ){
				str	= "<a href='"+HtmlUtils.htmlEscape(baseUrl+(pageInfo.getCurrentPage()+1))+"'>"+mark+"</a>";
			}else{
				str	= "<font color=\"#CCCCCC\"><strong>"+mark+"</strong></font>";
			}
			break;
		case 4:
			if ( pageInfo.getCurrentPage() < pageInfo.getPageCount() ){
				str	= "<a href='"+HtmlUtils.htmlEscape(baseUrl+pageInfo.getPageCount())+"'>"+mark+"</a>";
			}else{
				str	= "<font color=\"#CCCCCC\"><strong>"+mark+"</strong></font>";
			}
			break;
		}
		
		return str;
	}
	private String getGotoPage(){
		StringBuffer html	= new StringBuffer();
		// The select navigates by appending the chosen page number to baseUrl, escaped for the
		// script string and then for the attribute.
		html.append("转到第 <select name='sel_page_list' onChange=\"location.href='"+HtmlUtils.htmlEscape(baseUrl.replace("\\", "\\\\").replace("'", "\\'"))+"'+this.value;\">");
		// One option per page from 1 to pageCount, with the current page preselected; with zero
		// pages the list is empty.
		for ( int i = 1 ;  i <= pageInfo.getPageCount() ; i++ ){
			if ( i == pageInfo.getCurrentPage() ){
				html.append("<option value=\""+i+"\" selected>"+i+"</option>");
			}else{
				html.append("<option value=\""+i+"\">"+i+"</option>");
			}
		}
		html.append("</select>");
		html.append(" 页");
		
		return html.toString();
	}

}
