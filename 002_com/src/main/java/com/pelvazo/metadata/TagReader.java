package com.pelvazo.metadata;

import java.io.InputStream;

import app.error.AppException;
import com.pelvazo.library.Track;

/**
 * Public interface for TagReader implementations.
 */
public interface TagReader {
	
   /**
	 * Reads the tag from the stream and maps any values found to the
	 * given track.
	 * 
	 * CONTRACT: MUST CLOSE STREAM AT THE END.
	 * 
	 * @param stream to read from
	 * @param len length of the stream (use -1 if unknown)
	 * @param track to store tag info into
	 * @return track that was passed in, with updated values
	 * @throws AppException
	 */
	public Track read(InputStream stream, long len, Track track) throws AppException;
}
