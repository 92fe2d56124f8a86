/*
 * Tests that drive the main menu canvas with key presses through the emulator harness and read its
 * private fields with GameTest.get. The jobs run in name order on one running game: job01 boots it
 * and walks the start-up screens, later jobs reuse it, and job99 ends it. The toMenu helper lets
 * any job start alone or after a failed one, and moveTo finds a menu entry by the y of the cursor
 * sprite, stepping to it with arrow keys.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu canvas (Assets): start-up, help, settings, more games, about, exit, hide/show. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameTest {
    /**
     * Y of the cursor sprite on each entry: neighbours are 24 px apart, except NEW_GAME to HELP,
     * which is 48. From NEW_GAME to EXIT is (210 - 66) / 24 = 6 DOWN presses, inside moveTo's cap
     * of 7.
     */
    static final int NEW_GAME = 66, HELP = 114, OPTIONS = 138, MORE_GAMES = 162, ABOUT = 186, EXIT = 210;

    @Test
    public void job01_startShowsSplashLogosSoundPromptThenMenu() {
        // Starts the MIDlet directly rather than through startToMenu, so each start-up stage can
        // be checked before it passes.
        game = (GameMidlet) GameHarness.start("GameMidlet");
        // The splash is the current displayable before GameMidlet.canvas has been set.
        assertTrue("the splash canvas comes first", GameHarness.current() instanceof BattleScreen);
        assertNull(GameMidlet.canvas);

        GameHarness.await("the menu canvas", () -> GameMidlet.canvas instanceof Assets
                && GameHarness.current() == GameMidlet.canvas, 15000);
        assertFalse("the splash armed the checks", BattleScreen.integrityCheck15());
        assertTrue("the logos run first", GameTest.<Boolean>get(GameMidlet.canvas, "splash"));
        GameHarness.await("the logos to end", () -> !GameTest.<Boolean>get(GameMidlet.canvas, "splash"), 15000);
        // The sound prompt is inMenu true while state is still 0.
        assertTrue("the sound prompt", GameTest.<Boolean>get(GameMidlet.canvas, "inMenu"));
        assertEquals(0, state());

        // Left soft key answers yes to sound; startToMenu sends the right soft key to leave it
        // off.
        GameHarness.key(GameHarness.SOFT_LEFT);
        assertTrue(Assets.soundOn);
        assertFalse(GameTest.<Boolean>get(GameMidlet.canvas, "inMenu"));
        assertEquals("the menu music plays", Player.STARTED, GameMidlet.player.getState());
        assertEquals("press any key", 0, state());

        // Any key leaves the press-any-key stage for state 1, with the cursor on the first entry.
        GameHarness.key(GameHarness.FIRE);
        assertEquals(1, state());
        assertEquals(NEW_GAME, cursorY());
    }

    @Test
    public void job04_helpTopicsAndScrollSpeed() {
        // The help list is state 3, and topic n opens state 4 + n, so 4 to 7.
        choose(HELP);
        assertEquals(3, state());
        for (int topic = 0; topic < 4; topic++) {
            assertEquals(topic, (int) GameTest.<Integer>get(GameMidlet.canvas, "menuIndex"));
            GameHarness.key(GameHarness.FIRE);
            assertEquals(4 + topic, state());
            // Two UP presses from the reset speed of 1 give 3: each UP adds one, clamped to the
            // range 1..5.
            GameHarness.keys(GameHarness.UP, GameHarness.UP);
            assertEquals(3, Assets.scrollSpeed);
            if (topic == 0) {
                GameHarness.keys(GameHarness.UP, GameHarness.UP, GameHarness.UP);
                assertEquals("held at 5", 5, Assets.scrollSpeed);
                GameHarness.keys(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN);
                assertEquals("held at 1", 1, Assets.scrollSpeed);
                GameHarness.key(GameHarness.UP);
            }
            // Leaving a topic resets speed to 1 and scrollY to 270; the DOWN after it moves to the
            // next topic, keeping menuIndex equal to the loop counter.
            GameHarness.key(GameHarness.SOFT_RIGHT);
            assertEquals("back to the help list", 3, state());
            assertEquals("speed reset", 1, Assets.scrollSpeed);
            assertEquals("position reset", 270, Assets.scrollY);
            GameHarness.key(GameHarness.DOWN);
        }
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void job05_settingsSoundAndVolume() {
        // Settings are state 8; LEFT turns sound off and leaves the player PREFETCHED, RIGHT
        // starts it again.
        choose(OPTIONS);
        assertEquals(8, state());
        assertTrue(Assets.soundOn);
        GameHarness.key(GameHarness.LEFT);
        assertFalse("sound off", Assets.soundOn);
        assertEquals(Player.PREFETCHED, GameMidlet.player.getState());
        GameHarness.key(GameHarness.RIGHT);
        assertTrue("sound on", Assets.soundOn);
        assertEquals(Player.STARTED, GameMidlet.player.getState());

        // The volume row. (MicroEmu's VolumeControl is a stub, getLevel is always 0: check the level only.)
        GameHarness.key(GameHarness.DOWN);
        // Ten presses run past the range, so the level stops at 9 going up and at 1 going down.
        for (int i = 0; i < 10; i++) GameHarness.key(GameHarness.RIGHT);
        assertEquals("held at 9", 9, Assets.volumeLevel);
        assertTrue("volume keys leave sound alone", Assets.soundOn);
        for (int i = 0; i < 10; i++) GameHarness.key(GameHarness.LEFT);
        assertEquals("held at 1", 1, Assets.volumeLevel);

        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertEquals(1, state());
        assertEquals(80, Assets.menuPos);
        assertEquals(OPTIONS, cursorY());
    }

    @Test
    public void job06_moreGamesReturnsToMenu() {
        moveTo(MORE_GAMES);
        // The promo state -100 lasts only until the loop's next pass, so keySets watches for it
        // while the key is still held.
        assertTrue("the promo screen state", keySets(GameHarness.FIRE, -100));
        GameHarness.await("the menu after the promo screen", () -> state() == 1, 5000);
        assertEquals(MORE_GAMES, cursorY());
    }

    @Test
    public void job07_aboutAndBack() {
        choose(ABOUT);
        assertEquals(2, state());
        // Neither FIRE nor UP leaves the about page.
        GameHarness.keys(GameHarness.FIRE, GameHarness.UP);
        assertEquals("only the right soft key leaves", 2, state());
        GameHarness.key(GameHarness.SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void job30_hideAndShowPausesMusic() {
        toMenu();
        assertTrue(Assets.soundOn);
        assertEquals(Player.STARTED, GameMidlet.player.getState());
        // hide returns the shown displayable so show can put it back; the player state is read
        // while hidden.
        Displayable menu = GameHarness.hide();
        int hidden = GameMidlet.player.getState();
        GameHarness.show(menu);
        assertEquals("hidden: music stopped", Player.PREFETCHED, hidden);
        assertEquals("shown: music again", Player.STARTED, GameMidlet.player.getState());
    }

    @Test
    public void job99_exitQuits() {
        choose(EXIT);
        GameHarness.await("the MIDlet to be destroyed", GameHarness::exited, 5000);
        assertEquals(Player.CLOSED, GameMidlet.player.getState());
    }

    /** The main menu: starts the game with sound on if this test runs alone, or backs out of a
     *  page an earlier failed test left open. */
    private static void toMenu() {
        // Up to two right soft presses, since a help topic needs two: topic to list, list to menu.
        if (GameHarness.midlet() == null) startToMenu(true);
        for (int n = 0; n < 2 && state() != 1; n++) GameHarness.key(GameHarness.SOFT_RIGHT);
        assertEquals(1, state());
    }

    private static int cursorY() { return GameTest.<Sprite2>get(GameMidlet.canvas, "menuCursor").getY(); }

    /** Moves the menu cursor to the entry at y with the arrow keys and picks it. */
    private static void choose(int y) {
        moveTo(y);
        GameHarness.key(GameHarness.FIRE);
    }

    private static void moveTo(int y) {
        toMenu();
        // The direction is chosen again on each pass from the current cursor y.
        for (int n = 0; n < 7 && cursorY() != y; n++) GameHarness.key(cursorY() < y ? GameHarness.DOWN : GameHarness.UP);
        assertEquals("the cursor on the entry", y, cursorY());
    }

    /** Presses a key just after a frame, while the menu loop sleeps (33 ms), and watches for the
     *  state the key sets before the loop's next pass acts on it. */
    private static boolean keySets(int code, int s) {
        // Waiting one frame places the press inside the loop's sleep; the busy poll without
        // sleeping keeps a one-pass state from being missed.
        GameHarness.frames(1);
        GameHarness.press(code);
        long end = System.currentTimeMillis() + 1000;
        boolean seen = false;
        while (!seen && System.currentTimeMillis() < end) seen = state() == s;
        GameHarness.release(code);
        GameHarness.settle();
        return seen;
    }
}
