import java.lang.reflect.Field;

/** Helpers shared by the tests: boots the game and reads its fields. */
public abstract class GameTest {
    static GameMidlet game;

    /** A field of the game's own, private ones included. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() { return GameTest.<Integer>get(GameMidlet.canvas, "state"); }

    /** Splash, logos, sound prompt (sound on or off), press any key: the main menu. */
    static void startToMenu(boolean sound) {
        game = GameHarness.midlet(GameMidlet.class);
        if (game == null || GameHarness.exited()) {
            game = (GameMidlet) GameHarness.start("GameMidlet");
        }
        GameHarness.await("the main menu canvas", () -> GameMidlet.canvas instanceof Assets, 60000);
        GameHarness.await("the logos to end", () -> !GameTest.<Boolean>get(GameMidlet.canvas, "splash"), 60000);
        GameHarness.key(sound ? GameHarness.SOFT_LEFT : GameHarness.SOFT_RIGHT);
        GameHarness.key(GameHarness.FIRE);
    }

    /** From the main menu: new game, loading bar, the game canvas. */
    static GameScreen newGame() {
        GameHarness.key(GameHarness.FIRE);
        GameHarness.await("the game canvas", () -> GameMidlet.canvas instanceof GameScreen
                && GameHarness.current() == GameMidlet.canvas, 20000);
        return (GameScreen) GameMidlet.canvas;
    }

    /** From the main menu: a new game through its intro story to the first map, free to walk. */
    static GameScreen newGameToMap() {
        GameScreen s = newGame();
        long end = System.currentTimeMillis() + 240000;
        while (!(s.stage != null && get(s, "cutscene") == null && !s.cutscenePlaying && s.messageBox == null)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the intro did not reach the map");
            GameHarness.key(GameHarness.FIRE);
            GameHarness.sleep(50);
        }
        return s;
    }
}
