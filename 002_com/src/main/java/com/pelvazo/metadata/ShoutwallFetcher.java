package com.pelvazo.metadata;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.library.Track;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/** The shout wall of a song: rows handle, message_text */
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
        byte[] xml = MusicChartsFetcher.download(builder);
        if (cancelled) return;
        messages = MusicChartsFetcher.parseRows(xml, "message");
    }

    public final ResourceProperties[] getMessages() {
        return messages;
    }
}
