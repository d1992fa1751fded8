/*
 * Serves three admin pages and a static lookup of per-employee permissions. The database page
 * writes SQL Server connection settings into jdbc.properties. It then re-reads that file and opens
 * a test connection, so the page shows both the stored values and whether they work. The
 * permission page lists employees from a table chosen by SqlVersion, saves five checkbox flags per
 * employee into manager.properties, and draws the checkboxes from that file; getPrePeople reads
 * the same keys for other callers. The pad page edits the staff name linked to each pad_call_uuid
 * row, and every file write goes through setProperty one key at a time.
 */
package service.all.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

import service.all.support.Assert;
import service.all.support.SqlVersion;
import service.util.data.Convert;

public class SystemStepAction extends BaseMultiAction {
	private static final Logger logger = LoggerFactory.getLogger(SystemStepAction.class);
	/**
	 * Resolved against the class-path root, so with classes under WEB-INF/classes this names a
	 * file directly in WEB-INF.
	 */
	private static String jdbcFile = "../jdbc.properties";
	private static String managerFile = "../manager.properties";
	private static final String SAVE_SYS = "save_sys";
	private static final String SAVE_MANAGER = "save_manager";

	/**网络设置**/
	public ModelAndView system(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("sys/system");
		// A null cmd means the page is only displayed; nothing is written.
		String cmd = getRequestParameter(request, "cmd").stringValue(null);
		String result = "";
		if (Assert.notNULL(cmd) && cmd.equalsIgnoreCase(SAVE_SYS)) {
			try {
				// The plain path feeds setProperty's FileInputStream and FileOutputStream, while
				// the read below opens the same resolved URI as a URL stream.
				String filePath = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve(jdbcFile).getPath();
				String connIp = request.getParameter("connIp");
				String connName = request.getParameter("connName");
				String connData = request.getParameter("connData");
				String connPwd = request.getParameter("connPwd");
				InputStream is = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve(jdbcFile).toURL().openStream(); 
				Properties jdbc = new Properties(); 
				jdbc.load(is); 
				// Read before any write so the stored password is still at hand when the form
				// sends back the placeholder.
				String password = jdbc.getProperty("jdbc.password");

				setProperty(filePath, "jdbc.driverClassName", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
				setProperty(filePath, "jdbc.url", "jdbc:sqlserver://" + connIp+ ":1433;SelectMethod=cursor;databasename=" + connData);
				setProperty(filePath, "jdbc.username", connName);
				// 密码框为占位值时沿用原密码
				if (connPwd.equalsIgnoreCase("password")) {
					connPwd = password;
				}
				setProperty(filePath, "jdbc.password", connPwd);
				setProperty(filePath, "hibernate.dialect", "org.hibernate.dialect.SQLServerDialect");
				
				// jdbc.ip and jdbc.databaseName are stored on their own so the form can be
				// refilled without parsing jdbc.url.
				setProperty(filePath, "jdbc.ip",connIp);
				setProperty(filePath, "jdbc.databaseName", connData);
				// The message asks for a restart; this method only writes the file.
				result = "配置成功,重新启动本服务!";
			} catch (Exception e) {
				logger.error("在[SqlConnAction]中设置数据连接错误"+ e.getMessage());
				result = "配置连接失败,详情查看日志";
			}
		}
		// Runs on every request, after any save, so the page shows what is on disk and a failed
		// test replaces the success message.
		Connection conn = null;
		try {
			InputStream is = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve(jdbcFile).toURL().openStream(); 
			Properties jdbc = new Properties(); 
			jdbc.load(is); 
			String driverClassName = jdbc.getProperty("jdbc.driverClassName");
			String url = jdbc.getProperty("jdbc.url");
			// Properties.load(InputStream) decodes bytes as ISO-8859-1, so turning the text back
			// into those bytes and decoding them as GBK recovers a GBK-written database name.
			url = new String(url.getBytes("ISO8859-1"), "GBK");
			String userName = jdbc.getProperty("jdbc.username");
			String password = jdbc.getProperty("jdbc.password");
			String connIp = jdbc.getProperty("jdbc.ip");
			String connData = jdbc.getProperty("jdbc.databaseName");
			mav.addObject("connIp",connIp);
			mav.addObject("connData",connData);
			mav.addObject("connName",userName);
			// The real password is never sent to the page, only the literal placeholder, which is
			// why the save branch checks for "password".
			mav.addObject("passWord","password");

			// The connection only tests the settings and is closed in finally.
			Class.forName(driverClassName);
			conn = DriverManager.getConnection(url, userName, password);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("在[SqlConnAction]中读取数据连接错误"+ ex.getMessage());
			result = "请重新配置数据连接,详情查看日志";
		} finally {
			if (conn != null)
				conn.close();
		}
		if (Assert.notNULL(result)) {
			mav.addObject("alertMsg","<script> alert('"+ result + "');</script>");
		}
		return mav;
	}

	/**写入配置属性**/
	public static void setProperty(String fileNamePath, String parameterName,
			String parameterValue) throws IOException {
		// Loads the whole file, changes one key and rewrites every entry, so n keys cost n full
		// read-write cycles, with the key name stored as the header comment. The file must already
		// exist, otherwise FileInputStream throws. An IOException is only logged, so callers still
		// go on as if the write worked.
		Properties prop = new Properties();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fileNamePath);
			prop.load(in);
			// Opened only after load has finished, because FileOutputStream empties the file on
			// open.
			out = new FileOutputStream(fileNamePath);
			prop.setProperty(parameterName, parameterValue);
			prop.store(out, parameterName);
			out.flush();
			out.close();
		}catch (IOException e) {
			logger.error("在[SystemStepAction]中写数据连接错误"+ e.getMessage());
			return;
		} finally {
			if(in!=null)
				in.close();
			if(out!=null)
				out.close();
		}
	}

	/**权限配置**/
	@SuppressWarnings("unchecked")
	public ModelAndView manager(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("sys/sys_manager");
		String saveMsg = "";
		try{
			String cmd = getRequestParameter(request, "cmd").stringValue(null);
			// 获取人员,预先定义好人员的权限
			String hql = "";
			// Either query aliases its columns to workNum and name, so the code below reads both
			// tables the same way.
			String version = SqlVersion.getVersion();
			if( version.equalsIgnoreCase(SqlVersion.KC_SQL) ){
				hql = "select gong_hao as workNum,name from hsys_user";
			}else{
				hql = "select workNum,name from peopleInfo";
			}
			List<Map> list = (List<Map>) getDatabaseService()
					.executeTransactPageInfo(hql).getResults();
			// 获取WEB-INF下manager.properties文件的路径
			String safeName = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath()+"manager.properties";
			File file=new File(safeName);	
			// Created empty so setProperty can open it on the first save.
			if(!file.exists()){
				file.createNewFile();
			}
			if (Assert.notNULL(cmd) && cmd.equalsIgnoreCase(SAVE_MANAGER)) {
				// 保存权限
				String adminValue = getRequestParameter(request, "mr_admin").stringValue("1");
				setProperty(safeName, "sys.admin", adminValue);
				// Unchecked boxes are not submitted, so a missing parameter stores "0". Request
				// names carry an underscore and file keys do not, e.g. dc_1001 is saved as
				// sys.dc1001.
				for (int i = 0; i < list.size(); i++) {
					Map peoMap = list.get(i);
					if (peoMap != null && peoMap.size() > 0) {
						String workNum = Convert.getString(peoMap.get("workNum"), null);
						workNum = workNum.trim();
						String keyDc = "dc_" + workNum;
						String keyTc = "tc_" + workNum;
						String keyZs = "zs_" + workNum;
						String keyJq = "jq_" + workNum;
						String keyCc = "cc_" + workNum;
						// 获取key\value对,进行保存
						String dcValue = getRequestParameter(request, keyDc).stringValue("0");
						keyDc = "sys.dc" + workNum;
						setProperty(safeName, keyDc, dcValue);

						String tcValue = getRequestParameter(request, keyTc).stringValue("0");
						keyTc = "sys.tc" +workNum;
						setProperty(safeName, keyTc, tcValue);

						String zsValue = getRequestParameter(request, keyZs).stringValue("0");
						keyZs = "sys.zs" + workNum;
						setProperty(safeName, keyZs, zsValue);

						String jqValue = getRequestParameter(request, keyJq).stringValue("0");
						keyJq = "sys.jq" + workNum;
						setProperty(safeName, keyJq, jqValue);

						String ccValue = getRequestParameter(request, keyCc).stringValue("0");
						keyCc = "sys.cc" + workNum;
						setProperty(safeName, keyCc, ccValue);
					}
				}
				saveMsg="保存成功";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 获取配置文件,从文件中获取配置信息
			InputStream is = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve(managerFile).toURL().openStream(); 
			Properties sys = new Properties(); 
			sys.load(is); 
			String key = "sys.admin";
			// setKeyValue also writes a default back to the file when the key is unset.
			String value = setKeyValue(safeName,map,key,sys);
			// 管理员权限
			mav.addObject("adminDefault",HtmlUtils.htmlEscape(value));
			// 项目权限明细
			StringBuffer htmlMsg = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				Map peoMap = list.get(i);
				if (peoMap != null && peoMap.size() > 0) {
					String workNum = Convert.getString(peoMap.get("workNum"), null);
					String name = Convert.getString(peoMap.get("name"), null);
					name = name.trim();
					workNum = workNum.trim();
					htmlMsg.append("<tr>");
					htmlMsg.append("<td>" + HtmlUtils.htmlEscape(name) + "</td>");
					map.put(workNum, name);
					// An empty work number gets a name cell but no checkboxes.
					if (Assert.notNULL(workNum)) {
						key = "sys.dc" + workNum;
						value = setKeyValue(safeName,map,key,sys);
						// The box carries the stored value and is checked for anything other than
						// "0"; an employee never saved shows all five boxes checked, since
						// setKeyValue defaults to "1".
						htmlMsg.append("<td><input type='checkbox' "+ ((!value.equals("0"))?"checked":"")+ " value='" + HtmlUtils.htmlEscape(value)+ "' name='dc_" + workNum+ "' id='dc_" + workNum+ "'></td>");
						key = "sys.tc" + workNum;
						value = setKeyValue(safeName,map,key,sys);
						htmlMsg.append("<td><input type='checkbox' "+ ((!value.equals("0"))?"checked":"")+ " value='" + HtmlUtils.htmlEscape(value)+ "' name='tc_" + workNum+ "' id='tc_" + workNum+ "'></td>");
						key = "sys.zs" + workNum;
						value = setKeyValue(safeName,map,key,sys);
						htmlMsg.append("<td><input type='checkbox' "+ (!value.equals("0") ? "checked": "")+ " value='" + HtmlUtils.htmlEscape(value)+ "' name='zs_" + workNum+ "' id='zs_" + workNum+ "'></td>");
						key = "sys.jq" + workNum;
						value = setKeyValue(safeName,map,key,sys);
						htmlMsg.append("<td><input type='checkbox' "+ (!value.equals("0") ? "checked": "")+ " value='" + HtmlUtils.htmlEscape(value)+ "' name='jq_" + workNum+ "' id='jq_" + workNum+ "'></td>");
						key = "sys.cc" + workNum;
						value = setKeyValue(safeName,map,key,sys);
						htmlMsg.append("<td><input type='checkbox' "+ (!value.equals("0") ? "checked": "")+ " value='" + HtmlUtils.htmlEscape(value)+ "' name='cc_" + workNum+ "' id='cc_" + workNum+ "'></td>");
					}
					htmlMsg.append("</tr>");
				}
			}
			mav.addObject("htmlMsg", htmlMsg);
		}catch(Exception e){
			logger.error("在[SystemStepAction]中读取权限错误" + e.getMessage());
			// Any exception, including one raised while only displaying, is reported with this
			// save-failed text.
			saveMsg="保存失败,请查看日志";	
		}
		if(Assert.notNULL(saveMsg))
			mav.addObject("saveMsg", "<script> alert('"+ saveMsg + "');</script>");
		return mav;
	}
	
	/**获取权限参数
	 * 返回当前key的value,未设置时默认为 1
	 */
	@SuppressWarnings("unchecked")
	private static String getKeyValue(String key,Properties sys) throws IOException{
		// Read-only counterpart of setKeyValue: the 1 given to Convert.getInt is the fallback for
		// an unset key, and nothing is written.
		try {
			return Convert.getInt(sys.getProperty(key), 1)+"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**获取当前key的value,未设置则默认为 1,并写回配置文件**/
	@SuppressWarnings("unchecked")
	private String setKeyValue(String filePath ,Map<String, Object> map,String key,Properties sys) throws IOException{
		// Empty or absent values become "1" and are written back, so just opening the permission
		// page stores explicit values for every listed employee.
		try {
			String value = Convert.getString(sys.getProperty(key), null);
			if(!Assert.notNULL(value))
				value = "1";
			map.put(key,value);
			setProperty(filePath, key, value);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**获取人员权限
	 * @throws Exception **/
	public static String getPrePeople(String workNum) throws Exception {
		// For work number 1001 with only sys.tc1001=0 set, the result is dc:1,tc:0,zs:1,jq:1,cc:1.
		// An exception is logged and returns whatever was built so far.
		StringBuffer result = new StringBuffer();
		try {
			// 获取WEB-INF下manager.properties文件的路径
			String safeName = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath()+"manager.properties";
			File file=new File(safeName);	
			if(!file.exists()){
				file.createNewFile();
			}
			// 获取配置文件,从文件中获取配置信息
			InputStream is = SystemStepAction.class.getClassLoader().getResource("").toURI().resolve(managerFile).toURL().openStream(); 
			Properties sys = new Properties(); 
			sys.load(is); 
			// 获取个人权限
			String key = "";
			String value = "1";
			// A null work number throws here and is caught below, giving an empty string; a blank
			// one skips the block with the same result.
			workNum = workNum.trim();
			if (Assert.notNULL(workNum)) {
				key = "sys.dc" + workNum;
				value = getKeyValue(key,sys);
				result.append("dc:"+ value);
				key = "sys.tc" + workNum;
				value = getKeyValue(key,sys);
				result.append(",tc:"+ value);
				key = "sys.zs" + workNum;
				value = getKeyValue(key,sys);
				result.append(",zs:"+ value);
				key = "sys.jq" + workNum;
				value = getKeyValue(key,sys);
				result.append(",jq:" + value);
				key = "sys.cc" + workNum;
				value = getKeyValue(key,sys);
				result.append(",cc:" + value);
			}
		}catch(Exception e){
			logger.error("在[SystemStepAction]中读取权限配置错误:"+ e.getMessage());
		}
		return result.toString();
	}
	
	/**
	 * Updates and then lists pad_call_uuid rows; cmd defaults to select, so only cmd=modify
	 * writes.
	 */
	@SuppressWarnings("unchecked")
	public ModelAndView setPadUuid(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("sys/pad_call_uuid");
		String cmd = getRequestParameter(request, "cmd").stringValue("select");
		String result = "保存成功";
		if(cmd.equalsIgnoreCase("modify")){
			try{
				String hql = "select id from pad_call_uuid order by id";
				// Ids come from the table, not the form, so only existing rows are updated; a
				// missing people_<id> field sets that row's peopleInfo to an empty string.
				List<Map> list = (List<Map>) getDatabaseService().executeTransactPageInfo(hql).getResults();
				StringBuilder padMsg = new StringBuilder();
				if (list!=null && list.size() > 0) {
					for(Map map:list){
						int id = Convert.getInt(map.get("id"), 0);
						String people = getRequestParameter(request,("people_" + id)).stringValue("");
						hql = "update pad_call_uuid set peopleInfo=? where id=?";
						Object[] params = {people,id};
						getDatabaseService().executeTransactHql(hql,params);
					}
				}else{
					padMsg.append("抱歉没有找到相关配置[原因您未使用pad更新过信息]请更新数据");
				}
			}catch(Exception e){
				result = "保存失败,详情请看日志文件";
				logger.error("在SystemStepAction中设置pad和服务员关联出错:"+e.getMessage());
			}	
			// result is never empty here, so every modify request ends with an alert.
			if(Assert.notNULL(result)){
				result = "<script>alert('"+result+"');</script>";
				mav.addObject("resultMsg",result);
			}
		}
		// Re-queried after any update so the form shows the saved names.
		String hql = "select id,uuid,type,peopleInfo from pad_call_uuid order by id";
		List<Map> list = (List<Map>) getDatabaseService().executeTransactPageInfo(hql).getResults();
		StringBuilder padMsg = new StringBuilder();
		if (list!=null && list.size() > 0) {
			for(Map map:list){
				int id = Convert.getInt(map.get("id"), 0);
				String uuid = Convert.getString(map.get("uuid"), "");
				String type = Convert.getString(map.get("type"), "");
				String people = Convert.getString(map.get("peopleInfo"), "");
				// Any type other than andr is labelled as Apple.
				type = type.equalsIgnoreCase("andr") ? "安卓" : "苹果";
				padMsg.append("<tr>");
				padMsg.append("<td>第["+id+"]台&nbsp;["+type+"]&nbsp;编码:["+HtmlUtils.htmlEscape(uuid)+"]&nbsp;服务员:"+
						"<input type='text' name='people_"+id+"' value='"+HtmlUtils.htmlEscape(people)+"'></td>");
				padMsg.append("</tr>");
			}
			// The save button is only drawn when there are rows to edit.
			padMsg.append("<tr>");
			padMsg.append("<td><input type='submit' value=' 保 存 '></td>");
			padMsg.append("</tr>");
		}else{
			padMsg.append("<tr>");
			padMsg.append("<td align='left'>抱歉没有找到相关配置<br>[原因您未使用pad更新过信息]<br>请更新数据</td>");
			padMsg.append("</tr>");
		}
		mav.addObject("padMsg",padMsg);
		return mav;
	}

}
