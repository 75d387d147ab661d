/*
 * Holds one service's Jolt definition, fetched lazily from a SessionPool by the name given to
 * setName, and derives field hints from it. getDataSet and getDefinition retry the fetch until it
 * succeeds, then keep it even if the name changes later. The per-field methods never fetch, so
 * they give fallback answers until one of those two has loaded it.
 */
package bea.jolt.pool;

import bea.jolt.JoltDefinition;
import bea.jolt.JoltParam;

import java.util.Enumeration;
import java.util.Vector;

public class ServiceInfo {
	private String d_name;
	private JoltDefinition d_def;

	public void setName(String a_name) {
		d_name = a_name;
	}

	/**
	 * Returns null when the pool has no definition. Each input field gets an empty Vector sized to
	 * its maximum occurrence, or 10 when that is 0; output-only fields are left out.
	 */
	public DataSet getDataSet(SessionPool pool) {
		if (d_def == null && (d_def = pool.getDefinition(d_name)) == null)
			return null;
		DataSet ds = pool.newDataSet(d_def.numParams(), false);

		for (Enumeration e = d_def.getParams(); e.hasMoreElements();) {
			JoltParam param = (JoltParam) e.nextElement();
			/* Input fields only */
			if ((param.accessType() & 2) == 0)
				continue;
			int pc = param.getMaxOccurrence();
			if (pc == 0)
				pc = 10;
			ds.put(param.getName(), new Vector(pc));
		} // end for e
		return ds;
	}

	/**
	 * Returns 0 once the definition is cached and -1 while the pool cannot supply it.
	 */
	public int getDefinition(SessionPool pool) {
		if (d_def == null && (d_def = pool.getDefinition(d_name)) == null)
			return -1;
		return 0;
	}

	/**
	 * Single-occurrence fields get their plain name. Others, and every field before a definition
	 * is loaded or that it lacks, get "name[idx]", such as "AMT[2]".
	 */
	public String getLabel(String fname, int idx) {
		if (d_def == null)
			return fname + "[" + idx + "]";
		JoltParam param = d_def.getParam(fname);
		if (param == null)
			return fname + "[" + idx + "]";

		return param.getMaxOccurrence() == 1 ? param.getName() : param.getName()
				+ "[" + idx + "]";
	}

	/**
	 * Same rule as getLabel with an underscore, such as "AMT_2", in place of the brackets.
	 */
	public String getFieldName(String fname, int idx) {
		if (d_def == null)
			return fname + "_" + idx;
		JoltParam param = d_def.getParam(fname);
		if (param == null)
			return fname + "_" + idx;

		return param.getMaxOccurrence() == 1 ? param.getName() : param.getName()
				+ "_" + idx;
	}

	/**
	 * Returns 0 before the definition is loaded and -1 for an unknown field. A real field can also
	 * return 0, which getDataSet treats as unbounded.
	 */
	public int getMaxCount(String fname) {
		if (d_def == null)
			return 0;
		JoltParam param = d_def.getParam(fname);
		if (param == null)
			return -1;

		return param.getMaxOccurrence();
	}

	/**
	 * Fixed widths for numeric and char fields. Strings use their maximum length, or 32 when it is
	 * 0; byte arrays use 80 in that case.
	 */
	public int getDisplayLength(String fname) {
		if (d_def == null)
			return 0;
		JoltParam param = d_def.getParam(fname);
		if (param == null)
			return 0;

		switch (param.getType()) {
		case 0: // short
			return 6;
		case 1: // int
			return 12;
		case 3: // float
			return 16;
		case 4: // double
			return 32;
		case 5: // string
		case 8: // multibyte string
			int i = param.getMaxLength();
			return i == 0 ? 32 : i;
		case 6: // byte array
			i = param.getMaxLength();
			return i == 0 ? 80 : i;
		case 2: // char
			return 2;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Returns null when no definition is loaded, the field is unknown, or its type code is
	 * unrecognized.
	 */
	public String getType(String fname) {
		if (d_def == null)
			return null;
		JoltParam param = d_def.getParam(fname);
		if (param == null)
			return null;

		switch (param.getType()) {
		case 0:
			return "Short";
		case 1:
			return "Int32";
		case 3:
			return "Float";
		case 4:
			return "Double";
		case 5:
			return "String";
		case 8:
			return "MBString";
		case 6:
			return "Carray";
		case 2:
			return "Char8";
		default:
			return null;
		}
	}
}
