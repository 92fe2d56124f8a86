// Stand-in for the outside "more games" promotion service, which can't be had here.
// show returns at once, so the main menu goes back to its list or quits.
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PromoScreen {

    public static void show(MIDlet midlet, Canvas canvas, String appId, String gameName, String channel,
            int width, int height, int leftSoftKey, int rightSoftKey) {
    }
}
