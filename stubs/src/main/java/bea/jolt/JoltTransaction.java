/* Stand-in for the client library's transaction: begin, commit and rollback go to the server. See README. */
package bea.jolt;

public class JoltTransaction {
	final Integer t_id;
	private final JoltSession t_session;

	public JoltTransaction(int timeout, JoltSession session) {
		t_session = session;
		t_id = (Integer) session.request("BEGIN", timeout);
	}

	public void commit() {
		t_session.request("COMMIT", t_id);
	}

	public void rollback() {
		t_session.request("ROLLBACK", t_id);
	}
}
