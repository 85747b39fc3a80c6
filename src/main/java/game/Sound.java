/*
 * Holds two audio player slots built from resource files. Load fills one slot with a realized and
 * prefetched MIDI or WAV player, Start_Music plays one slot only when no player is already
 * running, and Stop_Music and Free_Music act on both slots. Media and IO errors are swallowed, so
 * a failed slot stays null or unplayable.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound
{
	GameScreen _gs;
	InputStream[]_in;
	final static byte _nbFiles = 2;
	Player[] _sp;
	int _curMusic;

	public Sound(GameScreen gs)
	{
		_curMusic = 0;
		_in = null;
		_sp = null;

		_gs = gs;
		_sp = new Player[_nbFiles]; // sounds
		_in = new InputStream[_nbFiles]; // files (.mid or .wav)
	}

	void Free_Music()
	{
		try
		{
			for (byte i = 0;i < _nbFiles;i++)
			{
				// Closing releases each player and its file before the references are dropped.
				if (_sp[i] != null)
					_sp[i].close();
				if (_in[i] != null)
					_in[i].close();
				_sp[i] = null;
			}
		}
		catch (IOException ioe)
		{}
		System.gc();
	}
	void Load(String name,boolean isMIDI,boolean stopAll,int pos)
	{
		try
		{
			_in[pos] = this.getClass().getResourceAsStream(name);
			// A missing file leaves the slot empty, as a file that fails to load does.
			if (_in[pos] == null)
				return;
			if (isMIDI)
			{
				_sp[pos] = Manager.createPlayer(_in[pos], "audio/midi");
			}
			else
			{
				_sp[pos] = Manager.createPlayer(_in[pos], "audio/x-wav");
			}
			_sp[pos].realize();
			// A loop count of -1 repeats without end, so stopAll loads a track that loops until
			// stopped, otherwise it plays once.
			if(stopAll)
				_sp[pos].setLoopCount(-1);
			else
				_sp[pos].setLoopCount(1);
			_sp[pos].prefetch();
		}
		catch (MediaException me)
		{}
		catch (IOException ioe)
		{}
		catch (IllegalArgumentException iae)
		{}
	}

	void Start_Music(int pos)
	{
		// The value 1 in _isMusic means sound is off, and nothing starts.
		if (_gs._isMusic == 1)
			return;
		// Only one track plays at a time, so a request made while any player is started is
		// dropped.
		for (byte i = 0;i < _nbFiles;i++)
		{
			if (_sp[i] != null)
				if (_sp[i].getState() == Player.STARTED)
					return;
		}

		if (_sp[pos] == null)
			return;
		try
		{
			_sp[pos].start(); // start
		}
		catch (MediaException me)
		{}
	}

	void Stop_Music()
	{
		try
		{
			// Stopping keeps the players prefetched, so Start_Music can play them again without
			// reloading.
			for (byte i = 0;i < _nbFiles;i++)
			{
				if (_sp[i] != null)
					_sp[i].stop(); // stop
			}
		}
		catch (MediaException me)
		{}
	}
}
