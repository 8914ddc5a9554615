package com.pelvazo.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

import app.error.AppException;
import com.pelvazo.library.Track;

/**
 * {@link TagReader} implementation that reads ID3 tags from MP3 files. If 
 * available, ID3 v2 tags should be preferred over v1, to allow Unicode support.
 * As the v2 tag structure is not required to be at the beginning of the file,
 * this implementation will search for the v2 tag for a while, before failing
 * and attempting v1. 
 */
public class Id3Reader implements TagReader {
	
	// ********************************************************************************
	// * Private Variables
	
	private Track track;
	/**
	 * Major version from the ID3v2 header. It decides whether frame names are 3 or 4 bytes and how
	 * frame sizes are read.
	 */
	private short id3Version;
	/**
	 * Counts bytes consumed from the start of the stream. The end-of-tag checks and the ID3v1 skip
	 * both depend on it staying exact.
	 */
	private long bytesRead;
	private boolean id3v2Enabled = true;
	
	// ********************************************************************************
	// * Public Interface Implementation
	
	/*
	 * @see com.pelvazo.metadata.TagReader#read(java.io.InputStream, long, com.pelvazo.library.Track)
	 */
	public final Track read(InputStream stream, long len, Track track) throws AppException {
		this.track = track;
		
		// v2 disabled and length unknown, can't do much
		if (!id3v2Enabled && len == -1)
			throw new AppException("ID3v2 is disabled and length is -1, cannot attempt ID3v1");

		// Any exception in here ends parsing quietly, and the fields filled so far are returned.
		try {
			if (id3v2Enabled) {
				boolean found = false;
				// artwork frames are skipped rather than decoded
				boolean readArtwork = false;

				// check for the id3v2 tag marker at the start of the stream
				byte [] shortMarker = new byte[3];
				stream.read(shortMarker);
				bytesRead += 3;
				// The stream starts with "ID3", the ID3v2 header marker.
				if (shortMarker[0] == 0x49 &&
					shortMarker[1] == 0x44 &&
					shortMarker[2] == 0x33) {
					found = true;
					
				} else {
					// check for an 'ime_c' marker, which may precede the ID3v2 tag
					byte [] tagMarker = new byte[5];
					System.arraycopy(shortMarker, 0, tagMarker, 0, 3);
					stream.read(tagMarker, 3, 2);
					bytesRead += 2;
					if (tagMarker[0] == 0x69 && // i
						tagMarker[1] == 0x6D && // m
						tagMarker[2] == 0x65 && // e
						tagMarker[3] == 0x5F && // _
						tagMarker[4] == 0x63) { // c

					    // scan up to 200 bytes ahead for the id3v2 marker
						int attempts = 0;
						byte [] next3 = new byte[3];
						// Sliding three-byte window over at most 200 bytes. It starts as zeros, so
						// a match needs at least three reads.
						while (attempts++ < 200 && !found) {
							next3[0] = next3[1];
							next3[1] = next3[2];
							next3[2] = (byte)stream.read();
							bytesRead++;

							// check for 'ID3'
							if (next3[0] == 0x49 &&
								next3[1] == 0x44 &&
								next3[2] == 0x33)
								found = true;
						}
					}
				}
				
				if (found) {
					
					// major version
					id3Version = (byte)stream.read();
					bytesRead++;
					
					// skip minor version (usually 0)
					stream.read();
					bytesRead++;
					
					// Bit 0x40 of the header flags marks an extended header.
					byte flags = (byte)stream.read();
					bytesRead++;
					
					// check for extended
					boolean extHeader = ((flags & 0x40) != 0);
					
					// use synchsafe integer for length integer (in v2, all sizes must use this)
					// instead of the defualt int size of 32 bits, synchsafe uses only 28 bits,
					// omitting the 8th bit of every byte.
					int fullFrameSize = readSyncsafeInt(stream);
					bytesRead += 4;
					
					// parse extended
					if (extHeader) {
						// read extended size
						int extSize = readSyncsafeInt(stream);
						bytesRead += 4;
						
						// skip over the rest of the extend header
						MetadataParser.skipFully(stream, extSize - 4);
						// The extended size includes its own four size bytes, which were already
						// read.
						bytesRead += extSize - 4;
					}
					
					byte [] frameName = null;
					// Frames are read only until title, artist, album, track number and genre are
					// all set. Artwork is never required because readArtwork is false.
					frames:
					while (track.title == null ||
							track.artist == null ||
							track.album == null ||
							track.trackNo == -1 ||
							track.genre == null ||
							(readArtwork && track.artwork == null)) {
					
						// find the next frame name. multiple consecutive null
						// bytes are allowed as padding between frames.
						if (id3Version > 2)
							frameName = new byte[4];
						else
							frameName = new byte[3];
						
						frameName[0] = (byte)stream.read();
						bytesRead++;

						while (frameName[0] == 0) {
							// A zero where a frame name should start is padding. Once bytesRead
							// reaches the tag size, only padding remains and the tag is done.
							if (bytesRead < fullFrameSize) {
								frameName[0] = (byte)stream.read();
								bytesRead++;
							} else {
								// only padding left until the end of the tag
								break frames;
							}
						}
						
						frameName[1] = (byte)stream.read();
						frameName[2] = (byte)stream.read();
						bytesRead += 2;
						if (id3Version > 2) {
							frameName[3] = (byte)stream.read();
							bytesRead++;
						} 
						
						// v2.4 frame sizes are syncsafe, v2.3 sizes are plain 32-bit, and v2.2
						// sizes are 24-bit.
						int frameSize = 0;

						// get size (depends on version)
						if (id3Version > 3) {
							frameSize = readSyncsafeInt(stream);
							bytesRead += 4;
						} else if (id3Version > 2) {
							frameSize = readInt32(stream);
							bytesRead += 4;
						} else {
							frameSize = readInt24(stream);
							bytesRead += 3;
						}
						
						byte [] frameFlags = new byte[2];

						if (id3Version > 2) {
							bytesRead += stream.read(frameFlags);
						}
						
						// APIC is the v2.3/v2.4 picture frame and PIC the v2.2 one.
						if ("APIC".equals(new String(frameName)) ||
								"PIC".equals(new String(frameName))) {
							readPicture(frameSize, stream, readArtwork);
							
						} else {
							// read the tag
							readTextFrame(frameName, frameFlags, frameSize, stream);
						}

						// leave soon if reach the end of the full frame size
						if (bytesRead >= fullFrameSize + 10) {
							break;
						}
					}
				}

				// attempt id3v1 if v2 was not found and the length is known
				if (!found && len != -1) {
					readId3v1(stream, len);
				}
				
			} else {
				// disabled v2, attempt v1
				if (len == -1)
					throw new AppException("ID3v2 failed and length is -1, cannot attempt ID3v1");
				
				readId3v1(stream, len);
			}

		} catch (Exception e) {
			// return whatever was read so far
		} finally {
			// TagReader requires the stream to be closed, even on failure.
			try { stream.close(); } catch (IOException e) {} 
		}
		
		return track;
	}	
	
