import javax.microedition.lcdui.Graphics;

/**
 * 装备页（菜单第 1 页）：每位主角的武器、防具、首饰和法宝。equipment 的下标为 3 * 种类 + 主角。
 */
public final class BagPanel {
    // what a slot of each kind holds while nothing is worn
    static final String[] emptyNames = {"<\u65e0\u6b66\u5668>", "<\u65e0\u9632\u5177>", "<\u65e0\u9996\u9970>", "<\u65e0\u6cd5\u5b9d>"};
    UiManager game;
    String[] equipment;
    int cursor;
    int offset;

    public BagPanel(UiManager game) {
        this.game = game;
        equipment = new String[12];
        for (int slot = 0; slot < 12; slot++) {
            equipment[slot] = emptyNames[slot / 3];
        }
    }

    /**
     * -5/53 cycles the hero as the status page does; up and down move over the four kinds; -6 takes
     * the item of the chosen kind off (see takeOff).
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            takeOff();
        } else if (keyCode == -5 || keyCode == 53) {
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

    /**
     * Puts the item of the chosen kind and hero back into the inventory, empties the slot and takes
     * from the hero what ItemPanel.handleKey added when it was put on: the item's value plus its
     * enhancement, and the bonuses of its stones. hp and mp are then brought down to the new
     * maximum. An empty slot is left alone.
     */
    private void takeOff() {
        int hero = game.menu.selected;
        int slot = 3 * cursor + hero;
        String code = equipment[slot];
        if (code.endsWith(emptyNames[cursor])) {
            return;
        }
        ItemPanel items = game.status;
        StatUpgrade stats = game.menu;
        // Stat arrays in the order of the stone groups: attack, defense, hp, mp, hit, crit.
        int[][] bonuses = {stats.bonusAttack, stats.bonusDefense, stats.maxHpBonus, stats.maxMpBonus, stats.bonusRate,
                stats.bonusChance};
        items.addItem(code);
        items.refresh();
        items.needsResolve = true;
        items.resolveItem(new StringBuffer(), items.menuItems.indexOf(code) / 2);
        int index = items.selectedIndex;
        // Weapons 0-14 attack, armour 15-29 defense, 30-41 three apiece from hp on, 67 attack.
        int group = index < 30 ? index / 15 : index == 67 ? 0 : (index - 30) / 3 + 2;
        bonuses[group][hero] -= items.itemValues[index] + items.enhanceLevel * new int[] {5, 3, 25, 1}[cursor];
        for (int c = 0; c < 2; c++) {
            for (int s = 0; s < items.symbolChars.length; s++) {
                if (code.charAt(c) == items.symbolChars[s]) {
                    bonuses[s < 6 ? s : (s - 6) / 2][hero] -= items.symbolBonuses[s];
                }
            }
        }
        equipment[slot] = emptyNames[cursor];
        stats.restore(true, hero, 0);
        stats.restore(false, hero, 0);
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
