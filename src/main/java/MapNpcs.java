/*
 * Builds the NPC set for one map from its id: it loads that map's images, wraps some in Sprite2
 * objects, then creates WanderingAgent objects. Each agent gets a boolean, this object and four
 * numbers, so it can reach the shared sprites, frame tables, random generator and game through it.
 * Map 1 gets four sprites and four agents with isCity false; map 2 gets five of each with isCity
 * true. All the work happens in the constructor, in the order images, sprites, agents.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * 地图NPC管理类
 * 管理特定地图上的NPC
 */
public final class MapNpcs {

    Sprite2[] sprites; // NPC精灵数组
    Image[] images; // NPC图片数组
    GameScreen game; // 游戏场景引用
    int mapId; // 地图ID
    /**
     * Each direction table lists four frame numbers, each repeated three times, twelve entries in
     * all: up uses 7 to 10, down 2 to 5, left 12 to 15 and right 17 to 20.
     */
    int[] walkUpFrames = {7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10};
    int[] walkDownFrames = {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
    int[] walkLeftFrames = {12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15};
    int[] walkRightFrames = {17, 17, 17, 18, 18, 18, 19, 19, 19, 20, 20, 20};
    boolean isCity;
    /**
     * One unseeded generator per map, shared with every agent through the reference each one
     * receives.
     */
    Random random; // 随机数生成器
    WanderingAgent[] npcs; // 漫游NPC数组

    /**
     * 构造函数
     * 根据地图ID初始化对应地图的NPC
     * @param game 游戏场景引用
     * @param mapId 地图ID
     */
    public MapNpcs(GameScreen game, int mapId) {
        this.game = game;
        this.mapId = mapId;
        this.random = new Random(); // 初始化随机数生成器
        
        // Ids other than 1 and 2 match no case, leaving images, sprites and npcs null and isCity
        // false.
        switch (this.mapId) {
            case 1: {
                this.isCity = false;
                this.images = new Image[7]; // 初始化图片数组
                this.sprites = new Sprite2[4]; // 初始化精灵数组
                // npcs and sprites have matching sizes; in each case the agents are created last,
                // after images and sprites are filled.
                this.npcs = new WanderingAgent[4]; // 初始化NPC数组
                
                // If an image fails to load, the IOException ends loading there; later slots stay
                // null, and the sprites below are built from whatever was loaded.
                try {
                    // 加载各种NPC图片
                    this.images[0] = Image.createImage("/npc/cg1.png");
                    this.images[1] = Image.createImage("/npc/cm3.png");
                    this.images[2] = Image.createImage("/npc/xh.png");
                    this.images[3] = Image.createImage("/npc/cz.png");
                    this.images[4] = Image.createImage("/npc/m.png");
                    this.images[5] = Image.createImage("/npc/g.png");
                    this.images[6] = Image.createImage("/npc/z.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // 创建精灵
                this.sprites[0] = new Sprite2(this.images[3], 16, 32);
                this.sprites[1] = new Sprite2(this.images[4], 16, 32);
                this.sprites[2] = new Sprite2(this.images[5], 16, 32);
                this.sprites[3] = new Sprite2(this.images[6], 16, 32);
                
                // 创建漫游NPC
                this.npcs[0] = new WanderingAgent(false, this, 79, 238, 167, 191);
                this.npcs[1] = new WanderingAgent(true, this, 110, 180, 125, 125);
                this.npcs[2] = new WanderingAgent(false, this, 253, 317, 190, 195);
                this.npcs[3] = new WanderingAgent(false, this, 66, 125, 175, 195);
                break;
            }
            case 2: {
                this.isCity = true;
                this.images = new Image[7]; // 初始化图片数组
                this.sprites = new Sprite2[5]; // 初始化精灵数组
                this.npcs = new WanderingAgent[5]; // 初始化NPC数组
                
                try {
                    // 加载各种NPC图片
                    this.images[0] = Image.createImage("/npc/nh.png");
                    this.images[1] = Image.createImage("/npc/cm1.png");
                    this.images[2] = Image.createImage("/npc/cm2.png");
                    this.images[3] = Image.createImage("/npc/cg2.png");
                    this.images[4] = Image.createImage("/npc/j.png");
                    this.images[5] = Image.createImage("/npc/g.png");
                    this.images[6] = Image.createImage("/npc/z.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                // 创建精灵
                this.sprites[0] = new Sprite2(this.images[0], 16, 32);
                this.sprites[1] = new Sprite2(this.images[1], 16, 32);
                // From here each sprite slot wraps the image two slots higher; for example,
                // sprites[2] wraps images[4].
                this.sprites[2] = new Sprite2(this.images[4], 16, 32);
                this.sprites[3] = new Sprite2(this.images[5], 16, 32);
                this.sprites[4] = new Sprite2(this.images[6], 16, 32);
                
                // 创建漫游NPC
                this.npcs[0] = new WanderingAgent(false, this, 72, 82, 260, 325);
                this.npcs[1] = new WanderingAgent(false, this, 147, 154, 144, 202);
                this.npcs[2] = new WanderingAgent(true, this, 63, 110, 200, 225);
                this.npcs[3] = new WanderingAgent(true, this, 70, 98, 72, 100);
                
                // 第17章且尚未完成时，该NPC以false创建
                if (this.game.chapter == 17 && !this.game.npc4EventDone) {
                    // The bounds are the same in both branches; only the boolean depends on the
                    // chapter and the event flag.
                    this.npcs[4] = new WanderingAgent(false, this, 116, 151, 335, 380);
                } else {
                    this.npcs[4] = new WanderingAgent(true, this, 116, 151, 335, 380);
                }
                break;
            }
        }
    }
}
