/*
 * Drives the game's front end on a full-screen GameCanvas: a timed logo splash, a prompt to turn
 * sound on or off, a seven-entry main menu, help pages with scrolling text, a settings panel for
 * sound and volume, an about page, and a randomized loading bar before control passes to the
 * midlet. The constructor loads images, startLoop starts run on its own thread, and run redraws
 * about every 33 ms. What run draws depends on the flags loading, splash and inMenu and on the
 * integer state. keyPressed, called on the UI thread, only changes those flags, state, the cursor
 * and the static scroll and settings fields, and run picks them up on its next frame. Several
 * fields are static so the static draw and key helpers can share them with the instance code.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * 主菜单画布：闪屏、声音开关提示、主菜单、帮助、设置、关于以及进入游戏时的加载进度。
 */
public final class Assets extends GameCanvas implements Runnable {
	
	/** 游戏启动对象 */
	private GameMidlet midlet;
	
	/**
	 * True while run shows the two logo images; run clears it after 60 frames, and keyPressed
	 * ignores the sound-prompt keys while it is set.
	 */
	private boolean splash;
	
    /** 进入游戏的第一个菜单 */
    private boolean inMenu;
    
    /** 已加载完 */
    private boolean imagesLoaded;
    
    /** 随机数表，存放随机数 */
    private Random random;
    
    /** 是否加载游戏 */
    private boolean loading;
    
    /** 已通知开始加载游戏 */
    private boolean loadNotified;
    
    /** 线程循环标记 */
    private boolean running = true;
	
    /** 进度条 */
    private int loadProgress = 0;
    
    /**
     * Progress value past which run calls midlet.prepareGame once; the constructor sets it to 60,
     * 70 or 80 from nextRandom().
     */
    private int loadTarget;
    /**
     * Screen images kept in fixed slots that run reads by index; the first loading frame clears
     * every slot.
     */
    private Image[] images;
    /**
     * Animated cursor whose Y coordinate alone encodes the selected main-menu entry, from 66 to
     * 210 in steps of 24.
     */
    private Sprite2 menuCursor;
    /**
     * Help text read one character at a time by the text pages; a '*' character ends each segment.
     */
    private static StringBuffer story;
    /**
     * Selected row, 0 to 3, of the help menu; keyPressed wraps it and maps it to states 4 to 7.
     */
    private int menuIndex;
    /**
     * Set after the exit promo is shown; the next pass of run closes the player when sound is on
     * and destroys the midlet.
     */
    private boolean exitRequested;
    /**
     * Frame counter for the splash: 0 to 29 shows the first logo and 30 to 59 the second.
     */
    private int splashTimer;
    /**
     * Counter that drives the blinking prompt in state 0.
     */
    private byte blinkFrame;
    /**
     * Screen selector shared by run and keyPressed: 0 a screen that any key leaves, 1 main menu, 2
     * about, 3 help menu, 4 to 7 help pages, 8 settings, 101 exit, -100 promo followed by the main
     * menu.
     */
    private int state;
    /**
     * Off-screen GameCanvas graphics, fetched once; nothing drawn into it appears until run calls
     * flushGraphics.
     */
    private Graphics graphics;
    
    /**
     * Whether music plays; chosen at the sound prompt and toggled in settings, and checked before
     * each stop, close or resume of GameMidlet.player.
     */
    static boolean soundOn;

    /** 设置界面光标所在行：80 为声音开关，101 为音量 */
    static int menuPos = 80;
    /**
     * Volume step kept within 1 to 9; each change sets the player level to (volumeLevel + 1) * 10,
     * which gives 20 to 100.
     */
    static int volumeLevel = 1;
    /**
     * First index into story for the current help page, set again on every frame from the topic.
     */
    private static int textStart;
    /**
     * Upper index bound of the text loop; the '*' marker normally ends drawing first.
     */
    private static int textEnd;
    /**
     * Vertical offset of the scrolling text, lowered by scrollSpeed each frame and reset once the
     * text has scrolled off.
     */
    static int scrollY = 270;
    /**
     * Pixels scrolled per frame, from 1 to 5, changed by the up and down keys on help pages.
     */
    static int scrollSpeed = 1;
	/**
	 * Label and panel images shared by run and the static helpers; only the splash branch of the
	 * constructor loads them.
	 */
	static Image startButton;
	private static Image newGameLabel;
	private static Image optionsLabel;
	private static Image continueLabel;
	static Image aboutLabel;
	static Image settingsTitle;
	private static Image arrowDown;
	private static Image arrowUp;
	private static Image soundLabel;
	private static Image backButton;
	/**
	 * Drawn through a 13-pixel-wide clip at one of two x offsets 13 pixels apart, so one half of
	 * the image shows for each sound state.
	 */
	private static Image toggleOff;
	/**
	 * Strip of 7-pixel-wide cells; a 7-pixel clip window shows cell number volumeLevel.
	 */
	private static Image volumeDigits;
	static Image panelBackground;
	private static Image titleBanner;

    /**
     * Called when the canvas leaves the screen; stops the music if it is on, but skips the call
     * once run has ended the loop.
     */
    protected final void hideNotify() {
        if (!this.running) {
            return;
        }
        
        //声音
        if (soundOn) {
        	// A MediaException from stop is only printed, and hiding goes ahead anyway.
        	try {
				GameMidlet.player.stop();
			} catch (MediaException e) {
				 e.printStackTrace();
			}
        }
    }

