package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.GameScreen;

/**
 * Two screen-sized copies of the background sit side by side and scroll left together. Each copy
 * jumps to the right of the other once it is fully off screen, giving an endless strip.
 */
public final class BackgroundScroller {

	private Sprite[] sprites;
	private int count = 2;
	private int[] xOffsets;
	private int[] yOffsets;
	private int screenHeight = GameUtil.screenHeight;
	private int screenWidth = GameUtil.screenWidth;
	private Image backgroundImage;

	public BackgroundScroller(final GameWorld world) {

		try {
			backgroundImage = GameUtil.scaleImage(Image.createImage("/images/game/g_background.png"), screenWidth, screenHeight);
		} catch (final IOException error) {
			error.printStackTrace();
		}

		createSprites();
		layout();
	}

	private void createSprites() {
		sprites = new Sprite[count];
		for (int i = 0; i < count; i++) {
			sprites[i] = new Sprite(backgroundImage, backgroundImage.getWidth(),
					backgroundImage.getHeight());
		}
	}

	/**
	 * Offsets start at 0 and one image width, so the two copies abut.
	 */
	private void layout() {
		count = 2;
		xOffsets = new int[count];
		yOffsets = new int[count];
		int x = 0;

		for (int i = 0; i < count; i++) {
			xOffsets[i] = x;
			x += backgroundImage.getWidth();
			yOffsets[i] = 0;
		}
	}

	public final void drawBackground(final Graphics g) {
		sprites[0].setFrame(0);
		sprites[0].setPosition(xOffsets[0], yOffsets[0]);
		sprites[0].paint(g);

		sprites[1].setFrame(0);
		sprites[1].setPosition(xOffsets[1], yOffsets[1]);
		sprites[1].paint(g);
	}

	/**
	 * Moves only while running, by baseSpeed plus boostSpeed per call.
	 */
	final void scroll() {
		if (GameScreen.state == 1) {
			xOffsets[0] = xOffsets[0] - GameWorld.baseSpeed
					- GameWorld.boostSpeed;
			xOffsets[1] = xOffsets[1] - GameWorld.baseSpeed
					- GameWorld.boostSpeed;

			// Jumps two widths right, keeping any overshoot past -screenWidth so the copies still
			// abut. For example, on a 240 px screen an offset of -242 becomes 238.
			if (xOffsets[0] <= -screenWidth) {
				xOffsets[0] += 2 * screenWidth;
			}
			if (xOffsets[1] <= -screenWidth) {
				xOffsets[1] += 2 * screenWidth;
			}
		}
	}

}
