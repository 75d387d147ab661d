package bea.jolt.pool;

import bea.jolt.JoltSession;
import bea.jolt.JoltTransaction;

/*
 * A transaction begun on one session. getSession is null once it has ended, or if it never began.
 */
public class Transaction {
	JoltTransaction context;
	private JoltSession t_session;
	private boolean t_useexc;

	Transaction(int timeout, JoltSession session, boolean useException, String groupname, String lmidname) {
		t_useexc = useException;
		try {
			context = new JoltTransaction(timeout, session);
			t_session = session;
		} catch (RuntimeException e) {
			if (useException)
				throw new TransactionException("Cannot begin transaction", e);
		}
	}

	JoltSession getSession() {
		return t_session;
	}

	public int commit() {
		return end(true);
	}

	public int rollback() {
		return end(false);
	}

	private int end(boolean commit) {
		t_session = null;
		try {
			if (commit)
				context.commit();
			else
				context.rollback();
			return 0;
		} catch (RuntimeException e) { // a transaction that never began has no context
			if (t_useexc)
				throw new TransactionException((commit ? "Commit" : "Rollback") + " failed", e);
			return -1;
		}
	}
}
