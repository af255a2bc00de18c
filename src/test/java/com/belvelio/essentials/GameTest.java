/*
 * Runs the game inside MicroEmulator's headless runner and checks it from outside. One emulator
 * and MIDlet are started for the whole class, and the screen and its world are pulled out by
 * reflection. Before each test, newGame returns the game to the ready state and parks every item
 * far to the right, so nothing collides unless a test puts it on the player. Tests read and write
 * private and static fields through the reflective helpers and send input through DisplayAccess.
 * The game's own timer moves the world on another thread, so tests poll with waitFor instead of
 * stepping it.
 */
package com.belvelio.essentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import unnamed.GameUtil;
import unnamed.GameWorld;
import unnamed.Player;
import unnamed.SettingsStore;

/**
 * The jobs of ../shared/JOBS.md, played on the game as MicroEmulator's Headless mode runs it: keys
 * and touches go through the emulator's display, and the game's own timer runs the loop.
 */
public class GameTest {

	/**
	 * These are set once in startEmulator and shared by every test, so static game state carries
	 * from one test to the next unless newGame's restart resets it.
	 */
	static Midlet midlet;
	static DisplayAccess display;
	static GameScreen screen;
	static GameWorld world;
	/**
	 * Collects the text of every emulator message; job11 clears it before each action and then
	 * searches it for the developer site address.
	 */
	static StringBuffer requests = new StringBuffer();
	/**
	 * A new recorder for each test is installed as the MIDlet's objsound, so it logs only the
	 * calls made during that test.
	 */
	RecordingSound sound;

	/** Logs the sound calls and still plays them through the real Sound. */
	static class RecordingSound extends Sound {
		StringBuffer calls = new StringBuffer();

		/**
		 * Calls dispatch virtually, so playEffect(4) logs "effect4 ", then super.playEffect's own
		 * stop and play add "stop play4 ". A search for "stop effect3" therefore matches only an
		 * explicit stop() followed by playEffect(3).
		 */
		public void playEffect(final int effect) {
			calls.append("effect" + effect + " ");
			super.playEffect(effect);
		}

		public void play(final int sound) {
			calls.append("play" + sound + " ");
			super.play(sound);
		}

		public void stop() {
			calls.append("stop ");
			super.stop();
		}
	}

	/**
	 * The listener is registered before launch so no startup message is missed; each call adds
	 * another listener. The system class loader lets the test and the MIDlet share one copy of
	 * each class, so the casts work and the static fields the test reads are the ones the game
	 * uses.
	 */
	static Midlet start() throws Exception {
		Message.addListener((level, title, text, error) -> requests.append(text));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", Midlet.class.getName() });
		// The first startApp makes the screen current only after the sound, the banner and the
		// screen exist, so seeing it means the world is built.
		waitFor("the game screen", () -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameScreen);
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return (Midlet) MIDletBridge.getCurrentMIDlet();
	}

	@BeforeClass
	public static void startEmulator() throws Exception {
		midlet = start();
		screen = (GameScreen) display.getCurrent();
		world = (GameWorld) field(screen, "world");
	}

	/** A new game in the ready state, with every item parked far off to the right. */
	@Before
	public void newGame() throws Exception {
		sound = new RecordingSound();
		midlet.objsound = sound;
		setField(screen, "buttonSelected", new boolean[] { false, true, false });
		// In the ready state the timer task only repaints. The 100 ms pause lets a tick that is
		// already running finish before restart rebuilds the items.
		GameScreen.state = 2;
		Thread.sleep(100);
		screen.restart();
		// At x=100000 an item scrolling a few pixels per tick cannot reach the player during a
		// test.
		for (String items : new String[] { "enemies", "hazards", "boosts" }) {
			Object array = field(world, items);
			for (int i = 0; i < Array.getLength(array); i++) {
				setField(Array.get(array, i), "x", 100000);
			}
		}
	}

