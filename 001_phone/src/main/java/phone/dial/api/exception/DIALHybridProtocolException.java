/*
 * Unchecked; onJsPrompt throws it when a matching message cannot be parsed as a URL.
 */
package phone.dial.api.exception;

/**
 * 无法识别的DIAL框架协议Dialhybrid的异常
 *
 */
public class DIALHybridProtocolException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public DIALHybridProtocolException(String message) {
		super(message);
	}

}
