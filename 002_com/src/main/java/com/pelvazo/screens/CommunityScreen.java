/*
 * Turns community menu commands into background jobs (lyrics search, song and album search, lyrics
 * fetch and translation, charts, country and region lists), and onResult turns each job's result
 * into a new XmlScreen, an alert or a loading-popup change. Most job branches treat code 100 as
 * carrying results, 200 as an error for Bootstrap.handleError, 300 as a timeout alert, and 600 and
 * 700 as show and hide loading. The artist, title and lyricsPhrase fields keep the last lyrics
 * search so that a later language choice can rerun it. Translation runs in order: translate, then
 * translate_confirmed, then the language list job, then select_translate_language.
 */
package com.pelvazo.screens;

import app.job.JobCallback;
import app.job.JobResult;
import app.job.ResourceProperties;
import app.job.TimedJob;
import com.pelvazo.library.Track;
import com.pelvazo.model.ListCursor;
import com.pelvazo.metadata.CountryListTask;
import com.pelvazo.metadata.LanguageListTask;
import com.pelvazo.metadata.LyricsFetcher;
import com.pelvazo.metadata.LyricsSearchTask;
import com.pelvazo.metadata.MusicChartsFetcher;
import com.pelvazo.metadata.RegionListTask;
import com.pelvazo.metadata.SongSearch;
import com.pelvazo.player.CountryItem;
import com.pelvazo.player.CountryList;
import com.pelvazo.player.LanguageItem;
import com.pelvazo.startup.Bootstrap;
import framework.Screen;
import navigation.Navigator;
import navigation.data.Params;
import ui.Page;
import ui.Popup;

/*
 * Screen for viewing the community area.  Allows user to select between
 * various Community features (top 50, lyrics search, lyrics translator, etc)
 */
public final class CommunityScreen extends BaseScreen implements JobCallback
{
	/**
	 * Holds the loading popup from translate_confirmed, then the language selection popup that
	 * replaces it once the language list arrives.
	 */
	private Popup languagePopup;
	/**
	 * Blank inputs are stored as null; select_translate_language reads these three fields to
	 * repeat the search in another language.
	 */
	private String artist;
	private String title;
	private String lyricsPhrase;
	/**
	 * False for a plain lyrics fetch and true for a translated one; the LyricsFetcher result uses
	 * it to choose how the lyrics view goes on the stack.
	 */
	private boolean translating;

	public final void show()
	{
		view = Bootstrap.loadWithListener("community_menu.xml", (Params) null);
		view.show();
	}