	/** A field of an object, or a static one of a class, whatever its access. */
	static Field declared(final Object owner, final String name) throws Exception {
		// When owner is a Class, the field is looked up on that class and the Class object is
		// passed to get and set, which ignore it for static fields. Only fields declared on that
		// exact class are found, not inherited ones.
		final Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object field(final Object owner, final String name) throws Exception {
		return declared(owner, name).get(owner);
	}

	static int number(final Object owner, final String name) throws Exception {
		return declared(owner, name).getInt(owner);
	}

	static void setField(final Object owner, final String name, final Object value) throws Exception {
		declared(owner, name).set(owner, value);
	}

	static void waitFor(final String what, final Callable<Boolean> done) throws Exception {
		// Polls up to 250 times, 20 ms apart, about 5 seconds in all. The final check turns a
		// timeout into a failure that names what was awaited.
		for (int i = 0; i < 250 && !done.call().booleanValue(); i++) {
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, done.call().booleanValue());
	}

	/** Presses a key and waits until the emulator's event thread has handled it. */
	static void press(final int keyCode) throws Exception {
		display.keyPressed(keyCode);
		final CountDownLatch handled = new CountDownLatch(1);
		// callSerially queues a task behind the key event on the event thread, so the latch opens
		// only after the key has been handled.
		display.getDisplay().callSerially(handled::countDown);
		// The result of await is ignored: after 5 seconds the test goes on, and its next assertion
		// reports the failure.
		handled.await(5, TimeUnit.SECONDS);
	}

	/** Puts the item at index 0 of the named array right onto the player. */
	static void onPlayer(final String items) throws Exception {
		final Object item = Array.get(field(world, items), 0);
		setField(item, "y", field(world.player, "y"));
		setField(item, "x", field(world.player, "x"));
		// Clearing hit lets an item that was already counted be counted again. The collision only
		// happens on a tick in the running state.
		setField(item, "hit", Boolean.FALSE);
	}

	static int score() throws Exception {
		return number(GameWorld.class, "score");
	}

	static boolean[] lives() throws Exception {
		return (boolean[]) field(GameWorld.class, "lifeSlots");
	}

	static int pixel(final Image image, final int x, final int y) {
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking off the alpha byte leaves 0xRRGGBB, which the tests compare with their color
		// constants.
		return rgb[0] & 0xFFFFFF;
	}

	static void gameOver() throws Exception {
		final boolean[] lives = lives();
		// lives() returns the game's own static array, so clearing it here means the next hazard
		// hit ends the game.
		for (int i = 0; i < lives.length; i++) {
			lives[i] = false;
		}
		// Forcing the running state makes the next tick check collisions, even when called from
		// the ready or game-over state.
		GameScreen.state = 1;
		onPlayer("hazards");
		waitFor("game over", () -> GameScreen.state == 4);
	}

	@Test
	public void job01Start() throws Exception {
		assertTrue(display.isFullScreenMode());
		assertEquals(2, GameScreen.state);
		assertEquals("[true, true, true, true, true]", java.util.Arrays.toString(lives()));
		final Image shot = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		screen.paint(shot.getGraphics());
		assertEquals("top banner", 0x000080, pixel(shot, GameUtil.screenWidth / 2, 1));
		assertEquals("ready overlay", 0x3CB44B, pixel(shot, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2));
		assertEquals("left footer", 0x006400, pixel(shot, 1, GameUtil.screenHeight - 1));
		assertEquals("right footer", 0x003CA0, pixel(shot, GameUtil.screenWidth - 1, GameUtil.screenHeight - 1));
		// State 0 paints the plain play field, so the background and the player can be sampled.
		GameScreen.state = 0;
		screen.paint(shot.getGraphics());
		assertEquals("background", 0xAAD7F0, pixel(shot, GameUtil.screenWidth / 2, Assets.edgeMargin + 10));
		assertEquals("player", 0xF58230, pixel(shot, 12, GameUtil.screenHeight / 2 + 2));
	}

	@Test
	public void job02Begin() throws Exception {
		// In these tests, key code -3 starts play from the ready state.
		press(-3);
		assertEquals(1, GameScreen.state);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("effect2") >= 0);
		GameScreen.state = 2;
		display.pointerPressed(GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
		waitFor("a touch to start", () -> GameScreen.state == 1);
	}

	@Test
	public void job03Fly() throws Exception {
		final int[] offsets = (int[]) field(field(world, "background"), "xOffsets");
		// Puts the first background one pixel from wrapping. With a screen width of 240, the
		// offsets -239 and 1 must wrap to a pair that is still exactly 240 apart.
		offsets[0] = 1 - GameUtil.screenWidth;
		offsets[1] = 1;
		press(-3);
		waitFor("the backgrounds to wrap and still abut", () -> offsets[0] > 0 && offsets[0] - offsets[1] == GameUtil.screenWidth);
		display.keyPressed(-5);
		waitFor("the player to climb to the top margin", () -> number(world.player, "y") < Assets.edgeMargin);
		// Climbing may overshoot the top margin, but by at most one step of baseSpeed.
		assertTrue(number(world.player, "y") >= Assets.edgeMargin - GameWorld.baseSpeed);
		display.keyReleased(-5);
		final int bottom = GameUtil.screenHeight - Assets.edgeMargin - world.player.sprite.getHeight();
		waitFor("the player to sink to the bottom margin", () -> number(world.player, "y") > bottom);
		assertTrue(number(world.player, "y") <= bottom + GameWorld.baseSpeed);
		final Object enemy = Array.get(field(world, "enemies"), 0);
		// An enemy moved past the left edge is expected to respawn beyond the middle of the
		// screen.
		setField(enemy, "x", -100);
		waitFor("the item to come back from the right", () -> number(enemy, "x") > GameUtil.screenWidth / 2);
		final int x = number(enemy, "x");
		waitFor("the item to scroll left", () -> number(enemy, "x") < x);
	}

	@Test
	public void job04Points() throws Exception {
		press(-3);
		onPlayer("enemies");
		waitFor("points", () -> score() == 2);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("effect4") >= 0);
		Thread.sleep(200);
		// After 200 ms of ticks the score must still be 2, so a touching item is not counted
		// again.
		assertEquals("an item counts once", 2, score());
	}

