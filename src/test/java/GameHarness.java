import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.*;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/** Runs a MIDlet in-process on MicroEmu 2.0.4 (headless) and drives it with MIDP key codes. */
public final class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static int num(int n) { return Canvas.KEY_NUM0 + n; }

    static final AtomicInteger paints = new AtomicInteger();
    private static String midletClass;
    private GameHarness() {}

    /** New emulator (fresh in-memory RMS), starts the MIDlet, waits until a Canvas is current.
     *  Static fields of the game's classes are NOT reset: use one JVM per test class for that. */
    public static MIDlet start(String cls) {
        System.setProperty("java.awt.headless", "true");
        midletClass = cls;
        // Returns once startApp has run (on this thread); --appclassloader system shares classes/statics with the test.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", cls});
        return attach();
    }

    private static MIDlet attach() {
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(img -> paints.incrementAndGet());
        await("a Canvas of " + midletClass + " to be current", () -> midlet() != null
                && midlet().getClass().getName().equals(midletClass) && current() instanceof Canvas, 10000);
        frames(1);
        return midlet();
    }

    /** The running MIDlet: the game, or MicroEmu's Launcher after notifyDestroyed (null while switching). */
    public static MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }
    public static <T> T midlet(Class<T> type) { return type.cast(midlet()); }
    /** True once the started MIDlet is gone (notifyDestroyed: MicroEmu then shows its Launcher). */
    public static boolean exited() { MIDlet m = midlet(); return m == null || !m.getClass().getName().equals(midletClass); }

    private static DisplayAccess display() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }
    public static Displayable current() { DisplayAccess da = display(); return da == null ? null : da.getCurrent(); }

    /** Same calls the emulator's J2SEInputMethod makes for a full-screen canvas: sets the GameCanvas key
     *  state and queues keyPressed/keyReleased on the MIDlet's event thread. */
    public static void press(int code) { DisplayAccess da = display(); if (da != null) da.keyPressed(code); }
    public static void release(int code) { DisplayAccess da = display(); if (da != null) da.keyReleased(code); }
    public static void key(int code) { press(code); release(code); settle(); }
    public static void keys(int... codes) { for (int c : codes) key(c); }
    public static void hold(int code, long ms) { press(code); sleep(ms); release(code); settle(); }

    /** Waits until queued events are handled, then for 3 painted frames. */
    public static void settle() { onEventThread(() -> { }); if (!exited()) frames(3); }

    /** Runs r on the event thread (serialised with keyPressed/showNotify/paint) and waits for it.
     *  Skipped if the MIDlet exits meanwhile (its event queue is dropped). */
    public static void onEventThread(Runnable r) {
        DisplayAccess da = display();
        if (da == null) return;
        CountDownLatch done = new CountDownLatch(1);
        da.getDisplay().callSerially(() -> { try { r.run(); } finally { done.countDown(); } });
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!done.await(10, TimeUnit.MILLISECONDS) && display() == da)
                if (System.currentTimeMillis() > end) throw new AssertionError("event thread did not answer in 5 s");
        } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Waits for n more screen paints (flushGraphics/repaint); false if the game stopped painting. */
    public static boolean frames(int n) { int target = paints.get() + n; return waitFor(() -> paints.get() >= target, 1000L + 100L * n); }

    /** Takes the current Canvas away (hideNotify) via Display.setCurrent; show(d) puts it back (showNotify). */
    public static Displayable hide() {
        Displayable was = current();
        display().getDisplay().setCurrent(new Form("paused"));
        await("hideNotify", () -> current() instanceof Form, 5000);
        onEventThread(() -> { });
        return was;
    }
    public static void show(Displayable d) {
        display().getDisplay().setCurrent(d);
        await("showNotify", () -> current() == d, 5000);
        settle();
    }

    /** A record of the in-memory RMS, or null. The store is not closed: it is the same object the game uses. */
    public static byte[] record(String store, int id) {
        try { return RecordStore.openRecordStore(store, false).getRecord(id); } catch (Exception e) { return null; }
    }

    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            sleep(5);
        }
        return true;
    }
    public static void await(String what, BooleanSupplier cond, long timeoutMs) {
        if (!waitFor(cond, timeoutMs)) throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what + " (current=" + current() + ")");
    }
    public static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
}
