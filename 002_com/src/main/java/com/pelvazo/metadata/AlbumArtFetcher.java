package com.pelvazo.metadata;

import org.xmlpull.v1.XmlPullParser;

import app.job.AbstractJobHandler;
import app.job.TimedJob;
import app.error.AppException;
import app.error.ResourceException;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * {@link AbstractJobHandler} responsible for fetching the cover art for an album/artist.
 */
public final class AlbumArtFetcher extends AbstractJobHandler {
	
	// ********************************************************************************
	// * Private Variables
	
	private Track track;
	/**
	 * Stays null until a non-empty image has been downloaded, so null means no art was found or
	 * the job was cancelled.
	 */
	private byte[] albumArt;
	
	// ********************************************************************************
	// * Constructor(s)
	
    /**
     * Creates a new {@link AlbumArtFetcher} instance.
     * 
     * @param track to fetch the album art for
     */
	public AlbumArtFetcher(Track track) {
		super();
		this.track = track;
	}
    
	// ********************************************************************************
	// * Implemented Abstract Methods
	
	/*
	 * @see app.job.JobHandler#attach(app.job.TimedJob)
	 */
	public final void attach(TimedJob job) throws AppException {
		super.attach(job);

	    // Cancellation is checked again between each network step, so a cancelled job does no
	    // further downloads or caching.
	    if (cancelled)
	    	return;

		// construct url
		UrlBuilder builder = new UrlBuilder(
			Bootstrap.getConfig().get("service.url.get_albumart"));
		builder.addParam("artist", track.artist);
		builder.addParam("title", track.title);
		builder.addParam("width", Bootstrap.getConfig().get("albumart.width"));
		builder.addParam("height", Bootstrap.getConfig().get("albumart.height"));
		builder.addParam("type", Bootstrap.getConfig().get("albumart.type"));
		
		// add album (may be unknown)
		if (track.album != null && !track.album.equals(LibraryManager.unknownAlbum))
			builder.addParam("album", track.album);
		
		// add user & device ids
		builder.addParam("user", Bootstrap.getOwnerId());
		// The device parameter is added only when a device id is configured.
		String deviceId = Bootstrap.getConfig().get("device.id");
		if (deviceId != null)
			builder.addParam("device", deviceId);
		
		// signed url
		String url = builder.buildSignedUrl(
			Bootstrap.getConfig().get("api.key"),
			Bootstrap.getConfig().get("api.secret"));
		
		// perform xml get
		byte [] xml = null;
		// Network and permission failures become AppException with a user-facing message. Only the
		// network failure keeps the cause.
		try {
			xml = Bootstrap.createHttpConnection().downloadBytes(url, null);
		} catch (ResourceException e) {
			// translate to app exception
			throw new AppException(Bootstrap.getMessage("network.outage"), e);
		} catch (SecurityException e) {
			// translate to app exception
			throw new AppException(Bootstrap.getMessage("network.permissions"));
		}
		
		// ensure not empty/failed
		if (xml == null || xml.length == 0)
			throw new AppException("Failed to download album xml " +
				"for artist: " + track.artist + " album: " + track.album);
		
	    // Parsing stops as soon as the job is cancelled, leaving imageUrl as whatever was found so
	    // far.
	    if (cancelled)
	    	return;

	    // parse the xml
		String imageUrl = null;
		try {
		    XmlPullParser parser = Bootstrap.parseXml(xml);
		    
			parsing:
			while (!cancelled) {
				switch (parser.next()) {
				case XmlPullParser.END_DOCUMENT:
					// done parsing
					break parsing;

				case XmlPullParser.START_TAG:
					// If several mediumImageUrl elements appear, the last one wins.
					if ("mediumImageUrl".equals(parser.getName())) {
                        imageUrl = parser.nextText();
                        // The text goes through Bootstrap.replaceAllWithAmpersand with the "&#38;"
                        // entity before it is used as a download URL.
                        imageUrl = Bootstrap.replaceAllWithAmpersand(imageUrl, "&#38;");
					}
					break;
				}
			}
		} catch (Exception e) {
			throw new AppException("error parsing album art xml.", e);
		}

		// do we have an image url?
		if (imageUrl == null || imageUrl.length() == 0)
			return;

	    // A missing image URL is not an error. The job just ends with albumArt left null.
	    if (cancelled)
	    	return;
		
		// fetch the image
		albumArt = Bootstrap.createHttpConnection().downloadBytes(imageUrl, null);
		// Only non-empty image data is cached.
		if (albumArt == null || albumArt.length == 0)
			return;
		
		// cache it
		Bootstrap.cacheAlbumArt(albumArt, track.artist, track.album);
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
	 * Returns the album art.
	 * 
	 * @return album art.
	 */
	public final byte[] getAlbumArt() {
		return albumArt;
	}
}
