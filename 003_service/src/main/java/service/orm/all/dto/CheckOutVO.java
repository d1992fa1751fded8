/*
 * Gathers the inputs of one checkout: order and table ids, money amounts as BigDecimal, operator
 * and member data, and a list of PayOffVO payment lines. Beyond plain accessors it derives values
 * from that list. getPayAmount totals the money and, as a side effect, refills changeSum, which
 * getChangeAmount only reads, so getPayAmount must run first. A private search picks the first
 * payment line that counts as online, and the getOnline* and setOnline* members read or write just
 * that line, returning 0, an empty string or BigDecimal.ZERO, or doing nothing, when no line
 * matches.
 */
package service.orm.all.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import service.util.StringUtils;

public class CheckOutVO {
	private Integer findBill;
	private String proof;
	private String userId;
	private String userCode;
	private String memo;
	private BigDecimal discount;
	private BigDecimal menuAmount;
	private BigDecimal directDSAmount;
	private BigDecimal amount;
	private BigDecimal dsAmount;
	private Integer orderId;
	private String orcdId;
	private Integer tableId;
	private String shopId;
	private Integer flag;
	/**
	 * Primitive ints, so they read 0 when never set, unlike the boxed fields above, which read
	 * null.
	 */
	private int isQuick;
	private int isSelf;
	/**
	 * Null until setPayOffs or setOnlinePay runs; every derived member below checks for null and
	 * for an empty list before looping.
	 */
	private List<PayOffVO> payOffs;
	/**
	 * Only getPayAmount rewrites this after construction, so it reads zero until that method's
	 * first call.
	 */
	private BigDecimal changeSum = BigDecimal.ZERO;
	/**
	 * Both start at 0 rather than null, so a fresh object reports 0 for them without any setter
	 * call.
	 */
	private int notClear = 0;
	private Integer discountType = 0;

	private BigDecimal oddMent;

	private String phone;//会员号码

	private String isPayOff;//是否线上结账 1是

	private Integer isWritePay;//是否结帐到会员表 1是  0否

	private String payType;//结帐单编号

	private String memberId;//会员编号

	private int autoZero = 1;//云币抹零方式 1四舍五入 2非四舍五入

	public int getAutoZero() {
		return autoZero;
	}

