/*
 * Holds one run of the game: the player, a scrolling background and arrays of enemies, hazards and
 * boosts, with score, level and lives in static fields. startGame resets the run, starts a Timer
 * running a SpawnTask once, and builds level one through nextLevel and spawnLevel. Each level sets
 * the scroll speed and object counts and places every object off the right edge at a random
 * height. render paints and also handles collisions, score, lives and the high score; advance
 * moves objects left and recycles them; animate steps sprite frames.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.Assets;
import com.belvelio.essentials.GameScreen;

public final class GameWorld {

	private int screenHeight = GameUtil.screenHeight;
	private int screenWidth = GameUtil.screenWidth;
	private int scale;
	/**
	 * Period in milliseconds for the SpawnTask, which first runs 100 ms after startGame.
	 */
	int timerPeriod = 30;
	private static int score;
	private static int highScore;
	private static String highScoreText;
	private static int level = 1;

	private Timer timer;

	GameScreen screen;
	public Player player;
	private BackgroundScroller background;
	private Enemy[] enemies;
	private Hazard[] hazards;
	private Boost[] boosts;

	public static Sprite pointsSprite;
	public static Sprite nitrousSprite;
	public static Sprite enemySprite;
	public static int enemyCount = 5;
	public static int boostCount = 5;
	public static int hazardCount;
	public static int baseSpeed;
	static int turboBarWidth = 0;
	public static int boostSpeed;
	static int bonusTimer = 0;
	private static Sprite lifeSprite;
	/**
	 * Five life slots; a false slot is drawn as a gap.
	 */
	private static boolean[] lifeSlots = { true, true, true, true, true };
	private static int[] lifeFrames = { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * Sprites are loaded with scale / 15, 16 on a 240x320 screen, and enemies with twice that.
	 */
	public GameWorld(final GameScreen screen) {
		this.screen = screen;
		if (screenWidth < screenHeight) {
			scale = screenWidth;
		} else {
			scale = screenHeight;
		}

		pointsSprite = GameUtil.loadSprite("/images/game/points.png", 1, 1, scale / 15, scale / 15);
		nitrousSprite = GameUtil.loadSprite("/images/game/nitrous.png", 1, 3, scale / 15, scale / 15);
		enemySprite = GameUtil.loadSprite("/images/game/enemy.png", 1, 2, 2 * scale / 15, 2 * scale / 15);
		lifeSprite = GameUtil.loadSprite("/images/game/life.png", 1, 8, scale / 15, scale / 15);

		// Lists frames 0 to 7 in order for nextFrame to step through and wrap.
		lifeSprite.setFrameSequence(lifeFrames);
		player = new Player(this);

		background = new BackgroundScroller(this);
	}

	public final void startGame() {

		score = 0;
		// Zero because nextLevel raises it to 1 before choosing the layout.
		level = 0;
		highScoreText = SettingsStore.getSetting("HIGH_SCORE");

		// An empty stored value means no high score yet; one that fails to parse is printed and
		// leaves highScore as it was.
		if (highScoreText.length() == 0) {
			highScore = 0;
		} else {
			try {
				highScore = Integer.parseInt(highScoreText);
			} catch (final Exception error) {
				error.printStackTrace();
			}
		}

		player.reset();

		// The timer is made once and reused across restarts, so only one SpawnTask is scheduled.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new SpawnTask(this), 100, timerPeriod);
		}
		nextLevel();

		for (int i = 0; i < lifeSlots.length; i++) {
			lifeSlots[i] = true;
		}
	}

	/**
	 * Each row gives speed, hazards, enemies and boosts; from level 10 on the last row repeats.
	 */
	public final void nextLevel() {
		level = level + 1;

		if (level == 1) {
			spawnLevel(2, 2, 4, 1);
		} else if (level == 2) {
			spawnLevel(3, 3, 5, 2);
		} else if (level == 3) {
			spawnLevel(2, 4, 6, 1);
		} else if (level == 4) {
			spawnLevel(3, 2, 5, 2);
		} else if (level == 5) {
			spawnLevel(4, 4, 4, 1);
		} else if (level == 6) {
			spawnLevel(4, 3, 5, 2);
		} else if (level == 7) {
			spawnLevel(2, 2, 6, 1);
		} else if (level == 8) {
			spawnLevel(3, 4, 5, 2);
		} else if (level == 9) {
			spawnLevel(2, 2, 4, 2);
		} else if (level >= 10) {
			spawnLevel(2, 4, 4, 1);
		}
		turboBarWidth = 0;
	}

	/**
	 * The static counts are set first because render, animate and advance loop over them; the
	 * parameters shadow those fields. Each object gets x between one and two screen widths, so it
	 * starts off screen to the right, and y kept an edgeMargin plus a points-sprite height from
	 * top and bottom.
	 */
	private void spawnLevel(final int speed, final int hazardCount, final int enemyCount, final int boostCount) {
		GameWorld.baseSpeed = speed;
		GameWorld.hazardCount = hazardCount;
		GameWorld.enemyCount = enemyCount;
		GameWorld.boostCount = boostCount;

		int[] x;
		int[] y;

		enemies = null;
		enemies = new Enemy[enemyCount];

		for (int i = 0; i < enemyCount; i++) {
			enemies[i] = new Enemy(this);
		}

		x = new int[GameWorld.enemyCount];
		y = new int[GameWorld.enemyCount];

		x = GameUtil.fillRandom(x, screenWidth, screenWidth * 2);
		y = GameUtil.fillRandom(y, Assets.edgeMargin
				+ GameWorld.pointsSprite.getHeight(), screenHeight
				- Assets.edgeMargin - GameWorld.pointsSprite.getHeight());

		for (int i = 0; i < enemyCount; i++) {
			enemies[i].place(x[i], y[i]);
		}

		hazards = null;
		hazards = new Hazard[GameWorld.hazardCount];

		for (int i = 0; i < GameWorld.hazardCount; i++) {
			hazards[i] = new Hazard(this);
		}

		x = new int[GameWorld.hazardCount];
		y = new int[GameWorld.hazardCount];

		x = GameUtil.fillRandom(x, screenWidth, screenWidth * 2);
		y = GameUtil.fillRandom(y, Assets.edgeMargin
				+ GameWorld.pointsSprite.getHeight(), screenHeight
				- Assets.edgeMargin - GameWorld.pointsSprite.getHeight());

		for (int i = 0; i < GameWorld.hazardCount; i++) {
			hazards[i].place(x[i], y[i]);
		}

		boosts = null;
		boosts = new Boost[boostCount];

		for (int i = 0; i < GameWorld.boostCount; i++) {
			boosts[i] = new Boost(this);
		}

		x = new int[GameWorld.boostCount];
		y = new int[GameWorld.boostCount];

		x = GameUtil.fillRandom(x, screenWidth, screenWidth * 2);
		y = GameUtil.fillRandom(y, Assets.edgeMargin
				+ GameWorld.pointsSprite.getHeight(), screenHeight
				- Assets.edgeMargin - GameWorld.pointsSprite.getHeight());

		for (int i = 0; i < GameWorld.boostCount; i++) {
			boosts[i].place(x[i], y[i]);
		}
	}

	public final void render(final Graphics g) {

		background.drawBackground(g);

		for (int i = 0; i < enemyCount; i++) {
			enemies[i].sprite.setPosition(enemies[i].x, enemies[i].y);
			enemies[i].sprite.paint(g);

			// Collisions test the bounding boxes: MicroEmulator's pixel-level test reads the wrong
			// area of any frame but the first and throws.
			// The hit flag makes each enemy count once. Each enemy is worth 2 points, so a level
			// up comes at every 50th enemy.
			if (enemies[i].sprite.collidesWith(player.sprite, false) && !enemies[i].hit) {
				enemies[i].hit = true;
				score = score + 2;
				screen.midlet.objsound.playEffect(4);
				// Only the state changes here; render does not call nextLevel.
				if (score % 100 == 0) {
					GameScreen.state = 3;
				}
			}
		}

		for (int i = 0; i < GameWorld.hazardCount; i++) {
			hazards[i].sprite.setPosition(hazards[i].x, hazards[i].y);
			hazards[i].sprite.paint(g);

			// The hit flag is set in any state, so a hazard touched while paused cannot cost a
			// life later; advance recycles hazards only off screen, so a hit one scrolls on
			// harmless.
			if (hazards[i].sprite.collidesWith(player.sprite, false) && !hazards[i].hit) {
				hazards[i].hit = true;
				if (GameScreen.state == 1) {
					// While the last slot is full, a hit empties the leftmost full slot. The fifth
					// hit empties the last slot and the sixth ends the game.
					if (lifeSlots[lifeSlots.length - 1]) {
						for (int j = 0; j < lifeSlots.length; j++) {
							if (lifeSlots[j]) {
								lifeSlots[j] = false;
								break;
							}
						}
						screen.midlet.objsound.playEffect(6);
					} else {
						GameScreen.state = 4;
						screen.midlet.objsound.stop();
						screen.midlet.objsound.playEffect(3);
						Display.getDisplay(screen.midlet).vibrate(1000);
						// Saved as a decimal string, only when beaten.
						if (score > highScore) {
							highScore = score;
							SettingsStore.setSetting("HIGH_SCORE", "" + highScore);
						}
					}
				}
			}
		}

		for (int i = 0; i < GameWorld.boostCount; i++) {
			boosts[i].sprite.setPosition(boosts[i].x, boosts[i].y);
			boosts[i].sprite.paint(g);

			if (boosts[i].sprite.collidesWith(player.sprite, false) && !boosts[i].hit) {
				boosts[i].hit = true;
				Player.stage = 2;
				bonusTimer = 0;
				turboBarWidth = SpawnTask.maxTurbo / 2;
				screen.midlet.objsound.playEffect(5);

			}
		}

		player.paint(g);

		paintLives(g);

		g.setColor(25, 25, 25);

		// The turbo bar starts right after its label and is 7 px tall.
		if (GameScreen.state != 4) {
			g.drawString("SCORE :" + score, 1, Assets.edgeMargin + 2, Graphics.TOP | Graphics.LEFT);
			g.setColor(25, 25, 25);
			g.drawString("TURBO :", 2, Assets.edgeMargin + screen.font.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 0, 0);
			g.fillRect(screen.font.stringWidth("TURBO :"), Assets.edgeMargin
					+ screen.font.getHeight()
					+ (screen.font.getHeight() / 2), turboBarWidth, 7);
		}

		if (GameScreen.state == 4) {
			g.drawString("Your score:" + score, 0, screenHeight
					- Assets.edgeMargin - screen.font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			// Right-aligned by subtracting the text's own width from the screen width.
			g.drawString("High Score:" + highScore, screenWidth
					- screen.font.stringWidth("High Score:" + highScore),
					screenHeight - Assets.edgeMargin - screen.font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintLives(final Graphics g) {
		// Right-aligned row: with 16 px sprites on a 240 px screen it starts at 160. x advances
		// for empty slots too, so remaining lives keep their places.
		int lifeX = screenWidth - lifeSlots.length * lifeSprite.getWidth();
		final int lifeY = Assets.edgeMargin + lifeSprite.getHeight() / 2;

		for (int i = 0; i < lifeSlots.length; i++) {
			if (lifeSlots[i]) {
				lifeSprite.setPosition(lifeX, lifeY);
				lifeSprite.paint(g);
			}
			lifeX += lifeSprite.getWidth();
		}

	}

	final void animate() {
		player.animate();
		lifeSprite.nextFrame();

		for (int i = 0; i < enemyCount; i++) {
			enemies[i].sprite.nextFrame();
		}
		for (int i = 0; i < GameWorld.hazardCount; i++) {
			hazards[i].sprite.nextFrame();
		}
		for (int i = 0; i < GameWorld.boostCount; i++) {
			boosts[i].sprite.nextFrame();
		}
	}

	/**
	 * Objects move left by baseSpeed plus boostSpeed per call, 2 px at level 1 with no boost.
	 * Enemies and boosts respawn once fully past the left edge or once collected; hazards only
	 * once off screen.
	 */
	final void advance() {
		player.move();
		background.scroll();
		for (int i = 0; i < GameWorld.enemyCount; i++) {
			enemies[i].x = enemies[i].x - GameWorld.baseSpeed - boostSpeed;
			if (enemies[i].x < -enemies[i].sprite.getWidth() || enemies[i].hit) {
				enemies[i].respawn();
			}
		}
		for (int i = 0; i < GameWorld.hazardCount; i++) {
			hazards[i].x = hazards[i].x - GameWorld.baseSpeed - boostSpeed;
			if (hazards[i].x < -hazards[i].sprite.getWidth()) {
				hazards[i].respawn();
			}
		}

		for (int i = 0; i < GameWorld.boostCount; i++) {
			boosts[i].x = boosts[i].x - GameWorld.baseSpeed - boostSpeed;
			if (boosts[i].x < -boosts[i].sprite.getWidth() || boosts[i].hit) {
				boosts[i].respawn();
			}
		}
	}
}
