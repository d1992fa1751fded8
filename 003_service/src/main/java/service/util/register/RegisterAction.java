/*
 * Spring MVC controller that joins the request parameters part1 to part4 with hyphens and renders
 * the "register_msg" view with "ok" and "message" model entries.
 */
package service.util.register;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class RegisterAction  extends AbstractController {

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		//注册码
		String part1=request.getParameter("part1");
		String part2=request.getParameter("part2");
		String part3=request.getParameter("part3");
		String part4=request.getParameter("part4");
		// String concatenation turns a missing parameter into the text "null", so the joined
		// string is never null and always contains three hyphens.
		String activeCode=part1+"-"+part2+"-"+part3+"-"+part4;
		
		ModelAndView mav=new ModelAndView("register_msg");
		mav.addObject("ok", true);

		if (activeCode!=null && !activeCode.equals("")){
			mav.addObject("ok", false);
			mav.addObject("message", "您的软件激活码不合法！");
		}else{
			mav.addObject("ok", false);
			mav.addObject("message", "请输入有效的激活码！");
		}

		return mav;
	}


}
