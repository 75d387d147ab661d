/*
 * Connections live in p_conns, opened by trying every primary and then every failover address
 * until one connects. choose picks one per call or transaction and grows the list toward max, call
 * counts calls in flight, and stop marks the pool and terminates connections but keeps them
 * listed. As the Factory its useException is false, and in the test its failed calls come back as
 * Results.
 */
package bea.jolt.pool;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltRemoteService;
import bea.jolt.SecurityContext;

import java.util.Vector;

/*
 * A pool of sessions to the addresses, then the failover addresses, in that order. A call goes to
 * the least busy live connection; a dead one is reopened in the background.
 */
public class SessionPool extends Factory {
	private String[] p_addrs, p_failover;
	private int p_min, p_max;
	private UserInfo p_ui;
	private String p_name;
	private boolean p_permanent, p_stopped;
	private SecurityContext p_sctxt;
	private EventHandler p_evnthdlr;
	private DisconnectHandler p_dischdlr;
	final Vector p_conns = new Vector();

	public SessionPool(String[] addrs, String[] failover, int min, int max, UserInfo ui, boolean alwaysCreate) {
		this(null, addrs, failover, min, max, ui, alwaysCreate, false, null);
	}

	public SessionPool(String name, String[] addrs, String[] failover, int min, int max, UserInfo ui,
			boolean alwaysCreate, boolean permanent, SecurityContext sctxt) {
		p_name = name;
		p_addrs = addrs;
		// A null failover list becomes empty so init can walk both arrays.
		p_failover = failover == null ? new String[0] : failover;
		p_min = min;
		p_max = max;
		p_ui = ui;
		p_permanent = permanent;
		p_sctxt = sctxt;
		// Stops at the first open that fails everywhere, so with min 2 and no reachable address
		// the pool starts empty.
		if (alwaysCreate)
			while (p_conns.size() < p_min && open() != null)
				;
	}

	private Connection open() {
		Connection c = new Connection();
		if (!init(c))
			return null;
		p_conns.addElement(c);
		return c;
	}

	private boolean init(Connection c) {
		for (String[] list : new String[][] { p_addrs, p_failover })
			for (String addr : list)
				try {
					c.init(addr, p_ui);
					c.setResultFactory(this);
					c.setEventHandler(p_evnthdlr);
					c.setDisconnectHandler(p_dischdlr);
					return true;
				} catch (RuntimeException e) { // not reachable: try the next address
				}
		return false;
	}

	private void reopen(Connection c) {
		// Set before the thread starts so choose, which skips flagged connections, cannot hand
		// this one out mid-reopen.
		c.setConnectingBG(true);
		new Thread(() -> {
			c.getExclLock();
			c.terminate();
			init(c);
			c.releaseLock();
			c.setConnectingBG(false);
		}).start();
	}

	/* The transaction's connection, else the least busy live one that is free of a transaction when notran. */
	private synchronized Connection choose(Transaction tran, boolean notran) {
		if (p_stopped)
			throw new SessionPoolException("Session pool is stopped");
		while (p_conns.size() < p_min && open() != null)
			;
		Object ts = tran == null ? null : tran.getSession();
		Connection best = null;
		for (int i = 0; i < p_conns.size(); i++) {
			Connection c = (Connection) p_conns.elementAt(i);
			// A live transaction matches only the connection holding its session; otherwise
			// reopening connections, or ones in a transaction when notran, are skipped, a dead one
			// is sent to reopen but not chosen, and the least busy wins, the first on a tie.
			if (ts != null) {
				if (c.getSession() == ts)
					return c;
			} else if (c.isConnectingBG() || notran && c.inTransaction())
				continue;
			else if (!c.isAlive())
				reopen(c);
			else if (best == null || c.getBusyCount() < best.getBusyCount())
				best = c;
		}
		// E.g. max 3 with two connections each busy 1 opens a third; lookups for a live
		// transaction never open one.
		if (ts == null && (best == null || best.getBusyCount() > 0) && p_conns.size() < p_max) {
			Connection c = open();
			if (c != null)
				best = c;
		}
		if (best == null)
			throw new SessionPoolException("No session available");
		return best;
	}

	public Result call(String service, DataSet data, Transaction tran) {
		// The cast picks the private Object overload; without it this line would call itself.
		return call(service, (Object) data, tran);
	}

	public Result call(String service, String[] data, Transaction tran) {
		return call(service, (Object) data, tran);
	}

	private Result call(String service, Object data, Transaction tran) {
		Connection c = choose(tran, false);
		// Lowered in finally so a throwing call does not leave the count high.
		c.addBusyCount(1);
		try {
			return c.call(service, data, tran, null, null);
		} finally {
			c.addBusyCount(-1);
		}
	}

	public Transaction startTransaction(int timeout) {
		return choose(null, true).startTransaction(timeout, null, null);
	}

	public JoltDefinition getDefinition(String service) {
		try {
			return new JoltRemoteService(service, choose(null, false).getSession()).getDefinition();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public synchronized void setEventHandler(EventHandler evnthdlr) {
		p_evnthdlr = evnthdlr;
		// Connections without a session are skipped; init installs the stored handler when they
		// connect.
		for (int i = 0; i < p_conns.size(); i++)
			if (getConnection(i).getSession() != null)
				getConnection(i).setEventHandler(evnthdlr);
	}

	public synchronized void setDisconnectHandler(DisconnectHandler dischdlr) {
		p_dischdlr = dischdlr;
		for (int i = 0; i < p_conns.size(); i++)
			if (getConnection(i).getSession() != null)
				getConnection(i).setDisconnectHandler(dischdlr);
	}

	public Connection getConnection(int i) {
		// Past the end gives null; a negative index still throws from elementAt.
		return i < p_conns.size() ? (Connection) p_conns.elementAt(i) : null;
	}

	public synchronized void stop() {
		p_stopped = true;
		for (int i = 0; i < p_conns.size(); i++)
			getConnection(i).terminate();
	}

	protected boolean useException() {
		return false;
	}

	protected Result newResult(int size) {
		return new Result(size);
	}

	protected DataSet newDataSet(int size, boolean resize) {
		return new DataSet(size, resize);
	}
}
