/*
 * Starts the MIDlet once in headless MicroEmulator and tests the live GameScreen it creates, whose
 * thread keeps running. Tests that go through the game loop press keys on the canvas and poll with
 * waitFor, because updates happen on that thread. Other tests paint into off-screen images and
 * compare pixels, or build fresh objects. Since all tests share gs, several of them set back the
 * fields they change.
 */
package game;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game as GameMIDlet starts it in MicroEmulator; every test leaves it in the menu. */
public class GameTest
{
	static GameMIDlet midlet;
	static GameScreen gs;

	@BeforeClass
	public static void start()
	{
		// Uses the system class loader so that the cast and the field reads below see the MIDlet's
		// own classes.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.GameMIDlet" });
		midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
		gs = midlet._gs;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms for at most 250 tries, about five seconds, then asserts. A state that
		// never arrives therefore fails the test instead of hanging it.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	static void press(int key, BooleanSupplier done) throws InterruptedException
	{
		// Holds the key until the game thread shows the expected state, then releases it.
		gs.keyPressed(key);
		waitFor(done);
		gs.keyReleased(key);
	}

	static Image blank(int colour)
	{
		Image im = Image.createImage(Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		Graphics g = im.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		return im;
	}

	static int rgb(Image im, int x, int y)
	{
		int[] p = new int[1];
		im.getRGB(p, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB, and the mask drops the alpha.
		return p[0] & 0xffffff;
	}

	static boolean[] flags(MultiOutPut mo)
	{
		return new boolean[] { mo.up, mo.down, mo.left, mo.right, mo.menu_left, mo.menu_right };
	}

	/** The texts as a MultiOutPut reads them from a stream that gives one byte a read, as a packed file may. */
	static String[] textsReadByteByByte() throws Exception
	{
		// Defines MultiOutPut from its class file so that the resources it loads come through this
		// loader. All other classes go to the parent.
		ClassLoader byteByByte = new ClassLoader(GameTest.class.getClassLoader())
		{
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				if (!name.equals("game.MultiOutPut"))
					return super.loadClass(name, resolve);
				try
				{
					byte[] code = Files.readAllBytes(Paths.get("target/classes/game/MultiOutPut.class"));
					return defineClass(name, code, 0, code.length);
				}
				catch (IOException e)
				{
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name)
			{
				return new FilterInputStream(getParent().getResourceAsStream(name))
				{
					public int read(byte[] b, int off, int len) throws IOException
					{
						// Returns at most one byte per call, so the reader must keep reading until
						// the stream ends.
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		};
		Class<?> c = byteByByte.loadClass("game.MultiOutPut");
		// Uses reflection because this MultiOutPut is a different class from the one the test
		// uses.
		return (String[])c.getField("sTrad").get(c.getConstructor(int.class, int.class).newInstance(128, 128));
	}

	static boolean playing()
	{
		// Slot 0 holds the menu music loaded by GameScreen's constructor.
		return gs._sound._sp[0].getState() == Player.STARTED;
	}

	@Test
	public void startShowsTheMenuWithItsMusic() throws InterruptedException
	{
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == gs);
		assertFalse(gs._inRace);
		assertTrue(playing());
		Image im = blank(0);
		gs.paint(im.getGraphics());
		assertEquals(0x0000ff, rgb(im, 64, 10));
	}

	@Test
	public void menuMovesStepsSwitchesAndStarts() throws InterruptedException
	{
		// -2 moves down, -1 moves up, -5 and -6 select, and -7 leaves the race. Starting at item
		// 0, the test goes down and steps the level modulo 6, then down and flips the difficulty.
		// It then goes down to music and turns it off and on, moves up and down, and goes down
		// again to wrap to 0, where select starts the race.
		press(-2, () -> gs._menuPos == 1);
		int level = gs._level;
		press(-5, () -> gs._level == (level + 1) % 6);
		press(-2, () -> gs._menuPos == 2);
		int difficulty = gs._difficulty;
		press(-6, () -> gs._difficulty == 1 - difficulty);
		press(-2, () -> gs._menuPos == 3);
		press(-5, () -> gs._isMusic == 1 && !playing());
		press(-5, () -> gs._isMusic == 0 && playing());
		press(-1, () -> gs._menuPos == 2);
		press(-2, () -> gs._menuPos == 3);
		press(-2, () -> gs._menuPos == 0);
		press(-5, () -> gs._inRace);
		press(-7, () -> !gs._inRace);
	}

	@Test
	public void raceSpeedsSteersAndGoesBackToTheMenu() throws InterruptedException
	{
		// Item 0 starts the race, whatever an earlier test left selected.
		gs._menuPos = 0;
		press(-5, () -> gs._inRace);
		assertFalse(playing());
		// Up stays held. At +10 a tick, passing 220 takes 23 ticks.
		gs.keyPressed(-1);
		waitFor(() -> gs._speed > 220);
		press(-4, () -> gs._roadX > 0);
		waitFor(() -> gs._opponents[0]._onScreen);
		gs.keyReleased(-1);
		press(-7, () -> !gs._inRace);
		waitFor(GameTest::playing);
	}

	@Test
	public void textsAreDecodedAndPrintedOverAShadow() throws Exception
	{
		assertEquals("Старт", gs._mo.sTrad[GameScreen.TXT_START]);
		assertEquals("Скорость", gs._mo.sTrad[GameScreen.TXT_SPEED]);
		assertEquals("Скорость", textsReadByteByByte()[GameScreen.TXT_SPEED]);
		// A grey background lets both the white text and the black shadow stand out. Each black
		// pixel needs a white pixel up and to its left, so the shadow lies one pixel down-right of
		// the text.
		Image im = blank(0x808080);
		gs._mo.print(im.getGraphics(), 10, 10, GameScreen.TXT_START);
		int white = 0, black = 0;
		for (int x = 1; x < Image2.SCREENWIDTH; x++)
			for (int y = 1; y < Image2.SCREENHEIGHT; y++)
			{
				int pixel = rgb(im, x, y);
				if (pixel == 0xffffff)
					white++;
				if (pixel == 0)
				{
					black++;
					assertEquals(0xffffff, rgb(im, x - 1, y - 1));
				}
			}
		assertTrue(white > 10 && black > 0);
	}

	@Test
	public void keysTakeBothCodesOfEachPairAndTheDigits()
	{
		MultiOutPut mo = new MultiOutPut(Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		// Same order as flags(), with -6 and -8 as the two menu actions.
		int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, -6, -8 };
		for (int i = 0; i < 12; i++)
		{
			// Even i sends the raw code, odd i sends the action, and each pair must set only flag
			// i / 2.
			int key = i % 2 == 0 ? mo.codes[i] : actions[i / 2];
			boolean[] pressed = new boolean[6];
			pressed[i / 2] = true;
			mo.keyPressed(key);
			assertArrayEquals(pressed, flags(mo));
			mo.keyReleased(key);
			assertArrayEquals(new boolean[6], flags(mo));
		}
		mo.keyPressed('7');
		assertTrue(mo.key_num[7]);
		mo.keyReleased('7');
		assertFalse(mo.key_num[7]);
		mo.keyPressed('0');
		mo.keyPressed(-7);
		// resetKeys must clear the digits as well as the menu flags.
		mo.resetKeys();
		assertFalse(mo.key_num[0] || mo.menu_right);
	}

	@Test
	public void framesAreCutFromTheSheet()
	{
		Image2 grid = new Image2("/grid.png", 3, 2);
		Image im = blank(0);
		Graphics g = im.getGraphics();
		// The assertion shows a 4 by 4 frame centred on x = 20, with its bottom edge at y = 20.
		grid.drawFrame(g, 20, 20, 4, Graphics.BOTTOM | Graphics.VCENTER);
		for (int x = 14; x < 26; x++)
			for (int y = 14; y < 22; y++)
				assertEquals(x >= 18 && x < 22 && y >= 16 && y < 20 ? 0x00ffff : 0, rgb(im, x, y));
		grid.drawFrame(g, 60, 126, 1, Graphics.TOP | Graphics.LEFT);
		assertEquals(0x00ff00, rgb(im, 60, 127));
		// drawFrameB must stay inside this 2 by 2 clip.
		g.setClip(40, 40, 2, 2);
		grid.drawFrameB(g, 40, 40, 5, Graphics.TOP | Graphics.LEFT);
		assertEquals(0xff00ff, rgb(im, 41, 41));
		assertEquals(0, rgb(im, 42, 40));
	}

	@Test
	public void musicStartsOnlyWhenOnAndStops()
	{
		// With _isMusic 1 the music must not start. The test leaves it playing, as other tests
		// expect.
		gs._isMusic = 1;
		gs._sound.Stop_Music();
		gs._sound.Start_Music(0);
		assertFalse(playing());
		gs._isMusic = 0;
		gs._sound.Start_Music(0);
		assertTrue(playing());
		gs._sound.Stop_Music();
		assertFalse(playing());
		gs._sound.Start_Music(0);

		Sound sound = new Sound(gs);
		// A missing file must not make Start_Music throw.
		sound.Load("/none.mid", true, true, 0);
		sound.Start_Music(0);
		sound.Load("/music.mid", true, true, 1);
		Player music = sound._sp[1];
		sound.Free_Music();
		assertEquals(Player.CLOSED, music.getState());
	}

	@Test
	public void opponentsStartStaggeredAndDriveTheRoad()
	{
		gs._level = 0;
		gs._difficulty = 1;
		gs._bend = false;
		gs._inBend = false;
		Opponent o = new Opponent(gs, (byte)2);
		// Init is random, so it is checked 20 times. Opponent 2 must always start at -50 - 2 *
		// 900.
		for (int i = 0; i < 20; i++)
		{
			o.Init();
			assertEquals(-50 - 2 * 900, o._posY);
			assertTrue(o._pos >= 1 && o._pos <= 3);
		}
		assertEquals(0, o._zoom);
		// With the player at 300 and the opponent at 100, one update moves the opponent 10 rows
		// down. With both stopped, it stays where it is.
		o._posY = 20;
		o._speed = 100;
		gs._speed = 300;
		o.Update();
		assertEquals(30, o._posY);
		assertEquals(105, o._speed);
		assertEquals(Opponent.ZOOM_MAX, o._zoom);
		o._speed = 0;
		gs._speed = 0;
		o.Update();
		assertEquals(30, o._posY);

		gs._bend = true;
		gs._bendX = -1;
		gs._bendY = 30;
		o.Update();
		assertEquals(-1, o._speedX);
		o.Update();
		assertEquals(0, o._anim);

		// _speedMax depends on the row, 220 at 50 and 180 at 70. Only a car past _Y sets
		// _opponentInFront.
		o._posY = 50;
		o.Update();
		assertEquals(220, o._speedMax);
		o._posY = 70;
		gs._opponentInFront = false;
		o.Update();
		assertEquals(180, o._speedMax);
		assertFalse(gs._opponentInFront);
		o._posY = gs._Y + 5;
		o.Update();
		assertTrue(gs._opponentInFront);
		gs._bend = false;
		gs._difficulty = 0;
	}

	@Test
	public void unicodeFilesAreReadAndMissingOnesGiveNothing()
	{
		assertTrue(gs._mo.readUnicodeFile("/level/trad.txt").startsWith("Старт\r\nУровень\r\n"));
		// A missing file gives an empty string.
		assertEquals("", gs._mo.readUnicodeFile("/none.txt"));
	}

	@Test
	public void threeByteSequencesAreDecodedAndTheByteOrderMarkDropped()
	{
		// EF BB BF is the UTF-8 byte order mark, which must be dropped. E2 82 AC is the three-byte
		// encoding of U+20AC.
		byte[] data = { (byte)0xef, (byte)0xbb, (byte)0xbf, (byte)0xe2, (byte)0x82, (byte)0xac, 'A' };
		assertEquals("\u20acA", gs._mo.fromUTF8(data));
	}
}
