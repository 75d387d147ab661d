/* Stand-in for the client library's base error: it cannot be had, see README. */
package bea.jolt;

public class JoltException extends RuntimeException {
	private final int j_errno;

	public JoltException(int errno, String msg) {
		super(msg);
		j_errno = errno;
	}

	public int getErrno() {
		return j_errno;
	}
}
