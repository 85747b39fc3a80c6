/*
 * Runs the game on one canvas. The MIDlet's thread loops every 50 ms: it updates the menu or the
 * race from the key flags held in a MultiOutPut, then paints. Key events only set those flags, so
 * input takes effect on the next tick. StartRace and the menu-right key switch between the two
 * modes, and each switch changes the music. The Opponent objects read this race state in their
 * Update calls.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable
{
	// lines of /level/trad.txt
	final static int TXT_START = 0;
	final static int TXT_LEVEL = 1;
	final static int TXT_DIFFICULTY = 2;
	final static int TXT_MUSIC = 3;
	final static int TXT_ON = 4;
	final static int TXT_OFF = 5;
	final static int TXT_SPEED = 6;
	final static int MENU_ITEMS = 4;
	final static int SPEED_MAX = 300;
	// the car stays on the road at row _Y while |_roadX| * _Y / 6 <= 27 + _Y
	final static int ROADX_MAX = 7;

	Random _rand = new Random();
	int _level;
	int _difficulty;
	int _isMusic;
	int _speed;
	int _roadX;
	/**
	 * Row where the bottom of the player's car is drawn. The bend front and the opponents'
	 * in-front test are measured against it.
	 */
	int _Y = Image2.SCREENHEIGHT - 4;
	/**
	 * Horizontal shift added to each row of the road. Every entry is 0 when no bend is running.
	 */
	int[] _decalX = new int[Image2.SCREENHEIGHT];
	boolean _bend;
	boolean _inBend;
	int _bendX;
	int _bendY;
	boolean _opponentInFront;

	boolean _inRace;
	int _menuPos;
	MultiOutPut _mo;
	Sound _sound;
	Opponent[] _opponents = new Opponent[5];
	Image2 _title;
	Image2 _cars;
	Image2 _player;

	public GameScreen()
	{
		setFullScreenMode(true);
		_mo = new MultiOutPut(Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		_sound = new Sound(this);
		_sound.Load("/music.mid", true, true, 0);
		_sound.Load("/start.wav", false, false, 1);
		for (int i = 0;i < _opponents.length;i++)
			_opponents[i] = new Opponent(this, (byte)i);
		_title = new Image2("/gfx/title.png", 1, 1);
		_cars = new Image2("/gfx/cars.png", 3, 15);
		_player = new Image2("/gfx/player.png", 3, 1);
		_sound.Start_Music(0);
	}

	int Abs(int a)
	{
		return a < 0 ? -a : a;
	}

	protected void keyPressed(int keyCode)
	{
		_mo.keyPressed(keyCode);
		_mo.keyPressed(getGameAction(keyCode));
	}

	protected void keyReleased(int keyCode)
	{
		_mo.keyReleased(keyCode);
		_mo.keyReleased(getGameAction(keyCode));
	}

	public void run()
	{
		while (true)
		{
			if (_inRace)
				UpdateRace();
			else
				UpdateMenu();
			repaint();
			// serviceRepaints waits for paint to finish, so a frame is never drawn while the next
			// update is changing state.
			serviceRepaints();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ie)
			{}
		}
	}

	void UpdateMenu()
	{
		// Up and down wrap, so from item 0, up gives (0 + 3) % 4 = 3. With no key pressed it
		// returns before resetKeys; otherwise the flags are cleared, so a held key acts only once.
		if (_mo.up)
			_menuPos = (_menuPos + MENU_ITEMS - 1) % MENU_ITEMS;
		else if (_mo.down)
			_menuPos = (_menuPos + 1) % MENU_ITEMS;
		else if (!_mo.menu_left)
			return;
		else if (_menuPos == TXT_START)
			StartRace();
		else if (_menuPos == TXT_LEVEL)
			_level = (_level + 1) % Opponent._delay.length;
		else if (_menuPos == TXT_DIFFICULTY)
			_difficulty = 1 - _difficulty;
		else
		{
			// _isMusic 0 means on, as PaintMenu shows. The music restarts either way, and
			// Start_Music decides from _isMusic whether it plays.
			_isMusic = 1 - _isMusic;
			_sound.Stop_Music();
			_sound.Start_Music(0);
		}
		_mo.resetKeys();
	}

	void StartRace()
	{
		for (int i = 0;i < _opponents.length;i++)
			_opponents[i].Init();
		_speed = 0;
		_roadX = 0;
		_bend = false;
		_inBend = false;
		for (int y = 0;y < Image2.SCREENHEIGHT;y++)
			_decalX[y] = 0;
		_sound.Stop_Music();
		_sound.Start_Music(1);
		_inRace = true;
	}

	void UpdateRace()
	{
		// From rest, 15 ticks of up reach 150. Releasing both keys makes the car coast down by 1
		// each tick.
		if (_mo.up)
			_speed = Math.min(_speed + 10, SPEED_MAX);
		else if (_mo.down)
			_speed = Math.max(_speed - 20, 0);
		else if (_speed > 0)
			_speed--;
		if (_mo.right && _roadX < ROADX_MAX)
			_roadX++;
		if (_mo.left && _roadX > -ROADX_MAX)
			_roadX--;

		// A bend can start only while the car is moving and no bend is running, on about one tick
		// in 40. The sign of nextInt picks its direction.
		if (!_bend && !_inBend && _speed > 0 && _rand.nextInt() % 40 == 0)
		{
			_bend = true;
			_bendY = 0;
			_bendX = _rand.nextInt() < 0 ? -1 : 1;
		}
		if (_bend || _inBend)
		{
			// The bend front moves down speed / 20 rows a tick, which is 15 at top speed. _bend
			// holds while the front is above _Y, and _inBend holds until the front leaves the
			// screen. After that both are false and every shift returns to 0. Rows above the front
			// shift by _bendX * (_bendY - y) / 4; for example, row 0 shifts 10 pixels when _bendY
			// is 40.
			_bendY += _speed / 20;
			_bend = _bendY < _Y;
			_inBend = !_bend && _bendY < Image2.SCREENHEIGHT;
			for (int y = 0;y < Image2.SCREENHEIGHT;y++)
				_decalX[y] = (_bend || _inBend) && y < _bendY ? _bendX * (_bendY - y) / 4 : 0;
		}

		// Cleared before the opponents update, because an opponent's Update sets it once that car
		// is below the player's row.
		_opponentInFront = false;
		for (int i = 0;i < _opponents.length;i++)
			_opponents[i].Update();

		if (_mo.menu_right)
		{
			_inRace = false;
			_sound.Stop_Music();
			_sound.Start_Music(0);
			_mo.resetKeys();
		}
	}

	protected void paint(Graphics g)
	{
		// Resets the clip to the whole screen, since PaintPlayer narrows it.
		g.setClip(0, 0, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		if (_inRace)
			PaintRace(g);
		else
			PaintMenu(g);
	}

	void PaintMenu(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		_title.draw(g, Image2.SCREENWIDTH / 2, 2, Graphics.TOP | Graphics.VCENTER);
		for (int i = 0;i < MENU_ITEMS;i++)
		{
			int y = 48 + i * 18;
			if (i == _menuPos)
				_mo.print(g, 4, y, ">");
			_mo.print(g, 14, y, i);
		}
		_mo.printValue(g, 100, 48 + 18, _level + 1);
		_mo.printValue(g, 100, 48 + 36, _difficulty + 1);
		_mo.print(g, 100, 48 + 54, _isMusic == 0 ? TXT_ON : TXT_OFF);
	}

	void PaintRace(Graphics g)
	{
		g.setColor(0, 128, 0);
		g.fillRect(0, 0, Image2.SCREENWIDTH, Image2.SCREENHEIGHT);
		g.setColor(96, 96, 96);
		for (int y = 0;y < Image2.SCREENHEIGHT;y++)
			g.fillRect(37 - y + _decalX[y] - _roadX * y / 6, y, 54 + 2 * y, 1);
		// When an opponent is nearer than the player, the player is painted first so that car
		// covers it.
		if (_opponentInFront)
			PaintPlayer(g);
		for (int i = 0;i < _opponents.length;i++)
		{
			Opponent o = _opponents[i];
			if (o._onScreen)
				_cars.drawFrame(g, o._posX, o._posY, (o._sprite * 5 + o._zoom) * 3 + o._anim, Graphics.BOTTOM | Graphics.VCENTER);
		}
		if (!_opponentInFront)
			PaintPlayer(g);
		_mo.print(g, 2, 2, TXT_SPEED);
		_mo.printValue(g, 70, 2, _speed);
	}

	void PaintPlayer(Graphics g)
	{
		int frame = _mo.left ? 0 : (_mo.right ? 2 : 1);
		// Clips to the player's box, which ends at row _Y. drawFrameB stays inside the clip.
		g.setClip(Image2.SCREENWIDTH / 2 - _player._width_2, _Y - _player._height, _player._width, _player._height);
		_player.drawFrameB(g, Image2.SCREENWIDTH / 2, _Y, frame, Graphics.BOTTOM | Graphics.VCENTER);
	}
}
