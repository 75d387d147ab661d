/*
 * Wraps one Jolt session to a single application address and runs service calls over it. init
 * builds the session attributes and credentials and opens an EventSession. call turns a DataSet or
 * "name=value" strings into a request, runs it, and gathers every output field's occurrences into
 * a Result made by the factory. Depending on the factory's useException flag, each failure is
 * either thrown as a pool exception or written into the Result's errtype, errno and errmsg. init
 * must run before the session-dependent methods, and setResultFactory before call or
 * startTransaction, since both use the factory without a null check.
 */
package bea.jolt.pool;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltException;
import bea.jolt.JoltMessage;
import bea.jolt.JoltParam;
import bea.jolt.JoltRemoteService;
import bea.jolt.JoltReply;
import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;
import bea.jolt.LockMonitor;
import bea.jolt.Message;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/*
 * This class encapsulates the functionalities provided by Jolt Session and
 * result processing.
 */
public class Connection {
	/**
	 * Shared by every Connection and incremented after each init that builds a session, so default
	 * user names get a distinct number.
	 */
	private static int g_count = 0;
	/**
	 * Transaction from the last startTransaction; it counts as active only while its getSession()
	 * is non-null.
	 */
	private Transaction g_tran;
	private long g_lastused;
	/**
	 * Busy count, changed only through addBusyCount and reset to zero by init.
	 */
	private int g_usecount;
	/**
	 * Counts Jolt-level failures in call; field lookup errors are counted only when exceptions are
	 * enabled.
	 */
	private int g_syserrs;
	private String g_addr;
	private EventSession g_session;
	private Factory g_rfactory;
	private int g_reqcount;
	private LockMonitor g_lock = new LockMonitor();
	private boolean g_connectingbg = false;

	Connection() {
	}

	/**
	 * Returns -1 only for a null address, otherwise 0; an exception from the session constructor
	 * propagates and leaves g_count unchanged. Receive timeout is 0 unless a UserInfo supplies
	 * one.
	 */
	int init(String addr, UserInfo ui) {
		JoltSessionAttributes jsa;
		String u_username = null, u_userrole = null, u_userpwd = null, u_appwd = null;
		int pos;

		if ((g_addr = addr) == null)
			return -1;
		jsa = new JoltSessionAttributes();
		jsa.setString("APPADDRESS", addr);
		jsa.setInt("SENDTIMEOUT", 0);
		jsa.setInt("RECVTIMEOUT", ui == null ? 0 : ui.recv_timeout);
		if (ui != null && ui.keystore != null)
			jsa.setString("KEYSTORE", ui.keystore);
		if (ui != null && ui.truststore != null)
			jsa.setString("TRUSTSTORE", ui.truststore);
		// Both passphrases are keyed on the keystore being set, so they are passed even when null;
		// the truststore passphrase is checked on its own.
		if (ui != null && ui.keystore != null)
			jsa.setString("KEYPASSPHRASE", ui.key_passphrase);
		if (ui != null && ui.keystore != null)
			jsa.setString("KSPASSPHRASE", ui.ks_passphrase);
		if (ui != null && ui.ts_passphrase != null)
			jsa.setString("TSPASSPHRASE", ui.ts_passphrase);
		// The idle timeout is added only when the attributes report connection mode 1; 4 is the
		// default asked for when none is set.
		if (jsa.getIntDef("CONNECTIONMODE", 4) == 1) {
			/* set idle timeout for connection mode 1 */
			jsa.setInt("IDLETIMEOUT", 3600);
		}
		// Takes the text after the first colon, or the whole address when there is none. For
		// "//host:7000" on the first init, the default user is "User.0@7000".
		pos = addr.indexOf(':');
		String svr = addr.substring(pos + 1);
		u_username = ui == null || ui.u_username == null ? "User." + g_count
				+ "@" + svr : ui.u_username;
		u_userrole = ui == null || ui.u_userrole == null ? "webuser"
				: ui.u_userrole;
		u_userpwd = ui == null || ui.u_userpwd == null ? "" : ui.u_userpwd;
		u_appwd = ui == null || ui.u_appwd == null ? "" : ui.u_appwd;
		g_lastused = System.currentTimeMillis();
		g_usecount = 0;
		g_syserrs = 0;
		g_session = new EventSession(jsa, u_username, u_userrole, u_userpwd,
				u_appwd);
		g_count++;
		g_reqcount = 0; // reset count of requests
		return 0;
	}

