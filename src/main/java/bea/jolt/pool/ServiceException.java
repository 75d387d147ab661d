/*
 * Unchecked error for a failed call holding an errno, an object and two details; the cause-taking
 * constructor leaves the numbers 0 and the rest null.
 */
package bea.jolt.pool;

public class ServiceException extends RuntimeException {
	private int s_errno, s_detail;
	private Object s_obj;
	private String s_strdetail;

	public ServiceException(int errno, Object obj, String msg, int detail, String strdetail) {
		super(msg);
		s_errno = errno;
		s_obj = obj;
		s_detail = detail;
		s_strdetail = strdetail;
	}

	public ServiceException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public int getErrno() {
		return s_errno;
	}

	public Object getObject() {
		return s_obj;
	}

	public int getErrorDetail() {
		return s_detail;
	}

	public String getStringErrorDetail() {
		return s_strdetail;
	}
}
