// Stand-in for the outside billing service, which can't be had here.
// Every request answers unpaid; commit does nothing.
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class Payment {

    public static boolean request(MIDlet midlet, Canvas canvas, String prompt, String feeCode, String price,
            String count, int timeout) {
        return false;
    }

    public static void commit(String price, int result) {
    }
}
