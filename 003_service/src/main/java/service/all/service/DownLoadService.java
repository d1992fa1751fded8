package service.all.service;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import net.sf.json.JSONObject;

import service.orm.all.dto.PayWayDto;
import service.orm.all.dto.PrintJobDto;

/**
 * 程序下载基础信息接口
 *
 */
public interface DownLoadService {

	/**
	 * 基础参数查询接口
	 * 
	 * @param uuid
	 * @return
	 * @throws Exception
	 */
	public String queryJsonInit(String uuid, String table) throws Exception;

	/**
	 * 生成介绍页的 info.xml 到 path 目录下
	 */
	public String queryXmlPageItem(String path) throws Exception;

	public JSONObject queryPrintData(PrintJobDto printJobDto) throws Exception;

	public String queryTableInfo()throws Exception;
	
	public String queryHallInfo()throws Exception;

	/**
	 * pos机原厂参数配置查询接口
	 * 
	 * @param configId
	 * @return
	 * @throws Exception
	 */
	public String queryConfigStr(Integer configId, String defaultValue)
			throws Exception;

    /**
     * pos机原厂参数配置查询
     *
     * @param configId
     * @return
     * @throws Exception
     */
    public String queryConfigStr(Integer configId)
            throws Exception;

	/**
	 * 按配置项名查询pos配置值
	 */
	public String posConfigStr(String item)
			throws Exception;

	/**
	 * 按台名查询台号
	 */
	public Integer getDefaultTable(String tableName)
			throws Exception;

    /**
     * Integer counterpart of queryConfigStr for the same configId keys.
     */
    public Integer queryConfigInt(Integer configId)
            throws Exception;

    /**
     * 获取图片信息
     */
    public List getMenuImgInfo() throws Exception;

    /**
     * 获取估清菜品
     */
    public JSONArray getSellOutMenu() throws Exception;

	/**
	 *  获取支付方式
	 * @return
	 * @throws Exception
	 */
    public List<PayWayDto> getPayWay() throws Exception;

}
