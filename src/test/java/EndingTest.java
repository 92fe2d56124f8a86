/*
 * Plays one fresh game from the main menu into the final cutscene, checks the records saved for a
 * cleared game, then waits for the credits to hand back to the main menu.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The ending on a fresh game: the last cutscene, the cleared record, the credits, the main menu. */
public class EndingTest extends GameTest {

    @Test
    public void endingWritesTheClearedRecordAndCreditsLeadBackToTheMenu() throws Exception {
        startToMenu(false);
        GameScreen s = newGameToMap();
        // The cutscene that map 23 opens in chapter 19 takes the story to chapter 20: the ending.
        GameHarness.onEventThread(() -> {
            // The chapter is set on the event thread so that key handling and painting never see
            // it out of step with the cutscene start.
            s.chapter = 19;
            s.startCutscene(21);
        });
        long end = System.currentTimeMillis() + 60000;
        // FIRE every 50 ms pages through the cutscene text; after 60 s without an ending screen
        // the test fails.
        while (get(s, "endingScreen") == null) {
            assertTrue("the ending did not start", System.currentTimeMillis() < end);
            GameHarness.key(GameHarness.FIRE);
            GameHarness.sleep(50);
        }
        assertTrue(s.ending);
        assertNull("the map is dropped", s.stage);
        PrologueScreen e = get(s, "endingScreen");
        assertFalse("no clear recorded yet", e.gameOver);

        GameHarness.key(GameHarness.SOFT_RIGHT); // past the closing story text
        assertEquals(1, e.state);
        GameHarness.key(GameHarness.SOFT_LEFT); // save the clear
        GameHarness.await("the save bar", () -> e.state == 3, 10000);
        assertArrayEquals("cleared flag", new byte[] {1}, GameHarness.record("OVER", 1));
        byte[] extra = GameHarness.record("xmj", 1);
        assertNotNull("the cleared game's record", extra);
        // The record is read as ints in order (play time, gold, hero 0 level), so the order must
        // match how the game writes it.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(extra));
        assertEquals(s.playTime, in.readInt());
        assertEquals("gold", s.menu.menu.gold, in.readInt());
        assertEquals("hero 0 level", s.menu.menu.levels[0], in.readInt());

        GameHarness.key(GameHarness.SOFT_LEFT); // the credits
        assertEquals(4, e.state);
        // textY below zero means the credits have scrolled above the top of the screen.
        GameHarness.await("the credits to roll up", () -> e.textY < 0, 15000);
        GameHarness.await("the main menu", () -> GameMidlet.canvas instanceof Assets
                && GameHarness.current() == GameMidlet.canvas, 60000);
        assertEquals(1, state());
        assertFalse(s.ending);
        assertFalse(get(s, "running"));
    }
}
