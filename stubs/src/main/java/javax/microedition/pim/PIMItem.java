/* Stand-in for JSR-75 PIM: an item of a PIM list. */
package javax.microedition.pim;

public interface PIMItem {

	int BOOLEAN = 1;
	int DATE = 2;
	int INT = 3;
	int STRING = 4;
	int STRING_ARRAY = 5;

	PIMList getPIMList();

	void commit() throws PIMException;

	int countValues(int field);

	int getAttributes(int field, int index);

	void removeValue(int field, int index);

	boolean getBoolean(int field, int index);

	void addBoolean(int field, int attributes, boolean value);

	void setBoolean(int field, int index, int attributes, boolean value);

	int getInt(int field, int index);

	void addInt(int field, int attributes, int value);

	void setInt(int field, int index, int attributes, int value);

	long getDate(int field, int index);

	void addDate(int field, int attributes, long value);

	void setDate(int field, int index, int attributes, long value);

	String getString(int field, int index);

	void addString(int field, int attributes, String value);

	void setString(int field, int index, int attributes, String value);

	String[] getStringArray(int field, int index);

	void addStringArray(int field, int attributes, String[] value);
}
