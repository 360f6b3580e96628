/*
 * Unchecked; DIALIntent throws it when it is given a null URL.
 */
package phone.dial.api.exception;

/**
 * 地址为空的异常
 *
 */
public class DIALNullUrlException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public DIALNullUrlException(String message) {
		super(message);
	}

}
