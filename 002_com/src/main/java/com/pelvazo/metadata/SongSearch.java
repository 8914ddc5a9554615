package com.pelvazo.metadata;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import app.error.AppException;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * {@link AbstractJobHandler} used for searching for artist/album and song.
 */
public final class SongSearch extends AbstractJobHandler {
    
	// ********************************************************************************
	// * Private Variables
	
	private int type;
	private String artist;
	private String album;
	private String title;
	/**
	 * Stays null if the job is cancelled before parsing. After parsing it is an array, empty when
	 * nothing matched.
	 */
	private ResourceProperties[] results;

	// ********************************************************************************
	// * Constructor(s)
	
	/**
	 * Creates a new {@link SongSearch} instance.
	 * 
	 * @param type of search (1 searches albums, otherwise songs)
	 * @param artist to search for (may be null)
	 * @param album to search for (may be null)
	 * @param title to search for (may be null)
	 */
	public SongSearch(int type, String artist, String album, String title) {
		super();
		this.type = type;
		this.artist = artist;
		this.album = album;
		this.title = title;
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
			Bootstrap.getConfig().get("service.url.search_songs_albums"));
		
		// start & limit
		builder.addParam("start", "0");
		// Results always start at 0, with the page size taken from configuration.
		builder.addParam("limit", Bootstrap.getConfig().get(
			"service.url.search_songs_albums.limit"));
		
		// search type
		if (type == 1) {
			builder.addParam("type", "album");
		} else {
			builder.addParam("type", "songs");
		}
		
		// add user & device ids
		builder.addParam("user", Bootstrap.getOwnerId());
		String deviceId = Bootstrap.getConfig().get("device.id");
		if (deviceId != null)
			builder.addParam("device", deviceId);
				
		// search terms
		if (artist != null)
			builder.addParam("artist", artist);
		if (album != null)
			builder.addParam("album", album);
		if (title != null)
			builder.addParam("title", title);
		
		// signed url
		String url = builder.buildSignedUrl(
			Bootstrap.getConfig().get("api.key"),
			Bootstrap.getConfig().get("api.secret"));
		
		// perform muze xml get
		byte [] xml = Bootstrap.createHttpConnection().downloadBytes(url, null);

		// ensure not empty/failed
		if (xml == null || xml.length == 0)
			throw new AppException("Failed to download muze search xml");
		
	    if (cancelled)
	    	return;

		// parse the xml
		results = parseResults(xml);
	}
	
	// ********************************************************************************
	// * Public Methods
	
	/**
	 * Returns the results.
	 * 
	 * @return results.
	 */
	public final ResourceProperties[] getResults() {
		return results;
	}
	
   /**
	 * Returns the type of search.
	 * 
	 * @return type of search.
	 */
	public final int getType() {
		return type;
	}
	
   /**
	 * Returns the associated artist.
	 * 
	 * @return artist.
	 */
	public final String getArtist() {
		return artist;
	}

   /**
	 * Returns the associated album.
	 * 
	 * @return album.
	 */
	public final String getAlbum() {
		return album;
	}

   /**
	 * Returns the associated title.
	 * 
	 * @return title.
	 */
	public final String getTitle() {
		return title;
	}

	// ********************************************************************************
	// * Private Methods
	
	/*
	 * Internal method that parses the resultant xml into an array of resource
	 * properties objects.
	 */
	private ResourceProperties [] parseResults(byte [] xml) throws AppException {
		Vector objsVector = new Vector();
		ResourceProperties current = null;
	    XmlPullParser parser = null;
	    
		try {
			parser = Bootstrap.parseXml(xml);
		    
			parsing:
			while (true) {
				switch (parser.next()) {
				case XmlPullParser.END_DOCUMENT:
					// done parsing
					break parsing;

				case XmlPullParser.START_TAG:
					// Each result or track element starts a new property set, and it is added when
					// that element ends.
					if ("result".equals(parser.getName()) || "track".equals(parser.getName())) {
						current = new ResourceProperties();
					} else if ("artist".equals(parser.getName()) ||
							"album".equals(parser.getName()) ||
							"title".equals(parser.getName())) {
						// add the property to the current
						current.put(parser.getName(), parser.nextText());
					}
					break;
				
				case XmlPullParser.END_TAG:
					if ("result".equals(parser.getName()) || "track".equals(parser.getName())) {
						objsVector.addElement(current);
						current = null;
					}
					break;
				}
			}
			
		} catch (Exception e) {
			throw new AppException("error parsing album/song muze xml.", e);
		}

		ResourceProperties [] data = new ResourceProperties[objsVector.size()];
		objsVector.copyInto(data);
		return data;
	}	
}
