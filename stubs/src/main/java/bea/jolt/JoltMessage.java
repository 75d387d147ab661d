/* Stand-in for the client library's message: fields by name, each a list of occurrences. See README. */
package bea.jolt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class JoltMessage implements Message {
	JoltDefinition m_def;
	Map<String, List<Object>> m_fields;

	JoltMessage(JoltDefinition def, Map<String, List<Object>> fields) {
		m_def = def;
		m_fields = fields;
	}

	public JoltDefinition getDefinition() {
		return m_def;
	}

	public Enumeration getNames() {
		return Collections.enumeration(m_fields.keySet());
	}

	public int getOccurrenceCount(String name) {
		List<Object> l = m_fields.get(name);
		return l == null ? 0 : l.size();
	}

	private void add(String name, Object value) {
		if ((m_def.getParam(name).accessType() & 2) == 0)
			throw new IllegalAccessError(name + " is not an input field");
		m_fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private Object item(String name, int occur, Object def) {
		List<Object> l = m_fields.get(name);
		return l == null || occur >= l.size() ? def : l.get(occur);
	}

	public void addShort(String name, short value) {
		add(name, value);
	}

	public void addInt(String name, int value) {
		add(name, value);
	}

	public void addFloat(String name, float value) {
		add(name, value);
	}

	public void addDouble(String name, double value) {
		add(name, value);
	}

	public void addString(String name, String value) {
		add(name, value);
	}

	public void addMBString(String name, String value) {
		add(name, value);
	}

	public void addByte(String name, byte value) {
		add(name, value);
	}

	public void addBytes(String name, byte[] value, int len) {
		add(name, value == null ? new byte[0] : Arrays.copyOf(value, len));
	}

	public short getShortItemDef(String name, int occur, short def) {
		return (Short) item(name, occur, def);
	}

	public int getIntItemDef(String name, int occur, int def) {
		return (Integer) item(name, occur, def);
	}

	public float getFloatItemDef(String name, int occur, float def) {
		return (Float) item(name, occur, def);
	}

	public double getDoubleItemDef(String name, int occur, double def) {
		return (Double) item(name, occur, def);
	}

	public String getStringItemDef(String name, int occur, String def) {
		return (String) item(name, occur, def);
	}

	public String getMBStringItemDef(String name, int occur, String def) {
		return (String) item(name, occur, def);
	}

	public byte[] getBytesItemDef(String name, int occur, byte[] def) {
		return (byte[]) item(name, occur, def);
	}

	public byte getByteItemDef(String name, int occur, byte def) {
		return (Byte) item(name, occur, def);
	}
}
