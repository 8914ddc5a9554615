/*
 * Holds the scan's current directory and last added file message, and notifies listeners by
 * variable name whenever either one changes.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;

public final class ScanStatus extends Item {
	private String scanDir = "";
	private String addedFile = "";
	
	public final Object getValue(String varName) {
		if ("addedfile".equals(varName)) {
			return addedFile;
		} else if ("scandir".equals(varName)) {
			// A null directory set through setScanDir is shown as an empty string.
			return (scanDir != null) ? scanDir : "";
		}
		
		return null;
	}
	
	public final void setAddedMessage(String album, String artist) {
		if ((album == null) && (artist == null)) {
			addedFile = "";
		} else {
			// If only one argument is null, the string "null" appears in the message.
			addedFile = "added " + album + " by " + artist;
		}

		notifyChanged("addedfile");
	}
	
	public final void setScanDir(String scanDir) {
		this.scanDir = scanDir;
		notifyChanged("scandir");
	}
}
