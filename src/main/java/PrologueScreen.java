/*
 * Holds a closing story passage and a stored completion flag, and draws numbers from a strip of
 * digit glyphs. The constructor loads twelve UI images. It then opens the OVER record store and
 * reads a boolean from its first record into gameOver, and finally starts music. drawNumber puts
 * its rightmost digit at x 108, y 104 and lays the other digits out to its left.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Screen holding the chapter-end story text and the stored completion flag.
 */
public final class PrologueScreen {
    GameScreen game;

    /**
     * Filled in constructor order at indices 0 to 11. One try covers every load, so a failing file
     * leaves its own slot and every later slot null.
     */
    Image[] images;

    StringBuffer text = new StringBuffer("　　虽然暂时在魔族入侵前帮助村人建立了一道完善的结界，但是天下局势仍然十分危险，为了保护萧岚不被刘影志和魔族抓去，白岩鹤也为了转移魔族注意而离开灵隐村，仙人张道全也决定带他们去桐柏仙境修炼更深的法术。在这期间，萧恒月的安危和天下的局面又将变成什么样子？究竟有没有办法阻止魔族席卷天下的野心？而魔族发誓欲得的神兽穷奇究竟有着什么样的秘密？敬请期待《仙魔劫》第二章.../");

    /**
     * Stays false when the OVER store is empty, or when opening or reading it throws.
     */
    boolean gameOver;

    int charX;
    int lineY;
    int progress;

    int textY = 270;
    int speed = 1;

    int state = 0;


    public PrologueScreen(GameScreen game) {
        this.game = game;
        images = new Image[12];
        try {
            images[0] = Image.createImage("/ui/back.png");
            images[1] = Image.createImage("/ui/tc.png");
            images[2] = Image.createImage("/ui/cl.png");
            images[3] = Image.createImage("/ui/cl1.png");
            images[4] = Image.createImage("/ui/que.png");
            images[5] = Image.createImage("/ui/ac.png");
            images[6] = Image.createImage("/ui/cao.png");
            images[7] = Image.createImage("/ui/save.png");
            images[8] = Image.createImage("/ui/help.png");
            images[9] = Image.createImage("/menu/yes.png");
            images[10] = Image.createImage("/menu/no.png");
            images[11] = Image.createImage("/ui/num.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecordStore rs = null;
        try {
            // Passing true creates the store when it is missing, so a first run takes the empty
            // branch instead of failing.
            rs = RecordStore.openRecordStore("OVER", true);
            if (rs.getNumRecords() == 0) {
                gameOver = false;
            } else {
                //  RecordEnumeration方法返回RecordEnumeration对象的所有记录。
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                //Constructs a ByteArrayInputStream from a byte [].
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
                DataInputStream dis = new DataInputStream(bais);
                // Only the leading boolean of the first enumerated record is read.
                gameOver = dis.readBoolean();
                bais.close();
                dis.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameMidlet.playMusic();
    }


    /**
     * Digit d's glyph sits at x offset 7d in the strip. Each pass clips a 7x8 cell and shifts the
     * strip left by 7d so that only the wanted glyph shows.
     */
    public final void drawNumber(Image img, Graphics g, int num, int sx, int sy) {
        if (num == 0) {
            g.setClip(108, 104, 7, 8);
            g.drawImage(img, 108, 104, Graphics.TOP | Graphics.LEFT);
            // Resetting to the full 240x320 screen keeps later drawing from being confined to the
            // digit cell.
            g.setClip(0, 0, 240, 320);
            return;
        }
        int num0 = num;
        int len = String.valueOf(num).length();
        for (int i = 0; i < len; i++) {
            int v0 = (num0 % 10) * 7;
            // Cell i sits at 108 - 6i. For 305, the 5 is drawn at x 108, the 0 at 102 and the 3 at
            // 96. Each cell is 7 px wide, so neighbouring cells overlap by one pixel.
            g.setClip(108 - 7 * i + i, 104, 7, 8);
            g.drawImage(img, 108 - 7 * i + i - v0, 104, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
            num0 = num0 / 10;
        }
    }
}
