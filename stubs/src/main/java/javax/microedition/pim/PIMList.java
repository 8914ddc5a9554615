/* Stand-in for JSR-75 PIM: an open PIM list. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	void close() throws PIMException;

	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);

	boolean isSupportedAttribute(int field, int attribute);

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	int getFieldDataType(int field);

	int stringArraySize(int stringArrayField);
}
