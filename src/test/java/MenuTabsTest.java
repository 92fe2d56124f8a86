/*
 * Tests of the in-game menu's tabs on one new game, checked both through the fields of the
 * UiManager panels and through what the screen buffer drew. toFirstMap boots with sound off, plays
 * to the first map and replaces GameScreen's private canvasGraphics with a Screen recorder that
 * forwards every call; image, text and numbers search its last complete frame. The jobs run in
 * name order and share game state, so items given and equipment changed carry over, and some jobs
 * put things back. After each job, closeMenu presses the right soft key up to three times to leave
 * nested pages. job22 leaves for the main menu and releases the menu, and it sorts last.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (-6 on the map) and its six tabs, on one new game in chapter 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTabsTest extends GameTest {
    static GameScreen screen;
    static Screen shown;

    @BeforeClass
    public static void toFirstMap() {
        startToMenu(false);
        screen = newGameToMap();
        // The recorder wraps the game's existing buffer; the swap runs on the event thread like
        // the other changes the tests make to game state.
        shown = new Screen(get(screen, "canvasGraphics"));
        GameHarness.onEventThread(() -> set(screen, "canvasGraphics", shown));
    }

    @After
    public void closeMenu() {
        // Stops once the menu is closed, or once it is released, as after job22 returns to the
        // main menu.
        for (int i = 0; i < 3 && screen.menuOpen && screen.menu != null; i++) GameHarness.key(GameHarness.SOFT_RIGHT);
    }

    @Test
    public void job17_statusTabShowsEachHeroCyclingWithFire() {
        // Tab 0 is the status tab, and FIRE moves selected to the next hero.
        openMenu();
        assertEquals(0, ui().tab);
        StatUpgrade stats = ui().menu;
        for (int hero : new int[] {0, 1}) {
            assertEquals(hero, stats.selected);
            shown.frame();
            // Portrait of the selected hero, images[5 + hero], at 38,75.
            assertTrue("portrait of hero " + hero, shown.image(ui().images[5 + hero], 38, 75));
            // Levels drawn on row 76 with the digit strip images[4], read back as numbers.
            assertEquals(Arrays.asList(stats.levels[hero]), shown.numbers(ui().images[4], 76));
            // Row 121 shows two numbers: hp and maximum hp plus bonus.
            assertEquals(Arrays.asList(stats.hp[hero], stats.maxHp[hero] + stats.maxHpBonus[hero]), shown.numbers(ui().images[4], 121));
            GameHarness.key(GameHarness.FIRE);
        }
        assertEquals("chapter 0 has two heroes: back to the first", 0, stats.selected);
    }

    @Test
    public void job18_equipmentTakenOffGivesBackWhatPuttingItOnAdded() {
        ItemPanel items = ui().status;
        StatUpgrade stats = ui().menu;
        BagPanel bag = ui().bag;
        // inlaid and enhanced: attack 24 + 3 * 5 + 12 (&), max hp 80 + 2 * 25 + 200 (_)
        String sword = "&" + items.itemNames[8] + "+3", necklace = "_" + items.itemNames[31] + "+2", peach = items.itemNames[5];
        give(sword, necklace, peach);
        int attack = stats.bonusAttack[0], hpBonus = stats.maxHpBonus[0];
        openMenu();
        toTab(3);
        // Each item is equipped with two left soft presses, use and then confirm on hero 0;
        // awaitUsed waits for its message to end.
        for (int i = 0; i < 2; i++) {
            GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
            awaitUsed(items);
        }
        assertEquals(attack + 51, stats.bonusAttack[0]);
        assertEquals(hpBonus + 330, stats.maxHpBonus[0]);
        // Fills hp to the raised maximum so that taking the necklace off has to lower it.
        GameHarness.onEventThread(() -> stats.hp[0] = stats.maxHp[0] + stats.maxHpBonus[0]);
        toTab(1);
        // On tab 1, SOFT_LEFT takes off kind 0 (the weapon); two DOWN presses reach kind 2, which
        // holds hero 0's equipment[3 * 2 + 0] = 6, the necklace.
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.SOFT_LEFT);
        assertEquals(attack, stats.bonusAttack[0]);
        assertEquals(hpBonus, stats.maxHpBonus[0]);
        // hp is clamped to maxHp plus the old bonus.
        assertEquals("hp brought down to the new maximum", stats.maxHp[0] + hpBonus, stats.hp[0]);
        // Items taken off go back to the inventory after the peach, in the order they were
        // removed.
        assertEquals(Arrays.asList(peach, sword, necklace), items.inventory);
        assertEquals("<\u65e0\u6b66\u5668>", bag.equipment[0]);
        assertEquals("<\u65e0\u9996\u9970>", bag.equipment[6]);
        shown.frame();
        assertTrue(shown.text("<\u65e0\u9996\u9970>"));
        // Slot 6 is now empty, so nothing is taken off and the inventory stays at three.
        GameHarness.key(GameHarness.SOFT_LEFT);           // an empty slot: nothing happens
        assertEquals(hpBonus, stats.maxHpBonus[0]);
        assertEquals(3, items.inventory.size());

        toTab(3);                                         // another weapon on the freed slot
        // Item 5 goes into the freed weapon slot equipment[0] and adds 8 attack.
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        awaitUsed(items);
        assertEquals(peach, bag.equipment[0]);
        assertEquals(attack + 8, stats.bonusAttack[0]);
        toTab(1);                                         // leave the slots and the inventory as they were
        // Two UP presses return to kind 0 to take item 5 off; the inventory is then emptied so
        // later jobs start with an empty bag.
        GameHarness.keys(GameHarness.UP, GameHarness.UP, GameHarness.SOFT_LEFT);
        GameHarness.onEventThread(() -> { items.inventory.removeAllElements(); items.refresh(); });
    }

    @Test
    public void job18_weaponEquippedFromInventoryShowsOnEquipmentTab() {
        ItemPanel items = ui().status;
        String[] weapon = {items.itemNames[5], items.itemNames[10]}; // a sword for hero 0, a staff for hero 1
        give(weapon);
        openMenu();
        toTab(3);
        for (int hero : new int[] {0, 1}) {
            // The first SOFT_LEFT uses the item, each DOWN moves the choice one hero on, and the
            // second SOFT_LEFT confirms.
            GameHarness.key(GameHarness.SOFT_LEFT); // use: choose who
            for (int i = 0; i < hero; i++) GameHarness.key(GameHarness.DOWN);
            GameHarness.key(GameHarness.SOFT_LEFT);
            awaitUsed(items);
        }
        toTab(1);
        BagPanel bag = ui().bag;
        for (int hero : new int[] {0, 1}) {
            assertEquals(hero, ui().menu.selected);
            // Equipment is indexed 3 * kind + hero, and weapons are kind 0.
            assertEquals(weapon[hero], bag.equipment[3 * 0 + hero]);
            shown.frame();
            assertTrue(weapon[hero] + " shown", shown.text(weapon[hero]));
            assertTrue(shown.image(ui().images[5 + hero], 38, 75));
            GameHarness.key(GameHarness.FIRE);
        }
        assertEquals(0, ui().menu.selected);
        GameHarness.key(GameHarness.DOWN);
        assertEquals(1, bag.cursor);
        GameHarness.keys(GameHarness.UP, GameHarness.UP);
        // The cursor runs over four kinds and wraps: UP from 0 gives 3.
        assertEquals("up from the first kind wraps to the fourth", 3, bag.cursor);
    }

    @Test
    public void job19_skillUpgradedWithSpiritAndRefusedWithout() {
        StatUpgrade stats = ui().menu;
        UpgradePanel skills = ui().shop;
        int level = skills.levels[0], price = skills.prices[0], bonus = skills.bonuses[0];
        assertTrue(stats.spirit[0] < price);
        openMenu();
        toTab(2);
        // Tab 2 is the skills tab; without enough spirit upgradeState becomes 2, then falls back
        // to 0.
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertEquals("refused", 2, (byte) get(skills, "upgradeState"));
        GameHarness.await("the refusal message to end", () -> (byte) get(skills, "upgradeState") == 0, 5000);
        assertEquals(level, skills.levels[0]);
        assertEquals(0, stats.spirit[0]);

        give(ui().status.itemNames[69]); // spirit +5000
        toTab(3);
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        awaitUsed(ui().status);
        assertEquals(5000, stats.spirit[0]);
        toTab(2);
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertEquals("upgraded", 1, (byte) get(skills, "upgradeState"));
        // The price is taken as soon as upgradeState is 1; level, price (+1100) and bonus (+18)
        // change only once the state returns to 0.
        assertEquals(5000 - price, stats.spirit[0]);
        GameHarness.await("the upgrade to apply", () -> (byte) get(skills, "upgradeState") == 0, 5000);
        assertEquals(level + 1, skills.levels[0]);
        assertEquals(price + 1100, skills.prices[0]);
        assertEquals(bonus + 18, skills.bonuses[0]);
    }

    @Test
    public void job20_inventoryEquipsAnItemAndHeals() {
        ItemPanel items = ui().status;
        StatUpgrade stats = ui().menu;
        String necklace = items.itemNames[30], herb = items.itemNames[42]; // max hp +55, hp +50
        give(necklace, herb);
        int bonus = stats.maxHpBonus[0], hp = stats.hp[0];
        openMenu();
        toTab(3);
        // The first given item is at index 0 of menuItems; once the necklace is used, the herb
        // moves up to index 0.
        assertEquals(necklace, items.menuItems.elementAt(0));
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        awaitUsed(items);
        assertEquals(necklace, ui().bag.equipment[6]);
        assertEquals(bonus + 55, stats.maxHpBonus[0]);
        assertFalse(items.inventory.contains(necklace));

        assertEquals(herb, items.menuItems.elementAt(0));
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        awaitUsed(items);
        // Healing is capped at maxHp plus maxHpBonus.
        assertEquals(Math.min(hp + 50, stats.maxHp[0] + stats.maxHpBonus[0]), stats.hp[0]);
        assertTrue(stats.hp[0] > hp);
        assertFalse(items.inventory.contains(herb));
    }

    @Test
    public void job21_missionTabShowsTheChapterImage() {
        openMenu();
        // Opening the menu loads cachedImage from a path built from the chapter; closing it sets
        // cachedImage to null.
        Image mission = ui().cachedImage;
        assertNotNull("/mission/miss0.png", mission);
        toTab(4);
        shown.frame();
        assertTrue(shown.image(mission, 54, 92));
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertNull(ui().cachedImage);
        // The path follows the chapter: there is no /mission/miss21.png.
        screen.chapter = 21;
        try {
            openMenu();
            assertNull(ui().cachedImage);
            GameHarness.key(GameHarness.SOFT_RIGHT);
        } finally {
            screen.chapter = 0;
        }
    }

    @Test
    public void job22_systemTabSavesSettingsHelpContactAndMainMenu() {
        UiManager ui = ui();
        ActorState system = ui.systemMenu;
        openMenu();
        // LEFT from tab 0 wraps around to tab 5.
        GameHarness.key(GameHarness.LEFT);
        assertEquals(5, ui.tab);
        // save
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE);
        assertTrue(system.inSubmenu);
        GameHarness.await("the save bar to finish", () -> !system.inSubmenu, 10000);
        // Record 1 of store Game001; ByteBuffer reads the int at byte 46 big-endian.
        byte[] saved = GameHarness.record("Game001", 1);
        assertNotNull(saved);
        assertEquals("the map id after the 46-byte settings block", 1, java.nio.ByteBuffer.wrap(saved).getInt(46));
        // settings: down to the volume row, right raises it
        int volume = Assets.volumeLevel;
        // FIRE opens settings, DOWN goes to the volume row, RIGHT raises the volume by one.
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.RIGHT);
        assertEquals(5, ui.tab);
        assertEquals(101, Assets.menuPos);
        assertEquals(volume + 1, Assets.volumeLevel);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertFalse(system.inSubmenu);
        // help: second page, its text, back to the list, out
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
        assertEquals(1, system.helpIndex);
        assertTrue(system.showingText);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertFalse(system.showingText);
        assertTrue(system.inSubmenu);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertFalse(system.inSubmenu);
        // contact
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE);
        assertEquals(4, system.cursor);
        assertTrue(system.inSubmenu);
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertFalse(system.inSubmenu);
        // back to the main menu
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE);
        // Returning to the main menu makes Assets the canvas in state 1 and clears screen.menu.
        GameHarness.await("the main menu", () -> GameMidlet.canvas instanceof Assets && GameHarness.current() == GameMidlet.canvas, 10000);
        assertEquals(1, state());
        assertNull("the game released its menu", screen.menu);
    }

    // ---- helpers ----

    static UiManager ui() { return screen.menu; }

    static void openMenu() {
        // On the map, SOFT_LEFT opens the menu.
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertTrue("the menu opens", screen.menuOpen);
    }

    /** Right through the tabs (each tab also gets the key, which none of them uses). */
    static void toTab(int tab) {
        // Capped at six presses, one per tab.
        for (int i = 0; i < 6 && ui().tab != tab; i++) GameHarness.key(GameHarness.RIGHT);
        assertEquals(tab, ui().tab);
    }

    /** Gives items the way the story does: addItem, then refresh. */
    static void give(String... names) {
        // Runs on the event thread, with refresh after all the adds.
        GameHarness.onEventThread(() -> {
            for (String n : names) ui().status.addItem(n);
            ui().status.refresh();
        });
    }

    /** After the second -6 on tab 3: the use succeeded, its message ran out and the item is gone. */
    static void awaitUsed(ItemPanel items) {
        // A useResult of 1 means success; the use is over once it is back to 0 and confirming is
        // false.
        assertEquals("operation succeeded", 1, (int) get(items, "useResult"));
        GameHarness.await("the use message to end", () -> (int) get(items, "useResult") == 0 && !(boolean) get(items, "confirming"), 5000);
    }

    /**
     * Writing counterpart of GameTest.get; it looks only at fields declared by owner's own class.
     */
    static void set(Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Put in place of the game's screen buffer: passes every call on and keeps what the last full frame drew. */
    static final class Screen extends Graphics {
        /**
         * The game's buffer, which receives every call.
         */
        private final Graphics g;
        /**
         * Entries of the frame being drawn: image, x, y, clip x, clip width for images, and
         * string, x, y for text.
         */
        private List<Object[]> drawing = new ArrayList<>();
        /**
         * Volatile because the test thread reads it while frames are drawn through this object.
         */
        private volatile List<Object[]> last = new ArrayList<>();
        /**
         * Only the clip's x and width are kept, stored with each image so that digit slices can be
         * decoded.
         */
        private int clipX, clipW;

        Screen(Graphics g) { this.g = g; }

        /**
         * Lets frames pass so that last holds a frame drawn after the keys just pressed.
         */
        void frame() { GameHarness.frames(3); }

        boolean image(Image img, int x, int y) {
            // Images are compared by identity, so they must be the same objects the UI holds.
            for (Object[] e : last) if (e[0] == img && (int) e[1] == x && (int) e[2] == y) return true;
            return false;
        }

        boolean text(String s) {
            for (Object[] e : last) if (s.equals(e[0])) return true;
            return false;
        }

        /** The numbers drawn at row y with the digit strip (UiManager.drawNumber: 7 px clips, 6 px apart). */
        List<Integer> numbers(Image strip, int y) {
            List<int[]> digits = new ArrayList<>();
            // Keeps strip draws on row y with a 7 px clip. The digit is (clip x - image x) / 7,
            // since the strip is shifted to put that digit under the clip: clip at 80 with the
            // image at 59 gives (80 - 59) / 7 = 3.
            for (Object[] e : last)
                if (e[0] == strip && (int) e[2] == y && (int) e[4] == 7) digits.add(new int[] {(int) e[3], ((int) e[3] - (int) e[1]) / 7});
            digits.sort((a, b) -> a[0] - b[0]);
            List<Integer> out = new ArrayList<>();
            int prev = Integer.MIN_VALUE;
            for (int[] d : digits) {
                // Digits whose clips are 6 px apart join into one number, so 1 at 76 and 2 at 82
                // read as 12; any other gap starts a new number.
                if (d[0] - prev == 6) out.set(out.size() - 1, out.get(out.size() - 1) * 10 + d[1]);
                else out.add(d[1]);
                prev = d[0];
            }
            return out;
        }

        @Override public void fillRect(int x, int y, int w, int h) {
            // A full-screen 240x320 clear starts a frame, so the finished list becomes last.
            if (x == 0 && y == 0 && w == 240 && h == 320) { last = drawing; drawing = new ArrayList<>(); }
            g.fillRect(x, y, w, h);
        }
        @Override public void setClip(int x, int y, int w, int h) { clipX = x; clipW = w; g.setClip(x, y, w, h); }
        @Override public void drawImage(Image img, int x, int y, int anchor) {
            drawing.add(new Object[] {img, x, y, clipX, clipW});
            g.drawImage(img, x, y, anchor);
        }
        @Override public void drawString(String s, int x, int y, int anchor) {
            drawing.add(new Object[] {s, x, y});
            g.drawString(s, x, y, anchor);
        }
        /**
         * Characters are not recorded, so text finds only what drawString drew.
         */
        @Override public void drawChar(char c, int x, int y, int anchor) { g.drawChar(c, x, y, anchor); }
        @Override public void setColor(int rgb) { g.setColor(rgb); }
        @Override public void setFont(Font font) { g.setFont(font); }
    }
}
