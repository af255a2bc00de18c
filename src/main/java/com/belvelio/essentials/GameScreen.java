/*
 * Full-screen MIDP canvas that draws a GameWorld, layers banners, footers and overlay images on
 * top, and turns key and pointer input into changes of the shared static state. State 2 shows the
 * ready overlay and waits for any input, 1 is play, 0 draws the pause image, 3 the level-up image
 * and 4 the game-over image; GameWorld reads and sets the same field. A three-slot selection moves
 * between a top banner, the game and a bottom banner, and landing on a banner pauses play.
 */
package com.belvelio.essentials;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;
import unnamed.GameWorld;
import unnamed.Player;

public final class GameScreen extends
		Canvas {

	private int height = GameUtil.screenHeight;
	private int width = GameUtil.screenWidth;
	public Midlet midlet;
	public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	/**
	 * Shared with GameWorld and BackgroundScroller, which read it to decide whether to scroll,
	 * score or end the game.
	 */
	public static int state = 2; // runstate
	private int lastState = 0;
	private int lastIndex = 2;
	private int upIndex = 1;
	private int downIndex = 2;

	/**
	 * Exactly one slot is true: 0 is the top banner, 1 the game, lastIndex the bottom banner.
	 */
	private boolean[] buttonSelected = { false, true, false };

	private static int phase = 1;

	private int minSize;
	private int maxSize;

	private GameWorld world;
	private static Image pauseImage;
	private static Image readyImage;
	private static Image gameOverImage;
	private static Image levelUpImage;

	/**
	 * Moves the selected slot one step, wrapping at the ends. Each loop scans against the
	 * direction of movement, so the slot it has just turned on lies behind the scan and the else
	 * branch never clears it. Example: {false,true,false} up gives {true,false,false}; up again
	 * wraps to {false,false,true}.
	 */
	private void moveSelection(final int direction) {
		int currentSelectedIndex;

		if (direction == upIndex) {
			for (currentSelectedIndex = 0; currentSelectedIndex <= lastIndex; currentSelectedIndex++) {
				if (buttonSelected[currentSelectedIndex]) {
					buttonSelected[currentSelectedIndex] = false;
					if (currentSelectedIndex != 0) {
						buttonSelected[currentSelectedIndex - 1] = true;
					} else {
						// Pushing the index past lastIndex ends the loop before it reaches and
						// clears the slot just set.
						currentSelectedIndex = lastIndex + 1;
						buttonSelected[lastIndex] = true;
					}
				} else {
					buttonSelected[currentSelectedIndex] = false;
				}
			}
		}

		if (direction == downIndex) {
			for (currentSelectedIndex = lastIndex; currentSelectedIndex >= 0; currentSelectedIndex--) {
				if (buttonSelected[currentSelectedIndex]) {
					buttonSelected[currentSelectedIndex] = false;

					if (currentSelectedIndex != lastIndex) {
						buttonSelected[currentSelectedIndex + 1] = true;
					} else {
						// Same for the downward wrap: -1 ends the loop before slot 0 would be
						// cleared.
						currentSelectedIndex = -1;
						buttonSelected[0] = true;
					}
				} else {
					buttonSelected[currentSelectedIndex] = false;
				}
			}
		}
	}

	private void selectOnly(final int index) {
		for (int j = 0; j < buttonSelected.length; j++) {
			if (j == index) {
				buttonSelected[j] = true;
			} else {
				buttonSelected[j] = false;
			}
		}
	}

	GameScreen(final Midlet midlet) {
		this.midlet = midlet;
		// Full-screen mode goes first so getWidth and getHeight report the whole display.
		setFullScreenMode(true);
		ready = true;
		final int scalar = 5;

		width = getWidth();
		height = getHeight();

		if (width < height) {
			minSize = width;
			maxSize = height;
		} else {
			minSize = height;
			maxSize = width;
		}

		// Published before new GameWorld below, because GameWorld and BackgroundScroller copy
		// GameUtil's screen size into their fields when they are built.
		GameUtil.screenWidth = width;
		GameUtil.screenHeight = height;

		// GameWorld lays out its score text with this font.
		if (GameUtil.screenHeight < 220) {
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_SMALL);
		} else {
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE);
		}

		world = new GameWorld(this);
		// Overlays are 5/6 of the short side wide and 5/16 of the long side tall, so 200x100 on
		// 240x320. Each load has its own try, so one failing image does not stop the rest; a
		// failed one keeps its previous value.
		try {
			pauseImage = GameUtil
					.scaleImage(Image.createImage("/images/game/pause.png"),
							(scalar * minSize) / 6, (scalar * maxSize) / 16);
		} catch (final java.io.IOException error) {
			error.printStackTrace();
		}

		try {
			readyImage = GameUtil.scaleImage(Image
					.createImage("/images/game/ready.png"), minSize, minSize);
		} catch (final java.io.IOException error) {
			error.printStackTrace();
		}

		try {
			gameOverImage = GameUtil
					.scaleImage(Image
							.createImage("/images/game/game_over.png"),
							(scalar * minSize) / 6, (scalar * maxSize) / 16);
		} catch (final java.io.IOException error) {
			error.printStackTrace();
		}
		try {
			levelUpImage = GameUtil.scaleImage(Image
					.createImage("/images/game/level_up.png"),
					(scalar * minSize) / 6, (scalar * maxSize) / 16);
		} catch (final java.io.IOException error) {
			error.printStackTrace();
		}

	}

	/**
	 * Back to the ready overlay; GameWorld resets score, level, lives and the player.
	 */
	public final void restart() {
		state = 2;
		phase = 1;
		world.startGame();
	}

	/**
	 * Leaving the screen pauses play unless it is over, and sound always stops.
	 */
	protected final void hideNotify() {
		super.hideNotify();
		if (state != 4) {
			pauseGame();
		}
		this.midlet.objsound.stop();
	}

	/**
	 * Drawn back to front: world, banners, footers, then at most one centered overlay; state 1 has
	 * none.
	 */
	protected final void paint(final Graphics g) {
		// Gameplay
		if (phase == 1) {
			paintWorld(g);
			paintBanners(g);
			paintRightFooter(g);
			paintLeftFooter(g);

			if (state == 2) {
				paintReady(g);
			} else if (state == 0) {
				paintPause(g);
			} else if (state == 3) {
				paintLevelUp(g);
			} else if (state == 4) {
				paintGameOver(g);
			}
		}
		if (phase == 3) {
			paintWorld(g);
			paintBanners(g);
			paintRightFooter(g);
			paintLeftFooter(g);

			if (state == 2) {
				paintReady(g);
			} else if (state == 0) {
				paintPause(g);
			} else if (state == 3) {
				paintLevelUp(g);
			} else if (state == 4) {
				paintGameOver(g);
			}
		}
	}

	private void paintWorld(final Graphics g) {
		world.render(g);
	}

	private void paintBanners(final Graphics g) {

		// The top banner is anchored by its bottom edge at y = edgeMargin, so it ends at that
		// line; the bottom one hangs from height - edgeMargin.
		if (Midlet.adImgV != null) {
			g.drawImage(Midlet.adImgV, 0,
					Assets.edgeMargin, Graphics.BOTTOM | Graphics.LEFT);

		} else {
			g.drawImage(Assets.adFallbackImage, 0,
					Assets.edgeMargin, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (Midlet.adImgV != null) {
			g.drawImage(Midlet.adImgV, 0,
					height - Assets.edgeMargin, Graphics.TOP
							| Graphics.LEFT);
		} else {
			g.drawImage(Assets.adFallbackImage, 0,
					height - Assets.edgeMargin, Graphics.TOP
							| Graphics.LEFT);
		}

		// The selector is drawn over the selected banner; the middle slot draws none.
		if (buttonSelected[0]) {
			g.drawImage(Assets.selectorImage, 0,
					Assets.edgeMargin, Graphics.BOTTOM | Graphics.LEFT);
		} else if (buttonSelected[lastIndex]) {
			g.drawImage(Assets.selectorImage, 0, height
					- Assets.edgeMargin, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintReady(final Graphics g) {
		g.drawImage(GameScreen.readyImage, width / 2, height / 2,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	private void paintPause(final Graphics g) {
		g.drawImage(pauseImage, width / 2, height / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	private void paintLevelUp(final Graphics g) {
		g.drawImage(levelUpImage, width / 2, height / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	private void paintLeftFooter(final Graphics g) {
		// Both footers take their top from the right footer's height, so they sit on one line.
		g.drawImage(Assets.leftFooterImage, 0, height
				- Assets.rightFooterImage.getHeight(), Graphics.TOP
				| Graphics.LEFT);
	}

	private void paintGameOver(final Graphics g) {
		g.setColor(255, 255, 255);
		g.drawImage(gameOverImage, width / 2, height / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	/**
	 * serviceRepaints blocks until the pending paint has run.
	 */
	public final void refresh() {
		repaint();
		serviceRepaints();
	}

	private boolean ready;

	private void paintRightFooter(final Graphics g) {
		g.drawImage(Assets.rightFooterImage, width, height
				- Assets.rightFooterImage.getHeight(), Graphics.TOP
				| Graphics.RIGHT);
	}

	private void pauseGame() {
		if (state != 4) {
			state = 0;
			this.midlet.objsound.stop();
		}
	}

	/**
	 * Resumes only from pause or ready, and moves the selection back to the game.
	 */
	private void startGame() {
		if (state == 0 || state == 2) {
			selectOnly(1);
			state = 1;
			this.midlet.objsound.playEffect(2);
		}
	}

	/**
	 * On the ready overlay any key only starts play and its own action is skipped.
	 */
	public final void keyPressed(final int keyCode) {
		if (ready) {
			if (phase == 1) {
				if (state == 2) {
					state = 1;
					this.midlet.objsound.playEffect(2);
				} else {
					/*
					 * Resolve menu navigation here
					 */
					switch (keyCode) {
					// -6 toggles pause, -7 opens the menu, -1 and -2 move the selection, -5
					// activates it; -3 and -4 do nothing.
					case -6:
						togglePause();
						break;
					case -7:
						showMainMenu();
						break;
					case -1:
						moveSelection(upIndex);
						// Landing on a banner pauses; landing on the game resumes, though
						// startGame does nothing during level-up or game over.
						if (buttonSelected[0] || buttonSelected[lastIndex]) {
							pauseGame();
						}
						if (buttonSelected[1]) {
							startGame();
						}
						break;
					case -2:
						moveSelection(downIndex);
						if (buttonSelected[0] || buttonSelected[lastIndex]) {
							pauseGame();
						}
						if (buttonSelected[1]) {
							startGame();
						}
						break;
					case -5:
						this.midlet.objsound.play(20);
						// On the game slot, game over restarts; otherwise the player is pushed up
						// and keyReleased lowers it again.
						if (buttonSelected[0]) {
							openPromoOrSite();
							pauseGame();
						} else if (buttonSelected[lastIndex]) {
							openPromoOrSiteFallback();
							pauseGame();
						} else if (buttonSelected[1]) {
							if (state == 4) {
								restart();
							} else {
								Player.moveUp();
								startGame();
							}
						}
						break;
					case -4:
						break;
					case -3:
						break;
					}
				}
			}
		}
	}

	/**
	 * Pairs with the Player.moveUp issued on press.
	 */
	public final void keyReleased(final int keyCode) {
		if (ready) {
			if (phase == 1) {
				if (state == 1) {
					Player.moveDown();
				}
			}
		}

	}

	private void togglePause() {
		if (state == 0) {
			startGame();
		} else {
			pauseGame();
		}
	}

	/**
	 * Shows the banner when it has loaded, otherwise asks the platform to open the site; a failed
	 * request is only printed.
	 */
	private void openPromoOrSite() {
		if (midlet.vservAdBanner.loaded) {
			midlet.vservAdBanner.show();
		} else {
			try {
				midlet.platformRequest("http://www.developer.example");
			} catch (final ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void openPromoOrSiteFallback() {
		if (midlet.vservAdBanner.loaded) {
			midlet.vservAdBanner.show();
		} else {
			try {
				midlet.platformRequest("http://www.developer.example");
			} catch (final ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zones are tested in order, so the footer corners win over the bottom banner strip. A tap on
	 * a banner strip selects it and reuses the -5 key path.
	 */
	public final void pointerPressed(final int x, final int y) {
		if (ready) {
			this.midlet.objsound.play(20);

			if (phase == 1) {
				if (state == 2) {
					state = 1;
					this.midlet.objsound.playEffect(2);
				} else {
					if (x > width - Assets.rightFooterImage.getWidth() && y > height - Assets.rightFooterImage.getHeight()) {
						// the menu button reacts on release
					} else if (x < Assets.leftFooterImage.getWidth() && y > height - Assets.rightFooterImage.getHeight()) {
						togglePause();
					} else if (y < Assets.edgeMargin) {
						selectOnly(0);
						keyPressed(-5);
					} else if (y >= height - Assets.edgeMargin) {
						selectOnly(lastIndex);
						keyPressed(-5);
					} else if (state == 4) {
						restart();
					} else {
						startGame();
						Player.moveUp();
						selectOnly(1);
					}
				}
			}
		}
	}

	/**
	 * Release over the bottom-right footer opens the menu; any other release in play, pause or
	 * game over lowers the player.
	 */
	public final void pointerReleased(final int x, final int y) {
		if (ready) {
			if (phase == 1 && (state == 1 || state == 4 || state == 0)) {
				if (x > width - Assets.rightFooterImage.getWidth() && y > height - Assets.rightFooterImage.getHeight()) {
					showMainMenu();
					return;
				}
				Player.moveDown();
			}
		}
	}

	protected final void pointerDragged(final int x, final int y) {
	}

	private void showMainMenu() {
		pauseGame();
		midlet.showMenu();
		this.midlet.objsound.stop();

	}

}
