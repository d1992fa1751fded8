package service.sys.page.service.impl;

import service.all.service.impl.AbstractServiceImpl;
import service.sys.page.service.MenuPageService;

/**
 * <p>
 * 菜单与页面 服务实现类
 * </p>
 *
 */
public class MenuPageServiceImpl extends AbstractServiceImpl implements MenuPageService {


}
