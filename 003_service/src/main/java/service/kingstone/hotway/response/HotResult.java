/*
 * Wraps a reply as code, message and a payload whose type T the caller picks.
 */
package service.kingstone.hotway.response;

/**
 * 伙道接口的应答: code 为 200 时业务处理成功, data 为返回的数据。
 */
public class HotResult<T> {
	private int code;
	private String message;
	private T data;

	public HotResult() {
	}

	public HotResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Only the code decides success, so an object built by the no-argument constructor has code 0
	 * and counts as failed.
	 */
	public boolean isSucc() {
		return code == 200;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
