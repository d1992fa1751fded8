/*
 * Builds a machine code from CPU and disk identifiers, stores an entered serial in a pbreg.ini
 * properties file in the parent of the class-path root, and checks that serial against codes
 * derived from the machine code to build a RegisterInfo. The machine code, the serial and the
 * result are each cached in static fields. setActiveCode rewrites the file, replaces the cached
 * serial and clears the cached RegisterInfo, so the next getRegInfo call computes it again.
 */
package service.util.register;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.obmetor.encry.SystemInfo;

import service.util.data.Convert;

public class Register {
	
	private static String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static String serialCode=null;	
	private static String localCode=null;
	
	private static RegisterInfo registerInfo=null;
	
	/**
	 * getNumericValue gives 0–9 for digits and 10–35 for letters, so for example add('7','Z') =
	 * (7+35)%36 = 6, which yields '6'.
	 */
	private static char add(char o1, char o2) {
		return chars.charAt((Character.getNumericValue(o1)+Character.getNumericValue(o2))%36);
	}

	/**
	 * The two 36-entry tables are used by position: serviceReg replaces the character at index j
	 * of all with zm[j], and getRegTime replaces a zm character with its index.
	 */
	static String [] all={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z","0","1","2","3","4","5","6","7","8","9"};
	static String [] zm={"e","5","f","a","c","d","8","g","z","h","v","i","j","1","k","l","2","m","6","n","o","p","q","r","s","t","u","x","y","0","3","b","4","w","7","9"};
	
	/**
	 * A failed lookup adds nothing, so the result can be empty but is never null. It is reduced to
	 * upper-case letters and digits.
	 */
	private static String getSystemInfo(){
		String result="";
		try {
			try {
				String temp=SystemInfo.getCpuId();
				result+= (temp==null ? "" : temp);
			} catch (Exception e) {}
			try {
				String temp=SystemInfo.getHdId();
				result+= (temp==null ? "" : temp);
			} catch (Exception e) {}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result==null ||result.trim().equals("")){
		}else{
			result=result.replaceAll("[^A-Za-z0-9]*", "");
			result=result.toUpperCase();
		}
	    return result;
	}

	public static String getLocalCode() {
		if (localCode==null){
			String code=null;
			try{
				code=getSystemInfo();
			}catch(Exception e){
				// A fixed fallback stands in when no hardware text is available, so the derivation
				// below always has input to work on.
				code="N0O1T2G3E4T5D6I7S8K9I0D1FX9B3E";
			}
			
			if (code==null || code.trim().equals(""))
				code="N0O1T2G3E4T5D6I7S8K9I0D1FX9B3E";	//未能获取硬件信息
			
			StringBuffer result=new StringBuffer();
			int start=0;
			// Each step moves start forward by the value of a character and picks the character at
			// start. For code "AB12", step 1 adds 'B'=11 and picks index 11%4=3, giving '2'.
			// Exactly 20 characters result, because the input holds only letters and digits and so
			// no value is negative.
			for(int i=1;i<=20;i++){
				start+=Character.getNumericValue(code.charAt((start+i)%code.length()));
				result.append( code.charAt( start % code.length() ));
			}
			// Indexes 0, 5, 10 and 15 are overwritten from two later characters of their group of
			// five. For a group "X7A3B", 'A'(10) + 'B'(11) = 21, which gives chars[21] = 'L'.
			for (int i=0;i<20;i+=5){
				result.replace(i,i+1,String.valueOf(chars.charAt((Character.getNumericValue(result.charAt(i+2))+Character.getNumericValue(result.charAt(i+4)))%36)));
			}
			// Hyphens go in from the highest offset down, so the earlier offsets stay valid and
			// the result reads as five groups of four, 24 characters in all.
			result.insert(16, "-");
			result.insert(12, "-");
			result.insert(8, "-");
			result.insert(4, '-');
			
			localCode=result.toString();
		}
		return localCode; 
	}
	
	private static String getSerialCode() {
		if (serialCode==null){
			try{
				// Any failure here, such as a missing resource, leaves an empty serial.
				String folderPath = Register.class.getClassLoader().getResource("/").toURI().getPath();
				File folder=new File(folderPath).getParentFile();
				String filePath=folder.getAbsolutePath()+"\\pbreg.ini";	//注册信息文件
				File file=new File(filePath);
				
				if (file.exists()){
					InputStream is = new FileInputStream(file);
					Properties keys = new Properties();	  
					keys.load(is);
					// With no "code" key this is null, and getRegInfo treats null like an empty
					// serial.
					serialCode=keys.getProperty("code");
					
				}else{
					// The empty result is cached, so a file created later is not read until
					// setActiveCode stores a code.
					serialCode="";
				}
			}catch(Exception e){
				serialCode="";
			}
		}
		return serialCode;
	}
	
	/**
	 * The file is overwritten with the single "code" property. Any exception, including a null
	 * code rejected by Properties, makes the method return false.
	 */
	public static boolean setActiveCode(String code) {
		boolean result=true;
		try{
			String folderPath = Register.class.getClassLoader().getResource("/").toURI().getPath();
			File folder=new File(folderPath).getParentFile();
			String filePath=folder.getAbsolutePath()+"\\pbreg.ini";	//注册信息文件
			File file=new File(filePath);
			if (!file.exists()){
				file.createNewFile();
			}
			
			OutputStream os  = new FileOutputStream(file);
			Properties keys = new Properties();	  
			keys.setProperty("code",code);
			keys.store(os,null);
			os.close();
			
			serialCode=code;
			registerInfo=null;
		}catch(Exception e){
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns null when there is no serial or on any exception, and a null result is not cached. A
	 * serial matching neither derived code still yields a RegisterInfo, with both counts at -1.
	 */
	public static RegisterInfo getRegInfo(){
		try{
			if (registerInfo==null){
				String lcode=getLocalCode();
				String code = getSerialCode();
				if( code == null || code.equals(""))
					return null;
						
				RegisterInfo info=new RegisterInfo();
				String regAndroid=serviceReg(lcode);
				String regIpad=Register.serviceReg(lcode+"-ipad");
				if (code.equalsIgnoreCase(regAndroid)){
					int andrNumber=dianShu(code);
					info.setAndrNumber(andrNumber);
				}
				if (code.equalsIgnoreCase(regIpad)){
					int ipadNumber=dianShu(code);
					info.setIpadNumber(ipadNumber);
				}
				// The tail starts four characters before the last hyphen. A serial with no hyphen
				// makes the index negative, so substring throws and the method returns null.
				code=code.substring(code.lastIndexOf("-")-4);
				String time = getRegTime(code);
				time = time.replace("-", "");
				info.setEnDate(Convert.getInt(time));
				registerInfo=info;
			}
		}catch(Exception e)
		{
			return null;
		}
		return registerInfo;
	}
	  
	/**
	 * Input shorter than 10 characters gives null. For a 24-character machine code, 20 mapped
	 * characters form five groups (24 characters), and only the last 14, "CCCC-DDDD-EEEE", are
	 * kept. With "-ipad" added, six groups form and "DDDD-EEEE-FFFF" is kept.
	 */
	private static String serviceReg(String result){
		if (result.length()<10){
			System.out.println(result);
			return null;
	    }
		try{
	        result=result.replaceAll("[^A-Za-z0-9]*", "");
	        //逐字符替换
	        String temp="";
	        int lg = result.length();
	        if (lg>9){
	            for(int i=0;i<lg;i++){
	                String tem=result.substring(i,i+1);
	                for(int j=0;j<all.length;j++)
	                   if (tem.equalsIgnoreCase(all[j])){
	                       // A character with no match in the table is dropped from the result.
	                       temp+=zm[j];
	                       break;
	                   } 
	            }
	        }
	        result = temp;
	        temp = "";
	        // A final group shorter than four characters is left out.
	        int jg = result.length()/4;
	        for(int i=0;i<jg;i++){
	           temp += result.substring(i*4, (i+1)*4) + "-";
	        }
	        
	        result = temp.substring(0,temp.length()-1);
	        int len=result.length();
	        if (len>20){    //长度大于20时只保留最后14位
	            result = result.substring(len-14,len);	
	        }
		}catch(Exception e){
		
		} 
		return result;
    }

	/**
	 * A count is only read when the content has 27 characters. Any other length, or a decoded text
	 * that is not an integer, gives 0.
	 */
	public static int dianShu(String content){
	    int result=0;
	    if (content!=null && content!="" && !content.equals("")){
	        String dian = "";
		    try{
		    	if (content.length()==27){	//长度为27时取第15、16位作为点数
		        	dian = content.substring(15,17);
		        	dian = getRegTime(dian);
			    }
		        if (dian!=null && dian!=""){
		        	result=Integer.parseInt(dian);
		        }
			}catch(Exception ex){
			   result=0;
			}
	    }
        return result;
    }	

	/**
	 * Each character is replaced by the decimal index of its first case-insensitive match in zm,
	 * which can be two digits. Characters with no match, such as '-', are kept unchanged.
	 */
	private static String getRegTime(String time){
		String result="";
		
		try{
			for (int j=0;j<time.length();j++)  //for 循环用来解析时间的
	       {
	           String zm1="";
	           zm1=time.substring(j,j+1);
	           for (int i=0;i<zm.length;i++)   //替换的字母
	           {
	              if (zm1.equalsIgnoreCase(zm[i]))
	              {
	                  zm1=i+"";
	                  break;
	              }
	           }
	           result+=zm1;
	       }
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
}
