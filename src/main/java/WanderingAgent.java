/**
 * Moves one map sprite in random walks inside a rectangle, one update per animate call. Each walk
 * picks a direction, sets the group's walk frames, then moves one pixel per call until the frame
 * index reaches 12 or the stage animator blocks the way, and may then pause on a standing frame.
 * paused, walking and walkPending carry this progress between calls, and the shared MapNpcs group
 * supplies the random source, walk frames and game state. While alerted is set, the sprite does
 * not walk and only takes a standing frame chosen from the animator's direction.
 */
public final class WanderingAgent
{
    private boolean paused;
    private byte movedelay;
    private boolean walking;
    private boolean walkPending;
    private boolean background;
    boolean alerted;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int direction;
    MapNpcs group;

    /**
     * The limits are sprite positions, shifted at run time by the stage scroll; background agents
     * skip the checks against the animator.
     */
    public WanderingAgent(boolean background, MapNpcs group, int minX, int maxX, int minY, int maxY)
    {
        paused = false;
        movedelay = 0;
        walking = false;
        walkPending = false;
        alerted = false;
        this.group = group;
        this.background = background;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public final void animate(Sprite2 spr)
    {
        // Each of four direction values picks a standing frame; 1 gives frame 6, the frame a
        // paused upward walk uses. Other values keep the current frame.
        if(alerted)
        {
            // turn to face the player
            if(group.game.stageState.animator.getDirection() == 6)
                spr.setFrame(1);
            if(group.game.stageState.animator.getDirection() == 1)
                spr.setFrame(6);
            if(group.game.stageState.animator.getDirection() == 12)
                spr.setFrame(16);
            if(group.game.stageState.animator.getDirection() == 17)
                spr.setFrame(11);
            return;
        }


        if(paused)
        {
            // The pause lasts 11 calls: movedelay counts up and the 11th call clears it.
            if(++movedelay > 10)
            {
                movedelay = 0;
                paused = false;
            }
            return;
        }
        if(!walking)
        {
            // Math.abs keeps the remainder in 0 to 3: 0 up, 1 down, 2 left, 3 right, matching the
            // translate steps below.
            direction = Math.abs(group.random.nextInt() % 4);
            int offsetX = 0;
            int offsetY = 0;
            // City maps shift only the y limits by the stage's posY, other maps only the x limits
            // by posX.
            if(group.isCity)
                offsetY = group.game.stage.posY;
            else
                offsetX = group.game.stage.posX;
            // At a limit the update does nothing and a new
            // direction is rolled next time.
            if(direction == 0 && spr.getY() <= minY + offsetY)
                return;
            if(direction == 1 && spr.getY() >= maxY + offsetY)
                return;
            if(direction == 2 && spr.getX() <= minX + offsetX)
                return;
            if(direction == 3 && spr.getX() >= maxX + offsetX)
                return;
            walkPending = true;
        }
        // Walk frames are set once when a walk starts, and the same call then takes the first
        // step.
        if(walkPending)
        {
            switch(direction)
            {
            default:
                break;

            case 0:
                spr.setFrames(group.walkUpFrames);
                break;

            case 1:
                spr.setFrames(group.walkDownFrames);
                break;

            case 2:
                spr.setFrames(group.walkLeftFrames);
                break;

            case 3:
                spr.setFrames(group.walkRightFrames);
                break;
            }
            walking = true;
            walkPending = false;
        }
        // Limits are checked only when a walk starts, so a walk can carry the sprite past them.
        if(walking)
        {
            boolean blocked = false;
            switch(direction)
            {
            case 0:
                // Background agents move without checks; others stop when MapScene reports the
                // animator in their way.
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(0, -1);
                }
                else
                if(!MapScene.isBelow(spr, group.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(0, -1);
                } else
                {
                    blocked = true;
                }
                break;

            case 1:
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(0, 1);
                }
                else
                if(!MapScene.isAbove(spr, group.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(0, 1);
                } else
                {
                    blocked = true;
                }
                break;

            case 2:
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(-1, 0);
                }
                else
                if(!MapScene.isRightOf(spr, group.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(-1, 0);
                } else
                {
                    blocked = true;
                }
                break;

            case 3:
                if(background)
                {
                    spr.nextFrame();
                    spr.translate(1, 0);
                }
                else
                if(!MapScene.isLeftOf(spr, group.game.stageState.animator))
                {
                    spr.nextFrame();
                    spr.translate(1, 0);
                } else
                {
                    blocked = true;
                }
                break;

            default:
                break;
            }
            // Half the time the walk ends in a pause on the standing frame for its direction;
            // otherwise a new direction is rolled on the next call.
            if(spr.getFrameIndex() == 12 || blocked)
            {
                if(Math.abs(group.random.nextInt() % 2) == 0)
                {
                    paused = true;
                    switch(direction)
                    {
                    default:
                        break;

                    case 0:
                        spr.setFrame(6);
                        break;

                    case 1:
                        spr.setFrame(1);
                        break;

                    case 2:
                        spr.setFrame(11);
                        break;

                    case 3:
                        spr.setFrame(16);
                        break;
                    }
                }
                walking = false;
            }
        }
    }

}
