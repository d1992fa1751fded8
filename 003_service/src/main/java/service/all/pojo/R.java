package service.all.pojo;

/**
 * 手机端接口返回结果: status 0 成功 1 失败, message 提示信息, data 数据, error 异常类名
 */
public class R<T> {

	private int status;

	private String message;

	private T data;

	private String error;

	public R() {
	}

	public R(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public R(int status, T data) {
		this.status = status;
		this.data = data;
	}

	public R(int status, T data, String message) {
		this.status = status;
		this.data = data;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public R<T> setData(T data) {
		this.data = data;
		return this;
	}

	public String getError() {
		return error;
	}

	public R<T> setError(String error) {
		this.error = error;
		return this;
	}
}
