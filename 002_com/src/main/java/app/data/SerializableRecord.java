package app.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Record that can be read from and written to data streams.
 */
public class SerializableRecord extends RecordBase {

	public SerializableRecord() {
		super();
	}

	/**
	 * @param name Key.
	 * @param bytes Data (no copy!).
	 */
	public SerializableRecord(String name, byte[] bytes) {
		super();
		this.name = name;
		this.data = bytes;
	}

	/**
	 * @param bytes Triggers {@link #readFromStream(DataInputStream)}, sets name
	 *            and data.
	 */
	public final void fromBytes(byte[] bytes) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		readFromStream(new DataInputStream(bis));
	}

	/**
	 * Stream layout is a UTF name, an int byte count, then that many bytes; readFully throws
	 * EOFException if the stream ends early.
	 */
	public void readFromStream(DataInputStream dis) throws IOException {
		name = dis.readUTF();
		int byte_count = dis.readInt();
		// A negative count makes this allocation throw.
		byte[] bytes = new byte[byte_count];
		dis.readFully(bytes);
		data = bytes;
	}

	/**
	 * Writes nothing if name or data is missing.
	 */
	public void writeToStream(DataOutputStream dos) throws IOException {
		if(name==null || data==null) {
			return;
		}
		dos.writeUTF(name);
		// The length prefix tells readFromStream how many bytes to read back.
		dos.writeInt(data.length);
		dos.write(data, 0, data.length);
	}

}
