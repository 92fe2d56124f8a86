/**
 * Stores counters and flags for a UiManager host; construction also builds a 16x32-frame sprite
 * from the stage's NPC image and sets Assets.scrollY to 195.
 */
public final class ActorState
{
    Sprite2 slider;

    public ActorState(UiManager host)
    {
        this.menu = host;
        slider = new Sprite2(host.game.stageState.npcImage, 16, 32);
        Assets.scrollY = 195;
    }

    int cursor;

    boolean inSubmenu;

    int helpIndex;

    int saveProgress;

    int saveAt;

    UiManager menu;

    int doneOffset;

    boolean showingText;

    int doneTimer;
}
