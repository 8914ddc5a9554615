package com.pelvazo.community;

import static com.pelvazo.PelvaZoPhone.choose;
import static com.pelvazo.PelvaZoPhone.type;
import static com.pelvazo.PelvaZoPhone.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.microemu.device.impl.ButtonName.*;
import static testkit.Phone.press;

import org.junit.Test;

import gui.core.base.view.View;
import kit.ui.core.display.UiManager;

/** Issue 7, job 1: lyrics search by phrase, the lyrics view, font size, translation. */
public class LyricsByPhraseTest extends AtHome {

	@Test
	public void phraseResultsThenLyricsInLargeTextThenSpanish() {
		choose("Community");
		choose("Words");
		type("HARBOUR");
		choose("[Search]");
		String results = waitShown("Lyrics found");
		assertTrue(results, flat(results).contains("The Lanterns - Paper Boats: Send them down the harbour light"));

		choose("Paper Boats");
		String lyrics = waitShown("Fold the morning");
		assertTrue(lyrics, flat(lyrics).startsWith("Paper Boats The Lanterns Fold the morning into paper boats") && flat(lyrics).contains("Every wave a slow goodnight"));

		press(SOFT1);
		choose("Large text");
		View view = (View) UiManager.current().findById("lyricsview");
		assertEquals("large", view.fontSize);

		press(SOFT1);
		choose("Translate");
		waitShown("may not be exact");
		press(SOFT1);
		waitShown("Translate to");
		choose("Spanish");
		String spanish = flat(waitShown("Dobla la"));
		assertTrue(spanish, spanish.contains("Dobla la ma\u00f1ana en barcos de papel") && spanish.contains("Cada ola unas buenas noches lentas"));

		back();
		waitShown("Lyrics found");
	}
}
