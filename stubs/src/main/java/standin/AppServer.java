/*
 * Stand-in for the application server that the pool's sessions talk to: see README. A thread a
 * session, Java-serialized requests from bea.jolt.JoltSession, the services TOUPPER, ECHO and
 * BROADCAST, and transactions (the timeout is not enforced). Run: java standin.AppServer PORT
 */
package standin;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltException;
import bea.jolt.JoltParam;
import bea.jolt.ServiceException;
import bea.jolt.TransactionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {
	private static final Map<String, JoltDefinition> DEFS = Map.of(
			"TOUPPER", new JoltDefinition(new JoltParam("STRING", 5, 3, 1, 40)),
			"ECHO", new JoltDefinition(echo("SHORT", 0), echo("INT", 1), echo("CHAR", 2), echo("FLOAT", 3),
					echo("DOUBLE", 4), echo("STRING", 5), echo("CARRAY", 6), echo("MBSTRING", 8),
					new JoltParam("COUNT", 1, 1, 0, 0)),
			"BROADCAST", new JoltDefinition(new JoltParam("STRING", 5, 2, 1, 0)));
	private final ServerSocket a_server;
	private final Map<Socket, ObjectOutputStream> a_sessions = new ConcurrentHashMap<>();
	private final Set<Integer> a_trans = ConcurrentHashMap.newKeySet();
	private final AtomicInteger a_ids = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		System.out.println("AppServer listening on port " + new AppServer(Integer.parseInt(args[0])).getPort());
	}

	private static JoltParam echo(String name, int type) {
		return new JoltParam(name, type, 3, 0, 0);
	}

	public AppServer(int port) throws IOException {
		a_server = new ServerSocket(port);
		new Thread(() -> {
			try {
				for (;;) {
					Socket s = a_server.accept();
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException e) {
			}
		}).start();
	}

	public int getPort() {
		return a_server.getLocalPort();
	}

	public void stop() throws IOException {
		a_server.close();
		for (Socket s : a_sessions.keySet())
			s.close();
	}

	private void serve(Socket s) {
		String user = null;
		try (s) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			user = (String) in.readObject();
			a_sessions.put(s, out);
			System.out.println("Session opened: " + user);
			send(out, user); // the session is open once registered
			for (;;) {
				Object[] req = (Object[]) in.readObject();
				Object reply;
				try {
					reply = handle(req);
				} catch (JoltException e) {
					reply = e;
				}
				send(out, reply);
			}
		} catch (Exception e) {
		}
		a_sessions.remove(s);
		if (user != null)
			System.out.println("Session ended: " + user);
	}

	private static void send(ObjectOutputStream out, Object o) throws IOException {
		synchronized (out) {
			out.writeObject(o);
			out.reset();
			out.flush();
		}
	}

	private static JoltDefinition def(String service) {
		JoltDefinition def = DEFS.get(service);
		if (def == null)
			throw new ServiceException(6, "No such service: " + service);
		return def;
	}

	private void check(Object id, boolean end) {
		if (!(end ? a_trans.remove(id) : a_trans.contains(id)))
			throw new TransactionException(1, "Transaction " + id + " is unknown or ended");
	}

	private Object handle(Object[] req) {
		switch ((String) req[0]) {
		case "DEF":
			return def((String) req[1]);
		case "BEGIN":
			int id = a_ids.incrementAndGet();
			a_trans.add(id);
			return id;
		case "COMMIT":
		case "ROLLBACK":
			check(req[1], true);
			return 0;
		}
		// CALL: service, transaction id or null, fields
		String svc = (String) req[1];
		def(svc);
		if (req[2] != null)
			check(req[2], false);
		Map<String, List<Object>> in = (Map<String, List<Object>>) req[3], out = new LinkedHashMap<>();
		switch (svc) {
		case "TOUPPER":
			String up = ((String) in.getOrDefault("STRING", List.of("")).get(0)).toUpperCase();
			out.put("STRING", List.of(up));
			return new Object[] {up.length(), out, up.isEmpty()};
		case "ECHO":
			int n = 0;
			for (List<Object> l : in.values())
				n += l.size();
			out.putAll(in);
			out.put("COUNT", List.of(n));
			return new Object[] {0, out, false};
		default: // BROADCAST
			for (ObjectOutputStream o : a_sessions.values())
				try {
					send(o, new Object[] {"U", DEFS.get(svc), in});
				} catch (IOException e) { // that session is ending
				}
			return new Object[] {0, out, false};
		}
	}
}
