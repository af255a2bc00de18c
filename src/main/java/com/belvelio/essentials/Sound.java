package com.belvelio.essentials;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds, the WAV resources /sounds/N.wav: 2 start, 3 game over, 4 points, 5
 * boost, 6 hazard hit and 20 the key click. A phone or emulator with no audio throws from the media
 * calls; the sound is then skipped and the game goes on silent.
 */
public class Sound {

	private Player player;

	/**
	 * Plays an effect in place of whatever is playing.
	 */
	public void playEffect(final int effect) {
		stop();
		play(effect);
	}

	/**
	 * Plays a sound over whatever is playing.
	 */
	public void play(final int sound) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/sounds/" + sound + ".wav"), "audio/x-wav");
			player.start();
		} catch (final Exception error) {
			// No audio here: stay silent.
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
