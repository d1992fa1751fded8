/*
 * Runs the database upgrade once when the web application starts. Any failure is only logged at
 * info level, so start-up goes on.
 */
package service.util.update;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoUpdateListener implements ServletContextListener {
	static final Logger logger = LoggerFactory
			.getLogger(AutoUpdateListener.class);

	/**
	 * The listener holds nothing, so shutdown needs no work.
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			SystemUpdateManager.updateDatabase();
		} catch (Exception e) {
			logger.info(new StringBuilder("系统更新失败：原因为【").append(e.getMessage()).append("】").toString());
		}
	}
}
