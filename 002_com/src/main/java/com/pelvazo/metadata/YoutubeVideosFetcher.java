package com.pelvazo.metadata;

import java.util.Vector;

import app.error.AppException;
import app.job.AbstractJobHandler;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.library.Track;
import com.pelvazo.model.TrackTags;
import com.pelvazo.startup.Bootstrap;
import com.pelvazo.startup.UrlBuilder;

/** Videos of a song, as TrackTags the way YoutubeResultItem reads them */
public final class YoutubeVideosFetcher extends AbstractJobHandler {
    private Track query;
    private Vector videos;

    public YoutubeVideosFetcher(Track track) {
        this.query = track;
    }

    public final void attach(TimedJob job) throws AppException {
        super.attach(job);
        if (cancelled) return;

        UrlBuilder builder = new UrlBuilder(Bootstrap.getConfig().get("service.url.youtube_search"));
        builder.addParam("title", query.title);
        builder.addParam("artist", query.artist);
        builder.addParam("album", query.album);
        byte[] xml = MusicChartsFetcher.download(builder);
        if (cancelled) return;
        ResourceProperties[] rows = MusicChartsFetcher.parseRows(xml, "video");
        videos = new Vector();
        for (int i = 0; i < rows.length; i++) {
            TrackTags video = new TrackTags();
            video.title = rows[i].getProperty("title");
            video.artist = rows[i].getProperty("description");
            video.album = rows[i].getProperty("seconds");
            video.genre = rows[i].getProperty("urlLow");
            video.year = rows[i].getProperty("urlHigh");
            video.path = rows[i].getProperty("urlThumb");
            videos.addElement(video);
        }
    }

    public final Vector getVideos() {
        return videos;
    }

    public final Track getQuery() {
        return query;
    }
}
