/* Stand-in for the client library's session attributes: it cannot be had, see README. */
package bea.jolt;

import java.util.HashMap;

public class JoltSessionAttributes {
	final HashMap<String, Object> a_map = new HashMap<>();

	public void setString(String name, String value) {
		a_map.put(name, value);
	}

	public void setInt(String name, int value) {
		a_map.put(name, value);
	}

	public int getIntDef(String name, int def) {
		Object v = a_map.get(name);
		return v instanceof Integer ? (Integer) v : def;
	}
}
