// Stand-in for the billing service's paid-store dialog, which can't be had here.
// It draws a plain panel of nine rows with the cursor; a confirmed row asks Payment, which
// answers unpaid, so nothing is bought.
import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog {
    GameScreen game;
    int cursor;
    boolean confirmed;

    public ConfirmDialog(GameScreen game) {
        this.game = game;
    }

    public void paint(Graphics g) {
        if (confirmed) {
            Payment.request(game.midlet, game, null, String.valueOf(cursor), null, "1", 200);
            confirmed = false;
        }
        g.setColor(0);
        g.fillRect(40, 60, 160, 200);
        g.setColor(16777215);
        for (int row = 0; row < 9; row++) {
            g.drawRect(48, 66 + row * 21, 144, 18);
        }
        g.fillRect(48, 66 + cursor * 21, 144, 18);
    }

    public void release() {
        game = null;
    }
}
