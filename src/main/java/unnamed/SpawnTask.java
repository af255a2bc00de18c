package unnamed;

import java.util.TimerTask;

import com.belvelio.essentials.GameScreen;

/**
 * The game loop, run by GameWorld's timer every timerPeriod ms. While running it moves and animates
 * the world and drains the turbo bar; in level up it holds the overlay for a while, then builds the
 * next level and waits in the ready state. Every tick repaints, so the overlays show.
 */
public final class SpawnTask extends TimerTask {

	/**
	 * Full width of the turbo bar in pixels.
	 */
	public static int maxTurbo = GameUtil.screenWidth / 2;
	private GameWorld world;
	private int levelUpTicks = 0;

	public SpawnTask(final GameWorld world) {
		this.world = world;
	}

	public final void run() {
		if (GameScreen.state == 1) {
			world.advance();
			world.animate();

			// A boost scrolls faster by the base speed while the bar lasts, losing a pixel every
			// fourth tick. An empty bar ends the boost.
			if (Player.stage == 2 && GameWorld.turboBarWidth > 0) {
				GameWorld.boostSpeed = GameWorld.baseSpeed;
				GameWorld.bonusTimer++;
				if (GameWorld.bonusTimer % 4 == 0) {
					GameWorld.turboBarWidth--;
				}
			} else {
				Player.stage = 1;
				GameWorld.boostSpeed = 0;
			}
		} else if (GameScreen.state == 3) {
			// The level-up overlay stays up for about two seconds.
			levelUpTicks++;
			if (levelUpTicks * world.timerPeriod >= 2000) {
				levelUpTicks = 0;
				world.nextLevel();
				GameScreen.state = 2;
			}
		}
		world.screen.refresh();
	}
}
