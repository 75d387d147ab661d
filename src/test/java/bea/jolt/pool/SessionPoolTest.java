/*
 * Runs pools against local AppServer instances: a shared server and servlet pool built once from
 * properties, plus private servers where a test stops its server. Helpers build pools, DataSets,
 * mocked requests, a port with no listener and a polling wait. The tests cover startup checks,
 * calls with every field type, servlet requests, transactions, form descriptions, broadcast and
 * disconnect handlers, connection counters and failover.
 */
package bea.jolt.pool;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import bea.jolt.pool.servlet.ServletDataSet;
import bea.jolt.pool.servlet.ServletPoolManagerConfig;
import bea.jolt.pool.servlet.ServletResult;
import bea.jolt.pool.servlet.ServletSessionPool;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.AppServer;

class SessionPoolTest {
	static AppServer server;
	static String addr;
	static ServletSessionPool web;

	@BeforeAll
	static void start() throws Exception {
		server = new AppServer(0);
		addr = "//localhost:" + server.getPort();
		// Pool web has min 2 and max 3 from props.
		ServletPoolManagerConfig.startup(props("web", addr));
		web = (ServletSessionPool) ServletPoolManagerConfig.getSessionPoolManager().getSessionPool("web");
	}

	static Properties props(String name, String addrs) {
		Properties p = new Properties();
		p.put("poolname", name);
		p.put("appaddrlist", addrs);
		p.put("minpoolsize", "2");
		p.put("maxpoolsize", "3");
		return p;
	}

	static SessionPool pool(String[] addrs, String[] failover, int min) {
		// min doubles as max and alwaysCreate is true, so the connections are opened before this
		// returns.
		return new SessionPool(addrs, failover, min, min, new UserInfo(), true);
	}

	static DataSet ds(String name, Object... values) {
		DataSet ds = new DataSet();
		for (int i = 0; i < values.length; i++)
			ds.setValue(name, i, values[i]);
		return ds;
	}

