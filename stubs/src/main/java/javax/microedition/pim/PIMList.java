/*
 * Stand-in for JSR-75 PIM (javax.microedition.pim), which no registry serves:
 * an open PIM list, with the members the PIM sync calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	String getName();

	void close() throws PIMException;

	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);

	boolean isSupportedAttribute(int field, int attribute);

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	int getFieldDataType(int field);

	int stringArraySize(int stringArrayField);
}
