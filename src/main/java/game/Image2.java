/*
 * Loads one image and treats it as a grid of px by py equal frames, then draws either the whole
 * image or one frame at a point shifted by the anchor flags. The frame size and half-size are
 * computed once in Load and used by all three draw methods; draw and drawFrame set the clip
 * themselves, while drawFrameB keeps whatever clip the caller set.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2
{
	final static int SCREENWIDTH = 128;
	final static int SCREENHEIGHT = 128;
	Image im; // fisierul sursa
	Image im2;
	String name; // numele fisierului sursa
	int px = 1; // numarul de cadre pe latime
	int py = 1; // numarul de cadre pe inaltime
	int _width;
	int _height;
	int _width_2;
	int _height_2;

	public Image2(String name, int px, int py)
	{
		im2 = null;
		this.name = name;
		this.px = px;
		this.py = py;
		Load();
	}

	/**
	 * A failed load is swallowed, leaving im null and all sizes zero; the draws then draw nothing.
	 */
	void Load()
	{
		try
		{
			im = Image.createImage(name);
			// Integer division drops leftover pixels: a 50-pixel-wide image split into 4 columns
			// gives 12-pixel frames.
			_width = im.getWidth() / px;
			_height = im.getHeight() / py;
			_width_2 = _width / 2;
			_height_2 = _height / 2;
		}
		catch (Exception ex)
		{
		}
	}

	public void draw(Graphics g, int decX, int decY, int anchor)
	{
		if((anchor & Graphics.BOTTOM) != 0)
			decY -= _height;
		else if((anchor & Graphics.HCENTER) != 0)
			decY -= _height_2;

		if((anchor & Graphics.RIGHT) != 0)
			decX -= _width;
		else if((anchor & Graphics.VCENTER) != 0)
			decX -= _width_2;
		// Resets the clip to the full 128 by 128 screen, undoing any frame-sized clip left by
		// drawFrame.
		g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);			
		if (im != null)
			g.drawImage(im, decX,  decY, Graphics.LEFT | Graphics.TOP);
	}

	void drawFrame(Graphics g, int decX, int decY, int pos, int anchor)
	{
		int x2, y2;
		if((anchor & Graphics.BOTTOM) != 0)
			decY -= _height;
		else if((anchor & Graphics.HCENTER) != 0)
			decY -= _height_2;

		if((anchor & Graphics.RIGHT) != 0)
			decX -= _width;
		else if((anchor & Graphics.VCENTER) != 0)
			decX -= _width_2;
		// The clip height is cut at the screen bottom, and a frame that starts at or below it is
		// not drawn.
		if (decY >= Image2.SCREENHEIGHT)
			return;
		int _h = _height;
		if ((decY + _h) > Image2.SCREENHEIGHT)
			_h = Image2.SCREENHEIGHT - decY;
		g.setClip(decX, decY, _width, _h);
		// The column is pos % px and the row is pos / px, and the whole image is shifted so that
		// the chosen frame lands in the clip; with 16-pixel frames, px 4 and pos 6 this gives
		// column 2, row 1, and the image is drawn at decX-32, decY-16.
		x2 = pos % px;
		if(x2 < 0)
			x2 = -x2;
		x2 = decX - (x2 * _width);
		y2 = decY - ((pos / px) * _height);
		if (im != null)
			g.drawImage(im, x2, y2, 0);
	}

	void drawFrameB(Graphics g, int decX, int decY, int pos, int anchor)
	{
		int x2, y2;
		if((anchor & Graphics.BOTTOM) != 0)
			decY -= _height;
		else if((anchor & Graphics.HCENTER) != 0)
			decY -= _height_2;

		if((anchor & Graphics.RIGHT) != 0)
			decX -= _width;
		else if((anchor & Graphics.VCENTER) != 0)
			decX -= _width_2;
		// Uses the same frame offset as drawFrame but sets no clip, so neighbouring frames also
		// appear unless the caller has clipped.
		x2 = pos % px;
		if(x2 < 0)
			x2 = -x2;
		x2 = decX - (x2 * _width);
		y2 = decY - ((pos / px) * _height);
		if (im != null)
			g.drawImage(im, x2, y2, 0);
	}
}
