import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Buying, selling, crafting, gem inlay, enhancement and the paid-store dialog, reached the way a
 *  player does: walk up the village street into the shop (map 22) or the smith (map 21), face the
 *  keeper, press fire and pick the entry on the option grid with the arrows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends GameTest {
    static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, FIRE = GameHarness.FIRE, SOFT_LEFT = GameHarness.SOFT_LEFT,
            SOFT_RIGHT = GameHarness.SOFT_RIGHT;
    static GameScreen s;

    /** A new game on the village square (map 1), moved on to chapter 1: the house scene is over
     *  and the village exits are open. */
    @BeforeClass
    public static void toVillage() {
        startToMenu(false);
        s = newGameToMap();
        GameHarness.onEventThread(() -> s.chapter = 1);
    }

    /** Job 23: the shop's item list; left soft buys the row under the cursor if the gold covers it. */
    @Test
    public void test23_shopBuy() {
        toShop();
        talk();                                   // cursor starts on the top-left slot: buy
        key(FIRE);
        SkillInfoPanel buy = s.skillPanel;
        assertNotNull("the item list opens", buy);
        int price = s.menu.status.itemPrices[42];
        String item = s.menu.status.itemNames[42];
        setGold(price + 7);
        int had = count(item);

        key(SOFT_LEFT);
        GameHarness.await("the purchase", () -> count(item) == had + 1, 3000);
        assertEquals("the price is paid", 7, s.menu.menu.gold);
        GameHarness.await("the message to end", () -> !buy.showMessage, 3000);

        key(SOFT_LEFT);                           // 7 gold left: refused
        GameHarness.await("the refusal", () -> buy.showMessage, 3000);
        GameHarness.await("the message to end", () -> !buy.showMessage, 3000);
        assertEquals("no gold is taken", 7, s.menu.menu.gold);
        assertEquals("nothing is added", had + 1, count(item));

        key(SOFT_RIGHT);
        assertNull(s.skillPanel);
        leave();
    }

    /** Job 24: the shop's sell list; left soft sells the chosen row for the item's price. */
    @Test
    public void test24_shopSell() {
        toShop();
        String item = s.menu.status.itemNames[0];
        give(item);
        setGold(100);
        talk();
        keys(DOWN, FIRE);                         // bottom-left slot: sell
        SellPanel sell = s.sellPanel;
        assertNotNull("the sell list opens", sell);
        int row = s.menu.status.menuItems.indexOf(item) / 2;
        for (int i = 0; i < 20 && sell.index < row; i++) key(DOWN);

        key(SOFT_LEFT);
        GameHarness.await("the sale", () -> count(item) == 0, 3000);
        assertEquals("the price is paid out", 100 + s.menu.status.itemPrices[0], s.menu.menu.gold);

        GameHarness.await("the message to end", () -> !sell.showResult, 3000);
        key(SOFT_RIGHT);
        assertNull(s.sellPanel);
        leave();
    }

    /** Job 24: selling the last row of a scrolled list leaves the cursor on the new last row. */
    @Test
    public void test24_shopSellLastRowOfAScrolledList() {
        SellPanel sell = toLastSellRow(s.menu.status.itemNames[10], s.menu.status.itemNames[11],
                s.menu.status.itemNames[12], s.menu.status.itemNames[15], s.menu.status.itemNames[16],
                s.menu.status.itemNames[17]);
        int rows = s.menu.status.menuItems.size() / 2;
        assertTrue("the list scrolled", sell.scroll < 0);

        key(SOFT_LEFT);
        GameHarness.await("the message to end", () -> !sell.showResult, 3000);
        assertEquals("the new last row is chosen", rows - 2, sell.index);
        assertEquals("the cursor is on it", sell.index, sell.cursor - sell.scroll / 26);
        key(SOFT_RIGHT);
        leave();
    }

    /** Job 24: down and fire wait while the sale message shows, so the chosen row stays on the list. */
    @Test
    public void test24_shopSellKeysWaitForTheMessage() {
        SellPanel sell = toLastSellRow(s.menu.status.itemNames[20], s.menu.status.itemNames[21]);
        int rows = s.menu.status.menuItems.size() / 2;

        key(SOFT_LEFT);
        assertTrue("the sale message shows", sell.showResult);
        for (int code : new int[] {DOWN, FIRE}) {
            GameHarness.press(code);
            GameHarness.release(code);
        }
        GameHarness.await("the message to end", () -> !sell.showResult, 3000);
        assertFalse("no detail view", sell.selected);
        assertEquals("the new last row is chosen", rows - 2, sell.index);
        key(SOFT_RIGHT);
        leave();
    }

    /** Job 25: the craft list; left soft turns three stones of one kind and the fee into the next stone. */
    @Test
    public void test25_craft() {
        toShop();
        give("火精石", "火精石", "火精石");
        setGold(250);
        talk();
        keys(RIGHT, FIRE);                        // top-right slot: craft
        CraftPanel craft = s.craftPanel;
        assertNotNull("the craft list opens", craft);
        key(DOWN);                                // row 1: 火神石 from three 火精石, 200 gold
        assertEquals(1, craft.selected);

        key(SOFT_LEFT);
        GameHarness.await("the craft to finish", () -> !craft.crafting, 3000);
        assertEquals("the stones are used", 0, count("火精石"));
        assertEquals("the new stone is made", 1, count("火神石"));
        assertEquals("the fee is paid", 50, s.menu.menu.gold);

        key(SOFT_RIGHT);
        assertNull(s.craftPanel);
        leave();
    }

    /** Job 26: the smith's gem inlay; key 1 picks the equipment, key 3 the gem, left soft inlays it. */
    @Test
    public void test26_gemInlay() {
        toSmith();
        String sword = "盘瓠剑(1孔)";
        give(sword, "淬火石");
        setGold(1200);
        talk();
        keys(RIGHT, DOWN, FIRE);                  // bottom-right slot: gem inlay
        GemInlayScreen gem = s.gemScreen;
        assertNotNull("the inlay screen opens", gem);

        key(GameHarness.num(1));
        pickRow(gem, sword);
        key(GameHarness.num(3));
        pickRow(gem, "淬火石");
        assertEquals(sword, gem.equipName);
        assertEquals("淬火石", gem.gemName);

        key(SOFT_LEFT);
        GameHarness.await("the inlay to finish", () -> gem.gemName == null, 6000);
        assertEquals("the fee is paid", 200, s.menu.menu.gold);
        assertEquals("the plain sword is gone", 0, count(sword));
        assertEquals("the gem is used", 0, count("淬火石"));
        assertEquals("the sword carries the gem's mark", 1, count(s.menu.status.symbolChars[0] + sword));

        key(SOFT_RIGHT);
        assertNull(s.gemScreen);
        leave();
    }

    /** Job 26: a row refused as equipment leaves the equipment chosen before it to be inlaid. */
    @Test
    public void test26_gemInlayAfterARefusedRow() {
        toSmith();
        String sword = "盘瓠剑(1孔)", marked = s.menu.status.symbolChars[0] + sword;
        give(sword, "淬火石");
        setGold(1200);
        int had = count(marked);
        talk();
        keys(RIGHT, DOWN, FIRE);
        GemInlayScreen gem = s.gemScreen;
        key(GameHarness.num(1));
        pickRow(gem, sword);
        key(GameHarness.num(1));
        pickRow(gem, "淬火石");                   // not equipment: refused
        GameHarness.await("the refusal to end", () -> !GameTest.<Boolean>get(gem, "showMessage"), 3000);
        key(SOFT_RIGHT);
        key(GameHarness.num(3));
        pickRow(gem, "淬火石");

        key(SOFT_LEFT);
        GameHarness.await("the inlay to finish", () -> gem.gemName == null, 6000);
        assertEquals("the plain sword is gone", 0, count(sword));
        assertEquals("the sword carries the gem's mark", had + 1, count(marked));
        key(SOFT_RIGHT);
        leave();
    }

    /** Job 27: the smith's enhancement; key 1 picks the equipment, key 3 the add-on, left soft enhances. */
    @Test
    public void test27_enhance() {
        toSmith();
        String sword = s.menu.status.itemNames[0];
        give(sword, "强化石", "乾坤石");
        setGold(800);
        talk();
        keys(RIGHT, FIRE);                        // top-right slot: enhance
        EnhanceScreen up = s.enhanceScreen;
        assertNotNull("the enhance screen opens", up);

        key(GameHarness.num(1));
        pickRow(up, sword);
        key(GameHarness.num(3));
        pickRow(up, "乾坤石");
        assertEquals(sword, up.equipName);
        assertEquals("乾坤石", up.addonName);

        key(SOFT_LEFT);                           // with 乾坤石 it cannot fail
        GameHarness.await("the enhancement", () -> count(sword + "+1") == 1, 6000);
        GameHarness.settle();                     // the same step takes the stones and the fee next
        assertEquals("the fee is paid", 300, s.menu.menu.gold);
        assertEquals("the plain sword is gone", 0, count(sword));
        assertEquals("the enhance stone is used", 0, count("强化石"));
        assertEquals("the add-on is used", 0, count("乾坤石"));

        GameHarness.await("the screen to reset", () -> up.equipName == null, 3000);
        key(SOFT_RIGHT);
        assertNull(s.enhanceScreen);
        leave();
    }

    /** Job 28: right soft on the map opens the paid store; the hero stays put, the cursor wraps over
     *  0..8, a confirmed row buys nothing (Payment answers unpaid) and right soft closes it. */
    @Test
    public void test28_paidStore() {
        GameHarness.await("a free map", () -> s.stage != null && !s.stage.dialogueOpen && !s.dialogueActive
                && !s.frozen && !s.cutscenePlaying, 10000);
        int gold = s.menu.menu.gold, items = s.menu.status.inventory.size(), x = hx(), y = hy();

        key(SOFT_RIGHT);
        ConfirmDialog store = s.confirmDialog;
        assertNotNull("the store opens", store);
        assertTrue(s.confirmOpen);
        assertTrue("the hero is frozen", s.stageState.arrived);

        for (int i = 1; i <= 8; i++) {
            key(DOWN);
            assertEquals(i, store.cursor);
        }
        key(DOWN);
        assertEquals("down from 8 wraps to 0", 0, store.cursor);
        key(UP);
        assertEquals("up from 0 wraps to 8", 8, store.cursor);
        assertEquals("arrows move the cursor, not the hero", x, hx());
        assertEquals(y, hy());

        key(FIRE);
        assertFalse("the request was made", store.confirmed);
        assertSame("the store stays open", store, s.confirmDialog);
        assertEquals("nothing is paid", gold, s.menu.menu.gold);
        assertEquals("nothing is bought", items, s.menu.status.inventory.size());

        key(SOFT_RIGHT);
        assertNull("the store closes", s.confirmDialog);
        assertFalse(s.confirmOpen);
        assertFalse("the hero is free again", s.stageState.arrived);
    }

    // ---- helpers ----

    static void key(int code) { GameHarness.key(code); }
    static void keys(int... codes) { GameHarness.keys(codes); }
    static int hx() { return s.stageState.animator.getX(); }
    static int hy() { return s.stageState.animator.getY(); }
    static int map() { return s.stage.sceneId; }

    static void give(String... items) {
        GameHarness.onEventThread(() -> {
            for (String item : items) s.menu.status.addItem(item);
            s.menu.status.refresh();
        });
    }

    static void setGold(int gold) { GameHarness.onEventThread(() -> s.menu.menu.gold = gold); }

    static int count(String item) {
        int n = 0;
        for (Object o : s.menu.status.inventory.toArray()) if (o.equals(item)) n++;
        return n;
    }

    /** Holds a direction key until cond holds, then lets go. */
    static void walk(int key, String what, BooleanSupplier cond) {
        GameHarness.await("the map to be free", () -> !s.frozen && !s.cutscenePlaying, 10000);
        GameHarness.press(key);
        try {
            GameHarness.await(what, cond, 15000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": map " + map() + " hero " + hx() + "," + hy() + " camera "
                    + s.stage.posX + "," + s.stage.posY + " arrived " + s.stageState.arrived, e);
        } finally {
            GameHarness.release(key);
            GameHarness.settle();
        }
    }

    /** From the village square (map 1): up to the street (map 3), in at the shop door, up to the counter. */
    static void toShop() {
        if (map() == 22) return;
        if (map() == 1) walk(UP, "the street (map 3)", () -> map() == 3);
        walk(UP, "the shop (map 22)", () -> map() == 22);
        walk(UP, "the counter", () -> hy() <= 146);
    }

    /** Gives the items, opens the shop's sell list and moves to its last row, which holds one item. */
    static SellPanel toLastSellRow(String... items) {
        toShop();
        give(items);
        talk();
        keys(DOWN, FIRE);
        SellPanel sell = s.sellPanel;
        int rows = s.menu.status.menuItems.size() / 2;
        assertEquals("a single item in the last row", "1", s.menu.status.menuItems.lastElement());
        for (int i = 0; i < 30 && sell.index < rows - 1; i++) key(DOWN);
        return sell;
    }

    /** Through the shop: out to the street (map 3), up the middle of it, clear of the two villagers
     *  who wander there (x 61..94 and 136..166), then right to the smith's door (x 131..146 at the
     *  top), in, and up to the counter. */
    static void toSmith() {
        if (map() == 21) return;
        if (map() == 1) toShop();
        if (map() == 22) walk(DOWN, "the street (map 3)", () -> map() == 3);
        walk(LEFT, "the middle of the street", () -> hx() <= 120);
        walk(UP, "the top of the street", () -> s.stage.posY == 0 && hy() <= 60);
        walk(RIGHT, "the smith's door", () -> hx() >= 132);
        walk(UP, "the smith (map 21)", () -> map() == 21);
        walk(UP, "the counter", () -> hy() <= 146);
    }

    /** Talks to the keeper and reads the greeting until the option grid shows. */
    static void talk() {
        key(FIRE);
        assertTrue("the keeper answers", s.stage.dialogueOpen);
        DialogueScreen d = s.stage.dialogue;
        long end = System.currentTimeMillis() + 10000;
        while (!GameTest.<Boolean>get(d, "awaitingInput")) {
            assertTrue("the option grid did not show", System.currentTimeMillis() < end);
            key(FIRE);
        }
    }

    /** After a panel closes: reads the keeper's farewell until the dialogue ends. */
    static void leave() {
        assertTrue("the keeper says goodbye", s.stage.dialogueOpen);
        long end = System.currentTimeMillis() + 10000;
        while (s.stage.dialogueOpen) {
            assertTrue("the farewell did not end", System.currentTimeMillis() < end);
            key(FIRE);
        }
        assertFalse(s.dialogueActive);
    }

    /** In a list of the gem or enhance screen: arrows to the item's row, left soft to take it. */
    static void pickRow(Object screen, String item) {
        int row = s.menu.status.menuItems.indexOf(item) / 2;
        assertTrue(item + " is listed", row >= 0);
        for (int i = 0; i < 20 && GameTest.<Integer>get(screen, "selectedIndex") < row; i++) key(DOWN);
        for (int i = 0; i < 20 && GameTest.<Integer>get(screen, "selectedIndex") > row; i++) key(UP);
        key(SOFT_LEFT);
    }
}
