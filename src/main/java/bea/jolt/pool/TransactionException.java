/*
 * Unchecked transaction error; errno stays 0 unless the three-argument constructor sets it.
 */
package bea.jolt.pool;

public class TransactionException extends RuntimeException {
	private int t_errno;

	public TransactionException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public TransactionException(int errno, String msg, Throwable cause) {
		super(msg, cause);
		t_errno = errno;
	}

	public int getErrno() {
		return t_errno;
	}
}
