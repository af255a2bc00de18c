package com.belvelio.essentials;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import vserv.VservAdBanner;

/**
 * The MIDlet the phone starts. The first startApp builds the sound, the ad banner and the game
 * screen and starts a game; a later startApp shows the same screen again.
 */
public final class Midlet extends MIDlet implements CommandListener {

	/**
	 * The ad service's banner image, null while no ad is loaded.
	 */
	public static Image adImgV;
	public Sound objsound;
	public VservAdBanner vservAdBanner;
	private GameScreen screen;
	private List menu;

	protected final void startApp() {
		if (screen == null) {
			objsound = new Sound();
			vservAdBanner = new VservAdBanner();
			screen = new GameScreen(this);
			screen.restart();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
		objsound.stop();
	}

	/**
	 * The main menu: Continue goes back to the paused game, Exit ends the MIDlet.
	 */
	public final void showMenu() {
		if (menu == null) {
			menu = new List("Menu", List.IMPLICIT, new String[] { "Continue", "Exit" }, null);
			menu.setCommandListener(this);
		}
		Display.getDisplay(this).setCurrent(menu);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (menu.getSelectedIndex() == 0) {
			Display.getDisplay(this).setCurrent(screen);
		} else {
			destroyApp(true);
			notifyDestroyed();
		}
	}
}
