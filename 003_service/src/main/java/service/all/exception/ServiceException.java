/*
 * Unchecked business error that carries only a message, so methods need not declare it.
 */
package service.all.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

	public ServiceException(String message) {
		super(message);
	}
}
