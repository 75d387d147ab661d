/* Stand-in for the client library's service definition: it cannot be had, see README. */
package bea.jolt;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class JoltDefinition implements Serializable {
	private final LinkedHashMap<String, JoltParam> d_params = new LinkedHashMap<>();

	public JoltDefinition(JoltParam... params) {
		for (JoltParam p : params)
			d_params.put(p.getName(), p);
	}

	public JoltParam getParam(String name) {
		JoltParam p = d_params.get(name);
		if (p == null)
			throw new NoSuchFieldError(name);
		return p;
	}

	public Enumeration getParams() {
		return Collections.enumeration(d_params.values());
	}

	public int numParams() {
		return d_params.size();
	}
}
