package service.all.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class TransmitDataAction extends BaseMultiAction {

	public ModelAndView toTransmitData(HttpServletRequest request, HttpServletResponse response) throws Exception {	
		ModelAndView mav = new ModelAndView("transmitData");
		return mav;
	}
	
	public ModelAndView toShangMi(HttpServletRequest request, HttpServletResponse response) throws Exception {	
		ModelAndView mav = new ModelAndView("shangMi");
		return mav;
	}
}
