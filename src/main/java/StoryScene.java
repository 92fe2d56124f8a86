/*
 * Plays a four-scene scripted cutscene with a staged fight, driven wholly by render(), which runs
 * once per frame and both draws and advances the state. sceneIndex picks the scene and phase the
 * step inside it. Most steps wait on screenHost.messageBox.position, on a sceneTimer count or on
 * drawFrames reporting a finished strip animation, then show or hide the message box and move
 * phase on. loadScene() must run after sceneIndex changes to fetch that scene's images, sprites,
 * dialogue and music, and scene 1 reuses the image array and sprites left by scene 0. In the fight
 * scene, drawDialogue() writes the text page by page and jumps into attack phases at fixed
 * character positions, while popup, blink and frame counters are shared fields that are reset as
 * phases change.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene
{
  /**
   * Supplies the message box whose position paces most steps, the midlet used for music,
   * changeDialog() and the loading flag set at the very end.
   */
  private GameScreen screenHost;

  /**
   * Slot meanings differ per scene, e.g. slot 1 is a walking character in scene 0 but the hero
   * attack sheet in scene 2; loadScene fills the slots and the scene exits null them.
   */
  private Image images[];
  /**
   * Scenes 0 and 1 hold three walkers here, and scenes 2 and 3 hold two: index 0 is the hero and
   * index 1 the opponent in the fight.
   */
  private Sprite2 sprites[];
  
  // 动作帧序列
  private int[] action1 = { 7, 7, 8, 8, 9, 9, 10, 10 };
  /**
   * Like action1, every sequence lists each frame twice, so a sprite stepped once per render holds
   * each frame for two ticks.
   */
  private int[] action2 = { 2, 2, 3, 3, 4, 4, 5, 5 };
  private int[] action3 = { 13, 13, 14, 14, 15, 15, 16, 16 };
  private int[] action3a = { 18, 18, 19, 19, 20, 20, 21, 21 };
  private int[] action4 = { 1, 1, 2, 2, 3, 3, 4, 4 };
  private int[] action5 = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8 };
  private int[] action6 = { 1, 1, 2, 2 };

  /**
   * 场景序号
   */
  byte sceneIndex;
  
  /**
   * Built only for scene 2: '/' marks a page boundary and '*' ends the text, both read by
   * drawDialogue.
   */
  private StringBuffer dialogText;
  private Random random;

  // 第一幕使用变量
  private Image petalImage;
  /**
   * One row per petal: [0] x, [1] y, [2] bottom bound 320, [3] sideways step (-2..-4, reused as a
   * respawn delay counter once the petal falls out), [4] fall speed 5..9.
   */
  private int[][] petals;
  /**
   * Width of the random x band; 320 - 80 gives 240.
   */
  private int petalRange;

  // 场景和动画帧计算变量
  private int sceneTimer;
  /**
   * Step within the current scene; sceneTimer is not reset between most steps, so later thresholds
   * count on from the value an earlier step left behind.
   */
  private byte phase;
  /**
   * Scene 0 background x, also used as the ±2 shake step applied to the sprites.
   */
  private int scrollOffset;
  /**
   * Call counter for drawFrames; with frameOffset it is shared by every strip animation, so only
   * one runs at a time and an interrupted one must be reset by hand.
   */
  private int frameTick;
  /**
   * Current cell of the strip drawFrames shows; it reads 0 again once a run completes.
   */
  private int frameOffset;
  /**
   * Flipped by scrollSprite; scene 2 draws the opponent only when it is true, giving a hit
   * flicker.
   */
  private boolean blinkOn;
  /**
   * Vertical offset of the damage number: ±1 jitter first, then climbs by 2 per frame.
   */
  private int shakeOffset;
  /**
   * Ticks since the popup started; counts on past the jitter stage into the rise.
   */
  private int shakeTick;
  /**
   * False during the jitter stage, true during the rise.
   */
  private boolean shakeDone;
  /**
   * True while a damage popup is on screen.
   */
  private boolean shaking;
  /**
   * Selects the move name drawn in the title bar: 1 to 6 name an attack and 0 draws none.
   */
  byte fightType;

  // 战斗场景使用变量
  private int damageX;
  /**
   * damageX and damageY place the ones digit of the popup; see drawDigits.
   */
  private int damageY;
  /**
   * Damage shown by the popup.
   */
  private int damageValue;
  /**
   * Hero hit points shown on the fight HUD; 5200 falls to 3500 after the 1700 hit and is set to 0
   * by the 6200 hit, then to 2000.
   */
  private int heroHp;
  /**
   * Cell of the 54 px wide portrait strip: 0 normal, 1 during the sword move, 2 after the defeat
   * hit.
   */
  private int formIndex;
  /**
   * Shared by scrollSprite and blinkHero; each phase that starts a blink or push sets it back to
   * 0.
   */
  private int blinkTick;
  
  /**
   * 对话计数器
   */
  int dialogPos;
  /**
   * 字符计数器
   */
  int dialogCharCount;
  /**
   * 对话分页标志
   */
  boolean pageBreak;
  /**
   * 对话结束标志
   */
  boolean dialogDone;

  // 最后一幕使用变量
  private int scrollX;

  /**
   * Starts at scene 0, phase 0, with the hero at 5200 HP and the dialogue cursor at the start.
   */
  public StoryScene( GameScreen screenHost )
  {
    sceneIndex = 0;
    sceneTimer = 0;
    phase = 0;
    scrollOffset = 0;
    frameTick = 0;
    frameOffset = 0;
    blinkOn = true;
    shaking = false;
    heroHp = 5200;
    dialogPos = 0;
    dialogCharCount = 0;

    this.screenHost = screenHost;
    random = new Random();

    // Runs last because scene 0 loading needs screenHost for music and random for the petal
    // positions.
    loadScene();
  }

  /**
   * Builds the assets for sceneIndex and starts its looping music; an image that fails to load is
   * printed and its slot stays null.
   */
  private void loadScene()
  {
    // Loads nothing when BattleScreen.integrityCheck1() returns true.
    if(BattleScreen.integrityCheck1())
    {
    	return;
    }
    switch( sceneIndex )
    {
      case 0:
        // Nine slots although scene 0 fills five; scene 1 writes slots 4 to 8 into this same
        // array.
        images = new Image[9];


        try
        {
          // 地图和三个角色
          images[0] = Image.createImage( "/map/map_hs.png" );
          images[1] = Image.createImage( "/npc/xhy.png" );
          images[2] = Image.createImage( "/npc/xl.png" );
          images[3] = Image.createImage( "/npc/lmy.png" );

          // 落花
          petalImage = Image.createImage( "/map/tao.png" );
        }
        catch ( IOException err )
        {
          err.printStackTrace();
        }

        


        // The three walkers use 16x32 cells cut from images 1 to 3.
        sprites = new Sprite2[3];
        sprites[0] = new Sprite2( images[1], 16, 32 );
        sprites[1] = new Sprite2( images[2], 16, 32 );
        sprites[2] = new Sprite2( images[3], 16, 32 );

        sprites[0].setFrame( 17 );
        sprites[0].setPosition( 114, 196 );
        sprites[0].setFrames( action3a );

        sprites[1].setFrames( action3 );
        sprites[1].setPosition( 242, 196 );
        sprites[2].setFrames( action3 );
        sprites[2].setPosition( 281, 212 );
        // 落花的横向范围
        final int screenHeight = 320, screenWidth = 240;
        // With 240, petal x lands in 100..339 (abs of nextInt % 240, plus 100).
        petalRange = screenHeight - 80;
        petals = new int[ 20 ][ 5 ];
        for ( int i = 0; i < petals.length; i++ )
        {
          // 落花随机坐标
          petals[ i ][ 0 ] = Math.abs( random.nextInt() % petalRange )
              + 80 + 20;
          // nextInt % 320 can be negative, so y starts in -319..319 and petals enter the screen at
          // staggered times.
          petals[ i ][ 1 ] = random.nextInt() % screenHeight;
          // 掉落边界
          petals[ i ][ 2 ] = screenHeight;
          // 左右飘摇幅度
          petals[ i ][ 3 ] = -Math.abs( random.nextInt() % 3 ) - 2;
          // 落花掉落速度
          petals[ i ][ 4 ] = Math.abs( random.nextInt() % 5 ) + 5;
        }

        // Scene changes call GameMidlet.playMusic() before or after loadScene, so each scene's
        // track is the one started here.
        screenHost.midlet.playMusic( "hs", true );
      break;

      // Reached only from scene 0: it keeps the images array of 9 and the three sprites from
      // there, replacing only the background and adding slots 4 to 8.
      case 1:
        try
        {

          // render nulls slot 0 before calling here so the old map can be released before the new
          // one loads.
          images[0] = Image.createImage( "/map/map_klp.png" );
        	
        	images[4] = Image.createImage("/npc/mzsz.png");
              images[5] = Image.createImage("/npc/hqs.png");
              images[6] = Image.createImage("/npc/mzcx.png");
              images[7] = Image.createImage("/npc/xwmj.png");
              images[8] = Image.createImage("/npc/dyy_x.png");
              
              
        }
        catch ( IOException err )
        {

          err.printStackTrace();
        }

        screenHost.midlet.playMusic( "dd", true );
        break;

      // Fight scene: fresh arrays, HUD pieces in slots 8 to 18, hero sprite on the right and
      // opponent on the left.
      case 2:

        images = new Image[ 19 ];
        sprites = new Sprite2[ 2 ];

        try
        {
          // 战斗背景
          images[ 0 ] = Image.createImage( "/action/lkzd.png" );
          // 两个角色的动作图
          images[ 1 ] = Image.createImage( "/action/dyy.png" );
          images[ 2 ] = Image.createImage( "/action/lyz.png" );
          // 攻击特效
          images[ 3 ] = Image.createImage( "/action/dyygj.png" );
          images[ 4 ] = Image.createImage( "/action/lyzgj.png" );
          images[ 5 ] = Image.createImage( "/action/qxjm.png" );
          images[ 6 ] = Image.createImage( "/action/axyl.png" );
          images[ 7 ] = Image.createImage( "/action/zybf.png" );
          images[ 8 ] = Image.createImage( "/fight/form.png" );
          // 伤害数字
          images[ 9 ] = Image.createImage( "/fight/num.png" );
          // 状态栏数字
          images[ 10 ] = Image.createImage( "/fight/numx.png" );
          // 头像
          images[ 11 ] = Image.createImage( "/action/dyyh.png" );
          images[ 12 ] = Image.createImage( "/herd/talk.png" );
          images[ 13 ] = Image.createImage( "/fight/bar.png" );
          images[ 14 ] = Image.createImage( "/action/ckj.png" );
          // 生命条
          images[ 15 ] = Image.createImage( "/fight/hp.png" );
          // 真气条
          images[ 16 ] = Image.createImage( "/fight/mp.png" );
          images[ 17 ] = Image.createImage( "/fight/form1.png" );
          images[ 18 ] = Image.createImage( "/fight/big.png" );

        }
        catch ( IOException err )
        {
          err.printStackTrace();
        }
        // Hero cells are 46x62 at (180,107); the opponent's are 46x61 at (15,108).
        sprites[ 0 ] = new Sprite2( images[ 1 ], 46, 62 );
        sprites[ 0 ].setFrames( action4 );
        sprites[ 0 ].setPosition( 180, 107 );
        sprites[ 1 ] = new Sprite2( images[ 2 ], 46, 61 );
        sprites[ 1 ].setFrames( action4 );
        sprites[ 1 ].setPosition( 15, 108 );

        // drawDialogue reads this by character index, so the trigger positions it checks (55, 71,
        // 98, 117, 141, 203) depend on this exact text.
        dialogText = new StringBuffer(
           "刘影志：哈哈哈！老家伙你没想到会有今天吧！如果你现在将咒法说出来，我或许会考虑留住你的命。"
              + "/" + "段昱奕：你休想！" + "/1" + "刘影志：哼~死到临头还嘴硬！" + "/1"
              + "段昱奕：死心吧！就算我死也不会告诉你的！七剑星芒！" + "/1" + "刘影志：给你机会你不要！暗星陨落！"
              + "/1" + "段昱奕：咳~我绝对不会让你得手的。真元爆发！" + "/1"
              + "刘影志：你疯了！竟然爆发百年真元，这样你可是会形神俱灭的！" + "/"
              + "段昱奕：哼！就算我形神俱灭也不会让你目的得逞！结界-次空间！" + "/*" );

        screenHost.midlet.playMusic( "ddf", true );
      break;

      // Last scene: sprites reuse slots 2 and 3, slot 1 is drawn as a plain image, and slot 4 is a
      // strip animation.
      case 3:
        images = new Image[ 5 ];
        sprites = new Sprite2[ 2 ];

        try
        {
          // 背景
          images[ 0 ] = Image.createImage( "/action/map_ckj.png" );
          images[ 1 ] = Image.createImage( "/npc/dyy_x.png" );
          images[ 2 ] = Image.createImage( "/npc/xl.png" );
          images[ 3 ] = Image.createImage( "/npc/lmy.png" );
          images[ 4 ] = Image.createImage( "/action/skzm.png" );

        }
        catch ( IOException err )
        {
          err.printStackTrace();
        }

        // Both walkers start at frame 12 and at (86,159) and (104,175).
        sprites[ 0 ] = new Sprite2( images[ 2 ], 16, 32 );
        sprites[ 0 ].setFrames( action3a );
        sprites[ 0 ].setPosition( 86, 159 );
        sprites[ 1 ] = new Sprite2( images[ 3 ], 16, 32 );
        sprites[ 1 ].setFrames( action3a );
        sprites[ 1 ].setPosition( 104, 175 );
        // 并排站
        sprites[ 0 ].setFrame( 12 );
        sprites[ 1 ].setFrame( 12 );


        screenHost.midlet.playMusic( "ckj", true );
      break;
    }
  }

  /**
   * Shows one w-by-h cell of a horizontal strip and steps frameOffset; returns true on the call
   * that completes the run, after which the next call starts again at cell 0.
   */
  private boolean drawFrames( Image image, int x, int y, int w,
      int h, Graphics g, int totalFrames )
  {
    boolean finished = false;
    g.setClip( x, y, w, h );
    // Shifting the strip left by w*frameOffset puts the wanted cell under the clip rectangle.
    g.drawImage( image, x - w * frameOffset, y, Graphics.TOP
        | Graphics.LEFT );
    // Every helper here restores the full 240x320 clip so later draws are not cut off.
    g.setClip( 0, 0, 240, 320 );
    frameTick++;
    // Cells advance every second call, so a run takes 2*totalFrames calls: with 6 frames, calls
    // 1-2 show cell 0, calls 11-12 show cell 5, and call 12 returns true.
    if ( frameTick % 2 == 0 )
    {
      frameOffset++;
    }
    if ( frameOffset == totalFrames )
    {
      frameOffset = 0;
      frameTick = 0;
      finished = true;
    }
    return finished;
  }

  /**
   * Only records where and what the popup draws; callers set shaking and shakeDone to start it.
   */
  private void setDamage( int x, int y, int value )
  {
    damageX = x;
    damageY = y;
    damageValue = value;
  }

  /**
   * Draws value with a 7 px wide digit strip, digit d at d*7, writing the ones digit at x and each
   * higher digit further left.
   */
  private void drawDigits( Graphics g, Image img, int value,
      int x, int y, int w, int h )
  {
    // 每个数字固定宽 7 像素
    if ( value != 0 )
    {
      int rest = value;
      // The pass count comes from the decimal length, so zeros inside and at the end are drawn:
      // 1300 gives four passes drawing 0, 0, 3, 1.
      int numOfDigits = String.valueOf( value ).length();
      for ( int i = 0; i < numOfDigits; i++ )
      {
        int digit = rest % 10;
        int offset = digit * 7;
        // Each higher digit steps 6 px left (7 minus 1), so 1300 places its digits at x, x-6, x-12
        // and x-18.
        g.setClip( x - i * 7 + i, y, 7, h );
        g.drawImage( img, x - i * 7 + i - offset, y, Graphics.TOP
            | Graphics.LEFT );
        g.setClip( 0, 0, 240, 320 );
        rest = rest / 10;
      }
    }
    else
    {
      // Value 0 shows cell 0 of the strip at x, which is how heroHp 0 is drawn.
      g.setClip( x, y, 7, h );
      g.drawImage( img, x, y, Graphics.TOP | Graphics.LEFT );
      g.setClip( 0, 0, 240, 320 );
    }
  }

  /**
   * blinkOn flips every tick. For the first backTicks ticks sprite 1 moves left by tick+2, then
   * right by tick-backTicks+2 up to endTick. The two runs cancel: (3,6) moves 3+4+5 left and 3+4+5
   * right, and (6,12) moves 33 px each way, so the sprite ends where it started.
   */
  private void scrollSprite( int backTicks, int endTick )
  {
    // Sharing blinkTick with blinkHero works because the two are never driven in the same phase.
    blinkTick++;
    if ( blinkTick % 2 == 0 )
    {
      blinkOn = true;
    }
    else
    {
      blinkOn = false;
    }

    if ( blinkTick <= backTicks )
    {
      sprites[ 1 ].translate( -( blinkTick + 2 ), 0 );
    }
    else if ( blinkTick > backTicks && blinkTick <= endTick )
    {
      sprites[ 1 ].translate( blinkTick - backTicks + 2, 0 );
    }
  }

  /**
   * Hides the hero on odd ticks and shows it on even ones while the opponent's attack strip plays.
   */
  private void blinkHero()
  {
    blinkTick++;
    if ( blinkTick % 2 == 0 )
    {
      sprites[ 0 ].setVisible( true );
    }
    else
    {
      sprites[ 0 ].setVisible( false );
    }
  }

  /**
   * Writes one page of dialogText from dialogPos across the title bar, and at a page start that
   * sits on a trigger index switches into an attack phase instead.
   */
  private void drawDialogue( Graphics g )
  {
	// Draws nothing when BattleScreen.integrityCheck15() returns true.
	if(BattleScreen.integrityCheck15())
	{
		return;
	}
    // 从本页起点逐字绘制，dialogPos 只在页首跳过分隔符时前移
    int charPos = dialogPos;
    
    // dialogCharCount and pageBreak are the only record of how far the page reached; this method
    // moves dialogPos only past a leading '/'.
    dialogCharCount = 0;

    g.setColor( 0xFFFF99 );
    int offset = 0;
    dialogDone = false;
    // 220 px is the text width; the loop stops once the summed char widths reach it.
    while ( offset < 220 )
    {
      if ( offset == 0 )
      {
        // Triggers are tested only at the page start, so an attack fires when a page would begin
        // exactly there; the fight phases bump dialogPos afterwards so the same trigger is not hit
        // again.
        if ( charPos == 55 )
        {
          fightType = 1;
          phase = 1;

          images[ 1 ] = null;
          sprites[ 0 ] = null;
          try
          {
            images[ 1 ] = Image.createImage( "/action/dyy_1.png" );
          }
          catch ( IOException err )
          {
            err.printStackTrace();
          }
          // The attack sheet is 104 px wide against 46 for the standing one, so moving it 58 px
          // left to x 122 keeps the right edge at 226.
          sprites[ 0 ] = new Sprite2( images[ 1 ], 104, 62 );
          sprites[ 0 ].setPosition( 180 - 58, 107 );
          sprites[ 0 ].setFrames( action5 );

          return;
        }
        else if ( charPos == 71 )
        {
          // The opponent's attack sheet is swapped in by the one-frame phase 4, not here.
          fightType = 2;
          phase = 4;
          return;
        }
        else if ( charPos == 98 )
        {
          // Same sheet swap as at 55, plus the sword-move portrait.
          fightType = 3;
          phase = 7;
          // 头像序号
          formIndex = 1;

          images[ 1 ] = null;
          sprites[ 0 ] = null;
          try
          {
            images[ 1 ] = Image.createImage( "/action/dyy_1.png" );
          }
          catch ( IOException err )
          {
            err.printStackTrace();
          }
          sprites[ 0 ] = new Sprite2( images[ 1 ], 104, 62 );
          sprites[ 0 ].setPosition( 180 - 58, 107 );
          sprites[ 0 ].setFrames( action5 );

          return;
        }
        else if ( charPos == 117 )
        {
          // sceneTimer is zeroed here; phase 10 prepares the opponent's second attack.
          phase = 10;
          fightType = 4;

          sceneTimer = 0;

          return;
        }
        else if ( charPos == 141 )
        {
          // Phase 13 plays the burst strip without swapping sprites.
          phase = 13;
          fightType = 5;
          return;
        }
        else if ( charPos == 203 )
        {
          // No return here: phase 15 is set and the page text is still drawn this frame.
          phase = 15;
          fightType = 6;
        }
      }
      // A '/' at the page start is skipped and dialogPos moves with it; met mid-page it ends the
      // page and sets pageBreak.
      if ( dialogText.charAt( charPos ) == '/' )
      {
        if ( offset == 0 )
        {
          dialogPos++;
          charPos++;
        }
        else
        {
          dialogDone = true;
          pageBreak = true;
          return;
        }

      }
      // '*' ends the text; dialogDone stays false here because it was cleared above.
      if ( dialogText.charAt( charPos ) == '*' )
      {
        return;
      }
      // y 3 sits inside the title bar that render fills before calling here.
      g.drawChar( dialogText.charAt( charPos ), offset + 2, 3,
          Graphics.TOP | Graphics.LEFT );
      charPos++;
      dialogCharCount++;
      // Advances by the width of the char just drawn, read back as charPos - 1.
      offset += GameMidlet.font.charWidth( dialogText
          .charAt( charPos - 1 ) );
    }

    // Reached only when the page filled the 220 px width.
    dialogDone = true;

  }

  /**
   * Draws the current scene and advances it by one step; the caller must invoke it every frame,
   * since all timing is counted in calls.
   */
  public final void render( Graphics g )
  {
	// Draws nothing when BattleScreen.integrityCheck1() returns true.
	if(BattleScreen.integrityCheck1()){ return; }
    switch ( sceneIndex )
    {
      case 0:
        // scrollOffset is nonzero only during the phase 2 shake, so the map jolts with the
        // sprites.
        g.drawImage( images[ 0 ], scrollOffset, 0, Graphics.TOP
            | Graphics.LEFT );

        for ( int i = 0; i < sprites.length; i++ )
        {
          sprites[ i ].draw( g );
        }
        // Petal motion is updated inside render, so petals move once per frame and before they are
        // drawn below.
        for ( int i = 0; i < petals.length; i++ )
        {
          // 落花未掉出边界
          if ( petals[ i ][ 2 ] > petals[ i ][ 1 ] )
          {
            // 落花位置修正
            if ( petals[ i ][ 0 ] < -5 )
            {
              // A petal blown past x -5 or past 340 (petalRange + 100) gets a new x in 100..339
              // and restarts just above the top.
              petals[ i ][ 0 ] = Math.abs( random.nextInt()
                  % petalRange )
                  + 80 + 20;
              petals[ i ][ 1 ] = -5;
            }
            else if ( petals[ i ][ 0 ] > petalRange + 100 )
            {
              petals[ i ][ 0 ] = Math.abs( random.nextInt()
                  % petalRange )
                  + 80 + 20;
              petals[ i ][ 1 ] = -5;
            }
            else
            {
              // Sideways drift only, so petals slide left as they fall.
              petals[ i ][ 0 ] += petals[ i ][ 3 ];
              if ( petals[ i ][ 3 ] == 0 )
              {
                petals[ i ][ 3 ] = -Math
                    .abs( random.nextInt() % 3 ) - 2;
              }
            }
            // 往下掉落
            petals[ i ][ 1 ] += petals[ i ][ 4 ];
          }
          else
          {
            // 落花已掉出下边界，计数后恢复原状
            if ( petals[ i ][ 3 ] > 20 )
            {
              // Once out below, [3] counts up from its negative step; a petal with step -2 waits
              // 24 frames and one with -4 waits 26 before reappearing at y -5.
              petals[ i ][ 1 ] = -5; // 落到上边界之上
              petals[ i ][ 3 ] = -Math.abs( random.nextInt() % 3 ) - 2;
            }
            else
            {
              petals[ i ][ 3 ]++;
            }
          }
        }
        g.setColor( 255, 255, 255 );
        // Drawn after the sprites so petals pass in front of the characters.
        for ( int i = 0; i < petals.length; i++ )
          g.drawImage( petalImage, petals[ i ][ 0 ], petals[ i ][ 1 ],
              Graphics.TOP | Graphics.LEFT );

        // Scene 0: wait for the opening text, two walkers arrive, a shake, then everyone walks off
        // right into scene 1.
        switch ( phase )
        {
          case 0:
            // Shows the box after 10 frames and pins the timer at 11, the value phase 2 counts on
            // from.
            if ( ++sceneTimer > 10 )
            {
              sceneTimer = 11;
              screenHost.messageBox.hidden = false;
            }
            // Targets are written halved, so this waits for position 25.
            if ( screenHost.messageBox.position == 50 / 2 )
            {
              screenHost.messageBox.hidden = true;
              phase = 1;
            }
          break;

          case 1:
            // Walks left 2 px a frame: from 242 the walker stops at 140 after 51 steps.
            if ( sprites[ 1 ].getX() >= 142 )
            {
              sprites[ 1 ].nextFrame();
              sprites[ 1 ].translate( -2, 0 );
            }
            else
            {
              sprites[ 1 ].setFrame( 12 );

            }

            // From 281 this walker stops at 157 after 62 steps; only its arrival moves on to phase
            // 2.
            if ( sprites[ 2 ].getX() >= 159 )
            {
              sprites[ 2 ].nextFrame();
              sprites[ 2 ].translate( -2, 0 );

            }
            else
            {
              sprites[ 2 ].setFrame( 12 );

              phase = 2;
              screenHost.messageBox.hidden = false;
            }
          break;

          case 2:
            // sceneTimer grows only on frames where position is 417, so from 11 the shake starts 5
            // ticks later at 16.
            if ( screenHost.messageBox.position == 834 / 2 )
            {
              screenHost.messageBox.hidden = true;
              sceneTimer++;
            }
            // 震动
            if ( sceneTimer > 15 && sceneTimer <= 45 )
            {
              // Even ticks move +2 and odd ticks -2; ticks 16 to 45 hold 15 of each, so the
              // sprites end where they began.
              if ( sceneTimer % 2 == 0 )
              {
                scrollOffset = 2;
                for ( int i = 0; i < sprites.length; i++ )
                {
                  sprites[ i ].setPosition( sprites[ i ].getX()
                      + scrollOffset, sprites[ i ].getY() );
                }
              }
              else
              {
                scrollOffset = -2;
                for ( int i = 0; i < sprites.length; i++ )
                {
                  sprites[ i ].setPosition( sprites[ i ].getX()
                      + scrollOffset, sprites[ i ].getY() );
                }
              }
            }
            else if ( sceneTimer > 45 && sceneTimer < 75 )
            {
              // Ticks 46 to 74 show the caption over the talk image.
              scrollOffset = 0;
              g.drawImage( screenHost.messageBox.talkImage, 0, 0,
                  Graphics.TOP | Graphics.LEFT );
              g.setColor( 0xFF9900 );
              g.drawString( "轰隆！！！", 0 + 2, 0 + 2,
                  Graphics.TOP | Graphics.LEFT );
            }
            else if ( sceneTimer >= 75 && sceneTimer < 95 )
            {

              // Ticks 75 to 94 show frame 17, then ticks 95 to 104 frame 12, before phase 3 at
              // 105.
              sprites[ 1 ].setFrame( 17 );
            }
            else if ( sceneTimer >= 95 && sceneTimer < 105 )
            {

              sprites[ 1 ].setFrame( 12 );
            }
            else if ( sceneTimer >= 105 )
            {
              phase = 3;
              screenHost.messageBox.hidden = false;
              sprites[ 1 ].setFrames( action3a );
              sprites[ 2 ].setFrames( action3a );

            }
          break;

          case 3:
            // From 105 the timer needs 11 more ticks to pass 115, a pause before the walk.
            if ( screenHost.messageBox.position == 894 / 2 )
            {
              screenHost.messageBox.hidden = true;
              sceneTimer++;

              if ( sceneTimer > 115 )
              {
                sceneTimer = 116;

                for ( int i = 0; i < sprites.length; i++ )
                {
                  sprites[ i ].nextFrame();
                  sprites[ i ].translate( 3, 0 );
                }

                // Walking 3 px a frame, the walker at 140 passes 292 after 51 steps.
                if ( sprites[ 1 ].getX() > 292 )
                {
                  // Cleared first so loadScene can replace the background in the reused array.
                  images[ 0 ] = null;

                  // sceneIndex must change before loadScene, which reads it.
                  sceneIndex = 1;
                  loadScene();
                  sceneTimer = 0;
                  phase = 0;
                  for ( int i = 0; i < sprites.length; i++ )
                  {
                    sprites[ i ].setFrames( action3a );
                  }

                  // Places the three walkers at or left of the screen edge for scene 1's entrance
                  // walk.
                  sprites[ 0 ].setPosition( 0 + 2, 240 - 26 );
                  sprites[ 1 ].setPosition( 0 - 15, 169 );
                  sprites[ 2 ].setPosition( 0 - 38, 185 );
                  screenHost.changeDialog( 1, true, true );

                  screenHost.messageBox.hidden = false;
                  GameMidlet.playMusic();
                  // Leaves the phase switch at once; the rest of this branch sees the scene 1
                  // state.
                  break;
                }
              }
            }
          break;
        }
      break;

      // Scene 1 steps run 0, 11, 1, 12, 2, 13, 3, 4, 5, 6, 7, not in numeric order.
      case 1:

        g.drawImage( images[ 0 ], 0, 0, Graphics.TOP | Graphics.LEFT );

        // Slot 8 is drawn in every step of this scene, behind whatever follows.
        g.drawImage( images[ 8 ], 117, 202, Graphics.TOP
            | Graphics.LEFT );

        switch ( phase )
        {
          case 0:

            // Waits for position 80, then plays strip 6 in phase 11.
            if ( screenHost.messageBox.position == 160 / 2 )
            {
              screenHost.messageBox.hidden = true;
              phase = 11;
            }

          break;

          case 1:

            g.drawImage( images[ 4 ], 135, 182, Graphics.TOP
                | Graphics.LEFT );

            // At position 98 the walkers enter in phase 12.
            if ( screenHost.messageBox.position == 196 / 2 )
            {
              screenHost.messageBox.hidden = true;
              phase = 12;
            }

          break;

          case 2:

            g.drawImage( images[ 4 ], 135, 182, Graphics.TOP
                | Graphics.LEFT );

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }

            // Box is left shown here; phase 13 hides it at 146.
            if ( screenHost.messageBox.position == 246 / 2 )
            {

              phase = 13;

            }

          break;

          case 3:

            g.drawImage( images[ 4 ], 135, 182, Graphics.TOP
                | Graphics.LEFT );

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }

            // Strip 7 plays its 6 cells once, then sprite 0 takes frame 11 and the box returns.
            if ( drawFrames( images[ 7 ], 77, 169 + 3, 48, 75, g,
                6 ) )
            {

              sprites[ 0 ].setFrame( 11 );
              screenHost.messageBox.hidden = false;
              phase = 4;
            }

          break;

          case 4:
            // Slot 4 is drawn normally until position 151, then only on some ticks below.
            if ( screenHost.messageBox.position != 302 / 2 )
            {
              g.drawImage( images[ 4 ], 135, 182,
                  Graphics.TOP | Graphics.LEFT );
            }
            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }
            if ( screenHost.messageBox.position == 302 / 2 )
            {
              screenHost.messageBox.hidden = true;
              // Phase 11 left sceneTimer at 4, so ticks 5 to 13 flicker slot 4 on even values
              // before strip 6 plays.
              if ( sceneTimer != 13 )
              {
                sceneTimer++;
                if ( sceneTimer % 2 == 0 )
                {
                  g.drawImage( images[ 4 ], 135, 182,
                      Graphics.TOP | Graphics.LEFT );
                }
              }
              if ( sceneTimer == 13 )
              {
                if ( drawFrames( images[ 6 ], 70, 188, 64, 64,
                    g, 6 ) )
                {
                  phase = 5;
                  screenHost.messageBox.hidden = false;
                }
              }
            }
          break;

          case 5:
            // Slot 4 is drawn at a new place from here on.
            g.drawImage( images[ 4 ], 94, 206, Graphics.TOP
                | Graphics.LEFT );

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }

            if ( screenHost.messageBox.position == 360 / 2 )
            {
              screenHost.messageBox.hidden = true;
              phase = 6;
            }

          break;

          case 6:

            sprites[ 1 ].draw( g );
            sprites[ 2 ].draw( g );
            // sceneTimer carries on from 13: sprite 0 and slot 4 flicker on even ticks up to 23,
            // then stay hidden.
            sceneTimer++;

            if ( sceneTimer % 2 == 0 && sceneTimer <= 23 )
            {
              g.drawImage( images[ 4 ], 94, 206,
                  Graphics.TOP | Graphics.LEFT );
              sprites[ 0 ].draw( g );
            }

            // The caption shows from tick 24 and phase 7 starts after tick 53, about 30 frames.
            if ( sceneTimer > 23 )
            {
              g.drawImage( screenHost.messageBox.talkImage, 0, 0,
                  Graphics.TOP | Graphics.LEFT );
              g.setColor( 0xFF9900 );

              g.drawString( "魔族使者带走萧恒月", 2, 2, Graphics.TOP
                  | Graphics.LEFT );

              if ( sceneTimer > 53 )
              {
                phase = 7;
                screenHost.messageBox.hidden = false;
              }

            }

          break;

          case 7:

            sprites[ 1 ].draw( g );
            sprites[ 2 ].draw( g );

            // At position 211 every sprite and image slot is cleared before the fight assets load.
            if ( screenHost.messageBox.position == 422 / 2 )
            {
              for ( int i = 0; i < sprites.length; i++ )
              {
                sprites[ i ] = null;
              }

              for ( int i = 0; i < images.length; i++ )
              {
                images[ i ] = null;
              }

              // sceneIndex must change before loadScene, which reads it.
              sceneIndex = 2;
              loadScene();
              sceneTimer = 0;
              phase = 0;
              screenHost.changeDialog( 0, true, false );

              GameMidlet.playMusic();
            }

          break;

          case 11:
            // The one-off strip 6 run that opens the scene; its finish starts phase 1.
            if ( drawFrames( images[ 6 ], 108, 166, 64, 64, g, 6 ) )
            {
              // Seeds the count that phase 4 runs up to 13.
              sceneTimer = 4;
              screenHost.messageBox.hidden = false;
              phase = 1;
            }

          break;

          case 12:

            g.drawImage( images[ 4 ], 135, 182, Graphics.TOP
                | Graphics.LEFT );

            // From x 2 the lead walker needs 26 steps of 3 px to pass 78, stopping at 80.
            if ( sprites[ 0 ].getX() <= 138 - 60 )
            {
              for ( int i = 0; i < sprites.length; i++ )
              {
                sprites[ i ].nextFrame();
                sprites[ i ].translate( 3, 0 );
              }
            }
            else
            {
              screenHost.messageBox.hidden = false;
              for ( int i = 0; i < sprites.length; i++ )
              {
                sprites[ i ].setFrame( 17 );
              }
              phase = 2;
            }

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }

          break;

          case 13:

            g.drawImage( images[ 4 ], 135, 182, Graphics.TOP
                | Graphics.LEFT );

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ].draw( g );
            }

            if ( screenHost.messageBox.position == 292 / 2 )
            {
              screenHost.messageBox.hidden = true;
            }

            // The strip repeats until a run ends while the box is hidden, so it can play more than
            // once.
            if ( drawFrames( images[ 5 ], 49, 205, 80, 64, g, 8 ) )
            {

              if ( screenHost.messageBox.hidden )
              {
                phase = 3;
              }
            }

          break;
        }

      break;

      // Fight scene: the opponent then the hero are animated every frame, then the title bar,
      // popup, the phase step, move name and HUD are drawn in that order.
      case 2:

        g.drawImage( images[ 0 ], 0, 0, Graphics.TOP | Graphics.LEFT );

        // nextFrame runs even when blinkOn hides the opponent, so its animation keeps time.
        sprites[ 1 ].nextFrame();
        if ( blinkOn )
        {
          sprites[ 1 ].draw( g );
        }
        sprites[ 0 ].nextFrame();
        sprites[ 0 ].draw( g );
        // 标题栏
        g.setColor( 0x999966 );
        // The bar is one font height plus 4 px tall; drawDialogue's text at y 3 fits inside it.
        g.fillRect( 0, 0, 240, GameMidlet.font.getHeight() + 4 );
        g.setColor( 0x996600 );
        g.fillRect( 1, 1, 240 - 2, GameMidlet.font.getHeight() + 2 );
        // 伤害数字：先抖动，再上浮
        if ( shaking )
        {
          // The popup draws before the phase step so its finish can advance phase in the same
          // frame.
          drawDigits( g, images[ 9 ], damageValue, damageX, damageY
              - shakeOffset, 7, 10 );
          if ( shakeDone )
          {
            shakeTick++;
            // Jitter ends at tick 7 with offset -1; ticks 8 to 17 add 2 each, so the number rises
            // to offset 19 and is removed at tick 18.
            if ( shakeTick < 18 )
            {
              shakeOffset += 2;
            }
            else
            {
              shaking = false;
              shakeTick = 0;
              shakeOffset = 0;
              // Each attack parks in a waiting phase (2, 5, 8, 11) that only the popup's end moves
              // on to the next dialogue phase.
              if ( phase == 2 )
              {
                phase = 3;
              }
              if ( phase == 5 )
              {
                phase = 6;
                fightType = 0;
              }
              if ( phase == 8 )
              {
                phase = 9;
                fightType = 0;
              }
              if ( phase == 11 )
              {
                phase = 12;
                fightType = 0;
              }
            }

          }
          else
          {
            // Ticks 1 to 7 alternate offset +1 and -1 before the rise.
            shakeTick++;
            if ( shakeTick % 2 == 0 )
            {
              shakeOffset = 1;
            }
            else
            {
              shakeOffset = -1;
            }
            if ( shakeTick > 6 )
            {
              shakeDone = true;
            }
          }

        }

        // Even steps after 0 mostly show dialogue; the others play the attacks, with 4 and 10
        // being one-frame setups for 90 and 91.
        switch ( phase )
        {
          case 0:
            drawDialogue( g );
          break;

          case 1:
            // Once the hero's frame index passes 10, the slash strip plays and the opponent is
            // pushed back 3+4+5 px and returned.
            if ( sprites[ 0 ].getFrameIndex() > 10 )
            {
              scrollSprite( 3, 6 );

              drawFrames( images[ 3 ], 18, 94, 96, 75, g, 6 );
            }

            // The hero reaching frame index 16 marks the hit: 1300 damage pops over the opponent
            // at (45,96).
            if ( sprites[ 0 ].getFrameIndex() == 16 )
            {
              shaking = true;
              shakeDone = false;
              setDamage( 45, 96, 1300 );

              // The slash strip may stop mid-run, so its shared counters are zeroed here.
              frameOffset = 0;
              frameTick = 0;

              phase = 2;
              blinkTick = 0;
              // Moves the cursor off trigger 55 so the next dialogue phase does not fire the same
              // attack.
              dialogPos++;

              images[ 1 ] = null;
              try
              {
                images[ 1 ] = Image.createImage( "/action/dyy.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              sprites[ 0 ] = new Sprite2( images[ 1 ], 46, 62 );
              sprites[ 0 ].setPosition( 180, 107 );
              sprites[ 0 ].setFrames( action4 );
            }
          break;

          // Clears the move name left from the hero's attack before the text resumes.
          case 3:
            fightType = 0;
            drawDialogue( g );
          break;

          // Swaps in the opponent's 60x77 attack sheet, 16 px higher, then hands over to phase 90
          // on the next frame.
          case 4:

            images[ 2 ] = null;
            sprites[ 1 ] = null;
            try
            {
              images[ 2 ] = Image.createImage( "/action/lyz_1.png" );
            }
            catch ( IOException err )
            {
              err.printStackTrace();
            }
            sprites[ 1 ] = new Sprite2( images[ 2 ], 60, 77 );
            sprites[ 1 ].setPosition( 0, 108 - 16 );
            sprites[ 1 ].setFrames( action4 );

            phase = 90;

          break;

          case 6:
            drawDialogue( g );
          break;

          // The longer push back, 33 px each way, while strip 5 plays 5 cells only until the
          // hero's frame index reaches 13.
          case 7:
            scrollSprite( 6, 12 );
            if ( sprites[ 0 ].getFrameIndex() < 13 )
            {
              drawFrames( images[ 5 ], 0, 67, 93, 138, g, 5 );
            }
            // 3600 damage pops over the opponent and the hero returns to the standing sheet.
            if ( sprites[ 0 ].getFrameIndex() == 16 )
            {
              phase = 8;
              shaking = true;
              shakeDone = false;

              frameOffset = 0;
              frameTick = 0;
              blinkTick = 0;
              dialogPos++;
              setDamage( 45, 96, 3600 );

              images[ 1 ] = null;
              try
              {
                images[ 1 ] = Image.createImage( "/action/dyy.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              sprites[ 0 ] = new Sprite2( images[ 1 ], 46, 62 );
              sprites[ 0 ].setPosition( 180, 107 );
              sprites[ 0 ].setFrames( action4 );

              formIndex = 0;
            }
          break;

          case 9:
            drawDialogue( g );
          break;

          // Same setup as phase 4 but hands over to phase 91 for the second attack.
          case 10:

            images[ 2 ] = null;
            sprites[ 1 ] = null;
            try
            {
              images[ 2 ] = Image.createImage( "/action/lyz_1.png" );
            }
            catch ( IOException err )
            {
              err.printStackTrace();
            }
            sprites[ 1 ] = new Sprite2( images[ 2 ], 60, 77 );
            sprites[ 1 ].setPosition( 0, 108 - 16 );
            sprites[ 1 ].setFrames( action4 );

            phase = 91;
          break;

          case 12:
            drawDialogue( g );
          break;

          case 13:

            // The burst strip plays 6 cells; the hero then leaves the defeated sheet and heroHp is
            // set to 2000.
            if ( drawFrames( images[ 7 ], 171, 110, 78, 59, g, 6 ) )
            {
              formIndex = 0;
              phase = 14;
              dialogPos++;

              images[ 1 ] = null;
              sprites[ 0 ] = null;
              try
              {
                images[ 1 ] = Image.createImage( "/action/dyy.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              sprites[ 0 ] = new Sprite2( images[ 1 ], 46, 62 );
              sprites[ 0 ].setPosition( 180, 107 );
              sprites[ 0 ].setFrames( action4 );

              fightType = 0;

              heroHp = 2000;
            }
          break;

          case 14:
            drawDialogue( g );
          break;

          // Strip 14 plays its 7 cells once, then phase 16 ends the fight.
          case 15:
            if ( drawFrames( images[ 14 ], 135, 95, 136, 83, g, 7 ) )
            {
              phase = 16;
            }
          break;

          // Clears the fight assets and loads scene 3.
          case 16:

            for ( int i = 0; i < sprites.length; i++ )
            {
              sprites[ i ] = null;
            }

            for ( int i = 0; i < images.length; i++ )
            {
              images[ i ] = null;
            }

            sceneIndex = 3;
            loadScene();
            sceneTimer = 0;
            phase = 0;
            screenHost.changeDialog( 2, false, true );

            screenHost.messageBox.hidden = false;
            GameMidlet.playMusic();
          // Returns instead of breaking because the HUD code below reads slots 8 to 18, which the
          // new 5-slot scene 3 array does not have.
          return;

          // The opponent's first attack: the hero blinks while strip 4 plays 8 cells.
          case 90:
            sceneTimer++;

            blinkHero();

            if ( drawFrames( images[ 4 ], 132, 0, 132, 169, g, 8 ) )
            {
              // 恢复原位
              images[ 2 ] = null;
              sprites[ 1 ] = null;
              try
              {
                images[ 2 ] = Image.createImage( "/action/lyz.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              sprites[ 1 ] = new Sprite2( images[ 2 ], 46, 61 );
              sprites[ 1 ].setPosition( 15, 108 );
              sprites[ 1 ].setFrames( action4 );

              phase = 5;
              dialogPos++;
              blinkTick = 0;
              shaking = true;
              shakeDone = false;
              // 1700 pops over the hero at (202,95) and lowers heroHp from 5200 to 3500.
              setDamage( 202, 95, 1700 );
              heroHp -= 1700;

            }
          break;

          // The opponent's second attack: hero blinks while strip 6 plays 10 cells.
          case 91:
            sceneTimer++;

            blinkHero();

            if ( drawFrames( images[ 6 ], 149, 73, 108, 96, g, 10 ) )
            {
              phase = 11;
              dialogPos++;
              blinkTick = 0;
              shaking = true;
              shakeDone = false;
              setDamage( 202, 95, 6200 );
              // This final hit leaves heroHp at 0. The hero is swapped to the defeated sheet and
              // portrait 2.
              heroHp = 0;

              // 恢复原位
              images[ 2 ] = null;
              sprites[ 1 ] = null;
              try
              {
                images[ 2 ] = Image.createImage( "/action/lyz.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              sprites[ 1 ] = new Sprite2( images[ 2 ], 46, 61 );
              sprites[ 1 ].setPosition( 15, 108 );
              sprites[ 1 ].setFrames( action4 );

              images[ 1 ] = null;
              sprites[ 0 ] = null;
              try
              {
                images[ 1 ] = Image.createImage( "/action/dyy_2.png" );
              }
              catch ( IOException err )
              {
                err.printStackTrace();
              }
              // The defeated sheet uses these two-frame, five-tick holds.
              int defeatedFrames[] = { 1, 1, 1, 1, 1, 2, 2, 2, 2, 2 };
              // The defeated sheet uses 40x48 cells, set 14 px lower at y 121.
              sprites[ 0 ] = new Sprite2( images[ 1 ], 40, 48 );
              sprites[ 0 ].setPosition( 180, 107 + 14 );
              sprites[ 0 ].setFrames( defeatedFrames );

              formIndex = 2;
            }
          break;
        }

        // 招式名称
        g.setColor( 0xFFCC00 );
        // Only one name is drawn at a time, centred at x 120 in the title bar.
        switch ( fightType )
        {
          case 1:
            g.drawString( "段昱奕攻击", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;

          case 2:
            g.drawString( "刘影志攻击", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;

          case 3:
            g.drawString( "七星剑芒", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;

          case 4:
            g.drawString( "暗星陨落", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;

          case 5:
            g.drawString( "真元爆发", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;

          case 6:
            g.drawString( "次空间", 120, 3,
                Graphics.TOP | Graphics.HCENTER );
          break;
        }
        // The HUD is drawn last each frame so it covers the lower part of the fight.
        g.drawImage( images[ 12 ], 0, 320 - 67, Graphics.TOP
            | Graphics.LEFT );
        g.drawImage( images[ 8 ], 6, 222, Graphics.TOP | Graphics.LEFT );
        g.drawImage( images[ 17 ], 6, 222, Graphics.TOP
            | Graphics.LEFT );
        // 头像
        int portraitOffset = 54 * formIndex;
        // A 54x29 window on the portrait strip; formIndex 1 shifts the strip 54 px left to show
        // its second cell.
        g.setClip( 16 + 6, 255, 54, 29 );
        g.drawImage( images[ 11 ], 16 + 6 - portraitOffset, 255,
            Graphics.TOP | Graphics.LEFT );
        g.setClip( 0, 0, 240, 320 );
        g.drawImage( images[ 13 ], 16 + 6, 320 - 35, Graphics.TOP
            | Graphics.LEFT );

        // 状态栏数值
        drawDigits( g, images[ 10 ], heroHp, 34 + 6, 320 - 36, 7, 7 );
        // These maximums and the 5500 values are constants; only heroHp changes during the fight.
        drawDigits( g, images[ 10 ], 5200, 98 - 29, 320 - 36, 7, 7 );
        // The second row of numbers sits 13 px below the hit point row.
        drawDigits( g, images[ 10 ], 5500, 34 + 6, 320 - 23, 7, 7 );
        drawDigits( g, images[ 10 ], 5500, 98 - 29, 320 - 23, 7, 7 );

        // The health bar is clipped to heroHp/100 pixels. 5200 gives 52 px, the same as the fixed
        // 52 px bar below. 3500 gives 35 px, and 0 hides it.
        g.setClip( 29 - 6, 320 - 28, heroHp / 100, 3 );
        g.drawImage( images[ 15 ], 29 - 6, 320 - 28, Graphics.TOP
            | Graphics.LEFT );

        // The second bar is clipped to a fixed 52 px, so it never changes.
        g.setClip( 29 - 6, 320 - 15, 52, 3 );
        g.drawImage( images[ 16 ], 29 - 6, 320 - 15, Graphics.TOP
            | Graphics.LEFT );

        g.setClip( 0, 0, 240, 320 );

        // Slot 18 is drawn after the HUD, over its upper part at y 215.
        g.drawImage( images[ 18 ], 0, 215, Graphics.TOP | Graphics.LEFT );

      break;

      // Last scene: a looping background, a strip animation once the text reaches it, then both
      // walkers leave in turn.
      case 3:

        // Moves 8 px a frame; at -240 it wraps to 0, so one cycle takes 30 frames.
        scrollX -= 8;

        if ( scrollX <= -240 )
        {
          scrollX = 0;
        }

        // Two copies 240 px apart tile the screen so the wrap shows no gap.
        g.drawImage( images[ 0 ], scrollX, 120, Graphics.TOP
            | Graphics.LEFT );

        g.drawImage( images[ 0 ], 240 + scrollX, 120, Graphics.TOP
            | Graphics.LEFT );


        // From position 62 the strip loops every frame; only its first finish while sceneTimer is
        // 0 moves on to phase 1.
        if ( screenHost.messageBox.position >= 124 / 2 )
        {
          if ( drawFrames( images[ 4 ], 151, 131, 54, 54, g, 8 ) )
          {
            if ( sceneTimer == 0 )
            {

              screenHost.messageBox.hidden = false;
              sceneTimer = 1;
              phase = 1;
            }
          }
        }

        sprites[ 0 ].draw( g );
        sprites[ 1 ].draw( g );
        switch ( phase )
        {
          // Slot 1 stands at (56,168) until phase 1 flickers it away.
          case 0:
            g.drawImage( images[ 1 ], 56, 168, Graphics.TOP
                | Graphics.LEFT );
            if ( sceneTimer == 0 )
            {
              if ( screenHost.messageBox.position == 124 / 2 )
              {
                screenHost.messageBox.hidden = true;
              }
            }
          break;
          case 1:
            // At position 77 slot 1 flickers on even ticks, sceneTimer 2 to 10, and is gone once
            // phase 2 starts after tick 11.
            if ( screenHost.messageBox.position < 154 / 2 )
            {
              g.drawImage( images[ 1 ], 56, 168, Graphics.TOP
                  | Graphics.LEFT );
            }
            if ( screenHost.messageBox.position == 154 / 2 )
            {
              screenHost.messageBox.hidden = true;
              sceneTimer++;
              if ( sceneTimer % 2 == 0 )
              {
                g.drawImage( images[ 1 ], 56, 168, Graphics.TOP
                    | Graphics.LEFT );
              }
              if ( sceneTimer > 10 )
              {
                phase = 2;
                screenHost.messageBox.hidden = false;
              }
            }
          break;
          case 2:
            if ( screenHost.messageBox.position == 366 / 2 )
            {
              screenHost.messageBox.hidden = true;
              // From x 86 the first walker takes 28 steps of 3 px to reach 170.
              if ( sprites[ 0 ].getX() < 170 )
              {
                sprites[ 0 ].nextFrame();
                sprites[ 0 ].translate( 3, 0 );
              }
              else
              {
                // sceneTimer carries on from 11, so the flicker covers ticks 12 to 16 before being
                // pinned at 18 and hidden.
                if ( sceneTimer < 18 )
                {
                  sprites[ 0 ].setFrame( 6 );
                  sceneTimer++;
                  if ( sceneTimer % 2 == 0 )
                  {
                    sprites[ 0 ].setVisible( false );
                  }
                  else
                  {
                    sprites[ 0 ].setVisible( true );
                  }
                  if ( sceneTimer > 15 )
                  {
                    sceneTimer = 18;
                    sprites[ 0 ].setVisible( false );
                  }
                }
              }
              // The second walker starts once the first passes 140 (x 143 after 19 steps) and
              // walks from 104 to 170.
              if ( sprites[ 0 ].getX() > 140 )
              {
                if ( sprites[ 1 ].getX() < 170 )
                {
                  sprites[ 1 ].nextFrame();
                  sprites[ 1 ].translate( 3, 0 );
                }
                else
                {
                  sprites[ 1 ].setFrames( action1 );
                  phase = 3;
                }
              }
            }
          break;
          case 3:
            // Climbs 3 px a frame from y 175 to 160, then flickers on ticks 19 to 24 from the 18
            // left by phase 2.
            if ( sprites[ 1 ].getY() > 160 )
            {
              sprites[ 1 ].nextFrame();
              sprites[ 1 ].translate( 0, -3 );
            }
            else
            {
              sceneTimer++;
              if ( sceneTimer % 2 == 0 )
              {
                sprites[ 1 ].setVisible( false );
              }
              else
              {
                sprites[ 1 ].setVisible( true );
              }
              if ( sceneTimer > 23 )
              {
                phase = 4;
                sprites[ 1 ].setVisible( false );
              }
            }
          break;
          case 4:

            // Releases this scene's sprites and images and hands over by switching the dialogue
            // and setting screenHost.loading.
            sprites[ 0 ] = null;
            sprites[ 1 ] = null;
            for ( int i = 0; i < images.length; i++ )
            {
              images[ i ] = null;
            }
            screenHost.changeDialog( 0, true, false );
            screenHost.loading = true;

            screenHost.midlet.playMusic( "cz", true );
          break;
        }
      break;
    }
  }
}
