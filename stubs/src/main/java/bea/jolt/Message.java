/* Stand-in for the client library's message of typed fields with occurrences: see README. */
package bea.jolt;

public interface Message {
	void addShort(String name, short value);

	void addInt(String name, int value);

	void addFloat(String name, float value);

	void addDouble(String name, double value);

	void addString(String name, String value);

	void addMBString(String name, String value);

	void addByte(String name, byte value);

	void addBytes(String name, byte[] value, int len);

	short getShortItemDef(String name, int occur, short def);

	int getIntItemDef(String name, int occur, int def);

	float getFloatItemDef(String name, int occur, float def);

	double getDoubleItemDef(String name, int occur, double def);

	String getStringItemDef(String name, int occur, String def);

	String getMBStringItemDef(String name, int occur, String def);

	byte[] getBytesItemDef(String name, int occur, byte[] def);

	byte getByteItemDef(String name, int occur, byte def);
}
