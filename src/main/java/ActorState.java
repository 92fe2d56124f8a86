public final class ActorState
{
    Sprite2 sprite;

    /**
     * This reuses stageState's npcImage, which must already be loaded. It also sets Assets.scrollY
     * to 195.
     */
    public ActorState(UiManager host)
    {
        this.host = host;
        sprite = new Sprite2(host.game.stageState.npcImage, 16, 32);
        Assets.scrollY = 195;
    }

    int index;

    boolean active;

    int speed;

    int posX;

    int posY;

    UiManager host;

    int hp;

    boolean moving;

    int frame;
}
