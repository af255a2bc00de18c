/*
 * A nitrous boost placed off the right edge of the screen, the third kind beside Enemy and Hazard.
 * Every instance shares GameWorld.nitrousSprite and cycles its three frames. respawn picks x in
 * [screenWidth, 2*screenWidth) and y inside the margins, then resets hit through place.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.Assets;

public final class Boost {
    private int screenHeight                                  = GameUtil.screenHeight;
    private int screenWidth                                   = GameUtil.screenWidth;

    public int x;
    public int y;
    Sprite sprite                                             = GameWorld.nitrousSprite;
    public boolean hit;

    private int[] frameSequence                               =  { 0, 1, 2 };

    public Boost(GameWorld context) {
	    this.sprite.setFrameSequence(frameSequence);
    }

    final void place(int x, int y) {
        this.hit            = false;
        this.x              = x;
        this.y              = y;
    }

    final void respawn() {
        int[] x = GameUtil.fillRandom(new int[GameWorld.boostCount], screenWidth, screenWidth * 2);
        int[] y = GameUtil.fillRandom(new int[GameWorld.boostCount],
            Assets.edgeMargin + sprite.getHeight(),
            screenHeight - Assets.edgeMargin - sprite.getHeight());

        place(x[0], y[0]);
    }
}
