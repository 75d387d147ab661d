/*
 * Starts a session pool from a property table and shuts it down by name. startup checks the
 * address lists and pool sizes, copies user and SSL settings into a UserInfo, and asks the manager
 * for the pool. If fewer sessions than the minimum came up, it removes the pool and fails. The
 * manager is kept in a static field set by the first startup, so shutdown does nothing before then
 * except return its message. load reads such a table from a properties file.
 */
package bea.jolt.pool;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 * This class creates and shuts down session pools from configuration
 * properties.
 */
public class PoolManagerConfig {

	public static final String POOLNAME = "poolname", APPADDRLIST = "appaddrlist",
			FAILOVERLIST = "failoverlist", MINPOOLSIZE = "minpoolsize",
			MAXPOOLSIZE = "maxpoolsize", USERNAME = "username",
			USERPASSWORD = "userpassword", USERROLE = "userrole",
			APPPASSWORD = "apppassword", KEYSTORE = "keystore",
			TRUSTSTORE = "truststore", KEYPASSPHRASE = "keypassphrase",
			KSPASSPHRASE = "kspassphrase", TSPASSPHRASE = "tspassphrase";

	/**
	 * Set only when still null, so later startup calls keep using the first manager passed in.
	 */
	protected static SessionPoolManager w_poolmgr;

	protected static String startup(SessionPoolManager poolmgr,
			Hashtable config) throws Exception {
		String username;
		String[] list;
		String[] failover;
		String poolname;
		int minsize;

		if (w_poolmgr == null)
			w_poolmgr = poolmgr;

		/* Get init parameters and create Session Pools */
		poolname = (String) config.get(POOLNAME);

		// The address list is required; the failover list is optional and stays null when absent.
		if ((list = parseList(config, APPADDRLIST)) == null)
			throw new Exception("Application Address List ("
					+ APPADDRLIST + ") is not defined");
		failover = parseList(config, FAILOVERLIST);

		// Both sizes are required keys. The minimum must be at least 0; the maximum must reach the
		// minimum, or 1 when it is 0. For example, minsize 3 rejects maxsize 2.
		minsize = parseInt(config, MINPOOLSIZE, 0);

		int maxsize = parseInt(config, MAXPOOLSIZE, minsize > 0 ? minsize : 1); // min=1

		username = (String) config.get(USERNAME);
		String userpwd = (String) config.get(USERPASSWORD);
		String userrole = (String) config.get(USERROLE);
		String apppwd = (String) config.get(APPPASSWORD);
		/*
		 * for SSL certificates: keystore, password truststore, password
		 */
		String keystore = (String) config.get(KEYSTORE);
		String truststore = (String) config.get(TRUSTSTORE);
		String keypassphrase = (String) config.get(KEYPASSPHRASE);
		String kspassphrase = (String) config.get(KSPASSPHRASE);
		String tspassphrase = (String) config.get(TSPASSPHRASE);

		// Load UserInfo for SessionPoolManager
		UserInfo ui = new UserInfo();
		ui.setUserName(username);
		ui.setUserPassword(userpwd);
		ui.setUserRole(userrole);
		ui.setAppPassword(apppwd);
		ui.setKeystore(keystore);
		ui.setTruststore(truststore);
		ui.setKeyPassphrase(keypassphrase);
		ui.setKSPassphrase(kspassphrase);
		ui.setTSPassphrase(tspassphrase);

		// Fewer than minsize sessions counts as failure. The partial pool is removed so it does not stay
		// registered. With minsize 0 this never fails.
		if (w_poolmgr.createSessionPool(list, failover, minsize, maxsize, ui, poolname) < minsize) {
			w_poolmgr.removeSessionPool(poolname);
			throw new Exception("Cannot create " + minsize
					+ (minsize != 1 ? " connections" : " connection"));
		}
		return ("Jolt Session Pool: "
				+ (poolname == null ? "Unnamed pool" : poolname) + " initialized");
	}

	public static String shutdown(String poolname) {
		if (w_poolmgr != null) {
			w_poolmgr.stopSessionPool(poolname);
		}
		return ("Jolt Session Pool: "
				+ (poolname == null ? "Unnamed pool" : poolname) + "  shutdown");
	}

	/**
	 * Returns null on any failure to open or parse the file; the stream is closed in both cases.
	 */
	public static Properties load(String filename) {
		Properties properties;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(filename);
			properties = new Properties();
			properties.load(fis);
		} catch (Exception e) {
			properties = null;
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return properties;
	}

	/**
	 * Splits on commas and trims each entry. Empty tokens vanish, so "" or ",," yields null. Only
	 * the leading "//" is checked: "//a:1, //b:2" passes, "a:1" throws.
	 */
	private static String[] parseList(Hashtable config, String key)
			throws Exception {
		String[] array;
		int i, j;
		String val;

		if ((val = (String) config.get(key)) == null)
			return null;
		StringTokenizer st = new StringTokenizer(val, ","); // comma
		if ((i = st.countTokens()) == 0)
			return null;
		array = new String[i];
		for (j = 0; j < i; j++) {
			val = st.nextToken().trim();
			if (!val.startsWith("//"))
				throw new Exception("Address ("
						+ val + ") is not in //host:port format");
			array[j] = val;
		}
		return array;
	}

	/**
	 * A missing key throws rather than falling back; min is an inclusive lower bound.
	 */
	private static int parseInt(Hashtable config, String key, int min)
			throws Exception, NumberFormatException {
		String snum;
		int val;

		if ((snum = (String) config.get(key)) == null)
			throw new Exception("Missing parameter: " + key);
		try {
			val = Integer.parseInt(snum);
		} catch (NumberFormatException nfe) {
			throw new NumberFormatException("Invalid format: " + key
					+ "=" + snum);
		}
		if (val < min)
			throw new NumberFormatException("The value of "
					+ key + " must be at least " + min);
		return val;
	}

} // end class PoolManagerConfig
