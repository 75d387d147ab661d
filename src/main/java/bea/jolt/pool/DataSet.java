package bea.jolt.pool;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Field name to a Vector of its occurrences. A restricted set keeps its preset names only and is
 * read name by name (expanded).
 */
public class DataSet extends Hashtable {
	protected boolean unrestricted = true;

	public DataSet() {
	}

	public DataSet(int capacity) {
		super(capacity);
	}

	protected DataSet(int capacity, boolean resize) {
		super(capacity);
		unrestricted = resize;
	}

	public boolean expanded() {
		return !unrestricted;
	}

	public void setValue(String name, int idx, Object value) {
		Vector v = (Vector) get(name);
		if (v == null)
			put(name, v = new Vector());
		if (v.size() <= idx)
			v.setSize(idx + 1);
		v.setElementAt(value, idx);
	}

	public Object getValue(String name, Object def) {
		return getValue(name, 0, def);
	}

	public Object getValue(String name, int idx, Object def) {
		Vector v = (Vector) get(name);
		Object val = v == null || idx >= v.size() ? null : v.elementAt(idx);
		return val == null ? def : val;
	}
}
