/*
 * Two handlers that only return the transmitData and shangMi views, adding no model data.
 */
package service.all.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class TransmitDataAction extends BaseMultiAction {

	public ModelAndView toTransmitData(HttpServletRequest request, HttpServletResponse response) throws Exception {	
		return new ModelAndView("transmitData");
	}
	
	public ModelAndView toShangMi(HttpServletRequest request, HttpServletResponse response) throws Exception {	
		return new ModelAndView("shangMi");
	}
}
