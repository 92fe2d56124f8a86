/*
 * Checks saving and continuing in two ways: by playing through the menus and by calling
 * SaveManager directly. Both tests share the game that toFirstMap starts once. Name order makes
 * job03 run first, so the rules test works on the screen that the continue produced. Each test
 * compares string snapshots built by place, settings and menuState before and after a save, so a
 * failed assertEquals prints the entries that differ.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Continue (main menu, cursor y 90) after a save from the menu's system tab, and the SaveManager rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest extends GameTest {

    /**
     * Runs once for the class, so both tests act on the same game and the same record store.
     */
    @BeforeClass
    public static void toFirstMap() {
        startToMenu(false);
        newGameToMap();
    }

    @Test
    public void job03_continueBringsBackTheSavedGame() {
        GameScreen played = screen();
        List<String> start = place(played);
        // Walking moves the hero away from the new-game start, so a continue that fell back to the
        // start would fail the place comparison.
        GameHarness.hold(GameHarness.UP, 400);
        // The position is snapshotted only after moveState returns to 0, so a step still in
        // progress cannot skew it.
        GameHarness.await("the hero to stop", () -> played.stageState.moveState == 0, 5000);
        assertNotEquals("the hero walked", start, place(played));
        ItemPanel items = played.menu.status;
        GameHarness.onEventThread(() -> {
            // Adds item names 5, 42 and 42; the wait below expects two inventory entries once one
            // of them is equipped and used up.
            for (int i : new int[] {5, 42, 42}) items.addItem(items.itemNames[i]);
            // Refreshes the panel so the menu's lists show the added items before the keys below
            // reach them.
            items.refresh();
        });
        // equip the sword on hero 0 (inventory tab), then save (system tab, row 1)
        GameHarness.key(GameHarness.SOFT_LEFT);
        // Three lefts from the tab the menu opens on must land on tab 3, as the assertion checks.
        GameHarness.keys(GameHarness.LEFT, GameHarness.LEFT, GameHarness.LEFT);
        assertEquals(3, played.menu.tab);
        GameHarness.keys(GameHarness.SOFT_LEFT, GameHarness.SOFT_LEFT);
        GameHarness.await("the sword to be equipped and used up", () -> items.inventory.size() == 2, 5000);
        // Two rights from tab 3 reach tab 5, the system tab.
        GameHarness.keys(GameHarness.RIGHT, GameHarness.RIGHT);
        assertEquals(5, played.menu.tab);
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE);
        // The save is done when the system menu leaves its submenu.
        GameHarness.await("the save to finish", () -> !played.menu.systemMenu.inSubmenu, 10000);
        List<String> before = place(played);
        before.addAll(menuState(played));
        // The equip must show up in the snapshot as bonusAttack [8, 0, 0], so the round trip also
        // covers equipment effects.
        assertTrue(before.toString(), before.contains("bonusAttack=[8, 0, 0]"));

        // Goes four rows further down the system tab and confirms, which must lead back to the
        // main menu (an Assets canvas in state 1).
        GameHarness.keys(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE);
        GameHarness.await("the main menu", () -> GameMidlet.canvas instanceof Assets && state() == 1, 10000);
        GameHarness.keys(GameHarness.DOWN, GameHarness.FIRE);
        // Waits for a new GameScreen that is also the displayed one, not just the old screen still
        // shown.
        GameHarness.await("the continued game", () -> GameMidlet.canvas instanceof GameScreen && GameMidlet.canvas != played
                && GameHarness.current() == GameMidlet.canvas, 20000);
        GameScreen continued = screen();
        // loadSaved being set shows the continue path built this screen.
        assertTrue(game.loadSaved);
        List<String> after = place(continued);
        after.addAll(menuState(continued));
        assertEquals(before, after);
    }

    @Test
    public void rules_saveLoadRoundTripOneRecordAndNoRecord() throws Exception {
        GameScreen live = screen();
        // No record: loadGame reads nothing and leaves the game as it was.
        GameHarness.onEventThread(() -> {
            try {
                // listRecordStores returns null when no store exists; the delete runs only when
                // the store exists, because deleting a missing store throws.
                if (Arrays.asList(RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()).contains("Game001"))
                    RecordStore.deleteRecordStore("Game001");
            } catch (Exception e) {
                // The event-thread runnable cannot throw checked exceptions, so they are rethrown
                // as assertion failures.
                throw new AssertionError(e);
            }
        });
        List<String> untouched = settings(live);
        untouched.addAll(menuState(live));
        GameHarness.onEventThread(() -> new SaveManager(live).loadGame());
        List<String> now = settings(live);
        now.addAll(menuState(live));
        assertEquals(untouched, now);
        // records opens with create set, so it leaves an empty store behind; zero records proves
        // loadGame wrote nothing.
        assertEquals(0, records("Game001"));

        // Every saved field set apart from its default; two saves keep one record.
        List<Object> stageBlock = new ArrayList<>();
        GameHarness.onEventThread(() -> {
            live.chapter = 6;
            live.keepHeroPosition = live.gotSmithParcel = live.map5Visited = live.keepMapOffset = live.finalStage = live.npc4EventDone = true;
            live.expRate = 3;
            live.playTime = 4321;
            // Marks boxes 0, 3, 6 and so on up to 27, ten in all.
            for (int i = 0; i < 28; i += 3) live.openedBoxes[i] = true;
            fill(live.menu.menu, 1000);
            live.menu.menu.gold = 777;
            for (int i = 0; i < 12; i++) live.menu.bag.equipment[i] = live.menu.status.itemNames[i];
            fill(live.menu.shop, 100);
            for (int i : new int[] {42, 5, 42}) live.menu.status.addItem(live.menu.status.itemNames[i]);
            MapScene map = live.stage;
            // The live map fields are kept aside and restored after saving, so only the record
            // carries the odd values.
            byte mode = map.mode;
            int layer = map.layerType, camera = map.cameraOffset;
            boolean alt = map.flagAlt;
            map.mode = 2;
            map.layerType = 3;
            map.flagAlt = false;
            map.cameraOffset = 17;
            // Lists the expected values in the order of the saved fields compared below; mode 2
            // comes back as difficulty, layerType 3 as savedEventState, false as savedEventActive
            // and 17 as savedNpcState.
            stageBlock.addAll(Arrays.asList(map.sceneId, map.sceneVariant, map.posX, map.posY, 2, 3, false, 17,
                    live.stageState.animator.getX(), live.stageState.animator.getY(), live.stageState.animator.getDirection()));
            new SaveManager(live).saveGame();
            // A second save must overwrite the record rather than add one, as the count below
            // checks.
            new SaveManager(live).saveGame();
            map.mode = mode;
            map.layerType = layer;
            map.flagAlt = alt;
            map.cameraOffset = camera;
        });
        assertEquals(1, records("Game001"));

        // The continue constructor loads it back into the same places.
        GameScreen[] loaded = new GameScreen[1];
        GameHarness.onEventThread(() -> {
            // With loadSaved set, the constructor reads the record instead of starting fresh.
            game.loadSaved = true;
            loaded[0] = new GameScreen(game);
        });
        GameScreen back = loaded[0];
        assertEquals(settings(live), settings(back));
        assertEquals(stageBlock, Arrays.asList(back.savedMapId, back.savedEntry, back.savedOffsetX, back.savedOffsetY, (int) back.difficulty,
                back.savedEventState, back.savedEventActive, back.savedNpcState, back.savedHeroX, back.savedHeroY, back.savedHeroDir));
        assertEquals(menuState(live), menuState(back));
        // The extra screen is never shown, so it is released here.
        GameHarness.onEventThread(back::release);
    }

    // ---- helpers ----

    static GameScreen screen() { return (GameScreen) GameMidlet.canvas; }

    static List<String> place(GameScreen s) {
        return new ArrayList<>(Arrays.asList("map " + s.stage.sceneId, "offset " + s.stage.posX + "," + s.stage.posY,
                "hero " + s.stageState.animator.getX() + "," + s.stageState.animator.getY() + " facing " + s.stageState.animator.getDirection()));
    }

    static List<String> settings(GameScreen s) {
        return new ArrayList<>(Arrays.asList("chapter " + s.chapter, "flags " + s.keepHeroPosition + s.gotSmithParcel + s.map5Visited
                + s.keepMapOffset + s.finalStage + s.npc4EventDone, "expRate " + s.expRate, "playTime " + s.playTime,
                "boxes " + Arrays.toString(s.openedBoxes)));
    }

    /** Stats and gold, the equipment, the skill tables and the inventory. */
    static List<String> menuState(GameScreen s) {
        List<String> out = new ArrayList<>();
        out.add("gold " + s.menu.menu.gold);
        // Reads every int[] field of menu and shop by reflection, so fields added later join the
        // snapshot without changes here.
        for (Object part : new Object[] {s.menu.menu, s.menu.shop})
            for (Field f : part.getClass().getDeclaredFields())
                if (f.getType() == int[].class) out.add(f.getName() + "=" + Arrays.toString((int[]) get(part, f.getName())));
        out.add("equipment " + Arrays.asList(s.menu.bag.equipment));
        out.add("inventory " + s.menu.status.inventory);
        return out;
    }

    /** Gives every int[] of the object values that differ per array and per entry. */
    static void fill(Object owner, int base) {
        // k counts only int[] fields; with base 100, the second such field of length 3 gets 201,
        // 202 and 203.
        int k = 0;
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (f.getType() != int[].class) continue;
            // Entries are written into the array held by the field, so the owner sees the new
            // values.
            int[] a = get(owner, f.getName());
            k++;
            for (int i = 0; i < a.length; i++) a[i] = base * k + i + 1;
        }
    }

    static int records(String store) throws Exception {
        // Opening with create set means a missing store reads as zero records; the store is closed
        // in finally even if the count fails.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNumRecords();
        } finally {
            rs.closeRecordStore();
        }
    }
}
