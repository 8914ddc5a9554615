package com.pelvazo.metadata;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import app.job.AbstractJobHandler;
import app.job.StringUtil;
import app.job.TimedJob;
import app.error.AppException;
import app.error.ResourceException;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.model.ListCursor;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * {@link AbstractJobHandler} responsible for fetching lyrics for an artist/title.
 */
public final class LyricsFetcher extends AbstractJobHandler {
	
	// ********************************************************************************
	// * Private Variables
	
	private Track track;
	/**
	 * Rows are {Long timing in millis or -1, text, origText}.
	 */
	private ListCursor lyrics;
	private byte [] rawXml;
	private String lang;
	
	// ********************************************************************************
	// * Constructor(s)
	
    /**
     * Creates a new {@link LyricsFetcher} instance, using the given track. 
     * 
     * @param track that lyrics will be fetched for
     */
	public LyricsFetcher(Track track) {
		super();
		this.track = track;
	}
	
    /**
     * Creates a new {@link LyricsFetcher} instance, using the given track
     * and language. 
     * 
     * @param track that lyrics will be fetched for
     * @param lang to get
     */
	public LyricsFetcher(Track track, String lang) {
		this(track);
		this.lang = lang;
	}
	
	// ********************************************************************************
	// * Implemented Abstract Methods
	
	/*
	 * @see app.job.JobHandler#attach(app.job.TimedJob)
	 */
	public final void attach(TimedJob job) throws AppException {
		super.attach(job);

	    if (cancelled)
	    	return;

		// construct url
		UrlBuilder builder = new UrlBuilder(
			Bootstrap.getConfig().get("service.url.get_lyrics"));
		builder.addParam("artist", track.artist);
		builder.addParam("title", track.title);

		// add album (may be unknown)
		if (track.album != null && !track.album.equals(LibraryManager.unknownAlbum))
			builder.addParam("album", track.album);
		
		// add language (if specified)
		if (lang != null)
			builder.addParam("lang", lang);

		// add user & device ids
		builder.addParam("user", Bootstrap.getOwnerId());
		String deviceId = Bootstrap.getConfig().get("device.id");
		if (deviceId != null)
			builder.addParam("device", deviceId);

		// add profanity flag
		builder.addParam("profanity", "1");

		// signed url
		String url = builder.buildSignedUrl(
			Bootstrap.getConfig().get("api.key"),
			Bootstrap.getConfig().get("api.secret"));
		
		// perform xml get
		byte [] xml = null;
		try {
			xml = Bootstrap.createHttpConnection().downloadBytes(url, null);
		} catch (ResourceException e) {
			// translate to app exception
			throw new AppException(Bootstrap.getMessage("network.outage"), e);
		} catch (SecurityException e) {
        	// Unlike AlbumArtFetcher, the permission failure here keeps its cause.
        	throw new AppException(Bootstrap.getMessage("network.permissions"), e);
		}
		
		// ensure not empty/failed
		if (xml == null || xml.length == 0)
			throw new AppException("Failed to download lyrics xml " +
					"for artist: " + track.artist + " title: " + track.title
					+ " album: " + track.album);
		
	    if (cancelled)
	    	return;

		// parse the xml (reversing RTL lines)
		lyrics = parseLyrics(xml);
		// rawXml is set only after parsing succeeds.
		rawXml = xml;
	}
	
	// ********************************************************************************
	// * Public Methods
	
	/**
	 * Returns the track.
	 * 
	 * @return track.
	 */
	public final Track getTrack() {
		return track;
	}
	
   /**
	 * Returns the lyrics.
	 * 
	 * @return lyrics.
	 */
	public final ListCursor getLyrics() {
		return lyrics;
	}

   /**
	 * Returns the raw xml.
	 * 
	 * @return raw xml.
	 */
	public final byte [] getRawXml() {
		return rawXml;
	}	
	
	/**
	 * Returns the lang.
	 * 
	 * @return lang.
	 */
	public final String getLang() {
		return lang;
	}
	
	// ********************************************************************************
	// * Private/Package Methods

	/*
	 * Helper method for decoding the short timing string to millis.
	 */
	private static String decodeTiming(String timing) {
		// Any failure, including a zero move point dividing by zero, yields "0".
		try {
		// pop off the move point (first char of the original string)
		String rev = new StringBuffer(timing).reverse().toString();
		// The move point is the first digit of the input string.
		int movePoint = Integer.parseInt(rev.substring(rev.length() - 1, rev.length()));
		String cleaned = rev.substring(0, rev.length() - 1);

		// whatever was moved onto the end needs to be moved back
		String head = cleaned.substring(0, movePoint);
		// For input "15678": the reversed string is "87651", the move point is 1 and cleaned is
		// "8765". Head is "8" and tail "65" reversed to "56", giving "856" / 1 = 856.
		String tail = cleaned.substring(movePoint + movePoint, cleaned.length());

		// reverse order of digits
		tail = new StringBuffer(tail).reverse().toString();
		cleaned = head + tail;

		// convert to millis
			int millis = Integer.parseInt(cleaned);
			int result = millis / movePoint;
			return "" + result;
		} catch (Exception e) {
			return "0";
		}
	}
	
