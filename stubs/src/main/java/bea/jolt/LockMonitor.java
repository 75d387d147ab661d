/* Stand-in for the client library's exclusive lock: it cannot be had, see README. */
package bea.jolt;

import java.util.concurrent.Semaphore;

public class LockMonitor {
	private final Semaphore l_sem = new Semaphore(1);

	public void getExclLock() {
		l_sem.acquireUninterruptibly();
	}

	public void releaseLock() {
		l_sem.release();
	}
}
