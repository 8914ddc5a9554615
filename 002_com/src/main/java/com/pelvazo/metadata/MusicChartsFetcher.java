package com.pelvazo.metadata;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import app.error.AppException;
import app.error.ResourceException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/** A chart: type "songs" (rows artist, title) or "artists" (rows name), optionally of a country or region */
public final class MusicChartsFetcher extends AbstractJobHandler {
    private String type;
    private int limit;
    private String country;
    private String region;
    private ResourceProperties[] charts;

    public MusicChartsFetcher(String type, int limit, String country, String region) {
        this.type = type;
        this.limit = limit;
        this.country = country;
        this.region = region;
    }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;

        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.music_charts"));
        builder.addParam("type", type);
        builder.addParam("limit", "" + limit);
        builder.addParam("country", country);
        builder.addParam("region", region);
        byte[] xml = download(builder);
        if (cancelled) return;
        charts = parseRows(xml, "songs".equals(type) ? "song" : "artist");
    }

    public final ResourceProperties[] getCharts() {
        return charts;
    }

    public final String getType() {
        return type;
    }

    /** A GET of the service, signed, with user and device; failures become the network messages */
    static byte[] download(UrlBuilder builder) throws AppException {
        builder.addParam("user", Bootstrap.getOwnerId());
        builder.addParam("device", Bootstrap.getConfig().get("device.id"));
        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));
        byte[] xml;
        try {
            xml = Bootstrap.createHttpConnection().downloadBytes(url, null);
        } catch (ResourceException e) {
            throw new AppException(Bootstrap.getMessage("network.outage"), e);
        } catch (SecurityException e) {
            throw new AppException(Bootstrap.getMessage("network.permissions"), e);
        }
        if (xml == null || xml.length == 0) {
            throw new AppException("Failed to download " + url);
        }
        return xml;
    }

    /** One row per element named row, holding its child elements' texts */
    static ResourceProperties[] parseRows(byte[] xml, String row) throws AppException {
        Vector rows = new Vector();
        ResourceProperties current = null;
        try {
            XmlPullParser parser = Bootstrap.parseXml(xml);
            parsing:
            while (true) {
                switch (parser.next()) {
                case XmlPullParser.END_DOCUMENT:
                    break parsing;
                case XmlPullParser.START_TAG:
                    if (current == null && row.equals(parser.getName())) {
                        current = new ResourceProperties();
                    } else if (current != null) {
                        current.put(parser.getName(), parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (current != null && row.equals(parser.getName())) {
                        rows.addElement(current);
                        current = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            throw new AppException("error parsing " + row + " xml.", e);
        }
        ResourceProperties[] result = new ResourceProperties[rows.size()];
        rows.copyInto(result);
        return result;
    }
}
