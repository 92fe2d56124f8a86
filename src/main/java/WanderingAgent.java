/**
 * Moves an NPC sprite randomly one pixel per update within a box, pausing between walks.
 */
public final class WanderingAgent
{
    private boolean paused;
    private byte movedelay;
    private boolean canmove;
    private boolean movable;
    private boolean background;
    boolean alerted;
    private int cy1;
    private int cy2;
    private int cx1;
    private int cx2;
    private int direction;
    MapNpcs game;

    public WanderingAgent(boolean flag1, MapNpcs sp, int i, int j, int k, int l)
    {
        paused = false;
        movedelay = 0;
        canmove = false;
        movable = false;
        alerted = false;
        game = sp;
        background = flag1;
        cy1 = i;
        cy2 = j;
        cx1 = k;
        cx2 = l;
    }

    public final void animate(Sprite2 spr)
    {
        // Frames 1, 6, 11 and 16 are the idle frames set after walking down, up, left and right.
        if(alerted)
        {
            // turn to face the player
            if(game.game.stageState.animator.getDirection() == 6)
                spr.setFrame(1);
            if(game.game.stageState.animator.getDirection() == 1)
                spr.setFrame(6);
            if(game.game.stageState.animator.getDirection() == 12)
                spr.setFrame(16);
            if(game.game.stageState.animator.getDirection() == 17)
                spr.setFrame(11);
            return;
        }


        if(paused)
        {
            // The pause lasts 11 updates.
            if(++movedelay > 10)
            {
                movedelay = 0;
                paused = false;
            }
            return;
        }
        if(!canmove)
        {
            // abs turns a negative remainder into 0..3. Directions are 0 up, 1 down, 2 left, 3
            // right.
            direction = Math.abs(game.random.nextInt() % 4);
            int j = 0;
            int k = 0;
            // In a city only the Y limits follow the view offset; elsewhere only the X limits do.
            if(game.isCity)
                k = game.game.stage.posY;
            else
                j = game.game.stage.posX;
            // cx1/cx2 bound Y and cy1/cy2 bound X. At a limit the update does nothing and a new
            // direction is rolled next time.
            if(direction == 0 && spr.getY() <= cx1 + k)
                return;
            if(direction == 1 && spr.getY() >= cx2 + k)
                return;
            if(direction == 2 && spr.getX() <= cy1 + j)
                return;
            if(direction == 3 && spr.getX() >= cy2 + j)
                return;
            movable = true;
        }
        if(movable)
        {
            switch(direction)
            {
            default:
                break;

            case 0: // '\0'
                spr.setFrames(game.walkUpFrames);
                break;

            case 1: // '\001'
                spr.setFrames(game.walkDownFrames);
                break;

            case 2: // '\002'
                spr.setFrames(game.walkLeftFrames);
                break;

            case 3: // '\003'
                spr.setFrames(game.walkRightFrames);
                break;
            }
            canmove = true;
            movable = false;
        }
        if(canmove)
        {
            boolean flag1 = false;
            switch(direction)
            {
            case 0: // '\0'
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(0, -1);
                }
                else
                if(!MapScene.isBelow(spr, game.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(0, -1);
                } else
                {
                    flag1 = true;
                }
                break;

            case 1: // '\001'
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(0, 1);
                }
                else
                if(!MapScene.isAbove(spr, game.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(0, 1);
                } else
                {
                    flag1 = true;
                }
                break;

            case 2: // '\002'
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(-1, 0);
                }
                else
                if(!MapScene.isRightOf(spr, game.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(-1, 0);
                } else
                {
                    flag1 = true;
                }
                break;

            case 3: // '\003'
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(1, 0);
                }
                else
                if(!MapScene.isLeftOf(spr, game.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(1, 0);
                } else
                {
                    flag1 = true;
                }
                break;

            default:
                break;
            }
            // A walk ends at frame index 12 or when blocked. Half the time the agent pauses facing
            // its last direction; otherwise it turns at once.
            if(spr.getFrameIndex() == 12 || flag1)
            {
                int l = Math.abs(game.random.nextInt() % 2);
                if(l == 0)
                {
                    paused = true;
                    switch(direction)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        spr.setFrame(6);
                        break;

                    case 1: // '\001'
                        spr.setFrame(1);
                        break;

                    case 2: // '\002'
                        spr.setFrame(11);
                        break;

                    case 3: // '\003'
                        spr.setFrame(16);
                        break;
                    }
                }
                canmove = false;
            }
        }
    }

}
