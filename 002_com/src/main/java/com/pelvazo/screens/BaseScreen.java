package com.pelvazo.screens;

import com.pelvazo.library.LibraryManager;
import framework.Screen;
import java.util.Vector;
import navigation.Navigator;
import navigation.data.Params;
import ui.Page;
import ui.Popup;
import gui.core.base.view.View;

/**
 * Base class for all other screens to inherit from
 */
public abstract class BaseScreen implements Screen
{
	/** View representing this screen */
	protected View view;

	/** Optional reference to Dialog that may pop up above this page */
	protected Popup dialog;

	/**
	 * Bring this screen into focus
	 */
	public abstract void show();

	/**
	 * Go back to the previous screen
	 */
	public void goBack()
	{
		// Hide our own view first, then hand focus to whatever screen is now on top of the stack.
		if (view != null)
			view.hide();

		// Return focus to the view beneath our screen
		if (Navigator.getStack().top() != null
		&& Navigator.getStack().top() instanceof BaseScreen)
		{
			BaseScreen screenBelow = (BaseScreen)Navigator.getStack().top();
			if (screenBelow.view != null)
			{
				screenBelow.view.sendCommand("back");
				screenBelow.view.show();
			}
		}
	}

	/** A frame stack message */
	public boolean handleEvent(Object message, Object content[])
	{
		// Frame stack events and direct commands share one path, so subclasses override only
		// onCommand.
		return handleCommand(message, content);
	}

	public boolean handleCommand(Object message, Object content[])
	{
		return onCommand(message, content);
	}

	/** The frame stack removed this screen */
	public void hide()
	{
		goBack();
	}

	/**
	 * Handler for generic screen commands
	 */
	public boolean onCommand(Object message, Object content[])
	{
		// Returns false when the command was handled here, true when it was not.
		if ("playlist_createnew_pop".equals(message))
		{
			if (dialog != null)
			{
				dialog.close();
			}

			// Vector of Tracks to be added to this new playlist
			Vector tracks = null;

			// Tracks come from content[0] when given, otherwise from the "tracks" data of the open
			// dialog's "pop" page, which needs dialog to be set.
			if (content.length > 0)
			{
				tracks = (Vector)content[0];
			}
			else
			{
				tracks = (Vector)dialog.getPage("pop").getData().get("tracks");
			}

			Params params = new Params();
			params.put("tracks", tracks);

			Page page = Navigator.loadPage("playlist_addto_new.xml", params);
			page.setTarget("pop");
			page.setParams(params);

			dialog = Navigator.showPopup("", -1, page, "cancel", "playlist_close", null, null, null);

			return false;
		}

		else if ("playlist_addto".equals(message))
		{
			if (dialog != null)
			{
				dialog.close();
			}

			// playlist name user entered (after submit was hit)
			String playlistName = null;

			// Retrieve the name of the new playlist to be created
			if (content.length > 0)
			{
				playlistName = ((String) content[0]).trim();
			}

			// Names shorter than 3 characters after trimming are refused, e.g. " ab " becomes
			// "ab". The same "pop" page is shown again, so its tracks are kept.
			if (playlistName == null || playlistName.length() < 3)
			{
				Navigator.alert("Please enter a playlist name");

				dialog = Navigator.showPopup("", -1, dialog.getPage("pop"), "cancel", "playlist_close", null, null, null);

				return false;
			}

			// Vector of Tracks to be added to this new playlist
			Vector tracks = (Vector)dialog.getPage("pop").getData().get("tracks");

			dialog = null;

			LibraryManager.savePlaylist(playlistName, tracks);

			Navigator.alert(tracks.size() + " tracks added to " + playlistName);

			return false;
		}
		else if ("playlist_close".equals(message))
		{
			if (dialog != null)
			{
				dialog.close();
				dialog = null;
			}
			return false;
		}

		// Unrecognized message was not dealt with
		return true;
	}
}