	public final boolean onCommand(Object message, Object content[])
	{
		if ("lyricssearch".equals(message))
		{
			// content[0] is read without a length check, so the command needs at least one
			// element; title and lyrics are optional by length.
			String artist = (String) content[0];
			String title = (content.length > 1) ? (String) content[1] : null;
			String lyrics = (content.length > 2) ? (String) content[2] : null;

			// Empty strings become null so that the branch choice below treats a blank field as
			// absent.
			if (artist != null && artist.length() == 0)
			{
				artist = null;
			}
			if (title != null && title.length() == 0)
			{
				title = null;
			}
			if (lyrics != null && lyrics.length() == 0)
			{
				lyrics = null;
			}

			// Saved before any job starts so that a later translation can rerun the same search.
			this.artist = artist;
			this.title = title;
			this.lyricsPhrase = lyrics;

			// Search type 1 lists albums, type 2 lists songs
			if (lyrics != null)
			{
				// A lyrics phrase takes priority over artist and title; for example artist "A",
				// title "T" and phrase "la" start only a LyricsSearchTask.
				TimedJob.start(new LyricsSearchTask(lyrics), this);
			}
			else if (artist != null && title == null)
			{
				TimedJob.start(new SongSearch(1, artist, null, null), this);
			}
			else if (title != null && artist == null)
			{
				// Title only: a type 2 search with a null artist, which the result handler shows
				// through community_view_songsartist.xml because the title is set.
				TimedJob.start(new SongSearch(2, artist, null, title), this);
			}
			else if (artist != null && title != null)
			{
				// Artist and title together skip the search and fetch the lyrics of that one track
				// directly.
				Track track = new Track();
				track.artist = artist;
				track.title = title;

				translating = false;

				TimedJob.start(new LyricsFetcher(track), this);
			}
			else
			{
				Navigator.alert("Please enter an artist and/or title, or a lyrics search phrase");
			}

			return false;
		}

		else if ("search_songs_by_album".equals(message))
		{
			Object artist = content[0];
			Object album = content[1];

			// Album search uses type 2 with a null title, so its result goes to
			// community_view_songs.xml.
			TimedJob.start(new SongSearch(2, (String)artist, (String)album, null), this);

			return false;
		}

		else if ("translate".equals(message))
		{
			// Asks for confirmation first; the alert carries the command translate_confirmed,
			// which the next branch handles.
			Navigator.alert(Bootstrap.getMessage("translate.notice"), 64, "translate_confirmed", "");

			return false;
		}
		else if ("translate_confirmed".equals(message))
		{
			// Kept in languagePopup so that the LanguageListTask result can close it.
			languagePopup = Navigator.showPopup(
				null, -1, "loading available languages...",
				null, null, null, null, null);

			Bootstrap.scheduleCacheFlush();
			TimedJob.start(new LanguageListTask(), this);

			return false;
		}

		else if ("select_translate_language".equals(message))
		{
			if (languagePopup != null)
			{
				languagePopup.close();
			}

			String language = (String) content[0];

			if (language != null)
			{
				// The choice "default", after trimming, becomes a null language passed to the job.
				if ("default".equals(language.trim()))
				{
					language = null;
				}

				// Repeats the saved search: the phrase is used first, otherwise artist and title;
				// if neither was saved, no job starts.
				if (lyricsPhrase != null && lyricsPhrase.length() > 0)
				{
					TimedJob.start(new LyricsSearchTask(this.lyricsPhrase, language), this);
				}
				else if (artist != null && title != null)
				{
					Track t = new Track();
					t.artist = artist;
					t.title = title;

					// Marks the coming LyricsFetcher result as a translation, so that the current
					// screen stays on top.
					translating = true;

					TimedJob.start(new LyricsFetcher(t, language), this);
				}
			}
			return false;
		}

		else if ("top50".equals(message))
		{
			// Defaults are type "songs" with no country or region; the type later names the
			// results page, e.g. "artists" gives community_top50_artists_results.xml.
			String type = (content.length > 0) ? (String) content[0] : "songs";
			String country = (content.length > 1) ? (String) content[1] : null;
			String region = (content.length > 2) ? (String) content[2] : null;

			TimedJob.start(new MusicChartsFetcher(type, 30, country, region), this);

			return false;
		}
		else if ("top50_artists_by_country".equals(message))
		{
			TimedJob.start(new CountryListTask(), this);

			return false;
		}
		else if ("top50_artists_by_state".equals(message))
		{
			TimedJob.start(new RegionListTask(), this);

			return false;
		}

		else if ("fontsm".equals(message))
		{
			// Each font command changes the font size of the page named lyricsview under the
			// display root.
			Page lv = Navigator.getDisplay().getRoot().getPage("lyricsview");
			lv.setFontSize("small");

			return false;
		}
		else if ("fontmed".equals(message))
		{
			Page lv = Navigator.getDisplay().getRoot().getPage("lyricsview");
			lv.setFontSize("medium");

			return false;
		}
		else if ("fontlrg".equals(message))
		{
			Page lv = Navigator.getDisplay().getRoot().getPage("lyricsview");
			lv.setFontSize("large");

			return false;
		}

		// Returns true for unrecognized messages, the same convention BaseScreen.onCommand uses.
		return true;
	}

