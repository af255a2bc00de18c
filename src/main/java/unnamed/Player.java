/*
 * Holds the player's sprite, vertical position and animation. The static moveUp and moveDown set a
 * direction shared by all instances, and move applies it on each call within the margins. animate
 * toggles frames 0 and 1, and paint draws the current frame, or frame 2 in screen state 4. The
 * constructor leaves x, y and frame at 0, and reset sets the start position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import com.belvelio.essentials.Assets;
import com.belvelio.essentials.GameScreen;

public final class Player {
    // Screen dimensions
    private int screenHeight                                  = GameUtil.screenHeight;
    private int screenWidth                                   = GameUtil.screenWidth;
    private int size;
    private int x;
    private int y;
    // 0 = still, 1 = up, 2 = down
    private static int direction                              = 0;
    
    // Sprite properties
    public Sprite sprite;
    private int frame;
    public static int stage                                   = 1;

    /**
     * Frames are a fifth of the smaller screen side. On a 240x320 screen that is 48, so the
     * one-row, three-column sheet is scaled to 144x48.
     */
    public Player(GameWorld context) {
        if (screenWidth < screenHeight) {
            size = screenWidth;
        } else {
            size = screenHeight;
        }

        sprite = GameUtil.loadSprite(
            "/images/game/player.png",
            1,
            3,
            (int)(size * 0.2),
            (int)(size * 0.2)
        );
    }

    /**
     * Resets everything back to defaults
     */
    public final void reset() {
        direction      = 0;
        this.x         = 10;
        this.y         = screenHeight / 2;
        this.frame     = 0;
        stage          = 1;
    }

    /**
     * Paints the player sprite; in screen state 4 the third frame is used.
     */
    public final void paint(Graphics g) {
        if (GameScreen.state == 4) {
            this.sprite.setFrame(2);
            this.sprite.setPosition(this.x, this.y);
            this.sprite.paint(g);
            
            return;
        }

        this.sprite.setFrame(frame);
        this.sprite.setPosition(this.x, this.y);
        this.sprite.paint(g);
    }

    /**
     * Moves the player in the current direction
     * as long as it stays within the screen margins.
     */
    public final void move() {
        // Each bound is tested before the step, so the last step can end up to baseSpeed past the
        // margin. direction stays set, so movement repeats on every call until it changes.
        if (Player.direction == 1) {
            if (this.y >= Assets.edgeMargin) {
                this.y -= GameWorld.baseSpeed;
            }
        } else if (Player.direction == 2) {
            if (this.y + this.sprite.getHeight() <= screenHeight - Assets.edgeMargin) {
                this.y += GameWorld.baseSpeed;
            } 
        }
    }

    /**
     * Switches between the two animation frames while the screen state is 1
     */
    public final void animate() {
        if (GameScreen.state == 1) {
            frame++;

            // Wraps after frame 1, so frame 2 is only shown by paint in state 4.
            if (frame > 1) {
                frame = 0;
            }
        }
    }

    /**
     * Changes the direction variable to up
     */
    public static void moveUp() {
        Player.direction = 1;
    }

    /**
     * Changes the direction variable to down
     */
    public static void moveDown() {
        Player.direction = 2;
    }
}
