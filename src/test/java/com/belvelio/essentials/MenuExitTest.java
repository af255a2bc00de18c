package com.belvelio.essentials;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit from the main menu ends the MIDlet, so it runs in an emulator of its own.
 */
public class MenuExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		final Midlet midlet = GameTest.start();
		GameTest.press(-3);
		GameTest.press(-7);
		GameTest.waitFor("the menu", () -> GameTest.display.getCurrent() instanceof List);
		final List menu = (List) GameTest.display.getCurrent();
		menu.setSelectedIndex(1, true);
		GameTest.display.commandAction(List.SELECT_COMMAND, menu);
		GameTest.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
