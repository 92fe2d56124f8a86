/*
 * Moves a walking sprite one step per update in response to keys. onKey starts one of four
 * directions, but only while idle. update then checks the step against walls, using rectangle
 * tables on the stage's extra layer in scenes above 20 and pixel collisions against the stage's
 * map images otherwise. After that check it either shifts the sprite 3 pixels, hands the motion to
 * the stage through moveDir, or holds still on a hit. Whenever pendingStop is true, the next
 * update ends the move, writes moveDir 3 and returns to idle.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NpcActor
{
    /**
     * Walking sprite cut into 16x32 frames; its position is both where paint draws it and the base
     * of every collision point computed in update.
     */
    Sprite2 animator;

    private GameScreen game;

    /**
     * Set when the current step hits a wall. While it is true, the sprite is not moved, no scroll
     * is requested and the frame stays on the standing pose. Only the pendingStop branch of update
     * clears it.
     */
    public boolean arrived;

    /**
     * Walk cycle for direction 1 (up). Each frame index appears twice, so with one nextFrame per
     * update every pose shows for two updates.
     */
    private int frameSetA[] = {
        7, 7, 8, 8, 9, 9, 10, 10
    };

    /**
     * Walk cycle for direction 2 (down).
     */
    int frameSetB[] = {
        2, 2, 3, 3, 4, 4, 5, 5
    };

    /**
     * Walk cycle for direction 3 (left).
     */
    int frameSetC[] = {
        13, 13, 14, 14, 15, 15, 16, 16
    };

    /**
     * Walk cycle for direction 4 (right).
     */
    int frameSetD[] = {
        18, 18, 19, 19, 20, 20, 21, 21
    };

    Image npcImage;

    /**
     * 0 means idle; 1 to 4 are up, down, left and right as handled in update. When it is nonzero,
     * moveState - 1 indexes stepFrames, so it must stay within 1 to 4.
     */
    int moveState;

    /**
     * Standing frame per direction, indexed by moveState - 1. Each one is one less than the first
     * frame of that direction's cycle; for example, moving left (3) stops on frame 12, just before
     * frameSetC's 13.
     */
    private int stepFrames[] = {
        6, 1, 12, 17
    };

    /**
     * Probe sprite with 8x1 frames, placed at the feet for up and down moves and tested with
     * pixel-level collision against the map images.
     */
    private Sprite coSprite;

    /**
     * Probe sprite with 1x5 frames, placed at the left or right edge of the feet for horizontal
     * moves.
     */
    private Sprite coSprite1;

    private Image coImage;

    private Image coImage1;

    /**
     * When true, the next update ends the current move after its collision step and resets to
     * idle.
     */
    boolean pendingStop;

    public NpcActor(GameScreen host)
    {
        game = host;
        try
        {
            // The three images load in one block, so an IOException on one prints its trace and
            // skips the loads after it.
            npcImage = Image.createImage("/npc/xl.png");
            coImage = Image.createImage("/npc/co.png");
            coImage1 = Image.createImage("/npc/co1.png");
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        animator = new Sprite2(npcImage, 16, 32);
        coSprite = new Sprite(coImage, 8, 1);
        coSprite1 = new Sprite(coImage1, 1, 5);
    }

    /**
     * Drops the sprite and its image unless BattleScreen.integrityCheck15() is true. paint and
     * update call animator without a null check, so they must not run after a completed release.
     */
    public final void release()
    {
        if(BattleScreen.integrityCheck15())
        {
            return;
        } else
        {
            animator = null;
            npcImage = null;
            return;
        }
    }

    /**
     * Begins a move only from idle, so a key pressed mid-move is ignored until update sets
     * moveState back to 0.
     */
    private void startMove(int dir, int frames[])
    {
        if(BattleScreen.integrityCheck1())
        {
            return;
        }
        if(moveState == 0)
        {
            moveState = dir;
            animator.setFrames(frames);
        }
    }

    /**
     * Key -1 or '2' starts an upward move, -2 or '8' a downward one, -3 or '4' left and -4 or '6'
     * right; any other code is ignored.
     */
    public final void onKey(int keyCode)
    {
        switch(keyCode)
        {
        default:
            break;

        case -4:
        case 54: // '6'
            startMove(4, frameSetD);
            break;

        case -3:
        case 52: // '4'
            startMove(3, frameSetC);
            break;

        case -2:
        case 56: // '8'
            startMove(2, frameSetB);
            break;

        case -1:
        case 50: // '2'
            startMove(1, frameSetA);
            break;
        }
    }

    public final void paint(Graphics g)
    {
        if(BattleScreen.integrityCheck15())
        {
            return;
        } else
        {
            animator.draw(g);
            return;
        }
    }

    /**
     * Runs one step of the current move in a fixed order. It pins the standing frame if blocked,
     * tests the step for a wall, then moves the sprite 3 pixels or sets moveDir for the stage.
     * Last, it advances the walk animation and applies any pending stop.
     */
    public final void update()
    {
        if(BattleScreen.integrityCheck15())
        {
            return;
        }
        // Re-pins the standing frame every update while blocked, because the walk cycle set by
        // startMove is still active.
        if(arrived && moveState != 0)
        {
            animator.setFrame(stepFrames[moveState - 1]);
        }
        switch(moveState)
        {
        default:
            break;

        case 0:
            break;

        case 1:
            // Scenes above 20 test a foot point against rectangle tables on the stage's extra
            // layer; lower scenes test a probe sprite against the scene's map images at pixel
            // level.
            if(game.stage.sceneId > 20)
            {
                ActorData walls = game.stage.extraLayer;
                int footX = animator.getX();
                // The foot point is the sprite's left edge, 24 pixels below its top.
                int footY = animator.getY() + 24;
                // In these scene ids, foot x comes from the stageState sprite plus |2 + posX|; for
                // example, that sprite at x 60 with posX -30 gives 60 + 28 = 88.
                if(walls.host.sceneId == 1 || walls.host.sceneId == 5 || walls.host.sceneId == 9 || walls.host.sceneId == 11 || walls.host.sceneId == 15 || walls.host.sceneId == 17)
                {
                    footX = walls.host.game.stageState.animator.getX() + Math.abs(2 + walls.host.posX);
                }
                for(int i = 0; i < walls.groupAStarts.length; i++)
                {
                    // Rectangle i matches when foot x is within groupAStarts[i] - 16 to
                    // groupAEnds[i] and foot y is between groupBEnds[i] and groupBStarts[i], so B
                    // starts are the larger bound. A hit sets arrived on the game's stageState
                    // reached through the layer's host.
                    if(footX + 0 >= walls.groupAStarts[i] - 16 && footX <= walls.groupAEnds[i] && footY <= walls.groupBStarts[i] && footY >= walls.groupBEnds[i])
                    {
                        walls.host.game.stageState.arrived = true;
                    }
                }

            } else
            {
                // The 8-pixel probe covers x+4 to x+11, 20 pixels below the sprite's top.
                coSprite.setPosition(animator.getX() + 4, animator.getY() + 20);
                switch(game.stage.sceneId)
                {
                default:
                    break;

                case 1:
                case 5:
                case 9:
                case 11:
                case 15:
                case 17:
                    // Once posX is below -83 the probe is tested against mapImageB instead of
                    // mapImageA. At posX -112, image B sits at -112 + 176 = 64. Otherwise it is
                    // placed from the stageState sprite; for example, posX -100 with that sprite
                    // at x 50 gives 16 - 100 + 50 + 80 = 46.
                    if(game.stage.posX < -83)
                    {
                        if(game.stage.posX == -112)
                        {
                            if(coSprite.collidesWith(game.stage.mapImageB, game.stage.posX + 176, 0, true))
                            {
                                arrived = true;
                            }
                        } else
                        if(coSprite.collidesWith(game.stage.mapImageB, (16 + (game.stage.posX + game.stageState.animator.getX())) + 80, 0, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;

                case 3:
                case 7:
                case 13:
                    // Vertically scrolling scenes switch to mapImageB once posY is below -100,
                    // placed at 219 + posY; for example, posY -110 puts it at y 109.
                    if(game.stage.posY < -100)
                    {
                        if(coSprite.collidesWith(game.stage.mapImageB, 0, 219 + game.stage.posY, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite.collidesWith(game.stage.mapImageA, 0, game.stage.posY, true))
                    {
                        arrived = true;
                    }
                    break;

                case 19:
                    // Scene 19 only ever tests mapImageA.
                    if(coSprite.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;
                }
            }
            // A blocked step neither moves the sprite nor asks the stage to scroll.
            if(arrived)
            {
                break;
            }
            // The sprite walks up by itself while its y is above 100 or blockedDown is set;
            // otherwise it stays put and moveDir 4 hands the motion to the stage. On layerType 2
            // stages, blockedUp is cleared when the sprite moves.
            if(animator.getY() > 100 || game.stage.blockedDown)
            {
                if(game.stage.blockedUp && game.stage.layerType == 2)
                {
                    game.stage.blockedUp = false;
                }
                animator.translate(0, -3);
                break;
            }
            game.stage.moveDir = 4;
            break;

        case 2:
            if(game.stage.sceneId > 20)
            {
                ActorData walls = game.stage.extraLayer;
                int footX = animator.getX();
                // The foot point for moving down is the sprite's bottom edge, 32 pixels below its
                // top.
                int footY = animator.getY() + 32;
                for(int i = 0; i < walls.groupCStarts.length; i++)
                {
                    // Unlike the upward check, the y range runs from groupDStarts[i] up to
                    // groupDEnds[i].
                    if((footX + 0 >= walls.groupCStarts[i] - 16 && footX <= walls.groupCEnds[i]) && footY >= walls.groupDStarts[i] && footY <= walls.groupDEnds[i])
                    {
                        walls.host.game.stageState.arrived = true;
                    }
                }

            } else
            {
                // The probe sits on the sprite's bottom edge, 4 to 11 pixels from its left.
                coSprite.setPosition(animator.getX() + 4, animator.getY() + 32);
                switch(game.stage.sceneId)
                {
                default:
                    break;

                case 1:
                case 5:
                case 9:
                case 11:
                case 15:
                case 17:
                    // Same image switch as the upward move, with the same -83 and -112 thresholds.
                    if(game.stage.posX < -83)
                    {
                        if(game.stage.posX == -112)
                        {
                            if(coSprite.collidesWith(game.stage.mapImageB, game.stage.posX + 176, 0, true))
                            {
                                arrived = true;
                            }
                        } else
                        if(coSprite.collidesWith(game.stage.mapImageB, (16 + (game.stage.posX + game.stageState.animator.getX())) + 80, 0, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;

                case 3:
                case 7:
                case 13:
                    if(game.stage.posY < -100)
                    {
                        if(coSprite.collidesWith(game.stage.mapImageB, 0, 219 + game.stage.posY, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite.collidesWith(game.stage.mapImageA, 0, game.stage.posY, true))
                    {
                        arrived = true;
                    }
                    break;

                case 19:
                    if(coSprite.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;
                }
            }
            if(arrived)
            {
                break;
            }
            // Mirrors the upward rule: the sprite moves down 3 while its y is under 100 or
            // blockedUp is set, else moveDir 5 makes the stage scroll. On layerType 2 stages,
            // blockedDown is cleared when the sprite moves.
            if(animator.getY() < 100 || game.stage.blockedUp)
            {
                if(game.stage.blockedDown && game.stage.layerType == 2)
                {
                    game.stage.blockedDown = false;
                }
                animator.translate(0, 3);
                break;
            }
            game.stage.moveDir = 5;
            break;

        case 3:
            if(game.stage.sceneId > 20)
            {
                ActorData walls = game.stage.extraLayer;
                // The foot point for moving left is 2 pixels left of the sprite and 26 below its
                // top.
                int footX = animator.getX() - 2;
                int footY = animator.getY() + 26;
                for(int i = 0; i < walls.groupEStarts.length; i++)
                {
                    // Here groupEEnds[i] is the lower x bound and groupEStarts[i] the upper one,
                    // and the y range extends 5 below groupFEnds[i].
                    if(footX >= walls.groupEEnds[i] && footX <= walls.groupEStarts[i] && footY >= walls.groupFEnds[i] - 5 && footY <= walls.groupFStarts[i])
                    {
                        walls.host.game.stageState.arrived = true;
                    }
                }

            } else
            {
                // The 1-pixel-wide probe runs down the sprite's left edge, 23 to 27 pixels below
                // its top.
                coSprite1.setPosition(animator.getX(), animator.getY() + 23);
                switch(game.stage.sceneId)
                {
                default:
                    break;

                case 1:
                case 5:
                case 9:
                case 11:
                case 15:
                case 17:
                    // Horizontal moves switch images at posX -80, not -83 as vertical moves do.
                    if(game.stage.posX < -80)
                    {
                        if(game.stage.posX == -112)
                        {
                            if(coSprite1.collidesWith(game.stage.mapImageB, game.stage.posX + 176, 0, true))
                            {
                                arrived = true;
                            }
                        } else
                        if(coSprite1.collidesWith(game.stage.mapImageB, (16 + (game.stage.posX + game.stageState.animator.getX())) + 80, 0, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite1.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;

                case 3:
                case 7:
                case 13:
                    // posY -99 itself already uses mapImageB, placed at 220 + posY, one pixel
                    // lower than for vertical moves; for example, posY -99 gives y 121.
                    if(game.stage.posY <= -99)
                    {
                        if(coSprite1.collidesWith(game.stage.mapImageB, 0, 220 + game.stage.posY, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite1.collidesWith(game.stage.mapImageA, 0, game.stage.posY, true))
                    {
                        arrived = true;
                    }
                    break;

                case 19:
                    if(coSprite1.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;
                }
            }
            if(arrived)
            {
                break;
            }
            // The sprite walks left while x exceeds 80 or blockedLeft is set; otherwise moveDir 1
            // passes the move to the stage. On layerType 1 stages, blockedRight is cleared when
            // the sprite moves.
            if(animator.getX() > 80 || game.stage.blockedLeft)
            {
                if(game.stage.blockedRight && game.stage.layerType == 1)
                {
                    game.stage.blockedRight = false;
                }
                animator.translate(-3, 0);
                break;
            }
            game.stage.moveDir = 1;
            break;

        case 4:
            if(game.stage.sceneId > 20)
            {
                ActorData walls = game.stage.extraLayer;
                // The foot point for moving right is 17 pixels right of the sprite's x, one past
                // its 16-pixel width.
                int footX = animator.getX() + 17;
                int footY = animator.getY() + 26;
                for(int i = 0; i < walls.groupGStarts.length; i++)
                {
                    if(footX >= walls.groupGStarts[i] && footX <= walls.groupGEnds[i] && footY >= walls.groupHEnds[i] - 5 && footY <= walls.groupHStarts[i])
                    {
                        walls.host.game.stageState.arrived = true;
                    }
                }

            } else
            {
                // The probe runs down the column 15 pixels right of the sprite's x, its rightmost
                // pixel column.
                coSprite1.setPosition(animator.getX() + 15, animator.getY() + 23);
                switch(game.stage.sceneId)
                {
                default:
                    break;

                case 1:
                case 5:
                case 9:
                case 11:
                case 15:
                case 17:
                    if(game.stage.posX < -80)
                    {
                        if(game.stage.posX == -112)
                        {
                            if(coSprite1.collidesWith(game.stage.mapImageB, game.stage.posX + 176, 0, true))
                            {
                                arrived = true;
                            }
                        } else
                        if(coSprite1.collidesWith(game.stage.mapImageB, (16 + (game.stage.posX + game.stageState.animator.getX())) + 80, 0, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite1.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;

                case 3:
                case 7:
                case 13:
                    if(game.stage.posY <= -99)
                    {
                        if(coSprite1.collidesWith(game.stage.mapImageB, 0, 220 + game.stage.posY, true))
                        {
                            arrived = true;
                        }
                    } else
                    if(coSprite1.collidesWith(game.stage.mapImageA, 0, game.stage.posY, true))
                    {
                        arrived = true;
                    }
                    break;

                case 19:
                    if(coSprite1.collidesWith(game.stage.mapImageA, game.stage.posX, 0, true))
                    {
                        arrived = true;
                    }
                    break;
                }
            }
            if(arrived)
            {
                break;
            }
            // The order is reversed from the other cases. Past x 80 the stage takes the move
            // through moveDir 2 unless blockedRight is set. Otherwise the sprite steps 3 right,
            // clearing blockedLeft on layerType 1 stages.
            if(animator.getX() > 80 && !game.stage.blockedRight)
            {
                game.stage.moveDir = 2;
                break;
            }
            if(game.stage.blockedLeft && game.stage.layerType == 1)
            {
                game.stage.blockedLeft = false;
            }
            animator.translate(3, 0);
            break;
        }
        // an idle actor (moveState 0) does not advance its animation
        if(moveState != 0 && !arrived)
        {
            animator.nextFrame();
        }
        // A pending stop is applied after the step, so the final update of a move still moves or
        // scrolls once.
        if(pendingStop)
        {
            // moveDir 3 differs from the 1, 2, 4 and 5 that hand moves to the stage.
            game.stage.moveDir = 3;
            if(moveState != 0)
            {
                // Leaves the sprite on the standing frame of its last direction.
                animator.setFrame(stepFrames[moveState - 1]);
            }
            pendingStop = false;
            moveState = 0;
            // arrived persists until a stop; clearing it here lets the next move animate again.
            arrived = false;
        }
    }
}