	public void setAutoZero(int autoZero) {
		this.autoZero = autoZero;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public Integer getIsWritePay() {
		return isWritePay;
	}

	public void setIsWritePay(Integer isWritePay) {
		this.isWritePay = isWritePay;
	}

	public String getIsPayOff() {
		return isPayOff;
	}

	public void setIsPayOff(String isPayOff) {
		this.isPayOff = isPayOff;
	}

	public int getNotClear() {
		return notClear;
	}

	public void setNotClear(int notClear) {
		this.notClear = notClear;
	}

	public Integer getFindBill() {
		return findBill;
	}

	public void setFindBill(Integer findBill) {
		this.findBill = findBill;
	}

	public String getProof() {
		return proof;
	}

	public void setProof(String proof) {
		this.proof = proof;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getMenuAmount() {
		return menuAmount;
	}

	public void setMenuAmount(BigDecimal menuAmount) {
		this.menuAmount = menuAmount;
	}

	public BigDecimal getDirectDSAmount() {
		return directDSAmount;
	}

	public void setDirectDSAmount(BigDecimal directDSAmount) {
		this.directDSAmount = directDSAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getDsAmount() {
		return dsAmount;
	}

	public void setDsAmount(BigDecimal dsAmount) {
		this.dsAmount = dsAmount;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public String getOrcdId() {
		return orcdId;
	}

	public void setOrcdId(String orcdId) {
		this.orcdId = orcdId;
	}

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public int getIsQuick() {
		return isQuick;
	}

	public void setIsQuick(int isQuick) {
		this.isQuick = isQuick;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public List<PayOffVO> getPayOffs() {
		return payOffs;
	}

	public void setPayOffs(List<PayOffVO> payOffs) {
		this.payOffs = payOffs;
	}

	/**
	 * Each call also sums every non-empty change value into changeSum, afresh on each call. A null
	 * money value throws.
	 */
	public BigDecimal getPayAmount() {
		BigDecimal paySum = BigDecimal.ZERO;
		// Reset before the loop so a second call recomputes the change instead of adding it again.
		// Example: a line with money 50 and change 20 and a line with money 30 and no change
		// return 80 and leave changeSum at 20.
		changeSum = BigDecimal.ZERO;
		if (payOffs != null && payOffs.size() > 0) {
			for (PayOffVO pay : payOffs) {
				paySum = paySum.add(pay.getMoney());
				if (StringUtils.isNotEmptyOrNull(pay.getChange())) {
					changeSum = changeSum.add(pay.getChange());
				}
			}
		}
		return paySum;
	}
	/**
	 * Description:获取找零金额
	 * @title: getChangeAmount
	 * @return BigDecimal
	 */

	public BigDecimal getChangeAmount() {
		// Goes stale if payOffs changes after the last getPayAmount call, since no other member
		// recomputes it.
		return changeSum;
	}

	/**
	 * Description: 获取线上支付标识
	 * @title: getOnlineflag
	 * @return Integer
	 */

	public Integer getOnlineflag() {
		// Tests payflag rather than the dbOpration and payType rules of getOnlinePay, so the two
		// can disagree: a line with payType 7 and payflag 0 makes checkOnline true but this return
		// 0.
		if(payOffs != null && payOffs.size() > 0){
			for(PayOffVO pay : payOffs ){
				if(pay.getPayflag() == 1){
					return 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Description: 获取参考编号
	 * @title: getRefernumber
	 * @return String
	 */

	public String getRefernumber() {
		// Returns the first non-empty reference number in list order, which need not belong to the
		// online line; an empty string means no line had one.
		if(payOffs != null && payOffs.size() > 0){
			for(PayOffVO pay : payOffs ){
				if(StringUtils.isNotEmptyOrNull(pay.getRefernumber())){
					return pay.getRefernumber();
				}
			}
		}
		return "";
	}

	/**
	 * The first pay whose dbOpration is one of the three names, or whose payType is 7, counts as
	 * the online pay.
	 */
	private PayOffVO getOnlinePay() {
		if (payOffs != null && payOffs.size() > 0) {
			for (PayOffVO pay : payOffs) {
				String dname = pay.getDbOpration();
				Integer type = pay.getPayType();
				// The name test is an exact, case-sensitive match, and the first matching line in
				// list order wins, so the online helpers never reach a later online line.
				if (dname.equals("互联网支付") || dname.equals("支付宝支付")
						|| dname.equals("微信支付") || type == 7) {
					return pay;
				}
			}
		}

		return null;
	}
	/**
	 * Description: 是否包含线上支付
	 * @title: checkOnline
	 * @return boolean
	 */

	public boolean checkOnline() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return true;
		}
		return false;
	}
	/**
	 * Description: 设置线上支付标识
	 * @title: setOnlinePayflag
	 */

	public void setOnlinePayflag(Integer value) {
		// Writes to the same line getOnlinePay picks; when no line matches, the value is dropped
		// without notice.
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			pay.setPayflag(value);
		}
	}
	/**
	 * Description: 设置付款名称
	 * @title: setOnlinePayName
	 */

	public void setOnlinePayName(String value) {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			pay.setPayName(value);
		}
	}
	/**
	 * Description: 设置付款id
	 * @title: setOnlinePayId
	 */

	public void setOnlinePayId(Integer value) {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			pay.setPayId(value);
		}
	}
	/**
	 * Description: 设置在线支付金额
	 * @title: setOnlineAmount
	 */

	public void setOnlineAmount(BigDecimal value) {
		// Replaces only that line's money; getPayAmount reflects the new value on its next call.
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			pay.setMoney(value);
		}
	}
	/**
	 * Description: 设置在线支付
	 * @title: setOnlinePay
	 */

	public void setOnlinePay(Integer id, Integer type, String name) {
		// Builds the list on demand, so this can be the first call that supplies payments.
		if (payOffs == null) {
			payOffs = new ArrayList<PayOffVO>();
		}
		if (payOffs.size() == 0) {
			PayOffVO pay = new PayOffVO();
			pay.setPayId(id);
			pay.setPayType(type);
			pay.setPayName(name);
			// Copies the current amount field, so setAmount must run first to give the new line a
			// money value; a null amount leaves the line's money null.
			pay.setMoney(amount);
			payOffs.add(pay);
		} else {
			// With existing lines, only the first is relabeled and its money is kept; getOnlinePay
			// finds it only if its payType or dbOpration meets the online rules, e.g. when type is
			// 7.
			PayOffVO pay = payOffs.get(0);
			pay.setPayId(id);
			pay.setPayType(type);
			pay.setPayName(name);
		}
	}
	/**
	 * Description: 获取在线支付名称
	 * @title: getOnlinePayName
	 * @return String
	 */

	public String getOnlinePayName() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getPayName();
		}
		return "";
	}

	public String getOnlinePayDbOpration() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getDbOpration();
		}
		return "";
	}


	/**
	 * Description: 获取在线支付id
	 * @title: getOnlinePayId
	 * @return Integer
	 */

	public Integer getOnlinePayId() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getPayId();
		}
		// Like the empty-string and zero fallbacks in the neighbouring getters, 0 here stands for
		// "no online line matched".
		return 0;
	}
	/**
	 * Description: 获取在线支付金额
	 * @title: getOnlineAmount
	 * @return BigDecimal
	 */
	public BigDecimal getOnlineAmount() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getMoney();
		}
		return BigDecimal.ZERO;
	}
	/**
	 * Description: 获取在线支付流水号
	 * @title: getOnlineTrace
	 * @return String
	 */


	public String getOnlineTrace() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getTracenumber();
		}
		return "";
	}

	/**
	 * Description: 获取在线支付标识
	 * @title: getOnlinePayflag
	 * @return Integer
	 */

	public Integer getOnlinePayflag() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getPayflag();
		}
		return 0;
	}

	/**
	 * Returns the online line's code, or an empty string when no line counts as online.
	 */
	public String getAuthCode() {
		PayOffVO pay = getOnlinePay();
		if (pay != null) {
			return pay.getCode();
		}
		return "";
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}

	public BigDecimal getOddMent() {
		return oddMent;
	}

	public void setOddMent(BigDecimal oddMent) {
		this.oddMent = oddMent;
	}
}
