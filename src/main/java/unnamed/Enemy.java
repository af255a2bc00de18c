/*
 * An enemy placed off the right edge of the screen. respawn picks x in [screenWidth,
 * 2*screenWidth) and y between the margin plus the sprite height at either end, then resets hit
 * through place. The screen size is taken from GameUtil at construction.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.Assets;

public final class Enemy {
    // Screen dimensions
    private int screenHeight                                  = GameUtil.screenHeight;
    private int screenWidth                                   = GameUtil.screenWidth;

    // Enemy properties
    public int x;
    public int y;

    /**
     * Refers to the Sprite in GameWorld.pointsSprite, so every instance shares it, and each
     * constructor call sets the same one-frame sequence on it.
     */
    Sprite sprite                                             = GameWorld.pointsSprite;
    public boolean hit;

    // Frame data
    private int[] frameSequence                               =  { 0 };

    public Enemy(GameWorld context) {
	    this.sprite.setFrameSequence(frameSequence);
    }

    final void place(int x, int y) {
        this.hit            = false;
        this.x              = x;
        this.y              = y;
    }

    /**
     * This method is responsible for selecting
     * where the next enemy spawns from.
     */
    final void respawn() {
        // Sets a range for random entries
        int[] x = new int[GameWorld.enemyCount];
        int[] y = new int[GameWorld.enemyCount];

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

        // Draws enemyCount unique values for each axis but keeps only the first.
        place(x[0], y[0]);
    }
}
