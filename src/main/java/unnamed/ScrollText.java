/*
 * Wraps a text into lines and paints them inside a rectangle centred horizontally, optionally
 * scrolling them upward. The constructor wraps with DrawUtil.wrapTextFont and decides whether to
 * scroll. Each frame the caller calls scroll() and then paintText or paintBox. After the last line
 * passes the top, finished is set and paintBox stops drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {


	public boolean finished = false; 


	private int scrollY, lineHeight, scrollSpeed;
	private int height, width;
	private boolean scrolling; 

	private String lines[]; 
	private Font font; 


	/**
	 * Wrapping uses width - 4, leaving the 2 px margins paintBox draws with. Text taller than
	 * height, at 20 px per line, starts one line down; startAtBottom starts it at the bottom edge
	 * so it scrolls in.
	 */
	public ScrollText(String text, int width, int height, int textColor, Font font,
			boolean startAtBottom) {
		if (text == null) {
			return;
		}
		this.width = width;
		this.height = height;
		this.lineHeight = 20;
		this.scrollSpeed = 3;
		this.font = font;
		lines = DrawUtil.wrapTextFont(text, this.width - 4, this.font);
		this.scrollY = 0;
		if ((this.lineHeight * lines.length) > this.height) {
			this.scrolling = true;
			this.scrollY = this.lineHeight;
		}
		if (startAtBottom) {
			this.scrolling = true;
			this.scrollY = this.height;
		}
	}




	/**
	 * Moves 3 px per call. With 5 lines the text is gone at scrollY -100; it then restarts from
	 * the bottom and finished is set.
	 */
	public final void scroll() {
		if (scrolling) {
			scrollY -= scrollSpeed;
			if (scrollY <= -lineHeight * lines.length) {
				scrollY = height;
				finished = true;
			}
		}
	}


	public final void paintText(Graphics g, int y) {
		g.setClip((176 - width) >> 1, y, width, height);
		g.setFont(font);
		g.setColor(0xffffff);
		int startLine = -scrollY / lineHeight;
		if (startLine < 0) {
			startLine = 0;
		}
		int endLine = ((height - scrollY) / lineHeight) + 1;
		if (endLine > lines.length - 1) {
			endLine = lines.length - 1;
		}
		// A single line is centred at 88 instead of left-aligned.
		if (lines.length != 1) {
			for (int i = startLine; i <= endLine; i++) {
				g.drawString(lines[i], (176 - width) >> 1,
						y + (lineHeight * i) + scrollY, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawString(lines[0], 88, y + scrollY, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
	}


	/**
	 * Draws a black frame 2 px larger on each side, then all lines, and relies on the clip to hide
	 * the overflow. Returns true without drawing once finished.
	 */
	public final boolean paintBox(Graphics g) {
		if (finished) {
			return true;
		}
		int xp = (176 - width) >> 1;
		int yp = (220 - height) >> 1;
		g.setColor(0x000000);
		GameCanvas.fillBox(g, xp - 2, yp - 2, width + 4, height + 4, 0);
		g.setClip(xp, yp, width, height);
		g.setFont(font);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], xp + 2, yp + (lineHeight * i) + scrollY, Graphics.TOP
					| Graphics.LEFT);
		}
		g.setClip(0, 0, 176, 220);
		return false;
	}

}
