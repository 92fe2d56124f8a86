import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import org.microemu.device.impl.DeviceImpl;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One new game, played from its intro to a random battle: walking, talking, a cutscene, a chest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest extends GameTest {
    static GameScreen g;
    /** The phases the new game went through, in order, as seen from a sampler thread. */
    static final List<String> phases = new ArrayList<>();
    /** Set if a loading frame ended with the loading bar's clip still in place. */
    static volatile boolean clipLeftAtLoadingBar;

    @BeforeClass
    public static void newGameThroughIntro() throws Exception {
        startToMenu(false);
        Thread sampler = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                String p = phase();
                if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
                GameHarness.sleep(2);
            }
        });
        sampler.setDaemon(true);
        // Each finished loading frame (flushGraphics) is checked for the loading bar's clip. The
        // emulator keeps one repaint listener, so this one goes on counting the harness's paints.
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(img -> {
            GameHarness.paints.incrementAndGet();
            Object shown = GameHarness.current();
            if (shown instanceof GameScreen && ((GameScreen) shown).loading) {
                Graphics gr = get(shown, "canvasGraphics");
                if (gr.getClipY() == 126 && gr.getClipHeight() == 70) clipLeftAtLoadingBar = true;
            }
        });
        sampler.start();
        try {
            g = newGameToMap();
        } finally {
            sampler.interrupt();
            sampler.join();
        }
    }

    private static String phase() {
        Object shown = GameHarness.current();
        if (shown instanceof Assets) return GameTest.<Boolean>get(shown, "loading") ? "Assets loading" : null;
        if (!(shown instanceof GameScreen)) return null;
        GameScreen s = (GameScreen) shown;
        StoryScene2 cut = get(s, "cutscene");
        if (s.loading) return "GameScreen loading";
        if (get(s, "storyScene") != null) return "StoryScene";
        if (cut != null) return "StoryScene2 " + cut.sceneId;
        return s.stage != null ? "map " + s.stage.sceneId : null;
    }

    // --- helpers -------------------------------------------------------------------------------

    static Sprite2 hero() { return g.stageState.animator; }
    static int hx() { return hero().getX(); }
    static int hy() { return hero().getY(); }
    static String where() {
        return g.stage == null ? "no map" : "map " + g.stage.sceneId + " posX " + g.stage.posX + " posY " + g.stage.posY
                + " hero " + hx() + "," + hy() + " dir " + hero().getDirection();
    }

    /** Holds an arrow key for about two frames at a time until done (a short hold lets the camera scroll too). */
    static void walk(int key, BooleanSupplier done, int maxSteps) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i >= maxSteps) throw new AssertionError("walking with key " + key + " did not get there: " + where());
            GameHarness.hold(key, 60);
        }
    }

    /** Waits until map id is loaded and its name banner no longer freezes the keys. */
    static void awaitMap(int id) {
        GameHarness.await("map " + id + " (" + where() + ")",
                () -> g.stage != null && g.stage.sceneId == id && !g.frozen && g.stageState.moveState == 0, 10000);
        GameHarness.settle();
    }

    static int count(String item) {
        int n = 0;
        for (Object o : (Vector<?>) g.menu.status.inventory) if (item.equals(o)) n++;
        return n;
    }

    /** From map 1, through the house door at its left end (x 12..27, y 170..190, camera at -1), into map 25. */
    static void enterHouseFromMap1() {
        walk(GameHarness.UP, () -> hy() <= 150, 40);
        walk(GameHarness.LEFT, () -> g.stage.posX == -1 && hx() <= 40, 80);
        while (hx() > 24) GameHarness.key(GameHarness.LEFT);
        walk(GameHarness.DOWN, () -> hy() >= 172, 20);
        walk(GameHarness.UP, () -> g.stage.sceneId == 25, 5);
    }

    /** Out of map 25 through its door (x 112..118), then along the top of map 1 until the camera
     *  stops at its right end and the hero reaches x. */
    static void fromHouseAlongMap1To(int x) {
        walk(GameHarness.LEFT, () -> hx() <= 118, 30);
        walk(GameHarness.DOWN, () -> g.stage.sceneId != 25, 40);
        awaitMap(1);
        walk(GameHarness.RIGHT, () -> hx() >= 36, 10);
        walk(GameHarness.UP, () -> hy() <= 150, 40);
        walk(GameHarness.RIGHT, () -> g.stage.posX == -112 && hx() >= x, 120);
    }

    // --- the jobs ------------------------------------------------------------------------------

    @Test
    public void job02_newGameLoadsIntroStoryThenFirstMap() {
        int assets = phases.indexOf("Assets loading"), story = phases.indexOf("StoryScene"),
                loading = phases.indexOf("GameScreen loading"), intro = phases.indexOf("StoryScene2 0");
        assertTrue("phases " + phases, assets >= 0 && assets < story && story < loading && loading < intro);
        assertEquals("map 1", phases.get(phases.size() - 1));
        assertSame(g, GameHarness.current());
        assertEquals(1, g.stage.sceneId);
        assertEquals(0, g.chapter);
        assertNotNull(g.stageState);
        assertNotNull(g.menu);
        assertNull(get(g, "storyScene"));
        assertNull(get(g, "cutscene"));
    }

    @Test
    public void job02_loadingGivesBackTheFullScreenClip() {
        assertTrue("phases " + phases, phases.contains("GameScreen loading"));
        assertFalse("a loading frame left the bar's clip for the next clear", clipLeftAtLoadingBar);
    }

    @Test
    public void job09_arrowKeysWalkAndAnEdgeChangesTheMap() {
        int x = hx(), y = hy();
        GameHarness.key(GameHarness.LEFT);
        assertTrue(where(), hx() < x);
        GameHarness.key(GameHarness.UP);
        assertTrue(where(), hy() < y);
        y = hy();
        GameHarness.key(GameHarness.DOWN);
        assertTrue(where(), hy() > y);

        enterHouseFromMap1();
        awaitMap(25);
        walk(GameHarness.DOWN, () -> g.stage.sceneId != 25, 5);
        awaitMap(1);
        assertEquals(where(), -1, g.stage.posX);
        assertEquals(where(), 21, hx());
    }

    @Test
    public void job10_talkingToAnNpcOpensItsDialogue() {
        MapScene map = g.stage;
        Sprite2 npc = map.actorGroup.sprites[0];
        // Out of the doorway, above the NPC's walking box (y 167..191), over it, then down until next to it.
        walk(GameHarness.RIGHT, () -> hx() >= 36, 10);
        walk(GameHarness.UP, () -> hy() <= 150, 40);
        for (int i = 0; !map.dialogueOpen; i++) {
            assertTrue("could not talk to the NPC: " + where() + " npc " + npc.getX() + "," + npc.getY(), i < 200);
            int dx = npc.getX() - hx();
            if (MapScene.isAbove(hero(), npc) && hy() < npc.getY()) GameHarness.key(GameHarness.FIRE);
            else GameHarness.hold(Math.abs(dx) > 8 ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
                    : hy() < npc.getY() ? GameHarness.DOWN : GameHarness.UP, 60);
        }
        assertEquals("the hero turns to the NPC", 1, hero().getDirection());
        assertTrue(g.dialogueActive);
        assertTrue(map.actorGroup.npcs[0].alerted);
        assertTrue(map.dialogue.textBuffer.toString(), map.dialogue.textBuffer.toString().startsWith("欢迎来到"));
        for (int i = 0; map.dialogueOpen; i++) {
            assertTrue("the dialogue did not end", i < 40);
            GameHarness.key(GameHarness.FIRE);
        }
        assertFalse(g.dialogueActive);
        assertFalse(map.actorGroup.npcs[0].alerted);
    }

    @Test
    public void job11_cutsceneAdvancesTheChapterAndTakesTheLetter() {
        GameHarness.onEventThread(() -> {
            g.chapter = 4;
            g.menu.status.addItem("魔族信件");
            g.menu.status.refresh();
        });
        assertEquals(1, count("魔族信件"));
        enterHouseFromMap1();
        assertEquals(25, g.stage.sceneId);
        StoryScene2 cut = get(g, "cutscene");
        assertNotNull("chapter 4 in map 25 starts cutscene 6", cut);
        assertEquals(6, cut.sceneId);
        assertEquals(5, g.chapter);
        long end = System.currentTimeMillis() + 90000;
        while (get(g, "cutscene") != null) {
            assertTrue("the cutscene did not end: " + where(), System.currentTimeMillis() < end);
            GameHarness.key(GameHarness.FIRE);
        }
        assertEquals(5, g.chapter);
        assertEquals(0, count("魔族信件"));
        assertNull(g.messageBox);
    }

    @Test
    public void job12_treasureBoxGivesItsItemOnceThenIsEmpty() {
        // Map 25's box at spot 7 is opened standing at x 157..169, y 158..162, facing up; the wall
        // to its right stops the hero at x 166.
        assertEquals(where(), 25, g.stage.sceneId);
        while (hy() < 159) GameHarness.key(GameHarness.DOWN);
        for (int x = -1; x != hx(); ) {
            x = hx();
            GameHarness.key(GameHarness.RIGHT);
        }
        GameHarness.key(GameHarness.UP);
        assertEquals(0, count("玉玲珑"));
        assertFalse(g.openedBoxes[7]);

        GameHarness.key(GameHarness.FIRE);
        assertTrue(where(), g.showingMapText);
        assertTrue(g.openedBoxes[7]);
        assertEquals(1, count("玉玲珑"));
        assertEquals("在盒子中发现了1个玉玲珑。*", g.stage.treasureBox.message.toString());
        closeMapText();

        GameHarness.key(GameHarness.FIRE);
        assertTrue(g.showingMapText);
        assertEquals("盒子里什么也没有了。*", g.stage.treasureBox.message.toString());
        assertEquals(1, count("玉玲珑"));
        closeMapText();
    }

    static void closeMapText() {
        GameHarness.await("the box message to be shown in full", () -> g.stage.treasureBox.done, 5000);
        GameHarness.key(GameHarness.FIRE);
        assertFalse(g.showingMapText);
    }

    @Test
    public void job12_treasureBoxPlaceWithNoBoxInThisModeOpensNothing() {
        // Map 13 in mode 1, map 11 in mode 2 and map 15 in mode 2 without flagAlt have no box at
        // the box places of their other modes.
        MapScene home = g.stage;
        int x = hx(), y = hy(), dir = hero().getDirection();
        boolean[] opened = g.openedBoxes.clone();
        searchOn(13, 1, true, 0, -120, 161, 141, opened);
        searchOn(11, 2, true, -13, 0, 79, 86, opened);
        searchOn(15, 2, false, -19, 0, 100, 88, opened);
        GameHarness.onEventThread(() -> { g.stage = home; hero().setPosition(x, y); hero().setFrame(dir); });
        GameHarness.settle();
    }

    /** Shows map id in the given mode with the camera and the hero (facing up) given, and searches there. */
    static void searchOn(int id, int mode, boolean alt, int camX, int camY, int x, int y, boolean[] opened) {
        GameHarness.onEventThread(() -> {
            MapScene m = new MapScene(id, -1, g);
            m.mode = (byte) mode;
            m.flagAlt = alt;
            m.loadScene(id, -1);
            m.posX = camX;
            m.posY = camY;
            hero().setPosition(x, y);
            hero().setFrame(6);
            g.stage = m;
        });
        GameHarness.settle();
        GameHarness.key(GameHarness.FIRE);
        assertFalse(where(), g.showingMapText);
        assertArrayEquals(where(), opened, g.openedBoxes);
    }

    @Test
    public void job13_eastEdgeOfMap1EnteredFromAboveLeadsToMap5() {
        // Along map 1 above its east exit (y 179..210) to x 220, then down into it.
        fromHouseAlongMap1To(220);
        walk(GameHarness.DOWN, () -> g.stage.sceneId != 1, 20);
        awaitMap(5);
        GameHarness.frames(10);
        assertEquals(where(), 5, g.stage.sceneId);
        // Back through map 1 into map 25, where the next job starts.
        walk(GameHarness.LEFT, () -> g.stage.sceneId != 5, 10);
        awaitMap(1);
        enterHouseFromMap1();
        awaitMap(25);
    }

    @Test
    public void job13_randomEncounterOnAFieldMapStartsABattle() {
        assertNotEquals("the village exits stay shut in chapter 0", 0, g.chapter);
        // Along map 1 to its right edge: map 5.
        fromHouseAlongMap1To(200);
        walk(GameHarness.DOWN, () -> hy() >= 182, 20);
        walk(GameHarness.RIGHT, () -> g.stage.sceneId != 1, 20);
        awaitMap(5);
        assertNull(g.battle);

        // Pace inside the encounter zone (x 30..180) until the flash starts a battle.
        long end = System.currentTimeMillis() + 60000;
        while (!g.cutscenePlaying && g.battle == null) {
            assertTrue("no encounter in 60 s: " + where(), System.currentTimeMillis() < end);
            GameHarness.hold(hx() < 60 ? GameHarness.RIGHT : GameHarness.LEFT, 300);
        }
        GameHarness.await("the battle", () -> g.battle != null, 5000);
        assertTrue(g.inBattle);
        assertNull(g.stage);
        assertEquals(5, g.savedMapId);
    }
}