	/**
	 * Both handler setters write into the session, so they need a successful init and no terminate
	 * since.
	 */
	void setEventHandler(EventHandler s_evnthdlr) {
		g_session.s_evnthdlr = s_evnthdlr;
	}

	void setDisconnectHandler(DisconnectHandler s_dischdlr) {
		g_session.s_dischdlr = s_dischdlr;
	}

	void setResultFactory(Factory factory) {
		g_rfactory = factory;
	}

	/**
	 * Only one live transaction per connection: a second request returns null, or throws when
	 * exceptions are enabled. The new Transaction is bound to this connection's session.
	 */
	final Transaction startTransaction(int timeout, String groupname,
			String lmidname) {
		if (g_tran != null && g_tran.getSession() != null) {
			if (g_rfactory.useException())
				throw new TransactionException("Transaction has been in progress", null);
			return null;
		}
		g_tran = new Transaction(timeout, g_session, g_rfactory
				.useException(), groupname,
				lmidname);
		return g_tran;
	}

	final Result call(String svc, Object dataset, Transaction tran,
			String method, String lminfo) throws ServiceException,
			TransactionException, ApplicationException {
		JoltRemoteService jrs;
		JoltDefinition def;
		int i, j;
		// The Result is created first so it can carry either output fields or error details.
		Result res = g_rfactory.newResult(30);

		g_lastused = System.currentTimeMillis();
		++g_reqcount;
		try {
			jrs = new JoltRemoteService(svc, g_session);
			def = jrs.getDefinition();
			if (dataset != null) {
				// Any other dataset type adds no input fields, and the service runs with none.
				if (dataset instanceof DataSet)
					getDataSet(jrs, def, (DataSet) dataset);
				else if (dataset instanceof String[]) {
					String[] kvparray = (String[]) dataset;
					String[] pair;
					// Null entries and entries without '=' are skipped without error.
					for (i = 0; i < kvparray.length; ++i) {
						if (kvparray[i] == null)
							continue;
						if ((pair = getNameVal(kvparray[i])) == null)
							continue;
						try {
							addVal(jrs, def.getParam(pair[0]), pair[1]);
						} catch (NoSuchFieldError e) {
							if (g_rfactory.useException()) {
								g_syserrs++;
								throw e;
							}
						} catch (IllegalAccessError e) {
							if (g_rfactory.useException()) {
								g_syserrs++;
								throw e;
							}
						}
					} // end for i
				}
			} // end if input != null
			try {
				// A null transaction, or one with no context, runs the call outside a transaction.
				jrs.call(tran == null ? null : tran.context, method, lminfo);
			} catch (bea.jolt.ApplicationException e) {
				// Returns return code, output fields, etc.
				res.errtype = 1;
				// An application failure still lets output fields be collected below.
				// ApplicationException is thrown only at the end, so it carries them.
				res.errno = 11;
				res.errmsg = null;
			}
			res.applicationCode = jrs.getApplicationCode();
			// Only output-flagged parameters are read, and a field with zero occurrences gets no
			// entry in the Result.
			for (Enumeration e = def.getParams(); e.hasMoreElements();) {
				Vector vector;
				JoltParam param = (JoltParam) e.nextElement();

				/* Output fields only */
				if ((param.accessType() & 1) == 0)
					continue;
				String name = param.getName();
				if ((i = jrs.getOccurrenceCount(name)) == 0)
					continue;
				vector = new Vector(i);
				for (j = 0; j < i; j++) {
					vector.addElement(getVal(jrs, param, j));
				}
				res.put(name, vector);
			} // end for e
			jrs.done();
		} catch (bea.jolt.ServiceException e) {
			// Library exceptions are copied into pool exceptions with errno and detail codes.
			// Without exceptions enabled they become errtype 2 with the same codes.
			g_syserrs++;
			if (g_rfactory.useException()) {
				// throw copy of exception thrown by Jolt library
				throw new ServiceException(e.getErrno(), e.getObject(), e
						.getMessage(), e.getErrorDetail(), e
						.getStringErrorDetail());
			}
			res.errtype = 2;
			res.errno = e.getErrno();
			res.errmsg = e.toString();
			// Get integer and string details
			res.detailErrno = e.getErrorDetail();
			res.detailErrmsg = e.getStringErrorDetail();
		} catch (bea.jolt.TransactionException e) {
			g_syserrs++;
			if (g_rfactory.useException()) {
				// throw copy of exception thrown by Jolt library
				throw new TransactionException(e.getErrno(), e.getMessage(), e);
			}
			res.errtype = 2;
			res.errno = e.getErrno();
			res.errmsg = e.toString();
		} catch (JoltException e) {
			g_syserrs++;
			if (g_rfactory.useException()) {
				throw new ServiceException(e.getMessage(), e);
			}
			res.errtype = 2;
			res.errno = e.getErrno();
			res.errmsg = e.toString();
		} catch (RuntimeException rte) {
			if (g_rfactory.useException()) {
				throw rte;
			}
			res.errtype = 2;
			res.errno = 100;
			res.errmsg = rte.toString();
		} catch (Exception e) {
			if (g_rfactory.useException()) {
				throw new ServiceException(e.getMessage(), e);
			}
			res.errtype = 2;
			res.errno = 100;
			res.errmsg = e.toString();
		}

		// Reached after the Result holds any output, so the thrown exception wraps the full
		// Result.
		if (res.errtype == 1
				&& g_rfactory.useException()) {
			throw new ApplicationException(res);
		}

		return res;
	}

