/*
 * Spring placeholder configurer whose property source is a set of file names given through
 * setMobserverPropFiles. It picks one folder for all of them: the web path if jdbc.properties
 * exists there, otherwise the base config folder. It then loads each named file from that folder
 * and merges them into one Properties object, which becomes the configurer's properties.
 */
package service.util.update;

import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

import service.util.MobserverHome;
import service.util.PropertiesUtils;

public class PropertyPlaceholder extends PropertyPlaceholderConfigurer {

	/**
	 * Files are merged in set iteration order, so when two files share a key, the one loaded later
	 * wins. A file that fails to load is logged and skipped, and the rest still load.
	 */
	public void setMobserverPropFiles(Set<String> gollfPropFiles) {
		System.out.println("---------------->>>>><<<<<<<<________________");
		System.out.println("---------------->>>>><<<<<<<<________________");
		System.out.println("---------------->>>>><<<<<<<<________________");
		System.out.println("---------------->>>>><<<<<<<<________________");
		System.out.println("---------------->>>>><<<<<<<<________________");
		String slash = MobserverHome.getSeparator();
		System.out.println(new StringBuilder("----------------").append(slash)
				.append("________________").toString());
		String baseConf = MobserverHome.getWebPath();
		System.out.println(new StringBuilder("----------------").append(baseConf)
				.append("________________").toString());
		String jdbcfile = baseConf + slash + "jdbc.properties";
		try {
			// This jdbc.properties check decides the folder for every file in the set. For
			// example, a web path without jdbc.properties sends all of them to the base config
			// folder.
			if (!PropertiesUtils.FileExists(jdbcfile)) {
				baseConf = MobserverHome.getBaseConf();
			}
		} catch (IOException e1) {
			baseConf = MobserverHome.getBaseConf();
		}
		System.out.println(new StringBuilder("-------------new:").append(baseConf)
				.append("________________").toString());
		Properties properties = new Properties();
		for (String gollfPropFile : gollfPropFiles) {
			String file = baseConf + slash + gollfPropFile;
			System.out.println(new StringBuilder("----------------").append(file)
					.append("________________").toString());
			try {
				logger.info(new StringBuilder("Loading properites file from ")
						.append(file).toString());

				Properties prop = PropertiesUtils.loadProperties(file);
				logger.info(new StringBuilder("Properties -> ").append(prop)
						.toString());
				if (prop != null) {
					properties.putAll(prop);
				}
			} catch (Exception e) {
				logger.error(new Exception(new StringBuilder("Properties file ")
						.append(gollfPropFile)
						.append(" cannot be found. All related functionalities may be unavailable")
						.toString()));
			}
		}
		setProperties(properties);
	}

}
