package bea.jolt.pool;

/*
 * Who a pool's sessions sign on as, and their SSL settings. Nothing sets recv_timeout: 0, no limit.
 */
public class UserInfo {
	String u_username, u_userpwd, u_userrole, u_appwd;
	String keystore, truststore, key_passphrase, ks_passphrase, ts_passphrase;
	int recv_timeout;

	public void setUserName(String s) {
		u_username = s;
	}

	public void setUserPassword(String s) {
		u_userpwd = s;
	}

	public void setUserRole(String s) {
		u_userrole = s;
	}

	public void setAppPassword(String s) {
		u_appwd = s;
	}

	public void setKeystore(String s) {
		keystore = s;
	}

	public void setTruststore(String s) {
		truststore = s;
	}

	public void setKeyPassphrase(String s) {
		key_passphrase = s;
	}

	public void setKSPassphrase(String s) {
		ks_passphrase = s;
	}

	public void setTSPassphrase(String s) {
		ts_passphrase = s;
	}
}
