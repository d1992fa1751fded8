/*
 * Keeps small key/value settings in properties files under the web application's WEB-INF folder:
 * one fixed shich.properties file for registration values and one orders file per day for order
 * keys. Every call first creates the file if absent, then loads it into a fresh Properties object,
 * and a write stores the whole set back, so nothing is cached between calls. Failures never
 * propagate; they are logged and a default is returned.
 */
package service.all.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.util.data.Convert;

/** 
* @类名 : FileProperties 
* @功能 :文件方式读取注册信息
*/
  
public class FileProperties {
	private static final Logger logger=LoggerFactory.getLogger(FileProperties.class);
	
	/**
	 * 注册文件写入值
	 * @param shichKey
	 * @param shichValue
	 */
	public static void writeShichVersion(String shichKey,String shichValue){
		try {
			String shichFile="../shich.properties";
			String filePath= FileProperties.class.getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			filePath=filePath+"/shich.properties";
			File file = new File(filePath);
	        if (!file.exists()) {
	            file.createNewFile();
	        }
	        
	        Properties pro = new Properties();
	        InputStream is = FileProperties.class.getClassLoader().getResource("").toURI().resolve(shichFile).toURL().openStream();
			pro.load(is);
			is.close();
	        // Only the given key changes; every other key that was loaded is written back
	        // unchanged by store.
	        pro.setProperty(shichKey,shichValue);      
	        
	        FileOutputStream out = new FileOutputStream(filePath);
	        pro.store(out, "注册信息");
	        out.close();
		} catch (Exception e) {
			logger.error("写注册文件出错:"+e.getMessage());
		}
	}
	
	/**
	 * 注册文件读取值
	 * @param shichKey
	 */
	public static String readShichVersion(String shichKey){
		// This "0" is what the caller gets when the file has no shich.version key or when any step
		// throws.
		String result="0";
		try {
			String shichFile="../shich.properties";
			String filePath= FileProperties.class.getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			filePath=filePath+"/shich.properties";
			File file = new File(filePath);
	        if (!file.exists()) {
	            file.createNewFile();
	           
	        }
	        Properties pro = new Properties();
	        InputStream is = FileProperties.class.getClassLoader().getResource("").toURI().resolve(shichFile).toURL().openStream();
			pro.load(is);
			is.close();
	        
			// A file without shich.version is seeded with an empty shich.device and a
			// shich.version of "0" through two separate writes, and "0" is returned whatever key
			// was asked for; once seeded, an absent key yields null.
			if(!pro.containsKey("shich.version")){
				writeShichVersion("shich.device","");
				writeShichVersion("shich.version","0");
			}else{
				result=pro.getProperty(shichKey);
			}   
		} catch (Exception e) {
			logger.error("写注册文件出错:"+e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 写文件方式
	 * @param key
	 * @param value
	 */
	public static void writeMsg(String key,String value){
		try {
			Properties pro = new Properties();
			String filePath = loadOrdersFile(pro);
	        
	        pro.setProperty(key,value);      
	        
	        FileOutputStream out = new FileOutputStream(filePath);
	        pro.store(out, "避免重单");
	        out.close();
		} catch (Exception e) {
			logger.error("写文件出错:"+e.getMessage());
		}
		
	}
	/**
	 * 读文件方式
	 * @param key
	 */
	public static String readMsg(String key){
		String result="";
		try {
			Properties pro = new Properties();
			loadOrdersFile(pro);
			// loadOrdersFile catches its own errors and leaves the set empty, so a missing file
			// and a missing key both give null here.
			result=pro.getProperty(key);  
		} catch (Exception e) {
			logger.error("读文件出错:"+e.getMessage());
		}	
		return result;
	}
	
	private static String loadOrdersFile(Properties pro){
		String result="";
		try {
			String day=Convert.getDateString();
			// The date string from Convert has its dashes removed, so each day writes to its own
			// file and a lookup only sees that day's entries.
			String ordersFile="../orders/orders_"+day.replace("-","")+".properties";
			String filePath= FileProperties.class.getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			filePath=filePath+"orders";
			File folderFile=new File(filePath);
			if (!folderFile.exists()){
				folderFile.mkdirs();
			}
			 result=filePath+"/orders_"+day.replace("-","")+".properties";
			File file = new File(result);
	        if (!file.exists()) {
	            file.createNewFile();
	        }		
			InputStream is = FileProperties.class.getClassLoader().getResource("").toURI().resolve(ordersFile).toURL().openStream();
			pro.load(is);
			is.close();
		} catch (Exception e) {
			logger.error("路径读取错误:"+e.getMessage());
		}		
		// An empty result means the path could not be built; writeMsg then fails to open the
		// output stream, and the error is only logged.
		return result;
	}
}
