/*
 * Requests a single ad from the ad-fetch service, tuned by the optional track's album, artist and
 * title, and turns the first ad element of the XML reply into a TrackInfo that getAd returns.
 * attach does the whole job in order: it signs the URL, downloads, checks the inherited cancelled
 * flag between stages, parses, and rejects an ad that lacks a click URL or has neither text nor
 * artwork. The ad reuses TrackInfo fields: album holds the provider, title the URL, artist the
 * text, artwork the image and tracks the tracking-pixel URLs.
 */
package com.pelvazo.metadata;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.library.LibraryManager;
import com.pelvazo.library.Track;
import com.pelvazo.model.TrackInfo;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

public final class AdFetchTask extends AbstractJobHandler {
    /**
     * May be null, in which case only num, user, device and adclient go into the request.
     */
    private Track  track;
    /**
     * Stays null until parsing starts on an ad element, so it is null when the job is cancelled
     * before the reply is parsed.
     */
    private TrackInfo ad;
    
    public AdFetchTask(Track track) { this.track = track; }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;
        
        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.ad_fetch"));
        builder.addParam("num", "1");
        if (track != null) {
            // Album and artist are sent only when they differ from the library's unknown
            // placeholders, so those placeholder values never narrow the ad match.
            if (track.album != null && ! track.album.equals(LibraryManager.unknownAlbum)) {
                builder.addParam("album", track.album); }
            if (track.artist != null && ! track.artist.equals(LibraryManager.unknownArtist)) {
                builder.addParam("artist", track.artist); }
            if (track.title != null) {
                builder.addParam("title", track.title); }
        }
        builder.addParam("user", Bootstrap.getOwnerId());
        String device = Bootstrap.getConfig().get("device.id");
        if (device != null) {
            builder.addParam("device", device); }
        builder.addParam("adclient", Bootstrap.getConfig().get("ads.client"));

        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        
        HttpProtocol http = Bootstrap.createHttpConnection();
        byte[] xml = http.downloadBytes(url, null);
        // A missing or empty body ends the job with an AppException before any parsing.
        if (xml == null || xml.length == 0) {
            throw new AppException("Failed to download ad fetch xml");
        }
        
        if (cancelled) return;
        
        try {
            XmlPullParser xpp = Bootstrap.parseXml(xml);
            
            // The loop ends at document end, at the first closing ad tag, or when the job is
            // cancelled, so any later ads in the reply are ignored.
            exit: while (! cancelled) {
                int eventType = xpp.next();
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    break exit;
                case XmlPullParser.END_TAG: // the first ad is the one
                    if ("ad".equals(xpp.getName())) {
                        break exit; }
                    break;
                case XmlPullParser.START_TAG:
                    if ("ad".equals(xpp.getName())) {
                        ad = new TrackInfo();
                        ad.album = xpp.getAttributeValue(null, "ad_provider");
                    } else if ("url".equals(xpp.getName())) {
                        ad.title = xpp.nextText();
                    } else if ("image".equals(xpp.getName())) {
                        String artworkUrl = xpp.nextText();
                        if (artworkUrl != null && artworkUrl.trim().length() > 0) {
                            // The artwork is fetched at once on a fresh connection and parsing
                            // resumes afterwards; xml is reused to hold the image bytes.
                            http = Bootstrap.createHttpConnection();
                            xml = http.downloadBytes(artworkUrl, null);
                            // A failed download or an undecodable image leaves artwork null
                            // instead of failing the job.
                            try {
                                ad.artwork = Image.createImage(xml, 0, xml.length); }
                            catch (Throwable t) {}
                        }
                    } else if ("text".equals(xpp.getName())) {
                        String text = xpp.nextText();
                        // Blank text becomes null so the validity check below counts it as
                        // missing.
                        if (text == null || text.trim().length() <= 0) {
                            text = null; }
                        ad.artist = text;
                    } else if ("tracking_pixel".equals(xpp.getName())) {
                        // The vector is created on the first tracking_pixel tag, so tracks stays
                        // null when the ad has none; blank URLs are not added.
                        if (ad.tracks == null) {
                            ad.tracks = new Vector<String>();
                        }
                        String trackurl = xpp.nextText();
                        if (trackurl != null && trackurl.trim().length() > 0) {
                            ad.tracks.addElement(trackurl);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Parser and artwork-download errors raised inside the loop surface as one
            // AppException that keeps the cause.
            throw new AppException("error parsing ad fetch xml.", e);
        }
        
        // An ad needs a click URL plus text or artwork: a URL with only an image passes, while a
        // URL with only blank text fails.
        if (ad == null || ad.title == null || (ad.artist == null && ad.artwork == null)) {
            throw new AppException("Failed to parse valid ad from xml");
        }
        
        if (cancelled) return;
    }
    
    public final TrackInfo getAd() {
        return this.ad;
    }
}
