import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏启动对象：先显示启动画面，再依次进入主菜单画布与游戏画布，并管理背景音乐。
 */
public final class GameMidlet extends MIDlet {

	/** 所有文字使用的字体 */
	static Font font;

	/** 当前显示的画布：主菜单或游戏 */
	static GameCanvas canvas;

	/** 背景音乐 */
	static Player player;

	static VolumeControl volumeControl;

	/** 继续游戏时读取存档 */
	boolean loadSaved;

	private boolean started;

	protected void startApp() {
		// The splash runs once; a later startApp after pauseApp leaves the current canvas alone.
		if (started) {
			return;
		}
		started = true;
		new BattleScreen(this, 0).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (player != null) {
			player.close();
		}
	}

	/**
	 * Called by the splash once it has run: builds the main menu canvas.
	 */
	void initGame() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		canvas = new Assets(this, true);
	}

	/**
	 * Shows the current canvas and starts its loop.
	 */
	void startGame() {
		Display.getDisplay(this).setCurrent(canvas);
		new Thread((Runnable) canvas).start();
	}

	/**
	 * Called by the loading bar of the main menu: builds the game canvas.
	 */
	void prepareGame() {
		canvas = new GameScreen(this);
	}

	/**
	 * Back to the main menu, after the menu's exit row, the ending or the game-over wipe.
	 */
	void exitGame() {
		canvas = new Assets(this, false);
		startGame();
	}

	/**
	 * Loads /music/NAME.mid, looping when loop is set, without starting it. A missing track keeps
	 * the current player.
	 */
	void playMusic(String name, boolean loop) {
		try {
			InputStream in = getClass().getResourceAsStream("/music/" + name + ".mid");
			if (in == null) {
				return;
			}
			Player next = Manager.createPlayer(in, "audio/midi");
			next.realize();
			next.setLoopCount(loop ? -1 : 1);
			if (player != null) {
				player.close();
			}
			player = next;
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel((Assets.volumeLevel + 1) * 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the loaded track when sound is on.
	 */
	static void playMusic() {
		if (Assets.soundOn && player != null) {
			try {
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
