package service.kingstone.dto;

/**
 * Event codes carried in the eventType field. Odd numbers are app-side events and even numbers are
 * cashier-side events. SysLogEnum uses the same numbers.
 */
public interface Constants {
	/** APP多人点餐 **/
	int APP_DIAN_DUO = 0;
	/** APP点餐接口 **/
	int APP_DIAN_ORDER = 1;
	/** APP查台信息 **/
	int APP_DIAN_FIND = 3;
	/** APP支付接口请求信息回调 **/
	int APP_DIAN_PAY = 7;
	/** APP支付码支付通知 **/
	int APP_PAY_CODE = 5;
	/** APP支付码支付成功通知 **/
	int APP_PAY_CODE_OK = 9;
	/** APP小程序支付成功回调 **/
	int APP_DIAN_PAY_OK = 11;
	/** APP VIP支付回调 **/
	int APP_DIAN_VIP_PAY = 13;
	/** APP会员折扣 **/
	int APP_DIAN_VIP_DISCOUNT = 15;
	
	/** 金康无卡消费支付 **/
	int KINGCOME_CHECK_OUT = 17;
	/** 资产支付方式 **/
	int COIN_PAYS = 19;
	/** 资产进入支付中 **/
	int COIN_PAYING = 25;
	/** 金康菜品估清 **/
	int KINGCOME_CLEAR = 21;
	/** 金康支付检查 **/
	int KINGCOME_CHECK = 23;
	
	
	
	/** 收银下单 **/
	int SHOP_DIAN_ORDER = 2;
	/** 收银查台信息 **/
	int SHOP_ORDER_FIND = 4;
	/** 收银支付支付码信息 **/
	int SHOP_PAY_CODE = 6;
	/** 收银支付支付结账 **/
	int SHOP_PAYING = 8;
	/** VIP支付请求 **/
	int SHOP_VIP_PAY = 14;
	/** VIP支付折扣 **/
	int SHOP_VIP_PAY_DISCOUNT = 16;
	
	
	/** 先付微信支付 **/
	int APP_PRE_PAY = 35;
	/** 先付会员支付 **/
	int APP_PRE_VIP = 37;
	/** 先付资产支付 **/
	int APP_PRE_DCPAY = 39;
}