	/*
	 * Static method that parses the resultant xml into a entry vector.
	 */
	public static ListCursor parseLyrics(byte [] xml) throws AppException {
		ListCursor cur = new ListCursor();
		Vector objsVector = new Vector();
	    XmlPullParser parser = null;
	    
		try {
			parser = Bootstrap.parseXml(xml);
		    
			while (true) {
				switch (parser.next()) {
				case XmlPullParser.END_DOCUMENT:
					// done parsing
					Object [][] rows = new Object[objsVector.size()][];
					objsVector.copyInto(rows);
					cur.rows = rows;
					return cur;

				case XmlPullParser.START_TAG:
					// The version, lyricsLocked and lyricsBlocked values are stored in the
					// cursor's page, pageSize and count fields. A non-numeric value leaves the
					// field unchanged.
					if ("version".equals(parser.getName())) {
						String val = parser.nextText();
						if (val != null) {
							try { cur.page = Integer.parseInt(val); } catch (NumberFormatException nfe) { }
						}

					} else if ("lyricsLocked".equals(parser.getName())) {
						String val = parser.nextText();
						if (val != null) {
							try { cur.pageSize = Integer.parseInt(val); } catch (NumberFormatException nfe) { }
						}
					
					} else if ("lyricsBlocked".equals(parser.getName())) {
						String val = parser.nextText();
						if (val != null) {
							try { cur.count = Integer.parseInt(val); } catch (NumberFormatException nfe) { }
						}						
						
					} else if ("groupId".equals(parser.getName())) {
						String val = parser.nextText();
						if (val != null && val.length() > 0) {
							// A non-numeric groupId is not caught here, so it fails the whole
							// parse as an AppException.
							cur.selected = Integer.parseInt(val);
						}					
						
					} else if ("language".equals(parser.getName())) {
						// not yet supported, skip its text
						parser.nextText();
						
					} else if ("line".equals(parser.getName())) {
						// parse
						String timing = parser.getAttributeValue(null, "timing");
						String origText = parser.getAttributeValue(null, "origText");						
						String text = parser.nextText();
						
						// convert timing
						String timingStr = "-1";
						if (timing != null && timing.length() != 0)
							timingStr = decodeTiming(timing);
						
						// check for RTL words in the line
						text = reverseRtlWords(text);
						
						Object [] row = new Object [] {
							new Long(Long.parseLong(timingStr)),
							text,
							origText,
						};
						objsVector.addElement(row);
					}
					break;
				}
			}
			
		} catch (Exception e) {
			throw new AppException("error parsing lyrics xml.", e);
		}
	}

	/**
	 * Helper method for detecting the presence of right-to-left (Hebrew or Arabic)
	 * characters in a line. If any exist in the first 3 characters, we'll assume
	 * the entire string is an RTL, and reverse the order of its words.
	 * 
	 * @param str to check
	 * @return reversed string, or string as-is, if there are no RTL characters
	 */
	public static String reverseRtlWords(String str) {
		// Null and empty strings are returned unchanged.
		if (str == null || str.length() == 0)
			return str;
		
		// first 3 characters are checked
		char ch0 = str.charAt(0);
		char ch1 = (str.length() > 1) ? str.charAt(1) : '\0';
		char ch2 = (str.length() > 2) ? str.charAt(2) : '\0';
		
		// hebrew
		if ((ch0 >= 0x0590 && ch0 <= 0x05FF) ||
				(ch1 >= 0x0590 && ch1 <= 0x05FF) ||
				(ch2 >= 0x0590 && ch2 <= 0x05FF) ||
				
			// arabic
			(ch0 >= 0x0600 && ch0 <= 0x06FF) ||
				(ch1 >= 0x0600 && ch1 <= 0x06FF) ||
				(ch2 >= 0x0600 && ch2 <= 0x06FF)) {
			
			// tokenize & reverse
			StringBuffer rev = new StringBuffer();
		    // Only word order is reversed, not the characters inside words. "A B C" becomes "C B
		    // A".
		    String [] tokens = StringUtil.split(str, ' ');
		    for (int i = tokens.length - 1; i >= 0; i--)
		    	rev.append(tokens[i]).append(" ");
		    
		    return rev.toString().trim();
		}
		
		return str;
	}
}