	/**
	 * Dispatches on the class of the finished job, then on its result code; a code with no case
	 * does nothing in that branch.
	 */
	public final void onResult(JobResult result)
	{
		if (result.getJob() instanceof LyricsSearchTask)
		{
			switch (result.getCode())
			{
				case 100:
				{
					LyricsSearchTask st = (LyricsSearchTask) result.getJob();
					ResourceProperties[] results = st.getResults();

					Params params = new Params();

					// Each result is wrapped in a CountryItem and put under the key results, one
					// put per result, for the results page to read.
					for (int i = 0; i < results.length; i++)
					{
						CountryItem item = new CountryItem(results[i]);
						params.put("results", item);
					}

					Bootstrap.submitRequest(new XmlScreen("community_lyrics_results.xml", params));
					Bootstrap.scheduleCacheFlush();

					break;
				}
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}

		else if (result.getJob() instanceof LyricsFetcher)
		{
			switch (result.getCode())
			{
				case 100:
					LyricsFetcher lf = (LyricsFetcher) result.getJob();
					ListCursor lyrics = lf.getLyrics();
					
					if (lyrics != null && lyrics.rows != null && lyrics.rows.length != 0)
					{
						// Joins column 1 of each row with line breaks; rows {x,"la"} and {y,"di"}
						// give "la<br/>di<br/>".
						String lyricsText = "";
						for (int i = 0; i < lyrics.rows.length; i++)
						{
							lyricsText += lyrics.rows[i][1] + "<br/>";
						}

						System.out.println("lyrics to display:\n" + lyricsText);
						
						Track t = lf.getTrack();
						Screen previousView;
						TrackProperties props = new TrackProperties(this, lyricsText, t);
						
						// For a translation, the lyrics view is pushed and the screen that was on
						// top before is then set back as the top.
						Screen current = Navigator.getStack().top();
						if (translating)
						{
							previousView = current;
							Navigator.getStack().push(new XmlScreen("community_lyrics_view.xml", props));
							Navigator.getStack().setTop(previousView);
						}
						else
						{
							// A plain fetch goes through the normal request path instead.
							Bootstrap.submitRequest(new XmlScreen("community_lyrics_view.xml", props));
						}
						Bootstrap.scheduleCacheFlush();
					}
					else
					{
						Navigator.alert("No lyrics found, please try another search");
						Bootstrap.scheduleCacheFlush();
					}
					
					break;
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}

		else if (result.getJob() instanceof LanguageListTask)
		{
			switch (result.getCode())
			{
				case 100:
					// Closes the loading popup before languagePopup is reused for the selection
					// popup.
					languagePopup.close();

					LanguageListTask llj = (LanguageListTask) result.getJob();
					LanguageItem[] languages = llj.getLanguages();
					if (languages != null && languages.length > 0)
					{
						Params params = new Params();
						for (int i = 0; i < languages.length; i++)
						{
							// Each language is put under the key languages for the selection page
							// to list.
							params.put("languages", languages[i]);
						}

						languagePopup =
							Navigator.showPopup("scroll", -1, Navigator.loadPage("language_selection_pop.xml", params), null, null, "cancel", null, null);

						Bootstrap.scheduleCacheFlush();
					}
					else
					{
						Navigator.alert("Sorry, translation unavailable at this time");
					}

					Bootstrap.scheduleCacheFlush();
					break;
				// Codes 200, 300 and 400 are handled alike: close the popup and say translation is
				// unavailable; this branch has no case for 600 or 700.
				case 200:
				case 300:
				case 400:
					languagePopup.close();
					Navigator.alert("Sorry, translation unavailable at this time");
					Bootstrap.scheduleCacheFlush();
					break;
			}
		}

		else if (result.getJob() instanceof MusicChartsFetcher)
		{
			switch (result.getCode())
			{
				case 100:
					MusicChartsFetcher mcf = (MusicChartsFetcher) result.getJob();
					ResourceProperties[] charts = mcf.getCharts();

					Params params = new Params();

					for (int i = 0; i < charts.length; i++)
					{
						CountryItem item = new CountryItem(charts[i]);
						params.put("results", item);
					}

					// The results page name comes from the chart type passed in the top50 command.
					Bootstrap.submitRequest(new XmlScreen("community_top50_" + mcf.getType() + "_results.xml", params));
					Bootstrap.scheduleCacheFlush();

					break;
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}

		else if (result.getJob() instanceof SongSearch)
		{
			switch (result.getCode())
			{
				case 100:


					SongSearch ss = (SongSearch) result.getJob();
					int searchType = ss.getType();

					ResourceProperties[] results = ss.getResults();

					// Only the search terms that were set go into the metadata, which becomes the
					// base Params; the results are added to it under results.
					ResourceProperties metadata = new ResourceProperties();
					if (ss.getArtist() != null)
					{
						metadata.put("artist", ss.getArtist());
					}
					if (ss.getAlbum() != null)
					{
						metadata.put("album", ss.getAlbum());
					}
					if (ss.getTitle() != null)
					{
						metadata.put("title", ss.getTitle());
					}

					Params params = new CountryItem(metadata);

					for (int i = 0; i < results.length; i++)
					{
						CountryItem item = new CountryItem(results[i]);
						params.put("results", item);
					}

					// Type 1 shows albums; type 2 shows songs, with community_view_songsartist.xml
					// when a title was searched and community_view_songs.xml otherwise.
					if (searchType == 1)
					{
						Bootstrap.submitRequest(new XmlScreen("community_view_albums.xml", params));

						Bootstrap.scheduleCacheFlush();
					}
					else
					{
						if (ss.getTitle() == null)
						{
							Bootstrap.submitRequest(new XmlScreen("community_view_songs.xml", params));
						}
						else
						{
							Bootstrap.submitRequest(new XmlScreen("community_view_songsartist.xml", params));
						 }

						Bootstrap.scheduleCacheFlush();
					}

					break;
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					// Unlike the other branches, SongSearch also flushes the cache on timeout and
					// loading changes.
					Bootstrap.scheduleCacheFlush();
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					Bootstrap.scheduleCacheFlush();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					Bootstrap.scheduleCacheFlush();
					break;
			}
		}
		else if (result.getJob() instanceof CountryListTask)
		{
			switch (result.getCode())
			{
				case 100:
					CountryListTask clt = (CountryListTask) result.getJob();
					ResourceProperties[] countries = clt.getCountries();

					// The country list is passed as the data of the menu page, where each entry
					// picks a country for the top 50 artists.
					CountryList list = new CountryList(countries);
					Bootstrap.submitRequest(new XmlScreen("community_top50_artists_by_country_menu.xml", list));

					Bootstrap.scheduleCacheFlush();
					break;
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}

		else if (result.getJob() instanceof RegionListTask)
		{
			switch (result.getCode())
			{
				case 100:
					RegionListTask rlt = (RegionListTask) result.getJob();
					ResourceProperties[] regions = rlt.getRegions();

					// Regions use the same CountryList wrapper as countries, with the state menu
					// page.
					CountryList list = new CountryList(regions);
					Bootstrap.submitRequest(new XmlScreen("community_top50_artists_by_state_menu.xml", list));

					Bootstrap.scheduleCacheFlush();
					break;
				case 200:
					Bootstrap.handleError(result);
					break;
				case 300:
					Navigator.alert(Bootstrap.getMessage("timeout.alert"));
					break;
				case 600:
					Bootstrap.showLoadingPopup();
					break;
				case 700:
					Bootstrap.hideLoadingPopup();
					break;
			}
		}
	}
}