	@Test
	public void job05LevelUp() throws Exception {
		press(-3);
		// 98 plus the 2 points for one enemy gives 100, which the test expects to bring the
		// level-up overlay. SpawnTask holds the overlay about 2 seconds, well inside waitFor's
		// limit.
		setField(GameWorld.class, "score", Integer.valueOf(98));
		onPlayer("enemies");
		waitFor("the level-up overlay", () -> GameScreen.state == 3);
		waitFor("the next level's ready state", () -> GameScreen.state == 2);
		assertEquals(2, number(GameWorld.class, "level"));
		assertEquals(3, GameWorld.baseSpeed);
		assertEquals(3, GameWorld.hazardCount);
		assertEquals(5, GameWorld.enemyCount);
		assertEquals(2, GameWorld.boostCount);
	}

	@Test
	public void job06HazardsAndGameOver() throws Exception {
		onPlayer("hazards");
		// In the ready state no collisions are checked, so the first life survives.
		Thread.sleep(200);
		assertTrue("no life is lost before play begins", lives()[0]);
		press(-3);
		onPlayer("hazards");
		waitFor("a life lost", () -> !lives()[0]);
		assertTrue(lives()[1]);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("effect6") >= 0);
		gameOver();
		assertTrue(sound.calls.toString(), sound.calls.indexOf("stop effect3") >= 0);
		Thread.sleep(200);
		// After game over the player sprite is expected to show frame 2.
		assertEquals("crash frame", 2, world.player.sprite.getFrame());
		final Image shot = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
		screen.paint(shot.getGraphics());
		assertEquals("game over overlay", 0x800000, pixel(shot, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2));
	}

	@Test
	public void job07HighScore() throws Exception {
		// The record store lives in memory for the whole emulator run, so the score is set above
		// any that earlier tests could have stored.
		setField(GameWorld.class, "score", Integer.valueOf(1000040));
		gameOver();
		waitFor("the high score stored", () -> SettingsStore.getSetting("HIGH_SCORE").equals("1000040"));
		screen.restart();
		assertEquals(1000040, number(GameWorld.class, "highScore"));
		setField(GameWorld.class, "score", Integer.valueOf(10));
		gameOver();
		Thread.sleep(300);
		assertEquals("a lower score is not written", "1000040", SettingsStore.getSetting("HIGH_SCORE"));
	}

	@Test
	public void job08Restart() throws Exception {
		setField(GameWorld.class, "score", Integer.valueOf(98));
		gameOver();
		// After game over, -5 starts a fresh game in the ready state.
		press(-5);
		assertEquals(2, GameScreen.state);
		assertEquals(0, score());
		assertEquals("[true, true, true, true, true]", java.util.Arrays.toString(lives()));
		assertEquals(1, number(GameWorld.class, "level"));
		gameOver();
		display.pointerPressed(GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
		waitFor("a touch to restart", () -> GameScreen.state == 2);
	}

	@Test
	public void job09Boost() throws Exception {
		final int speed = GameWorld.baseSpeed;
		screen.restart();
		for (Object boost : (Object[]) field(world, "boosts")) {
			assertTrue("a boost starts off the right edge", number(boost, "x") >= GameUtil.screenWidth);
			setField(boost, "x", 100000);
		}
		press(-3);
		onPlayer("boosts");
		waitFor("the boost", () -> GameWorld.boostSpeed == speed);
		final int bar = number(GameWorld.class, "turboBarWidth");
		// Taking a boost sets the bar to about half of maxTurbo. Since a pixel drains every fourth
		// tick, a few may be gone before it is read: with maxTurbo 120, any value from 56 to 60
		// passes.
		assertTrue("half the bar: " + bar, bar <= unnamed.SpawnTask.maxTurbo / 2 && bar > unnamed.SpawnTask.maxTurbo / 2 - 5);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("effect5") >= 0);
		waitFor("the bar to drain", () -> number(GameWorld.class, "turboBarWidth") < bar);
		// A bar of 1 empties within four ticks, after which SpawnTask sets stage back to 1 and
		// boostSpeed to 0.
		setField(GameWorld.class, "turboBarWidth", Integer.valueOf(1));
		waitFor("the speed to come back", () -> GameWorld.boostSpeed == 0 && Player.stage == 1);
	}

	@Test
	public void job10Pause() throws Exception {
		press(-3);
		press(-6);
		assertEquals(0, GameScreen.state);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("stop") >= 0);
		press(-6);
		assertEquals(1, GameScreen.state);
		display.pointerPressed(1, GameUtil.screenHeight - 1);
		waitFor("the left footer to pause", () -> GameScreen.state == 0);
		press(-6);
		// Making another displayable current must pause the game, without any key being pressed.
		Display.getDisplay(midlet).setCurrent(new Form("away"));
		waitFor("leaving the screen to pause", () -> GameScreen.state == 0);
		Display.getDisplay(midlet).setCurrent(screen);
		waitFor("the game screen", () -> display.getCurrent() == screen);
	}

	@Test
	public void job11Banners() throws Exception {
		press(-3);
		press(-1);
		assertEquals("the top banner pauses", 0, GameScreen.state);
		press(-2);
		assertEquals("the game resumes", 1, GameScreen.state);
		press(-2);
		assertEquals("the bottom banner pauses", 0, GameScreen.state);
		// Cleared so that only the messages caused by the next action are counted.
		requests.setLength(0);
		press(-5);
		waitFor("the developer's site", () -> requests.indexOf("http://www.developer.example") >= 0);
		requests.setLength(0);
		display.pointerPressed(GameUtil.screenWidth / 2, 1);
		waitFor("a touch on the top edge", () -> requests.indexOf("http://www.developer.example") >= 0);
	}

	@Test
	public void job12Menu() throws Exception {
		press(-3);
		press(-7);
		waitFor("the menu", () -> display.getCurrent() instanceof List);
		assertEquals(0, GameScreen.state);
		assertTrue(sound.calls.toString(), sound.calls.indexOf("stop") >= 0);
		// The menu's selection starts at index 0, Continue, which shows the screen again and
		// leaves the game paused.
		display.commandAction(List.SELECT_COMMAND, display.getCurrent());
		waitFor("Continue", () -> display.getCurrent() == screen);
		assertEquals(0, GameScreen.state);
		final int x = GameUtil.screenWidth - 1;
		final int y = GameUtil.screenHeight - 1;
		display.pointerPressed(x, y);
		// The right footer is pressed and released, so the menu opens whichever of the two events
		// the screen acts on.
		display.pointerReleased(x, y);
		waitFor("a touch on the right footer", () -> display.getCurrent() instanceof List);
		display.commandAction(List.SELECT_COMMAND, display.getCurrent());
		waitFor("Continue", () -> display.getCurrent() == screen);
		gameOver();
		press(-7);
		waitFor("the menu after game over", () -> display.getCurrent() instanceof List);
		display.commandAction(List.SELECT_COMMAND, display.getCurrent());
		waitFor("Continue", () -> display.getCurrent() == screen);
		// Continue after game over must not bring the finished game back to life.
		assertEquals("a finished game stays over", 4, GameScreen.state);
	}

	@Test
	public void job13Sound() throws Exception {
		// A plain Sound called directly must not throw, even where the emulator has no audio. It
		// is then installed so play goes on with it.
		final Sound silent = new Sound();
		silent.playEffect(4);
		silent.play(20);
		silent.stop();
		midlet.objsound = silent;
		press(-3);
		onPlayer("enemies");
		waitFor("play to go on silent", () -> score() == 2);
		press(-6);
		assertEquals(0, GameScreen.state);
	}
}
