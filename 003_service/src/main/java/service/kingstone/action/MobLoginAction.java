/*
 * Handles waiter and cashier login requests. Each handler reads workNum and code, logs the attempt
 * and trims both values. When the SystemUpdateManager switch is on, it hands everything to
 * OrderDishUtil; otherwise it asks LoginUserService for the reply. The service must be injected
 * through the setter before either handler runs.
 */
package service.kingstone.action;

import com.alibaba.fastjson.JSON;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import service.all.action.BaseMultiAction;
import service.all.pojo.R;
import service.all.service.LoginUserService;
import service.kingstone.hotway.OrderDishUtil;
import service.util.LogUtil;
import service.util.update.SystemUpdateManager;

public class MobLoginAction extends BaseMultiAction{
	private LoginUserService loginUserService;
	public void setLoginUserService(LoginUserService loginUserService)
	{
		this.loginUserService=loginUserService;
	}
	public void mobLogin(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		String workNum = getRequestParameter(request, "workNum").stringValue();
		String code = getRequestParameter(request, "code").stringValue();
		LogUtil.request(request,"服务员登录",String.valueOf(workNum));
		code = code.trim();
		// Trimming happens after the log call, so the logged workNum keeps any surrounding spaces.
		workNum = workNum.trim();
		
		//开关切换
		if(SystemUpdateManager.getHotway()) {
			OrderDishUtil.mobLogin(workNum, code, response);
			// Returning here leaves the whole response to OrderDishUtil, so the JSON path below
			// never runs.
			return;
		}
		
        R r=loginUserService.loginPeopleInfo(workNum, code); 
		LogUtil.info("服务员登录",JSON.toJSONString(r));
		response.addHeader("Content-Type", "application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSON(r).toString());
	}
	public void mobLoginUser(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        //支持所有的域名跨域访问
        response.setHeader("Access-Control-Allow-Origin", "*");

		String workNum = getRequestParameter(request, "workNum").stringValue();
		String code = getRequestParameter(request, "code").stringValue();
		LogUtil.request(request,"收银员登录",String.valueOf(workNum));
		code = code.trim();
		workNum = workNum.trim();
		
		//开关切换
		if(SystemUpdateManager.getHotway()) {
			OrderDishUtil.mobLogin(workNum, code, response);
			return;
		}
		
		// Unlike mobLogin, this reply is a ready-made string sent as text/html. The header set
		// above lets pages from any origin read it.
		String result=loginUserService.loginUserInfo(workNum, code);
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(result);
		
    }
}
