/*
 * Loads a table of text lines from a UTF-8 resource and draws entries by index as white text over
 * a black shadow, with an optional anchor offset. It also keeps pressed and released flags for
 * directions, two menu keys and the digit keys. The constructor fixes the screen size, allocates
 * every per-line array with maxTexts slots, loads the text and then measures each line, so
 * loadTrad must run before the width loop. The music methods have empty bodies.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut
{
	public int iCharSizeX,iCharSizeY;
	public int iCharSpacingX,iCharSpacingY;

	private int extraSpacingX = 1;
	private int extraSpacingY = 1;
	private final static int SPACING_FACTOR = 3;

	private boolean[] enabled;
	/**
	 * Capacity for sTrad, lineWidths and enabled; every line index must stay below it.
	 */
	private static int maxTexts = 520;

	boolean up = false;
	boolean down = false;
	boolean left = false;
	boolean right = false;
	boolean menu_left = false;
	boolean menu_right = false;
	boolean[] key_num = new boolean[10];
	public int SCREENWIDTH;
	public int SCREENHEIGHT;

	private static final String GFX_PATH = "/gfx/";

	private static int counter = 0;

	public static String sLanguage = null;

	public boolean bUseOptions = false;
	public String sName;
	public String[] sTrad;
	private int tradCount = 0;
	private int spaceWidth = 0;
	private int [] lineWidths;
	Image imFont = null;

	/* KEYS */
	int[] codes = {
		-1, 1, -2, 6,
		-3, 2, -4, 5,
		-5, -6, -7, -8 };

	public boolean useMusic = true;

	/**
	 * Constructor, sets the appropriate parameters.
	 * @param decX screen dimensions on X axis.
	 * @param decY screen dimensions on Y axis.
	 */
	public MultiOutPut(int decX, int decY)
	{
		SCREENWIDTH = decX;
		SCREENHEIGHT = decY;
		sTrad = new String[maxTexts];
		lineWidths = new int[maxTexts];
		enabled = new boolean[maxTexts];

		iCharSizeX = 5;
		iCharSizeY = 5;

		for (int i=0;i < maxTexts;i++)
			enabled[i] = true;

		sLanguage = "ru";

		iCharSpacingX = iCharSizeX + extraSpacingX;
		iCharSpacingY = iCharSizeY + extraSpacingY;
		// With the 5-pixel characters and 1-pixel extra spacing, each character takes 6 pixels and
		// a space takes 6/2+1 = 4.
		spaceWidth = iCharSpacingX/2 + 1;

		loadTrad();

		boolean bNotSpaceChar = false;
		for (int i = 0;i < tradCount;i++)
		{
			lineWidths[i] = 0;
			// Fixed-width estimate: "ab c" gives 6+6+4+6 = 22, minus 1 because the last character
			// is visible, for 21; bNotSpaceChar reflects only the final character.
			for (int j=0;j<sTrad[i].length();j++)
			{
				bNotSpaceChar = false;
				if (sTrad[i].charAt(j) == ' ')
					lineWidths[i] += spaceWidth;
				else
				{
					bNotSpaceChar = true;
					lineWidths[i] += iCharSpacingX;
				}
			}
			// remove trailing spacing after a final visible char
			if (bNotSpaceChar == true)
				lineWidths[i] -= extraSpacingX;
		}

		resetKeys();

		System.gc();
	}

	boolean bFileExists(String inFile)
	{
		InputStream openFile = this.getClass().getResourceAsStream(inFile);
		if (openFile == null)
			return (false);
		try
		{
			openFile.close();
		}
		catch (IOException e)
		{}
		openFile = null;
		return (true);
	}

	public void keyPressed(int key)
	{
		// Each action is matched by two codes, taken as consecutive pairs from codes, so codes[0]
		// and codes[1] both set up.
		if ((key==codes[0])||(key==codes[1]))
			up = true;
		if ((key==codes[2])||(key==codes[3]))
			down = true;
		if ((key==codes[4])||(key==codes[5]))
			left = true;
		if ((key==codes[6])||(key==codes[7]))
			right = true;
		if ((key==codes[8])||(key==codes[9]))
			menu_left = true;
		if ((key==codes[10])||(key==codes[11]))
			menu_right = true;
		// Key codes for the characters '0' to '9' index key_num directly, so '7' sets key_num[7].
		if ((key>='0') && (key<='9'))
			key_num[key-'0'] = true;
	}
	public void keyReleased(int key)
	{
		if ((key==codes[0])||(key==codes[1]))
			up = false;
		if ((key==codes[2])||(key==codes[3]))
			down = false;

		if ((key==codes[4])||(key==codes[5]))
			left = false;
		if ((key==codes[6])||(key==codes[7]))
			right = false;
		if ((key==codes[8])||(key==codes[9]))
			menu_left = false;
		if ((key==codes[10])||(key==codes[11]))
			menu_right = false;
		if ((key>='0') && (key<='9'))
			key_num[key-'0'] = false;
	}

	boolean loadTrad()
	{
		tradCount = 0;
		String fText = null;
		InputStream f = null;
		f = this.getClass().getResourceAsStream("/level/trad.txt");
		try
		{
			/* read file to count number of bytes */
			int nbBytesRead = 0;
			while (f.read() > 0) nbBytesRead++;
			// The byte count above stops at the end of the stream or at the first zero byte; the
			// stream is reopened because it cannot be rewound, and exactly that many bytes are
			// read.
			f.close();
			/* open file for reading */
			f = this.getClass().getResourceAsStream("/level/trad.txt");
			/* read file to a byte array */
			byte[] data = new byte[nbBytesRead];
			new DataInputStream(f).readFully(data);
			f.close();
			/* instanciate string from UTF8 data */
			fText = fromUTF8(data);
		}
		catch (Exception e)
		{
			System.out.println("exc:"+e);
		}

		/* read lines until the '[' marker */
		int index = 0;
		String stmp = "";
		// Lines end at '\r' and reading stops at the first '[', so text after that marker is
		// ignored.
		while (fText.charAt(index) != '[')
		{
			if (fText.charAt(index) == '\r')
			{	// new line
				sTrad[tradCount] = stmp;

				// A line that is exactly "*" is still stored, but print with an index then draws
				// nothing for it.
				if (stmp.compareTo("*") == 0)	// ignore the text
					enabled[tradCount] = false;

				stmp = "";
				tradCount++;
				// This extra step skips the character right after '\r', so "\r\n" endings add no
				// stray newline.
				index++;
			}
			else
			{
				stmp += fText.charAt(index);
			}

			index++;
		}

		return (true);
	}
	public void print(Graphics g,int decX,int decY,int pos,int anchor)
	{
		int realPosX = 0;
		int realPosY = 0;
		Font curfont = g.getFont();
		int font_width = curfont.stringWidth(sTrad[pos]);
			int font_height = curfont.getHeight();
		// The offset is measured from the screen edges using the Graphics object's current font,
		// and decX and decY are added afterwards as a shift.
		if((anchor & Graphics.RIGHT) != 0)
			realPosX = this.SCREENWIDTH - font_width;
		if((anchor & Graphics.BOTTOM) != 0)
			realPosY = this.SCREENHEIGHT - font_height;

		if((anchor & Graphics.VCENTER) != 0)
			realPosX = (this.SCREENWIDTH - font_width) >> 1;
		if((anchor & Graphics.HCENTER) != 0)
			realPosY = (this.SCREENHEIGHT - font_height) >> 1;

		print(g,decX + realPosX,decY + realPosY,pos);
	}

	public void print(Graphics g,int decX,int decY,int pos)
	{
		if (enabled[pos] == true)
		{
			print(g,decX,decY,sTrad[pos]);
		}
	}

	void print(Graphics g,int decX,int decY,String stoutput)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
		/* shadow */
		g.setColor(0,0,0);
		// The shadow is drawn one pixel down and right; anchor 0 places the string's top-left
		// corner at the point.
		g.drawString(stoutput,decX+1, decY+1, 0);
		/* on top of shadow */
		g.setColor(255,255,255);
		g.drawString(stoutput,decX, decY, 0);
	}
	String fromUTF8(byte[] data)
    {
    	int byteCount = data.length;
		// A character never takes more than one byte, so byte count is enough room; nextX trims
		// the unused tail.
		char[] theChars = new char[byteCount];
		int c, cc;
		int nextX = 0;


		int i = 0;
		while (i < byteCount)
		{
			// Lead bytes from 128 to 223 start a 2-byte sequence and higher ones a 3-byte
			// sequence; for example 0xD0 0xB0 gives (16 << 6) | 48 = 1072.
			cc = data[i] & 0xff;

			if (cc >= 128)
				// 2 or 3 bytes
				if (cc < 224)
				{
					c = (cc & 31) << 6;
					c = c | (data[++i] & 63);
				}
				else
				{
					c = (cc & 0x0f) << 12;
					c = c | (data[++i] & 63) << 6;
					c = c | (data[++i] & 63);

					// 65279 is the byte order mark; the extra i++ here replaces the one at the
					// loop end.
					if (c == 65279) // skip byte order mark
					{
						i++;
						continue;
					}
				}
			else
				// 1 byte
				c = cc;

			theChars[nextX++] = (char)c;
			i++;
		}

		return new String(theChars, 0, nextX);
   	}
	/* read text from file */
	public String readUnicodeFile(String name)
	{
		StringBuffer sb		= new StringBuffer();

		try
		{
			/* open file for reading */
			InputStream f = this.getClass().getResourceAsStream(name);
			if (f == null)
			{
				throw new Exception("File Does Not Exist");
			}
			// Decoding is left to the platform reader; on a missing file or a read error the
			// exception is printed and whatever text was read so far is returned.
			InputStreamReader in = new InputStreamReader(f, "UTF8");
			int l;
			while ((l = in.read()) > -1)
				sb.append((char)l);
			if (in != null)
				in.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}

		return sb.toString();
	}

	/**
	 * Called at the end of the constructor and usable whenever all keys must read as released.
	 */
	public void resetKeys()
	{
		for (int i=0;i<10;i++)
			key_num[i] = false;
		up = false;
		down = false;
		left = false;
		right = false;
		menu_left = false;
		menu_right = false;
	}

	public void cheatPrint(Graphics g,int decX,int decY,String stoutput)
	{
		print(g,decX,decY,stoutput);
	}
	public void printKeyboardChar(Graphics g,int decX,int decY, char kbdChar)
	{
		print(g,decX, decY,(""+kbdChar));
	}
	public void printKeyboardName(Graphics g,int decX,int decY)
	{
		print(g,decX, decY,sName);
	}
	/**
	 * Uses the same screen-relative anchor offset as the indexed print, applied to the value's
	 * decimal text.
	 */
	public void printValue(Graphics g,int decX,int decY,int value,int anchor)
	{
		int realPosX = 0;
		int realPosY = 0;
		Font curfont = g.getFont();
		int font_width = curfont.stringWidth(""+value);
		int font_height = curfont.getHeight();
		if((anchor & Graphics.RIGHT) != 0)
			realPosX = this.SCREENWIDTH - font_width;
		if((anchor & Graphics.BOTTOM) != 0)
			realPosY = this.SCREENHEIGHT - font_height;
		if((anchor & Graphics.VCENTER) != 0)
			realPosX = (this.SCREENWIDTH - font_width) >> 1;
		if((anchor & Graphics.HCENTER) != 0)
			realPosY = (this.SCREENHEIGHT - font_height) >> 1;

		cheatPrint(g,decX+realPosX,decY+realPosY,""+value);
	}

	public void printValue(Graphics g,int decX,int decY, int nb)
	{
		print(g,decX, decY,(""+nb));
	}

	public void freeMusicnSFX()
	{
	}

	void startMusic(int index)
	{
	}

	void stopMusic(int index)
	{
	}
}
