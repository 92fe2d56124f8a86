/*
 * Cuts a sprite sheet into equal frames, numbered from 1 across each row and then down, and draws
 * the current frame at x, y through a clip. setFrames stores a copy of a frame sequence, and each
 * nextFrame call plays the next entry through setFrame, wrapping at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int frameColumns;
	private int frameRows;
	private int x;
	private int y;
	private int frameCol;
	private int frameRow;
	private int currFrame;
	private int[] frameSequence;
	private int idx;
	boolean visible;

	public Sprite2(Image img, int w, int h) {
		visible = true;
		image = img;
		frameWidth = w;
		frameHeight = h;
		frameColumns = (img.getWidth() / frameWidth);
		frameRows = (img.getHeight() / frameHeight);
	}

	public final int getFrameHeight() {
		return frameHeight;
	}

	public final void draw(Graphics g) {
		if (visible) {
			g.setClip(x, y, frameWidth, frameHeight);
			// The whole sheet is shifted so that the chosen frame lands inside the clip at x, y;
			// 20 is TOP | LEFT.
			g.drawImage(image, x - frameWidth * frameCol, y - frameHeight * frameRow, 20);
		}
		// The clip is reset to 240x320 even when the sprite is hidden.
		g.setClip(0, 0, 240, 320);
	}

	public final void setFrame(int n) {
		// Example: frame 6 with 4 columns gives row 1 (since 4 < 6 <= 8) and column 6 - 4 - 1 = 1.
		// An n of 0 or less leaves row and column unchanged.
		if (n > frameColumns * frameRows) {
			n = frameColumns * frameRows;
		}
		currFrame = n;
		for (int i = 0; i < frameRows; i++) {
			if ((n > frameColumns * i) && (n <= frameColumns * (i + 1))) {
				frameRow = i;
				frameCol = (n - frameColumns * i - 1);
			}
		}
	}

	public final void setFrames(int[] frames) {
		frameSequence = null;
		idx = 0;
		frameSequence = new int[frames.length];
		for (int i = 0; i < frameSequence.length; i++) {
			frameSequence[i] = frames[i];
		}
	}

	public final void nextFrame() {
		// The index wraps before each read, so getFrameIndex returns the number of entries played
		// since the last wrap.
		if (idx == frameSequence.length) {
			idx = 0;
		}
		setFrame(frameSequence[(idx++)]);
	}

	public final int getFrameIndex() {
		return idx;
	}

	public final int getDirection() {
		return currFrame;
	}

	public final void setPosition(int xx, int yy) {
		x = xx;
		y = yy;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void translate(int xx, int yy) {
		x += xx;
		y += yy;
	}

	public final void setVisible(boolean v) {
		if (!v) {
			visible = false;
			return;
		}
		visible = true;
	}
}
