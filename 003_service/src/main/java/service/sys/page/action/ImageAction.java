/*
 * Answers with a JSON array describing the image files in the web application's images/bigMenu
 * folder. jsonImg parses the initTable parameter only to log its table and uuid. It then derives
 * the application's base URL and its directory on disk and hands both to jsonImage, which lists
 * the folder and writes one entry per image straight to the response.
 */
package service.sys.page.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtree.json.JSONWriter;

import service.all.action.BaseMultiAction;
import service.util.data.Convert;

public class ImageAction extends BaseMultiAction {
	private static final Logger logger = LoggerFactory.getLogger(ImageAction.class);
	public void jsonImg(HttpServletRequest req,  HttpServletResponse resp) throws Exception{
		resp.setContentType("text/html;charset=utf-8");
		try
		{
			//保存请求的主机传递过来的数组
			String jsonTable =  Convert.getString(req.getParameter("initTable"), "{\"table\":\"\",\"uuid\":\"ipad123456\"}");
			JSONObject jsonObject = JSONObject.fromObject(jsonTable);
			//获得包含大菜图片数据的表头table
			String table = jsonObject.getString("table");
			//获得uuid
			String uuid = jsonObject.getString("uuid");
			logger.info(new StringBuilder("客户端更新数据:[").append(table).append("] 设备编号:").append(uuid).toString());
			String url = req.getRequestURL().toString();
			String uri = req.getRequestURI();
			int contextLength = req.getContextPath().length();
			// Cuts the servlet path off the request URL so the URL ends at the context root with a
			// slash; for example, URI /app/img/json.do with context /app removes the 11 characters
			// img/json.do.
			int pathLength = uri.length() - (contextLength + 1);
			url = url.substring(0, url.length() - pathLength);
			//获得web应用根目录
			String webRoot = this.getClass().getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			webRoot = webRoot.substring(0, webRoot.indexOf("WEB-INF"));
			
			//设置服务器保存大菜图片相对于WEB服务器的图片目录
			String img = "images/bigMenu";
			String imgFolder = webRoot + img;
			//设置客户端读取大菜图片url，直接由WEB服务器传送过去
			img = url + img;
			jsonImage(resp, imgFolder, img);
		}
		catch (Exception e) {
			logger.error(new StringBuilder("[ImgController]更新菜品大图片 :").append(e.getMessage()).toString());
			
			throw e;
		}
		
		
		
	}
	
	/*** 读取目录下的图片并以Json格式输出 ***/
	private void jsonImage(HttpServletResponse resp, String imgFolder, String imgUrl)throws IOException {
		File folder = new File(imgFolder);
		List<Object> result = new ArrayList<Object>();
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String img = file.getName();
				if (img == null || img == "")
					continue;				
				// 没有扩展名的文件不是图片
				if (img.lastIndexOf(".") < 0)
					continue;
				String suffix=img.substring(img.lastIndexOf("."), img.length()).toLowerCase();
				String name =img.substring(0, img.lastIndexOf(".")).toLowerCase();
				
				if (suffix.equals(".jpg") || suffix.equals(".png")|| suffix.equals(".gif") || suffix.equals(".bmp")) {
					Map<String, Object> map = new HashMap<String, Object>();
					Long lastTime = file.lastModified();
					map.put("pic", name); 
					map.put("lastTime", lastTime);
					map.put("path", imgUrl + "/" + img);
					// A name longer than three characters gets a type from its first two letters:
					// h_duck.jpg gives 0 and c_soup.png gives 1, while other names carry no type.
					if (name.length() > 3){
						name=name.substring(0, 2);
						if(name.equalsIgnoreCase("h_"))
							map.put("type", 0);
						else if(name.equalsIgnoreCase("c_"))
							map.put("type", 1);		
					}
					
					result.add(map);
				}
			}

		}
		JSONWriter writer = new JSONWriter();
		resp.getWriter().write(writer.write(result));
	}
}