	static HttpServletRequest request(Map<String, String[]> params) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getParameterNames()).thenReturn(Collections.enumeration(params.keySet()));
		when(req.getParameterValues(anyString())).thenAnswer(a -> params.get(a.getArgument(0)));
		return req;
	}

	static int deadPort() throws Exception {
		// The port was bound then released, so nothing in the test listens on it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static void await(BooleanSupplier cond) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about 5 s, then asserts once more so a timeout fails.
		for (int i = 0; i < 50 && !cond.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	static String startupError(Properties p) {
		return assertThrows(Exception.class, () -> ServletPoolManagerConfig.startup(p)).getMessage();
	}

	@Test
	void startupFromPropertiesAndShutdown() throws Exception {
		assertEquals("Jolt Session Pool: p1 initialized", ServletPoolManagerConfig.startup(props("p1", addr)));
		SessionPool pool = ServletPoolManagerConfig.getSessionPoolManager().getSessionPool("p1");
		// minpoolsize 2 opens connections 0 and 1 and no third.
		assertTrue(pool.getConnection(1).isAlive());
		assertNull(pool.getConnection(2));
		PoolManagerConfig.shutdown("p1");
		assertFalse(pool.getConnection(0).isAlive());
		// After shutdown choose throws for the stopped pool.
		assertThrows(SessionPoolException.class, () -> pool.call("TOUPPER", ds("STRING", "a"), null));

		Properties p = props("p2", addr);
		p.remove("appaddrlist");
		assertTrue(startupError(p).contains("is not defined"));
		p.put("appaddrlist", addr + ",localhost:1");
		assertEquals("Address (localhost:1) is not in //host:port format", startupError(p));
		p = props("p2", addr);
		p.remove("minpoolsize");
		assertEquals("Missing parameter: minpoolsize", startupError(p));
		p.put("minpoolsize", "-1");
		assertEquals("The value of minpoolsize must be at least 0", startupError(p));
		p.put("minpoolsize", "4");
		assertEquals("The value of maxpoolsize must be at least 4", startupError(p));
		// No listener on the port, so neither of the 2 minimum connections opens and startup
		// fails, leaving p2 unregistered.
		assertEquals("Cannot create 2 connections", startupError(props("p2", "//localhost:" + deadPort())));
		assertNull(ServletPoolManagerConfig.getSessionPoolManager().getSessionPool("p2"));
		SessionPoolManager m = new SessionPoolManager();
		assertEquals(1, m.createSessionPool(new String[] { addr }, null, 1, 1, null, "p3")); // no user info: defaults
		m.stopSessionPool("p3");
	}

	@Test
	void callWithDataSetOrNameValueStrings() {
		SessionPool pool = pool(new String[] {addr}, null, 1);
		Result r = pool.call("TOUPPER", ds("STRING", "abc"), null);
		assertEquals("ABC", r.getStringValue("STRING", null));
		assertEquals(3, r.getApplicationCode());

		DataSet in = ds("SHORT", (short) 1, (short) 2);
		in.setValue("INT", 0, 7);
		in.setValue("CHAR", 0, (byte) 65);
		in.setValue("FLOAT", 0, 1.5f);
		in.setValue("DOUBLE", 0, 2.5);
		in.setValue("STRING", 0, "a");
		in.setValue("STRING", 2, "c"); // reading stops at the first missing occurrence
		in.setValue("MBSTRING", 0, "\u00fc");
		in.setValue("CARRAY", 0, new byte[] {1, 2});
		r = pool.call("ECHO", in, null);
		assertEquals(0, r.getErrtype());
		((Vector) in.get("STRING")).setSize(1);
		// STRING was cut to its one sent occurrence above, since reading stopped at the missing
		// occurrence 1; every field but CARRAY must then echo back equal.
		for (Object name : in.keySet())
			if (!name.equals("CARRAY"))
				assertEquals(in.get(name), r.get(name), (String) name);
		// Vector equality compares byte arrays by identity, so CARRAY is checked by content.
		assertArrayEquals(new byte[] {1, 2}, (byte[]) r.getValue("CARRAY", null));
		// COUNT is the occurrences received: SHORT 2 plus one each for INT, CHAR, FLOAT, DOUBLE,
		// STRING, MBSTRING and CARRAY makes 9.
		assertEquals(9, r.getValue("COUNT", null));

		// An unknown service is a call failure, errtype 2, returned rather than thrown by this
		// pool.
		r = pool.call("NOSUCH", in, null);
		assertEquals(2, r.getErrtype());
		assertEquals(6, r.getErrno());
		// With no STRING the service itself fails, errtype 1, and its output is still read.
		r = pool.call("TOUPPER", new DataSet(), null);
		assertEquals(1, r.getErrtype());
		assertEquals(11, r.getErrno());
		assertEquals("", r.getStringValue("STRING", null));

		// The value keeps everything after the first '=', so x=y comes back uppercased; the null
		// entry and NOPE do not stop the call.
		r = pool.call("TOUPPER", new String[] {"NOPE=1", null, "STRING=x=y"}, null);
		assertEquals("X=Y", r.getStringValue("STRING", null));
	}

	@Test
	void callFromServletRequest() {
		// INT_0 and INT_1 give INT's occurrences, repeated STRING values give occurrences in
		// order, and CARRAY text 0aff comes back as 0AFF.
		ServletResult r = web.call("ECHO", request(Map.of("INT_1", new String[] {"5"}, "INT_0", new String[] {"4"},
				"CARRAY", new String[] {"0aff"}, "STRING", new String[] {"a", "b"})));
		assertEquals("4", r.getStringValue("INT", null));
		assertEquals("5", r.getStringValue("INT", 1, null));
		assertEquals("b", r.getStringValue("STRING", 1, null));
		assertEquals("0AFF", r.getStringValue("CARRAY", null));
		// COUNT 5: INT 2, STRING 2, CARRAY 1.
		assertEquals("5", r.getStringValue("COUNT", null));

		// The servlet pool throws instead, attaching the failed service's Result.
		ApplicationException e = assertThrows(ApplicationException.class, () -> web.call("TOUPPER", request(Map.of())));
		assertEquals(11, e.getResult().getErrno());
		assertEquals("", e.getResult().getStringValue("STRING", null));
		assertEquals(6, assertThrows(ServiceException.class, () -> web.call("NOSUCH", request(Map.of()))).getErrno());
	}

	@Test
	void transactions() {
		SessionPool pool = pool(new String[] {addr}, null, 1);
		Transaction t = pool.startTransaction(30);
		assertEquals("IN", pool.call("TOUPPER", ds("STRING", "in"), t).getStringValue("STRING", null));
		// The only connection already holds t, so starting another on it gives null.
		assertNull(pool.getConnection(0).startTransaction(30, null, null));
		assertEquals(0, t.commit());
		assertNull(t.getSession());
		// The transaction already ended, so a second commit gives -1.
		assertEquals(-1, t.commit());

		t = pool.startTransaction(30);
		assertNotNull(t.getSession());
		assertEquals(0, t.rollback());
		// A rolled-back transaction makes the call fail with errtype 2.
		assertEquals(2, pool.call("TOUPPER", ds("STRING", "x"), t).getErrtype());
	}

	@Test
	void serviceInfoDescribesAForm() {
		ServiceInfo info = new ServiceInfo();
		info.setName("ECHO");
		ServletDataSet echo = (ServletDataSet) info.getDataSet(web);
		assertEquals(8, echo.size()); // input fields only
		echo.importRequest(request(Map.of("INT_1", new String[] {"5"})));
		// Only INT_1 was given; occurrence 0 comes back as 0.
		assertEquals("[0, 5]", web.call("ECHO", echo, null).get("INT").toString()); // read name by name
		assertEquals("INT[2]", info.getLabel("INT", 2));
		assertEquals("CARRAY_1", info.getFieldName("CARRAY", 1));
		assertEquals("Char8", info.getType("CHAR"));
		assertEquals(12, info.getDisplayLength("INT"));
		assertEquals(80, info.getDisplayLength("CARRAY"));
		assertEquals(0, info.getMaxCount("COUNT"));

		info = new ServiceInfo();
		info.setName("TOUPPER");
		ServletDataSet ds = (ServletDataSet) info.getDataSet(web);
		assertEquals("STRING", info.getLabel("STRING", 0));
		assertEquals(40, info.getDisplayLength("STRING"));
		assertEquals(1, info.getMaxCount("STRING"));
		ds.importRequest(request(Map.of("STRING", new String[] {"form"}, "OTHER", new String[] {"x"})));
		// The described set keeps only TOUPPER's preset names, so OTHER is dropped.
		assertFalse(ds.containsKey("OTHER"));
		assertEquals("FORM", web.call("TOUPPER", ds, null).getStringValue("STRING", null));
		assertEquals(-1, new ServiceInfo().getDefinition(web));
	}

	@Test
	void broadcastAndLostSessionReachHandlers() throws Exception {
		// A private server, so stopping it leaves the shared one up.
		AppServer own = new AppServer(0);
		SessionPool pool = pool(new String[] {"//localhost:" + own.getPort()}, null, 2);
		BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		pool.setEventHandler((src, res) -> events.add(res.getValue("STRING", null)));
		pool.setDisconnectHandler(() -> events.add("lost"));
		pool.call("BROADCAST", ds("STRING", "news"), null);
		// Two pooled connections, so the broadcast reaches the handler twice; poll returns null
		// after 5 s instead of hanging.
		assertEquals("news", events.poll(5, SECONDS));
		assertEquals("news", events.poll(5, SECONDS));
		own.stop();
		// Stopping the server drops both links, each reporting lost.
		assertEquals("lost", events.poll(5, SECONDS));
		assertEquals("lost", events.poll(5, SECONDS));
	}

	@Test
	void watchingAPoolsConnections() {
		SessionPool pool = pool(new String[] {addr}, null, 1);
		Connection c = pool.getConnection(0);
		int[] busy = {-1};
		// Records the busy count while the broadcast event is handled.
		pool.setEventHandler((src, res) -> busy[0] = c.getBusyCount());
		pool.call("BROADCAST", ds("STRING", "x"), null);
		pool.call("NOSUCH", new DataSet(), null);
		assertEquals(addr, c.getAddr());
		assertTrue(c.isAlive());
		// 1: the event arrived while the BROADCAST call was still counted as in flight.
		assertEquals(1, busy[0]);
		assertEquals(0, c.getBusyCount());
		assertEquals(2, c.getRequestCount());
		assertEquals(1, c.getErrorCount());
		assertNull(pool.getConnection(1));
	}

	@Test
	void failoverToTheNextAddress() throws Exception {
		AppServer own = new AppServer(0);
		String ownAddr = "//localhost:" + own.getPort();
		// The primary has no listener, so the connection lands on the first failover, own.
		SessionPool pool = pool(new String[] {"//localhost:" + deadPort()}, new String[] {ownAddr, addr}, 1);
		Connection c = pool.getConnection(0);
		assertEquals(ownAddr, c.getAddr());
		own.stop();
		await(() -> !c.isAlive());
		// With min and max 1 the dead connection is sent to reopen and no other can be opened, so
		// the call fails.
		assertThrows(SessionPoolException.class, () -> pool.call("TOUPPER", ds("STRING", "a"), null));
		// The reopen passes the dead primary and the stopped own server and reaches addr.
		await(() -> c.isAlive() && !c.isConnectingBG());
		assertEquals(addr, c.getAddr());
		assertEquals("A", pool.call("TOUPPER", ds("STRING", "a"), null).getStringValue("STRING", null));
	}
}
