/*
 * Carries the reply to a cloud event: a result code and message, the event, shop, table, order and
 * session ids, the request text and a version string. Each field is a nullable wrapper or string
 * with a plain getter and setter, so any field left unset stays null.
 */
package service.kingstone.dto;

/**
 * 回复云端事件的消息。
 */
public class EventType {
	/** 0:成功 1:失败 */
	private Integer code;
	private String msg;
	private Integer eventType;
	private String shopId;
	private String tableId;
	private String orderId;
	private String sessionId;
	/** 请求原文 */
	private String reqMsg;
	private String version;

	/**
	 * Leaves every field null; callers fill only what the reply needs through the setters.
	 */
	public EventType() {
	}

	/**
	 * Sets only the code and message, boxing the primitive int into the Integer field; every id,
	 * the request text and the version stay null until set.
	 */
	public EventType(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getEventType() {
		return eventType;
	}

	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getReqMsg() {
		return reqMsg;
	}

	public void setReqMsg(String reqMsg) {
		this.reqMsg = reqMsg;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
