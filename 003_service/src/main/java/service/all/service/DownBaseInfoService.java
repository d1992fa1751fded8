package service.all.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies base data that clients download, mostly as JSON strings.
 */
public interface DownBaseInfoService {

    /**
     * 初始化菜单种类
     *
     * @param parenId
     * @return
     */
    public String findCategory(Integer parenId, HttpServletRequest request);

    /**
     * 获取该客户端下的所有菜品信息
     *
     * @param categoryId 菜品种类id 如果==0 则为获取全部菜品信息
     * @return
     */
    public String findMenuByInfo(String categoryId);

    /**
     * 获取服务器端所有烹饪方式
     *
     * @return
     */
    public String findCookMode(String menuId);

    /*
    * 保存菜品最后更新时间
    * */
    public String insertMenuDate(String date);

    /**
     * 获取服务器端所有工作站
     *
     * @return
     */
    public Map findStation();
}
