/*
 * Plays scripted story cutscenes, one per sceneId, by advancing a small state machine each time
 * paint is called. The constructor hands this instance to a SceneLoader that fills the images and
 * sprites arrays. From then on, every paint call both draws the current scene and moves it on by
 * one tick. A scene steps forward when a sprite reaches a coordinate, when the shared message box
 * reaches a given position, or when counter passes a tick count. Scripts open and close dialog
 * through game.messageBox.hidden, move the player figure through game.stageState.animator and the
 * stage's scroll fields, and set game.sceneDone when they end; scene 1 instead reloads this
 * instance as scene 2 through release and the same loader.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene2 {

    /**
     * Filled through the loader rather than in this class. Depending on sceneId, paint indexes
     * sprites[0] up to sprites[3] directly, so each scene's load must supply every index its case
     * uses. In most scenes sprites[0] and sprites[1] start hidden and are later placed on the
     * animator's position.
     */
    Sprite2 sprites[];
    /**
     * Scene 2 reads images[0], and scenes 4 and 21 read images[2]. Scenes 13 and 19 draw
     * loader.game.images[2] instead, which is a different array reached through the loader.
     */
    Image images[];
    /**
     * Shared game screen. Its messageBox, stageState.animator, stage scroll fields and sceneDone
     * flag are read and written on nearly every tick, so the scripts here and the game screen work
     * on the same objects.
     */
    GameScreen game;
    /**
     * Selects the switch case in paint. It is set in the constructor and changed only once
     * afterwards, by scene 1's handover, which sets it to 2.
     */
    int sceneId;
    private boolean musicStarted;
    /**
     * Starts at 0 and is only ever raised or reset. Several scenes skip a value: for example,
     * scenes 4, 6, 9, 12, 13, 14, 17, 18 and 21 go straight from 0 to 2, and scene 18 goes from 2
     * to 4. Any edit must keep each case's if-chain matching the values it actually assigns.
     */
    private int step; // 脚本步骤
    /**
     * A shared tick counter, reset only by the constructor and by scene 1's handover. Within a
     * scene it carries over between steps. In scene 8, for example, step 2 leaves it at 31, so
     * step 3's caption window counts on from 32. Scenes 15 and 21 also use it as a sub-phase
     * marker.
     */
    private  int counter;
    /**
     * Resets the script state, then builds the loader around this instance and loads scene index
     * at once, so the arrays are ready before the first paint. The loader is kept in a field so
     * that scene 1 can later load scene 2 through it.
     */
    public StoryScene2(int index, GameScreen gameScreen) {
        counter = 0;
        musicStarted = false;
        step = 0;
        game = gameScreen;
        sceneId = index;
        (loader = new SceneLoader(this)).loadScene(index);
    }

    /**
     * Only the elements are cleared; both arrays keep their lengths. After this call, paint would
     * dereference null sprites until the loader refills them, which is why scene 1 calls
     * loader.loadScene right after release and returns before drawing.
     */
    public final void release(boolean flag)
    {
        for(int i = 0; i < images.length; i++)
            images[i] = null;

        for(int i = 0; i < sprites.length; i++)
            sprites[i] = null;

    }

    /**
     * Both new arrays hold nulls until filled. When BattleScreen.integrityCheck15() returns true,
     * nothing is allocated and the previous arrays stay in place.
     */
    final void allocate(int imageCount, int spriteCount)
    {
        if(BattleScreen.integrityCheck15())
            return;

        images = new Image[imageCount];
        sprites = new Sprite2[spriteCount];
    }

    public final void paint(Graphics g)
    {
        // When this check returns true, the tick does nothing: no sprite is drawn and no step,
        // counter or sprite position changes.
        if(BattleScreen.integrityCheck1())
            return;
        // Each case is one scene's script. paint is the only driver, so every call is exactly one
        // tick of movement and counting, and a scene's pace follows how often the game screen
        // repaints.
        switch(sceneId)
        {
            case 0:

                // Scene 0: sprites[0] is drawn standing still until the message box reaches
                // position 22. Then the box is hidden and the sprite runs right 2 pixels per tick.
                // From X 100, for example, it takes 38 ticks to reach 176.
                if(step == 0)
                {
                    if(game.messageBox.position == 22)
                    {
                        game.messageBox.hidden = true;
                        // The test is strict. An even start X stops at exactly 176, and an odd
                        // start X stops at 177.
                        if (sprites[0].getX() < 176) // 未到最右侧 继续向右跑
                        {
                            sprites[0].translate(2, 0);
                            sprites[0].nextFrame();
                        }
                        else
                        {
                            step = 1;
                        }
                    }
                    // Drawn on every step-0 tick, moving or not, so the sprite stays visible while
                    // the dialog runs.
                    sprites[0].draw(g);
                }
                else if(step == 1)
                {
                    // Step 1 has no exit. On every later tick it again places the animator at Y
                    // 190 (keeping its X), sets sceneDone and opens stage menu 1, until the caller
                    // stops painting this scene.
                    game.stageState.animator.setPosition(game.stageState.animator.getX(), 190);
                    game.sceneDone = true;
                    game.stage.openMenu(1);
                }
                break;

            case 1:

                // Scene 1, step 0: the animator walks up 2 pixels per tick. sprites[0] is not
                // drawn yet because it has no position until this step ends.
                if(step == 0)
                {
                    // This is an equality test with steps of 2, so the animator's start Y must be
                    // 194 plus an even number for the step to end. For example, from 210 it takes
                    // 8 ticks.
                    if(game.stageState.animator.getY() == 194)
                    {
                        // sprites[0] takes over from the animator's spot and then walks left in
                        // step 1. The animator is frozen on frame 6 from here on.
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        game.stageState.animator.setFrame(6);
                        step = 1;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else
                {
                    if(step == 1)
                    {
                        // This is also an equality test with steps of 2. Starting from the
                        // animator's X, the sprite reaches 86 only if that X is 86 plus an even
                        // number.
                        if(sprites[0].getX() == 86)
                        {
                            game.messageBox.hidden = false;
                            sprites[0].setFrame(6);
                            step = 2;
                        }
                        else
                        {
                            sprites[0].nextFrame();
                            sprites[0].translate(-2, 0);
                        }
                    }
                    else
                    {
                        if(step == 2)
                        {
                            // Step 2 acts only while the message box is at position 133. Starting
                            // from Y 194, the animator climbs while Y ≥ 174: 194, 192, and so on
                            // to 174, then to 172. That is 11 moves, after which the caption
                            // shows.
                            if(game.messageBox.position == 133)
                            {
                                game.messageBox.hidden = true;
                                if(game.stageState.animator.getY() >= 174)
                                {
                                    game.stageState.animator.nextFrame();
                                    game.stageState.animator.translate(0, -2);
                                }
                                else
                                {
                                    game.stageState.animator.setFrame(6);
                                    // The caption panel talkImage is drawn at the top-left. Anchor
                                    // 20 is Graphics.TOP | Graphics.LEFT (16 + 4). The colour
                                    // 16750848 is 0xff9900, the same orange the other scenes pass
                                    // in hex.
                                    g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                                    g.setColor(16750848);
                                    g.drawString("\u5C06\u4FE1\u4EF6\u4EA4\u7ED9\u767D\u5CA9\u9E64", 2, 2, 20);
                                    // The pre-increment makes the caption last 24 ticks: counter
                                    // runs from 1 to 24, and step 3 starts on the tick counter
                                    // hits 24. counter is not reset here, so later steps of this
                                    // scene see 24.
                                    if(++counter > 23)
                                    {
                                        step = 3;
                                        game.messageBox.hidden = false;
                                        // Hidden as step 3 begins. Step 3 makes it visible again
                                        // only once its X drops below 208.
                                        sprites[1].setVisible(false);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if(step == 3)
                            {
                                // Step 3 waits for position 244, then walks sprites[1] left 2
                                // pixels per tick until X equals 178 exactly. From X 230, for
                                // example, it is still hidden when it moves from 208 to 206, and
                                // is shown on the next tick at 206.
                                if(game.messageBox.position == 244)
                                {
                                    game.messageBox.hidden = true;
                                    if(sprites[1].getX() != 178)
                                    {
                                        if(sprites[1].getX() < 208 && !sprites[1].visible)
                                            sprites[1].setVisible(true);
                                        sprites[1].nextFrame();
                                        sprites[1].translate(-2, 0);
                                    }
                                    else
                                    {
                                        // Frame 12 is set as the walk ends, and the dialog reopens
                                        // so the conversation can move on to position 250.
                                        sprites[1].setFrame(12);
                                        game.messageBox.hidden = false;
                                        step = 4;
                                    }
                                }
                            }
                            else
                            if(step == 4)
                            {
                                if(game.messageBox.position == 250)
                                {
                                    game.messageBox.hidden = true;
                                    // From X 178 the sprite keeps moving while X ≥ 141. It moves
                                    // from 142 to 140 and stops there, 19 moves in all, before
                                    // step 5 reopens the dialog.
                                    if(sprites[1].getX() >= 141)
                                    {
                                        sprites[1].nextFrame();
                                        sprites[1].translate(-2, 0);
                                    } else
                                    {
                                        sprites[1].setFrame(6);
                                        game.messageBox.hidden = false;
                                        step = 5;
                                    }
                                }
                            }
                            else
                            if(step == 5 && game.messageBox.position == 292)
                            {
                                // Handover to scene 2 within this same instance. The stage is
                                // swapped, both arrays are cleared and reloaded for scene 2, the
                                // dialog is changed, and the script state is reset. The return is
                                // needed: without it, the drawing code below would run on the
                                // sprites that release just cleared.
                                game.stage.unloadScene();
                                game.stage.loadScene(24, 2);
                                release(false);
                                loader.loadScene(2);
                                game.changeDialog(5, true, true);
                                sceneId = 2;
                                counter = 0;
                                step = 0;
                                return;
                            }
                        }
                    }
                }
                // sprites[0] is skipped in step 0 because it only gets its position when step 0
                // ends.
                if(step != 0)
                {
                    sprites[0].draw(g);

                }
                sprites[1].draw(g);
                sprites[2].draw(g);
                // The stage state is painted here only from step 2 onward, after the three
                // sprites, which are already drawn above it in this tick.
                if (step>1)
                game.stageState.paint(g);
                break;

            case 2:

                // In steps 0 and 1 this draw is overpainted straight away by the full-screen black
                // fill below. In practice sprites[0] shows only from step 2.
                if(step < 3)
                    sprites[0].draw(g);
                if(step < 2)
                {
                    g.setColor(0);
                    // Clears the whole 240×320 screen to black. The step-0 text and images below
                    // are then drawn on top of it.
                    g.fillRect(0, 0, 240, 320);
                }
                if(step == 2)
                {
                    // musicStarted is set once and never cleared in this class. The sound therefore
                    // plays at most once per StoryScene2 instance, and only if Assets.soundOn is
                    // true on that first step-2 tick.
                    if(!musicStarted)
                    {
                        if(Assets.soundOn)
                            GameMidlet.playMusic();
                        musicStarted = true;
                    }
                }

                if(step == 0)
                {
                    // counter is raised before the tests. Counter values 1 to 30 show the text for
                    // 30 ticks. Values 31 to 100 show the scene image for 70 ticks, because at
                    // exactly 30 the first branch wins. At 101 step 1 begins, and that tick leaves
                    // the screen black.
                    counter++;
                    if(counter >= 0 && counter <= 30)
                    {
                        g.setColor(0xffffff);
                        g.drawString("3\u4E2A\u6708\u540E...", 20, 100, 20);
                    }
                    else if(counter >= 30 && counter <= 100)
                    {
                        // The animator is pinned at (137, 107) every tick of this phase. The one
                        // sprites[1] object is stamped three times along Y 238 at X 0, 88 and 176.
                        // nextFrame is called once per tick before the stamps, so all three copies
                        // show the same frame.
                        game.stageState.animator.setPosition(137, 107);
                        g.drawImage(images[0], 0, 0, 20);
                        sprites[1].nextFrame();
                        sprites[1].setPosition(0, 238);
                        sprites[1].draw(g);
                        sprites[1].setPosition(88, 238);
                        sprites[1].draw(g);
                        sprites[1].setPosition(176, 238);
                        sprites[1].draw(g);
                    }
                    else
                    {
                        step = 1;
                        game.messageBox.hidden = false;
                    }
                }
                else
                if(step == 1)
                {
                    // Step 1 only waits for the message box to reach 18. Step 2 then starts the
                    // music once and waits for position 85 before walking sprites[0] right.
                    if(game.messageBox.position == 18)
                        step = 2;
                }
                else
                if(step == 2)
                {
                    if(game.messageBox.position == 85)
                    {
                        game.messageBox.hidden = true;
                        // The move test is ≤ 136, so an even start X stops at 138. Step 3 then
                        // sets sceneDone again on every later tick.
                        if(sprites[0].getX() <= 136)
                        {
                            sprites[0].nextFrame();
                            sprites[0].translate(2, 0);
                        }
                        else
                        {
                            step = 3;
                        }
                    }
                }
                else
                if(step == 3)
                    game.sceneDone = true;
                break;

            case 3:

                // Draw order in scene 3: sprites[2] until step 5, then sprites[0], then
                // sprites[3]. sprites[1] comes last and only from step 2, when it has been placed
                // on the animator.
                if(step < 5)
                    sprites[2].draw(g);
                sprites[0].draw(g);
                sprites[3].draw(g);
                if(step > 1)
                    sprites[1].draw(g);

                if(step == 0)
                {
                    // The animator walks left until X < 148, then switches to frameSetA and starts
                    // up in step 1. The break leaves the switch, so no move happens on the tick
                    // the step changes.
                    if(game.stageState.animator.getX() < 148)
                    {
                        game.stageState.animator.setFrames(frameSetA);
                        step = 1;
                        break;
                    }
                    game.stageState.animator.nextFrame();
                    game.stageState.animator.translate(-2, 0);
                }
                else if(step == 1)
                {
                    // Once the animator is above Y 181, it freezes on frame 12. sprites[1] appears
                    // at the same point with frameSetC and walks left in step 2.
                    if(game.stageState.animator.getY() < 181)
                    {
                        game.stageState.animator.setFrame(12);
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setFrames(frameSetC);
                        step = 2;
                        break;
                    }
                    game.stageState.animator.nextFrame();
                    game.stageState.animator.translate(0, -2);

                }
                else
                {
                    if(step == 2)
                    {
                        // sprites[1] turns at X < 132 onto frameSetA and climbs in step 3. At Y <
                        // 166 it stops on frame 12 and opens the dialog.
                        if(sprites[1].getX() < 132)
                        {
                            sprites[1].setFrames(frameSetA);
                            step = 3;
                            break;
                        }
                        sprites[1].nextFrame();
                        sprites[1].translate(-2, 0);

                    }
                    else
                    {
                        if(step == 3)
                        {
                            if(sprites[1].getY() < 166)
                            {
                                sprites[1].setFrame(12);
                                game.messageBox.hidden = false;
                                step = 4;
                                break;
                            }
                            sprites[1].nextFrame();
                            sprites[1].translate(0, -2);

                        }
                        else
                        if(step == 4)
                        {
                            // Step 4 acts only while the box is at position 363. It moves
                            // sprites[2] down 2 pixels per tick until Y > 234, then reopens the
                            // dialog. From step 5 on, sprites[2] is no longer drawn.
                            if(game.messageBox.position == 363)
                            {
                                game.messageBox.hidden = true;
                                if(sprites[2].getY() > 234)
                                {
                                    step = 5;
                                    game.messageBox.hidden = false;
                                    break;
                                }

                                sprites[2].nextFrame();
                                sprites[2].translate(0, 2);

                            }
                        }
                        else if(step == 5)
                        {
                            if(game.messageBox.position == 376)
                            {
                                // setVisible(true) is repeated each tick, which is harmless. The
                                // climb stops only when Y equals 193 exactly, so sprites[3] must
                                // start 193 plus an even number of pixels lower.
                                sprites[3].setVisible(true);
                                game.messageBox.hidden = true;
                                if(sprites[3].getY() == 193)
                                {
                                    sprites[3].setFrame(6);
                                    step = 6;
                                    game.messageBox.hidden = false;
                                    break;
                                }
                                sprites[3].nextFrame();
                                sprites[3].translate(0, -2);

                            }
                        }
                        else
                        if(step == 6)
                        {
                            if(game.messageBox.position == 579)
                            {
                                game.messageBox.hidden = true;
                                // The same frames 2 to 5 as frameSetB, but with two entries each
                                // instead of three, giving a list of 8. It is allocated only on
                                // the single tick that position 579 moves the script to step 7.
                                int fastFrames[] = {
                                    2, 2, 3, 3, 4, 4, 5, 5
                                };
                                sprites[3].setFrames(fastFrames);
                                step = 7;
                            }
                        }
                        else
                        if(step == 7)
                        {
                            // sprites[3] moves down until Y ≥ 235, then is hidden and the dialog
                            // reopens for step 8.
                            if(sprites[3].getY() >= 235)
                            {
                                sprites[3].setVisible(false);
                                game.messageBox.hidden = false;
                                step = 8;
                            }
                            else
                            {
                                sprites[3].nextFrame();
                                sprites[3].translate(0, 2);

                            }
                        }
                        else
                        if(step == 8)
                        {
                            if(game.messageBox.position == 619)
                            {
                                game.messageBox.hidden = true;
                                sprites[1].setFrames(frameSetB);
                                step = 9;
                            }
                        }
                        else
                        if(step == 9)
                        {
                            // sprites[0] and sprites[1] move down together, but only sprites[1]'s
                            // Y ends the step. When it reaches 179, both switch to frameSetD.
                            if(sprites[1].getY() >= 179)
                            {
                                sprites[1].setFrames(frameSetD);
                                sprites[0].setFrames(frameSetD);
                                step = 10;
                                break;
                            }
                            sprites[0].nextFrame();
                            sprites[1].nextFrame();
                            sprites[1].translate(0, 2);
                            sprites[0].translate(0, 2);

                        }
                        else
                        if(step == 10)
                        {
                            // The two sprites walk right on their own and each is hidden at X ≥
                            // 147. Only sprites[0] reaching 147 sets step 11. From then on
                            // sprites[1] is no longer moved, wherever it is.
                            if(sprites[1].getX() >= 147) {
                                sprites[1].setVisible(false);
                            }
                            else
                            {
                                sprites[1].nextFrame();
                                sprites[1].translate(2, 0);

                            }
                            if(sprites[0].getX() >= 147) {
                                sprites[0].setVisible(false);
                                step = 11;
                            }
                            else
                            {
                                sprites[0].nextFrame();
                                sprites[0].translate(2, 0);

                            }
                        }
                        else
                        if(step == 11)
                        {
                            // Scene 3 has not used counter before this point, so a fresh instance
                            // counts from 1. The caption shows while counter < 30, which is 29
                            // ticks. sceneDone is then set on every later tick.
                            counter++;
                            if(counter < 30)
                            {
                                g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                                g.setColor(0xff9900);
                                g.drawString("\u63A5\u5230\u4efb\u52a1[\u8d70\u5931\u7684\u5c0f\u5029]", 2, 2, 20);
                            } else
                            {
                                game.sceneDone = true;
                            }
                        }
                    }
                }
                break;

            case 4:
                // images[2] is drawn first, at (108, 151), so the sprites drawn after it appear on
                // top.
                g.drawImage(images[2], 108, 151, 20);
                if(step > 0)
                {
                    sprites[1].draw(g);
                    sprites[0].draw(g);
                }
                if(step == 0)
                {
                    // The animator walks right until X ≥ 86, then freezes on frame 17. Both
                    // sprites are placed on it, and step jumps from 0 to 2; this scene has no step
                    // 1.
                    if(game.stageState.animator.getX() < 86)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(2, 0);
                    }
                    else
                    {
                        game.stageState.animator.setFrame(17);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                }
                else{
                    if(step == 2)
                    {
                        // Both sprites walk left until sprites[1] reaches X ≤ 66. Then sprites[0]
                        // takes frameSetB and sprites[1] takes frameSetA for the vertical split.
                        if(sprites[1].getX() <= 66)
                        {
                            sprites[0].setFrames(frameSetB);
                            sprites[1].setFrames(frameSetA);
                            step = 3;
                            break;
                        }
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                        sprites[1].translate(-2, 0);
                        sprites[0].translate(-2, 0);
                    } else
                    if(step == 3)
                    {
                        // In step 3 sprites[1] moves up while sprites[0] moves down. The test is
                        // only on sprites[1] reaching Y ≤ 134, and then both stop on frame 17.
                        if(sprites[1].getY() <= 134)
                        {
                            sprites[1].setFrame(17);
                            sprites[0].setFrame(17);
                            game.messageBox.hidden = false;
                            step = 4;
                        }
                        else
                        {
                            sprites[1].nextFrame();
                            sprites[0].nextFrame();
                            sprites[1].translate(0, -2);
                            sprites[0].translate(0, 2);
                        }
                    } else
                    if(step == 4 && game.messageBox.position == 43)
                    {
                        game.messageBox.hidden = true;
                        game.sceneDone = true;
                    }
                }
                break;

            case 5:
                sprites[0].draw(g);
                sprites[1].draw(g);
                if(step == 0)
                {
                    // Step 0 only waits for the dialog to reach position 83. The two sprites are
                    // drawn standing still meanwhile.
                    if(game.messageBox.position == 83)
                    {
                        game.messageBox.hidden = true;
                        step = 1;
                    }
                }
                else
                if(step == 1)
                {
                    // Two captions in a row. Counter 1 to 30 shows the first, 31 to 60 the second
                    // (the value 30 is taken by the first branch), and 61 moves on to step 2. This
                    // assumes counter is still 0, as it is in a fresh instance.
                    counter++;
                    if(counter >= 0 && counter <= 30)
                    {
                        g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                        g.setColor(0xff9900);
                        g.drawString("[\u8d70\u5931\u7684\u5c0f\u5029]\u4efb\u52a1\u5b8c\u6210", 2, 2, 20);
                    }
                    else if(counter >= 30 && counter <= 60)
                    {
                        g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                        g.setColor(0xff9900);
                        g.drawString("\u63A5\u5230\u4efb\u52a1[\u9B54\u65CF\u7684\u4FE1\u4EF6]", 2, 2, 20);
                    }
                    else if(counter > 60)
                    {
                        step = 2;
                    }
                }
                else
                if(step == 2)
                {
                    // Both sprites move up until sprites[0] reaches Y ≤ 135. Then they split
                    // sideways in step 3: sprites[0] goes left until X ≤ 61 while sprites[1] goes
                    // right.
                    if(sprites[0].getY() <= 135)
                    {
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                        step = 3;
                    }
                    else
                    {
                        sprites[0].nextFrame();
                        sprites[0].translate(0, -2);
                        sprites[1].nextFrame();
                        sprites[1].translate(0, -2);
                    }
                } else
                if(step == 3)
                {
                    if(sprites[0].getX() <= 61)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                    }
                }
                break;

            case 6:

                // From scene 6 on, most scenes follow one shape. The animator walks up to a Y
                // limit and freezes on frame 6. sprites[0] and sprites[1] appear on it and spread
                // apart, then the talk, the caption and the exit follow.
                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        // step jumps from 0 to 2. The else-if chain has no step-1 branch in this
                        // scene.
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    // sprites[0] goes right and sprites[1] goes left by the same amount. From X
                    // 100, for example, 17 moves put sprites[0] at 134 and sprites[1] at 66.
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    // The animator climbs only while the box stays at position 24. From Y 176 it
                    // moves to 158 in 9 moves (the move from 160 to 158 is the last). After that
                    // the caption is counted until counter exceeds 30, which is 31 ticks from 0.
                    if(game.messageBox.position == 24)
                    {
                        game.messageBox.hidden = true;
                        if(game.stageState.animator.getY() <= 159)
                        {
                            game.stageState.animator.setFrame(6);
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5C06\u4FE1\u4EF6\u4EA4\u7ED9\u674E\u957F\u8001", 2, 2, 20);
                            counter++;
                            if(counter > 30)
                            {
                                step = 4;
                                game.messageBox.hidden = false;
                                sprites[0].setFrames(frameSetA);
                                sprites[1].setFrames(frameSetA);
                            }
                        }
                        else
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        }
                    }
                }
                else if(step == 4)
                {
                    // The motion here is gated on the dialog position on every tick, so the climb
                    // runs only while the box stays at 103. When sprites[0] reaches Y ≤ 159, the
                    // pair turn with frameSetC and frameSetD.
                    if(game.messageBox.position == 103)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getY() <= 159)
                        {
                            sprites[0].setFrames(frameSetC);
                            sprites[1].setFrames(frameSetD);
                            step = 5;
                        }
                        else
                        {
                            sprites[0].translate(0, -2);
                            sprites[1].translate(0, -2);
                            sprites[0].nextFrame();
                            sprites[1].nextFrame();
                        }
                    }
                }
                else if(step == 5)
                {
                    // The exit: sprites[0] goes left and sprites[1] goes right until sprites[0]
                    // reaches X ≤ 112. sceneDone is then set on every later tick.
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 7:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // The same opening as scene 6, with a limit of Y 157, but the next step here
                    // is 1 rather than 2.
                    if(game.stageState.animator.getY() <= 157)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 1;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 1)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        // The pair switch to frameSetC and frameSetD before setFrame(6) is
                        // applied. The exit frame sets are therefore already in place when the
                        // talk starts.
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 2;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 2)
                {
                    // The whole exit runs only while the box stays at position 110. The pair
                    // converge until sprites[0] reaches X ≤ 112.
                    if(game.messageBox.position == 110)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getX() <= 112)
                        {
                            game.sceneDone = true;
                        }
                        else
                        {
                            sprites[0].translate(-2, 0);
                            sprites[1].translate(2, 0);
                            sprites[0].nextFrame();
                            sprites[1].nextFrame();
                        }
                    }
                }
                break;

            case 8:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // The opening limit here is Y 168. Step 1 later gives both sprites frameSetA
                    // and frame 6 before the talk.
                    if(game.stageState.animator.getY() <= 168)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 1;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 1)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrames(frameSetA);
                        sprites[1].setFrames(frameSetA);
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 2;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 2)
                {
                    // At position 8 the animator climbs to Y ≤ 148, then shows the caption until
                    // counter passes 30, leaving counter at 31.
                    if(game.messageBox.position == 8)
                    {
                        game.messageBox.hidden = true;
                        if(game.stageState.animator.getY() <= 148)
                        {
                            game.stageState.animator.setFrame(6);
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5C06\u5305\u88F9\u4EA4\u7ED9\u94C1\u5320", 2, 2, 20);
                            counter++;
                            if(counter > 30)
                            {
                                step = 3;
                                game.messageBox.hidden = false;
                            }
                        }
                        else
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        }
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 56)
                    {
                        game.messageBox.hidden = true;
                        counter++;
                        // counter continues from 31 and is raised first, so it reads 32 on the
                        // first tick. The first caption shows for 32 to 60 (29 ticks), the second
                        // for 61 to 90, and 91 moves on to step 4. All of this runs only while the
                        // box stays at 56.
                        if(counter >= 30 && counter <= 60)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5F97\u5230<\u516B\u5366\u955c>", 2, 2, 20);
                        }
                        else if(counter >= 60 && counter <= 90)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5F97\u5230<\u6E05\u971C\u5251>", 2, 2, 20);
                        }
                        else if(counter > 90)
                        {
                            step = 4;
                        }
                    }
                }
                else if(step == 4)
                {
                    // Unlike the matching step in scene 6, this climb does not depend on the
                    // dialog position. It runs on every tick until sprites[0] reaches Y ≤ 148.
                    if(sprites[0].getY() <= 148)
                    {
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                        step = 5;
                    }
                    else
                    {
                        sprites[0].translate(0, -2);
                        sprites[1].translate(0, -2);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 5)
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 9:



                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // Same script as scene 6, waiting instead on message box positions 13 and 56,
                    // with its own caption string.
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 13)
                    {
                        game.messageBox.hidden = true;
                        if(game.stageState.animator.getY() <= 159)
                        {
                            game.stageState.animator.setFrame(6);
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5C06\u516B\u5366\u955C\u4EA4\u7ED9\u674E\u957F\u8001", 2, 2, 20);
                            counter++;
                            if(counter > 30)
                            {
                                step = 4;
                                game.messageBox.hidden = false;
                                sprites[0].setFrames(frameSetA);
                                sprites[1].setFrames(frameSetA);
                            }
                        }
                        else
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        }
                    }
                }
                else if(step == 4)
                {
                    if(game.messageBox.position == 56)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getY() <= 159)
                        {
                            sprites[0].setFrames(frameSetC);
                            sprites[1].setFrames(frameSetD);
                            step = 5;
                        }
                        else
                        {
                            sprites[0].translate(0, -2);
                            sprites[1].translate(0, -2);
                            sprites[0].nextFrame();
                            sprites[1].nextFrame();
                        }
                    }
                }
                else if(step == 5)
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 10:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // Same opening as scene 7, with a limit of Y 176. Step 1 sets frameSetC and
                    // frameSetD before the talk.
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 1;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 1)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 2;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 2)
                {
                    if(game.messageBox.position == 242)
                    {
                        game.messageBox.hidden = true;
                        counter++;
                        // Three captions of 30 ticks each while the box stays at 242: counter 1 to
                        // 30, 31 to 60 and 61 to 90. At 91 step 3 begins. The shared bounds 30 and
                        // 60 go to the earlier branch.
                        if(counter >= 0 && counter <= 30)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u9B54\u65CF\u7684\u4FE1\u4EF6[\u4EFB\u52A1\u5B8C\u6210]", 2, 2, 20);
                        }
                        else if(counter >= 30 && counter <= 60)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u63A5\u5230\u4EFB\u52A1[\u593A\u53D6\u6728\u7075\u73E0]", 2, 2, 20);
                        }
                        else if(counter >= 60 && counter <= 90)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5F97\u5230<\u706B\u7075\u73E0>", 2, 2, 20);
                        }
                        else if(counter > 90)
                        {
                            step = 3;
                        }
                    }
                }
                else if(step == 3)
                {
                    // Step 3 is not gated on the dialog. The pair converge until sprites[0]
                    // reaches X ≤ 112.
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 11:

                // Both sprites are drawn in every step of scene 11, from the first tick.
                sprites[0].draw(g);
                sprites[1].draw(g);
                if(step == 0)
                {
                    // This caption is drawn at the bottom of the screen, with the panel at Y 260
                    // and the text at Y 262, not at the top like the others. It lasts until
                    // counter passes 30, which is 31 ticks from 0.
                    g.drawImage(game.messageBox.talkImage, 0, 260, 20);
                    g.setColor(0xff9900);
                    g.drawString("\u5F97\u5230<\u6728\u7075\u73E0>", 2, 262, 20);
                    counter++;
                    if(counter > 30)
                    {
                        step = 1;
                        game.messageBox.hidden = false;
                    }
                }
                else if(step == 1)
                {
                    if(game.messageBox.position == 30)
                    {
                        game.messageBox.hidden = true;
                        step = 2;
                    }
                }
                else
                if(step == 2)
                {
                    // After the talk at position 30, both sprites move up until sprites[0] reaches
                    // Y ≤ 75. They then swap to frameSetD and frameSetC and spread in the reverse
                    // direction: sprites[0] right until X ≥ 115, sprites[1] left.
                    if(sprites[0].getY() <= 75)
                    {
                        sprites[0].setFrames(frameSetD);
                        sprites[1].setFrames(frameSetC);
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(0, -2);
                        sprites[1].translate(0, -2);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else
                if(step == 3)
                {
                    if(sprites[0].getX() >= 115)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 12:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // Same script as scene 6, waiting on positions 9 and 61. In step 4 the break
                    // ends the tick that changes the frame sets, so no move is made on that tick.
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 9)
                    {
                        game.messageBox.hidden = true;
                        if(game.stageState.animator.getY() <= 159)
                        {
                            game.stageState.animator.setFrame(6);
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5C06\u6728\u7075\u73E0\u4EA4\u7ED9\u674E\u957F\u8001", 2, 2, 20);
                            counter++;
                            if(counter > 30)
                            {
                                step = 4;
                                game.messageBox.hidden = false;
                                sprites[0].setFrames(frameSetA);
                                sprites[1].setFrames(frameSetA);
                            }
                        }
                        else
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        }
                    }
                }
                else if(step == 4)
                {
                    if(game.messageBox.position == 61)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getY() <= 159)
                        {
                            sprites[0].setFrames(frameSetC);
                            sprites[1].setFrames(frameSetD);
                            step = 5;
                            break;
                        }
                        sprites[0].translate(0, -2);
                        sprites[1].translate(0, -2);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 5) // 离开
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 13:

                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // The same opening as scene 6, with a limit of Y 190. Step 3 then plays a
                    // strip animation instead of a caption.
                    if(game.stageState.animator.getY() <= 190)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 31)
                    {
                        game.messageBox.hidden = true;
                        // The strip shows loader.game.images[2] as 6 frames of 50x35 at (94,154).
                        // It needs 12 ticks with the dialog at position 31, then reopens the
                        // dialog. Progress is kept in frameTick and frameOffset, so a strip halted
                        // here resumes where it stopped.
                        if(drawFrames(loader.game.images[2], 94, 154, 50, 35, g, 6))
                        {
                            game.messageBox.hidden = false;
                            step = 4;
                        }
                    }
                }
                else if(step == 4)
                {
                    // After the strip, step 4 waits for position 1187. It then closes the box and
                    // gives the pair their exit frame sets.
                    if(game.messageBox.position == 1187)
                    {
                        game.messageBox.hidden = true;
                        step = 5;
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                    }
                }
                else if(step == 5) // 主角离开
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 14:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // Like scene 6 up to the talk. Step 3 then shows one caption at position 156
                    // and moves straight to the exit.
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 156)
                    {
                        game.messageBox.hidden = true;
                        counter++;
                        // Caption for counter 1 to 30. On tick 31 step 4 begins and the pair get
                        // frameSetC and frameSetD. This runs only while the box stays at 156.
                        if(counter >= 0 && counter <= 30)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u63A5\u5230\u4efb\u52a1[\u795D\u878D\u4E4B\u5251]", 2, 2, 20);
                        }
                        else if(counter > 30)
                        {
                            step = 4;
                            sprites[0].setFrames(frameSetC);
                            sprites[1].setFrames(frameSetD);
                        }
                    }
                }
                else if(step == 4) // 离开
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 15:


                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // In scene 15, step 0 uses counter as a sub-phase marker. Counter 0 sets
                    // frameSetC once; counter 1 marks the left walk; counter 2 starts after the
                    // turn to frameSetA for the scroll and the climb.
                    if(counter == 0)
                    {
                        game.stageState.animator.setFrames(frameSetC);
                        counter++;
                    }
                    // The walk moves 3 pixels per tick while X > 72, then 1 pixel while X is in 69
                    // to 72. It therefore always ends at X 68. For example, from 80 it goes 77,
                    // 74, 71, 70, 69, 68.
                    if(game.stageState.animator.getX() > 72)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(-3, 0);
                    }
                    else if(game.stageState.animator.getX() >= 69 && game.stageState.animator.getX() <= 72)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(-1, 0);
                    }
                    else if(counter == 1)
                    {
                        game.stageState.animator.setFrames(frameSetA);
                        counter++;
                    }
                    else if(game.stage.posY != 0)
                    {
                        game.stageState.animator.nextFrame();
                        game.stage.posY += 3;
                    }
                    else if(game.stageState.animator.getY() > 72)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -3);
                    }
                    else if(game.stageState.animator.getY() <= 72 && game.stageState.animator.getY() > 69)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -1);
                    }
                    else
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 1;
                    }
                }
                else if(step == 1)
                {
                    // From X 68, sprites[0] takes 10 moves to reach 88, while sprites[1] ends at
                    // 48. Both then stop on frame 6 and the dialog opens.
                    if(sprites[0].getX() < 88)
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                    else
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 2;
                    }
                }
                else if(step == 2 && game.messageBox.position == 291)
                {
                    game.messageBox.hidden = true;
                    game.sceneDone = true;
                    // The scene ends with stageState.arrived cleared; nothing in this class sets it
                    // again.
                    game.stageState.arrived = false;
                }
                break;

            case 16:


                // Scene 16 draws its sprites only during step 0. Once the caption starts in step
                // 2, they are no longer drawn.
                if(step == 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }

                if(step == 0)
                {
                    // At position 114 the pair move toward each other: sprites[0] left and
                    // sprites[1] right, until sprites[0] reaches X ≤ 69.
                    if(game.messageBox.position == 114)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getX() <= 69)
                        {
                            step = 2;
                        }
                        else
                        {
                            sprites[0].translate(-2, 0);
                            sprites[1].translate(2, 0);
                            sprites[0].nextFrame();
                            sprites[1].nextFrame();
                        }
                    }
                }
                else if(step == 2)
                {
                    // Caption for counter 1 to 30. On tick 31 the script sets step 3 and sceneDone
                    // together. There is no step-3 branch, so sceneDone is assigned on that one
                    // tick only.
                    counter++;
                    if(counter <= 30)
                    {
                        g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                        g.setColor(0xff9900);
                        g.drawString("\u5F97\u5230<\u795D\u878D\u4E4B\u5251>", 2, 2, 20);
                    }
                    else
                    {
                        step = 3;
                        game.sceneDone = true;
                    }
                }
                break;

            case 17:

                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // Same opening and first talk as scene 6, with position 8 and its own caption.
                    // That step leaves counter at 31.
                    if(game.stageState.animator.getY() <= 176)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 8)
                    {
                        game.messageBox.hidden = true;
                        if(game.stageState.animator.getY() <= 159)
                        {
                            game.stageState.animator.setFrame(6);
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u5C06\u795D\u878D\u4E4B\u5251\u4EA4\u7ED9\u674E\u957F\u8001", 2, 2, 20);
                            counter++;
                            if(counter > 30)
                            {
                                step = 4;
                                game.messageBox.hidden = false;
                                sprites[0].setFrames(frameSetA);
                                sprites[1].setFrames(frameSetA);
                            }
                        }
                        else
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        }
                    }
                }
                else if(step == 4)
                {
                    if(game.messageBox.position == 93)
                    {
                        game.messageBox.hidden = true;
                        counter++;
                        // counter continues from 31, so this caption shows for 32 to 60 (29
                        // ticks). Pinning counter at 61 keeps every later tick on the walking
                        // branch. This runs only while the box stays at 93.
                        if(counter <= 60)
                        {
                            g.drawImage(game.messageBox.talkImage, 0, 0, 20);
                            g.setColor(0xff9900);
                            g.drawString("\u795D\u878D\u4E4B\u5251[\u4EFB\u52A1\u5B8C\u6210]", 2, 2, 20);
                        }
                        else
                        {
                            counter = 61;
                            if(sprites[0].getY() <= 159)
                            {
                                sprites[0].setFrames(frameSetC);
                                sprites[1].setFrames(frameSetD);
                                step = 5;
                            }
                            else
                            {
                                sprites[0].translate(0, -2);
                                sprites[1].translate(0, -2);
                                sprites[0].nextFrame();
                                sprites[1].nextFrame();
                            }
                        }
                    }
                }
                else if(step == 5)
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 18:

                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // The opening limit is Y 190. Step 2 goes straight to step 4, and there is no
                    // step 3 in this scene.
                    if(game.stageState.animator.getY() <= 190)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 4;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 4)
                {
                    // Step 4 only waits for position 284, then hands the pair their exit frame
                    // sets for step 5.
                    if(game.messageBox.position == 284)
                    {
                        game.messageBox.hidden = true;
                        step = 5;
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetD);
                    }
                }
                else if(step == 5)
                {
                    if(sprites[0].getX() <= 112)
                    {
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].translate(-2, 0);
                        sprites[1].translate(2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                break;

            case 19:
                // The image's X follows the stage scroll. With posX at -112, for example, it is
                // drawn at 277 - 112 = 165.
                g.drawImage(loader.game.images[2], 277 + game.stage.posX, 179, 20);
                if(step > 2)
                {
                    sprites[1].draw(g);
                    sprites[0].draw(g);
                }
                if(step == 0)
                {
                    // Each tick the stage scrolls 3 pixels (posX -= 3) while the animator moves 3
                    // pixels right. posX must differ from -112 by a multiple of 3; from -1, for
                    // example, it takes 37 ticks.
                    if(game.stage.posX == -112)
                    {
                        game.stageState.animator.setFrames(frameSetB);
                        step = 1;
                    }
                    else
                    {
                        game.stageState.animator.translate(3, 0);
                        game.stageState.animator.nextFrame();
                        game.stage.posX -= 3;
                    }
                }
                else if(step == 1)
                {
                    // The animator moves down 2 pixels while Y < 175, then 1 pixel while Y is 175
                    // to 177. It always ends at Y 178.
                    if(game.stageState.animator.getY() < 175)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, 2);
                    }
                    else if(game.stageState.animator.getY() >= 175 && game.stageState.animator.getY() < 178)
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, 1);
                    }
                    else
                    {
                        game.stageState.animator.setFrames(frameSetD);
                        step = 2;
                    }
                }
                else if(step == 2)
                {
                    // posX is tested again and the walk runs only while it is still -112;
                    // otherwise the animator just changes frame. The walk moves 2 pixels while X <
                    // 135, then 1 pixel up to 139, so it always ends at X 139.
                    if(game.stage.posX == -112)
                    {
                        if(game.stageState.animator.getX() < 135)
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(2, 0);
                        }
                        else if(game.stageState.animator.getX() >= 135 && game.stageState.animator.getX() < 139)
                        {
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(1, 0);
                        }
                        else
                        {
                            game.stageState.animator.setFrame(17);
                            sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                            sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                            step = 3;
                        }
                    } else
                    {
                        game.stageState.animator.nextFrame();
                    }
                } else
                if(step == 3)
                {
                    // Starting on the animator's X of 139, both move left while sprites[0] is at X
                    // > 120. The last move takes it from 121 to 119, ten moves in all.
                    if(sprites[0].getX() > 120)
                    {
                        sprites[0].nextFrame();
                        sprites[0].translate(-2, 0);
                        sprites[1].nextFrame();
                        sprites[1].translate(-2, 0);
                    }
                    else
                    {
                        sprites[0].setFrames(frameSetB);
                        sprites[1].setFrames(frameSetA);
                        step = 4;
                    }
                } 
                else if(step == 4)
                {
                    // sprites[0] moves down and sprites[1] moves up. Only sprites[0] reaching Y ≥
                    // 191 ends the step, and then both freeze on frame 17.
                    if(sprites[0].getY() >= 191)
                    {
                        sprites[0].setFrame(17);
                        sprites[1].setFrame(17);
                        game.messageBox.hidden = false;
                        step = 5;
                    }
                    else
                    {
                        sprites[0].nextFrame();
                        sprites[0].translate(0, 2);
                        sprites[1].nextFrame();
                        sprites[1].translate(0, -2);
                    }
                } 
                else if(step == 5)
                {
                    if(game.messageBox.position == 32)
                    {
                        game.messageBox.hidden = true;
                        game.sceneDone = true;
                    }
                }

                break;

            case 20:


                // Both sprites are drawn only in steps 0 and 1. After step 2 sets sceneDone they
                // are no longer drawn.
                if(step < 2) {
                    sprites[1].draw(g);
                    sprites[0].draw(g);
                }
                if(step == 0)
                {
                    // At position 28 both sprites move right together until sprites[0] reaches X ≥
                    // 139. Then sprites[0] gets frameSetA and sprites[1] gets frameSetB for the
                    // vertical split.
                    if(game.messageBox.position == 28)
                    {
                        game.messageBox.hidden = true;
                        if(sprites[0].getX() < 139) {
                            sprites[0].nextFrame();
                            sprites[0].translate(2, 0);
                            sprites[1].nextFrame();
                            sprites[1].translate(2, 0);
                        }
                        else
                        {
                            sprites[0].setFrames(frameSetA);
                            sprites[1].setFrames(frameSetB);
                            step = 1;
                        }
                    }
                }
                else if(step == 1)
                {
                    // sprites[0] moves up while sprites[1] moves down. When sprites[0] reaches Y ≤
                    // 178, sceneDone is set once, since step 2 has no branch.
                    if(sprites[0].getY() <= 178) {
                        step = 2;
                        game.sceneDone = true;
                    }
                    else
                    {
                        sprites[0].nextFrame();
                        sprites[0].translate(0, -2);
                        sprites[1].nextFrame();
                        sprites[1].translate(0, 2);
                    }
                }
                break;

            case 21:

                // The strip draws images[2] as 8 frames of 54x54 at (51,143) and runs during steps
                // 4 and 5. Its return value is ignored, so it restarts every 16 ticks.
                if(step > 3 && step != 6)
                    drawFrames(images[2], 51, 143, 54, 54, g, 8);
                if(step > 0) {
                    sprites[0].draw(g);
                    sprites[1].draw(g);
                }
                if(step == 0) // 主角跑到指定位置
                {
                    // The same opening as scene 13, with a limit of Y 190. Step 3 then waits for
                    // position 293 before the shake.
                    if(game.stageState.animator.getY() <= 190)
                    {
                        game.stageState.animator.setFrame(6);
                        sprites[0].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        sprites[1].setPosition(game.stageState.animator.getX(), game.stageState.animator.getY());
                        step = 2;
                    }
                    else
                    {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(0, -2);
                    }
                }
                else if(step == 2)
                {
                    if(sprites[0].getX() >= 133)
                    {
                        sprites[0].setFrame(6);
                        sprites[1].setFrame(6);
                        game.messageBox.hidden = false;
                        step = 3;
                    }
                    else
                    {
                        sprites[0].translate(2, 0);
                        sprites[1].translate(-2, 0);
                        sprites[0].nextFrame();
                        sprites[1].nextFrame();
                    }
                }
                else if(step == 3)
                {
                    if(game.messageBox.position == 293)
                    {
                        game.messageBox.hidden = true;
                        step = 4;
                    }
                }
                else if(step == 4)
                {
                    // 镜头上下抖动
                    game.stage.cameraOffset = 16;
                    // Counting from 0, counter reaches 1 to 12 over 12 ticks, and the offset
                    // alternates each tick: 16 on odd counts, 32 on even counts. Step 5 starts on
                    // the tick counter reaches 12. The offset is left at 32, because this case
                    // does not set it again.
                    counter++;
                    if(counter % 2 == 0) {
                        game.stage.cameraOffset = 32;
                    }
                    else
                    {
                        game.stage.cameraOffset = 16;
                    }
                    if(counter > 11) {
                        step = 5;
                        // All three walkers get frameSetC and head left in step 5. counter, which
                        // is 12 here, becomes a token that sets the order of their turns upward.
                        counter = 12;
                        sprites[0].setFrames(frameSetC);
                        sprites[1].setFrames(frameSetC);
                        game.stageState.animator.setFrames(frameSetC);
                    }
                }
                else if(step == 5)
                {
                    // Each walker goes left to X ≤ 70, then turns and climbs to Y ≤ 165. The turn
                    // happens once, when counter holds the walker's token: 12 for sprites[1], 13
                    // for the animator, 14 for sprites[0].
                    if(sprites[0].getX() > 70) {
                        sprites[0].nextFrame();
                        sprites[0].translate(-2, 0);
                    } else {
                        // This block runs before the other two within a tick. So even if all three
                        // arrive on the same tick, sprites[0] turns one tick after sprites[1] and
                        // the animator.
                        if(counter == 14) {
                            counter = 15;
                            sprites[0].setFrames(frameSetA);
                            sprites[0].translate(0, -1);
                        }
                        if(sprites[0].getY() > 165) {
                            sprites[0].nextFrame();
                            sprites[0].translate(0, -2);
                        } else {
                            // Step 6 starts as soon as sprites[0] finishes climbing and hides. The
                            // other two are not checked when this happens.
                            step = 6;
                            sprites[0].setVisible(false);
                        }
                    }

                    if(sprites[1].getX() > 70) {
                        sprites[1].nextFrame();
                        sprites[1].translate(-2, 0);
                    } else {
                        if(counter == 12) {
                            counter = 13;
                            sprites[1].setFrames(frameSetA);
                        }
                        if(sprites[1].getY() > 165) {
                            sprites[1].nextFrame();
                            sprites[1].translate(0, -2);
                        } else {
                            sprites[1].setVisible(false);
                        }
                    }

                    if(game.stageState.animator.getX() > 70) {
                        game.stageState.animator.nextFrame();
                        game.stageState.animator.translate(-2, 0);
                    } else {
                        if(counter == 13) {
                            counter = 14;
                            game.stageState.animator.setFrames(frameSetA);
                            game.stageState.animator.translate(0, -1);
                        }
                        if(game.stageState.animator.getY() > 165) {
                            // The animator is drawn here only while it climbs. Its other branches
                            // in this case never draw it.
                            game.stageState.animator.draw(g);
                            game.stageState.animator.nextFrame();
                            game.stageState.animator.translate(0, -2);
                        } else {
                            game.stageState.animator.setVisible(false);
                        }
                    }
                }
                else if(step == 6)
                {
                    // sceneDone is set again on every tick for as long as step stays 6.
                    game.sceneDone = true;
                }
                break;
        }
    }

    private int frameTick; // 已绘制的次数
    private int frameOffset; // 当前显示的帧序号 每绘制2次+1

    // 在裁剪区域内按帧横向切换绘制图片 播完 frameCount 帧后返回 true
    private boolean drawFrames(Image img, int drawStartPosX, int drawStartPosY, int width, int height, Graphics g, int frameCount)
    {
        boolean done = false;
        // The clip limits drawing to the frame-sized rectangle. Only the one frame of the strip
        // that is shifted into it shows.
        g.setClip(drawStartPosX, drawStartPosY, width, height);
        // Shifting the image left by width × frameOffset shows one frame of a horizontal strip
        // through the clip. For example, width 50 at offset 3 draws at X 94 − 150 = −56. The image
        // must be at least frameCount × width wide.
        g.drawImage(img, drawStartPosX - width * frameOffset, drawStartPosY, 20);
        // Resets the clip to the full 240×320 screen. Without this, everything drawn later in the
        // tick would be cut to the frame rectangle.
        g.setClip(0, 0, 240, 320);
        // Each frame is held for two calls: frameOffset rises on calls 2, 4, 6 and so on.
        if(++frameTick % 2 == 0)
            frameOffset++;
        // With 6 frames a strip takes 12 calls. On call 12 frameOffset reaches 6, both go back
        // to 0 and true is returned. These counters are shared by every caller of this method, so
        // a strip left unfinished resumes where it stopped the next time it is called.
        if(frameOffset == frameCount) {
            frameOffset = 0;
            frameTick = 0;
            done = true;
        }
        return done;
    }

    /**
     * Created in the constructor. Scene 1 reuses it to load scene 2, and scenes 13 and 19 reach
     * their images through loader.game.
     */
    private SceneLoader loader; // 读取器

    // 帧数组
    int frameSetA[] = {
            7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10
    };
    /**
     * Each set has 12 entries: four frame indices, each listed three times. This set covers frames
     * 2 to 5, which scene 3's local list repeats only twice each.
     */
    int frameSetB[] = {
            2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5
    };
    /**
     * Frames 12 to 15. Most exits give this set to sprites[0] and frameSetD to sprites[1]; scene
     * 11 does the reverse.
     */
    int frameSetC[] = {
            12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15
    };
    /**
     * Frames 17 to 20. Scenes 4 and 19 also call setFrame(17) to freeze sprites or the animator.
     */
    int frameSetD[] = {
            17, 17, 17, 18, 18, 18, 19, 19, 19, 20, 20, 20
    };
}
