/*
 * Runs a lyrics search for a phrase, optionally in one language, and returns each hit as a
 * ResourceProperties with artist, title and full_line. attach signs the query URL, downloads the
 * XML, maps network and permission failures to localized messages, and parses the reply only if
 * the job was not cancelled meanwhile. Hits missing any of the three fields are left out.
 */
package com.pelvazo.metadata;

import java.util.Vector;

import app.error.AppException;
import app.error.ResourceException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

public final class LyricsSearchTask extends AbstractJobHandler {
    private String phrase;
    private String language;
    private ResourceProperties[] results;

    /**
     * language may be null, in which case no lang parameter is sent.
     */
    public LyricsSearchTask(String phrase, String language) {
        this.phrase = phrase; this.language = language;
    }
    
    /**
     * Searches without a language filter by passing a null language.
     */
    public LyricsSearchTask(String phrase) { this(phrase, null); }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;
        
        UrlBuilder urlbuilder = new UrlBuilder(Bootstrap.getConfig().get("service.url.search_lyrics"));
        urlbuilder.addParam("q", phrase);
        // The result limit comes from configuration, not from the caller.
        urlbuilder.addParam("limit", Bootstrap.getConfig().get("service.url.search_lyrics.limit"));
        if (language != null) {
            urlbuilder.addParam("lang", language); }
        urlbuilder.addParam("user", Bootstrap.getOwnerId());
        String device = Bootstrap.getConfig().get("device.id");
        if (device != null) {
            urlbuilder.addParam("device", device); }
        
        String url = urlbuilder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        
        byte[] xml = null;
        // A ResourceException becomes the network.outage message and a SecurityException the
        // network.permissions message, both keeping the original as cause; other exceptions pass
        // through unchanged.
        try {
            HttpProtocol http = Bootstrap.createHttpConnection();
            xml = http.downloadBytes(url, null);
        } catch (ResourceException e) {
            throw new AppException(Bootstrap.getMessage("network.outage"), e);
        } catch (SecurityException se) {
            throw new AppException(Bootstrap.getMessage("network.permissions"), se);
        }
        
        if (xml == null || xml.length == 0) {
            // The phrase goes into the message so the failing query can be identified.
            throw new AppException("Failed to download lyrics search xml for phrase: " + phrase);
        }
        
        if (cancelled) return;
        
        this.results = parseLyricsResults(xml);
    }
    
    /**
     * Null before attach finishes or after a run cancelled before parsing; otherwise an array that
     * may be empty.
     */
    public final ResourceProperties[] getResults() {
        return this.results;
    }
    
    private static ResourceProperties[] parseLyricsResults(byte[] xml) throws AppException {
        Vector<ResourceProperties> vresults = new Vector<ResourceProperties>();
        ResourceProperties result = null;
        try {
            XmlPullParser xpp = Bootstrap.parseXml(xml);
            
            exit: while (true) {
                int eventType = xpp.next();
                String value = null;
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    break exit;
                case XmlPullParser.START_TAG:
                    if ("result".equals(xpp.getName())) {
                        result = new ResourceProperties();
                    } else if ("artist".equals(xpp.getName()) || "title".equals(xpp.getName()) || "full_line".equals(xpp.getName())) {
                        // Blank values are not stored, so a field holding only whitespace counts
                        // as missing in the end-tag check.
                        value = xpp.nextText();
                        if (value != null && value.trim().length() > 0)
                            result.put(xpp.getName(), value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only complete hits are kept: a result with artist and title but an empty
                    // full_line is dropped.
                    if ("result".equals(xpp.getName()) && result.get("artist") != null && result.get("title") != null && result.get("full_line") != null) {
                        vresults.addElement(result);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Parser failures, including a field tag met before any result element, are rethrown
            // wrapped with their cause.
            throw new AppException("error parsing lyrics search xml.", e);
        }
        
        ResourceProperties[] results = new ResourceProperties[vresults.size()];
        vresults.copyInto(results);
        return results;
    }
}
