package service.all.constant;

/**
 * Each constant is one permission, carrying a Chinese display label; the existing line comments
 * repeat that label. Constants keep declaration order, so inserting one in the middle shifts the
 * ordinal() of every later constant.
 */
public enum OAuthConstant {
	// 餐桌预订
	TABLES_RESERVE("餐桌预订"),
	//预订配菜
	RESERVE_DISHES("预订配菜"),
	// 爽约预订
	NOTSUBSCRIBE_SUBSCRIBE("爽约预订"),
	// 账单管理
	ORDER_MANAGE("账单管理"),
	// 结账管理
	CHECKOUT_MANAGE("结账管理"),
	// 餐桌管理
	TABLES_MANAGE("餐桌管理"),
	// 取消账单
	CANCEL_ORDER("取消账单"),
	// 预结账
	RESERVE_CHECKOUT("预结账"),
	// 排位
	RANKING("排位"),
	// 修改人数
	UPDATE_PEOPLE("修改人数"),
	// 重结账
	RESTART_CHECKOUT("重结账"),
	// 电脑点菜
	COMPUTER_ORDERING("电脑点菜"),
	// 合单
	COMBINED_ORDER("合单"),
	// 分单
	DIVIDE_ORDER("分单"),
	// 附加费
	ADDITIONAL_CHARGE("附加费"),
	// 预结账单锁定解锁
	RESERVE_CHECKOUT_ORDER_ADDITIONAL_CHARGE("预结账单锁定解锁"),
	// 退菜
	RETURN_DISHES("退菜"),
	// 红冲
	RED_DASHED("红冲"),
	// 补单
	REPLACEMENT_ORDER("补单"),
	// 打折
	DISCOUNT("打折"),
	// 修改菜品价格
	UPDATE_DISHES_PRICE("修改菜品价格"),
	// 修改菜品数量
	UPDATE_DISHES_NUM("修改菜品数量"),
	// 去零
	ZERO_SUPPRESSION("去零"),
	// 免单
	FREE_ORDER("免单"),
	// 调整税额
	UPDATE_TAX("调整税额"),
	// 赠送
	PRESENTED("赠送"),
	// 启用会员价
	START_VIP_PRICE("启用会员价"),
	// 打印消费单
	PRINT_CONSUME_ORDER("打印消费单"),
	// 触摸屏设置
	TOUCH_PANEL_SETTINGS("触摸屏设置"),
	// 设备管理
	TERMINAL_MACHINE_MANAGE("设备管理"),
	// 手动出菜
	MANUAL_SERVE("手动出菜"),
	// 出菜管理
	SERVE_MANAGE("出菜管理"),

	// 发送不打印
	SEND_NOT_PRINT("发送不打印"),
	// 允许交接班
	PERMIT_SHIFT_WORK("允许交接班"),
	// 新建菜
	ADD_DISHES("新建菜"),
	// 交接班打印
	SHIFT_WORK_PRINT("交接班打印"),
	// 交接班打印(选打)
	SHIFT_WORK_SELECT_PRINT("交接班打印(选打)"),
	// 导出客户信息
	EXPORT_CLIENT_INFO("导出客户信息"),
	// 客户信息查询受限
	CLIENT_INFO_QUERY_LIMIT("客户信息查询受限"),
	// 沽清
	SELL_OUT("沽清"),
	// 后厨分单
	KITCHEN_COMBINED_ORDER("后厨分单"),
	// 点菜加入套餐
	ORDERING_JOIN_COMBO("点菜加入套餐"),
	// 发布信息
	POST_MESSAGE("发布信息"),
	// 客户模块权限设置
	CLIENT_MODULE_OAUTH_SETTINGS("客户模块权限设置"),
	// 酒水库存系统设置
	BOOZE_REPERTORY_SETTINGS("酒水库存系统设置"),
	// 报表查询
	QUERY_STATEMENT("报表查询"),
	// 酒水库存管理
	BOOZE_REPERTORY_MANAGE("酒水库存管理"),
	// 商品入库
	COMMODITY_STORAGE("商品入库"),
	// 商品损益
	COMMODITY_GAINS_AND_LOSSES("商品损益"),
	// 日志查询
	QUERY_LOG("日志查询"),
	// 即时状态
	INSTANT_STATE("即时状态"),
	// 查单
	QUERY_ORDER("查单"),
	// 交接班
	SHIFT_WORK("交接班"),
	// 转台
	SHIFT_TABLES("转台"),
	// 营业报表
	OPERATING_STATEMENT("营业报表"),
	// 账单明细
	ORDER_DETAILS("账单明细"),
	// 菜品分析按类别
	DISHES_ANALYZ_BY_CATEGORY("菜品分析按类别"),
	// 菜品分析按单品
	DISHES_ANALYZ_BY_ITEM("菜品分析按单品"),
	// 系统设置
	SYSTEM_SETTINGS("系统设置");

	/**
	 * Label text is fixed per constant when the enum is loaded; no setter exists, so it never
	 * changes afterwards.
	 */
	private String oAuth;

	/**
	 * Called once for each constant above; the argument becomes the label that getoAuth returns.
	 */
	private OAuthConstant(String oAuth) {
		this.oAuth = oAuth;
	}

	/**
	 * Returns the display label, such as "餐桌预订" for TABLES_RESERVE, not the constant name; name()
	 * gives the identifier.
	 */
	public String getoAuth() {
		return oAuth;
	}

}
