/*
 * Fills a Track's title, artist, album, genre and track number from the header object at the start
 * of the stream, reading little-endian values while the bytesRead counter tracks how far it has
 * got. read checks the first GUID, then walks the header's child objects: the content description
 * object supplies title and author, the extended content object supplies named attributes, and
 * each other object is skipped by its size. Extended attributes only fill fields still empty, and
 * the walk stops once title, artist and album are all known. Any error ends parsing quietly; the
 * stream is closed and the sample returned with what was found.
 */
package com.pelvazo.metadata;

import java.io.IOException;
import java.io.InputStream;

import com.pelvazo.library.Track;

/**
 * Reads tags from the header objects of WMA files.  This is insofar not
 * totally correct implementation, as it does not care about the endianess
 * of the files: the objects' data is always read as little endian.
 */
public class MetadataParser implements TagReader {
    
    /**
     * Running count of bytes consumed by the read helpers, compared with the header object's size
     * to stop the child loop.
     */
    private int bytesRead;
    
    /**
     * Uppercase hex in the form readGuid produces, so they can be compared with its output
     * directly.
     */
    private static String headerGuid = "75B22630668E11CFA6D900AA0062CE6C";
    private static String contentDescriptionGuid = "75B22633668E11CFA6D900AA0062CE6C";
    private static String extendedContentGuid = "D2D0A440E30711D297F000A0C95EA850";
    
    private static String titleAttr = "Title";
    private static String albumArtistAttr = "WM/AlbumArtist";
    private static String albumTitleAttr = "WM/AlbumTitle";
    private static String genreAttr = "WM/Genre";
    private static String composerAttr = "WM/Composer";
    private static String trackNumberAttr = "WM/TrackNumber";

