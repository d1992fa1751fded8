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
	 * @param codeLong
	 * @return
	 * @throws Exception
	 */
	public String queryJsonInit(String codeLong, String type) throws Exception;

	/**
	 * Same codeLong key as queryJsonInit, but returns XML page items instead of JSON.
	 */
	public String queryXmlPageItem(String codeLong) throws Exception;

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
	public String queryConfigStr(Integer configId, String codeLong)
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
	 * Executes the caller's raw SQL to read a POS config string, so the statement must be built by
	 * the caller.
	 */
	public String posConfigStr(String sql)
			throws Exception;

	/**
	 * Returns the table id produced by the supplied SQL.
	 */
	public Integer getDefaultTable(String sql)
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
