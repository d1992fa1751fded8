package service.sys.page.service;

/**
 * <p>
 * 菜单与页面 服务类
 * </p>
 *
 */
public interface MenuPageService  {
}
