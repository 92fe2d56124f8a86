/*
 * Runs the whole game on one full-screen GameCanvas. run() loops with a 33 ms pause per frame,
 * painting every live layer into the off-screen buffer in a fixed back-to-front order and then
 * flushing it: loading bar, intro story, map, battle, wipe, cutscene, dialog, menu, shop panels,
 * confirm box and encounter flash. keyPressed hands each key to the topmost live layer, and each
 * layer exists only while its field is non-null, so opening or closing one is a field assignment.
 * startBattle copies the map state into the saved fields and frees the map, endBattle rebuilds the
 * map from them, and a continued game fills the same fields through SaveManager. The chapter
 * counter, raised by startCutscene, decides what happens when a cutscene finishes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * Most fields are package-visible because the panels, dialogs and screens built here are given
 * this object and change its flags and fields directly, as the panel.host, panel.game and
 * screen.game paths in keyPressed and run show.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Supplies music playback, the exit call and the loadSaved flag that picks the constructor's
     * continue path.
     */
    GameMidlet midlet;
    /**
     * The GameCanvas off-screen buffer; everything is drawn here and reaches the display only when
     * flushGraphics runs at the end of each frame.
     */
    private Graphics canvasGraphics;
    /**
     * Intro story shown before loading. While it is non-null it takes every key ahead of the
     * confirm box, menu and actor, and the first loading frame nulls it.
     */
    private StoryScene storyScene;
    /**
     * Dialog layer. changeDialog swaps it, the end of a cutscene releases it, and while a cutscene
     * is live it alone receives keys.
     */
    DialogBox messageBox;
    /**
     * While true, run draws the loading bar instead of the intro story and builds the new game
     * once the bar passes 167.
     */
    public boolean loading;
    /**
     * The hero actor; its animator holds the on-map position and facing. It is null during a
     * battle, so code that can run then checks it first.
     */
    NpcActor stageState;
    /**
     * Current map; null during a battle and after the ending begins.
     */
    MapScene stage;
    private StoryScene2 cutscene;
    /**
     * Counts started cutscenes. It picks the post-cutscene action in run, the entry override in
     * endBattle, the mission image name and the length of the tab 0 cycle.
     */
    public int chapter = 0;
    UiManager menu;
    Image talkImage;
    BattleScreen battle;
    Random random;
    SkillInfoPanel skillPanel;
    CraftPanel craftPanel;
    SellPanel sellPanel;
    GemInlayScreen gemScreen;
    EnhanceScreen enhanceScreen;
    ConfirmDialog confirmDialog;
    /**
     * When set, endBattle leaves the hero where the rebuilt map places him; a cutscene ending at
     * chapter 4 clears it.
     */
    public boolean keepHeroPosition;
    public boolean gotSmithParcel;
    public boolean map5Visited;
    /**
     * When set, endBattle restores neither map offset nor hero position; cutscenes ending at
     * chapter 9 or 10 clear it.
     */
    public boolean keepMapOffset;
    public boolean finalStage;
    public boolean npc4EventDone;
    int expRate = 1;
    boolean[] openedBoxes = new boolean[28];
    /**
     * Shown on the ending's results page.
     */
    int playTime;
    /**
     * Frames walked on a field map since the last encounter roll.
     */
    private int encounterTimer;
    /**
     * The saved fields form one snapshot of the map and hero, written by startBattle or by
     * SaveManager.loadGame and read back by endBattle or by the constructor's continue path.
     */
    int savedMapId;
    int savedEntry;
    int savedOffsetX;
    int savedOffsetY;
    byte difficulty;
    int savedEventState = 0;
    boolean savedEventActive;
    int savedNpcState;
    int savedHeroX;
    int savedHeroY;
    int savedHeroDir;
    /**
     * True from startBattle until endBattle has rebuilt the map.
     */
    boolean inBattle;
    /**
     * While true, the treasure box message is drawn and keys can only dismiss it.
     */
    boolean showingMapText;
    /**
     * Set when a shop or craft panel closes, so later keys stop after the map's handler and never
     * reach the dialog, menu or actor.
     */
    boolean dialogueActive;
    /**
     * Two-stage curtain transition. When it finishes it requests exit, and while it is non-null
     * keys are ignored.
     */
    WipeScreen wipe;
    boolean frozen;
    /**
     * Paired with confirmDialog; it routes keys to the confirm box once the box is open.
     */
    boolean confirmOpen;
    private Image loadBar;
    private Image loadFill;
    /**
     * Width in pixels of the visible part of the loading fill.
     */
    private int loadProgress = 0;
    /**
     * Makes run spend one frame loading the bar images before it starts drawing them.
     */
    private boolean loadImagesPending = true;
    /**
     * Condition of the run loop; cleared only on exit, after which hideNotify does nothing.
     */
    private boolean running = true;
    /**
     * Checked every frame; it ends the loop, releases everything and hands control to the midlet.
     */
    boolean exitRequested;
    /**
     * Set when a cutscene finishes; run then releases the cutscene and dialog and acts on chapter.
     */
    boolean sceneDone;
    /**
     * Open state of the pause menu. While true, the actor gets no keys and run draws the menu.
     */
    boolean menuOpen = false;
    /**
     * Switches run to the ending screen and keyPressed to the ending controls.
     */
    boolean ending;
    private boolean endingStarted;
    private PrologueScreen endingScreen;
    /**
     * Set when a random encounter fires. It blocks all keys and drives the white flash that leads
     * into startBattle.
     */
    boolean cutscenePlaying;
    /**
     * Frames into the encounter flash, 1 to 8.
     */
    private byte flashCounter;

    /**
     * Stops the shared player when the canvas is hidden, so music does not keep playing behind
     * another screen. Once the loop has ended nothing is done, and a MediaException is only
     * printed.
     */
    protected final void hideNotify() {
        if (!running) {
            return;
        }
        if (Assets.soundOn) {
            try {
                GameMidlet.player.stop();
                return;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the music when the canvas becomes visible again, unless sound is off.
     */
    protected final void showNotify() {
        if (Assets.soundOn) {
            GameMidlet.playMusic();
        }
    }

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased. The talk image is
     * loaded once; if that fails, talkImage stays null.
     */
    public GameScreen(GameMidlet midlet) {
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
        random = new Random();
        try {
            talkImage = Image.createImage("/herd/talk.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getGraphics on a GameCanvas returns its off-screen buffer, so the font set here applies
        // to all later drawing through canvasGraphics.
        canvasGraphics = getGraphics();
        canvasGraphics.setFont(GameMidlet.font);
        // When continuing, the actor and menu exist before the save is read, and the actor's
        // animator is used straight after it, so createActor must come first. The map fields are
        // set from the saved values before loadScene is called with -1 as its entry, whereas
        // endBattle passes the saved entry.
        if (midlet.loadSaved) {
            createActor();
            menu = new UiManager(this);
            SaveManager saveManager = new SaveManager(this);
            saveManager.loadGame();
            stage = new MapScene(savedMapId, savedEntry, this);
            stage.sceneId = savedMapId;
            stage.sceneVariant = savedEntry;
            stageState.animator.setPosition(savedHeroX, savedHeroY);
            stageState.animator.setFrame(savedHeroDir);
            stage.mode = difficulty;
            stage.layerType = savedEventState;
            stage.flagAlt = savedEventActive;
            stage.cameraOffset = savedNpcState;
            stage.posX = savedOffsetX;
            stage.posY = savedOffsetY;
            stage.loadScene(savedMapId, -1);
            // Music follows the saved map: 1, 3 and 21 to 25 play "cz", 5, 7 and 9 play "sl", and
            // the odd maps 11 to 19 play "dx". Any other map starts no music here.
            switch (savedMapId) {
                case 1:
                case 3:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    midlet.playMusic("cz", true);
                    return;
                case 5:
                case 7:
                case 9:
                    midlet.playMusic("sl", true);
                    return;
                case 11:
                case 13:
                case 15:
                case 17:
                case 19:
                    midlet.playMusic("dx", true);
                    break;
                default:
                    break;
            }
            return;
        }
        // New game: only the first dialog and the intro story exist now. The actor, menu and map
        // are built in run when the loading bar completes.
        messageBox = new DialogBox(0);
        storyScene = new StoryScene(this);
    }

    // Stores the map state and switches to the battle screen
    private void startBattle() {
        // Raised first, so it already reads true while the map and actor are torn down below.
        inBattle = true;
        savedMapId = stage.sceneId;
        savedEntry = stage.sceneVariant;
        savedOffsetX = stage.posX;
        savedOffsetY = stage.posY;
        difficulty = stage.mode;
        savedEventState = stage.layerType;
        savedEventActive = stage.flagAlt;
        savedNpcState = stage.cameraOffset;
        savedHeroX = stageState.animator.getX();
        savedHeroY = stageState.animator.getY();
        savedHeroDir = stageState.animator.getDirection();
        // Everything needed later has been copied, so the map, menu images and actor can go. The
        // actor becomes null, which is why keyReleased and the final actor step of keyPressed test
        // it first.
        stage.unloadScene();
        menu.unloadImages();
        stage = null;
        stageState.release();
        stageState = null;
        // Asks the VM to reclaim the map graphics before BattleScreen loads its own.
        System.gc();
        battle = new BattleScreen(this);
    }

    public final void endBattle() {
        // Any party member at 0 HP or below leaves the battle with 1 HP. Indices 0 to 2 are
        // touched, so menu.menu.hp must hold at least three entries.
        for (int index = 0; index < 3; index++) {
            if (menu.menu.hp[index] <= 0) {
                menu.menu.hp[index] = 1;
            }
        }
        // The battle is torn down and collection requested before the actor and menu images are
        // loaded again. The actor is recreated before the map so that stageState.animator exists
        // when the hero is placed below.
        battle.releaseResources();
        battle = null;
        System.gc();
        createActor();
        menu.loadImages();
        // Some chapters return the hero through an entry other than the saved one. Chapters 3 and
        // 18 use entry 2 and chapter 9 uses entry 3, while chapter 19 keeps the saved entry and
        // sets finalStage.
        if (chapter == 3) {
            savedEntry = 2;
        } else if (chapter == 9) {
            savedEntry = 3;
        } else if (chapter == 18) {
            savedEntry = 2;
        } else if (chapter == 19) {
            finalStage = true;
        }
        // Unlike the constructor's continue path, mode and flagAlt are not copied back, so they
        // keep whatever values the new MapScene gives them.
        stage = new MapScene(savedMapId, savedEntry, this);
        stage.sceneId = savedMapId;
        stage.sceneVariant = savedEntry;
        stage.layerType = savedEventState;
        stage.cameraOffset = savedNpcState;
        stage.loadScene(savedMapId, savedEntry);
        // The offsets are written after loadScene(), so they replace whatever it left. With
        // keepMapOffset set, neither the offsets nor the hero position are restored.
        // keepHeroPosition alone skips only the hero.
        if (!keepMapOffset) {
            stage.posX = savedOffsetX;
            stage.posY = savedOffsetY;
        }
        if (!keepHeroPosition && !keepMapOffset) {
            stageState.animator.setPosition(savedHeroX, savedHeroY);
            stageState.animator.setFrame(savedHeroDir);
        }
        inBattle = false;
        // The current track restarts once the map is back.
        GameMidlet.playMusic();
    }

    /**
     * type becomes the panel's level, which keyPressed reads to choose the scroll step and the map
     * script run on close.
     */
    public final void openBuyPanel(int type) {
        skillPanel = new SkillInfoPanel(this, type);
    }

    /**
     * Ignored while a battle is running.
     */
    public final void openSellPanel() {
        if (BattleScreen.isRunning()) {
            return;
        }
        sellPanel = new SellPanel(this);
    }

    /**
     * The counter rises after the scene is created, so when that scene finishes, run's sceneDone
     * handling sees the new value. For example, the third call leaves chapter at 3, and that
     * scene's end starts a battle.
     */
    public final void startCutscene(int id) {
        cutscene = new StoryScene2(id, this);
        chapter++;
    }

    /**
     * Closing runs before opening, so passing both flags replaces the box. Ignored during a
     * battle.
     */
    public final void changeDialog(int id, boolean closeCurrent, boolean openNew) {
        if (BattleScreen.isRunning()) {
            return;
        }
        if (closeCurrent) {
            messageBox.release();
            messageBox = null;
        }
        if (openNew) {
            messageBox = new DialogBox(id);
        }
    }

    /**
     * A key goes to the first active layer in this order, and most layers return so later ones
     * never see it. The map is the exception: after stage.handleKey the chain continues to
     * dialogueActive, dialog, scene, confirm, menu and actor. Codes 50, 52, 53, 54 and 56 are the
     * MIDP digit keys 2, 4, 5, 6 and 8. Each is handled together with a negative code: -1, -3, -5,
     * -4 and -2.
     */
    protected final void keyPressed(int keyCode) {
        // During the encounter flash no key is handled.
        if (cutscenePlaying) {
            return;
        }
        // The ending screen owns the keys, and states 2 and 4 take none.
        if (ending) {
            if (endingScreen != null) {
                PrologueScreen screen = endingScreen;
                switch (screen.state) {
                    case 0:
                        // In the scrolling text, the down keys slow it and the up keys speed it,
                        // keeping speed between 1 and 5 pixels per frame; -7 moves on to the
                        // choice page.
                        if (keyCode != -2 && keyCode != 56) {
                            if ((keyCode == -1 || keyCode == 50) && ++screen.speed > 5) {
                                screen.speed = 5;
                            }
                        } else if (--screen.speed < 1) {
                            screen.speed = 1;
                        }
                        if (keyCode == -7) {
                            screen.state = 1;
                            return;
                        }
                        break;
                    case 1:
                        // On the choice page, -6 starts the save bar of state 2, and -7 leads to
                        // state 5 only when gameOver is set.
                        if (keyCode == -6) {
                            screen.state = 2;
                            return;
                        }
                        if (keyCode == -7 && screen.gameOver) {
                            screen.state = 5;
                            return;
                        }
                        break;
                    case 3:
                    case 5:
                        // From the results page or state 5, -6 starts the credits at y 195.
                        if (keyCode == -6) {
                            screen.state = 4;
                            screen.textY = 195;
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // Both frozen and a stopped loop swallow every key.
        if (frozen) {
            return;
        }
        if (!running) {
            return;
        }
        // While map text shows, only the 5-keys count, and only once treasureBox.done is set.
        if (showingMapText) {
            if ((keyCode == -5 || keyCode == 53) && this.stage.treasureBox.done) {
                showingMapText = false;
            }
            return;
        }
        // While a cutscene runs, keys only advance its dialog; if there is none they are dropped.
        if (cutscene != null) {
            if (messageBox != null) {
                messageBox.keyPressed(keyCode);
            }
            return;
        }
        // Shop panel opened by openBuyPanel. While its message shows, every key is ignored.
        // Otherwise the 5 keys toggle selection, -6 shows the message, and the up and down keys
        // move only while nothing is selected.
        if (this.skillPanel != null) {
            SkillInfoPanel panel = this.skillPanel;
            if (!panel.showMessage) {
                if (keyCode != -1 && keyCode != 50) {
                    if (keyCode != -2 && keyCode != 56) {
                        if (keyCode == -5 || keyCode == 53) {
                            if (!panel.selected) {
                                panel.selected = true;
                                return;
                            }
                            panel.selected = false;
                            return;
                        }
                        if (keyCode == -6) {
                            panel.showMessage = true;
                            return;
                        }
                        // Closing drops the panel's image references, runs map script 9 for type 1
                        // and 11 otherwise, and sets dialogueActive so later keys stop after the map.
                        // current and panel are the same object here.
                        if (keyCode == -7) {
                            GameScreen game = panel.host;
                            SkillInfoPanel current = game.skillPanel;
                            for (int index = 0; index < current.images.length; index++) {
                                current.images[index] = null;
                            }
                            game.skillPanel = null;
                            if (panel.level == 1) {
                                panel.host.stage.dialogue.loadDialogue(9);
                            } else {
                                panel.host.stage.dialogue.loadDialogue(11);
                            }
                            panel.host.stage.dialogueOpen = true;
                            panel.host.dialogueActive = true;
                            return;
                        }
                    } else if (!panel.selected && panel.canScrollDown) {
                        // The highlight walks down the visible rows. On the last one (visibleRows / 2
                        // - 1), the list scrolls up 26 px instead. Either way cursor rises by one
                        // per press, so cursor, selectedRow and scrollY stay in step.
                        if (panel.selectedRow == panel.visibleRows / 2 - 1) {
                            panel.scrollY -= 26;
                            panel.cursor++;
                        }
                        // The bar moves a fixed step per press for each panel type. It is pinned
                        // to 112 when cursor reaches the last position for that type (13, 15 or 6),
                        // so the rounded step never leaves it short of the bottom.
                        if (panel.level == 1) {
                            // With level 1, twelve steps of 9 px reach 108, so the pin supplies
                            // the last 4 px. Levels 4 and 5 reach 110 after five steps of 22.
                            panel.scrollBarY += 9;
                            if (panel.cursor + 1 == 13) {
                                panel.scrollBarY = 112;
                            }
                        } else if (panel.level != 4 && panel.level != 5) {
                            // Other levels use 8 px, and fourteen steps give exactly 112.
                            panel.scrollBarY += 8;
                            if (panel.cursor + 1 == 15) {
                                panel.scrollBarY = 112;
                            }
                        } else {
                            panel.scrollBarY += 22;
                            if (panel.cursor + 1 == 6) {
                                panel.scrollBarY = 112;
                            }
                        }
                        // If the highlight was above the last row, it moves down and the method
                        // returns. If it was on the last row, the list has already scrolled above
                        // and selectedRow stays put.
                        if (panel.selectedRow < panel.visibleRows / 2 - 1) {
                            panel.selectedRow++;
                            panel.cursor++;
                            return;
                        }
                    }
                } else if (!panel.selected) {
                    // Up mirrors down. The bar drops to 0 when cursor + 1 is 1, even when the press
                    // did not move the cursor.
                    if (panel.canScrollUp && panel.selectedRow == 0) {
                        panel.scrollY += 26;
                        panel.cursor--;
                    }
                    if (panel.level == 1) {
                        panel.scrollBarY -= 9;
                        if (panel.cursor + 1 == 1) {
                            panel.scrollBarY = 0;
                        }
                    } else if (panel.level != 4 && panel.level != 5) {
                        panel.scrollBarY -= 8;
                        if (panel.cursor + 1 == 1) {
                            panel.scrollBarY = 0;
                        }
                    } else {
                        panel.scrollBarY -= 22;
                        if (panel.cursor + 1 == 1) {
                            panel.scrollBarY = 0;
                        }
                    }
                    // Off the top row the highlight steps up; on the top row only the scroll above
                    // moved cursor.
                    if (panel.selectedRow > 0) {
                        panel.cursor--;
                        panel.selectedRow--;
                        return;
                    }
                }
            }
            return;
        }
        // Sell panel. The last position is reached when index + 1 equals half of menuItems.size(),
        // so the list has half as many positions as menuItems has entries.
        if (this.sellPanel != null) {
            SellPanel panel = this.sellPanel;
            if (keyCode != -1 && keyCode != 50) {
                if (keyCode != -2 && keyCode != 56) {
                    if (keyCode != -5 && keyCode != 53) {
                        if (keyCode == -6) {
                            // Sells the item at panel.index once. showResult stays set, so further -6
                            // presses do nothing while it is true. The buffer is passed to
                            // resolveItem and not read here.
                            if (panel.game.menu.status.menuItems.size() > 0 && !panel.showResult) {
                                panel.game.menu.status.needsResolve = true;
                                StringBuffer buffer = new StringBuffer();
                                panel.game.menu.status.resolveItem(buffer, panel.index);
                                panel.showResult = true;
                                return;
                            }
                        } else if (keyCode == -7) {
                            GameScreen game = panel.game;
                            game.sellPanel.release();
                            game.sellPanel = null;
                            // Closing runs map script 11 on map 21 and script 9 elsewhere, then
                            // blocks later keys through dialogueActive.
                            if (panel.game.stage.sceneId == 21) {
                                panel.game.stage.dialogue.loadDialogue(11);
                            } else {
                                panel.game.stage.dialogue.loadDialogue(9);
                            }
                            panel.game.stage.dialogueOpen = true;
                            panel.game.dialogueActive = true;
                        }
                    } else if (panel.game.menu.status.menuItems.size() > 0 && !panel.showResult) {
                        panel.game.menu.status.needsResolve = true;
                        if (!panel.selected) {
                            panel.selected = true;
                            return;
                        }
                        panel.selected = false;
                        return;
                    }
                } else if (panel.game.menu.status.menuItems.size() > 0 && !panel.selected && panel.canNext && !panel.showResult) {
                    if (panel.cursor == panel.visibleCount / 2 - 1) {
                        panel.scroll -= 26;
                        panel.index++;
                    }
                    // The bar step is 112 divided by the number of positions minus one. With 10
                    // entries there are 5 positions, so (10 - 2) / 2 gives 4 steps of 28 px that
                    // land on 112; the pin at the last position covers counts where the division
                    // rounds down.
                    panel.scrollBarY += 112 / ((panel.game.menu.status.menuItems.size() - 2) / 2);
                    if (panel.index + 1 == panel.game.menu.status.menuItems.size() / 2) {
                        panel.scrollBarY = 112;
                    }
                    if (panel.cursor < panel.visibleCount / 2 - 1) {
                        panel.cursor++;
                        panel.index++;
                        return;
                    }
                }
            } else if (panel.game.menu.status.menuItems.size() > 2 && !panel.selected) {
                if (panel.canPrevious && panel.cursor == 0) {
                    panel.scroll += 26;
                    panel.index--;
                }
                panel.scrollBarY -= 112 / ((panel.game.menu.status.menuItems.size() - 2) / 2);
                if (panel.index == 0) {
                    panel.scrollBarY = 0;
                }
                if (panel.cursor > 0) {
                    panel.index--;
                    panel.cursor--;
                    return;
                }
            }
            return;
        }
        // Craft panel. While crafting is set, every key is ignored; -6 sets it, -7 closes the
        // panel, and the up and down keys scroll. The 5 keys do nothing here.
        if (this.craftPanel != null) {
            CraftPanel panel = this.craftPanel;
            if (!panel.crafting) {
                if (keyCode != -1 && keyCode != 50) {
                    if (keyCode != -2 && keyCode != 56) {
                        if (keyCode == -6) {
                            panel.crafting = true;
                            return;
                        }
                        if (keyCode == -7) {
                            GameScreen game = panel.game;
                            CraftPanel current = game.craftPanel;
                            for (int index = 0; index < current.images.length; index++) {
                                current.images[index] = null;
                            }
                            current.gemNames = null;
                            current.ingredientNames = null;
                            game.craftPanel = null;
                            // After the images and name lists are dropped, closing runs map script
                            // 9 and sets dialogueActive, as the shop panels do.
                            panel.game.stage.dialogue.loadDialogue(9);
                            panel.game.stage.dialogueOpen = true;
                            panel.game.dialogueActive = true;
                            return;
                        }
                    } else if (panel.canNext) {
                        // Craft rows are 24 px. The bar moves 5 px per press, is pinned at 58 when
                        // selected + 1 reaches 12, and returns to 0 at the top.
                        if (panel.cursor == panel.visibleRows / 2 - 1) {
                            panel.scrollOffset -= 24;
                            panel.selected++;
                        }
                        // Eleven 5 px steps give 55, so the pin at selected + 1 == 12 adds the
                        // last 3 px.
                        panel.scrollBarY += 5;
                        if (panel.selected + 1 == 12) {
                            panel.scrollBarY = 58;
                        }
                        if (panel.cursor < panel.visibleRows / 2 - 1) {
                            panel.cursor++;
                            panel.selected++;
                            return;
                        }
                    }
                } else {
                    // Up mirrors down: the list scrolls back 24 px only from the top row when
                    // canPrevious allows it.
                    if (panel.canPrevious && panel.cursor == 0) {
                        panel.scrollOffset += 24;
                        panel.selected--;
                    }
                    panel.scrollBarY -= 5;
                    if (panel.selected + 1 == 1) {
                        panel.scrollBarY = 0;
                    }
                    if (panel.cursor > 0) {
                        panel.selected--;
                        panel.cursor--;
                        return;
                    }
                }
            }
            return;
        }
        // The gem and enhance screens handle their own keys in full.
        if (gemScreen != null) {
            gemScreen.handleKey(keyCode);
            return;
        }
        if (enhanceScreen != null) {
            enhanceScreen.handleKey(keyCode);
            return;
        }
        // Keys are dropped once the battle is exiting.
        if (battle != null) {
            if (battle.exiting) {
                return;
            }
            battle.handleKey(keyCode);
            return;
        }
        // No input during a wipe.
        if (wipe != null) {
            return;
        }
        // The map is the only layer that does not stop the chain, and while stage.walking is set
        // the key is dropped entirely.
        if (this.stage != null) {
            if (this.stage.walking) {
                return;
            }
            this.stage.handleKey(keyCode);
        }
        // dialogueActive stays set after a shop closes, so from then on keys end here.
        if (dialogueActive) {
            return;
        }
        if (messageBox != null) {
            messageBox.keyPressed(keyCode);
            return;
        }
        // While the intro story exists, it swallows every key. Only scene 2 reacts: with its
        // dialog done and fightType 0, the 5 or down keys move dialogPos past the shown
        // characters, one further when a page break is pending.
        if (storyScene != null) {
            if (storyScene.sceneIndex == 2) {
                StoryScene scene = storyScene;
                if ((keyCode == -5 || keyCode == 53 || keyCode == -2 || keyCode == 56) && scene.dialogDone
                        && scene.fightType == 0) {
                    if (scene.pageBreak) {
                        scene.pageBreak = false;
                        scene.dialogPos++;
                    }
                    scene.dialogPos += scene.dialogCharCount;
                }
            }
            return;
        }
        // With no box open and the menu closed, -7 opens the confirm box and sets
        // stageState.arrived, the flag the menu tests before it opens.
        if (this.confirmDialog == null && !menuOpen && keyCode == -7) {
            if (!cutscenePlaying) {
                confirmOpen = true;
                stageState.arrived = true;
                this.confirmDialog = new ConfirmDialog(this);
            }
            return;
        }
        // The cursor wraps over 0 to 8: up from 0 goes to 8 and down from 8 goes to 0. -6 or a 5
        // key confirms, and -7 closes the box and clears arrived.
        if (confirmOpen) {
            ConfirmDialog confirm = this.confirmDialog;
            if (keyCode != -1 && keyCode != 50) {
                if (keyCode != -2 && keyCode != 56) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        confirm.confirmed = true;
                        return;
                    }
                    if (keyCode == -7) {
                        GameScreen game = confirm.game;
                        game.confirmDialog.release();
                        game.confirmDialog = null;
                        game.confirmOpen = false;
                        game.stageState.arrived = false;
                    }
                } else if (++confirm.cursor > 8) {
                    confirm.cursor = 0;
                    return;
                }
            } else if (--confirm.cursor < 0) {
                confirm.cursor = 8;
                return;
            }
            return;
        }
        // Labelled so that tab switching can jump straight to the actor step while the system
        // submenu is open.
        menuKeys: {
            if (menu != null && !cutscenePlaying) {
                UiManager ui = menu;
                // While the menu shows a message, every key skips the menu code.
                if (!ui.showingMessage) {
                    if (ui.game.menuOpen) {
                        // Tab 5 is the system page. Its list cursor runs 0 to 5 and stops at the
                        // ends instead of wrapping.
                        if (ui.tab == 5) {
                            ActorState system = ui.systemMenu;
                            if (system.inSubmenu) {
                                // Inside a submenu, cursor 1, the save bar, ignores every key.
                                if (system.cursor != 1) {
                                    if (keyCode == -7) {
                                        if (system.showingText && system.cursor == 3) {
                                            Assets.scrollSpeed = 1;
                                            Assets.scrollY = 195;
                                            system.showingText = false;
                                        } else {
                                            system.showingText = false;
                                            system.helpIndex = 0;
                                            system.inSubmenu = false;
                                        }
                                    }
                                    // While help text scrolls, keys go to
                                    // Assets.adjustScrollSpeed. Otherwise cursor 3 pages helpIndex
                                    // through 0 to 3, wrapping, and cursor 2 passes keys to the
                                    // settings handler.
                                    if (system.showingText) {
                                        Assets.adjustScrollSpeed(keyCode);
                                    } else if (system.cursor == 3) {
                                        if (keyCode != -1 && keyCode != 50) {
                                            if (keyCode != -2 && keyCode != 56) {
                                                if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                                                    system.showingText = true;
                                                }
                                            } else if (system.inSubmenu && system.cursor == 3
                                                    && ++system.helpIndex > 3) {
                                                system.helpIndex = 0;
                                            }
                                        } else if (system.inSubmenu && system.cursor == 3 && --system.helpIndex < 0) {
                                            system.helpIndex = 3;
                                        }
                                    } else if (system.cursor == 2) {
                                        Assets.handleSettingsKey(keyCode);
                                    }
                                }
                            } else if (keyCode != -1 && keyCode != 50) {
                                if (keyCode != -2 && keyCode != 56) {
                                    if (keyCode != -5 && keyCode != 53 && keyCode != -6) {
                                        if (keyCode != -6 && keyCode == -7) {
                                            system.menu.status.resetState();
                                        }
                                    } else if (system.cursor == 5) {
                                        system.menu.game.exitRequested = true;
                                    } else if (system.cursor == 0) {
                                        system.menu.status.resetState();
                                    } else if (!system.inSubmenu) {
                                        if (system.cursor == 2) {
                                            system.slider.setFrames(system.menu.game.stageState.frameSetD);
                                        }
                                        system.inSubmenu = true;
                                    }
                                } else if (++system.cursor > 5) {
                                    system.cursor = 5;
                                }
                            } else if (--system.cursor < 0) {
                                system.cursor = 0;
                            }
                        }
                        // The left and right keys wrap tab through 0 to 5 unless the system
                        // submenu is open. The system page above saw the key under the old tab,
                        // and since tab changes before the switch below, the same key then reaches
                        // the newly shown tab's handler.
                        if (keyCode != -4 && keyCode != 54) {
                            if (keyCode == -3 || keyCode == 52) {
                                if (ui.tab == 5 && ui.systemMenu.inSubmenu) {
                                    break menuKeys;
                                }
                                if (--ui.tab < 0) {
                                    ui.tab = 5;
                                }
                            }
                        } else {
                            if (ui.tab == 5 && ui.systemMenu.inSubmenu) {
                                break menuKeys;
                            }
                            if (++ui.tab > 5) {
                                ui.tab = 0;
                            }
                        }
                        switch (ui.tab) {
                            case 0:
                                {
                                    // On tab 0 the 5 keys cycle selected over 0 and 1 in chapter
                                    // 0, and over 0 to 2 afterwards.
                                    StatUpgrade status = ui.menu;
                                    if (keyCode != -5 && keyCode != 53) {
                                        break;
                                    }
                                    if (status.owner.game.chapter != 0) {
                                        if (++status.selected > 2) {
                                            status.selected = 0;
                                        }
                                        break;
                                    }
                                    if (++status.selected > 1) {
                                        status.selected = 0;
                                    }
                                    break;
                                }
                            case 1:
                                ui.bag.keyPressed(keyCode);
                                break;
                            case 2:
                                ui.shop.handleKey(keyCode);
                                break;
                            case 3:
                                ui.status.handleKey(keyCode);
                                break;
                            default:
                                break;
                        }
                    }
                    // -6 opens the menu only while the actor isn't frozen, which also stops a
                    // second -6 from reopening it. The path follows the chapter: chapter 4 loads
                    // "/mission/miss4.png". If loading fails, cachedImage stays null.
                    if (keyCode == -6 && !ui.game.stageState.arrived) {
                        ui.cachedImage = null;
                        try {
                            ui.cachedImage = Image.createImage(new StringBuffer("/mission/miss").append(ui.game.chapter)
                                    .append(".png").toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ui.game.stageState.arrived = true;
                        ui.game.menuOpen = true;
                    }
                    // Tab 5 handles -7 in its own branch above, and tab 3 gets it through
                    // status.handleKey.
                    if (keyCode == -7 && ui.tab != 5 && ui.tab != 3) {
                        ui.status.resetState();
                    }
                }
            }
        }
        // Reached after the map and menu steps. The actor gets the key only while the menu is
        // closed, so the -6 that opens the menu is not passed on.
        if (stageState != null && !menuOpen) {
            stageState.onKey(keyCode);
        }
    }

    /**
     * Releasing any direction key while the hero moves sets pendingStop and leaves the stop to the
     * actor. Ignored during the encounter flash and in battle, when stageState is null.
     */
    protected final void keyReleased(int keyCode) {
        if (cutscenePlaying) {
            return;
        }
        if (stageState != null) {
            switch (keyCode) {
                case -4:
                case -3:
                case -2:
                case -1:
                case 50:
                case 52:
                case 54:
                case 56:
                    if (stageState.moveState != 0) {
                        stageState.pendingStop = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used on every path that builds a map: continue, loading and the return from battle.
     */
    private void createActor() {
        stageState = new NpcActor(this);
    }

    /**
     * Each part is released only if it exists, so any mix of map, actor, menu, battle, wipe and
     * ending may be live when this is called. The menu's sub-objects and image references are
     * cleared as well.
     */
    public final void release() {
        if (stage != null) {
            stage.unloadScene();
            stage = null;
        }
        if (stageState != null) {
            stageState.release();
            stageState = null;
        }
        if (menu != null) {
            UiManager ui = menu;
            ui.unloadImages();
            ui.status = null;
            ui.menu = null;
            ui.bag = null;
            ui.shop = null;
            if (ui.systemMenu != null) {
                ui.systemMenu.slider = null;
            }
            ui.systemMenu = null;
            menu = null;
        }
        if (battle != null) {
            battle.releaseResources();
            battle = null;
        }
        if (wipe != null) {
            wipe.background = null;
            wipe.curtain = null;
            wipe = null;
        }
        if (endingScreen != null) {
            PrologueScreen screen = endingScreen;
            for (int index = 0; index < screen.images.length; index++) {
                screen.images[index] = null;
                screen.text = null;
            }
            endingScreen = null;
        }
    }

    /**
     * One frame per pass. A pass that finds exitRequested returns, which ends the loop.
     */
    public final void run() {
        while (running) {
            // The first ending pass only starts the music, builds the ending screen and drops the
            // map; drawing begins on the next pass, with images[0] drawn full-screen in place of
            // the black clear.
            if (ending) {
                if (!endingStarted) {
                    midlet.playMusic("over", true);
                    endingScreen = new PrologueScreen(this);
                    if (this.stage != null) {
                        this.stage.unloadScene();
                        this.stage = null;
                    }
                    endingStarted = true;
                } else {
                    PrologueScreen screen = endingScreen;
                    Graphics graphics = canvasGraphics;
                    graphics.drawImage(screen.images[0], 0, 0, 20);
                    drawEnding: switch (screen.state) {
                        case 0:
                            graphics.drawImage(Assets.startButton, 20, 298, 20);
                            graphics.drawImage(screen.images[1], 200, 296, 20);
                            // The text rises by speed pixels per frame. It is laid out character
                            // by character from x 5, wrapping once a line reaches 210 px, with
                            // lines font height plus 4 apart.
                            screen.textY -= screen.speed;
                            screen.charX = 0;
                            screen.lineY = 0;
                            graphics.setColor(16777215);
                            graphics.setClip(3, 21, 240, 263);
                            for (int index = 0; index < screen.text.length(); index++) {
                                // '/' marks the end of the scrolling text
                                if (screen.text.charAt(index) == '/') {
                                    // When the last line has passed y -20, the text starts again
                                    // from y 270.
                                    if (screen.textY + screen.lineY <= -20) {
                                        screen.textY = 270;
                                    }
                                    graphics.setClip(0, 0, 240, 320);
                                    break drawEnding;
                                }
                                graphics.drawChar(screen.text.charAt(index), 5 + screen.charX, screen.textY + screen.lineY, 20);
                                screen.charX += GameMidlet.font.charWidth(screen.text.charAt(index));
                                if (screen.charX >= 210) {
                                    screen.charX = 0;
                                    screen.lineY += GameMidlet.font.getHeight() + 4;
                                }
                            }
                            graphics.setClip(0, 0, 240, 320);
                            break;
                        // With gameOver set, a different pair of buttons and a 30 px high slice of
                        // images[2] are drawn; otherwise a 58 px slice.
                        case 1:
                            if (screen.gameOver) {
                                graphics.drawImage(screen.images[10], 200, 296, 20);
                                graphics.drawImage(screen.images[9], 11, 296, 20);
                                graphics.setClip(47, 145, 139, 30);
                                graphics.drawImage(screen.images[2], 47, 86, 20);
                                graphics.setClip(0, 0, 240, 320);
                                break;
                            }
                            graphics.drawImage(screen.images[4], 11, 296, 20);
                            graphics.setClip(51, 131, 139, 58);
                            graphics.drawImage(screen.images[2], 51, 131, 20);
                            graphics.setClip(0, 0, 240, 320);
                            break;
                        // The bar grows one pixel per frame through the clip width, and at 82
                        // frames, about 2.7 s, it moves on to the results page.
                        case 2:
                            graphics.drawImage(screen.images[5], 38, 147, 20);
                            graphics.setClip(43, 157, screen.progress, 6);
                            graphics.drawImage(screen.images[6], 43, 157, 20);
                            graphics.setClip(141, 154, 55, 11);
                            graphics.drawImage(screen.images[7], 141, 154, 20);
                            graphics.setClip(0, 0, 240, 320);
                            screen.progress++;
                            // At progress 30 the flag is stored as one boolean true in store
                            // "OVER". It is added as the first record when the store is empty and
                            // otherwise overwrites record 1, the id RMS gives the first record. A
                            // failure is only printed, and saveExtra still runs.
                            if (screen.progress == 30) {
                                try {
                                    RecordStore store = RecordStore.openRecordStore("OVER", true);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    DataOutputStream dataStream = new DataOutputStream(stream);
                                    dataStream.writeBoolean(true);
                                    byte[] bytes = stream.toByteArray();
                                    if (store.getNumRecords() == 0) {
                                        store.addRecord(bytes, 0, bytes.length);
                                    } else {
                                        store.setRecord(1, bytes, 0, bytes.length);
                                    }
                                    stream.close();
                                    dataStream.close();
                                    store.closeRecordStore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SaveManager saveManager = new SaveManager(screen.game);
                                saveManager.saveExtra();
                            }
                            if (screen.progress == 82) {
                                screen.state = 3;
                            }
                            break;
                        // Results page, with playTime drawn through screen.drawNumber at (108,
                        // 104).
                        case 3:
                            graphics.drawImage(screen.images[3], 41, 86, 20);
                            graphics.drawImage(screen.images[4], 11, 296, 20);
                            screen.drawNumber(screen.images[11], graphics, screen.game.playTime, 108, 104);
                            break;
                        // Credits scroll up one pixel per frame and are drawn twice: first in
                        // 0x330000 one pixel right and down, then in white. From the 195 start
                        // they reach -500 after 695 frames, about 23 s, and the game then exits.
                        case 4:
                            graphics.drawImage(Assets.panelBackground, 3, 3, 20);
                            graphics.drawImage(Assets.aboutLabel, 26, 5, 20);
                            graphics.drawImage(screen.images[8], 6, 4, 20);
                            screen.textY--;
                            graphics.setClip(3, 21, 170, 263);
                            graphics.setColor(3342336);
                            Assets.drawCreditsText(graphics, 89, screen.textY + 1);
                            graphics.setColor(16777215);
                            Assets.drawCreditsText(graphics, 88, screen.textY);
                            graphics.setClip(0, 0, 240, 320);
                            if (screen.textY <= -500) {
                                screen.game.ending = false;
                                screen.game.exitRequested = true;
                            }
                            break;
                        case 5:
                            graphics.drawImage(screen.images[4], 11, 297, 20);
                            graphics.setClip(41, 122, 157, 74);
                            graphics.drawImage(screen.images[3], 41, 48, 20);
                            graphics.setClip(0, 0, 240, 320);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Exit is handled before anything else is drawn. running is cleared first, so
            // hideNotify no longer touches the player while the midlet closes.
            if (exitRequested) {
                running = false;
                release();
                midlet.exitGame();
                exitRequested = false;
                return;
            }
            // chapter already holds the value startCutscene raised for this scene. Chapters 3, 14
            // and 18 go straight into a battle and 20 starts the ending. The rest add or remove
            // items through menu.status by name, each change followed by refresh, load a dialogue
            // scene or clear a keep flag.
            if (sceneDone) {
                // Both cutscene and messageBox must be set here.
                cutscene.release(false);
                cutscene = null;
                messageBox.release();
                messageBox = null;
                sceneDone = false;
                if (chapter == 3) {
                    startBattle();
                } else if (chapter == 4) {
                    keepHeroPosition = false;
                } else if (chapter == 5) {
                    this.stage.dialogue.loadScene(25);
                    menu.status.removeItem("\u9b54\u65cf\u4fe1\u4ef6");
                    menu.status.refresh();
                } else if (chapter == 7) {
                    menu.status.addItem("\u6e05\u971c\u5251");
                    menu.status.addItem("\u516b\u5366\u955c");
                    menu.status.removeItem("\u94c1\u5320\u5305\u88f9");
                    menu.status.refresh();
                } else if (chapter == 8) {
                    menu.status.removeItem("\u516b\u5366\u955c");
                    menu.status.refresh();
                } else if (chapter == 9) {
                    this.stage.dialogue.loadScene(25);
                    menu.status.addItem("\u706b\u7075\u73e0");
                    menu.status.refresh();
                    keepMapOffset = false;
                } else if (chapter == 10) {
                    keepMapOffset = false;
                } else if (chapter == 11) {
                    menu.status.removeItem("\u6728\u7075\u73e0");
                    menu.status.refresh();
                } else if (chapter == 14) {
                    startBattle();
                } else if (chapter == 15) {
                    menu.status.addItem("\u795d\u878d\u4e4b\u5251");
                    menu.status.refresh();
                } else if (chapter == 16) {
                    menu.status.removeItem("\u795d\u878d\u4e4b\u5251");
                    menu.status.refresh();
                } else if (chapter == 17) {
                    this.stage.dialogue.loadScene(23);
                } else if (chapter == 18) {
                    startBattle();
                } else if (chapter == 12) {
                    this.stage.dialogue.loadScene(23);
                } else if (chapter == 13) {
                    this.stage.dialogue.loadScene(25);
                } else if (chapter == 20) {
                    ending = true;
                }
            }
            // During the ending, the ending screen's full-screen image already covers the frame,
            // so the black clear is skipped.
            if (!ending) {
                canvasGraphics.setColor(0);
                canvasGraphics.fillRect(0, 0, 240, 320);
            }
            if (loading) {
                // The first loading frame drops the intro story and loads the bar images; drawing
                // starts on the next frame.
                if (loadImagesPending) {
                    storyScene = null;
                    try {
                        loadBar = Image.createImage("/menu/load1.png");
                        loadFill = Image.createImage("/menu/load2.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadImagesPending = false;
                } else {
                    // The remainder of nextInt() by 3 lies in -2 to 2, so the bar grows 0 to 2 px,
                    // about 1 px a frame on average, and passes 167 after roughly 168 frames, near
                    // 5.5 s.
                    loadProgress += Math.abs(random.nextInt() % 3);
                    canvasGraphics.drawImage(loadBar, 32, 126, 20);
                    canvasGraphics.setClip(32, 126, loadProgress, 70);
                    canvasGraphics.drawImage(loadFill, 32, 126, 20);
                    canvasGraphics.setClip(0, 0, 240, 320);
                    if (loadProgress > 167) {
                        // The new game starts on map 1, entry 1, with cutscene 0. That cutscene is
                        // created directly, not through startCutscene, so chapter stays 0.
                        createActor();
                        menu = new UiManager(this);
                        stage = new MapScene(1, 1, this);
                        stage.loadScene(1, 1);
                        cutscene = new StoryScene2(0, this);
                        loading = false;
                        GameMidlet.playMusic();
                    }
                }
            } else if (storyScene != null) {
                storyScene.render(canvasGraphics);
            }
            // From here each layer paints over the ones before it.
            if (battle != null) {
                battle.renderBattle(canvasGraphics);
            }
            // The wipe fills the screen with the background, then reveals the curtain in two 36 px
            // columns. First the x 36 to 72 column grows down one pixel per frame; then that
            // column stays drawn 200 px high while x 0 to 36 grows. After 197 frames per half it
            // requests exit.
            if (wipe != null) {
                WipeScreen screen = wipe;
                Graphics graphics = canvasGraphics;
                graphics.drawImage(screen.background, 0, 0, 20);
                if (!screen.secondHalf) {
                    graphics.setClip(36, 0, 36, screen.progress);
                } else {
                    graphics.setClip(36, 0, 36, 200);
                    graphics.drawImage(screen.curtain, 0, 0, 20);
                    graphics.setClip(0, 0, 36, screen.progress);
                }
                graphics.drawImage(screen.curtain, 0, 0, 20);
                graphics.setClip(0, 0, 240, 320);
                screen.progress++;
                if (screen.progress >= 197) {
                    if (!screen.secondHalf) {
                        screen.secondHalf = true;
                        screen.progress = 0;
                    } else {
                        screen.game.exitRequested = true;
                    }
                }
            }
            if (this.stage != null) {
                this.stage.paint(canvasGraphics);
                // No random encounters during chapter 3.
                if (chapter != 3) {
                    // Random encounters on the field maps
                    if (!cutscenePlaying && this.stage != null && this.stage.sceneId >= 5 && this.stage.sceneId <= 19
                            && stageState.moveState != 0 && encounterTimer++ > 20) {
                        // encounterTimer counts only frames that pass the earlier tests, since &&
                        // stops at the first false one. With the post-increment, the roll comes on
                        // every 22nd such frame.
                        encounterTimer = 0;
                        // The remainder by 5 lies in 0 to 4 after Math.abs, so the roll passes one
                        // time in five. Inside a zone that is about one encounter per 110 moving
                        // frames, near 3.6 s.
                        if (Math.abs(random.nextInt() % 5) == 0) {
                            boolean encounter = false;
                            // Each odd field map has its own hero area; even ids in the range fall
                            // to default and never trigger.
                            switch (this.stage.sceneId) {
                                case 5:
                                    if (stageState.animator.getX() >= 30 && stageState.animator.getX() <= 180 && stageState.animator.getY() >= 15) {
                                        encounter = true;
                                    }
                                    break;
                                case 7:
                                    if (stageState.animator.getY() <= 265 && stageState.animator.getX() <= 182) {
                                        encounter = true;
                                    }
                                    break;
                                case 9:
                                    if (stageState.animator.getX() >= 18) {
                                        encounter = true;
                                    }
                                    break;
                                case 11:
                                    // In area 2 with the map scrolled to posX -112, only the x
                                    // bound applies. Otherwise the same x and y bounds are used as
                                    // outside area 2.
                                    if (this.stage.mode == 2) {
                                        if (this.stage.posX == -112) {
                                            if (stageState.animator.getX() <= 138) {
                                                encounter = true;
                                            }
                                            break;
                                        }
                                        if (stageState.animator.getX() <= 200 && stageState.animator.getY() <= 267) {
                                            encounter = true;
                                        }
                                        break;
                                    }
                                    if (stageState.animator.getX() <= 200 && stageState.animator.getY() <= 267) {
                                        encounter = true;
                                    }
                                    break;
                                case 13:
                                    // On map 13, with the map scrolled to posY -120, only a hero y
                                    // of at least 135 counts.
                                    if (this.stage.posY == -120) {
                                        if (stageState.animator.getY() >= 135) {
                                            encounter = true;
                                        }
                                        break;
                                    }
                                    if (stageState.animator.getY() >= 18 && stageState.animator.getX() <= 210) {
                                        encounter = true;
                                    }
                                    break;
                                case 15:
                                    if (stageState.animator.getX() >= 15 && stageState.animator.getY() >= 85) {
                                        encounter = true;
                                    }
                                    break;
                                case 17:
                                    if (stageState.animator.getX() >= 15 && stageState.animator.getY() <= 277) {
                                        encounter = true;
                                    }
                                    // This test runs after the coordinate test, so inside this
                                    // posX band it cancels an encounter the coordinates
                                    // allowed.
                                    if (this.stage.posX <= -16 && this.stage.posX >= -61) {
                                        encounter = false;
                                    }
                                    break;
                                case 19:
                                    if (stageState.animator.getX() >= 15) {
                                        encounter = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The encounter sets arrived and cutscenePlaying; the flash at the end
                            // of the frame then leads into startBattle.
                            if (encounter) {
                                stageState.arrived = true;
                                cutscenePlaying = true;
                            }
                        }
                    }
                }
            }
            if (cutscene != null) {
                cutscene.paint(canvasGraphics);
            }
            if (messageBox != null) {
                messageBox.paint(canvasGraphics);
            }
            // The menu frame and tab strip are drawn first. The highlighted tab shows through a 28
            // px clip at x 36 + 28 * tab, so tab 0 sits at 36 and tab 5 at 176.
            if (menuOpen) {
                UiManager ui = menu;
                Graphics graphics = canvasGraphics;
                graphics.drawImage(ui.images[0], 32, 50, 20);
                graphics.drawImage(ui.images[1], 36, 53, 20);
                graphics.setClip(4 + 28 * ui.tab + 32, 53, 28, 18);
                graphics.drawImage(ui.images[2], 36, 53, 20);
                graphics.setClip(0, 0, 240, 320);
                switch (ui.tab) {
                    // Tabs 0 to 2 and 4 draw their page plus the same images[43] at (168, 247);
                    // tab 3 draws only its own panel.
                    case 0:
                        ui.menu.render(graphics);
                        graphics.drawImage(ui.images[43], 168, 247, 20);
                        break;
                    case 1:
                        ui.bag.paint(graphics);
                        graphics.drawImage(ui.images[43], 168, 247, 20);
                        break;
                    case 2:
                        ui.shop.paint(graphics);
                        graphics.drawImage(ui.images[43], 168, 247, 20);
                        break;
                    case 3:
                        ui.status.drawPanel(graphics);
                        break;
                    case 4:
                        graphics.drawImage(ui.images[43], 168, 247, 20);
                        graphics.drawImage(ui.images[44], 54, 92, 20);
                        // Tab 4 shows the mission image loaded when the menu opened.
                        graphics.drawImage(ui.cachedImage, 54, 92, 20);
                        break;
                    case 5:
                        {
                            ActorState system = ui.systemMenu;
                            if (!system.inSubmenu) {
                                graphics.drawImage(system.menu.images[43], 168, 247, 20);
                            }
                            if (system.inSubmenu) {
                                switch (system.cursor) {
                                    case 1:
                                        graphics.drawImage(system.menu.images[57], 38, 147, 20);
                                        graphics.setClip(141, 154, 55, 11);
                                        // The label image is drawn doneOffset pixels higher inside
                                        // an 11 px clip, so setting doneOffset to 11 shows the
                                        // image's second 11 px band.
                                        graphics.drawImage(system.menu.images[58], 141, 104 - system.doneOffset + 50, 20);
                                        // The bar grows one pixel per frame and stops at 82.
                                        if (system.saveProgress != 82) {
                                            system.saveProgress++;
                                        }
                                        graphics.setClip(43, 157, system.saveProgress, 6);
                                        graphics.drawImage(system.menu.images[59], 43, 157, 20);
                                        graphics.setClip(0, 0, 240, 320);
                                        // On the first frame the save point is picked among 30,
                                        // 40, 50 and 60. saveGame runs once, when the bar reaches
                                        // it; a failed save sets saveAt to -1.
                                        if (system.saveProgress == 1) {
                                            system.saveAt = (Math.abs(system.menu.game.random.nextInt() % 4) + 3) * 10;
                                        }
                                        if (system.saveProgress == system.saveAt) {
                                            SaveManager saveManager = new SaveManager(system.menu.game);
                                            if (!saveManager.saveGame()) {
                                                system.saveAt = -1;
                                            }
                                        }
                                        // The full bar stays for 16 more frames, then every
                                        // counter resets and the submenu closes. The done label
                                        // shows only if the save succeeded.
                                        if (system.saveProgress == 82) {
                                            if (system.saveAt > 0) {
                                                system.doneOffset = 11;
                                            }
                                            if (++system.doneTimer > 15) {
                                                system.saveProgress = 0;
                                                system.saveAt = 0;
                                                system.doneOffset = 0;
                                                system.doneTimer = 0;
                                                system.inSubmenu = false;
                                            }
                                        }
                                        break;
                                    case 2:
                                        graphics.drawImage(system.menu.images[0], 32, 50, 20);
                                        graphics.drawImage(system.menu.images[44], 54, 103, 20);
                                        Assets.drawSettings(graphics);
                                        graphics.drawImage(system.menu.images[3], 168, 247, 20);
                                        graphics.drawImage(system.menu.images[54], 38, 54, 20);
                                        // The slider sits 50 px below Assets.menuPos and advances
                                        // one animation frame each time it is drawn.
                                        system.slider.setPosition(72, Assets.menuPos + 50);
                                        system.slider.nextFrame();
                                        system.slider.draw(graphics);
                                        break;
                                    case 3:
                                        graphics.drawImage(system.menu.images[0], 32, 50, 20);
                                        graphics.drawImage(system.menu.images[3], 168, 247, 20);
                                        graphics.drawImage(system.menu.images[54], 38, 54, 20);
                                        // While help text shows, helpIndex 0 to 2 pick text pages
                                        // 1 to 3 and 3 shows the credits. Otherwise a list is
                                        // drawn with images[20] at y 128 + 18 * helpIndex.
                                        if (system.showingText) {
                                            graphics.drawImage(Assets.startButton, 52, 248, 20);
                                            if (system.helpIndex == 0) {
                                                Assets.drawTextPage(graphics, 37, 1);
                                            } else if (system.helpIndex == 1) {
                                                Assets.drawTextPage(graphics, 37, 2);
                                            } else if (system.helpIndex == 2) {
                                                Assets.drawTextPage(graphics, 37, 3);
                                            } else {
                                                Assets.drawCredits(graphics);
                                            }
                                            graphics.setClip(0, 0, 240, 320);
                                            break;
                                        }
                                        graphics.drawImage(system.menu.images[42], 43, 247, 20);
                                        graphics.drawImage(system.menu.images[44], 54, 103, 20);
                                        graphics.drawImage(system.menu.images[20], 75, 78 + system.helpIndex * 18 + 50, 20);
                                        Assets.drawMainMenu(graphics);
                                        break;
                                    case 4:
                                        graphics.drawImage(system.menu.images[3], 168, 247, 20);
                                        Assets.drawContact(graphics);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // The list has six rows 22 px apart, and images[20] marks the cursor
                            // at y 100 + 22 * cursor, from 100 to 210.
                            graphics.drawImage(system.menu.images[42], 43, 247, 20);
                            graphics.drawImage(system.menu.images[45], 55, 95, 20);
                            graphics.drawImage(system.menu.images[48], 104, 98, 20);
                            graphics.drawImage(Assets.settingsTitle, 104, 142, 20);
                            graphics.drawImage(system.menu.images[50], 104, 164, 20);
                            graphics.drawImage(system.menu.images[49], 104, 186, 20);
                            graphics.drawImage(system.menu.images[51], 104, 208, 20);
                            graphics.drawImage(system.menu.images[46], 87, 97, 20);
                            graphics.drawImage(system.menu.images[52], 87, 119, 20);
                            graphics.drawImage(system.menu.images[53], 87, 141, 20);
                            graphics.drawImage(system.menu.images[54], 87, 163, 20);
                            graphics.drawImage(system.menu.images[55], 87, 185, 20);
                            graphics.drawImage(system.menu.images[56], 87, 207, 20);
                            graphics.drawImage(system.menu.images[20], 67, 50 + system.cursor * 22 + 50, 20);
                            break;
                        }
                    default:
                        break;
                }
            }
            // The shop, craft, gem and enhance screens and the confirm box are drawn over the
            // menu, and the treasure box message over them.
            if (skillPanel != null) {
                skillPanel.paint(canvasGraphics);
            }
            if (sellPanel != null) {
                sellPanel.paint(canvasGraphics);
            }
            if (craftPanel != null) {
                craftPanel.paint(canvasGraphics);
            }
            if (gemScreen != null) {
                gemScreen.paint(canvasGraphics);
            }
            if (enhanceScreen != null) {
                enhanceScreen.render(canvasGraphics);
            }
            if (confirmDialog != null) {
                confirmDialog.paint(canvasGraphics);
            }
            if (showingMapText && this.stage != null) {
                this.stage.treasureBox.drawMessage(canvasGraphics);
            }
            if (cutscenePlaying) {
                Graphics graphics = canvasGraphics;
                // Screen flash before a random battle starts
                if (++flashCounter % 2 == 0) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                }
                // The counter runs 1 to 8, so frames 2, 4, 6 and 8 are white. On the eighth the
                // battle starts and the flag is cleared, so keys are handled again.
                if (flashCounter > 7) {
                    flashCounter = 0;
                    startBattle();
                    cutscenePlaying = false;
                }
            }
            // Copies the finished off-screen frame to the display.
            flushGraphics();
            try {
                // A fixed 33 ms pause after each frame, so the loop runs somewhat under 30 frames
                // a second. An interrupt is only printed.
                Thread.sleep(33L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
