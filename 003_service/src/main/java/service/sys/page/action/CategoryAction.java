/*
 * Serves a page for editing each dish category's English name. With cmd=modify, it first saves one
 * request parameter per category, named category_ plus the id. In every case it then reloads all
 * categories and renders them as escaped HTML table rows, each with an input holding the current
 * English name. A status text is wrapped in a script alert and passed to the view with the rows.
 */
package service.sys.page.action;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

import service.all.action.BaseMultiAction;
import service.all.support.Assert;
import service.util.data.Convert;

public class CategoryAction extends BaseMultiAction{
	private static final Logger logger = LoggerFactory.getLogger(CategoryAction.class);
	/**
	 * 菜品类别的多语言设置
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView cateModify(HttpServletRequest request, HttpServletResponse response)throws Exception{
		ModelAndView mav = new ModelAndView();
		StringBuilder cateMsg = new StringBuilder();
		String result = "";
		try{
			String cmd = getRequestParameter(request, "cmd").stringValue(null);		
			// The same query drives both saving and rendering, so a save writes one update per
			// existing category, and a missing parameter writes an empty string.
			String hql = "select id as categoryId,name as categoryName,english_name as englishName from category group by id,name,english_name";
			if(Assert.notNULL(cmd) && cmd.equalsIgnoreCase("modify")){
				List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
				if(list != null && list.size() >0){
					for(Map map : list){
						int categoryId = Convert.getInt(map.get("categoryId"),0);
						String english = getRequestParameter(request, new StringBuilder("category_").append(categoryId).toString()).stringValue("");
						getDatabaseService().executeTransactHql("update category set english_name=? where id=? ", new Object[]{english,categoryId});
					}
				}
				result = "保存成功!";
			}
			List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
			if(list != null && list.size() >0 ){
				for(Map map : list){
					int categoryId = Convert.getInt(map.get("categoryId"),0);
					String categoryName = escapeHtml(Convert.getString(map.get("categoryName"), "未定义"));
					String english = escapeHtml(Convert.getString(map.get("englishName"), ""));				
					cateMsg.append("<tr>");
					cateMsg.append(new StringBuilder("<td width='30%'>").append(categoryName).append("</td>").toString());
					cateMsg.append(new StringBuilder("<td align='left' width='60%'><input type='text' name='category_").append(categoryId).append("' value='").append(english).append("'></td>").toString());
					cateMsg.append("</tr>");
				}
			}else{
				cateMsg.append("<tr>");
				cateMsg.append(new StringBuilder("<td>请在设置好页面菜品信息后再添加其它语言</td>").toString());
				cateMsg.append("</tr>");
			}
			mav.addObject("cateMsg", cateMsg);
		}catch(Exception e){
			logger.error(new StringBuilder("在[CategoryAction]设置类别英文时错误:").append(e.getMessage()).toString());
			result = "保存失败,请查看日志";
		}
		if(Assert.notNULL(result)){
			result = new StringBuilder("<script>alert('").append(result).append("');</script>").toString();		
		}
		mav.addObject("result", result);
		return mav;
	}

	// 转义HTML特殊字符,避免文本破坏页面结构
	private static String escapeHtml(String text){
		if(text == null){
			return null;
		}
		// Ampersand is replaced first so the entities made by the later replacements are not
		// escaped again; null passes through.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}
}
