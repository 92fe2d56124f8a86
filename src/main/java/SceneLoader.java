/*
 * Sets up the cast for a numbered story scene on a shared StoryScene2 object. Each case calls
 * allocate and loads character sheets from resource paths. It wraps the sheets in Sprite2 objects
 * using 16 by 32 frames, or 88 by 82 frames for one sheet. It then gives each sprite a frame
 * sequence, a starting frame and a position. Most cases then hand control to the dialog system
 * through changeDialog, and several reset the stage animator reached through the same object. Ten
 * scene IDs use loadDefaultScene unchanged, and three more call it and then rearrange its two
 * sprites. A scene ID with no case, such as a negative one, changes nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class SceneLoader {

	/**
	 * Owning scene whose image and sprite arrays, frame sets and sceneId every case reads and
	 * writes; its own game field reaches the stage animator, message box and dialog switch.
	 */
	StoryScene2 game;

	public SceneLoader(StoryScene2 game) {
		this.game = game;
	}

	/**
	 * Each case passes allocate the number of images it loads, then the number of sprites it
	 * builds; for example, case 2 loads three sheets into two sprites and so calls allocate(3, 2).
	 */
	final void loadScene(int sceneID) {
		switch (sceneID) {
		case 0:
			game.allocate(1, 1);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[0].setFrames(game.frameSetD);
			game.sprites[0].setFrame(17);
			// The stage animator is placed 26 pixels right of sprite 0 on the same row (x 176
			// against 150, both at y 190).
			game.game.stageState.animator.setFrame(12);
			game.game.stageState.animator.setPosition(176, 190);
			game.sprites[0].setPosition(150, 190);
			game.game.changeDialog(3, false, true);
			// Only scenes 0 and 5 clear messageBox.hidden here, after changeDialog has run.
			game.game.messageBox.hidden = false;
			break;
		case 1:
			game.allocate(3, 3);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/npc/byh.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[2] = new Sprite2(game.images[2], 16, 32);
			// Each frame index appears twice in a row, so the eight entries cover only four
			// distinct frames (1 to 4).
			int frames[] = { 1, 1, 2, 2, 3, 3, 4, 4 };
			game.sprites[2].setFrames(frames);
			// Sprite 0 gets no setPosition in this case, so it keeps whatever position Sprite2
			// starts it at.
			game.sprites[2].setPosition(112, 154);
			game.sprites[0].setFrames(game.frameSetC);
			game.sprites[1].setFrames(game.frameSetC);
			game.sprites[1].setPosition(252, 194);
			game.game.changeDialog(4, false, true);
			break;
		case 2:
			game.allocate(3, 2);
			try {
				game.images[0] = Image.createImage("/herd/mjtx.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/herd/mjhy.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Sprite 0 wraps images[1], and sprite 1 wraps the larger 88 by 82 sheet in images[2].
			game.sprites[0] = new Sprite2(game.images[1], 16, 32);
			game.sprites[1] = new Sprite2(game.images[2], 88, 82);
			int frames2[] = { 1, 1, 2, 2, 3, 3, 4, 4 };
			game.sprites[1].setFrames(frames2);
			int frames3[] = { 18, 18, 19, 19, 20, 20, 21, 21 };
			game.sprites[0].setFrames(frames3);
			game.sprites[0].setPosition(113, 107);
			game.sprites[0].setFrame(17);
			// This case never calls changeDialog, and the music is stopped only when sound is on; a
			// MediaException is printed and the load goes on.
			if (Assets.soundOn) {
				try {
					GameMidlet.player.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			game.allocate(4, 4);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/npc/byh.png");
				game.images[3] = Image.createImage("/npc/cm1.png");

			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[2] = new Sprite2(game.images[2], 16, 32);
			game.sprites[3] = new Sprite2(game.images[3], 16, 32);
			// Same doubled pattern as case 1, shifted up by one to frames 2 through 5.
			int frames4[] = { 2, 2, 3, 3, 4, 4, 5, 5 };
			game.sprites[2].setFrames(frames4);
			game.sprites[2].setPosition(112, 154);
			game.sprites[0].setPosition(92, 166);
			game.sprites[0].setFrames(game.frameSetB);
			game.sprites[0].setFrame(17);
			int frames5[] = { 7, 7, 8, 8, 9, 9, 10, 10 };
			game.sprites[3].setFrames(frames5);
			game.sprites[3].setPosition(112, 235);
			// Sprite 3 is created hidden at (112, 235), so it stays off screen until other code
			// makes it visible.
			game.sprites[3].setVisible(false);
			game.game.changeDialog(6, false, true);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case 14:
		case 15:
		case 17:
		case 18:
			loadDefaultScene();
			break;
		case 11:
			// loadDefaultScene must run first so both sprites exist before they are adjusted; its
			// changeDialog call has already run when these settings apply.
			loadDefaultScene();

			game.sprites[0].setFrames(game.frameSetA);
			game.sprites[1].setFrames(game.frameSetA);

			// These two positions place the pair 56 pixels apart on one row at y 89.
			game.sprites[0].setPosition(87, 89);
			game.sprites[1].setPosition(143, 89);
			game.sprites[0].setFrame(17);
			game.sprites[1].setFrame(12);

			break;
		case 13:
			game.allocate(3, 2);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/npc/qxz.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[0].setFrames(game.frameSetD);
			game.sprites[1].setFrames(game.frameSetC);
			// Only the animator's frame sequence is replaced; its position is left as it was.
			game.game.stageState.animator.setFrames(game.frameSetA);
			// The target is relative to game.sceneId rather than the argument: with game.sceneId
			// at 13 it moves to 16.
			game.game.changeDialog(game.sceneId + 3, false, true);
			break;
		// Unlike case 11, this case sets positions and frames before it replaces the frame
		// sequences with setFrames.
		case 16:
			loadDefaultScene();
			game.sprites[0].setPosition(89, 69);
			game.sprites[0].setFrame(6);
			game.sprites[1].setFrame(6);
			game.sprites[1].setPosition(49, 69);
			game.sprites[0].setFrames(game.frameSetC);
			game.sprites[1].setFrames(game.frameSetD);
			break;
		case 19:
			game.allocate(3, 2);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/npc/tl.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[0].setFrames(game.frameSetC);
			game.sprites[1].setFrames(game.frameSetC);
			game.game.stageState.animator.setFrames(game.frameSetD);
			// Uses the same offset rule as case 13: with game.sceneId at 19, dialog 22 opens.
			game.game.changeDialog(game.sceneId + 3, false, true);
			break;
		case 20:
			loadDefaultScene();
			game.sprites[0].setPosition(119, 192);
			game.sprites[1].setPosition(119, 164);
			game.sprites[0].setFrames(game.frameSetD);
			game.sprites[1].setFrames(game.frameSetD);
			game.sprites[0].setFrame(17);
			game.sprites[1].setFrame(17);
			break;
		case 21:
			game.allocate(3, 2);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/action/skzm.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[0].setFrames(game.frameSetD);
			game.sprites[1].setFrames(game.frameSetC);
			game.game.stageState.animator.setFrames(game.frameSetA);
			// With game.sceneId at 21, this opens dialog 24.
			game.game.changeDialog(game.sceneId + 3, false, true);
			break;
		case 4:
			game.allocate(3, 2);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
				game.images[2] = Image.createImage("/npc/xq.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[0].setFrames(game.frameSetC);
			game.sprites[1].setFrames(game.frameSetC);
			// Cases 4 and 5 pass fixed dialog numbers, 7 and 8, instead of the sceneId offset.
			game.game.changeDialog(7, false, true);
			break;
		case 5:
			game.allocate(2, 2);
			try {
				game.images[0] = Image.createImage("/npc/lmy.png");
				game.images[1] = Image.createImage("/npc/xwf.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			game.sprites[0] = new Sprite2(game.images[0], 16, 32);
			game.sprites[1] = new Sprite2(game.images[1], 16, 32);
			game.sprites[0].setFrames(game.frameSetA);
			game.sprites[1].setFrames(game.frameSetA);
			// Sprite 1 stands 42 pixels left of sprite 0 on the row at y 145.
			game.sprites[0].setPosition(82, 145);
			game.sprites[1].setPosition(40, 145);
			game.sprites[0].setFrame(12);
			game.sprites[1].setFrame(17);
			game.game.changeDialog(8, false, true);
			game.game.messageBox.hidden = false;
			break;
		}
	}

	// Loads the two standard characters and advances to the scene three steps ahead
	private void loadDefaultScene() {
		// Two sheets go into two sprites, so allocate gets (2, 2); neither sprite is given a
		// position here.
		game.allocate(2, 2);
		try {
			game.images[0] = Image.createImage("/npc/lmy.png");
			game.images[1] = Image.createImage("/npc/xwf.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		game.sprites[0] = new Sprite2(game.images[0], 16, 32);
		game.sprites[1] = new Sprite2(game.images[1], 16, 32);
		game.sprites[0].setFrames(game.frameSetD);
		game.sprites[1].setFrames(game.frameSetC);
		// Cases 11, 16 and 20 change only the sprites after this call, so the animator keeps
		// frameSetA in those scenes too.
		game.game.stageState.animator.setFrames(game.frameSetA);
		// The target follows game.sceneId, not the loadScene argument; with sceneId at 6, dialog 9
		// opens.
		game.game.changeDialog(game.sceneId + 3, false, true);
	}
}
