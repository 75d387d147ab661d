/* Stand-in for the client library's service call: the definition and the call go to the server. See README. */
package bea.jolt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoltRemoteService extends JoltMessage {
	private final String r_name;
	private final JoltSession r_session;
	private int r_appcode;

	public JoltRemoteService(String service, JoltSession session) {
		super((JoltDefinition) session.request("DEF", service), new LinkedHashMap<>());
		r_name = service;
		r_session = session;
	}

	/* Sends the fields and takes the reply's in their place; a failed service still has its reply read. */
	public void call(Object tran, String method, String lminfo) {
		Object[] r = (Object[]) r_session.request("CALL", r_name,
				tran == null ? null : ((JoltTransaction) tran).t_id, m_fields);
		r_appcode = (Integer) r[0];
		m_fields = (Map<String, List<Object>>) r[1];
		if ((Boolean) r[2])
			throw new ApplicationException(r_name + " failed");
	}

	public int getApplicationCode() {
		return r_appcode;
	}

	public void done() {
		m_fields = new LinkedHashMap<>();
	}
}
