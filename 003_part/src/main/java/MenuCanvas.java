/*
 * Shows a full-screen launcher for 13 items, each a native application or a web link. Item 0 is a
 * title, and the rest sit in a three-column grid that scrolls through three sections marked by a
 * slider. The constructor loads every image once. keyPressed moves the selected index, remembers
 * where the cursor wrapped past the title, works out the section and repaints. paint draws only
 * the rows of the current section. On FIRE the selected item is launched, and the MIDlet exits if
 * the launch succeeds.
 */
import java.io.IOException;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class MenuCanvas extends GameCanvas {

	private int	width;
	private int	height;

	private int			itemHeight;
	/**
	 * Index of the highlighted item, 0 to 12, where 0 is the title; its menuData entries start at
	 * selected * 4.
	 */
	private int			selected;
	private MIDlet		midlet;
	/**
	 * Slot i holds item i's normal icon and slot i + 13 its selected icon, both named after the
	 * item's third menuData entry.
	 */
	private Image[]		icons =	new Image [2 * 13];
	private Image		sliderImage;
	private String		resourcePrefix = "/cedar/";
	// Four entries per item: type ("1" = native application, "2" = link),
	// content handler id, icon name, fallback URL
	private String[]	menuData= {
			"2",
			"link",
			"Title",
			"http://mobileportal.carrier.example/wps/portal/Home_Page_3G",

			"2",
			"link",
			"super_tv",
			"http://portal.carrier.example/tv",

			"1",
			"app_id_110",
			"musix",
			"http://javadownload.carrier.example/?app=musix&ver=cms",

			"1",
			"app_id_116",
			"backup",
			"http://javadownload.carrier.example/?app=backup&ver=cms",

			"1",
			"com.telmap.lbs",
			"maps",
			"http://wap.maps.example/carrier/",

			"2",
			"link",
			"vod",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					"ContentWorld=TV%20Shows&eType=2&eId=Z529238",

			"1",
			"app_id_117",
			"smart_mail",
			"http://javadownload.carrier.example/?app=mail&ver=cms",

			"2",
			"link",
			"games",
			"http://mobileportal.carrier.example/wps/portal/Games",

			"2",
			"link",
			"song",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					"ContentWorld=TV%20Shows&eType=2&eId=Z533022",

			"2",
			"link",
			"my_page",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					 "ContentWorld=Miscellaneous&eType=0&eId=My_Page",

			"2",
			"link",
			"sport",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					"ContentWorld=Miscellaneous&eType=2&eId=Z529233",

			"2",
			"link",
			"news",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					"ContentWorld=Miscellaneous&eType=2&eId=Z529234",

			"2",
			"link",
			"ringtones",
			"http://mobileportal.carrier.example/wps/portal/worlds?" +
					"ContentWorld=Music&eType=2&eId=Z496704"
    };
	private Image	backgroundImage;

	// 0 - means first section shown
	// 1 - means second
	// 2 - means third
	private int		section;
	
	private int		rowHeight;
	private int		columnWidth;

	/**
	 * Item 10 to 12 that DOWN wrapped from to reach the title, or -1 when none; UP from the title
	 * returns to it.
	 */
	private int savedBottomIndex = -1;
	/**
	 * Item 1 to 3 that UP left to reach the title, or -1 when none; DOWN from the title returns to
	 * it.
	 */
	private int savedTopIndex = -1;


	public MenuCanvas(MIDlet midlet) {
		super(false);

		// I can control each key directly
		setFullScreenMode(true);

		this.midlet = midlet;

		height = getHeight();
		width = getWidth();

		backgroundImage = loadImage("bg" + ".png");
		sliderImage = loadImage("slider" + ".png");
		
		for (int i = 0; i < 13; i++) {
			icons[i] = loadImage(menuData[2 + i * 4] + ".png");
			icons[i+13] = loadImage(menuData[2 + i * 4] + "_selected.png");
		}

		// Grid icons are placed by half of this height, taken from icon 1 for every item.
		itemHeight = icons[1].getHeight();
		
		// The three rows share the height left after a 44-pixel top and a 48-pixel bottom margin;
		// the columns share the width left of the 10 pixels at the right edge, where the slider is
		// drawn.
		rowHeight = (height - 44 - 48) / 3; 
		columnWidth = (width - 10) / 3; 
		
		selected = 0;
	}

	private Image loadImage(String iconName) {
		Image	retImage;
		try {

			retImage = Image.createImage(this.getClass().getResourceAsStream(
					resourcePrefix + iconName));
		} catch (IOException e) {
			System.out.println(iconName);
			System.out.println(e.toString());
			System.out.println(e.getMessage());
			e.printStackTrace();
			// The name and the error are printed, and null is returned in place of the image.
			retImage = null;
		}

		return retImage;
	}
	
	public final void paint(Graphics graphics) {
		int			x;
		int 		y;
		int			index;
		int 		last;
		int			itemOffset;
		
		// Clear the area first
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP
				| Graphics.LEFT);

		// Draw the slider
		itemOffset = 49 + section * 90; // fixed amount of pixels between the sections
		// The slider top moves 90 pixels per section, to 49, 139 or 229.
		graphics.drawImage(sliderImage, width - 11, itemOffset, Graphics.TOP
				| Graphics.LEFT);
		
		
		// Section 0 shows the title centred in the first row and items 1 to 6 in the two rows
		// beneath it.
		if (section == 0) {
			int titleX = (width - 10) / 2;
			int titleY = 44 + (rowHeight /2);
			// select what need to be drawn in selected mode
			if (selected == 0) {
				graphics.drawImage(icons[13], titleX, titleY , Graphics.VCENTER
						| Graphics.HCENTER);
			} else {
				graphics.drawImage(icons[0], titleX, titleY , Graphics.VCENTER
						| Graphics.HCENTER);		
			}
			
			index = 1;
			last = 7;
			y = 44 + rowHeight;
		} else {
			// Section 1 draws items 1 to 9; section 2 starts at (2 - 1) * 3 + 1 = 4 and draws
			// items 4 to 12, stopping before last.
			index = (section - 1) * 3 + 1;
			last = index + 9;
			y = 44;
		}
		
		outer:
		while(true) {
			// Each pass draws one row of three cells, using the icon at offset 13 for the
			// highlighted item; the labelled break leaves both loops once index reaches last.
			for (x = 0; x < (columnWidth * 3); x += columnWidth) {
				if (index == selected) {
					graphics.drawImage(icons[index + 13], x + (columnWidth / 2),
							y +  (itemHeight/ 2), Graphics.VCENTER
							| Graphics.HCENTER);
				} else {
					graphics.drawImage(icons[index], x + (columnWidth / 2),
							y +  (itemHeight/ 2), Graphics.VCENTER
							| Graphics.HCENTER);
				}
				
				index++;
				if (index == last) {
					break outer;
				}
			}
							
			y += rowHeight;
		}
		
	}

	protected final void keyPressed(int keyCode) {

		// With the soft key you finish the midlet
		if (keyCode == -6) {
			midlet.notifyDestroyed();
			return;
		}

		if (getGameAction(keyCode) == (Canvas.FIRE)) {
			// Launch the selected item
			try {
				boolean result;
				
				// A type "1" item is invoked by its handler id only when the registry for this
				// MIDlet's class name has a handler with that id; every other item opens its
				// fourth entry, the URL, through platformRequest.
				if ((menuData[selected * 4].compareTo("1") == 0) 
					&& (Registry.getRegistry(midlet.getClass().getName())
							.forID(menuData[selected * 4 + 1], true) != null)) {
					// Firsly try to call native application
					result = Registry.getRegistry(midlet.getClass().getName())
					.invoke(new Invocation(null, null, menuData[selected * 4 + 1]));
				} else { 
					// If it is impossible, call web browser
					result = midlet.platformRequest(menuData[selected * 4 + 3]);	
				}
				
				// True means the launch needs this MIDlet to exit first, so it ends.
				if (result) {
					midlet.notifyDestroyed();
				}
			} catch (IOException e) {
				// The error is shown as an alert, after which the display returns to this canvas.
				Display.getDisplay(midlet).setCurrent(new Alert(null, e.toString(), null, AlertType.ERROR), this);
			}
			return;
		}

		if (getGameAction(keyCode) == Canvas.DOWN) {
			// From the title, DOWN returns to the saved top-row item; otherwise bottom item 10 or
			// 11 leads to 2 or 3 (minus 8), and any other case, bottom item 12 included, leads to
			// 1.
			if (selected == 0) {
				// going down
				if (savedTopIndex != -1) {
					selected = savedTopIndex;
				} else if (savedBottomIndex != -1 && savedBottomIndex != 12) { 
					selected = savedBottomIndex - 8;
				} else {
					selected = 1;
				}
				// Only the top record is cleared here; a saved bottom index stays set.
				savedTopIndex = -1;
			} else if (selected > 9) {
				// we are in the last row
				savedBottomIndex = selected;
				selected = 0;
			} else {
				// move one row down
				selected = selected + 3;
			}
		}

		if (getGameAction(keyCode) == Canvas.UP) {
			// From the title, UP returns to the saved bottom-row item; otherwise top item 1 leads
			// to 12, item 2 or 3 to 10 or 11 (plus 8), and with nothing saved it goes to 10.
			if (selected == 0) {
				// going up
				if (savedBottomIndex != -1) {
					selected = savedBottomIndex;
				} else if (savedTopIndex != -1) {
					if (savedTopIndex == 1) {
						selected = 12;
					} else {
						selected = savedTopIndex + 8;
					}
				} else {
					selected = 10;
				}
				savedBottomIndex = -1;
			} else if (selected < 4) {
				// we are in the first row going to home page
				savedTopIndex = selected;
				selected = 0;
			} else {
				// going up
				selected = selected - 3;
			}
		}
		
		if (getGameAction(keyCode) == Canvas.RIGHT) {
			// Sideways moves drop both saved records and wrap around the 13 items.
			savedTopIndex = -1;
			savedBottomIndex = -1;
			
			selected++;
			if (selected == 13) {
				selected = 0;
			}
		}
		
		if (getGameAction(keyCode) == Canvas.LEFT) {
			savedTopIndex = -1;
			savedBottomIndex = -1;
			
			selected--;
			if (selected == -1) {
				selected = 12;
			}
		}

		// Change the slider settings
		if (selected > 9) {
			// The section changes only when the selection falls outside the items shown. Items 10
			// to 12 need section 2 and the title needs 0. Items 1 to 3 are missing from section 2
			// and items 7 to 9 from section 0, so both switch to 1. Items 4 to 6 appear in all
			// sections.
			section = 2;
		} else if (selected == 0) {
			section = 0;
		} else if ((selected < 4) && (section == 2)) {
			section = 1;
		} else if ((selected > 6) && (section == 0)) {
			section = 1;
		}
				
		repaint();
		return;
	}

	

}