    /**
     * Called when the canvas is shown again; resumes the music when sound is on, pairing with
     * hideNotify.
     */
    protected final void showNotify() {
    	// If BattleScreen.integrityCheck15() returns true, the music is not resumed.
    	if(BattleScreen.integrityCheck15()){
    		return;
    	}
        //声音
        if (soundOn) {
        	GameMidlet.playMusic();
        }
    }

    /**
     * With showSplash true it loads the logos, the sound-prompt images, the shared labels and the
     * story text, and state stays 0. Otherwise music starts at once and the screen opens on the
     * main menu, state 1, with inMenu false.
     */
    public Assets(GameMidlet midlet, boolean showSplash) {
        // false leaves key events delivered to keyPressed instead of suppressing them for
        // getKeyStates polling.
        super(false);
        this.setFullScreenMode(true);
        // run reuses this single Graphics for every frame.
        this.graphics = this.getGraphics();
        this.graphics.setFont(GameMidlet.font);
        this.midlet = midlet;
        splash = showSplash;
        random = new Random();
        images = new Image[21];
        // nextRandom gives 0, 1 or 2, so the prepare threshold is 60, 70 or 80.
        loadTarget = (nextRandom() + 6) * 10;
        midlet.playMusic("menu", true);
        if (showSplash) {
            inMenu = true;
            try {
				// The text pages start reading at offsets 0, 288 and 575 and stop at the next '*'
				// in this text.
				story = new StringBuffer("\u3000\u3000\u300a\u4ed9\u9b54\u52ab\u300b\u662f\u4e00\u6b3e\u4ee5\u897f\u664b\u672b\u5e74\u516b\u738b\u4e4b\u4e71\u540e\u7684\u5386\u53f2\u4e3a\u80cc\u666f\u7684\u7384\u5e7b\u7c7bRPG\u6e38\u620f\u3002\u81ea\u53e4\u4ee5\u6765\uff0c\u4eba\u7c7b\u4e0e\u9b54\u65cf\u540c\u4e3a\u795e\u5dde\u5927\u9646\u7684\u4e3b\u5bb0\uff0c\u4e92\u76f8\u5f81\u6218\u4e0d\u4f11\u3002\u4f46\u662f\u8f69\u8f95\u9ec4\u5e1d\u65f6\u671f\u7684\u4e00\u573a\u5927\u6218\uff0c\u9b54\u65cf\u88ab\u4eba\u7c7b\u5f7b\u5e95\u5f81\u670d\uff0c\u9b54\u65cf\u9996\u9886\u86a9\u5c24\u88ab\u6740\uff0c\u624b\u4e0b\u7684\u56db\u5927\u9b54\u517d\u4e5f\u88ab\u4eba\u7c7b\u653e\u9010\u6216\u5c01\u5370\u8d77\u6765\u3002\u5176\u4e2d\u4eba\u7c7b\u4e2d\u6700\u5f3a\u5927\u7684\u4e00\u652f\u5e7d\u9675\u90e8\u65cf\u88ab\u547d\u4ee4\u4e16\u4ee3\u5b88\u62a4\u7740\u5c01\u5370\u7a77\u5947\u7684\u77f3\u7891\u3002\u65f6\u95f4\u7ecf\u8fc7\u4e86\u6570\u5343\u5e74\u540e\uff0c\u7531\u4e8e\u4e16\u98ce\u65e5\u4e0b\uff0c\u4eba\u95f4\u4e92\u76f8\u5f81\u6218\u4e0d\u65ad\uff0c\u82df\u5ef6\u6b8b\u5598\u7684\u9b54\u65cf\u4e5f\u8d81\u673a\u6062\u590d\u4e86\u5b9e\u529b\uff0c\u5728\u4e00\u6b21\u7a81\u7136\u5077\u88ad\u4e2d\uff0c\u9b54\u65cf\u91ca\u653e\u4e86\u5e7d\u9675\u4e00\u65cf\u5b88\u62a4\u4e86\u6570\u5343\u5e74\u7684\u9b54\u517d\u7a77\u5947\u3002\u4f46\u662f\u7a77\u5947\u5e76\u6ca1\u6709\u5b8c\u5168\u6062\u590d\u529b\u91cf\uff0c\u88ab\u518d\u6b21\u5c01\u5370\u5728\u4e24\u4e2a\u5e7c\u513f\u4f53\u5185\uff0c\u5e76\u7531\u6606\u4ed1\u4ed9\u6d3e\u638c\u95e8\u6bb5\u6631\u5955\u5c06\u4e24\u4e2a\u5e7c\u513f\u6536\u517b\u957f\u5927\u3002\u65f6\u95f4\u8f6c\u773c\u7ecf\u8fc718\u5e74\uff0c\u9b54\u65cf\u53c8\u5f00\u59cb\u8822\u8822\u6b32\u52a8\u2026\u2026*\u3000\u3000\u73a9\u5bb6\u9700\u8981\u64cd\u4f5c\u4e3b\u89d2\u5728\u5730\u56fe\u4e0a\u63a2\u7d22\u5e76\u548cNPC\u3001\u602a\u7269\u8fdb\u884c\u5bf9\u8bdd\u548c\u6218\u6597\u3002\u5e76\u4ee5\u6253\u8d25\u602a\u7269\u548c\u83b7\u53d6\u7269\u54c1\u4ee5\u53ca\u4e0eNPC\u5bf9\u8bdd\u6765\u5b8c\u6210\u5404\u79cd\u4efb\u52a1\uff0c\u63a8\u52a8\u5267\u60c5\u7684\u53d1\u5c55\u3002\u6309\u5de6\u8f6f\u952e\u4f1a\u53eb\u51fa\u7cfb\u7edf\u83dc\u5355\u67e5\u770b\u4efb\u52a1\u9879\u4f1a\u5bf9\u6e38\u620f\u8fdb\u884c\u63d0\u793a\u3002\u5728\u6751\u5e84\u4ee5\u5916\u7684\u5730\u56fe\u4e0a\u4f1a\u968f\u673a\u89e6\u53d1\u6218\u6597\uff0c\u6218\u6597\u65f6\u4e3b\u89d2\u53ef\u4ee5\u7528\u666e\u901a\u653b\u51fb\u548c\u6cd5\u672f\u653b\u51fb\u654c\u4eba\u3002\u6bcf\u6b21\u6218\u6597\u7ed3\u675f\u540e\u4e3b\u89d2\u7684\u7ecf\u9a8c\u3001\u5143\u795e\u4f1a\u4e0a\u5347\uff0c\u5e76\u4fdd\u5b58\u4e3b\u89d2\u7684\u751f\u547d\u548c\u771f\u6c14\u3002\u7ecf\u9a8c\u4f1a\u63d0\u9ad8\u4e3b\u89d2\u7684\u7b49\u7ea7\u3001\u5143\u795e\u4f1a\u63d0\u9ad8\u4e3b\u89d2\u7684\u6cd5\u672f\u7b49\u7ea7\u5e76\u63d0\u9ad8\u6cd5\u672f\u7684\u653b\u51fb\u529b\u3002\u968f\u7740\u7b49\u7ea7\u7684\u63d0\u9ad8\u4e3b\u89d2\u4eec\u4e5f\u4f1a\u5b66\u4f1a\u65b0\u7684\u6cd5\u672f\u3002\u6bcf\u4e2a\u5730\u56fe\u7684\u602a\u7269\u5f3a\u5f31\u90fd\u4e0d\u540c\uff0c\u5e94\u5f53\u5c0f\u5fc3\u7684\u968f\u5267\u60c5\u53d1\u5c55\u8fdb\u5165\u5730\u56fe\u3002\u6e38\u620f\u4e2d\u4e3b\u89d2\u53ef\u4ee5\u88c5\u5907\u5404\u79cd\u6b66\u5668\u548c\u9970\u54c1\uff0c\u540c\u65f6\u53ef\u4ee5\u901a\u8fc7\u5728\u9053\u5177\u5e97\u8d2d\u4e70\u5b9d\u77f3\u53bb\u94c1\u5320\u94fa\u63d0\u5347\u6b66\u5668\u548c\u9970\u54c1\u7684\u80fd\u529b\u3002*\u3000\u3000\u6e38\u620f\u4e2d\u6309\u4e0a\u4e0b\u5de6\u53f3\u952e\u6216\u80058/2/4/6\u952e\u53ef\u4ee5\u8fdb\u884c\u79fb\u52a8\u4ee5\u53ca\u83dc\u5355\u9009\u62e9\u3002\u63095\u952e\u6216\u8005\u786e\u8ba4\u952e\u53ef\u4ee5\u8fdb\u884c\u9009\u62e9\u83dc\u5355\u9879\u7684\u786e\u8ba4\u548c\u5bf9\u8bdd\u3002\u6309\u5de6\u8f6f\u952e\u53eb\u51fa\u7cfb\u7edf\u83dc\u5355\u3002\u5728\u7cfb\u7edf\u83dc\u5355\u4e2d\uff0c\u6309\u65b9\u5411\u952e\u9009\u62e9\u83dc\u5355\u9009\u9879\uff0c\u6309\u786e\u8ba4\u952e\u67e5\u770b\u548c\u8fdb\u5165\u4e0b\u4e00\u4e2a\u83dc\u5355\uff0c\u6309\u5de6\u8f6f\u952e\u786e\u8ba4\u64cd\u4f5c\u3002\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u4e0a\u4e00\u6b65\u3002*");
                startButton = Image.createImage("/ui/jia.png");
                newGameLabel = Image.createImage("/ui/js.png");
                continueLabel = Image.createImage("/ui/gz.png");
                optionsLabel = Image.createImage("/ui/sm.png");
                aboutLabel = Image.createImage("/ui/zz.png");
                settingsTitle = Image.createImage("/ui/sz.png");
                arrowDown = Image.createImage("/ui/gu.png");
                arrowUp = Image.createImage("/ui/zo.png");
                soundLabel = Image.createImage("/ui/yl.png");
                backButton = Image.createImage("/ui/gg.png");
                toggleOff = Image.createImage("/ui/off.png");
                volumeDigits = Image.createImage("/ui/musnum.png");
                panelBackground = Image.createImage("/ui/fff.png");
                titleBanner = Image.createImage("/ui/bz.png");
                images[0] = Image.createImage("/menu/logo1.png");
                images[1] = Image.createImage("/menu/logo2.png");
                images[2] = Image.createImage("/menu/menu.png");
                images[4] = Image.createImage("/menu/can.png");
                images[5] = Image.createImage("/menu/yes.png");
                images[6] = Image.createImage("/menu/no.png");
                images[7] = Image.createImage("/menu/any.png");
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        } else {
        	GameMidlet.playMusic();
            state = 1;
        }
        // These images are loaded in both start modes because run draws them in states 1 to 8.
        try {
            images[3] = Image.createImage("/ui/back.png");
            images[8] = Image.createImage("/menu/menuw.png");
            images[9] = Image.createImage("/npc/xl.png");
            images[10] = Image.createImage("/ui/back.png");
            images[12] = Image.createImage("/ui/about.png");
            images[13] = Image.createImage("/ui/gy.png");
            images[14] = Image.createImage("/ui/break.png");
            images[15] = Image.createImage("/ui/que.png");
            images[17] = Image.createImage("/ui/help.png");
            images[18] = Image.createImage("/ui/miss.png");
            images[20] = Image.createImage("/ui/ch.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frame indices 18 to 21 each appear twice in the sequence.
        int[] frames = {18, 18, 19, 19, 20, 20, 21, 21};
        menuCursor = new Sprite2(images[9], 16, 32);
        menuCursor.setFrames(frames);
        // Y 66 is the first main-menu entry; keyPressed moves the cursor 24 pixels at a time
        // between 66 and 210.
        menuCursor.setPosition(154, 66);
        // Help text starts scrolling from near the bottom of its window.
        scrollY = 270;
    }

    /**
     * Starts run on a new thread; until it is called nothing is drawn and loading cannot progress.
     */
    public final void startLoop() {
        new Thread(this).start();
    }

    /**
     * Maps a key code to changes in state, the cursor, menuIndex and the static scroll and
     * settings fields; nothing is drawn here. Input is ignored once loading has begun. The codes
     * 50, 56, 52, 54 and 53 are Canvas.KEY_NUM2, 8, 4, 6 and 5, each paired with a negative device
     * key code.
     */
    public final void keyPressed(int i) {
        if (loading) {
            return;
        }

        if (state == 1) {

            // Up: the cursor stops at the top entry, Y 66.
            if (i == -1 || i == 50) {
                if (menuCursor.getY() > 66) {
                	menuCursor.translate(0, -24);
                }
            } else if (i == -2 || i == 56) {
                // Down: the cursor stops at the bottom entry, Y 210, which gives seven entries 24
                // pixels apart.
                if (menuCursor.getY() < 210) {
                	menuCursor.translate(0, 24);
                }
            } else if (i == -5 || i == 53) {
            	
            	//判断是否存在存档 
                if (menuCursor.getY() == 66) 
                {
                	// A new game loads no saved data.
                	midlet.loadSaved = false;
                }
                else if (menuCursor.getY() == 90) 
                {
                    try {
                        // Opening with createIfNecessary true makes an absent store look empty, so
                        // loadSaved becomes false instead of failing; on any exception loadSaved
                        // keeps its earlier value.
                        RecordStore record = RecordStore.openRecordStore("Game001", true);
                        if (record.getNumRecords() == 0) {
                        	midlet.loadSaved = false;
                        } else {
                        	midlet.loadSaved = true;
                        }
                        record.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                //判断菜单选择
                switch(menuCursor.getY())
                {
                //开始或读取游戏
	                case 66:
	                case 90:
	                	//关声音
	                	if (soundOn){
	                		try {
								GameMidlet.player.stop();
							} catch (MediaException e) {
								 e.printStackTrace();
							}
	                	}
	                	// From here run shows the loading bar, and keyPressed returns at once for
	                	// every key.
	                	loading = true;
	                	break;
	                	
	                	//到帮助
	                case 114:
	                	state = 3;
	                	break;
	                	
	                //到选项
	                case 138:
	                	state = 8;
	                	break;
	                
	                // State -100 makes run show the promo screen and then return to the main menu.
	                case 162:
	                	state = -100;
	                	break;
	                
	                //到关于
	                case 186:
	                	state = 2;
	                	break;
	                
	                //游戏退出
	                case 210:
	                	// State 101 makes run show the promo screen and then request exit.
	                	state = 101;
	                	break;
	                }
            
            }
            // Main-menu keys never reach the sound-prompt handling below.
            return;
        }
        //关于界面返回
        if (state == 2) {
            // Only the right soft key leaves the about page.
            if (i == -7) {
            	state = 1;
            }
        }
        //帮助菜单
        else if (state == 3) {
            // Up and down wrap menuIndex around 0 to 3, so up from 0 gives 3 and down from 3 gives
            // 0. Confirm, '5' or the left soft key opens page state 4 + menuIndex.
            if (i != -1 && i != 50) {
                if (i != -2 && i != 56) {
                    if (i == -5 || i == 53 || i == -6) {
                        switch (menuIndex) {
                        case 0:
                        	state = 4;
                            break;
                        case 1:
                        	state = 5;
                            break;
                        case 2:
                        	state = 6;
                            break;
                        case 3:
                        	state = 7;
                            break;
                        }
                    }
                } else if (++menuIndex > 3) {
                    menuIndex = 0;
                }
            } else if (--menuIndex < 0) {
                menuIndex = 3;
            }
            // Leaving the help menu resets the selection, so the menu opens on its first row next
            // time.
            if (i == -7) {
            	state = 1;
                menuIndex = 0;
            }
        } else if (state == 4 || state == 5 || state == 6 || state == 7) {
        	// Up and down change the scroll speed; the right soft key returns to the help menu
        	// with speed 1 and the text back at its start position.
        	adjustScrollSpeed(i);
            if (i == -7) {
            	state = 3;
                scrollSpeed = 1;
                scrollY = 270;
            }
        } else if (state == 8) {
        	handleSettingsKey(i);
            if (i == -7) {
            	state = 1;
                menuPos = 80;
                // run repositions the shared cursor on every settings frame, so on leaving it is
                // put back on the settings entry of the main menu, Y 138.
                menuCursor.setPosition(154, 138);
            }
        }
        // This check runs before the soft-key block below, so the key that answers the sound
        // prompt does not also leave state 0; the next key of any kind opens the main menu.
        if (state == 0 && !inMenu) {
            state = 1;
        }
        // Sound prompt: the left soft key turns sound on and the right soft key turns it off, and
        // both count only after the splash while the prompt shows.
        if (i == -6){
        	if (!splash){
        		if (inMenu) {
                    soundOn = true;
                    GameMidlet.playMusic();
                    inMenu = false;
                }
        	}
        } else if(i == -7){
        	    if (!splash){
        	        if (inMenu) {
        	        	soundOn = false;
        	        	GameMidlet.playMusic();
        	            inMenu = false;
        	        }
        	    }
        }
    }

    /**
     * Draws the contact block in dark red one pixel down and right, then in white on top, which
     * gives a drop shadow.
     */
    static void drawContact(Graphics g){
        g.setColor(0x330000);
        drawContactText(g, 88 + 1, 23 + 1);
        g.setColor(0xFFFFFF);
        drawContactText(g, 88, 23);
    }

    /**
     * Centers six lines on x = i + 32 starting at y = j + 50, one row every font height plus 4;
     * the shifts by 1 and 2 multiply by 2 and 4. With i = 88 the center is x 120, the middle of
     * the 240-pixel screen.
     */
    private static void drawContactText(Graphics g, int i, int j) {
    	i += 32;
    	j += 50;
        g.drawString("运营:示例发行",  i,  j, Graphics.TOP | Graphics.HCENTER);
        g.drawString("开发:示例游戏", i,  j + (GameMidlet.font.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);
        g.drawString("<客服电话>",     i,  j + ((GameMidlet.font.getHeight() + 4) << 1), Graphics.TOP | Graphics.HCENTER);
        g.drawString("000-12345678",  i,  j + (GameMidlet.font.getHeight() + 4) * 3, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<客服邮箱>",     i,  j + ((GameMidlet.font.getHeight() + 4) << 2), Graphics.TOP | Graphics.HCENTER);
        g.drawString("service@game.example",i,  j + (GameMidlet.font.getHeight() + 4) * 5, Graphics.TOP | Graphics.HCENTER);

    }
    
    /**
     * Draws the panel clipped to 173 by 220 at (32, 50), resets the clip to the full 240 by 320
     * screen, then draws four labels 18 pixels apart.
     */
    static void drawMainMenu(Graphics g) {
        g.drawImage(titleBanner, 58, 55, 20);
        
        g.setClip(32, 50, 173, 220);
        g.drawImage(panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320);
        
        //剧情按钮
        g.drawImage(newGameLabel, 95, 126, 20);

        //玩法按钮
        g.drawImage(continueLabel, 95, 144, 20);

        //操作按钮
        g.drawImage(optionsLabel, 95, 162, 20);

        //制作人员按钮
        g.drawImage(aboutLabel, 95, 180, 20);
        
    }

    /**
     * Draws the settings layout at panel coordinates, using the same clip windows as run's
     * settings state to pick the toggle half and the volume digit.
     */
    static void drawSettings(Graphics g)
    {
        g.setClip(32, 50, 173, 220);
        g.drawImage(panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320);
        g.drawImage(settingsTitle, 58, 55, 20);
        g.drawImage(soundLabel, 107, 143, 20);
        g.drawImage(arrowDown, 90, 163, 20);
        g.drawImage(arrowUp, 90, 142, 20);
        g.drawImage(backButton, 52, 248, 20);

        g.setClip(144, 143, 13, 13);
        if (soundOn) {
            g.drawImage(toggleOff, 144, 143, 20);
        } else {
            g.drawImage(toggleOff, 131, 143, 20);
        }

        g.setClip(147, 165, 7, 10);
        // x = 147 - 7 * volumeLevel; with volumeLevel 3 the strip starts at x 126, so its pixels
        // 21 to 27 land inside the window at 147 to 153.
        g.drawImage(volumeDigits, 115 - (7 * volumeLevel) + 32, 165, 20);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Up or down flips menuPos between the sound row, 80, and the volume row, 101. Left and right
     * step the volume on the volume row and toggle sound on the sound row, with both directions
     * toggling the same way.
     */
    static void handleSettingsKey(int key)
    {
        switch (key) {
            case -2:
            case -1:
            case 50:
            case 56:
            	if (menuPos == 80) {
                    menuPos = 101;
                }else{
                    menuPos = 80;
                }
               break;

            case -3:
            case 52:
            	if (menuPos == 101) {
                    volumeLevel--;
                    if (volumeLevel < 1) {
                        volumeLevel = 1;
                    }
                    // Level 1 maps to 20 and level 9 to 100, the top of VolumeControl's 0 to 100
                    // range.
                    GameMidlet.volumeControl.setLevel((volumeLevel + 1) * 10);
                }
                if (menuPos == 80) {
                    if (soundOn) {
                        soundOn = false;
                        try {
							GameMidlet.player.stop();
						} catch (MediaException e) {
							 e.printStackTrace();
						}
                    } else {
                        soundOn = true;
                        GameMidlet.playMusic();
                    }
                }
                break;

            case -4:
            case 54:
            	if (menuPos == 101) {
                    volumeLevel++;
                    if (volumeLevel > 9) {
                        volumeLevel = 9;
                    }
                    GameMidlet.volumeControl.setLevel((volumeLevel + 1) * 10);
                }
                if (menuPos == 80){
                	 if (soundOn) {
                     	soundOn = false;
                         try {
                         	GameMidlet.player.stop();
                 		} catch (MediaException e) {
                 			 e.printStackTrace();
                 		}
                      } else {
                        soundOn = true;
                        GameMidlet.playMusic();
                     }
                }
                 break;
        }
    }

    /**
     * The down keys slow the scroll and the up keys speed it up, clamped to 1 to 5 pixels per
     * frame.
     */
    static void adjustScrollSpeed(int key){
        if (key == -2 || key == 56) {
            scrollSpeed--;
            if (scrollSpeed < 1) {
                scrollSpeed = 1;
            }
        } else if (key == -1 || key == 50) {
            scrollSpeed++;
            if (scrollSpeed > 5) {
                scrollSpeed = 5;
            }
        }
    }

    /**
     * Panel version of a help text page. q of 1, 2 or 3 picks the label and the start offset, text
     * wraps once x reaches 150 pixels, and at the '*' the scroll restarts from 195 if the last
     * line has risen to 10 or less.
     */
    static void drawTextPage(Graphics g, int p, int q)
    {
    	int x = 0;
        int y = 0;
        
        g.setClip(32, 50, 173, 220);
        g.drawImage(panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320);
        
        g.setColor(0xffffff);
        // The scroll step is applied before drawing, so each call moves the text up by
        // scrollSpeed.
        scrollY -= scrollSpeed;
        if (q == 1) {
        	g.drawImage(newGameLabel, 58, 55, 20);
            textStart = 0;
            textEnd = 999;
        } else if (q == 2) {
        	g.drawImage(continueLabel, 58, 55, 20);
            textStart = 288;
            textEnd = 999;
        } else if (q == 3) {
        	g.drawImage(optionsLabel, 58, 55, 20);
            textStart = 575;
            textEnd = 999;
        }
        g.setClip(35, 70 + 1, 170, 160 + 3);
        for (int pos = textStart; pos < textEnd; pos++) {
            // '*' 为段落结束标记
            if (story.charAt(pos) == '*'){
                // scrollY + y is the Y of the last line drawn; once it has risen to 10 or less the
                // whole segment is gone, and scrolling starts again.
                if (scrollY + y <= 10){
                    scrollY = 270 - 75;
                }
                return;
            }
            
        
            g.drawChar(story.charAt(pos), x + 32 + 5, y + scrollY + 45 + 5, 20);
            x += GameMidlet.font.charWidth(story.charAt(pos));
            // Wraps to a new row, one font height plus 4 lower, once the line width reaches 150
            // pixels.
            if (x >= 210 - 60){
                x = 0;
                y += GameMidlet.font.getHeight() + 4;
            }
            
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Scrolls the credits inside the panel's text window and starts them over once scrollY has
     * fallen to -500.
     */
    static void drawCredits(Graphics g) {
    	g.setClip(32, 50, 173, 220);
        g.drawImage(panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320);
        
        g.drawImage(aboutLabel, 58, 55, 20);
        scrollY -= scrollSpeed;
        g.setClip(35, 70 + 1, 170, 160 + 3);
        // This loop restarts at 195, matching drawTextPage's lower panel.
        if (scrollY <= -500){
            scrollY = 270 - 75;
        }
        g.setColor(0x330000);
        drawCreditsText(g, 88 + 1, scrollY + 45 + 5 + 1);
        g.setColor(0xFFFFFF);
        drawCreditsText(g, 88, scrollY + 45 + 5);
        
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws twenty centered rows on x = i + 32 from y = j + 50, one row every font height plus 4;
     * callers draw it twice to get the shadow.
     */
    static void drawCreditsText(Graphics g, int i, int j) {
    	i += 32;
    	j += 50;
        g.drawString("<总监制>",     i,  j, Graphics.TOP | Graphics.HCENTER);
        g.drawString("孙浩然",     i,  j + (GameMidlet.font.getHeight() + 4),     Graphics.TOP | Graphics.HCENTER);
        g.drawString("<视觉设计>", i,  j + ((GameMidlet.font.getHeight() + 4) << 1), Graphics.TOP | Graphics.HCENTER);
        g.drawString("ZZ 孙浩然 陈雨",    i,  j + (GameMidlet.font.getHeight() + 4) * 3, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<程序设计>",     i,  j + ((GameMidlet.font.getHeight() + 4) << 2), Graphics.TOP | Graphics.HCENTER);
        g.drawString("孙浩然 杨帆 黄涛",  i,  j + (GameMidlet.font.getHeight() + 4) * 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString("林海峰 何俊杰",  i,  j + (GameMidlet.font.getHeight() + 4) * 6, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<美术人员>", i,  j + (GameMidlet.font.getHeight() + 4) * 7, Graphics.TOP | Graphics.HCENTER);
        g.drawString("ZZ 胡家豪", i,  j + ((GameMidlet.font.getHeight() + 4) << 3), Graphics.TOP | Graphics.HCENTER);
        g.drawString("吴凯 徐斌", i,  j + (GameMidlet.font.getHeight() + 4) * 9, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<策划文案>", i,  j + (GameMidlet.font.getHeight() + 4) * 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString("陈雨",     i,  j + (GameMidlet.font.getHeight() + 4) * 11, Graphics.TOP | Graphics.HCENTER);
        g.drawString("朱琳 高雪", i,  j + (GameMidlet.font.getHeight() + 4) * 12, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<游戏配乐>", i,  j + (GameMidlet.font.getHeight() + 4) * 13, Graphics.TOP | Graphics.HCENTER);
        g.drawString("晨星声工坊",     i,  j + (GameMidlet.font.getHeight() + 4) * 14, Graphics.TOP | Graphics.HCENTER);
        g.drawString("<测试人员>", i,  j + (GameMidlet.font.getHeight() + 4) * 15, Graphics.TOP | Graphics.HCENTER);
        g.drawString("罗洋 梁静宜",     i,  j + ((GameMidlet.font.getHeight() + 4) << 4), Graphics.TOP | Graphics.HCENTER);
        g.drawString("示例游戏",  i,  j + (GameMidlet.font.getHeight() + 4) * 17, Graphics.TOP | Graphics.HCENTER);
        g.drawString("示例出品", i,  j + (GameMidlet.font.getHeight() + 4) * 18, Graphics.TOP | Graphics.HCENTER);
        g.drawString("2008版权所有",     i,  j + (GameMidlet.font.getHeight() + 4) * 19, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Drops the references to the two splash logos and to the random generator.
     */
    public final void releaseImages() {
        images[0] = null;
        images[1] = null;
        random = null;
    }

    /**
     * nextInt() % 3 lies between -2 and 2 because Java keeps the sign of the dividend, so the
     * absolute value is 0, 1 or 2.
     */
    private int nextRandom() {
        return Math.abs(random.nextInt() % 3);
    }

    /**
     * Each pass checks for exit, sleeps 33 ms, draws one screen and flushes it. The screen is
     * chosen in this order: loading, splash, sound prompt, then state. The loop ends when exit is
     * requested or when loading finishes and the game starts.
     */
    public final void run() {

        while (running) {
            // An exit request is handled before the sleep, so the midlet is destroyed on the pass
            // after the promo frame.
            if (exitRequested) {
                running = false;
                if (soundOn) {
                    GameMidlet.player.close();
                }
                midlet.notifyDestroyed();
            }
            if (!running) {
                break;
            }
            try {
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (loading) {
                // The first loading frame frees every menu image and the cursor and loads only the
                // two loading-bar images, so no menu state can be drawn after this point.
                if (!imagesLoaded) {
                    for (int idx = 0; idx < images.length; idx++) {
                        images[idx] = null;
                    }
                    menuCursor = null;
                    try {
                        images[0] = Image.createImage("/menu/load1.png");
                        images[1] = Image.createImage("/menu/load2.png");
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                    imagesLoaded = true;
                }
                Graphics g = graphics;
                // Progress grows by 0 to 2 per frame, about 1 on average, so the bar takes roughly
                // 167 frames, about 5.5 s at 33 ms per sleep.
                loadProgress += nextRandom();
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(images[0], 32, 126, 20);
                // Clipping the second image to loadProgress pixels wide reveals it from left to
                // right over the first.
                g.setClip(32, 126, loadProgress, 70);
                g.drawImage(images[1], 32, 126, 20);
                g.setClip(0, 0, 240, 320);
                // Past 167 the loop stops and the midlet starts the game; this last frame is still
                // flushed.
                if (loadProgress > 77 + 90){
                	this.running = false;
                	midlet.startGame();
                }
                // The flag limits prepareGame to one call, made at progress 60 to 80, well before
                // startGame at 168.
                if (!loadNotified && loadProgress > loadTarget){
                	this.midlet.prepareGame();
                	loadNotified = true;
                }
            } else if (splash) {
                splashTimer++;
                // Each logo stays for 30 frames, about a second at 33 ms sleeps.
                if (splashTimer >= 0 && splashTimer < 30) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(images[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                } else if (splashTimer >= 30 && splashTimer < 60) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(images[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                	// After 60 frames the splash ends, and the next frame shows the sound prompt
                	// because inMenu is still true.
                	splash = false;
                }
            } else if (inMenu){
            	// The sound prompt is redrawn each frame until keyPressed clears inMenu with a
            	// soft key.
            	graphics.drawImage(images[3], 0, 0, 20);
            	graphics.drawImage(images[4], 3, 150, 20);
            	graphics.drawImage(images[6], 200, 296, 20);
            	graphics.drawImage(images[5], 11, 296, 20);
            } else {
                Graphics g = graphics;
                frame:
                switch (state) {
                case 0:
                    g.drawImage(images[2], 0, 0, 20);
                    // Nine-frame blink: blinkFrame runs from 1 to 9, the prompt shows for 1 to 4
                    // and is hidden for 5 to 9, then the counter drops back to 0.
                    blinkFrame++;
                    if (blinkFrame > 0 && blinkFrame <= 4){
                        g.drawImage(images[7], 153, 285, 20);
                    }
                    if (blinkFrame > 8 ) {
                        blinkFrame = 0;
                    }
                    break;

                case 1:
                    g.drawImage(images[8], 0, 0, 20);
                    // The cursor animates and is drawn wherever keyPressed last moved it.
                    menuCursor.nextFrame();
                    menuCursor.draw(g);
                    break;

                case 2:
                    g.drawImage(images[10], 0, 0, 20);
                    g.drawImage(panelBackground, 3, 3, 20);
                    g.drawImage(images[12], 26, 5, 20);
                    g.drawImage(images[13], 6, 4, 20);
                    g.drawImage(images[14], 200, 296, 20);
                    drawContact(g);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Restores the full clip, which a text frame ending at '*' leaves narrowed
                    // because break frame skips the reset after the text loop.
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(images[10], 0, 0, 20);
                    g.drawImage(images[17], 6, 4, 20);
                    g.drawImage(images[14], 200, 296, 20);

                    if (state == 3){
                        g.drawImage(images[15], 11, 296, 20);
                        g.drawImage(images[18], 54, 103, 20);
                        g.drawImage(titleBanner, 26, 5, 20);
                        g.drawImage(panelBackground, 3, 3, 20);
                        g.drawImage(newGameLabel, 95, 126, 20);
                        g.drawImage(continueLabel, 95, 144, 20);
                        g.drawImage(optionsLabel, 95, 162, 20);
                        g.drawImage(aboutLabel, 95, 180, 20);
                        // With menuIndex 2 the marker sits at 78 + 36 + 50 = 164, two pixels below
                        // the third label at 162.
                        g.drawImage(images[20], 75, 78 + menuIndex * 18 + 50, 20);
                    }
                    else if(state == 7){
                        g.drawImage(startButton, 20, 298, 20);
                    	g.drawImage(panelBackground, 3, 3, 20);
                        g.drawImage(aboutLabel, 26, 5, 20);
                        scrollY -= scrollSpeed;
                        g.setClip(3, 21, 170, 263);
                        // After the credits scroll up to -500 they start again at 270.
                        if (scrollY <= -500){
                            scrollY = 270;
                        }
                        g.setColor(0x330000);
                        drawCreditsText(g, 88 + 1, scrollY + 1);
                        g.setColor(0xFFFFFF);
                        drawCreditsText(g, 88, scrollY);
                        g.setClip(0, 0, 240, 320);
                    }
                    else{
                        g.drawImage(startButton, 20, 298, 20);
                        // States 4, 5 and 6 give topics 1, 2 and 3; state 7 is handled above.
                        int topic = state - 3;
                        //绘制剧情
                        int textX = 5;
                        int lineY = 0;
                        int charX = 0;
                        g.drawImage(panelBackground, 3, 3, 20);
                        g.setColor(0xffffff);
                        scrollY -= scrollSpeed;
                        if (topic == 1) {
                        	g.drawImage(newGameLabel, 26, 5, 20);
                            textStart = 0;
                            textEnd = 999;
                        } else if (topic == 2) {
                        	g.drawImage(continueLabel, 26, 5, 20);
                            textStart = 288;
                            textEnd = 999;
                        } else if (topic == 3) {
                        	g.drawImage(optionsLabel, 26, 5, 20);
                            textStart = 575;
                            textEnd = 999;
                        }
                        g.setClip(3, 21, 240, 250 + 13);
                        for (int pos = textStart; pos < textEnd; pos++) {
                            // '*' 为段落结束标记
                            if (story.charAt(pos) == '*') {
                                // lineY + scrollY is the last line drawn; once it reaches -20 or
                                // above, the segment has scrolled fully out and restarts at 270.
                                if (scrollY + lineY <= -20) {
                                    scrollY = 270;
                                }
                                // Leaves the whole switch at once; the clip is restored at the
                                // start of the next help frame.
                                break frame;
                            }
                            g.drawChar(story.charAt(pos), charX + textX, lineY + scrollY, 20);
                            charX += GameMidlet.font.charWidth(story.charAt(pos));
                            // Wraps to a new row, one font height plus 4 lower, once the line
                            // width reaches 210 pixels.
                            if (charX >= 210) {
                                charX = 0;
                                lineY += GameMidlet.font.getHeight() + 4;
                            }
                        }
                        g.setClip(0, 0, 240, 320);
                    }
                    break;
                case 8:
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(images[10], 0, 0, 20);
                    g.drawImage(images[17], 6, 4, 20);
                    g.drawImage(images[18], 54, 103, 20);
                    g.drawImage(images[14], 200, 296, 20);
                    g.drawImage(panelBackground, 3, 3, 20);
                    g.drawImage(settingsTitle, 26, 5, 20);
                    g.drawImage(soundLabel, 107, 143, 20);
                    g.drawImage(arrowDown, 90, 163, 20);
                    g.drawImage(arrowUp, 90, 142, 20);
                    g.drawImage(backButton, 20, 298, 20);
                    g.setClip(144, 143, 13, 13);

                    if (soundOn) {
                        g.drawImage(toggleOff, 144, 143, 20);
                    } else {
                        g.drawImage(toggleOff, 131, 143, 20);
                    }

                    g.setClip(147, 165, 7, 10);
                    // Uses the same offset as drawSettings, 115 + 72 - 40 = 147 minus 7 *
                    // volumeLevel, so the same digit cell falls in the window.
                    g.drawImage(volumeDigits, 115 - (7 * volumeLevel) + 72 - 40, 165, 20);

                    g.setClip(0, 0, 240, 320);
                    // Places the cursor at x 72, on Y 130 for the sound row or Y 151 for the
                    // volume row.
                    menuCursor.setPosition(154 - 82, menuPos + 50);
                    menuCursor.nextFrame();
                    menuCursor.draw(g);
                    break;

                //退出游戏
                case 101:
                	PromoScreen.show(this.midlet, this, "YOUR_APP_ID", "仙魔劫-背叛", "10", 240, 320, -6, -7);
                	// The flag set here makes the next pass of the loop close the player and
                	// destroy the midlet.
                	exitRequested = true;
                	break;
                   
                case -100:
                	// Shows the promo screen and returns to the main menu on the same frame.
                	PromoScreen.show(this.midlet, this, "YOUR_APP_ID", "仙魔劫-背叛", "10", 240, 320, -6, -7);
                	//回到主菜单
                	state = 1;
                    break;
                }
            }
            // Pushes this frame's off-screen drawing to the display.
            this.flushGraphics();
        }
    }
}