	// ********************************************************************************
	// * Private Methods

	/*
	 * Internal method for reading in the artwork attached part of a tag with
	 * a given length.
	 */
	private void readPicture(int len, InputStream stream, boolean readArtwork) throws IOException {
		// Skipped pictures still advance bytesRead so the tag-end check stays correct.
		if (!readArtwork) {
			MetadataParser.skipFully(stream, len);
			bytesRead += len;
			return;
		}

		// get encoding
		boolean unicode = isValidEncoding(stream.read());
		bytesRead++;
		len--;
		
		// get mime type
		StringBuffer mimeType = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(stream);
		// In unicode mode each char counts as two bytes, plus two for a leading byte order mark.
		if (unicode) {
			bytesRead += 2;
			len -= 2;
		}
		while (len > 0) {
			char next = (char)reader.read();
			bytesRead++;
			len--;
			if (unicode) {
				bytesRead++;
				len--;
			}
			if (next == 0) {
				break;
			} else {
				mimeType.append(next);
			}
		}
		
		// get picture type (skip it)
		stream.read();
		bytesRead++;
		len--;
		
		// get description
		reader = new InputStreamReader(stream);
		if (unicode) {
			bytesRead += 2;
			len -= 2;
		}
		while (len > 0) {
			char next = (char)reader.read();
			bytesRead++;
			len--;
			if (unicode) {
				bytesRead++;
				len--;
			}
			if (next == 0)
				break;
		}
		
		// read the image data
		byte [] data = new byte[len];
		stream.read(data);
		bytesRead += len;
		
		// decode and keep the image
		try {
			// An image the platform cannot decode is logged and the track keeps no artwork.
			track.artwork = Image.createImage(data, 0, data.length);
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Internal method for reading a text frame from the stream, given
	 * the frame details.
	 */
	private void readTextFrame(byte [] frameName, byte [] flags, int frameSize,
			InputStream stream) throws IOException {

		// Only text frames (names starting with 'T') are decoded. All other frames are skipped
		// whole.
		if (frameName[0] != 'T') {			
			MetadataParser.skipFully(stream, frameSize);
			bytesRead += frameSize;
			return;
		}
		
		// byte 0: %abc00000		byte 1:	%ijk00000
		// a - Tag alter preservation	i - Grouping identity
		// b - File alter preservation	j - Compression
		// c - Read only				k - Encryption
		//								l - Unsynchronisation
		//								m - Data length indicator
		// check for data length indicator
		if (id3Version > 2 && ((((flags[0] << 8) & 0xFF00) | (flags[1] & 0x00FF)) & 0x0001) != 0) {
			readSyncsafeInt(stream);
			bytesRead += 4;
			frameSize -= 4;
		}

		// build this tag
		StringBuffer tagValue = new StringBuffer();

		readText(tagValue, stream, frameSize);

		// check
		String str = new String(frameName);
		if ("TIT2".equals(str) || "TT2".equals(str)) {
			track.title = tagValue.toString();

		} else if ("TPE1".equals(str) || "TP1".equals(str)) {
			track.artist = tagValue.toString();

		} else if ("TALB".equals(str) || "TAL".equals(str)) {
			track.album = tagValue.toString();

		} else if ("TCON".equals(str)) {
			track.genre = tagValue.toString();

		} else if ("TRCK".equals(str) || "TRK".equals(str)) {
			try {
				String trackNo = tagValue.toString();
				if (trackNo.indexOf("/") != -1)
					trackNo = trackNo.substring(0, trackNo.indexOf("/"));
				// "3/12" becomes 3. A value that does not parse leaves trackNo unchanged.
				track.trackNo = Integer.parseInt(trackNo.trim());
			} catch (NumberFormatException e) {}
		}
	}
	
	/*
	 * Internal method for reading an ID3v1 tag.
	 */
	private void readId3v1(InputStream stream, long len) throws IOException {
		// search the last 128 bytes for the TAG string
		MetadataParser.skipFully(stream, len - bytesRead - 128);
		String lastThree = "";
		int next = stream.read();
		while (!lastThree.equals("TAG") && next != -1) {
			if (lastThree.length() == 3) {
				lastThree = lastThree.substring(1) + (char)next;
			} else {
				lastThree = lastThree + (char)next;
			}
			next = stream.read();
		}
		
		if (!lastThree.equals("TAG"))
			return;
			
	    // song title (30)
	    byte [] tmp = new byte[30];
	    // next holds the byte after "TAG", the first title character, so only 29 more are read.
	    stream.read(tmp, 0, 29); // first char was already read above
				   	
		track.title = (char)next + new String(tmp).trim();

		// artist (30)
		stream.read(tmp, 0, 30);
		track.artist = new String(tmp).trim();
				   	
	    // album (30)
		stream.read(tmp, 0, 30);
		track.album = new String(tmp).trim();
		
		// year (4)
		stream.read(tmp, 0, 4);
		
		// skip comment (30)
		stream.read(tmp, 0, 30);
		
		// track (1)
		if (tmp[28] == 0 && tmp[29] > 0 && tmp[29] < 100) {
			// id3v1 1.1 tag
			track.trackNo = tmp[29];
		}
	}

	/*
	 * Read the text out of the stream with a given expected length.
	 * Returns the number of bytes read.
	 */
	private int readText(StringBuffer tagValue, InputStream stream, int frameSize)
		throws IOException {
		
		int frameStart = frameSize;
		
		// check for unicode
		boolean unicode = false;
		// The first byte is the text encoding: 0x01 UTF-16 with byte order mark, 0x02 UTF-16BE
		// without one, 0x03 UTF-8, otherwise single bytes.
		int encoding = stream.read();
		bytesRead++;
		frameSize--;
		boolean unicodeLittleEndian = true;
        // unicode has byte order marks
        if (encoding == 0x02) {
            // but UTF-16BE has none
            unicode = true;
            unicodeLittleEndian = false;
        } else if (isValidEncoding(encoding)) {
            unicode = true;
            if (frameStart < 2) {
                // unexpected end of stream
                // return indicates an error condition
                return encoding;
            }
            int byte1 = stream.read();
            int byte2 = stream.read();
            bytesRead += 2;
            frameSize -= 2;
            // A mark of FF FE means little endian; any other pair is treated as big endian.
            if (byte1 == 0xFF && byte2 == 0xFE) {
                // already little endian
                unicodeLittleEndian = true;
            } else {
                // big endian
                unicodeLittleEndian = false;
            }
        }

		while (frameSize > 0) {
			int next;
            // read the next set of bytes
            // for unicode, always read 2 bytes, keeping
            // 8-bit values at the end of pairs
            if (unicode) {
                int byte1 = stream.read();
                int byte2 = stream.read();
                if (unicodeLittleEndian) {
                    // Little endian: bytes 0x41 0x00 give 'A'.
                    next = ((byte2 << 8) & 0xFF00) | (byte1 & 0x00FF);
                } else {
                    next = ((byte1 << 8) & 0xFF00) | (byte2 & 0x00FF);
                }
                bytesRead += 2;
                frameSize -= 2;
            } else {
                next = stream.read();
                bytesRead++;
                frameSize--;
            }
			// A zero character ends the text, and the rest of the frame is skipped.
			if (next != 0) {
				tagValue.append((char)next);
			} else {
				// skip any remaining characters
				if (frameSize > 0) {
					MetadataParser.skipFully(stream, frameSize);
					bytesRead += frameSize;
					frameSize = 0;
				}
			}
		}
		// UTF-8 bytes were appended one per char above, so they are packed back into bytes and
		// decoded.
		if (encoding == 0x03) {
			// UTF-8: the bytes appended above as chars are decoded
			byte [] utf8 = new byte[tagValue.length()];
			for (int i = 0; i < utf8.length; i++)
				utf8[i] = (byte)tagValue.charAt(i);
			tagValue.setLength(0);
			tagValue.append(new String(utf8, "UTF-8"));
		}
		// Bytes consumed from the frame, including the encoding byte.
		return frameStart - frameSize;
	}

	private boolean isValidEncoding(int encoding) {
	    return (encoding == 0x01 || encoding == 0x02);
	}
	
	private int readSyncsafeInt(InputStream stream) throws IOException {
		byte [] tmp = new byte[4];
		stream.read(tmp);

		// Seven bits per byte. Bytes 00 00 02 01 give 2 << 7 | 1 = 257.
		return ((tmp[0] & 0x7F) << 21) |
			((tmp[1] & 0x7F) << 14) |
			((tmp[2] & 0x7F) << 7) | 
			(tmp[3] & 0x7F);
	}
	
	private int readInt32(InputStream stream) throws IOException {
		byte [] tmp = new byte[4];
		stream.read(tmp);

		// Big-endian. The first mask keeps only the top byte, so sign extension from the lower
		// bytes cannot leak in.
		return ((tmp[0] << 24) & ~0x00FFFFFF ) |
			((tmp[1] << 16) & 0x00FF0000) |
			((tmp[2] << 8) & 0x0000FF00) | 
			(tmp[3] & 0x000000FF);
	}	

	private int readInt24(InputStream stream) throws IOException {
		byte [] tmp = new byte[3];
		stream.read(tmp);

		return ((tmp[0] << 16) & 0x00FF0000) |
			((tmp[1] << 8) & 0x0000FF00) | 
			(tmp[2] & 0x000000FF);
	}	
}
