/*
 * Static helpers that round amounts and read the first row of a query run through
 * DatabaseService.executeTransactPageInfo.
 */
package service.all.utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import service.all.service.DatabaseService;
import service.kingstone.dto.CheckOrderAmount;

/**
 * 订单金额工具
 */
public class OrderAmTool {

	/**
	 * 金额保留两位小数(四舍五入)
	 */
	public static BigDecimal Currency(BigDecimal amount) {
		// HALF_UP: 2.345 gives 2.35 and 2.344 gives 2.34; a null amount throws.
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 查询结果第一行转为 CheckOrderAmount, 无记录返回 null
	 */
	public static CheckOrderAmount getRowDate(DatabaseService databaseService, String sql) {
		List list = databaseService.executeTransactPageInfo(sql).getResults();
		if (list == null || list.isEmpty())
			return null;
		// fastjson maps the row's entries onto the properties of CheckOrderAmount.
		return TypeUtils.castToJavaBean(list.get(0), CheckOrderAmount.class);
	}

	/**
	 * 查询结果第一行的 column 列金额, 无记录或空值为 0
	 */
	public static BigDecimal queryAmnount(DatabaseService databaseService, String sql, String column) {
		List list = databaseService.executeTransactPageInfo(sql).getResults();
		if (list == null || list.isEmpty())
			return BigDecimal.ZERO;
		// The row is cast to a Map, and the column is looked up by its exact key.
		Object value = ((Map) list.get(0)).get(column);
		return value == null ? BigDecimal.ZERO : TypeUtils.castToBigDecimal(value);
	}
}
