/*
 * Downloads the country list with a signed URL carrying the owner id and, when configured, the
 * device id, and parses it into one ResourceProperties per country element. attach runs download
 * and parse in order, checking the inherited cancelled flag before and after the network call, and
 * getCountries exposes the result.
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

public final class CountryListTask extends AbstractJobHandler {
    /**
     * Null until attach completes, and left null when the job is cancelled after the download.
     */
    private ResourceProperties[] countries;
   
    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;
        
        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.country_list"));
        builder.addParam("user", Bootstrap.getOwnerId());
        String device = Bootstrap.getConfig().get("device.id");
        if (device != null) {
            builder.addParam("device", device); }
        
        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        
        HttpProtocol http = Bootstrap.createHttpConnection();
        byte[] xml = http.downloadBytes(url, null);
        
        // A missing or empty body ends the job with an AppException before parsing.
        if (xml == null || xml.length == 0) {
            throw new AppException("Failed to download countrylist xml");
        }
        
        if (cancelled) return;
        
        this.countries = parseCountries(xml);
    }
    
    public final ResourceProperties[] getCountries() {
        return this.countries;
    }
    
    /**
     * Builds the array from start and end tags: a country tag opens a fresh property set, its code
     * and name children are stored under those tag names, and the closing country tag appends it.
     * For example a country element with code AB and name Alpha yields one entry with code=AB and
     * name=Alpha; a reply with no country elements gives an empty array.
     */
    private static ResourceProperties[] parseCountries(byte[] xml) throws AppException {
        Vector<ResourceProperties> countries = new Vector<ResourceProperties>();
        ResourceProperties properties = null;
        try {
            XmlPullParser xpp = Bootstrap.parseXml(xml);
            
            exit: while (true) {
                int eventType = xpp.next();
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    break exit;
                case XmlPullParser.START_TAG:
                    if ("country".equals(xpp.getName())) {
                        properties = new ResourceProperties();
                    } else if ("code".equals(xpp.getName()) || "name".equals(xpp.getName())) {
                        properties.put(xpp.getName(), xpp.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("country".equals(xpp.getName())) {
                        countries.addElement(properties);
                        properties = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Every parser failure, including a code or name tag met outside a country element
            // where properties is null, is rethrown wrapped with its cause.
            throw new AppException("error parsing country list xml.", e);
        }
        
        ResourceProperties[] c = new ResourceProperties[countries.size()];
        countries.copyInto(c);
        return c;
    }
}
