import javax.microedition.lcdui.Graphics;

/**
 * 装备页（菜单第 1 页）：每位主角的武器、防具、首饰和法宝。equipment 的下标为 3 * 种类 + 主角。
 */
public final class BagPanel {
    UiManager game;
    String[] equipment;
    int cursor;
    int offset;

    public BagPanel(UiManager game) {
        this.game = game;
        equipment = new String[12];
        for (int hero = 0; hero < 3; hero++) {
            equipment[hero] = "<\u65e0\u6b66\u5668>";
            equipment[3 + hero] = "<\u65e0\u9632\u5177>";
            equipment[6 + hero] = "<\u65e0\u9996\u9970>";
            equipment[9 + hero] = "<\u65e0\u6cd5\u5b9d>";
        }
    }

    /**
     * -5/53 cycles the hero as the status page does; up and down move over the four kinds.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -5 || keyCode == 53) {
            if (++game.menu.selected > (game.game.chapter == 0 ? 1 : 2)) {
                game.menu.selected = 0;
            }
        } else if (keyCode == -1 || keyCode == 50) {
            if (--cursor < 0) {
                cursor = 3;
            }
        } else if (keyCode == -2 || keyCode == 56) {
            if (++cursor > 3) {
                cursor = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        int hero = game.menu.selected;
        g.drawImage(game.images[14], 36, 73, 20);
        g.drawImage(game.images[5 + hero], 38, 75, 20);
        g.drawImage(game.images[15], 36, 100 + cursor * 26, 20);
        g.setColor(16777215);
        for (int kind = 0; kind < 4; kind++) {
            g.drawString(itemName(equipment[3 * kind + hero]), 58, 112 - GameMidlet.font.getHeight() / 2 + kind * 26, 20);
        }
    }

    /**
     * Drops the stone symbols in front and the "+N" suffix, as ItemPanel.drawMenuRow does.
     */
    private String itemName(String code) {
        char[] symbols = game.status.symbolChars;
        int start = 0;
        for (int s = 0; s < symbols.length && start < 2; s++) {
            if (code.charAt(start) == symbols[s]) {
                start++;
                s = -1;
            }
        }
        StringBuffer name = new StringBuffer(code.substring(start));
        if (name.charAt(name.length() - 3) == '+') {
            name.setLength(name.length() - 3);
        } else if (name.charAt(name.length() - 2) == '+') {
            name.setLength(name.length() - 2);
        }
        return name.toString();
    }
}
