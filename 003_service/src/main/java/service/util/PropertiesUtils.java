/*
 * Checks for and loads properties files named by plain paths. FileExists is false for directories,
 * and loadProperties closes its stream even if parsing fails.
 */
package service.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

	public static boolean FileExists(String filePath) throws IOException {
		return new File(filePath).isFile();
	}

	public static Properties loadProperties(String filePath) throws IOException {
		Properties prop = new Properties();
		InputStream is = new FileInputStream(filePath);
		try {
			prop.load(is);
		} finally {
			is.close();
		}
		return prop;
	}
}
