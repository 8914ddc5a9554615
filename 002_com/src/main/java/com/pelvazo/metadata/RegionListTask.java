/*
 * Downloads the region list for a fixed country and parses each region element into a
 * ResourceProperties holding its code and name. attach signs the URL with the owner id and, when
 * configured, the device id, downloads, checks the inherited cancelled flag, then parses;
 * getRegions returns the result.
 */
package com.pelvazo.metadata;

import java.util.Vector;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * Downloads the list of regions for the country code US.
 */
public final class RegionListTask extends AbstractJobHandler {
    /**
     * Null until attach completes, and left null when the job is cancelled after the download.
     */
    private ResourceProperties[] regions;
   
    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;
        
        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.region_list"));
        builder.addParam("countryCode", "US");
        builder.addParam("user", Bootstrap.getOwnerId());
        String device = Bootstrap.getConfig().get("device.id");
        if (device != null) {
            builder.addParam("device", device); }
        
        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        
        HttpProtocol http = Bootstrap.createHttpConnection();
        byte[] xml = http.downloadBytes(url, null);
        
        // A null or empty body ends the job with an AppException before parsing.
        if (xml == null || xml.length == 0) {
            throw new AppException("Failed to download state list xml");
        }
        
        if (cancelled) return;
        
        this.regions = parseRegions(xml);
    }
    
    public final ResourceProperties[] getRegions() {
        return this.regions;
    }
    
    /**
     * A region start tag opens a new property set, code and name children are stored under those
     * tag names, and the closing region tag appends it; other elements are ignored. For example
     * two region elements give a two-item array in document order, and none gives an empty array.
     */
    private static ResourceProperties[] parseRegions(byte[] xml) throws AppException {
        Vector<ResourceProperties> regions = new Vector<ResourceProperties>();
        ResourceProperties region = null;
        try {
            XmlPullParser xpp = Bootstrap.parseXml(xml);
            
            exit: while (true) {
                int eventType = xpp.next();
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    break exit;
                case XmlPullParser.START_TAG:
                    if ("region".equals(xpp.getName())) {
                        region = new ResourceProperties();
                    } else if ("code".equals(xpp.getName()) || "name".equals(xpp.getName())) {
                        region.put(xpp.getName(), xpp.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("region".equals(xpp.getName())) {
                        regions.addElement(region);
                        region = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Parser failures, including a code or name tag met outside a region where region is
            // null, are rethrown wrapped with their cause.
            throw new AppException("error parsing region list xml.", e);
        }
        
        ResourceProperties[] regionArr = new ResourceProperties[regions.size()];
        regions.copyInto(regionArr);
        return regionArr;
    }
}
