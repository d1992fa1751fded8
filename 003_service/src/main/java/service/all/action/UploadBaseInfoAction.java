/*
 * Two endpoints that write a plain-text result straight to the response, with
 * Access-Control-Allow-Origin set to * so pages on other origins can read it. transmitData runs
 * the SystemUpdateManager sync. uploadFile first refreshes the menu-image folder from the Menu
 * table and then hands that folder to the injected QueryUniqerResult. Both start from an error
 * message and replace it only when a step returns a result.
 */
package service.all.action;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.util.MenuImgCacheUtils;
import service.util.UploadUtils;
import service.util.update.SystemUpdateManager;

import tool.SaasIpAdress;

public class UploadBaseInfoAction extends BaseMultiAction {

	private SaasIpAdress saasIpAdress = new SaasIpAdress();
	private UploadUtils uploadUtils = new UploadUtils();

	public static void main(String[] args) {
	}

	private static final Logger logger = LoggerFactory.getLogger(UploadBaseInfoAction.class);
	private static String managerFile = "../manager.properties";
	private QueryUniqerResult queryUniqerResult;

	public void transmitData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Stays as the error text if sync is off or returns null; a thrown error is only logged.
		String result = "系统异常";
		// 未设置 wx.sync 时不同步
		if (Assert.notNULL(SystemUpdateManager.getWxSync())) {
			try {
				String answer = SystemUpdateManager.wxSync();
				if (answer != null) {
					result = answer;
				}
			} catch (Exception e) {
				logger.error("数据同步失败:" + e.getMessage());
			}
		}
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(result);
	}

	public void uploadFile(HttpServletRequest request,HttpServletResponse response) throws IOException {

		String result = "系统异常";
		// 获取图片的上下文路径
		String realPath = MenuImgCacheUtils.getMenuImgFolder(request.getServletContext());
		// 获取菜单图片路径地址
		String requestURL = request.getRequestURL().toString();
		String url = requestURL.substring(0, requestURL.lastIndexOf("/") + 1);
		String menusql = "SELECT m.ID as id , m.ShowImg as showImg from Menu m "
				+ "where m.CategoryID in (SELECT c.ID from Category c)";
		// 查询菜单图片
		try {
			// A failure here is only printed; the upload still sends whatever the folder holds.
			getDatabaseService().queryMenuImg(menusql, realPath, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		File folder = new File(realPath);
		// 上传菜单图片文件夹
		try {
			// If the setter was never called, the NullPointerException lands in this catch and the
			// transfer-failed text is returned.
			result = queryUniqerResult.uploadFile(folder);
		} catch (Exception e) {
			e.printStackTrace();
			result = "文件传输失败";
		}
		// 返回前端
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(result);
	}

	/**
	 * Injection point for the service that does the upload.
	 */
	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}
}