	public final boolean isAlive() {
		return g_session != null && g_session.isAlive();
	}

	/**
	 * Clears a transaction whose session is gone, so a finished one no longer blocks
	 * startTransaction.
	 */
	public final boolean inTransaction() {
		if (g_tran != null && g_tran.getSession() == null)
			g_tran = null;
		return g_tran != null;
	}

	public final Date getAccessTime() {
		return new Date(g_lastused);
	}

	public final int getUseCount() {
		return g_usecount;
	}

	public final int getErrorCount() {
		return g_syserrs;
	}

	public final String getAddr() {
		return g_addr;
	}

	public final int getRequestCount() {
		return g_reqcount;
	}

	/**
	 * Errors from endSession are ignored. The session is nulled anyway, so isAlive is false and
	 * getBusyCount returns 0 afterwards.
	 */
	final void terminate() {
		if (g_session != null)
			try {
				g_tran = null;
				g_session.endSession();
			} catch (Exception e) {
			} finally {
				g_session = null;
			}
	}

	/**
	 * Takes a signed delta with no bounds check and returns the new count.
	 */
	final int addBusyCount(int i) {
		return (g_usecount += i);
	}

	public final int getBusyCount() {
		return g_session == null ? 0 : g_usecount;
	}

	final JoltSession getSession() {
		return g_session;
	}

	/**
	 * Splits at the first '=': "A=1=2" gives {"A","1=2"}, and "A=" gives {"A", null}, which addVal
	 * turns into zero or an empty string. With no '=' it returns null.
	 */
	private String[] getNameVal(String kvpair) {
		String[] pair;
		int i = kvpair.indexOf('=');

		if (i < 0)
			return null;
		pair = new String[2];
		pair[0] = kvpair.substring(0, i);
		pair[1] = kvpair.substring(i + 1);
		if (pair[1].length() == 0)
			pair[1] = null;
		return pair;
	}

