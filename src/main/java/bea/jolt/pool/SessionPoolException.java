package bea.jolt.pool;

/*
 * No session can be had, or the pool is stopped.
 */
public class SessionPoolException extends RuntimeException {
	public SessionPoolException(String msg) {
		super(msg);
	}
}
