/*
 * Handles several HTTP endpoints, each answering with a UTF-8 JSON string in a single write. Every
 * handler builds its result inside a try block and, on any exception, replaces it with an
 * ErrorInfo error message. findTable, outTag, rushFood and padCall each read a JSON object from
 * one request parameter and answer NO_PARAM when that parameter fails Assert.notNULL. The first
 * three pass parsed fields to the injected services, whose setters must run before these handlers
 * are called. findGQ and padCall query the database directly through getDatabaseService.
 */
package service.all.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.OrderAndDetailService;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.all.support.ErrorState;
import service.util.data.Convert;

/**
 * 查询菜品信息
 */
public class QueryInfoAction extends BaseMultiAction {
	private static Logger logger = LoggerFactory
			.getLogger(QueryInfoAction.class);

	/**
	 * Used only by findTable, and null until setQueryUniqerResult is called.
	 */
	private QueryUniqerResult queryUniqerResult;
	private OrderAndDetailService orderAndDetailService;

	// 查询沽清菜品
	public void findGQ(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			// BETWEEN is inclusive, so an item with quantity 10 is listed and one with 11 is not;
			// the aliases become the keys in the returned JSON rows.
			String sql = "Select id as menuId,name as menuName,unit1 as unit,price1 as price,quantity From menu where quantity between 0 and 10 ";
			result = getDatabaseService().queryAllAsJson(sql);
		} catch (Exception e) {
			logger.error("在[QueryInfoAction]中查询沽清菜品错误" + e.getMessage());
			// This handler reports STAGE_ERROR, while the others use JSON_ERROR for their
			// failures.
			result = ErrorInfo.errorMsg(ErrorState.STAGE_ERROR);
		}
		response.getWriter().write(result);
	}

	public void findTable(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			// The "table" parameter carries JSON text; null is passed as the default so that a
			// missing parameter reaches the NO_PARAM branch.
			String cmd = getRequestParameter(request, "table").stringValue(
					null);
			if (Assert.notNULL(cmd)) {
				// Malformed JSON throws here and ends in the catch block as JSON_ERROR.
				JSONObject jsonObject = JSONObject.fromObject(cmd);
				int tableId = Convert.getInt(jsonObject.get("tableId"));
				String uuid = Convert.getString(jsonObject.get("uuid"));
				// Only tableId is forwarded, and the service's string is written back unchanged.
				result = queryUniqerResult.findTable(tableId);
			} else {
				result = ErrorInfo.errorMsg(ErrorState.NO_PARAM);
			}
		} catch (Exception e) {
			logger.error("在[QueryInfoAction]中查台错误" + e.getMessage());
			result = ErrorInfo.errorMsg(ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	public void outTag(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			String cmd = getRequestParameter(request, "order").stringValue(
					null);
			if (Assert.notNULL(cmd)) {
				JSONObject jsonObject = JSONObject.fromObject(cmd);
				int orderId = Convert.getInt(jsonObject.get("orderId"));
				int menuId = Convert.getInt(jsonObject.get("menuId"));
				String palmId = Convert.getString(jsonObject.get("palmId"));
				int status = Convert.getInt(jsonObject.get("status"));
				String uuid = Convert.getString(jsonObject.get("uuid"));
				// The service decides the result text; any exception it throws becomes JSON_ERROR.
				result = orderAndDetailService.outTag(orderId, menuId, status);
			} else {
				result = ErrorInfo.errorMsg(ErrorState.NO_PARAM);
			}
		} catch (Exception e) {
			logger.error("在[QueryInfoAction]中划单错误" + e.getMessage());
			result = ErrorInfo.errorMsg(ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	public void rushFood(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			String userId = getRequestParameter(request, "userId").stringValue(
					null);
			String cmd = getRequestParameter(request, "order").stringValue(
					null);
			if (Assert.notNULL(cmd)) {
				JSONObject jsonObject = JSONObject.fromObject(cmd);
				int orderId = Convert.getInt(jsonObject.get("orderId"));
				String menu = Convert.getString(jsonObject.get("menu"));
				String palmId = Convert.getString(jsonObject.get("palmId"));
				String uuid = Convert.getString(jsonObject.get("uuid"));
				// menu is a comma-separated id list, so "3,7,12" becomes the array {3, 7, 12},
				// with each element converted by Convert.getInt.
				String[] menuIds = menu.split(",");
				int[] menus = new int[menuIds.length];
				for (int i = 0; i < menuIds.length; i++) {
					int id = Convert.getInt(menuIds[i]);
					menus[i] = id;
				}
				// The ids are passed in their order from the string, duplicates included.
				result = orderAndDetailService.rushFood(orderId, palmId, menus);
			} else {
				result = ErrorInfo.errorMsg(ErrorState.NO_PARAM);
			}
		} catch (Exception e) {
			logger.error("在[QueryInfoAction]中划单错误" + e.getMessage());
			result = ErrorInfo.errorMsg(ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	public void padCall(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			String cmd = getRequestParameter(request, "cmd").stringValue(null);
			if (Assert.notNULL(cmd)) {
				JSONObject jsonObject = JSONObject.fromObject(cmd);
				int tableId = Convert.getInt(jsonObject.get("tableId"));
				String task = Convert.getString(jsonObject.get("task"));
				String uuid = Convert.getString(jsonObject.get("uuid"));
				// Finds the stored people text whose type and uuid, concatenated, equal the uuid
				// sent; "" is the fallback when no row matches.
				String hql = "select peopleInfo from pad_call_detail where (type+uuid)=?";
				Object[] params = new Object[] { uuid };
				String people = getDatabaseService().getUniqueResultTSQL(hql,
						params).stringValue("");
				// An empty task gets the default call-for-service text.
				if (Assert.isNULL(task)) {
					task = "点菜完成,呼叫服务员";
				}
				// With tableId 5 and no task, the text becomes "[5]号餐桌点菜完成,呼叫服务员"; a zero or
				// negative tableId instead appends the people text in brackets.
				if (tableId > 0) {
					task = "[" + tableId + "]号餐桌" + task;
				} else {
					task = task + "[" + people + "]";
				}

				// The new id is one above the current highest, so a highest id of 41 gives 42. The
				// 1 passed to intValue is the fallback when the query returns no number.
				// 取号与插入同步进行, 并发呼叫不会取到同一个号
				synchronized (QueryInfoAction.class) {
					hql = "select max(id)+1 from pad_call_detail";
					int id = getDatabaseService().getUniqueResultTSQL(hql).intValue(
							1);
					// getDate() stamps the row with the database server's time, and is_hj always
					// starts at 0.
					hql = "insert into pad_call_detail(id,tableId,people,oddt,task,is_hj) values(?,?,?,getDate(),?,0)";
					params = new Object[] { id, tableId, people, task };
					getDatabaseService().executeTransactHql(hql, params);
				}
				// Success is reported only after the insert returns without an exception.
				result = ErrorInfo.resultMsg("呼叫成功!");
			} else {
				result = ErrorInfo.errorMsg(ErrorState.NO_PARAM);
			}
		} catch (Exception e) {
			logger.error("在[QueryInfoAction]中划单错误" + e.getMessage());
			result = ErrorInfo.errorMsg(ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	/**
	 * Setter used to inject the service before requests arrive.
	 */
	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}

	public void setOrderAndDetailService(
			OrderAndDetailService orderAndDetailService) {
		this.orderAndDetailService = orderAndDetailService;
	}

}