	/**
	 * Expanded sets are driven by their own keys, each holding a Vector of values. Others are
	 * driven by the definition's input fields, reading occurrences until the first null.
	 */
	private void getDataSet(JoltRemoteService jrs, JoltDefinition def,
			DataSet dataset) {
		JoltParam param;
		Vector vector;
		Object val;
		String name;
		int i, c;

		if (dataset.expanded()) {
			for (Enumeration e = dataset.keys(); e.hasMoreElements();) {
				name = (String) e.nextElement();
				try {
					// Keys the definition does not accept as input fields add nothing.
					param = def.getParam(name);
					/* Input fields only */
					if ((param.accessType() & 2) == 0)
						continue;
					vector = (Vector) dataset.get(name);
					c = vector.size();
					for (i = 0; i < c; i++) {
						addVal(jrs, param, vector.elementAt(i));
					}
				} catch (NoSuchFieldError e1) {
					if (g_rfactory.useException()) {
						g_syserrs++;
						throw e1;
					}
				}
			}
		} else {
			for (Enumeration e = def.getParams(); e.hasMoreElements();) {
				param = (JoltParam) e.nextElement();
				/* Input fields only */
				if ((param.accessType() & 2) == 0)
					continue;
				// A maximum occurrence of 0 is read as unbounded, so the loop ends only at the
				// first missing value.
				if ((c = param.getMaxOccurrence()) == 0)
					c = Integer.MAX_VALUE;
				for (i = 0; i < c; i++) {
					// A single-occurrence field is read without an index.
					val = c == 1 ? dataset.getValue(param.getName(), null)
							: dataset.getValue(param.getName(), i, null);
					if (val == null)
						break;
					addVal(jrs, param, val);
				}
			}
		}
	}

	/*
	 * Add individual parameter/value to the Service Request. Values can be
	 * given as Strings or as objects of the parameter's type.
	 * 
	 * Can throw NumberFormatException (RTE) or ClassCastException (RTE)
	 */
	private void addVal(Message msg, JoltParam param, Object val)
			throws NumberFormatException {
		// Null becomes zero, an empty string or an empty byte array; a String is parsed; any other
		// value is cast to the wrapper for the type. For type 0, "70000" parses to 70000 and
		// narrows to the short 4464. Either failure is rethrown as "name=value", dropping the
		// original cause.
		try {
			switch (param.getType()) {
			case 0: // short
				msg.addShort(param.getName(), val == null ? 0
						: val instanceof String ? (short) Integer
								.parseInt((String) val) : ((Short) val)
								.shortValue());
				break;
			case 1: // int
				msg.addInt(param.getName(), val == null ? 0
						: val instanceof String ? Integer
								.parseInt((String) val) : ((Integer) val)
								.intValue());
				break;
			case 3: // float
				msg.addFloat(param.getName(), val == null ? 0.0f
						: val instanceof String ? Float.valueOf((String) val)
								.floatValue() : ((Float) val).floatValue());
				break;
			case 4: // double
				msg.addDouble(param.getName(), val == null ? 0.0
						: val instanceof String ? Double.valueOf((String) val)
								.doubleValue() : ((Double) val).doubleValue());
				break;
			case 5: // string, null becomes empty string
				msg.addString(param.getName(), val == null ? "" : (String) val);
				break;
			case 8: // multibyte string, null becomes empty string
				msg.addMBString(param.getName(), val == null ? "" : (String) val);
				break;
			// "0A1" becomes one byte 0x0A, length 1; a null value is sent as length 0.
			case 6: // Can be given as Hex String or binary
				if (val instanceof String)
					val = hex2bytes((String) val);
				msg
						.addBytes(param.getName(), (byte[]) val, val == null ? 0
								: ((byte[]) val).length);
				break;
			case 2: // char
				msg.addByte(param.getName(), val == null ? 0
						: val instanceof String ? (byte) Integer
								.parseInt((String) val) : ((Byte) val)
								.byteValue());
				break;
			default:
				/* Allow unrecognized types to be ignored */
				break;
			} // end switch
		} catch (NumberFormatException nfe) {
			/* Data not in expected format */
			throw new NumberFormatException(param.getName() + "=" + val);
		} catch (ClassCastException cce) {
			/* Data not in expected class, where val=Object.toString */
			throw new ClassCastException(param.getName() + "=" + val);
		}
	}

