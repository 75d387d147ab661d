/*
 * Stand-in for the client library's field description: it cannot be had, see README. Types: 0 short,
 * 1 int, 2 char, 3 float, 4 double, 5 string, 6 carray, 8 mbstring; access 2 input, 1 output.
 */
package bea.jolt;

import java.io.Serializable;

public class JoltParam implements Serializable {
	private final String p_name;
	private final int p_type, p_access, p_maxocc, p_maxlen;

	public JoltParam(String name, int type, int access, int maxocc, int maxlen) {
		p_name = name;
		p_type = type;
		p_access = access;
		p_maxocc = maxocc;
		p_maxlen = maxlen;
	}

	public String getName() {
		return p_name;
	}

	public int getType() {
		return p_type;
	}

	public int accessType() {
		return p_access;
	}

	public int getMaxOccurrence() {
		return p_maxocc;
	}

	public int getMaxLength() {
		return p_maxlen;
	}
}
