/*
 * Spring calls setApplicationContext on the declared bean and the context is stored in a static
 * field. getBean works only after that, because until then the field is null.
 */
package service.util.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文, 供非Spring管理的类按名称取Bean; 需在Spring配置中声明为Bean
 */
public class SpringContextHolder implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
