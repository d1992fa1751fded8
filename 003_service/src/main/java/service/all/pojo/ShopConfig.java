package service.all.pojo;

/**
 * Plain holder for one shop's payment settings; every field may be null until its setter runs, and
 * no setter validates or copies its input.
 */
public class ShopConfig{
	
	private String mchntCdStr;///商户号
	
	/**
	 * Holds the signing key in clear text, and toString prints it along with the rest.
	 */
	private String mchntSignKeyStr;///商户秘钥
	
	/**
	 * The field name starts with a capital P, but its accessors are getPayUrlStr and setPayUrlStr,
	 * so bean tools see the property as payUrlStr.
	 */
	private String PayUrlStr;///商家平台支付请求接口
	
	/**
	 * Boxed Integer, so an unset shop id stays null instead of 0; unboxing it before it is set
	 * throws NullPointerException.
	 */
	private Integer shopId; //商家id
	
	private Integer eventType;//类型

	/**
	 * Getter method for property <tt>eventType</tt>.
	 * 
	 * @return property value of eventType
	 */
	public Integer getEventType() {
		return eventType;
	}

	/**
	 * Setter method for property <tt>eventType</tt>.
	 * 
	 * @param eventType value to be assigned to property eventType
	 */
	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}

	/**
	 * Getter method for property <tt>mchntCdStr</tt>.
	 * 
	 * @return property value of mchntCdStr
	 */
	public String getMchntCdStr() {
		return mchntCdStr;
	}

	/**
	 * Setter method for property <tt>mchntCdStr</tt>.
	 * 
	 * @param mchntCdStr value to be assigned to property mchntCdStr
	 */
	public void setMchntCdStr(String mchntCdStr) {
		this.mchntCdStr = mchntCdStr;
	}

	/**
	 * Getter method for property <tt>mchntSignKeyStr</tt>.
	 * 
	 * @return property value of mchntSignKeyStr
	 */
	public String getMchntSignKeyStr() {
		return mchntSignKeyStr;
	}

	/**
	 * Setter method for property <tt>mchntSignKeyStr</tt>.
	 * 
	 * @param mchntSignKeyStr value to be assigned to property mchntSignKeyStr
	 */
	public void setMchntSignKeyStr(String mchntSignKeyStr) {
		this.mchntSignKeyStr = mchntSignKeyStr;
	}

	/**
	 * Getter method for property <tt>payUrlStr</tt>.
	 * 
	 * @return property value of payUrlStr
	 */
	public String getPayUrlStr() {
		return PayUrlStr;
	}

	/**
	 * Setter method for property <tt>payUrlStr</tt>.
	 * 
	 * @param payUrlStr value to be assigned to property payUrlStr
	 */
	public void setPayUrlStr(String payUrlStr) {
		this.PayUrlStr = payUrlStr;
	}

	/**
	 * Getter method for property <tt>shopId</tt>.
	 * 
	 * @return property value of shopId
	 */
	public Integer getShopId() {
		return shopId;
	}

	/**
	 * Setter method for property <tt>shopId</tt>.
	 * 
	 * @param shopId value to be assigned to property shopId
	 */
	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null fields appear as the text "null"; the output includes the signing key, so it should
		// not go into logs.
		return "ShopConfig [mchntCdStr=" + mchntCdStr + ", mchntSignKeyStr="
				+ mchntSignKeyStr + ", PayUrlStr=" + PayUrlStr + ", shopId="
				+ shopId + ", eventType=" + eventType + "]";
	}

	

	
	
	
}