	/**
	 * Returns null for a null or empty string. "0aff" gives {10, -1}; a non-hex pair throws
	 * NumberFormatException, which addVal rewraps with the field name.
	 */
	private byte[] hex2bytes(String hex) throws NumberFormatException {
		if (hex == null)
			return null;
		int len, n, i, j;

		if ((len = hex.length()) == 0)
			return null;
		byte[] bytes = new byte[n = (len / 2)];
		// convert from the start; an odd trailing digit is ignored
		for (i = 0, j = 0; i < n; ++i, j += 2) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
		}
		return bytes;
	}

	/**
	 * Missing occurrences give 0 for numeric types and null for strings and bytes; unrecognized
	 * types give null. It is static so the reply callback can reuse it.
	 */
	static Object getVal(Message msg, JoltParam param, int occur) {
		switch (param.getType()) {
		case 0: // short
			return new Short(msg.getShortItemDef(param.getName(), occur,
					(short) 0));
		case 1: // int
			return new Integer(msg.getIntItemDef(param.getName(), occur, 0));
		case 3: // float
			return new Float(msg
					.getFloatItemDef(param.getName(), occur, 0.0f));
		case 4: // double
			return new Double(msg.getDoubleItemDef(param.getName(), occur, 0.0));
		case 5: // string
			return msg.getStringItemDef(param.getName(), occur, null);
		case 8: // multibyte string
			return msg.getMBStringItemDef(param.getName(), occur, null);
		case 6: // byte array
			return msg.getBytesItemDef(param.getName(), occur, null);

		case 2: // char
			return new Byte(msg
					.getByteItemDef(param.getName(), occur, (byte) 0));
		default:
			break;
		}
		return null;
	}

	/*
	 * Session and Message Event Notification - Allow asynchronous receive of
	 * Messages to re-use code for result processing above.
	 */
	class EventSession extends JoltSession {
		EventHandler s_evnthdlr;
		DisconnectHandler s_dischdlr;

		EventSession(JoltSessionAttributes jsa, String username,
				String userrole, String userpwd, String apppwd) {
			super(jsa, username, userrole, userpwd, apppwd);
		}

		/**
		 * Replies are dropped without a handler. Otherwise every field in the message is copied,
		 * with no output-only filter, and passed with a null first argument.
		 */
		public void onReply(JoltReply jr) {
			if (s_evnthdlr == null)
				return;
			JoltMessage jm;
			JoltDefinition def;
			Vector vector;
			String name;
			Result res = g_rfactory.newResult(10);
			int i, j;

			jm = (JoltMessage) jr.getMessage();
			def = jm.getDefinition();
			for (Enumeration e = jm.getNames(); e.hasMoreElements();) {
				name = (String) e.nextElement();
				JoltParam param = def.getParam(name);
				i = jm.getOccurrenceCount(name);
				vector = new Vector(i);
				for (j = 0; j < i; j++) {
					vector.addElement(Connection.getVal(jm, param, j));
				}
				res.put(name, vector);
			}
			s_evnthdlr.actionPerformed(null, res);
		}

		/**
		 * Does nothing when no disconnect handler is set.
		 */
		public void onDisconnect() {
			if (s_dischdlr == null)
				return;
			s_dischdlr.onDisconnect();
		}
	}

	/*
	 * Exclusive locking of the connection for long processes.
	 */
	void getExclLock() {
		g_lock.getExclLock();
	}

	void releaseLock() {
		g_lock.releaseLock();
	}

	/*
	 * Marks whether the connection is being established in the background.
	 */
	void setConnectingBG(boolean bgc) {
		g_connectingbg = bgc;
	}

	final boolean isConnectingBG() {
		return g_connectingbg;
	}

} // end class Connection
