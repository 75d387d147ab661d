/*
 * Stand-in for the client library's session: one TCP link to APPADDRESS (//host:port) of
 * standin.AppServer, Java-serialized requests, and a reader thread that hands unsolicited messages
 * to onReply and a lost link to onDisconnect. See README.
 */
package bea.jolt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JoltSession {
	private Socket s_sock;
	private ObjectOutputStream s_out;
	private final LinkedBlockingQueue<Object> s_replies = new LinkedBlockingQueue<>();
	private final int s_timeout;
	private volatile boolean s_alive, s_ended;

	/**
	 * This stub sends only the user name to the server and ignores the role and both passwords,
	 * unlike the client library, which signs on with them.
	 */
	public JoltSession(JoltSessionAttributes jsa, String user, String role, String pwd, String apppwd) {
		String addr = (String) jsa.a_map.get("APPADDRESS");
		s_timeout = jsa.getIntDef("RECVTIMEOUT", 0);
		ObjectInputStream in;
		try {
			int pos = addr.lastIndexOf(':');
			s_sock = new Socket(addr.substring(2, pos), Integer.parseInt(addr.substring(pos + 1)));
			s_out = new ObjectOutputStream(s_sock.getOutputStream());
			s_out.writeObject(user);
			s_out.flush();
			in = new ObjectInputStream(s_sock.getInputStream());
			in.readObject();
		} catch (Exception e) {
			throw new JoltException(1, "Cannot connect to " + addr + ": " + e);
		}
		s_alive = true;
		Thread t = new Thread(() -> read(in));
		t.setDaemon(true);
		t.start();
	}

	private void read(ObjectInputStream in) {
		try {
			for (;;) {
				Object o = in.readObject();
				if (o instanceof Object[] u && "U".equals(u[0]))
					onReply(new JoltReply(new JoltMessage((JoltDefinition) u[1], (Map<String, List<Object>>) u[2])));
				else
					s_replies.add(o);
			}
		} catch (Exception e) {
			s_alive = false;
			s_replies.add(new JoltException(1, "Session link lost"));
			if (!s_ended)
				onDisconnect();
		}
	}

	/* One request at a time; the server's JoltException comes back as the reply and is thrown. */
	synchronized Object request(Object... req) {
		if (!s_alive)
			throw new JoltException(1, "Session is not alive");
		Object r;
		try {
			s_out.writeObject(req);
			s_out.reset();
			s_out.flush();
			r = s_timeout > 0 ? s_replies.poll(s_timeout, TimeUnit.SECONDS) : s_replies.take();
		} catch (IOException | InterruptedException e) {
			throw new JoltException(1, e.toString());
		}
		if (r == null)
			throw new JoltException(1, "No reply in " + s_timeout + "s");
		if (r instanceof JoltException e)
			throw e;
		return r;
	}

	public boolean isAlive() {
		return s_alive;
	}

	public void endSession() {
		s_ended = true;
		s_alive = false;
		try {
			s_sock.close();
		} catch (IOException e) {
		}
	}

	public void onReply(JoltReply reply) {
	}

	public void onDisconnect() {
	}
}
