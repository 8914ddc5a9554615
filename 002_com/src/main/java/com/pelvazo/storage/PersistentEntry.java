/*
 * Serializable record that adds an offset and a length to the key and byte value handled by
 * SerializableRecord. Both are written as ints after the base fields and read back in that same
 * order.
 */
package com.pelvazo.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.data.SerializableRecord;

public final class PersistentEntry extends SerializableRecord
{
	/**
	 * Both stay -1 until set by the four-argument constructor or readFromStream.
	 */
	private int offset = -1;
	private int length = -1;
	
	//default constructor for de-serialization
	public PersistentEntry() {	super(); }
	
	public PersistentEntry(String key, byte[] val, int offset, int length)
	{
		super(key, val);
		this.offset = offset;
		this.length = length;
	}
	
	public final void writeToStream(DataOutputStream out) throws IOException
	{
		super.writeToStream(out);
		out.writeInt(offset);
		out.writeInt(length);
	}

	public final void readFromStream(DataInputStream in) throws IOException
	{
		super.readFromStream(in);
		offset = in.readInt();
		length = in.readInt();
	}
}
