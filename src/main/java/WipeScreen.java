/*
 * Holds the game-over wipe's state: its GameScreen, two images loaded once by the constructor, a
 * flag for the second pass and a progress counter.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 游戏结束画面：战斗失败后由 GameScreen.run 逐列揭开幕布，结束后回到主菜单。
 */
public final class WipeScreen {
    GameScreen game;
    Image background;
    Image curtain;
    boolean secondHalf;
    int progress;

    public WipeScreen(GameScreen game) {
        this.game = game;
        try {
            background = Image.createImage("/ui/wipe_bg.png");
            curtain = Image.createImage("/ui/wipe_curtain.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
