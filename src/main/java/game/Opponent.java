/*
 * An opponent car whose vertical road position moves by the difference between the player's speed
 * and its own, both read from or kept against GameScreen. Init sets its start position and its
 * speed limits from tables indexed by _gs._level, and Update runs once per frame to accelerate,
 * place, animate and scale it. Update also reacts to the current bend and sets GameScreen's
 * opponentInFront flag.
 */
package game;

public class Opponent
{
	byte _num;
	int _pos;
	int _posX;
	int _posY;

	int _decalX;
	int _speed;
	int _speedMax;
	int _acc;
	int _speedX;
	GameScreen _gs;
	byte _sprite;
	byte _anim;
	byte _zoom;
	boolean _onScreen;
	final static byte NICE = 0;
	final static byte NORMAL = 1;
	final static byte AGRESSIVE = 2;
	final static byte FINAL = 3;
	final static byte ZOOM_MAX = 4;

	static final int _delay[] =			{ 900,800,400,450,150,500};
	static final int _speedM[] =		{ 180,180,200,200,220,220};
	static final int _accel[] =			{ 5,5,10,10,15,15};

	public Opponent(GameScreen gs,byte num)
	{
		_gs = gs;
		_num = num;
		_sprite = (byte)(_num % 3);
	}

	void Init()
	{
		// Start positions are staggered by car number: at level 0, car 2 starts at -50 - 2*900 =
		// -1850.
		_posY = -50 - (_num * _delay[_gs._level]);
		_speedMax = _speedM[_gs._level];
		_acc = _accel[_gs._level];
		_pos = _gs.Abs(_gs._rand.nextInt() % 3) + 1;
		_decalX = 0;
		_speed = 0;
		_speedX = 0;
		_zoom = 0;
	}

	void Update()
	{
		// The relative speed is taken before accelerating, so this frame's movement uses last
		// frame's speed.
		int _tmpSpeed = _gs._speed - _speed;
		if (_speed < _speedMax)
			_speed += _acc;
		else if (_speed > _speedMax)
			_speed = _speedMax;
		_onScreen = true;
		// The on-screen test uses the position from before this frame's move.
		if (_posY <= 5)
			_onScreen = false;
		else if (_posY > 130)
			_onScreen = false;
		// Player at 200 and opponent at 180 moves it down by 20/20 = 1; a faster opponent moves
		// up.
		_posY += (_tmpSpeed / 20);
		if ((_posY > 0) && (_posY < (140 - 88)))
		{
			if (_decalX < 0)
				_decalX++;
			else if (_decalX > 0)
				_decalX--;
			// Horizontal placement is updated only while 0 < _posY < 52, which also keeps
			// _gs._decalX indexed inside that band; with _posY 10 and _pos 2 the lane offset is
			// (74*2)/4 = 37.
			int _decX = ( ((54 + _posY * 2) * _pos) / 4);
			_posX = 37 - _posY + _decalX - (_gs._roadX * _posY / 6) + _gs._decalX[_posY] + _decX;
		}
		switch (_gs._difficulty)
		{
			// In NORMAL difficulty the limit rises to 220 while the car is between 45 and 60, and
			// the level value is restored elsewhere.
			case NORMAL:
				if ( (_posY > 45) && (_posY < 60))
				{
					_speedMax = 220;
					break;
				}
				_speedMax = _speedM[_gs._level];
				break;
			default:
				break;
		}
		// The animation comes from the _speedX left by the previous frame, before it is cleared
		// and set again below.
		if (_speedX < 0)
		{
			_anim = 0;
		}
		else if (_speedX > 0)
			_anim = 2;
		else
			_anim = 1;
		// For example _posY 20 gives zoom 3; the result is clamped to the range 0 to ZOOM_MAX.
		_zoom = (byte)(_posY / 6);
		if (_zoom < 0)
			_zoom = 0;
		if (_zoom > ZOOM_MAX)
			_zoom = ZOOM_MAX;
		_speedX = 0;

		if ((_gs._bend || _gs._inBend) && (_gs._bendY >= _posY - 15) && (_gs._bendY <= _posY + 5))
		{
			if (_gs._bendX < 0)
				_speedX = -1;
			else if (_gs._bendX > 0)
				_speedX = 1;
		}
		// Only set to true here; nothing in this method clears it.
		if (_posY > _gs._Y)
			_gs._opponentInFront = true;
	}
}
