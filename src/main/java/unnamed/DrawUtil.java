/*
 * Static helpers for MIDP drawing: copying one region of a sprite sheet or digit strip to the
 * screen, wrapping text by font width, and two scrolling single-line text effects. Most draw
 * methods narrow the clip to the target cell, draw the whole image shifted so that cell lands
 * there, then reset the clip to a full-area rectangle, so a clip the caller set before the call
 * does not survive it. The two scroll offsets are static fields shared by every caller. The
 * remaining helpers load an image (null on failure) and read a stream into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
	
	
	/**
	 * Copies the w-by-h region at (x, y) of img to (screenX, screenY): the clip limits output to
	 * the destination rectangle, and drawing the image at screenX - x, screenY - y aligns that
	 * region with it. For example, x = 40 and screenX = 100 puts the image origin at 60, so source
	 * column 40 lands at 100.
	 */
	public static void drawImageClipped(Graphics g, Image img, int x, int y, int w, int h,
			int screenX, int screenY) {
		g.setClip(screenX, screenY, w, h);
		g.drawImage(img, screenX - x, screenY - y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
	}
	

	/**
	 * Same region copy as drawImageClipped, and the clip is reset to the GameCanvas area on both
	 * paths.
	 */
	public static void drawImageFrame(Graphics g, Image img, int x, int y, int w, int h,
			int frameIdx, int screenX, int screenY) {
		
		g.setClip(screenX, screenY, w, h);
		// only frame 0 is drawn
		if (frameIdx == 0) {
		g.setClip(screenX, screenY, w, h);
		g.drawImage(img, screenX - x, screenY - y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
		}
		g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
	}
	
	/**
	 * Tiles are numbered row by row across the image width. With a 64 px image and tileW 16 there
	 * are 4 columns, so tileIdx 6 is column 2, row 1, read from (32, tileH). tileW must not exceed
	 * the image width, or cols is 0 and the modulo throws ArithmeticException.
	 */
	public static void drawImageTile(Graphics g, Image img, int tileIdx, int tileW, int tileH,
			int unused, int screenX, int screenY) {
		int cols = img.getWidth() / tileW;
		drawImageFrame(g, img, (tileIdx % cols) * tileW, (tileIdx / cols) * tileH, tileW, tileH, 0,
				screenX, screenY);
	}


	/**
	 * Anchor shared by drawDigits and drawImageAt; it is public and mutable, so changing it
	 * affects both.
	 */
	public static int anchor = Graphics.TOP | Graphics.LEFT;


	/**
	 * Failure is printed and swallowed, so callers get null and must check for it.
	 */
	public static Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("创建图片失败：" + path);
			e.printStackTrace();
		}
		return img;
	}



	/**
	 * Breaks a line when the running GameText.font width reaches maxWidth or a newline appears;
	 * the character that triggers the break starts the next line and the width count restarts at
	 * zero. With maxWidth 20 and 6 px characters, the width reaches 24 at index 3, so the first
	 * line holds indices 0 to 2. Empty text yields an empty array.
	 */
	public static String[] wrapText(String text, int maxWidth) {
		int lineStart = 0, scanIdx = 0, currentWidth = 0;
		lineStart = 0;
		Vector lines = new Vector(90);
		for (int i = 0; i < text.length(); i++) {
			currentWidth += GameText.font.charWidth(text.charAt(i));
			if (currentWidth >= maxWidth || text.charAt(i) == '\n') {
				scanIdx = i;
				lines.addElement(new String(text.substring(lineStart, scanIdx)));
				lineStart = i;
				currentWidth = 0;
			}
		}
		// The tail after the last break, or the whole text if none occurred, becomes the final
		// line without its leading newline.
		if (scanIdx < text.length()) {
			if (text.charAt(scanIdx) == '\n') {
				scanIdx++;
			}
			lines.addElement(new String(text.substring(scanIdx, text.length())));
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = (String) lines.elementAt(i);
			// A newline break leaves the newline at the start of the following line; it is
			// stripped here.
			if (i != (lines.size() - 1) && result[i].startsWith("\n")) {
				result[i] = result[i].substring(1, result[i].length());
			}
		}
		return result;
	}


	/**
	 * Horizontal offset for drawScrollingString, shared across all calls and texts.
	 */
	private static int scrollX = 0;

	/**
	 * Text wider than 166 px is shown through a 166 px window starting at x + 2. Text that fits is
	 * drawn in place and scrollX is left untouched.
	 */
	public static void drawScrollingString(Graphics g, String text, int x, int y, int anchorFlags) {
		int textW = GameText.font.stringWidth(text);
		if (textW > 166) {
			g.setClip(x + 2, y, 166, GameText.fontHeight);
			g.drawString(text, x + scrollX, y, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, 176, 220);
			// Each call moves the text 3 px left. For textW 200 it scrolls until scrollX is at
			// most -117, then restarts at 83, inside the window.
			if (scrollX > -(textW - 83)) {
				scrollX -= 3;
			} else {
				scrollX = 83;
			}
		} else {
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}


	/**
	 * A '/' is treated as a line break, and an appended newline makes sure the last line is
	 * emitted. Each step measures the substring from start to i inclusive. When it reaches
	 * maxWidth, the line ends before i and i opens the next line. Newlines are skipped, so "ab/cd"
	 * gives "ab" and "cd", and empty text gives one empty line.
	 */
	public static String[] wrapTextFont(String text, int maxWidth, Font font) {
		int start = 0, end = 0, i;
		Vector lines = new Vector();
		text = text.replace('/', '\n');
		text += '\n';
		for (i = 0; i < text.length(); i++) {
			int width = 0;
			boolean flag = false;
			char ch = text.charAt(i);
			if (ch == 10) {
				flag = true;
			} else {
				width = font.substringWidth(text, start, i - start + 1);
				if (width >= maxWidth) {
					flag = true;
				}
			}
			if (flag) {
				lines.addElement(text.substring(start, i));
				start = i;
				if (text.charAt(start) == '\n') {
					start++;
				}
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}




	/**
	 * Step counter for drawMarqueeString; each step is 5 px. resetMarquee restarts the text from
	 * its start.
	 */
	private static int marqueeOffset = 0;

	public static void resetMarquee() {
		marqueeOffset = 0;
	}

	/**
	 * Text wider than maxWidth shifts 5 px left per call. Once the shift reaches textW the counter
	 * becomes -(maxWidth / 5 + 1): for maxWidth 100 that is -21, so the next draws re-enter from
	 * about x + 100. The method sets no clip of its own and resets it to 176 by 220 afterwards.
	 */
	public static void drawMarqueeString(Graphics g, String text, int x, int y, int maxWidth,
			int scrollRight, int anchorFlags) {
		Font font = g.getFont();
		int textW = font.stringWidth(text);
		if (textW <= maxWidth) {
			g.drawString(text, x, y, anchorFlags);
		} else {
			int offset = 5 * marqueeOffset;
			if (offset >= textW) {
				marqueeOffset = -(maxWidth / 5 + 1);
			}
			g.drawString(text, x - offset, y, anchorFlags);
			marqueeOffset++;
		}
		g.setClip(0, 0, 176, 220);
	}



	/**
	 * digits is a strip of ten equal cells for 0 to 9. Each character of numStr, including '/',
	 * advances one digit width. Any character other than a digit or '/' makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static void drawNumberWithSlash(Graphics g, String numStr, int x, int y, Image digits,
			Image slashImg) {
		int pos = 0;
		String ch = null;
		int digitW = digits.getWidth() / 10;
		int digitH = digits.getHeight();
		int step = digitW;
		int len = numStr.length();
		for (int i = 0; i < len; i++) {
			ch = numStr.substring(i, i + 1);
			if (ch.equals("/")) {
				g.drawImage(slashImg, x + step * pos, y, Graphics.TOP | Graphics.LEFT);
				pos++;
			} else {
				int val = Integer.parseInt(ch);
				drawImageClipped(g, digits, val * digitW, 0, digitW, digitH, x + step * pos, y);
				pos++;
			}
		}
		g.setClip(0, 0, 176, 220);
	}


	/**
	 * Right-aligns at most the first 8 characters in a field of totalDigits cells, each one digit
	 * wide plus a 1 px gap. With 6 px digits, totalDigits 5 and "42", the padding is 3 × 7 = 21,
	 * so '4' goes to x + 21 and '2' to x + 28.
	 */
	public static void drawDigits(Graphics g, Image numberImage, String numStr, int x, int y, int totalDigits,
			int digitHeight) {
		String ch = null;
		int pos = 0;
		int len = numStr.length();
		if (len < 8) {
			len = numStr.length();
		} else {
			len = 8;
		}
		int numImgW = numberImage.getWidth();
		int singleDigitW = numImgW / 10;
		int clipH = numberImage.getHeight();
		for (int i = 0; i < len; i++) {
			ch = numStr.substring(i, i + 1);
			int clipX = pos * (singleDigitW + 1) + x + (totalDigits - len) * (singleDigitW + 1);
			int digit = Integer.parseInt(ch);
			g.setClip(clipX, y, singleDigitW, clipH);
			g.drawImage(numberImage, clipX - digit * singleDigitW, y, anchor);
			pos++;
		}
		g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
	}


	/**
	 * Leaves the Graphics colour set to black for later drawing.
	 */
	public static void fillBlackRect(Graphics g, int flag, int x, int y, int w, int h) {
		g.setColor(0);
		g.fillRect(x, y, w, h);
	}





	public static void printException(Exception e) {
		e.printStackTrace();
	}


	public static void drawImageAt(Graphics g, Image img, int x, int y, int unused) {
		g.drawImage(img, x, y, anchor);
	}


	// creates a seeded generator that is not kept
	static {
		new Random(System.currentTimeMillis());
	}

	/**
	 * Copies the stream in 64-byte chunks until read returns -1. The input stream is not closed
	 * here, so the caller keeps ownership of it.
	 */
	public static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buf = new byte[64];
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		bos.flush();
		byte[] data = bos.toByteArray();
		bos.close();
		return data;
	}
}
