package com.pelvazo.screens;

import com.pelvazo.startup.Bootstrap;

import ui.display.data.ViewData;

/**
 * This class is used to display a screen whose contents are defined entirely in the xml
 *
 */
public final class XmlScreen extends BaseScreen {
	private String xmlName;
	private ViewData params;
	/**
	 * A screen built this way opens its view with null params.
	 */
	public XmlScreen(String xmlName) {
		this(xmlName, null);
	}
	public XmlScreen(String xmlName, ViewData params) {
		this.xmlName = xmlName;
		this.params = params;
	}
	public void show() {
		view = Bootstrap.openView(xmlName, params);
		if(view != null) {
			view.display();
		}
	}
	/**
	 * Handles nothing itself; returning true passes every command on.
	 */
	public boolean onCommand(Object cmd, Object[] params) {
		return true;
	}
}
