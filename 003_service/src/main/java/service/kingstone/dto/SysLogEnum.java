/*
 * Maps numeric log codes to labels, with each constant pairing a description with its status
 * number. getSysLogEnum and getName both scan values() in declaration order and return the first
 * match. Otherwise they fall back to LOG_NULL, or to the generic label with the number appended.
 */
package service.kingstone.dto;

public enum SysLogEnum {
	LOG_ORDER("下单",1),
	LOG_CHECK("查台",3),
	LOG_CODE("付款码查单",5),
	LOG_PAY("支付",7),
	LOG_APP_PAY_CODE_OK("付款码支付通知",9),
	LOG_MIN_APP_PAY_SUCCESS("小程序支付通知",11),
	LOG_VIP_PAY("会员支付",13),
	LOG_VIP_DISCOUNT("会员折扣",15),
	LOG_KING_PAY("金康结账",17),
	LOG_COIN_PAYS("资产支付方式",19),
	LOG_KING_CLEAR("估清菜品",21),
	LOG_KING_CHECK("金康支付检查",23),
	LOG_COIN_PAYING("资产支付中",25),
	LOG_PRE_PAY("先付微信支付",35),
	LOG_PRE_VIP("先付会员支付",37),
	LOG_PRE_DCPAY("先付资产支付",39),
	
	LOG_SHOP_DIAN("收银下单",2),
	LOG_SHOP_ORDER_FIND("收银查台",4),
	LOG_SHOP_PAY_FIND("收银查付款码",6),
	LOG_SHOP_PAYING("收银支付",8),
	LOG_SHOP_PAY_CODE("收银付款码支付",10),
	LOG_SHOP_APP_PAY("收银小程序支付",12),
	LOG_SHOP_VIP_PAY("收银会员支付",14),
	LOG_SHOP_VIP_DS("收银会员折扣",16),
	LOG_SHOP_PAYS("收银资产方式",20),
	LOG_SHOP_CLEAR("收银估清菜品",22),
	LOG_SHOP_CHECK("收银金康支付检查",24),
	LOG_SHOP_COIN_PAYING("收银资产支付中",26),
	
	LOG_ORDER_MORE_ERROR("多人点餐异常",0),
	LOG_MSG_ERROR("参数异常",101),
	LOG_PAY_CALL("支付回调",33),
	
	LOG_NULL("通用日志",999);

	int lStatus;
	String lDesc;
	
	public int getlStatus() {
		return lStatus;
	}

	private SysLogEnum(String desc, int status) {
		lStatus = status;
		lDesc = desc;
		
	}
	/**
	 * For example, getSysLogEnum(9) returns LOG_APP_PAY_CODE_OK. An unlisted code such as 18
	 * returns LOG_NULL, whose own status is 999.
	 */
	public static SysLogEnum getSysLogEnum(int status) {
		for(SysLogEnum sysLogEnum : values()) {
			if(status == sysLogEnum.lStatus) {
				return sysLogEnum;
			}
		}
		return LOG_NULL;
	}
	/**
	 * 获取当前枚举名称
	 * @param status
	 * @return
	 */
	public static String getName(int status) {
        for (SysLogEnum c : SysLogEnum.values()) {
            if (c.getlStatus() == status) {
                return c.lDesc;
            }
        }
        // For example, getName(18) gives the generic label followed by 18.
        return "通用日志"+status;
    }
}
