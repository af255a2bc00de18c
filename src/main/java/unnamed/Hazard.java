/*
 * A hazard that waits off the right edge of the screen. respawn draws a random x between one and
 * two screen widths and a random y inside the vertical margins, then stores them and clears
 * hit. The screen size is copied from GameUtil when an instance is made.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.Assets;

public final class Hazard {
    // Screen dimensions
    private int screenHeight                                  = GameUtil.screenHeight;
    private int screenWidth                                   = GameUtil.screenWidth;

    // Hazard properties
    public int x;
    public int y;

    /**
     * Refers to the Sprite held in GameWorld.enemySprite, so every instance shares one object and
     * the frame sequence set in the constructor applies to all of them.
     */
    Sprite sprite                                             = GameWorld.enemySprite;
    public boolean hit;

    // Frame data
    private int[] frameSequence                               =  { 0, 1 };

    public Hazard(GameWorld context) {
	    this.sprite.setFrameSequence(frameSequence);
    }

    final void place(int x, int y) {
        this.hit            = false;
        this.x              = x;
        this.y              = y;
    }

    /**
     * This method is responsible for selecting
     * where the next hazard spawns from.
     */
    final void respawn() {
        // Sets a range for random entries
        int[] x = new int[GameWorld.hazardCount];
        int[] y = new int[GameWorld.hazardCount];

        // Randomly selects an X position
        x = GameUtil.fillRandom(
            x,
            screenWidth,
            screenWidth * 2
        );

        // Randomly selects a Y
        y = GameUtil.fillRandom(
            y,
            (Assets.edgeMargin + sprite.getHeight()),
            (screenHeight - Assets.edgeMargin - sprite.getHeight())
        );

        // Only the first of the hazardCount distinct values is used.
        place(x[0], y[0]);
    }
}