    /**
     * Returns the same sample it was given, changed in place; a stream that does not start with
     * the header GUID yields it untouched.
     */
    public final Track read(InputStream input, long fileSize, Track sample) {
        try {
            /* read obj 1 */
            String objectType = this.readGuid(input);
            if (! headerGuid.equals(objectType)) {
                return sample;
            }
            // The header size, compared with bytesRead as an offset from the start of the stream.
            long objectEnd = this.readUInt64(input);
            int numChunks = this.readUInt32(input);
            // Two single bytes after the child count are consumed and ignored.
            this.readUInt8(input);
            this.readUInt8(input);
            
            for (int i = 0; i < numChunks; i++) {
                // Stops at the header's end even if fewer than numChunks children were seen.
                if (bytesRead >= objectEnd) { break; }
                String guid = this.readGuid(input);
                long size = this.readUInt64(input);
                
                if (contentDescriptionGuid.equals(guid)) {
                    // The five 16-bit lengths are byte counts; only title and author are decoded,
                    // and the other three are skipped.
                    int titleSize = readUInt16(input);
                    int authorSize = this.readUInt16(input);
                    int copyrightSize = this.readUInt16(input);
                    int payloadSize = this.readUInt16(input);
                    int rateSize = this.readUInt16(input);
                    String title = null, author = null;
                    if (titleSize > 0)
                        title = this.readUtf16String(input, titleSize);
                    if (authorSize > 0) {
                        author = this.readUtf16String(input, authorSize);
                    }
                    skipFully(input, copyrightSize + payloadSize + rateSize);
                    bytesRead += copyrightSize + payloadSize + rateSize;
                    if (title != null) {
                        sample.title = title; }
                    if (author != null) {
                        sample.artist = author; }
                } else if (extendedContentGuid.equals(guid)) {
                    int count = readUInt16(input);
                    for (int j = 0; j < count; j++) {
                        int nameLen = readUInt16(input);
                        String name = readUtf16String(input, nameLen);
                        int valueType = readUInt16(input);
                        int len = readUInt16(input);
                        // Value type 3 is read as a 32-bit integer and turned into decimal text;
                        // every other type is read as a UTF-16 string of len bytes.
                        String value = (valueType == 3) ? "" + readUInt32(input) : readUtf16String(input, len);
                        
                        // These checks only fill empty fields, so content description values and
                        // earlier attributes win; artist takes whichever of album artist or
                        // composer appears first.
                        if (sample.title == null && titleAttr.equalsIgnoreCase(name))
                            sample.title = value;
                        if (sample.artist == null && albumArtistAttr.equalsIgnoreCase(name))
                            sample.artist = value;
                        if (sample.album == null && albumTitleAttr.equalsIgnoreCase(name))
                            sample.album = value;
                        if (sample.genre == null && genreAttr.equalsIgnoreCase(name))
                            sample.genre = value;
                        if (sample.artist == null && composerAttr.equalsIgnoreCase(name))
                            sample.artist = value;
                        // The track number is set only while it is still -1; a non-numeric value
                        // such as 3/12 fails to parse and leaves it at -1.
                        if (sample.trackNo == -1 && trackNumberAttr.equalsIgnoreCase(name)) {
                            try {
                                sample.trackNo = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                // just ignore
                            }
                        }
                    }
                } else {
                    // size includes the 16-byte GUID and 8-byte size already read, hence 24 is
                    // subtracted: a 100-byte object skips 76 more bytes.
                    skipFully(input, size - 24);
                    bytesRead += size - 24;
                }
                
                // Genre and track number may stay unset when this early exit is taken.
                if (sample.title != null && sample.artist != null && sample.album != null) {
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing runs on every path, including the early return for a non-matching first
            // GUID.
            try { input.close(); } catch (IOException e) { }
        }
        return sample;
    }

    /** Skips n bytes: a stream may skip fewer than asked at a time */
    static void skipFully(InputStream input, long n) throws IOException {
        // When skip makes no progress, one byte is read instead to tell a slow stream from one at
        // its end, and the end raises an IOException.
        while (n > 0) {
            long skipped = input.skip(n);
            if (skipped <= 0) {
                if (input.read() == -1) {
                    throw new IOException("unexpected end of stream");
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /**
     * size is a byte count read two bytes per character, low byte first, with zero characters
     * dropped: bytes 41 00 42 00 00 00 with size 6 give AB.
     */
    private String readUtf16String(InputStream input, int size) throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i+=2) {
            byte[] byteBuf = new byte[2];
            input.read(byteBuf); this.bytesRead += 2;
            int b0 = byteBuf[0] & 0xFF;
            int b1 = (byteBuf[1] << 8) & 0xFF00;
            char ca = (char) (b0 | b1);
            if(ca!=0)
                buffer.append(ca);
        }
        return buffer.toString();
    }
    
    /**
     * The first three groups of 4, 2 and 2 bytes are reversed into hex, and the last 8 bytes keep
     * their order: leading bytes 04 03 02 01 become 01020304.
     */
    private String readGuid(InputStream input) throws IOException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(readHexBytes(input, 4, true));
        buffer.append(readHexBytes(input, 2, true));
        buffer.append(readHexBytes(input, 2, true));
        buffer.append(readHexBytes(input, 8, false));
        return buffer.toString().toUpperCase();
    }
    
    private int readUInt8(InputStream input) throws IOException {
        int b = input.read();
        bytesRead++;
        return b & 0xFF;
    }
    
    /**
     * Little-endian: bytes 34 12 give 0x1234.
     */
    private int readUInt16(InputStream input) throws IOException {
        byte[] b = new byte[2];
        input.read(b);
        bytesRead+=2;
        int b0 = b[0] & 0xFF;
        int b1 = (b[1] << 8) & 0xFF00;
        return b0 | b1;
    }
    
    private int readUInt32(InputStream input) throws IOException {
        byte[] b = new byte[4];
        input.read(b);
        bytesRead+=4;
        int b0 = b[0] & 0xFF;
        int b1 = (b[1] << 8) & 0xFF00;
        int b2 = (b[2] << 16) & 0xFF0000;
        int b3 = (b[3] << 24) & 0xFF000000;
        return b0 | b1 | b2 | b3;
    }
    
    /**
     * Eight bytes assembled low byte first, each shifted into its place.
     */
    private long readUInt64(InputStream input) throws IOException {
        byte[] b = new byte[8];
        input.read(b);
        bytesRead+=8;
        long b0 = b[0] & 0xFF;
        long b1 = (b[1] << 8) & 0xFF00;
        long b2 = (b[2] << 16) & 0xFF0000;
        long b3 = (b[3] << 24) & 0xFF000000;
        long b4 = ((long) b[4] << 32) & 0xFF00000000L;
        long b5 = ((long) b[5] << 40) & 0xFF0000000000L;
        long b6 = ((long) b[6] << 48) & 0xFF000000000000L;
        long b7 = ((long) b[7] << 56) & 0xFF00000000000000L;
        return b0 | b1 | b2 | b3 | b4 | b5 | b6 | b7;
    }
    
    private String readHexBytes(InputStream input, int howMany, boolean reverse) throws IOException {
        StringBuffer buffer = new StringBuffer();
        byte[] b = new byte[howMany];
        input.read(b); bytesRead+=howMany;
        if (reverse) {
            for (int i = b.length - 1; i >= 0; i--) {
                int t = b[i] & 0xFF;
                buffer.append(padHex(Integer.toHexString(t)));
            }
        } else {
            for (int i = 0; i < b.length; i++) {
                int t = b[i] & 0xFF;
                buffer.append(padHex(Integer.toHexString(t)));
            }
        }
        return buffer.toString().toUpperCase();
    }
    
    /**
     * Integer.toHexString drops leading zeros, so 0x0A comes back as a and is padded to 0a before
     * uppercasing.
     */
    private String padHex(String h) {
        if (h.length() == 1)
            h = new StringBuffer().append("0").append(h).toString(); // left-pad
        return h;
    }
}
