/* Stand-in for the client library's transaction error: it cannot be had, see README. */
package bea.jolt;

public class TransactionException extends JoltException {
	public TransactionException(int errno, String msg) {
		super(errno, msg);
	}
}
