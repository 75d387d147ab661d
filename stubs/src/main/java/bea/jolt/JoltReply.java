/* Stand-in for the client library's unsolicited reply: it cannot be had, see README. */
package bea.jolt;

public class JoltReply {
	private final JoltMessage r_msg;

	JoltReply(JoltMessage msg) {
		r_msg = msg;
	}

	public JoltMessage getMessage() {
		return r_msg;
	}
}
