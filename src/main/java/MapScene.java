/*
 * Runs one overworld map at a time for the game screen. loadScene takes a map id and an entry
 * point and sets the hero's start spot and camera offset, the NPC group, treasure box, dialogue
 * screen and image layers. paint runs once per frame: it handles NPC contact, camera scrolling and
 * exits to other maps, then draws layers, props, depth-sorted actors, any open dialogue and the
 * map-name banner. handleKey sends the confirm key to the open dialogue, the treasure box or talk
 * spots that depend on position. Every exit calls unloadScene before loadScene, and the hero,
 * chapter, cutscene flags, mode and flagAlt are shared with GameScreen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 大地图场景类，负责管理地图、地图上的人物、打开对话框等功能。
 */
public final class MapScene {
    // 地图状态
    public byte mode = 1;
    /**
     * Map id now loaded; every per-map switch in paint and handleKey branches on it.
     */
    public int sceneId;
    /**
     * Entry point last passed to the constructor or loadScene; loadScene uses the same value to
     * choose the hero's start position.
     */
    public int sceneVariant;
    public int layerType = 0; // 1 = 横向卷动，2 = 纵向卷动，3 = 不卷动

    /**
     * Camera offset of the map image, stepped by 3 in paint. posX runs from -1 to -112 on
     * horizontal maps and posY from 0 to -120 on vertical maps. The limit checks use != rather
     * than a range, so the offset must land exactly on a limit. Every start offset given to
     * placeHero differs from the limits by a multiple of 3; for example, from -88, 8 left steps
     * reach -112.
     */
    int posX, posY;
    /**
     * Together with mode, picks the image variants of maps 13 and 15 and which map some exits lead
     * to. Paint rewrites it on several exits, and loadScene copies it from game.savedEventActive
     * after a battle.
     */
    boolean flagAlt = true;
    /**
     * Set once map 1's closed-exit dialogue has opened, so a hero still inside the exit zone does
     * not reopen it every frame; it is cleared when the walk-back ends.
     */
    private boolean exitLocked;
    /**
     * Counts frames of the map 1 walk-back. `++moveStep > 5` ends it on the sixth frame, so the
     * hero moves 6 × 3 = 18 pixels.
     */
    private int moveStep;
    /**
     * True while paint walks the hero back out of a closed exit on map 1.
     */
    boolean walking;
    /**
     * Direction of that walk-back: true shifts the hero 3 pixels down per frame and false shifts
     * it 3 pixels left.
     */
    private boolean movingUp;

    /**
     * Scroll request read in paint. Values 1 and 2 move horizontal maps, 4 and 5 move vertical
     * maps, and 3 skips scrolling altogether.
     */
    public byte moveDir;
    /**
     * Set true by paint when the camera reaches a limit and by loadScene for fixed axes. loadScene
     * resets them for each map group, so a limit hit on one map does not carry over to the next.
     */
    public boolean blockedLeft, blockedRight, blockedDown, blockedUp;

    /**
     * Created only on maps whose loadScene case calls openMenu (1, 3, 21, 22, 23, 25). When it is
     * null, handleKey only passes the confirm key to the treasure box.
     */
    DialogueScreen dialogue;

    /**
     * Created for every handled map except 1 and 3.
     */
    TreasureBox treasureBox;

    /**
     * Created only for map ids above 20.
     */
    ActorData extraLayer;

    // 地图层（动态尺寸）
    private Image[] tileImages;
    /**
     * propImage is reused for a different overlay depending on map and mode. npcImage is loaded
     * only on map 23 from chapter 16 on.
     */
    private Image propImage, npcImage;

    // UI组件
    private Image mapFrame, mapNameImage, scrollImage;

    // 过场动画相关
    private int fadeStep;
    /**
     * True while the map-name banner runs. startFade sets game.frozen when the banner starts, and
     * the last banner frame clears it.
     */
    private boolean fading;
    /**
     * Half-width of the revealed banner. It grows by 10 per frame from 0 to 80, holds, then
     * shrinks back to 0.
     */
    private int fadeWidth;
    /**
     * False while the banner opens or holds, true while it closes.
     */
    private boolean fadeReversing;
    /**
     * Counts frames held at full width; closing starts when it passes 10, i.e. after 11 frames. A
     * full run lasts about 8 + 11 + 8 + 1 frames.
     */
    private int fadeTimer;

    // 场景实体
    MapNpcs actorGroup;

    // 章节特殊图片
    Image mapImageA, mapImageB;

    /**
     * Set here each time a dialogue is loaded. While it is true, paint draws the dialogue and
     * handleKey forwards every key to it.
     */
    boolean dialogueOpen;
    /**
     * Horizontal shift subtracted from npcImage's draw x on map 23.
     */
    int cameraOffset;

    GameScreen game;

