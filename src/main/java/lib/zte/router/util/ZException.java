/*
 * Checked exception that carries an optional numeric error code and an optional wrapped exception.
 * getMessage builds display text from both, and getUserTips turns the error into a ZUserTips by
 * code or by message text.
 */
package lib.zte.router.util;

/**
 * @Objective: 自定义异常类
 */
public class ZException extends Exception {

	public int errorCode = 0;
	
	public Exception cause = null;
	
	public ZUserTips userTips = null;
	
	public ZException() {
	}
	
	public ZException(String errorMsg) {
		super(errorMsg);
	}
	
	public ZException(String errorMsg, Exception e) {
		super(errorMsg);
		this.cause = e;
	}
	
	public ZException(int errCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errCode;
	}
	
	public ZException(int errCode, String errorMsg, Exception e) {
		super(errorMsg);
		this.errorCode = errCode;
		this.cause = e;
	}
	
	/**
	 * A nonzero code is prefixed, so code 5 with "busy" gives "[5] busy". A cause then adds "
	 * StackTrace:" and its frames, joined with no separator.
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (errorCode != 0) {
			sb.append('[');
			sb.append(String.valueOf(errorCode));
			sb.append(']');
			sb.append(' ');
		}
		sb.append(super.getMessage());
		if (this.cause != null) {
			sb.append(" StackTrace:");
			StackTraceElement[] elemArr = cause.getStackTrace();
			for(int i=0; i<elemArr.length; i++) {
				StackTraceElement elem = elemArr[i];
				sb.append(elem.toString());
			}
		}
		return sb.toString();
	}
	
	public ZUserTips getUserTips() {
		if (errorCode != 0) {
			return new ZUserTips(errorCode);
		} else {
			// getLocalizedMessage falls back to getMessage, so this tip text also carries any
			// cause frames.
			return new ZUserTips(this.getLocalizedMessage());
		}
	}
}
