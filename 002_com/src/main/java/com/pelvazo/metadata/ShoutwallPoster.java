/*
 * Posts a user message about a track to the shoutwall service and records whether the reply
 * confirms the post. attach builds a signed request URL from the track fields, owner, message and
 * optional device id, downloads the reply over HTTP, and scans the XML for a messageId element.
 * Callers read the outcome through hasMessage once the job has run.
 */
package com.pelvazo.metadata;

import app.error.AppException;
import app.error.ResourceException;
import app.job.AbstractJobHandler;
import app.job.TimedJob;
import app.net.HttpProtocol;
import org.xmlpull.v1.XmlPullParser;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

public final class ShoutwallPoster extends AbstractJobHandler
{
    private Track track;
    private String message;
    /**
     * Stays false unless attach completes without cancellation and finds a messageId element in
     * the reply.
     */
    private boolean found;

    public ShoutwallPoster(final Track track, final String message) {
        this.track = track;
        this.message = message;
    }


    public final void attach(final TimedJob job) throws AppException {
        super.attach(job);
        // Returning early here sends nothing and leaves found false.
        if (cancelled) return;

        UrlBuilder builder = new UrlBuilder(
            Bootstrap.getConfig().get("service.url.shoutwall_post"));

        // The artist, song and album parameters are added only when set, so a track with no album
        // sends no album parameter.
        builder.addParam("type", "song");

        if (track.artist != null) {
            builder.addParam("artist", track.artist);
        }
        if (track.title != null) {
            builder.addParam("song", track.title);
        }
        if (track.album != null) {
            builder.addParam("album", track.album);
        }
        // The owner id and message are always added, even when null; only the device id is
        // optional.
        builder.addParam("user", Bootstrap.getOwnerId());
        builder.addParam("message", message);

        String device = Bootstrap.getConfig().get("device.id");
        if (device != null) {
            builder.addParam("device", device);
        }


        // The API key and secret sign the parameters added above, so every parameter must be added
        // before this call.
        String url = builder.buildSignedUrl(
            Bootstrap.getConfig().get("api.key"),
            Bootstrap.getConfig().get("api.secret"));

        byte[] data = null;
        try {
            HttpProtocol client = Bootstrap.createHttpConnection();
            data = client.downloadBytes(url, null);
        }
        catch (ResourceException re) {
            // Network failures and permission refusals are rethrown with localized messages; the
            // original exception is kept as the cause.
            throw new AppException(Bootstrap.getMessage("network.outage"), re);                       
        }
        catch (SecurityException se) {
            throw new AppException(Bootstrap.getMessage("network.permissions"), se);
        }

        // An empty or missing reply is treated as a failure rather than as a post that was not
        // accepted.
        if (data == null || data.length == 0) {
            throw new AppException("Failed to download shoutwall messages");
        }

        if (cancelled) return;

        // A cancel that arrives while the request is in progress discards the reply, and found
        // stays false.
        found = containsMessageId(data);
    }


    public final boolean hasMessage() { return found; }


    /**
     * Returns true at the first start tag named messageId anywhere in the document and false on
     * reaching the end; parsing errors become AppException.
     */
    private static boolean containsMessageId(final byte[] data) throws AppException {
        XmlPullParser parser;
        try {
            parser = Bootstrap.parseXml(data);

            // Only start tags and end of document matter; all other events fall through and the
            // loop reads the next event.
            while (true) {
                switch (parser.next()) {
                    case XmlPullParser.START_TAG:
                        if ("messageId".equals(parser.getName())) {
                            return true;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        return false;
                }
            }
        } catch (Exception e) {
            throw new AppException(
                "error parsing shoutwall post xml.", e);
        }
    }
}