    /**
     * Only stores the ids and loads the three banner images; no map is loaded. loadScene must run
     * before paint or unloadScene, because both read tileImages.
     */
    public MapScene(int mapId, int entryPoint, GameScreen screen) {
        game = screen;
        sceneId = mapId;
        sceneVariant = entryPoint;

        // The three loads share one try, so a failure on an earlier image leaves the later ones
        // null too.
        try {
            mapFrame = Image.createImage("/ui/mapf.png");
            mapNameImage = Image.createImage("/ui/map_name.png");
            scrollImage = Image.createImage("/ui/juan.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置主角位置与朝向
     */
    private void placeHero(int x, int y, int frame, int camX, int camY) {
        // When BattleScreen.integrityCheck1() returns true, nothing is placed. The hero keeps its
        // old sprite position and posX/posY keep their old values, and loadScene's NPC positions
        // then build on those values.
        if (BattleScreen.integrityCheck1()) {
            return;
        }
        
        // x and y are screen coordinates for the hero sprite, frame selects its facing image, and
        // camX/camY become the map offset. loadScene relies on this order, because the NPC
        // positions it sets next add posX or posY.
        NpcActor hero = game.stageState;
        hero.animator.setPosition(x, y);
        hero.animator.setFrame(frame);
        this.posX = camX;
        this.posY = camY;
    }

    /**
     * loadScene passes the map id as the page id. Any previous DialogueScreen has already been
     * released by unloadScene.
     */
    public final void openMenu(int pageId) {
        dialogue = new DialogueScreen(pageId, this);
    }

    /**
     * Builds a map in three stages: a per-map switch places the hero and creates the NPC group,
     * treasure box and dialogue, then the scroll axes are fixed, then story events run and images
     * load. The chapter images are cleared first so a map without them does not keep the last
     * map's pair.
     */
    final void loadScene(int mapId, int entryMode) {
        mapImageA = null;
        mapImageB = null;

        this.sceneId = mapId;
        sceneVariant = entryMode;

        // After a battle, mode and flagAlt come from the game's saved values instead of whatever
        // the last exit in paint set.
        if (game.inBattle) {
            mode = game.difficulty;
            flagAlt = game.savedEventActive;
        }

        // Ids with no case get no placement and no new NPC group, box or dialogue; the later
        // stages still run for them.
        switch (mapId) {
            case 1: {
                openMenu(mapId);
                actorGroup = new MapNpcs(game, 1);
                // entryMode names the doorway used. Leaving map 5 at its left edge loads (1,1),
                // which puts the hero at x=216 with the camera at -112, the far right of map 1. In
                // the other direction, map 1's east exit loads (5,1) at x=12 with the camera at
                // -1.
                switch (entryMode) {
                    case 1:
                        placeHero(216, 194, 12, -112, 0);
                        break;
                    case 2:
                        placeHero(51, 5, 1, -1, 0);
                        break;
                    case 3:
                        placeHero(78, 119, 1, -88, 0);
                        break;
                    case 4:
                        placeHero(21, 191, 1, -1, 0);
                        break;
                }
                // NPC x positions add posX so they are in screen space. With entry 1 (posX=-112),
                // NPC 0 lands at 147-112=35; with entry 2 (posX=-1) it lands at 146.
                actorGroup.sprites[0].setPosition(147 + posX, 167);
                actorGroup.sprites[1].setPosition(106 + posX, 117);
                actorGroup.sprites[2].setPosition(254 + posX, 191);
                actorGroup.sprites[3].setPosition(67 + posX, 175);
                break;
            }
            case 3: {
                openMenu(mapId);
                actorGroup = new MapNpcs(game, 2);
                switch (entryMode) {
                    case 1:
                        placeHero(165, 273, 6, 0, -120);
                        break;
                    case 2:
                        placeHero(165, 183, 1, 0, -120);
                        break;
                    case 3:
                        placeHero(135, 42, 1, 0, 0);
                        break;
                }
                // Map 3 scrolls vertically, so posY is added instead. With entry 1 (posY=-120),
                // NPC 0's y is 260-120=140.
                actorGroup.sprites[0].setPosition(73, 260 + posY);
                actorGroup.sprites[1].setPosition(148, 170 + posY);
                actorGroup.sprites[2].setPosition(67, 203 + posY);
                actorGroup.sprites[3].setPosition(82, 70 + posY);
                actorGroup.sprites[4].setPosition(117, 359 + posY);
                break;
            }
            case 5: {
                treasureBox = new TreasureBox(this, sceneId);
                // Records a first visit to map 5 during chapter 8; map 25 checks this flag before
                // starting cutscene 10.
                if (game.chapter == 8 && !game.map5Visited) {
                    game.map5Visited = true;
                }
                if (entryMode == 1) {
                    placeHero(12, 215, 17, -1, 0);
                } else if (entryMode == 2) {
                    placeHero(81, 11, 1, -79, 0);
                } else if (entryMode == 3) {
                    placeHero(190, 131, 12, -112, 0);
                }
                break;
            }
            case 7: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(119, 268, 6, 0, -120);
                } else if (entryMode == 2) {
                    placeHero(218, 28, 12, 0, 0);
                } else if (entryMode == 3) {
                    placeHero(68, 70, 6, 0, 0);
                }
                // Entering map 7 in chapter 14 starts cutscene 16 from any entry point.
                if (game.chapter == 14) {
                    game.startCutscene(16);
                }
                break;
            }
            case 9: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(9, 161, 17, -1, 0);
                } else if (entryMode == 2 && !game.finalStage) {
                    placeHero(107, 128, 17, -112, 0);
                    game.startCutscene(20);
                }
                break;
            }
            case 11: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(48, 270, 6, -1, 0);
                } else if (entryMode == 2) {
                    placeHero(213, 122, 12, -112, 0);
                } else if (entryMode == 3) {
                    placeHero(183, 108, 1, -112, 0);
                }
                break;
            }
            case 13: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(122, 3, 1, 0, 0);
                } else if (entryMode == 2) {
                    placeHero(213, 102, 12, 0, -18);
                } else if (entryMode == 3) {
                    placeHero(161, 138, 1, 0, -120);
                }
                break;
            }
            case 15: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(6, 140, 17, -1, 0);
                } else if (entryMode == 2) {
                    placeHero(144, 77, 1, -112, 0);
                } else if (entryMode == 3) {
                    placeHero(113, 74, 1, -55, 0);
                }
                break;
            }
            case 17: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(6, 110, 17, -1, 0);
                } else if (entryMode == 2) {
                    placeHero(93, 275, 6, -112, 0);
                } else if (entryMode == 3) {
                    placeHero(81, 185, 1, -34, 0);
                }
                break;
            }
            case 19: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(6, 146, 17, 0, 0);
                } else if (entryMode == 2) {
                    placeHero(61, 135, 1, 0, 0);
                }
                // Both checks run, but the chapter values exclude each other, so at most one
                // cutscene starts here, and only in mode 1.
                if (game.chapter == 3 && mode == 1) {
                    game.startCutscene(5);
                }
                if (game.chapter == 2 && mode == 1) {
                    game.startCutscene(4);
                }
                break;
            }
            case 21: {
                treasureBox = new TreasureBox(this, sceneId);
                openMenu(mapId);
                placeHero(112, 227, 6, 0, 0);
                break;
            }
            case 22: {
                treasureBox = new TreasureBox(this, sceneId);
                openMenu(mapId);
                placeHero(112, 227, 6, 0, 0);
                break;
            }
            case 23: {
                treasureBox = new TreasureBox(this, sceneId);
                openMenu(mapId);
                if (entryMode == 1) {
                    placeHero(112, 227, 6, 0, 0);
                } else if (entryMode == 2) {
                    placeHero(176, 191, 12, 0, 0);
                }
                // Each listed chapter starts its own cutscene when map 23 loads; other chapters
                // start none.
                if (game.chapter == 0) {
                    game.startCutscene(1);
                } else if (game.chapter == 1) {
                    game.startCutscene(3);
                } else if (game.chapter == 11) {
                    game.startCutscene(13);
                } else if (game.chapter == 16) {
                    game.startCutscene(18);
                } else if (game.chapter == 19) {
                    game.startCutscene(21);
                }
                // These two images are drawn unconditionally by paint's map 23 branch from chapter
                // 11 and chapter 16 on, so the chapter thresholds here must match those in paint.
                if (game.chapter >= 11) {
                    try {
                        propImage = Image.createImage("/npc/byh.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (game.chapter >= 16) {
                    try {
                        npcImage = Image.createImage("/npc/zdq.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 24: {
                treasureBox = new TreasureBox(this, sceneId);
                if (entryMode == 1) {
                    placeHero(47, 191, 17, 0, 0);
                } else if (entryMode == 2) {
                    placeHero(136, 108, 12, 0, 0);
                }
                break;
            }
            // Only entry 1 places the hero; any other entry keeps the hero where the previous map
            // left it.
            case 25: {
                treasureBox = new TreasureBox(this, sceneId);
                openMenu(mapId);
                if (entryMode == 1) {
                    placeHero(112, 227, 6, 0, 0);
                }
                try {
                    propImage = Image.createImage("/npc/lzl.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // 区域固定配置
        if (mapId == 1 || mapId == 5 || mapId == 9 || mapId == 11 || mapId == 15 || mapId == 17) {
            // Horizontal maps lock vertical scrolling and clear the horizontal flags so the camera
            // can move both ways again.
            layerType = 1; 
            blockedDown = true; 
            blockedUp = true;
            blockedLeft = false; 
            blockedRight = false;
        }
        // Vertical maps lock horizontal scrolling and clear the vertical flags.
        if (mapId == 3 || mapId == 7 || mapId == 13) {
            layerType = 2; 
            blockedLeft = true; 
            blockedRight = true;
            blockedDown = false; 
            blockedUp = false;
        }
        // Maps 19 and above do not scroll on any axis. Map 19 is still drawn with two layers,
        // because paint splits layers at id 19.
        if (mapId >= 19) {
            layerType = 3;
            blockedLeft = true; blockedRight = true; blockedDown = true; blockedUp = true;
        }

        // Set on every load, including ids the switch does not handle.
        game.stageState.pendingStop = true;

        // 剧情事件与特殊图层
        try {
            // Story checks and all image loads share one try. An IOException from any createImage
            // skips every load after it, including the tile layers, so tileImages may stay null or
            // hold only its first entry.
            if (mapId == 21) {
                // On map 21, chapter 6 needs the parcel flag before cutscene 8, while chapter 5
                // starts cutscene 7 unconditionally.
                if (game.chapter == 6 && game.gotSmithParcel) {
                    game.startCutscene(8);
                }
                if (game.chapter == 5) {
                    game.startCutscene(7);
                }
            }
            if (mapId == 25) {
                if (game.chapter == 4) {
                    game.startCutscene(6);
                } else if (game.chapter == 7) {
                    game.startCutscene(9);
                } else if (game.chapter == 8 && game.map5Visited) {
                    game.startCutscene(10);
                } else if (game.chapter == 10) {
                    game.startCutscene(12);
                } else if (game.chapter == 12) {
                    game.startCutscene(14);
                } else if (game.chapter == 15) {
                    game.startCutscene(17);
                }
            }

            // Each overlay load matches one draw condition in paint, which assumes propImage is
            // loaded whenever its condition holds.
            if (mapId == 15 && mode == 1) {
                propImage = Image.createImage("/map/dk1.png");
            }
            if (mapId == 13 && mode == 1) {
                propImage = Image.createImage("/map/dk2.png");
            }
            if (mapId == 15 && mode == 2 && flagAlt) {
                propImage = Image.createImage("/map/dk1.png");
            }
            // In chapter 9, cutscene 11 starts only for mode 2 with flagAlt false and
            // game.keepMapOffset set.
            if (mapId == 15 && mode == 2 && !flagAlt && game.chapter == 9 && game.keepMapOffset) {
                game.startCutscene(11);
            }
            if (mapId == 11 && mode == 2) {
                propImage = Image.createImage("/map/dk2.png");
            }
            if (mapId == 17 && mode == 3) {
                propImage = Image.createImage("/map/dk1.png");
            }

            // 加载地图图层
            if (mapId > 20) {
                // Interior maps use a single image, which paint draws shifted by (32, 50).
                extraLayer = new ActorData(this);
                tileImages = new Image[1];
                tileImages[0] = Image.createImage("/map/map" + mapId + ".png");
            } else {
                // Maps up to 20 use image N under the actors and image N+1 over them. For example,
                // map 5 loads map5.png and map6.png.
                tileImages = new Image[2];
                tileImages[0] = Image.createImage("/map/map" + mapId + ".png");
                tileImages[1] = Image.createImage("/map/map" + (mapId + 1) + ".png");

                // Chooses the chapter image pair by map and by mode or flagAlt; map 19 sets only
                // mapImageA.
                if (mapId == 15) {
                    if (mode == 1) {
                        mapImageA = Image.createImage("/map/mapc15b.png");
                        mapImageB = Image.createImage("/map/mapc16a.png");
                    } else if (mode == 2) {
                        if (flagAlt) {
                            mapImageA = Image.createImage("/map/mapc15a.png");
                            mapImageB = Image.createImage("/map/mapc16b.png");
                        } else {
                            mapImageA = Image.createImage("/map/mapc15b.png");
                            mapImageB = Image.createImage("/map/mapc16a.png");
                        }
                    }
                } else if (mapId == 11) {
                    if (mode == 1 || mode == 3) {
                        mapImageA = Image.createImage("/map/mapc11a.png");
                        mapImageB = Image.createImage("/map/mapc12.png");
                    } else {
                        mapImageA = Image.createImage("/map/mapc11b.png");
                        mapImageB = Image.createImage("/map/mapc12.png");
                    }
                } else if (mapId == 13) {
                    if (mode == 1) {
                        mapImageA = Image.createImage("/map/mapc13.png");
                        mapImageB = Image.createImage("/map/mapc13b.png");
                    } else {
                        mapImageA = Image.createImage("/map/mapc13.png");
                        mapImageB = Image.createImage("/map/mapc13a.png");
                    }
                } else if (mapId == 17) {
                    mapImageA = Image.createImage("/map/mapc17.png");
                    mapImageB = Image.createImage("/map/mapc18.png");
                } else if (mapId == 19) {
                    if (mode == 1) {
                        mapImageA = Image.createImage("/map/mapc19b.png");
                    } else {
                        mapImageA = Image.createImage("/map/mapc19a.png");
                    }
                } else {
                    // The remaining ids 1, 3, 5, 7 and 9 use the plain pattern mapcN and mapcN+1.
                    mapImageA = Image.createImage("/map/mapc" + mapId + ".png");
                    mapImageB = Image.createImage("/map/mapc" + (mapId + 1) + ".png");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the current map's images and sub-objects and requests a collection, so the next
     * loadScene allocates into freed memory. tileImages must already exist, which means loadScene
     * has run at least once.
     */
    public final void unloadScene() {
        // 释放地图图片
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = null;
        }
        propImage = null;
        npcImage = null;

        // 释放 NPC 组
        if (actorGroup != null) {
            MapNpcs group = actorGroup;
            for (int i = 0; i < group.images.length; i++) {
                group.images[i] = null;
            }
            for (int i = 0; i < group.sprites.length; i++) {
                group.sprites[i] = null;
            }
            for (int i = 0; i < group.npcs.length; i++) {
                // Each NPC's link back to its group is cleared before its slot is dropped.
                group.npcs[i].group = null;
                group.npcs[i] = null;
            }
            actorGroup = null;
        }

        // 释放对话框
        if (dialogue != null) {
            // The dialogue's text and game link are cleared and its images released before the
            // reference goes.
            dialogue.textBuffer = null;
            dialogue.game = null;
            dialogue.releaseImages();
            dialogue = null;
        }

        // 释放宝箱
        if (treasureBox != null) {
            treasureBox.image = null;
            treasureBox.message = null;
            treasureBox.highlight = null;
            treasureBox.scene = null;
            treasureBox = null;
        }

        if (extraLayer != null) {
            extraLayer = null;
        }

        mapImageA = null;
        mapImageB = null;
        // Requests a collection right away, since the caller usually calls loadScene next.
        System.gc();
    }

    /**
     * Each frame runs three logic passes (NPC contact, scrolling, exits) before drawing. An exit
     * reloads the scene inside this call, so the drawing below already uses the new map's fields
     * and images.
     */
    public final void paint(Graphics g) {
        // --- 场景特定逻辑（转身、过场） ---
        
        // 1. 碰到 NPC 时转向并停止移动
        if (sceneId == 1 || sceneId == 3) {
            // On maps 1 and 3, a hero moving into the contact box of NPC 0 gets a facing frame and
            // arrived=true, which stops scrolling below. On map 3 the same applies to NPC 1, and
            // to NPC 4 in chapter 17 until its event is done. The `sceneId == 3 &&` guards keep
            // indexes 1 and 4 to map 3.
            Sprite2 hero = game.stageState.animator;
            switch (game.stageState.moveState) {
                case 1:
                    if (isBelow(hero, actorGroup.sprites[0]) || 
                       (sceneId == 3 && isBelow(hero, actorGroup.sprites[1])) || 
                       (sceneId == 3 && game.chapter == 17 && !game.npc4EventDone && isBelow(hero, actorGroup.sprites[4]))) {
                        hero.setFrame(6); game.stageState.arrived = true;
                    }
                    break;
                case 2:
                    if (isAbove(hero, actorGroup.sprites[0]) || 
                       (sceneId == 3 && isAbove(hero, actorGroup.sprites[1])) || 
                       (sceneId == 3 && game.chapter == 17 && !game.npc4EventDone && isAbove(hero, actorGroup.sprites[4]))) {
                        hero.setFrame(1); game.stageState.arrived = true;
                    }
                    break;
                case 3:
                    if (isRightOf(hero, actorGroup.sprites[0]) || 
                       (sceneId == 3 && isRightOf(hero, actorGroup.sprites[1])) || 
                       (sceneId == 3 && game.chapter == 17 && !game.npc4EventDone && isRightOf(hero, actorGroup.sprites[4]))) {
                        hero.setFrame(12); game.stageState.arrived = true;
                    }
                    break;
                case 4:
                    if (isLeftOf(hero, actorGroup.sprites[0]) || 
                       (sceneId == 3 && isLeftOf(hero, actorGroup.sprites[1])) || 
                       (sceneId == 3 && game.chapter == 17 && !game.npc4EventDone && isLeftOf(hero, actorGroup.sprites[4]))) {
                        hero.setFrame(17); game.stageState.arrived = true;
                    }
                    break;
            }
        }

        // 2. 相机平滑滚动
        if (moveDir != 3) {
            switch (sceneId) {
                case 1: case 5: case 9: case 11: case 15: case 17:
                    if (moveDir == 1 && !game.stageState.arrived) {
                        if (posX != -1) {
                            posX += 3;
                            if (actorGroup != null && actorGroup.sprites != null) {
                                for (int i = 0; i < actorGroup.sprites.length; i++)
                                    actorGroup.sprites[i].translate(3, 0);
                            }
                        } else blockedLeft = true;
                    }
                    if (moveDir == 2 && !game.stageState.arrived) {
                        if (posX != -112) {
                            posX -= 3;
                            if (actorGroup != null && actorGroup.sprites != null) {
                                for (int i = 0; i < actorGroup.sprites.length; i++)
                                    actorGroup.sprites[i].translate(-3, 0);
                            }
                        } else blockedRight = true;
                    }
                    break;
                // Vertical maps do the same with posY between 0 and -120: moveDir 4 adds 3 and
                // moveDir 5 subtracts 3.
                case 3: case 7: case 13:
                    if (moveDir == 4 && !game.stageState.arrived) {
                        if (posY != 0) {
                            posY += 3;
                            if (actorGroup != null && actorGroup.sprites != null) {
                                for (int i = 0; i < actorGroup.sprites.length; i++)
                                    actorGroup.sprites[i].translate(0, 3);
                            }
                        } else blockedDown = true;
                    }
                    if (moveDir == 5 && !game.stageState.arrived) {
                        if (posY != -120) {
                            posY -= 3;
                            if (actorGroup != null && actorGroup.sprites != null) {
                                for (int i = 0; i < actorGroup.sprites.length; i++)
                                    actorGroup.sprites[i].translate(0, -3);
                            }
                        } else blockedUp = true;
                    }
                    break;
            }
        }

        // 3. 场景事件流（Warp 逻辑）
        switch (sceneId) {
            // Map 1 first advances an active walk-back, then tests its exits. When the walk ends,
            // the hero gets a facing frame and the lock is released, so standing in the zone again
            // reopens the dialogue.
            case 1: {
                if (walking) {
                    game.stageState.animator.nextFrame();
                    if (movingUp) game.stageState.animator.translate(0, 3);
                    else game.stageState.animator.translate(-3, 0);
                    if (++moveStep > 5) {
                        if (movingUp) game.stageState.animator.setFrame(1);
                        else game.stageState.animator.setFrame(12);
                        moveStep = 0; walking = false; exitLocked = false;
                    }
                }
                
                // East exit to map 5. In chapter 0 it is closed: dialogue 27 opens once, and when
                // it has closed the hero is walked 18 pixels left out of the zone.
                if (game.stageState.animator.getX() >= 220 && game.stageState.animator.getY() >= 179 && game.stageState.animator.getY() <= 210) {
                    if (game.chapter != 0) {
                        unloadScene(); loadScene(5, 1); startFade(1); 
                        game.midlet.playMusic("sl", true); GameMidlet.playMusic();
                    } else if (!exitLocked) {
                        dialogue.loadDialogue(27); dialogueOpen = true; game.dialogueActive = true; exitLocked = true; game.stageState.animator.setFrames(game.stageState.frameSetC);
                    } else {
                        if (!game.dialogueActive) { movingUp = false; walking = true; }
                    }
                } else if (game.stageState.animator.getX() >= 78 && game.stageState.animator.getX() <= 81 && game.stageState.animator.getY() <= 113 && posX <= -83 && posX >= -98 && game.stageState.moveState == 1) {
                    unloadScene(); loadScene(23, 1);
                } else {
                    // Door to map 25 works only with the camera fully left (posX -1).
                    if (game.stageState.animator.getX() >= 12 && game.stageState.animator.getX() <= 27 && game.stageState.animator.getY() <= 190 && game.stageState.animator.getY() >= 170 && posX == -1 && game.stageState.moveState == 1) {
                        unloadScene(); loadScene(25, 1);
                    } else if (game.stageState.animator.getY() <= -8) {
                        if (game.chapter != 0) { unloadScene(); loadScene(3, 1); }
                        else if (!exitLocked) {
                            dialogue.loadDialogue(27); dialogueOpen = true; game.dialogueActive = true; exitLocked = true; game.stageState.animator.setFrames(game.stageState.frameSetB);
                        } else {
                            if (!game.dialogueActive) { movingUp = true; walking = true; }
                        }
                    }
                }
                break;
            }
            case 3: {
                // Map 3's south edge returns to map 1 entry 2, at the top of map 1. The two doors
                // lead to maps 22 and 21, and the one to map 22 needs the camera at -120.
                if (game.stageState.animator.getY() >= 280) { unloadScene(); loadScene(1, 2); } 
                else if (game.stageState.animator.getX() >= 158 && game.stageState.animator.getX() <= 173 && game.stageState.animator.getY() <= 180 && posY == -120 && game.stageState.moveState == 1) {
                    unloadScene(); loadScene(22, 1); startFade(8);
                } else if (game.stageState.animator.getX() >= 131 && game.stageState.animator.getX() <= 146 && game.stageState.animator.getY() <= 35 && game.stageState.moveState == 1) {
                    unloadScene(); loadScene(21, 1); startFade(7);
                }
                break;
            }
            case 5: {
                // Exits from map 5 wait until no cutscene is playing. Going to map 15 sets mode 1
                // first, because loadScene picks map 15's images and overlay from mode.
                if (game.stageState.animator.getX() <= 10) {
                    if (!game.cutscenePlaying) { 
                        unloadScene(); loadScene(1, 1); startFade(0); game.midlet.playMusic("cz", true); GameMidlet.playMusic();
                    }
                } else if (game.stageState.animator.getY() <= -9) {
                    if (!game.cutscenePlaying) { unloadScene(); loadScene(7, 1); startFade(2); }
                } else if (game.stageState.animator.getX() >= 192 && game.stageState.animator.getX() <= 210 && game.stageState.animator.getY() <= 133 && game.stageState.animator.getY() >= 120 && posX == -112) {
                    if (!game.cutscenePlaying) {
                        unloadScene(); mode = 1; loadScene(15, 2); startFade(4); game.stageState.moveState = 2;
                        game.midlet.playMusic("dx", true); GameMidlet.playMusic();
                    }
                }
                break;
            }
            case 7: {
                // In chapter 13, scrolling down to posY -55 or above stops the hero (arrived,
                // moveState 0) and starts cutscene 15.
                if (posY >= -55 && game.chapter == 13 && !game.cutscenePlaying) { game.stageState.arrived = true; game.stageState.moveState = 0; game.startCutscene(15); }
                if (game.stageState.animator.getY() >= 275) {
                    if (!game.cutscenePlaying) { unloadScene(); loadScene(5, 2); startFade(1); }
                } else if (game.stageState.animator.getX() >= 224) {
                    if (!game.cutscenePlaying) { unloadScene(); loadScene(9, 1); startFade(3); }
                }
                break;
            }
            case 9: {
                // In chapter 17, scrolling right to posX -95 or below stops the hero and starts
                // cutscene 19.
                if (posX <= -95 && game.chapter == 17 && !game.cutscenePlaying) { game.stageState.arrived = true; game.stageState.moveState = 0; game.startCutscene(19); }
                if (game.stageState.animator.getX() <= 1) {
                    if (!game.cutscenePlaying) { unloadScene(); loadScene(7, 2); startFade(2); }
                }
                break;
            }
            case 11: {
                // Map 11's exits depend on mode. In mode 2 the east exit clears flagAlt, and the
                // door at x 177..189 with direction 6 moves to mode 3 and map 17 entry 3.
                if (mode == 1) {
                    if (game.stageState.animator.getX() >= 222) { if (!game.cutscenePlaying) { unloadScene(); loadScene(15, 1); } }
                    else if (game.stageState.animator.getY() >= 284) { if (!game.cutscenePlaying) { unloadScene(); loadScene(13, 1); } }
                } else if (mode == 2) {
                    if (game.stageState.animator.getX() >= 222) { if (!game.cutscenePlaying) { flagAlt = false; unloadScene(); loadScene(15, 1); } }
                    else if (game.stageState.animator.getY() >= 284) { if (!game.cutscenePlaying) { unloadScene(); loadScene(13, 1); } }
                    else if (game.stageState.animator.getX() >= 177 && game.stageState.animator.getX() <= 189 && game.stageState.animator.getY() <= 110 && game.stageState.animator.getY() >= 92 && game.stageState.animator.getDirection() == 6 && !game.cutscenePlaying) {
                        unloadScene(); mode = 3; loadScene(17, 3); startFade(6); game.stageState.moveState = 2;
                    }
                } else if (mode == 3) {
                    if (game.stageState.animator.getX() >= 222) { if (!game.cutscenePlaying) { unloadScene(); loadScene(17, 1); } }
                    else if (game.stageState.animator.getY() >= 284) { if (!game.cutscenePlaying) { unloadScene(); flagAlt = true; loadScene(13, 1); } }
                }
                break;
            }
            case 13: {
                // Map 13's mode 1 door at x 155..170 needs posY -120 and leads to map 15 in mode 2
                // with flagAlt true. In mode 3 the north exit uses flagAlt to choose between map
                // 11 and map 17.
                if (mode == 1) {
                    if (game.stageState.animator.getX() >= 221) { if (!game.cutscenePlaying) { unloadScene(); loadScene(19, 1); } }
                    else if (game.stageState.animator.getY() <= -9) { if (!game.cutscenePlaying) { unloadScene(); loadScene(11, 1); } }
                    else if (game.stageState.animator.getX() >= 155 && game.stageState.animator.getX() <= 170 && game.stageState.animator.getY() <= 126 && posY == -120 && game.stageState.animator.getDirection() == 6 && !game.cutscenePlaying) {
                        unloadScene(); mode = 2; flagAlt = true; loadScene(15, 2); startFade(5); game.stageState.moveState = 2;
                    }
                } else if (mode == 2) {
                    if (game.stageState.animator.getX() >= 221) { if (!game.cutscenePlaying) { unloadScene(); flagAlt = true; loadScene(15, 1); } }
                    else if (game.stageState.animator.getY() <= -9) { if (!game.cutscenePlaying) { unloadScene(); loadScene(11, 1); } }
                } else if (mode == 3) {
                    if (game.stageState.animator.getY() <= -9) {
                        if (!game.cutscenePlaying) {
                            unloadScene();
                            if (flagAlt) loadScene(11, 1); else loadScene(17, 2);
                        }
                    } else if (game.stageState.animator.getX() >= 221) { if (!game.cutscenePlaying) { unloadScene(); loadScene(19, 1); } }
                }
                break;
            }
            case 15: {
                // Map 15's door back to map 5 needs posX -112 and direction 6. In mode 2 the west
                // exit uses flagAlt to choose between maps 11 and 13, and the door works only
                // while flagAlt is true.
                if (mode == 1) {
                    if (game.stageState.animator.getX() >= 138 && game.stageState.animator.getX() <= 150 && game.stageState.animator.getY() <= 73 && posX == -112 && game.stageState.animator.getDirection() == 6) {
                        if (!game.cutscenePlaying) { unloadScene(); loadScene(5, 3); startFade(1); game.stageState.moveState = 3; game.midlet.playMusic("sl", true); GameMidlet.playMusic(); }
                    } else if (game.stageState.animator.getX() <= 3) { if (!game.cutscenePlaying) { unloadScene(); loadScene(11, 2); } }
                } else if (mode == 2) {
                    if (game.stageState.animator.getX() <= 3) {
                        if (!game.cutscenePlaying) { unloadScene(); if (!flagAlt) loadScene(11, 2); else loadScene(13, 2); }
                    } else if (game.stageState.animator.getX() >= 138 && game.stageState.animator.getX() <= 150 && game.stageState.animator.getY() <= 73 && posX == -112 && game.stageState.animator.getDirection() == 6 && !game.cutscenePlaying && flagAlt) {
                        unloadScene(); mode = 1; loadScene(13, 3); startFade(4); game.stageState.moveState = 2;
                    }
                }
                break;
            }
            case 17: {
                // Map 17's door needs posX between -31 and -40; entry 3 of map 17 sets -34, inside
                // that range. It leads to map 11 entry 3 in mode 2.
                if (game.stageState.animator.getX() >= 78 && game.stageState.animator.getX() <= 81 && game.stageState.animator.getY() <= 186 && posX <= -31 && posX >= -40 && game.stageState.animator.getDirection() == 6) {
                    if (!game.cutscenePlaying) { unloadScene(); mode = 2; loadScene(11, 3); startFade(5); game.stageState.moveState = 2; }
                } else if (game.stageState.animator.getY() > 280) { if (!game.cutscenePlaying) { unloadScene(); flagAlt = false; loadScene(13, 1); } }
                else if (game.stageState.animator.getX() < 1) { if (!game.cutscenePlaying) { unloadScene(); loadScene(11, 2); } }
                break;
            }
            case 19: {
                // Map 19 has a west exit only in modes 1 and 3.
                if (mode == 1) {
                    if (game.stageState.animator.getX() <= 3) { if (!game.cutscenePlaying) { unloadScene(); loadScene(13, 2); } }
                } else if (mode == 3) {
                    if (game.stageState.animator.getX() <= 3) { if (!game.cutscenePlaying) { unloadScene(); loadScene(13, 2); } }
                }
                break;
            }
            case 21: {
                // Interior maps are left by walking down to y 230 or beyond. Each returns to the
                // outer-map entry point next to its door; for example, map 21 leads to (3,3),
                // which places the hero at (135,42) below that door.
                if (game.stageState.animator.getY() >= 230) { unloadScene(); loadScene(3, 3); }
                break;
            }
            case 22: {
                if (game.stageState.animator.getY() >= 230) { unloadScene(); loadScene(3, 2); }
                break;
            }
            case 23: {
                if (game.stageState.animator.getY() >= 230) { unloadScene(); loadScene(1, 3); }
                else if (game.stageState.animator.getX() >= 182) { unloadScene(); loadScene(24, 1); }
                break;
            }
            case 24: {
                if (game.stageState.animator.getX() <= 44) { unloadScene(); loadScene(23, 2); }
                break;
            }
            case 25: {
                if (game.stageState.animator.getY() >= 230) { unloadScene(); loadScene(1, 4); }
                break;
            }
        }

        // --- 绘制阶段 ---

        // 1. 绘制底层图
        if (sceneId <= 19) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the image's top-left
            // corner. Interior maps are drawn at a fixed (32, 50) shift with no scrolling.
            g.drawImage(tileImages[0], posX, posY, 20);
        } else {
            g.drawImage(tileImages[0], posX + 32, posY + 50, 20);
        }

        // 2. 绘制动态道具
        if (sceneId == 15 && mode == 1) g.drawImage(propImage, posX + 240, posY - 5 + 50, 20);
        // Each overlay condition repeats the one in loadScene that loaded propImage, at a position
        // that moves with the camera.
        if (sceneId == 15 && mode == 2 && flagAlt) g.drawImage(propImage, posX + 240, posY - 5 + 50, 20);
        if (sceneId == 13 && mode == 1) g.drawImage(propImage, posX + 117 + 32, posY + 222, 20);
        if (sceneId == 11 && mode == 2) g.drawImage(propImage, posX + 280, posY + 32 + 50, 20);
        if (sceneId == 17 && mode == 3) g.drawImage(propImage, posX + 100, posY + 107 + 50, 20);

        // 3. 场景 23：按主角纵坐标决定 NPC 与主角的遮挡顺序
        if (sceneId == 23) {
            // Painter's order for map 23: when the hero is at y 161 or below, the NPC images go
            // first and the hero covers them; otherwise the hero goes first. Each NPC image is
            // clipped to a 16×32 window, and the clip is reset to the full 240×320 screen
            // afterwards.
            if (game.chapter >= 11) {
                if (game.stageState.animator.getY() >= 161) {
                    g.setClip(112, 154, 16, 32);
                    g.drawImage(propImage, 112, 154, 20);
                    if (game.chapter >= 16) {
                        g.setClip(90, 154, 16, 32);
                        g.drawImage(npcImage, 58 - cameraOffset + 32, 154, 20);
                    }
                    game.stageState.paint(g);
                } else {
                    game.stageState.paint(g);
                    g.setClip(112, 154, 16, 32);
                    g.drawImage(propImage, 112, 154, 20);
                    if (game.chapter >= 16) {
                        g.setClip(90, 154, 16, 32);
                        g.drawImage(npcImage, 58 - cameraOffset + 32, 154, 20);
                    }
                }
                g.setClip(0, 0, 240, 320);
            } else {
                game.stageState.paint(g);
            }
        }

        // 4. 场景 25：按主角纵坐标决定遮挡顺序
        if (sceneId == 25) {
            // Map 25 uses the same ordering with threshold 146 and no clip.
            if (game.stageState.animator.getY() >= 146) {
                g.drawImage(propImage, 112, 139, 20);
                game.stageState.paint(g);
            } else {
                game.stageState.paint(g);
                g.drawImage(propImage, 112, 139, 20);
            }
        }

        // 5. 宝箱
        if (sceneId == 5 || sceneId == 7 || sceneId == 9 || sceneId == 15 || sceneId == 11 || sceneId == 13 || sceneId == 17 || sceneId == 19) {
            // Treasure markers are drawn only on the listed outdoor maps with boxes.
            if (treasureBox != null) treasureBox.drawMarkers(g);
        }

        // 6. NPC 组
        if (actorGroup != null) {
            MapNpcs group = actorGroup;
            // group.mapId is 1 for map 1 and 2 for map 3. After the fixed images are drawn, each
            // npcs[i] advances the animation of sprites[i], so both arrays must keep the same
            // order.
            switch (group.mapId) {
                case 1:
                    g.drawImage(group.images[0], posX + 328, posY + 27 + 50, 20);
                    g.drawImage(group.images[1], posX + 273, posY + 60 + 50, 20);
                    g.drawImage(group.images[2], posX + 217, posY + 100 + 50, 20);
                    for (int i = 0; i < group.npcs.length; i++)
                        group.npcs[i].animate(group.sprites[i]);
                    break;
                case 2:
                    g.drawImage(group.images[2], posX + 28 + 32, posY + 164, 20);
                    g.drawImage(group.images[3], posX + 32 + 32, posY + 68, 20);
                    for (int i = 0; i < group.npcs.length; i++)
                        group.npcs[i].animate(group.sprites[i]);
                    break;
            }
            // 深度排序并绘制角色
            if (actorGroup.sprites != null) {
                // The hero is updated before sorting so its Y is current for this frame.
                game.stageState.update();
                // Depth sort: slot 0 holds the hero's Y and the rest hold NPC Ys. After slot i is
                // settled, every actor whose Y equals it is drawn, so actors higher on screen are
                // covered by lower ones. For example, hero 150 and NPCs 167 and 117 give the order
                // 117, hero, 167. Equal Ys fill two slots, so those actors are drawn twice.
                int[] sortArr = new int[actorGroup.sprites.length + 1];
                sortArr[0] = game.stageState.animator.getY();
                for (int i = 1; i <= actorGroup.sprites.length; i++) sortArr[i] = actorGroup.sprites[i - 1].getY();
                
                for (int i = 0; i < sortArr.length; i++) {
                    for (int j = i + 1; j < sortArr.length; j++) {
                        if (sortArr[j] < sortArr[i]) { int tmp = sortArr[j]; sortArr[j] = sortArr[i]; sortArr[i] = tmp; }
                    }
                    for (int k = 0; k < actorGroup.sprites.length; k++) {
                        if (actorGroup.sprites[k] != null && sortArr[i] == actorGroup.sprites[k].getY()) {
                            actorGroup.sprites[k].draw(g);
                        }
                    }
                    if (sortArr[i] == game.stageState.animator.getY()) game.stageState.paint(g);
                }
            } else {
                // Maps without an NPC group draw the hero here, except maps 23 and 25, whose hero
                // was already drawn in depth order above.
                game.stageState.update(); game.stageState.paint(g);
            }
        } else {
            game.stageState.update();
            if (sceneId != 25 && sceneId != 23) game.stageState.paint(g);
        }

        // 7. 绘制上层
        if (sceneId <= 19) g.drawImage(tileImages[1], posX, posY, 20);

        // 8. 对话框
        if ((sceneId == 1 || sceneId == 22 || sceneId == 21 || sceneId == 3 || sceneId == 23 || sceneId == 25) && dialogueOpen) {
            // Only maps that create a DialogueScreen are listed, because dialogue is null on the
            // others.
            dialogue.paint(g);
        }

        // 9. 过场动画
        if (fading) {
            // The banner opens from the screen centre. The clip spans x 120-fadeWidth to
            // 120+fadeWidth, and the two scroll images sit at its edges. mapNameImage is lifted by
            // step × 37 so that one 37-pixel row shows in the clip band at y 141; step 1, for
            // example, draws the image at y 104.
            int step = fadeStep;
            if (!fadeReversing) {
                if (fadeWidth != 80) fadeWidth += 10; else if (++fadeTimer > 10) fadeReversing = true;
            } else {
                if (fadeWidth != 0) fadeWidth -= 10; else { fadeTimer = 0; fadeReversing = false; fadeWidth = 0; fading = false; game.frozen = false; }
            }
            g.setClip(80 - fadeWidth + 8 + 32, 141, fadeWidth << 1, 37);
            g.drawImage(mapFrame, 40, 147, 20);
            g.drawImage(mapNameImage, 90, (91 - step * 37) + 50, 20);
            g.setClip(0, 0, 240, 320);
            g.drawImage(scrollImage, 80 - fadeWidth + 32, 141, 20);
            g.drawImage(scrollImage, 80 + fadeWidth + 8 + 32, 141, 20);
        }
    }

    /**
     * Holds game.frozen until paint finishes the banner; the step selects the banner row.
     */
    private void startFade(int step) {
        fading = true;
        fadeStep = step;
        game.frozen = true;
    }

    /**
     * Keys are ignored while the check returns true or a confirm box or menu is open. Without a
     * dialogue screen, only the treasure box reacts. With a dialogue open, every key goes to it.
     * Otherwise only confirm is handled, and not during cutscenes.
     */
    public final void handleKey(int keyCode) {
        if (BattleScreen.integrityCheck15()) return;
        if (game.confirmOpen || game.menuOpen) return;

        if (dialogue == null) {
            if (treasureBox != null && (keyCode == -5 || keyCode == 53)) {
                treasureBox.interact();
            }
            return;
        }

        if (dialogueOpen) {
            dialogue.onKeyPressed(keyCode);
            return;
        }

        // 确认键（-5 或数字键 5）
        if (keyCode != -5 && keyCode != 53) return;
        if (game.cutscenePlaying) return;

        if (treasureBox != null) treasureBox.interact();

        if (sceneId == 1) {
            // Map 1 talk spots are tested one after another. If two match on the same press, the
            // later loadDialogue replaces the earlier one.
            if (game.stageState.animator.getX() >= 207 && game.stageState.animator.getX() <= 222 && game.stageState.animator.getY() <= 91 && game.stageState.animator.getDirection() == 6) {
                dialogue.loadDialogue(1); dialogueOpen = true; game.dialogueActive = true;
            }
            if (posX == -112 && game.stageState.animator.getX() <= 181 && game.stageState.animator.getX() >= 173 && game.stageState.animator.getY() >= 107 && game.stageState.animator.getY() <= 111 && game.stageState.animator.getDirection() == 12) {
                dialogue.loadDialogue(3); dialogueOpen = true; game.dialogueActive = true;
            }
            // 与 NPC 0 对话时先转向对方
            if ((isBelow(game.stageState.animator, actorGroup.sprites[0]) || isAbove(game.stageState.animator, actorGroup.sprites[0]) || isRightOf(game.stageState.animator, actorGroup.sprites[0]) || isLeftOf(game.stageState.animator, actorGroup.sprites[0]))) {
                // Before talking, the hero turns toward NPC 0. Vertical position wins: NPC above
                // gives frame 6, below 1, right 12, left 17.
                if (actorGroup.sprites[0].getY() < game.stageState.animator.getY()) game.stageState.animator.setFrame(6);
                else if (actorGroup.sprites[0].getY() > game.stageState.animator.getY()) game.stageState.animator.setFrame(1);
                else if (actorGroup.sprites[0].getX() > game.stageState.animator.getX()) game.stageState.animator.setFrame(12);
                else if (actorGroup.sprites[0].getX() < game.stageState.animator.getX()) game.stageState.animator.setFrame(17);

                // NPC 0 uses dialogue 26 in chapter 0 and dialogue 2 afterwards; it is also marked
                // alerted.
                if (game.chapter == 0) dialogue.loadDialogue(26);
                else dialogue.loadDialogue(2);
                
                dialogueOpen = true; game.dialogueActive = true; actorGroup.npcs[0].alerted = true;
            }
            if (posX == -112 && game.stageState.animator.getX() >= 99 && game.stageState.animator.getX() <= 108 && game.stageState.animator.getY() <= 160 && game.stageState.animator.getDirection() == 6) {
                dialogue.loadDialogue(4); dialogueOpen = true; game.dialogueActive = true;
            }
            if (posX == -112 && game.stageState.animator.getX() >= 108 && game.stageState.animator.getX() <= 126 && game.stageState.animator.getY() <= 160 && game.stageState.animator.getDirection() == 6) {
                dialogue.loadDialogue(5); dialogueOpen = true; game.dialogueActive = true;
            }
        }
        else if (sceneId == 3) {
            // Map 3 spots depend on the camera offset too. NPCs 0 and 1 always talk, and NPC 4
            // talks only in chapter 17 before its event is done.
            if (posY >= -85 && posY <= -60 && game.stageState.animator.getX() >= 56 && game.stageState.animator.getX() <= 68 && game.stageState.animator.getDirection() == 6) {
                dialogue.loadDialogue(6); dialogueOpen = true; game.dialogueActive = true;
            }
            if (posY <= 0 && game.stageState.animator.getX() <= 83 && game.stageState.animator.getY() >= 63 && game.stageState.animator.getY() <= 66 && game.stageState.animator.getDirection() == 12) {
                dialogue.loadDialogue(7); dialogueOpen = true; game.dialogueActive = true;
            }
            if ((isBelow(game.stageState.animator, actorGroup.sprites[0]) || isAbove(game.stageState.animator, actorGroup.sprites[0]) || isRightOf(game.stageState.animator, actorGroup.sprites[0]) || isLeftOf(game.stageState.animator, actorGroup.sprites[0]))) {
                dialogue.loadDialogue(12); dialogueOpen = true; game.dialogueActive = true; actorGroup.npcs[0].alerted = true;
            }
            if ((isBelow(game.stageState.animator, actorGroup.sprites[1]) || isAbove(game.stageState.animator, actorGroup.sprites[1]) || isRightOf(game.stageState.animator, actorGroup.sprites[1]) || isLeftOf(game.stageState.animator, actorGroup.sprites[1]))) {
                dialogue.loadDialogue(13); dialogueOpen = true; game.dialogueActive = true; actorGroup.npcs[1].alerted = true;
            }
            if (game.chapter == 17 && !game.npc4EventDone && (isBelow(game.stageState.animator, actorGroup.sprites[4]) || isAbove(game.stageState.animator, actorGroup.sprites[4]) || isRightOf(game.stageState.animator, actorGroup.sprites[4]) || isLeftOf(game.stageState.animator, actorGroup.sprites[4]))) {
                dialogue.loadDialogue(99); dialogueOpen = true; game.dialogueActive = true; actorGroup.npcs[4].alerted = true;
            }
        }
        else if (sceneId == 23) {
            // Map 23 has talk spots only from chapter 12. Chapter 17 adds a second spot at x
            // 85..94 beside the one at 109..118.
            if (game.chapter >= 12) {
                if (game.chapter == 12) {
                    if (game.stageState.animator.getY() <= 167 && game.stageState.animator.getX() >= 109 && game.stageState.animator.getX() <= 118 && game.stageState.animator.getDirection() == 6) {
                        dialogue.loadDialogue(14); dialogueOpen = true; game.dialogueActive = true;
                    }
                } else if (game.chapter == 17) {
                    if (game.stageState.animator.getY() <= 167 && game.stageState.animator.getX() >= 109 && game.stageState.animator.getX() <= 118 && game.stageState.animator.getDirection() == 6) {
                        dialogue.loadDialogue(15); dialogueOpen = true; game.dialogueActive = true;
                    }
                    if (game.stageState.animator.getY() <= 167 && game.stageState.animator.getX() >= 85 && game.stageState.animator.getX() <= 94 && game.stageState.animator.getDirection() == 6) {
                        dialogue.loadDialogue(16); dialogueOpen = true; game.dialogueActive = true;
                    }
                } else {
                    if (game.stageState.animator.getY() <= 167 && game.stageState.animator.getX() >= 109 && game.stageState.animator.getX() <= 118 && game.stageState.animator.getDirection() == 6) {
                        dialogue.loadDialogue(17); dialogueOpen = true; game.dialogueActive = true;
                    }
                }
            }
        }
        else if (sceneId == 22) {
             // On maps 22 and 21, the hero turns to frame 6 before the dialogue opens.
             if (game.stageState.animator.getX() >= 100 && game.stageState.animator.getX() <= 121 && game.stageState.animator.getY() <= 146 && !game.confirmOpen && !game.menuOpen) {
                 game.stageState.animator.setFrame(6); dialogue.loadDialogue(8); dialogueOpen = true; game.dialogueActive = true;
             }
        }
        else if (sceneId == 21) {
             if (game.stageState.animator.getX() >= 100 && game.stageState.animator.getX() <= 121 && game.stageState.animator.getY() <= 146 && !game.confirmOpen && !game.menuOpen) {
                 game.stageState.animator.setFrame(6); dialogue.loadDialogue(10); dialogueOpen = true; game.dialogueActive = true;
             }
        }
        else if (sceneId == 25) {
             if (game.stageState.animator.getY() <= 152 && game.stageState.animator.getX() >= 109 && game.stageState.animator.getX() >= 106 && game.stageState.animator.getX() <= 118 && game.stageState.animator.getDirection() == 6) {
                 // Chapters 5–7 give dialogue 18, 8 gives 19, 9 gives 20, 11 gives 21 and 13 gives
                 // 22. Every other chapter from 5 up, such as 10 or 14, gives 23, and chapters
                 // below 5 give 24.
                 if (game.chapter >= 5) {
                     // 章节分段
                     if (game.chapter == 5 || game.chapter == 6 || game.chapter == 7) { dialogue.loadDialogue(18); dialogueOpen = true; game.dialogueActive = true; }
                     else if (game.chapter == 8) { dialogue.loadDialogue(19); dialogueOpen = true; game.dialogueActive = true; }
                     else if (game.chapter == 9) { dialogue.loadDialogue(20); dialogueOpen = true; game.dialogueActive = true; }
                     else if (game.chapter == 11) { dialogue.loadDialogue(21); dialogueOpen = true; game.dialogueActive = true; }
                     else if (game.chapter == 13) { dialogue.loadDialogue(22); dialogueOpen = true; game.dialogueActive = true; }
                     else { dialogue.loadDialogue(23); dialogueOpen = true; game.dialogueActive = true; }
                 } else {
                     dialogue.loadDialogue(24); dialogueOpen = true; game.dialogueActive = true;
                 }
             }
        }
    }

    /**
     * True when a is within 15 pixels of b horizontally and 0..15 pixels below it. With b at
     * (100,100), a at (110,112) passes.
     */
    public static boolean isBelow(Sprite2 a, Sprite2 b) {
        return a.getX() >= b.getX() - 15 && a.getX() <= b.getX() + 15 && a.getY() >= b.getY() && a.getY() <= b.getY() + 15;
    }
    /**
     * Mirror of isBelow: within 15 pixels horizontally and 0..15 pixels above b.
     */
    public static boolean isAbove(Sprite2 a, Sprite2 b) {
        return a.getX() >= b.getX() - 15 && a.getX() <= b.getX() + 15 && a.getY() <= b.getY() && a.getY() >= b.getY() - 15;
    }
    /**
     * True when a is 0..17 pixels to the right of b and within 3 pixels vertically. At equal
     * coordinates all four tests pass.
     */
    public static boolean isRightOf(Sprite2 a, Sprite2 b) {
        return a.getX() >= b.getX() && a.getX() <= b.getX() + 17 && a.getY() >= b.getY() - 3 && a.getY() <= b.getY() + 3;
    }
    /**
     * True when a is 0..16 pixels to the left of b and within 3 pixels vertically.
     */
    public static boolean isLeftOf(Sprite2 a, Sprite2 b) {
        return a.getX() >= b.getX() - 16 && a.getX() <= b.getX() && a.getY() >= b.getY() - 3 && a.getY() <= b.getY() + 3;
    }
}
