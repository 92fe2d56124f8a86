/*
 * Creates the UI panels and owns the image table they share. The constructor builds five
 * sub-panels, each handed this manager, and calls loadImages only after them, so images is still
 * null while their constructors run. unloadImages drops every image and cachedImage but keeps the
 * array. Calling loadImages afterwards allocates a fresh 61-slot array and reloads every file.
 * drawNumber renders an integer from a digit-glyph strip at a position the caller gives.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Global resource loader and parent for all UI sub-managers.
 */
public final class UiManager {
    GameScreen game;
    StatUpgrade menu;
    BagPanel bag;
    Image[] images;
    UpgradePanel shop;
    ItemPanel status;
    ActorState systemMenu;

    Image cachedImage;

    boolean showingMessage;

    int tab = 0;


    public UiManager(GameScreen game) {
        this.game = game;
        status = new ItemPanel(this);
        menu = new StatUpgrade(this);
        bag = new BagPanel(this);
        shop = new UpgradePanel(this);
        systemMenu = new ActorState(this);
        loadImages();
    }

    /**
     * Releases main UI images.
     */
    public final void unloadImages() {
        cachedImage = null;
        // After this loop images keeps its length of 61 with every slot null, so any index read
        // before loadImages runs again yields null.
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i] = null;
            }
        }
    }

    /**
     * Loads main UI images.
     */
    public final void loadImages() {
        // A new array replaces the old one on each call. All loads share one try, so if, say,
        // index 1 fails, slots 1 to 60 stay null while slot 0 is kept.
        images = new Image[61];
        try {
            images[0] = Image.createImage("/ui/back1.png");
            images[1] = Image.createImage("/ui/ad.png");
            images[2] = Image.createImage("/ui/ad2.png");
            images[3] = Image.createImage("/ui/break.png");
            images[4] = Image.createImage("/ui/num.png");//数字图
            images[5] = Image.createImage("/herd/xl_8.png");
            images[6] = Image.createImage("/herd/lmy_1.png");
            images[7] = Image.createImage("/herd/wf_3.png");
            images[8] = Image.createImage("/ui/att1.png");
            images[9] = Image.createImage("/ui/att2.png");
            images[10] = Image.createImage("/ui/att3.png");
            images[11] = Image.createImage("/ui/att4.png");
            images[12] = Image.createImage("/ui/lv.png");
            images[13] = Image.createImage("/ui/form1.png");
            images[14] = Image.createImage("/ui/form.png");
            images[15] = Image.createImage("/ui/xx.png");
            images[16] = Image.createImage("/ui/wq.png");
            images[17] = Image.createImage("/ui/fj.png");
            images[18] = Image.createImage("/ui/ss.png");
            images[19] = Image.createImage("/ui/fb.png");
            images[20] = Image.createImage("/ui/ch.png");
            images[21] = Image.createImage("/ui/sj.png");
            images[22] = Image.createImage("/ui/jnxz.png");
            images[23] = Image.createImage("/ui/jnxz2.png");
            images[24] = Image.createImage("/ui/jnk.png");
            images[25] = Image.createImage("/ui/jn.png");
            images[26] = Image.createImage("/ui/name.png");
            images[27] = Image.createImage("/ui/info.png");
            images[28] = Image.createImage("/ui/name1.png");
            images[29] = Image.createImage("/ui/form2.png"); 
            images[30] = Image.createImage("/ui/xz.png");
            images[31] = Image.createImage("/ui/yj.png");
            images[32] = Image.createImage("/ui/use.png");
            images[33] = Image.createImage("/ui/ck.png");
            images[34] = Image.createImage("/ui/hk.png");
            images[35] = Image.createImage("/ui/bei.png");
            images[36] = Image.createImage("/ui/nu.png");
            images[37] = Image.createImage("/ui/yp.png");
            images[38] = Image.createImage("/ui/st.png");
            images[39] = Image.createImage("/ui/shu.png");
            images[40] = Image.createImage("/ui/rw.png");
            images[41] = Image.createImage("/ui/ff.png");
            images[42] = Image.createImage("/ui/que.png");
            images[43] = Image.createImage("/ui/exit.png");
            images[44] = Image.createImage("/ui/miss.png");
            images[45] = Image.createImage("/ui/ot.png");
            images[46] = Image.createImage("/ui/bac.png");
            images[47] = Image.createImage("/ui/tian.png");
            images[48] = Image.createImage("/ui/bc.png");
            images[49] = Image.createImage("/ui/about.png");
            images[50] = Image.createImage("/ui/bz.png"); 
            images[51] = Image.createImage("/ui/zhu.png");
            images[52] = Image.createImage("/ui/jd.png"); 
            images[53] = Image.createImage("/ui/stt.png"); 
            images[54] = Image.createImage("/ui/help.png"); 
            images[55] = Image.createImage("/ui/gy.png"); 
            images[56] = Image.createImage("/ui/main.png");
            images[57] = Image.createImage("/ui/ac.png"); 
            images[58] = Image.createImage("/ui/save.png"); 
            images[59] = Image.createImage("/ui/cao.png"); 
            images[60] = Image.createImage("/ui/bfh.png"); 
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws num right to left, one digit per pass. The strip holds glyph d at x offset 7d, and a
     * 7x8 clip shows just that glyph. With num 42 at sx 100, pass 0 clips at 100 and draws the
     * image at 100 - 14 to show the 2. Pass 1 clips at 94 and draws at 94 - 28 to show the 4.
     */
    public final void drawNumber(Image img, Graphics g, int num, int sx, int sy) {
        // Zero shows the strip's glyph at offset 0 in a single cell at sx, sy.
        if (num == 0) {
            g.setClip(sx, sy, 7, 8);
            g.drawImage(img, sx, sy, Graphics.TOP | Graphics.LEFT);
            // Restores the full 240x320 clip so that later drawing is not limited to this cell.
            g.setClip(0, 0, 240, 320);
            return;
        }
        int num0 = num;
        // len is the count of decimal characters, one loop pass each; 42 gives 2 passes.
        int len = String.valueOf(num).length();
        for (int i = 0; i < len; i++) {
            int v0 = (num0 % 10) * 7;
            // Cell x is sx - 6i. With cells 7 px wide, each digit overlaps its left neighbour by
            // one pixel.
            g.setClip(sx - 7 * i + i, sy, 7, 8);
            g.drawImage(img, sx - 7 * i + i - v0, sy, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
            // Integer division drops the digit just drawn, moving the next one into the units
            // place.
            num0 = num0 / 10;
        }
    }
}
