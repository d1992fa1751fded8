/*
 * An exception that carries an optional cause and an error code string. It keeps the cause in its
 * own field, which getCause returns, and its printStackTrace overloads print only the cause's
 * trace.
 */
package service.all.support;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 提示信息 异常
 */
public class InfoException extends Exception{

	private Throwable cause = null;
	
	private String info    = null; // 执行过程 错误代号
	private String process =null;
	
	public InfoException() {
		super();
	}

	public InfoException(String msg) {
		super(msg);
	}

	/**
	 * cause must not be null, because its message is read to become this exception's message.
	 */
	public InfoException(Throwable cause) {
		super(cause.getMessage());
		this.cause = cause;
	}

	public InfoException(String msg, Throwable cause) {
		super(msg);
		this.cause = cause;
	}
	
	public InfoException(String msg, String info) {
		super(msg);
		this.info = info;
	}
	
	public InfoException(String msg, Throwable cause, String info) {
		super(msg);
		this.cause = cause;
		this.info = info;
	}
	
	public String getInfo()
	{
		return info;
	}
	
	public String getProcess() {
		return process;
	}

	public void printStackTrace(PrintWriter writer) {
		// With no cause, nothing is printed at all, not even this exception's own trace.
		if(cause != null) cause.printStackTrace(writer);
	}

	public void printStackTrace(PrintStream s) {
		if(cause != null) cause.printStackTrace(s);
	}
	
	public Throwable getCause() {
		return cause;
	}
	
}
