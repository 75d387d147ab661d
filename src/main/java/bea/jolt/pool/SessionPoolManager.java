/*
 * Maps names to pools with one lock over every method; creating stores the pool whatever it
 * opened, and removing stops it first.
 */
package bea.jolt.pool;

import bea.jolt.SecurityContext;

import java.util.HashMap;

/*
 * Session pools by name; null names the unnamed pool.
 */
public class SessionPoolManager {
	private HashMap m_pools = new HashMap();

	public SessionPoolManager() {
	}

	/* Returns how many sessions the new pool opened. */
	public synchronized int createSessionPool(String[] addrs, String[] failover, int min, int max, UserInfo ui,
			String name) {
		// A null name takes the short constructor; both variants open up to min sessions at once.
		SessionPool pool = name == null ? newSessionPool(addrs, failover, min, max, ui, true)
				: newSessionPool(name, addrs, failover, min, max, ui, true, false, null);
		// Replaces the entry of a pool already stored under this name.
		m_pools.put(name, pool);
		// Can be below min, e.g. 0 when no address answers.
		return pool.p_conns.size();
	}

	public synchronized SessionPool getSessionPool(String name) {
		return (SessionPool) m_pools.get(name);
	}

	public synchronized void stopSessionPool(String name) {
		SessionPool pool = getSessionPool(name);
		if (pool != null)
			pool.stop();
	}

	public synchronized void removeSessionPool(String name) {
		stopSessionPool(name);
		m_pools.remove(name);
	}

	protected SessionPool newSessionPool(String[] addrs, String[] failover, int min, int max, UserInfo ui,
			boolean alwaysCreate) {
		return new SessionPool(addrs, failover, min, max, ui, alwaysCreate);
	}

	protected SessionPool newSessionPool(String name, String[] addrs, String[] failover, int min, int max,
			UserInfo ui, boolean alwaysCreate, boolean permanent, SecurityContext sctxt) {
		return new SessionPool(name, addrs, failover, min, max, ui, alwaysCreate, permanent, sctxt);
	}
}
