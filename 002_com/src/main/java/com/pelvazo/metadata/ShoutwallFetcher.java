package com.pelvazo.metadata;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/**
 * Fetches the shout wall of a song: one row per message, with handle and
 * message_text.
 */
public final class ShoutwallFetcher extends AbstractJobHandler {
    private Track track;
    private ResourceProperties[] messages;

    public ShoutwallFetcher(Track track) {
        this.track = track;
    }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;

        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.shoutwall_get"));
        builder.addParam("type", "song");
        builder.addParam("artist", track.artist);
        builder.addParam("song", track.title);
        builder.addParam("album", track.album);
        builder.addParam("user", Bootstrap.getOwnerId());
        builder.addParam("device", Bootstrap.getConfig().get("device.id"));
        String url = builder.buildSignedUrl(Bootstrap.getConfig().get("api.key"),
                Bootstrap.getConfig().get("api.secret"));

        byte[] xml = MusicChartsFetcher.download(url);
        if (cancelled) return;
        messages = MusicChartsFetcher.parseRows(xml, "message");
    }

    public final ResourceProperties[] getMessages() {
        return messages;
    }
}
