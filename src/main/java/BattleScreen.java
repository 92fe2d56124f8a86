/*
 * Runs one turn-based battle between three heroes and one to three monsters, and also shows a
 * startup splash before the game begins. The battle constructor picks the monsters and the
 * rewards, loads the artwork and resets the turn. After that, renderBattle is called once per
 * frame: it moves a phase machine forward (0 for menu input, 1 for hero actions, 2 for monster
 * attacks) and then draws everything, while handleKey changes the menu and target state according
 * to player.confirmCode. After a win, resultStep walks through the rewards one key press at a
 * time. The MIDlet constructor decrypts the static data block into twenty numeric strings and a
 * splash image, and run() counts elapsedTicks before launching the game. Most battle methods begin
 * by comparing a checkSeed constant with hashString(decodedStrings[i]) - elapsedTicks and return
 * early when the two differ, so those shared statics decide whether the battle code runs.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 战斗界面，处理战斗胜负显示和奖励
 */
public final class BattleScreen extends Canvas implements Runnable {

	/**
	 * Holds 47 slots addressed by fixed indices. The constructor fills 0 to 38 and 40 to 46 and
	 * leaves slot 39 empty. renderBattle draws the area-skill overlays only while slot 39 holds an
	 * image, and the hero sprite updates replace slots 11 to 13.
	 */
	Image[] images;
	/**
	 * The owning GameScreen. It supplies the chapter, difficulty, map id and flags, the party
	 * stats through session.menu.menu, the inventory through session.menu.status and the skill
	 * tables through session.menu.shop.
	 */
	GameScreen session;
	/**
	 * Copied from session.savedMapId. Scenes 5, 7 and 9 choose the second background and music
	 * track, draw monster ids 1 to 3 and use their own level limits for full rewards.
	 */
	int sceneId;
	//我方三名角色的精灵，[3]为技能特效
	Sprite2[] animations;
	//本场战斗的怪物
	Monster[] units;
	private Random random;
	private int enemyCount;
	//战斗菜单
	BattleMenu player;
	/**
	 * Holds one entry per monster, sized enemyCount in spawnEnemies and written only through
	 * applyFormation and setUnitPosition.
	 */
	int[] unitX;

	int[] unitY;

	/**
	 * Shadow coordinates for each monster slot, kept parallel to unitX and unitY and written
	 * through setShadowPosition.
	 */
	int[] shadowX;

	int[] shadowY;
	/**
	 * Battle rewards summed in spawnEnemies. At the result steps the same expGain and spiritGain
	 * go to each living hero, and moneyGain goes to gold once.
	 */
	private int expGain;
	private int spiritGain;
	private int moneyGain;
	/**
	 * Set to true in releaseResources and to false in the constructor.
	 */
	boolean exiting;
	//怪物攻击动画
	private boolean attackAnimating;
	//受击抖动步数
	private int hitStep;
	/**
	 * Set by checkDefeat once all three heroes have hp at or below 0. It routes keys to the revive
	 * or leave choice and adds the defeat overlay in renderBattle.
	 */
	private boolean defeated;
	private Image missImage;
	private Image dieImage;
	/**
	 * The hit shake that follows each monster attack. shakeTick counts frames, shakeOffset moves
	 * the damage number between +2 and 0, and shakeCount counts the frames after tick 10.
	 */
	private boolean shaking;
	private int shakeOffset;
	private int shakeTick;
	private int shakeCount;
	private int damageRoll;
	/**
	 * Index of the monster acting in phase 2. It moves 0, then 1, then 2, and wraps back to 0 with
	 * resetTurn when the monster turn ends.
	 */
	private int currentUnit;
	/**
	 * Hero index from 0 to 2 chosen by pickTargetHero. It indexes hp, the sprites and the damage
	 * number positions.
	 */
	private int targetUnit;
	/**
	 * True from the start of a monster attack until hitStep reaches 12, which then starts the
	 * shake.
	 */
	private boolean actionActive;
	/**
	 * Result of the latest attemptEscape. Once it is true, advanceEscapeState ends the battle.
	 */
	private boolean escaped;
	/**
	 * Counts frames of the escape message. The roll happens at tick 0, and the state moves on when
	 * the count passes 10.
	 */
	private int textTick;
	/**
	 * Checked near the end of renderBattle. When true, that frame releases the resources and calls
	 * session.endBattle.
	 */
	private boolean battleEnded;
	//胜利结算步骤
	private int resultStep;
	/**
	 * Starts true and is not changed here. While it is true, a finished battle shows reward lines
	 * chosen by resultStep.
	 */
	private boolean victory;
	/**
	 * Header text kept from the last frame that produced one. A frame that computes no text reuses
	 * it.
	 */
	private String lastMessage;
	/**
	 * Row selectors for the two boost icons, passed as the row argument of drawBoostIconA and
	 * drawBoostIconB. Each is reset to 0 while only its own boost is active.
	 */
	int effectFrame;
	int effectFrameAlt;
	/**
	 * 0 takes menu input from handleKey, 1 runs the heroes' chosen actions, and 2 runs the monster
	 * attacks. handleKey ignores every key outside phase 0.
	 */
	int phase;
	/**
	 * Makes the victory setup in renderBattle run only once per battle.
	 */
	private boolean resultShown;
	/**
	 * Set for the fixed single-monster encounters. It narrows the command cursor to 0 to 2 and
	 * draws images[45] over the fourth command cell.
	 */
	private boolean specialEnemy;
	/**
	 * Defeat flow. Right soft key or a refused Payment.request sets this, and the next defeat
	 * frame leaves through session.release and a WipeScreen.
	 */
	private boolean leaveRequested;
	/**
	 * Set after Payment.request succeeds. The next frame restores the party and clears it.
	 */
	private boolean reviveConfirmed;
	/**
	 * Counts defeat frames. Keys are ignored until it reaches 10, and it is pinned at 51 once the
	 * overlay shows.
	 */
	private int resultTick;
	/**
	 * Created with mode 9 when the player asks to revive, and closed and dropped once the revive
	 * is applied.
	 */
	private SubBattle subBattle;

	/**
	 * Set when the chosen skill costs more mp than the hero has. The skill panel shows images[41]
	 * until warnTick passes 10.
	 */
	boolean blocked;

	/**
	 * Number of usable items. It is player.entries.size() / 2 because entries holds two elements
	 * per item.
	 */
	int itemCount;
	//本回合使用的道具，逃跑成功时退还
	Vector log;

	/**
	 * Starts true and is not cleared here. It lets the revive prompt run during defeat.
	 */
	private boolean canRevive;

	/**
	 * True while the revive prompt is open. It stops the soft keys from re-arming or leaving.
	 */
	private boolean reviveAsked;

	/**
	 * Set by the left soft key during defeat. The next frame turns it into an open SubBattle
	 * prompt.
	 */
	private boolean pendingRevive;

	/**
	 * Twenty strings, one per 4-byte value in the decrypted block. loadData stores each as decimal
	 * text, and paint passes each once through unscramble. The check at the start of most methods
	 * hashes the entry at its own index.
	 */
	private static String[] decodedStrings;
	/**
	 * Holds the encrypted block until loadData swaps in the decrypted bytes. It is set to null
	 * after use or on failure.
	 */
	private static byte[] data;

	/**
	 * Next decodedStrings index that paint will unscramble. It stops at 20.
	 */
	private int decodeIndex = 0;
	/**
	 * run() aims at one frame per 64 ms and stops after 2048 counted ms, which is 32 frames
	 * counted while the canvas is shown.
	 */
	private int frameDelayMs;
	private long runDuration;
	/**
	 * Grows by frameDelayMs per shown frame in run(). Each check subtracts it from the hash, so
	 * the checks depend on how far run() has counted.
	 */
	private static long elapsedTicks;
	/**
	 * Set by the MIDlet constructor. loadData, launchGame and currentDisplayable use it.
	 */
	private static MIDlet midlet;
	private Image splashImage;
	/**
	 * decrypt accepts a blob only when its first byte equals this value.
	 */
	private byte versionTag = 2;
	/**
	 * RC4 permutation plus its two running indices, set by rc4Init and moved forward by rc4Crypt.
	 */
	private final byte[] rc4State = new byte[256];
	private int rc4I;
	private int rc4J;
	/**
	 * SHA-1 chaining values A to E, loaded by sha1Reset and folded by sha1Block.
	 */
	private int hashA;
	private int hashB;
	private int hashC;
	private int hashD;
	private int hashE;
	/**
	 * Bits hashed so far, 512 per block. sha1Finish adds the buffered tail and writes the total
	 * into the padding.
	 */
	private long hashLength;
	/**
	 * Bytes waiting in hashBuffer for a full 64-byte block.
	 */
	private int hashBufferLen;
	private byte[] hashBuffer;
	private int[] hashWords;
	/**
	 * 0 until run() finishes counting and calls markStarted. timeMillis, openResource,
	 * currentDisplayable and paint behave differently before that.
	 */
	private static int startCount;
	/**
	 * Constants for the method checks. checkSeedN is compared with hashString(decodedStrings[N]) -
	 * elapsedTicks, and the int-typed seeds are widened to long for that comparison.
	 */
	private static int checkSeed0 = 466737163;
	private static long checkSeed1 = -270746416;
	private static int checkSeed2 = 164133562;
	private static long checkSeed3 = -1634563036;
	private static int checkSeed4 = 163930757;
	private static long checkSeed5 = -1509329617;
	private static int checkSeed6 = 859762878;
	private static long checkSeed7 = 758846252;
	private static int checkSeed8 = 466466485;
	private static long checkSeed9 = 164133562;
	private static int checkSeed10 = 1634246446;
	private static long checkSeed11 = 1402502940;
	private static int checkSeed12 = -1634563036;
	private static long checkSeed13 = 1779230842;
	private static int checkSeed14 = -615965526;
	private static long checkSeed15 = 456141970;
	private static int checkSeed16 = -948971715;
	private static long checkSeed17 = 1788025160;
	private static int checkSeed18 = -22200694;
	private static long checkSeed19 = -1509329617;

	static {
		// One slot for each of the twenty 4-byte values that loadData decodes.
		decodedStrings = new String[20];
		// 加密的校验值与启动画面
		data = new byte[] {
				2, -102, -85, -50, -56, -72, -111, -9, -112, 0, -57, -117, -14, 47, -13, 46, 40, -65, 119, 35,
				-110, -44, -104, 108, -108, -3, 70, -31, -102, 56, 58, -28, 102, -46, 14, 26, 12, 84, 107, 106,
				17, -30, -26, 90, -59, -119, -83, 51, 2, -65, -7, -79, -8, 28, 21, 38, 3, 84, -26, -97,
				-121, 51, 123, -9, -49, -58, 100, -85, -22, -68, 84, -116, -9, -18, -114, 14, 99, -50, -31, -6,
				37, 9, 53, -17, 66, -5, -67, 93, 63, 95, 108, 5, 17, -20, -65, 7, 75, -29, 17, -45,
				-110, 57, 9, -9, 42, -68, 38, 69, -8, 77, 29, -30, -75, 78, -69, -45, -61, 109, -20, -12,
				2, -26, 66, 74, 79, -64, -11, 70, -55, -57, -101, 51, 68, 22, -67, -61, 74, -14, 6, -86,
				-74, 86, -15, -43, 38, 3, -102, 91, -79, -124, -12, -94, -51, 34, -25, -85, 87, 23, 13, 86,
				-96, -69, 11, 96, -72, -27, 42, 107, -126, -91, -93, -48, -115, 115, -4, 66, 18, -119, 28, 15,
				114, 56, 44, 46, -106, 121, -55, 71, -116, -5, -87, -114, -12, -42, -34, 25, -52, -112, 10, 42,
				38, 73, -46, 63, -32, -79, -97, 73, -3, 89, 31, 52, 80, 14, -29, 59, 109, 91, 2, -2,
				-119, 89, -104, -124, -52, -58, -62, 89, -44, -80, 124, 88, 7, 18, -32, 95, 0, -55, -116, 110,
				-9, 51, 22, -19, 4, 87, -74, -101, 12, -18, -121, -46, -74, -111, -75, 71, 20, -32, 94, -73,
				-79, -34, -79, -113, -92, 14, -67, 79, -11, 96, -4, -100, -86, -25, -3, -3, 4, 98, -108, 42,
				-114, 95, -43, 18, -111, -111, -46, -68, -105, -98, 62, 72, -126, 27, 124, -52, -27, 83, -56, -122,
				-105, 14, 53, 58, 118, -18, 6, -48, -60, -110, 114, 11, -114, 105, -8, 112, -120, 41, 68, 85,
				-32, 58, 50, 2, 25, -45, -101, 65, -86, -17, -5, 94, -68, -53, 109, 6, 114, 30, 42, -77,
				-31, -22, -125, 61, -95, 104, -127, 112, -98, 111, -94, -114, 70, -63, -11, 61, 30, 75, -111, 52,
				-64, -120, -102, -86, 67, 11, 80, 83, -7, 64, -128, 81, 127, 61, -101, 102, -52, -109, 72, 23,
				-61, -113, 18, -91, -51, -6, -128, 120, 84, 32, 121, 6, -59, -3, -102, -83, -77, -63, -22, 19,
				66, -1, -3, -99, -100, 93, 31, -1, -33, -119, -71, 9, 46, -81, -63, -117, -42, 105, -85, -80,
				-6, 99, 87, 7, 45, 98, 121, -68, -67, -111, -17, 9, -112, -125, -99, -121, 51, -84, -73, 42,
				-23, 72, -9, 78, 111, 31, -125, -22, 109, 92, -67, 33, 123, -78, -119, 89, 0, -128, -83, 32,
				-4, 43, -14, -103, 12, -74, 75, -35, 71, -100, -99, 30, -78, -56, -90, -66, -103, 79, -35, 46,
				43, -97, -29, -38, 7, 54, 2, -117, -44, 65, -29, -27, -24, 84, 4, -33, -78, -72, 27, 26,
				56, -123, -121, 71, -115, 4, 0, 79, -36, 33, 56, -78, 6, 59, 124, -85, 76, 49, 21, 70,
				-104, 32, -23, -45, 39, -44, -10, 127, -31, -35, -105, 115, -108, 87, -35, 96, -88, -56, -117, 76,
				62, 37, 127, -38, 57, -56, -6, -38, 29, 32, 11, -102, 124, 94, -91, 59, 43, 18, -58, 70,
				-45, -45, -41, 100, 44, 100, -113, -11, 35, 31, 99, 67, 11, 84, 123, 70, -90, -113, 57, 127,
				115, 68, -39, -64, -37, 44, -6, -90, 119, -92, 123, -98, -14, -79, 15, 20, 78, 119, 70, -113,
				-53, 57, 66, 46, 91, 104, 81, -12, 98, 73, 65, -31, 41, -70, 89, -113, 111, 30, 124, 59,
				119, 46, 15, 66, -3, 41, -102, 92, -28, 41, 110, 81, 50, 51, -126, -41, 117, -27, -94, -75,
				53, -17, 100, -109, 9, 61, 100, 110, 37, -80, -101, 78, 37, 53, -105, -125, 56, -64, 49, -38,
				89, -84, 53, -96, -22, -73, 97, 73, -86, 45, -111, 63, -67, 36, 14, -100, 95, 126, 62, -101,
				-7, 62, -68, 71, -108, 15, 117, -43, 75, -89, 51, -42, -58, -107, -114, 102, -45, -120, -81, 55,
				113, -56, 60, 112, 56, -88, 3, 62, -124, -91, -71, 108, 89, 112, -43, -122, 6, 72, -115, 96,
				-48, 40, -128, -54, 77, -93, -66, 38, -13, 13, 78, 61, -63, -40, -5, -102, -49, -111, 122, -42,
				118, -90, 69, 98, 123, 101, -115, -96, 9, 5, -55, -40, -2, 68, 91, 43, 97, -83, 23, 0,
				-85, 65, 115, 15, 55, 48, -5, 23, 47, 112, -72, 127, -117, 69, 44, 7, 87, -102, 118, 0,
				19, 39, 94, 52, -78, -71, 75, 61, -56, 59, -2, 41, 41, -70, 74, 93, 61, -7, -66, -15,
				126, -89, 112, 84, 85, 124, -14, -106, -41, 39, -34, -32, 89, -68, 42, -58, 53, -36, -88, -9,
				69, -122, -101, 57, -14, -51, 98, 108, 26, 19, 51, 0, 99, 58, -48, 24, 30, 122, 28, 78,
				23, 96, 87, -111, -92, -92, -94, -93, 37, -48, -65, 32, -70, -66, 125, 119, -112, 121, 6, -26,
				81, -74, 54, -86, 0, -66, -110, 104, 46, 94, 62, -120, -55, -10, 25, -59, -97, -128, -94, 68,
				93, -44, -1, 36, -86, -67, 117, -126, -8, -17, 21, 32, 3, 39, 68, -72, -114, 32, -50, -96,
				84, -119, 104, -23, 56, -122, -61, 115, 102, 26, -10, 78, 0, 74, 6, 68, -98, -9, 55, -21,
				71, 97, -14, 29, 106, -101, 126, 31, 101, 65, 67, 115, -25, 86, 101, 91, -16, -98, -79, 2,
				-66, -70 };
		// No start has been recorded yet, so the startCount-gated helpers return null or 0.
		startCount = 0;
	}

	/**
	 * 初始化战斗界面，根据场景建立怪物和资源
	 * @param session gameScreen
	 */
	public BattleScreen(GameScreen session) {
		shakeOffset = 0;
		victory = true;
		effectFrame = effectFrameAlt = 0;
		canRevive = true;
		// session has to be stored before spawnEnemies, which reads chapter, difficulty, flags and
		// party levels from it. player has to exist before resetTurn writes the menu state.
		this.session = session;
		sceneId = session.savedMapId;
		player = new BattleMenu(this);
		random = new Random();
		// Item names taken this turn. commitTargetSelection appends to it, and returnLoggedItems
		// gives them back on escape or victory.
		log = new Vector<Object>();
		//根据情况创建怪物
		spawnEnemies();
		// spawnEnemies has already run, so units exists for the resetTurn call below. resetTurn
		// reads monster life for its default target.
		images = new Image[47];
		animations = new Sprite2[4];
		//重置回合
		resetTurn();
		exiting = false;

		try {
			// Scenes 5, 7 and 9 get the second background and music pair. Every other scene gets
			// the first. releaseResources splits the scenes the same way when it picks the track
			// to play.
			if (sceneId != 5 && sceneId != 7 && sceneId != 9) {
				images[0] = Image.createImage("/fight/dxzd.png");
				session.midlet.playMusic("dxf", true);
			} else {
				images[0] = Image.createImage("/fight/slzd.png");
				session.midlet.playMusic("slf", true);
			}
			images[1] = Image.createImage("/fight/form.png");
			images[2] = Image.createImage("/fight/form1.png");
			images[3] = Image.createImage("/fight/ff.png");
			images[4] = Image.createImage("/fight/head1.png");
			images[5] = Image.createImage("/fight/head2.png");
			images[6] = Image.createImage("/fight/head3.png");
			images[7] = Image.createImage("/fight/bar.png");
			images[8] = Image.createImage("/fight/hp.png");
			images[9] = Image.createImage("/fight/mp.png");
			images[10] = Image.createImage("/fight/numx.png");
			images[11] = Image.createImage("/person/xl_dj.png");
			images[12] = Image.createImage("/person/lmy_dj.png");
			images[13] = Image.createImage("/person/xwf_dj.png");
			images[14] = Image.createImage("/fight/ch_down.png");
			images[15] = Image.createImage("/fight/in.png");
			images[16] = Image.createImage("/fight/for.png");
			images[17] = Image.createImage("/fight/ok.png");
			images[18] = Image.createImage("/fight/back.png");
			images[19] = Image.createImage("/fight/al.png");
			images[20] = Image.createImage("/fight/ski.png");
			images[21] = Image.createImage("/ui/jn.png");
			images[22] = Image.createImage("/ui/ch.png");
			images[23] = Image.createImage("/fight/dj.png");
			images[24] = Image.createImage("/ui/num.png");
			images[25] = Image.createImage("/fight/b1.png");
			images[26] = Image.createImage("/fight/h1.png");
			images[27] = Image.createImage("/fight/h2.png");
			images[28] = Image.createImage("/fight/h3.png");
			images[29] = Image.createImage("/fight/m1.png");
			images[30] = Image.createImage("/fight/m2.png");
			images[31] = Image.createImage("/fight/m3.png");
			images[32] = Image.createImage("/fight/nu.png");
			images[33] = Image.createImage("/fight/c.png");
			images[34] = Image.createImage("/fight/h.png");
			images[35] = Image.createImage("/fight/m.png");
			images[36] = Image.createImage("/fight/ski1.png");
			images[37] = Image.createImage("/fight/ski2.png");
			images[38] = Image.createImage("/fight/no.png");
			images[40] = Image.createImage("/fight/num.png");
			images[41] = Image.createImage("/fight/unmp.png");
			images[42] = Image.createImage("/fight/gf.png");
			images[43] = Image.createImage("/fight/miss.png");
			images[44] = Image.createImage("/fight/numb.png");
			images[45] = Image.createImage("/fight/untao.png");
			images[46] = Image.createImage("/fight/big.png");
			// The three hero sprites are built only after the images exist. Each call loads its
			// own portrait by the hero's current hp.
			updateFrontSprite();
			updateSecondSprite();
			updateThirdSprite();

		} catch (IOException e) {
			// An IOException stops the remaining image loads and the three sprite updates. The
			// trace is printed and construction goes on.
			e.printStackTrace();
		}

		// Runs after the scene music was chosen above.
		GameMidlet.playMusic();
	}

	/**
	 * 根据章节和场景生成怪物及奖励
	 */
	private void spawnEnemies() {
		// If the check fails, the method returns before units and the reward totals are built.
		if (checkSeed6 !=
				hashString(decodedStrings[6]) - elapsedTicks
		)
		{
			return;
		}
		//随机1-3个怪物
		enemyCount = Math.abs(random.nextInt() % 3) + 1;
		//第3章只召唤一个怪物
		if (session.chapter == 3) {
			enemyCount = 1;
		}
		//第6章场景7固定出现3个怪物
		if (session.chapter == 6 && sceneId == 7) {
			enemyCount = 3;
		}
		// Chapter 9, difficulty 2, scene 15 with both session flags false is a fixed encounter. It
		// gets one monster, id 8 further down, and reward step 11 in handleKey.
		if (session.chapter == 9 && session.difficulty == 2
				&& sceneId == 15
				&& !session.savedEventActive
				&& !session.keepMapOffset) {
			enemyCount = 1;
		}
		// Chapters 14 and 18 get one monster. Later overrides take priority because they are
		// written in order.
		if (session.chapter == 14 || session.chapter == 18) {
			enemyCount = 1;
		}
		// All per-slot arrays are sized to the final count, so slot indices run from 0 to
		// enemyCount - 1.
		units = new Monster[enemyCount];
		unitX = new int[enemyCount];
		unitY = new int[enemyCount];
		shadowX = new int[enemyCount];
		shadowY = new int[enemyCount];

		// Monster kind per slot, chosen below by scene group and difficulty.
		int[] enemyIds = new int[enemyCount];
		int[] enemyX = new int[enemyCount];
		int[] enemyY = new int[enemyCount];
		// In scenes 5, 7 and 9 the fixed cases write slot 0 to 2 directly on every pass. For
		// chapter 6 scene 7 without the parcel, enemyCount was already forced to 3, so ids 1, 2
		// and 3 fit.
		if (sceneId == 5 || sceneId == 7 || sceneId == 9) {
			for (int i = 0; i < enemyIds.length; i++) {
				if (session.chapter == 6 && sceneId == 7 && !session.gotSmithParcel) {
					enemyIds[0] = 1;
					enemyIds[1] = 2;
					enemyIds[2] = 3;
				} else if (session.chapter == 14) {
					enemyIds[0] = 0;
					specialEnemy = true;
				} else if (session.chapter == 18) {
					enemyIds[0] = 9;
					specialEnemy = true;
				} else {
					// Math.abs of nextInt() % 3 gives 0 to 2, so the ids range over 1 to 3.
					enemyIds[i] = Math.abs(random.nextInt() % 3) + 1;
				}
			}
		} else if (session.difficulty == 1) {
			// Difficulty 1 draws ids 4 to 6, except chapter 3, which is the lone id 7.
			if (session.chapter != 3) {
				for (int i = 0; i < enemyIds.length; i++) {
					enemyIds[i] = Math.abs(random.nextInt() % 3) + 4;
				}
			} else {
				enemyIds[0] = 7;
				specialEnemy = true;
			}
		} else if (session.difficulty != 1) {
			if (session.chapter != 9 || session.difficulty != 2
					|| sceneId != 15
					|| session.savedEventActive
					|| session.keepMapOffset) {
				for (int i = 0; i < enemyIds.length; i++) {
					// % 4 gives 0 to 3, so the ids range over 4 to 7.
					enemyIds[i] = Math.abs(random.nextInt() % 4) + 4;
				}
			} else {
				enemyIds[0] = 8;
				specialEnemy = true;
			}
		}
		//各位置怪物的构造参数，按怪物种类索引
		int[] kinds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		// Draw positions per kind for slot 0, slot 1 and slot 2. The slot 1 and 2 tables have 9
		// entries, so they can't be read for kind 9. Kind 9 only appears alone in slot 0 (chapter
		// 18).
		int[] frontX = {0, 50, 50, 57, 50, 50, 46, 55, 57, 35};
		int[] frontY = {0, 138, 138, 114, 138, 138, 127, 107, 87, 100};
		int[] secondX = {0, 12, 12, 19, 12, 12, 8, 17, 14};
		int[] secondY = {0, 176, 176, 152, 176, 176, 165, 145, 56};
		int[] thirdX = {0, 12, 12, 19, 12, 12, 8, 17, 14};
		int[] thirdY = {0, 106, 106, 82, 106, 106, 95, 75, 10};
		// Each slot finds the kind j equal to its id, sets its formation and takes its
		// coordinates. Example: ids {3, 1} give slot 0 the position (57, 114) and slot 1 the
		// position (12, 176).
		for (int k = 0; k < enemyCount; k++) {
			for (int j = 0; j < kinds.length; j++) {
				if (enemyIds[0] == kinds[j]) {
					applyFormation(enemyIds[0], 0);
					enemyX[0] = frontX[j];
					enemyY[0] = frontY[j];
				}
				if (enemyCount >= 2 && enemyIds[1] == kinds[j]) {
					applyFormation(enemyIds[1], 1);
					enemyX[1] = secondX[j];
					enemyY[1] = secondY[j];
				}
				if (enemyCount >= 3 && enemyIds[2] == kinds[j]) {
					applyFormation(enemyIds[2], 2);
					enemyX[2] = thirdX[j];
					enemyY[2] = thirdY[j];
				}
			}
		}
		// enemyIds[k] picks the kind and enemyX and enemyY place the Monster.
		for (int k = 0; k < units.length; k++) {
			// Rewards add up per monster: its exp, spirit from exp / 2 rounded down for
			// each unit, and its money. Example: exp 31 and 20 give exp 51
			// and spirit 15 + 10 = 25.
			units[k] = new Monster(this, enemyIds[k], enemyX[k], enemyY[k]);
			expGain += units[k].exp;
			spiritGain += units[k].exp / 2;
			moneyGain += units[k].money;
		}
		//队伍等级过高时奖励只有1
		int fullRewards = 0;
		// The level limits are 5, 20 and 30 for scenes 5, 7 and 9. Outside them the limits are 6,
		// 10 and 15 for difficulties 1, 2 and 3. Any other difficulty leaves fullRewards at 0.
		// Example: scene 7 with an average level of 21 sets every reward to 1.
		if (sceneId == 5) {
			if (session.menu.menu.averageLevel() <= 5) {
				fullRewards = 1;
			}
		} else if (sceneId == 7) {
			if (session.menu.menu.averageLevel() <= 20) {
				fullRewards = 1;
			}
		} else if (sceneId == 9) {
			if (session.menu.menu.averageLevel() <= 30) {
				fullRewards = 1;
			}
		} else if (session.difficulty == 1) {
			if (session.menu.menu.averageLevel() <= 6) {
				fullRewards = 1;
			}
		} else if (session.difficulty == 2) {
			if (session.menu.menu.averageLevel() <= 10) {
				fullRewards = 1;
			}
		} else if (session.difficulty == 3 && session.menu.menu.averageLevel() <= 15) {
			fullRewards = 1;
		}
		if (fullRewards == 0) {
			expGain = 1;
			spiritGain = 1;
			moneyGain = 1;
		}
		// expRate is applied after the drop to 1, and money is not scaled. Example: fullRewards 0 with
		// expRate 2 gives exp 2, spirit 2 and money 1.
		expGain *= session.expRate;
		spiritGain *= session.expRate;
	}

	/**
	 * Writes unitX and unitY for one slot, picking the pair matching actor 0, 1 or 2. Any other
	 * actor writes nothing.
	 */
	private void setUnitPosition(int s1x, int s1y, int s2x, int s2y, int s3x, int s3y, int actor) {
		if (checkSeed17 != hashString(decodedStrings[17]) - elapsedTicks) {
			return;
		}
		if (actor == 0) {
			unitX[actor] = s1x;
			unitY[actor] = s1y;
		} else if (actor == 1) {
			unitX[actor] = s2x;
			unitY[actor] = s2y;
		} else if (actor == 2) {
			unitX[actor] = s3x;
			unitY[actor] = s3y;
		}
	}

	/**
	 * Same pair choice as setUnitPosition, but for the shadow coordinates.
	 */
	private void setShadowPosition(int s1x, int s1y, int s2x, int s2y, int s3x, int s3y, int actor) {
		if (checkSeed16 != hashString(decodedStrings[16]) - elapsedTicks) {
			return;
		}
		if (actor == 0) {
			shadowX[actor] = s1x;
			shadowY[actor] = s1y;
		} else if (actor == 1) {
			shadowX[actor] = s2x;
			shadowY[actor] = s2y;
		} else if (actor == 2) {
			shadowX[actor] = s3x;
			shadowY[actor] = s3y;
		}
	}

	/**
	 * Passes the three per-slot pairs for a kind to the setters. Kinds 1, 2, 4 and 5 share one
	 * layout. Kinds 8 and 9 use one pair for every slot. Kind 0 writes slot 0 whatever the actor
	 * is. Unknown ids write nothing.
	 */
	private void applyFormation(int id, int actor) {
		if (checkSeed8 != hashString(decodedStrings[8]) - elapsedTicks) {
			return;
		}
		switch (id) {
			case 0:
				setUnitPosition(109, 80, 109, 80, 109, 80, 0);
				setShadowPosition(93, 80, 93, 80, 93, 80, 0);
				return;
			case 1:
				setUnitPosition(75, 125, 37, 163, 37, 93, actor);
				setShadowPosition(55, 122, 17, 160, 17, 90, actor);
				return;
			case 2:
				setUnitPosition(75, 125, 37, 163, 37, 93, actor);
				setShadowPosition(55, 122, 17, 160, 17, 90, actor);
				return;
			case 3:
				setUnitPosition(82, 101, 44, 139, 44, 69, actor);
				setShadowPosition(61, 98, 23, 136, 23, 66, actor);
				return;
			case 4:
				setUnitPosition(75, 125, 37, 163, 37, 93, actor);
				setShadowPosition(55, 122, 17, 160, 17, 90, actor);
				return;
			case 5:
				setUnitPosition(75, 125, 37, 163, 37, 93, actor);
				setShadowPosition(55, 122, 17, 160, 17, 90, actor);
				return;
			case 6:
				setUnitPosition(82, 114, 44, 152, 44, 82, actor);
				setShadowPosition(62, 111, 24, 149, 24, 79, actor);
				return;
			case 7:
				setUnitPosition(74, 105, 36, 143, 36, 73, actor);
				setShadowPosition(57, 102, 19, 140, 19, 70, actor);
				return;
			case 8:
				setUnitPosition(75, 74, 75, 74, 75, 74, actor);
				setShadowPosition(57, 71, 57, 71, 57, 71, actor);
				return;
			case 9:
				setUnitPosition(67, 87, 67, 87, 67, 87, actor);
				setShadowPosition(48, 84, 48, 84, 48, 84, actor);
				break;
			default:
				break;
		}
	}

	/**
	 * 重置回合：更新增益回合数并复位菜单
	 */
	private void resetTurn() {
		// Runs at construction, after the last monster acts and after a revive.
		if (checkSeed10 != hashString(decodedStrings[10]) - elapsedTicks) {
			return;
		}
		// Each boost counter drops by one per reset and turns its flag off when it reaches 0.
		// Example: boostTicksB 3 ends on the third reset.
		if (player.boostB && --player.boostTicksB == 0) {
			player.boostB = false;
		}
		if (player.boostA && --player.boostTicksA == 0) {
			player.boostA = false;
		}
		player.hit0 = false;
		player.hit1 = false;
		player.hit2 = false;
		player.escaping0 = false;
		player.escaping1 = false;
		player.escaping2 = false;
		// The menu goes back to the root command row with the cursor on the first command.
		player.confirmCode = 0;
		player.commandCursor = 0;
		session.menu.menu.criticalHit = false;
		//从第一个存活的角色开始行动
		if (player.isAlive0()) {
			// The arrow coordinates (118, 34), (154, 53) and (115, 84) mark heroes 0, 1 and 2.
			// handleKey and renderBattle identify the hero by them. The final else picks hero 2
			// without testing it.
			player.actionState = 0;
			player.arrowX = 118;
			player.arrowY = 34;
			player.state = 0;
		} else if (player.isAlive1()) {
			player.actionState = 1;
			player.arrowX = 154;
			player.arrowY = 53;
			player.state = 1;
		} else {
			player.actionState = 2;
			player.arrowX = 115;
			player.arrowY = 84;
			player.state = 2;
		}
		// Default monster target is the first living one in the order 0, 2, 1. With none alive,
		// pickedHero keeps its old value.
		if (hasFrontAlive()) {
			player.pickedHero = 0;
		} else if (hasThirdAlive()) {
			player.pickedHero = 2;
		} else if (hasSecondAlive()) {
			player.pickedHero = 1;
		}
		// Puts the skill cursor on the top-left cell and closes the menu.
		player.cursorX = 4;
		player.cursorY = 167;
		player.iconX = 4;
		player.iconY = 165;
		player.menuOpen = false;
	}

	/**
	 * 释放战斗资源并恢复场景音乐
	 */
	public final void releaseResources() {
		// Called from renderBattle when battleEnded is set, just before session.endBattle. Every
		// image and sprite reference is nulled, so nothing may draw from them afterwards.
		if (checkSeed13 != hashString(decodedStrings[13]) - elapsedTicks) {
			return;
		}
		exiting = true;
		player = null;
		random = null;
		for (int i = 0; i < units.length; i++) {
			units[i] = null;
		}
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
		for (int i = 0; i < animations.length; i++) {
			animations[i] = null;
		}
		log = null;
		// Plays the track for the same scene group the constructor used.
		if (sceneId != 5 && sceneId != 7 && sceneId != 9) {
			session.midlet.playMusic("dx", true);
			return;
		}
		session.midlet.playMusic("sl", true);
	}

	/**
	 * 判断第一个怪物是否存活
	 * @return boolean
	 */
	final boolean hasFrontAlive() {
		// A monster is alive while its hp is above 0. Slots 1 and 2 rely on
		// units.length instead of a null check.
		if (checkSeed16 !=
				hashString(decodedStrings[16]) - elapsedTicks) {
			return false;
		}
		boolean alive = false;
		if (this.units[0] != null && this.units[0].hp > 0) {
			alive = true;
		}
		return alive;
	}

	/**
	 * 判断第二个怪物是否存活
	 * @return boolean
	 */
	final boolean hasSecondAlive() {
		// If the check fails, this returns false, and so do the other alive tests, so every
		// monster then reads as dead.
		if (checkSeed18 !=
				hashString(decodedStrings[18]) - elapsedTicks) {
			return false;
		}
		boolean alive = false;
		if (this.units.length > 1 && this.units[1].hp > 0) {
			alive = true;
		}
		return alive;
	}

	/**
	 * 判断第三个怪物是否存活
	 * @return boolean
	 */
	final boolean hasThirdAlive() {
		if (checkSeed5 !=
				hashString(decodedStrings[5]) - elapsedTicks) {
			return false;
		}
		boolean alive = false;
		if (this.units.length > 2 && this.units[2].hp > 0) {
			alive = true;
		}
		return alive;
	}

	/**
	 * 我方全员倒下时进入战斗失败
	 */
	private void checkDefeat() {
		// Only hp is tested. With all three at or below 0, the overlay images are loaded and the
		// monster cycle restarts from slot 0.
		if (checkSeed4 != hashString(decodedStrings[4]) - elapsedTicks) {
			return;
		}

		boolean isDead = session.menu.menu.hp[0] <= 0 && session.menu.menu.hp[1] <= 0 && session.menu.menu.hp[2] <= 0;
		if (isDead) {
			try {
				missImage = Image.createImage("/ui/miss.png");
				dieImage = Image.createImage("/ui/die.png");
				Image.createImage("/ui/rmbc.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			// The monster cycle and phase are reset here so that a revived party starts a fresh
			// turn.
			currentUnit = 0;
			phase = 0;
			defeated = true;
		}
	}

	/**
	 * renderBattle returns at once while defeated is set and missImage is null. That is why the
	 * revive path clears defeated before calling this.
	 */
	private void clearImages() {
		if (checkSeed16 != hashString(decodedStrings[16]) - elapsedTicks) {
			return;
		}
		missImage = null;
		dieImage = null;
	}

	/**
	 * 根据体力更新各位置角色的形象
	 */
	public final void updateFrontSprite() {
		if (checkSeed14 != hashString(decodedStrings[14]) - elapsedTicks) {
			return;
		}
		// A quarter of max + bonus is the threshold, and hp equal to it counts as wounded.
		// Example: max 200 with bonus 40 gives 60. The portraitFrame codes 0, 2 and 3 choose the
		// portrait.
		if (session.menu.menu.hp[0] > (session.menu.menu.maxHp[0] + session.menu.menu.maxHpBonus[0]) / 4) {
			if (player.isAlive0()) {
				player.portraitFrame0 = 0;
			}
			// Each branch drops the old image and sprite before building the one for the new pose.
			// Frame sizes and positions differ per pose.
			images[11] = null;
			animations[0] = null;

			try {
				images[11] = Image.createImage("/person/xl_dj.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}

			// The pose is cut into 57x42 frames. The frame list holds each of the 4 poses for 3
			// ticks, a 12-tick loop.
			animations[0] = new Sprite2(images[11], 57, 42);
			int[] f = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
			animations[0].setFrames(f);
			animations[0].setPosition(131, 97);
		} else if (session.menu.menu.hp[0] <= (session.menu.menu.maxHp[0] + session.menu.menu.maxHpBonus[0]) / 4 && session.menu.menu.hp[0] > 0) {
			player.portraitFrame0 = 2;
			images[11] = null;
			animations[0] = null;
			try {
				images[11] = Image.createImage("/person/xl_zs.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[0] = new Sprite2(images[11], 35, 30);
			int[] f = {1, 1, 1, 1, 2, 2, 2, 2};
			animations[0].setFrames(f);
			animations[0].setPosition(149, 109);
		} else if (session.menu.menu.hp[0] <= 0) {
			player.portraitFrame0 = 3;
			images[11] = null;
			animations[0] = null;
			try {
				images[11] = Image.createImage("/person/xl_sw.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[0] = new Sprite2(images[11], 43, 17);
			int[] f = {1};
			animations[0].setFrames(f);
			animations[0].setPosition(145, 122);
		}
	}

	/**
	 * Same hp quarter rule as updateFrontSprite, for hero 1 with hp[1] and images[12]. The idle
	 * list holds 2 poses for 6 ticks each.
	 */
	public final void updateSecondSprite() {
		if (checkSeed7 != hashString(decodedStrings[7]) - elapsedTicks) {
			return;
		}
		if (session.menu.menu.hp[1] > (session.menu.menu.maxHp[1] + session.menu.menu.maxHpBonus[1]) / 4) {
			if (player.isAlive1()) {
				player.portraitFrame1 = 0;
			}
			images[12] = null;
			animations[1] = null;
			try {
				images[12] = Image.createImage("/person/lmy_dj.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			int[] f = {1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2};
			animations[1] = new Sprite2(images[12], 29, 49);
			animations[1].setFrames(f);
			animations[1].setPosition(195, 122);
		} else if (session.menu.menu.hp[1] <= (session.menu.menu.maxHp[1] + session.menu.menu.maxHpBonus[1]) / 4 && session.menu.menu.hp[1] > 0) {
			player.portraitFrame1 = 2;
			images[12] = null;
			animations[1] = null;
			try {
				images[12] = Image.createImage("/person/lmy_zs.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[1] = new Sprite2(images[12], 28, 37);
			int[] f = {1, 1, 1, 1, 2, 2, 2, 2};
			animations[1].setFrames(f);
			animations[1].setPosition(193, 134);
		} else if (session.menu.menu.hp[1] <= 0) {
			player.portraitFrame1 = 3;
			images[12] = null;
			animations[1] = null;
			try {
				images[12] = Image.createImage("/person/lmy_sw.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[1] = new Sprite2(images[12], 57, 16);
			int[] f = {1};
			animations[1].setFrames(f);
			animations[1].setPosition(178, 155);
		}
	}

	/**
	 * Same rule for hero 2 with hp[2] and images[13]. The idle loop is 4 poses of 3 ticks.
	 */
	public final void updateThirdSprite() {
		if (checkSeed12 != hashString(decodedStrings[12]) - elapsedTicks) {
			return;
		}
		if (session.menu.menu.hp[2] > (session.menu.menu.maxHp[2] + session.menu.menu.maxHpBonus[2]) / 4) {
			if (player.isAlive2()) {
				player.portraitFrame2 = 0;
			}
			images[13] = null;
			animations[2] = null;
			try {
				images[13] = Image.createImage("/person/xwf_dj.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			int[] f = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
			animations[2] = new Sprite2(images[13], 46, 44);
			animations[2].setFrames(f);
			animations[2].setPosition(140, 165);
		} else if (session.menu.menu.hp[2] <= (session.menu.menu.maxHp[2] + session.menu.menu.maxHpBonus[2]) / 4 && session.menu.menu.hp[2] > 0) {
			player.portraitFrame2 = 2;
			images[13] = null;
			animations[2] = null;
			try {
				images[13] = Image.createImage("/person/xwf_zs.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[2] = new Sprite2(images[13], 36, 33);
			int[] f = {1, 1, 1, 1, 2, 2, 2, 2};
			animations[2].setFrames(f);
			animations[2].setPosition(154, 176);
		} else if (session.menu.menu.hp[2] <= 0) {
			player.portraitFrame2 = 3;
			images[13] = null;
			animations[2] = null;
			try {
				images[13] = Image.createImage("/person/xwf_sw.png");
			} catch (IOException evt) {
				evt.printStackTrace();
			}
			animations[2] = new Sprite2(images[13], 48, 29);
			int[] f = {1};
			animations[2].setFrames(f);
			animations[2].setPosition(148, 180);
		}
	}

	/**
	 * 随机选择一个存活的角色作为怪物的攻击目标
	 */
	private int pickTargetHero() {
		// If the check fails, it returns 0 before rolling, so damageRoll keeps its previous value.
		if (checkSeed9 != hashString(decodedStrings[9]) - elapsedTicks) {
			return 0;
		}
		int target = 0;
		// One branch per living combination. Example: with only heroes 0 and 2 alive, the roll is
		// 0 or 1 and 1 is remapped to 2. With all three dead, no branch matches and the target is
		// 0.
		if (player.isAlive0() && player.isAlive1() && player.isAlive2()) {
			target = Math.abs(random.nextInt() % 3);
		} else if (player.isAlive0() && player.isAlive1() && !player.isAlive2()) {
			target = Math.abs(random.nextInt() % 2);
		} else if (!player.isAlive0() && player.isAlive1() && player.isAlive2()) {
			target = Math.abs(random.nextInt() % 2) + 1;
		} else if (player.isAlive0() && !player.isAlive1() && player.isAlive2()) {
			target = Math.abs(random.nextInt() % 2);
			if (target == 1) {
				target = 2;
			}
		} else if (!player.isAlive0() && !player.isAlive1() && player.isAlive2()) {
			target = 2;
		} else if (player.isAlive0() && !player.isAlive1() && !player.isAlive2()) {
			target = 0;
		} else if (!player.isAlive0() && player.isAlive1() && !player.isAlive2()) {
			target = 1;
		}

		// damageRoll (0 to 4) is rolled once per monster attack and used both for the damage number
		// and for the hp loss.
		damageRoll = Math.abs(random.nextInt() % 5);
		return target;
	}

	/**
	 * The 15x20 clip shows one cell of images[42]. Row 1 is the one 24 px lower.
	 */
	private void drawBoostIconA(Graphics graphics, int row, int x, int y) {
		if (checkSeed0 != hashString(decodedStrings[0]) - elapsedTicks) {
			return;
		}
		if (row == 1) {
			y += 24;
		}
		graphics.setClip(x, y, 15, 20);
		graphics.drawImage(images[42], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Same clip as drawBoostIconA, but the image is shifted 15 px left, so the second cell of
	 * images[42] shows.
	 */
	private void drawBoostIconB(Graphics graphics, int row, int x, int y) {
		if (checkSeed3 != hashString(decodedStrings[3]) - elapsedTicks) {
			return;
		}
		if (row == 1) {
			y += 24;
		}
		graphics.setClip(x, y, 15, 20);
		graphics.drawImage(images[42], x - 15, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 三分之一概率逃跑成功，成功时退还本回合使用的道具
	 */
	private boolean attemptEscape() {
		if (checkSeed5 != hashString(decodedStrings[5]) - elapsedTicks) {
			return false;
		}
		// escaped is cleared on each attempt. On success the logged items return to the inventory
		// before the flag is set.
		escaped = false;
		if (Math.abs(random.nextInt() % 3) == 0) {
			returnLoggedItems();
			escaped = true;
		}
		return escaped;
	}

	/**
	 * Puts every item still in the log, taken for a hero who has not used it yet, back into the
	 * inventory.
	 */
	private void returnLoggedItems() {
		// Entries come from commitTargetSelection. The inventory is refreshed once after all
		// additions.
		for (int i = 0; i < log.size(); ++i) {
			session.menu.status.addItem(log.elementAt(i).toString());
		}
		session.menu.status.refresh();
	}

	/**
	 * The text depends on the acting hero and on escaped. A failed check returns null, and
	 * renderBattle then falls back to lastMessage.
	 */
	private String escapeResultText() {
		if (checkSeed0 != hashString(decodedStrings[0]) - elapsedTicks) {
			return null;
		}
		String text = null;
		if (escaped) {
			switch (player.actionState) {
				case 0:
					text = "萧岚-逃跑成功";
					break;
				case 1:
					text = "李梦颜-逃跑成功";
					break;
				case 2:
					text = "薛无锋-逃跑成功";
					break;
				default:
					break;
			}
		} else {
			switch (player.actionState) {
				case 0:
					text = "萧岚-逃跑失败";
					break;
				case 1:
					text = "李梦颜-逃跑失败";
					break;
				case 2:
					text = "薛无锋-逃跑失败";
					break;
				default:
					break;
			}
		}
		return text;
	}

	/**
	 * A failed escape passes the action to the next living hero, or starts the monster phase.
	 * Example: hero 0 fails, hero 1 is dead and hero 2 is alive, so actionState becomes 2.
	 */
	private void advanceEscapeState() {
		if (checkSeed11 != hashString(decodedStrings[11]) - elapsedTicks) {
			return;
		}
		if (escaped) {
			battleEnded = true;
			return;
		}
		switch (player.actionState) {
			case 0:
				if (player.isAlive1()) {
					player.actionState = 1;
				} else if (player.isAlive2()) {
					player.actionState = 2;
				} else {
					phase = 2;
				}
				break;
			case 1:
				if (player.isAlive2()) {
					player.actionState = 2;
				} else {
					phase = 2;
				}
				break;
			case 2:
				phase = 2;
				break;
			default:
				break;
		}
	}

	/**
	 * Called once per frame. It first moves the state forward, then draws the background, the
	 * depth-sorted sprites, the header text, the effects, the target markers, the shake and damage
	 * numbers, and the bottom panel. After leaving through the defeat path it draws nothing,
	 * because of the early return below.
	 */
	public final void renderBattle(Graphics graphics) {
		if (checkSeed7 != hashString(decodedStrings[7]) - elapsedTicks) {
			return;
		}
		// True after the leave path, which cleared missImage while defeated stayed set.
		if (defeated && missImage == null) {
			return;
		}
		if (!player.finished) {
			// While the menu is not animating, phase 1 runs the acting hero's chosen action.
			// skillIndex 1 calls updateSlotN and other choices call castSkillN. Escaping heroes
			// are handled in the header text section instead.
			if (phase == 1) {
				if (!player.animating) {
					switch (player.actionState) {
						case 0:
							if (!player.escaping0) {
								if (player.skillIndex0 == 1) {
									player.updateSlot0();
								} else {
									player.castSkill0();
								}
							}
							break;
						case 1:
							if (!player.escaping1) {
								if (player.skillIndex1 == 1) {
									player.updateSlot1();
								} else {
									player.castSkill1();
								}
							}
							break;
						case 2:
							if (!player.escaping2) {
								if (player.skillIndex2 == 1) {
									player.updateSlot2();
								} else {
									player.castSkill2();
								}
							}
							break;
						case 3:
							// States 3 to 5 are waits. After waitTicks passes 5, which takes 6
							// frames, the turn goes to hero 1, then hero 2, then the monsters in
							// phase 2.
							player.waitTicks++;
							if (player.waitTicks > 5) {
								session.menu.menu.criticalHit = false;
								player.actionState = 1;
								player.waitTicks = 0;
							}
							break;
						case 4:
							player.waitTicks++;
							if (player.waitTicks > 5) {
								session.menu.menu.criticalHit = false;
								player.actionState = 2;
								player.waitTicks = 0;
							}
							break;
						case 5:
							player.waitTicks++;
							if (player.waitTicks > 5) {
								phase = 2;
								player.waitTicks = 0;
							}
							break;
						default:
							break;
					}
				}
			} else if (phase == 2) {
				// When no attack or shake is running, the attacker is found from currentUnit
				// onward, skipping dead monsters. It then gets a target, its skill sprite is
				// placed at that hero and charging starts. With no monster left, the turn returns
				// to phase 0.
				if (!actionActive) {
					if (!shaking) {
						switch (currentUnit) {
							case 0:
								if (hasFrontAlive()) {
									targetUnit = pickTargetHero();
									units[0].skill.setPosition(units[0].hitOffsetX[targetUnit], units[0].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[0].charging = true;
									actionActive = true;
								} else if (hasSecondAlive()) {
									currentUnit = 1;
									targetUnit = pickTargetHero();
									units[1].skill.setPosition(units[1].hitOffsetX[targetUnit], units[1].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[1].charging = true;
									actionActive = true;
								} else if (hasThirdAlive()) {
									currentUnit = 2;
									targetUnit = pickTargetHero();
									units[2].skill.setPosition(units[2].hitOffsetX[targetUnit], units[2].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[2].charging = true;
									actionActive = true;
								} else {
									currentUnit = 0;
									resetTurn();
									phase = 0;
								}
								break;
							case 1:
								if (hasSecondAlive()) {
									targetUnit = pickTargetHero();
									units[1].skill.setPosition(units[1].hitOffsetX[targetUnit], units[1].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[1].charging = true;
									actionActive = true;
								} else if (hasThirdAlive()) {
									currentUnit = 2;
									targetUnit = pickTargetHero();
									units[2].skill.setPosition(units[2].hitOffsetX[targetUnit], units[2].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[2].charging = true;
									actionActive = true;
								} else {
									currentUnit = 0;
									resetTurn();
									phase = 0;
								}
								break;
							case 2:
								if (hasThirdAlive()) {
									targetUnit = pickTargetHero();
									units[2].skill.setPosition(units[2].hitOffsetX[targetUnit], units[2].hitOffsetY[targetUnit]);
									attackAnimating = true;
									units[2].charging = true;
									actionActive = true;
								} else {
									currentUnit = 0;
									resetTurn();
									phase = 0;
								}
								break;
							default:
								break;
						}
					}
				} else {
					// hitStep counts frames once the monster stops lunging. Steps 4 to 11 jolt the
					// target +2, +2, -2, -2, +2, +2, -2, -2, which nets 0. Kinds 0 and 8 or more
					// move every living hero by 3 instead. Step 12 ends the attack and starts the
					// shake.
					if (!units[currentUnit].lunging) {
						int target = targetUnit;
						hitStep++;
						switch (hitStep) {
							case 4:
							case 5:
								if (units[0].kind >= 8 || units[0].kind == 0) {
									if (player.isAlive0()) {
										animations[0].translate(3, 0);
									}
									if (player.isAlive1()) {
										animations[1].translate(3, 0);
									}
									if (player.isAlive2()) {
										animations[2].translate(3, 0);
									}
								} else {
									animations[target].translate(2, 0);
								}
								break;
							case 6:
							case 7:
								if (units[0].kind >= 8 || units[0].kind == 0) {
									if (player.isAlive0()) {
										animations[0].translate(-3, 0);
									}
									if (player.isAlive1()) {
										animations[1].translate(-3, 0);
									}
									if (player.isAlive2()) {
										animations[2].translate(-3, 0);
									}
								} else {
									animations[target].translate(-2, 0);
								}
								break;
							case 8:
							case 9:
								if (units[0].kind >= 8 || units[0].kind == 0) {
									if (player.isAlive0()) {
										animations[0].translate(3, 0);
									}
									if (player.isAlive1()) {
										animations[1].translate(3, 0);
									}
									if (player.isAlive2()) {
										animations[2].translate(3, 0);
									}
								} else {
									animations[target].translate(2, 0);
								}
								break;
							case 10:
							case 11:
								if (units[0].kind >= 8 || units[0].kind == 0) {
									if (player.isAlive0()) {
										animations[0].translate(-3, 0);
									}
									if (player.isAlive1()) {
										animations[1].translate(-3, 0);
									}
									if (player.isAlive2()) {
										animations[2].translate(-3, 0);
									}
								} else {
									animations[target].translate(-2, 0);
								}
								break;
							case 12:
								hitStep = 0;
								actionActive = false;
								shaking = true;
								break;
							default:
								break;
						}
					}
				}
			}
		} else if (victory && !resultShown) {
			// Runs once per win. It refunds the logged items and starts the result text at the
			// first living hero's step: 0, 3 or 6.
			returnLoggedItems();
			if (player.isAlive0()) {
				resultStep = 0;
			} else if (player.isAlive1()) {
				resultStep = 3;
			} else {
				resultStep = 6;
			}
			resultShown = true;
		}
		graphics.drawImage(images[0], 0, 0, 20);
		//按底边高度排序后依次绘制
		int[] depthKeys = new int[3 + units.length + 1];
		int slotIndex;
		if (animations[3] != null) {
			depthKeys[depthKeys.length - 1] = animations[3].getY() + animations[3].getFrameHeight() + 5;
		}
		for (int i = 0; i < 3; ++i) {
			depthKeys[i] = animations[i].getY() + animations[i].getFrameHeight() + 5;
		}
		if (units[0].kind >= 8) {
			for (slotIndex = 0; slotIndex < units.length; ++slotIndex) {
				depthKeys[slotIndex + 3] = units[slotIndex].y;
			}
		} else {
			for (slotIndex = 0; slotIndex < units.length; ++slotIndex) {
				if (units[slotIndex].kind == 0) {
					depthKeys[slotIndex + 3] = -10;
				} else {
					depthKeys[slotIndex + 3] = units[slotIndex].y + units[slotIndex].image.getHeight();
				}
			}
			if (attackAnimating) {
				depthKeys[depthKeys.length - 1] = units[currentUnit].skill.getY() + units[currentUnit].skill.getFrameHeight()
						+ 10;
			}
		}
		// After the inner loop, depthKeys[i] is the i-th smallest key. Every sprite whose key equals
		// it is drawn now, so a smaller key means drawn earlier and further back.
		for (int i = 0; i < depthKeys.length; ++i) {
			for (int j = i + 1; j < depthKeys.length; ++j) {
				if (depthKeys[j] < depthKeys[i]) {
					int k = depthKeys[j];
					depthKeys[j] = depthKeys[i];
					depthKeys[i] = k;
				}
			}
			if (units[0].kind >= 8) {
				for (slotIndex = 0; slotIndex < units.length; ++slotIndex) {
					if (depthKeys[i] == units[slotIndex].y) {
						units[slotIndex].draw(graphics);
					}
				}
			} else {
				for (slotIndex = 0; slotIndex < units.length; ++slotIndex) {
					if (units[slotIndex].kind == 0) {
						if (depthKeys[i] == -10) {
							units[slotIndex].draw(graphics);
						}
					} else if (depthKeys[i] == units[slotIndex].y + units[slotIndex].image.getHeight()) {
						units[slotIndex].draw(graphics);
					}
				}
			}
			for (int k = 0; k < 3; ++k) {
				if (depthKeys[i] == animations[k].getY() + animations[k].getFrameHeight() + 5) {
					animations[k].draw(graphics);
				}
			}
			if (animations[3] != null) {
				if (depthKeys[i] == animations[3].getY() + animations[3].getFrameHeight() + 5) {
					animations[3].draw(graphics);
				}
			}
			if (attackAnimating && units[0].kind < 8) {
				if (depthKeys[i] == units[currentUnit].skill.getY() + units[currentUnit].skill.getFrameHeight() + 10) {
					units[currentUnit].skill.draw(graphics);
				}
			}
		}
		// While the battle runs, all three hero sprites loop. After it ends, living heroes advance
		// only until frame index 8 and hold there.
		if (!player.finished) {
			for (int i = 0; i < 3; ++i) {
				animations[i].nextFrame();
			}
		} else {
			if (player.isAlive0()) {
				if (animations[0].getFrameIndex() != 8) {
					animations[0].nextFrame();
				}
			}
			if (player.isAlive1()) {
				if (animations[1].getFrameIndex() != 8) {
					animations[1].nextFrame();
				}
			}
			if (player.isAlive2()) {
				if (animations[2].getFrameIndex() != 8) {
					animations[2].nextFrame();
				}
			}
		}
		if (animations[3] != null) {
			animations[3].nextFrame();
		}
		// The effect ends when its frame index equals frameCount. The monster then lunges and the
		// skill sprite goes back to frame 1. Kind 8 draws at all three hit offsets. Other group
		// kinds draw only at living heroes.
		if (attackAnimating) { //群体攻击在每个目标处绘制特效
			if (units[0].kind >= 8 || units[0].kind == 0) {
				units[currentUnit].skill.nextFrame();
				if (units[0].kind == 8) {
					units[0].skill.setPosition(units[0].hitOffsetX[0], units[0].hitOffsetY[0]);
					units[0].skill.draw(graphics);
					units[0].skill.setPosition(units[0].hitOffsetX[1], units[0].hitOffsetY[1]);
					units[0].skill.draw(graphics);
					units[0].skill.setPosition(units[0].hitOffsetX[2], units[0].hitOffsetY[2]);
					units[0].skill.draw(graphics);
				} else {
					if (player.isAlive0()) {
						units[0].skill.setPosition(units[0].hitOffsetX[0], units[0].hitOffsetY[0]);
						units[0].skill.draw(graphics);
					}
					if (player.isAlive1()) {
						units[0].skill.setPosition(units[0].hitOffsetX[1], units[0].hitOffsetY[1]);
						units[0].skill.draw(graphics);
					}
					if (player.isAlive2()) {
						units[0].skill.setPosition(units[0].hitOffsetX[2], units[0].hitOffsetY[2]);
						units[0].skill.draw(graphics);
					}
				}
				if (units[0].skill.getFrameIndex() == units[0].frameCount) {
					attackAnimating = false;
					units[0].lunging = true;
					units[0].skill.setFrame(1);
				}
			} else {
				units[currentUnit].skill.nextFrame();
				if (units[currentUnit].skill.getFrameIndex() == units[currentUnit].frameCount) {
					attackAnimating = false;
					units[currentUnit].lunging = true;
					units[currentUnit].skill.setFrame(1);
				}
			}
		}
		// Header bar: an outer strip 240 px wide and one font height + 4 tall, then an inner strip
		// inset by 1 px.
		graphics.setColor(0x999966);
		graphics.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 4);
		graphics.setColor(0x996600);
		graphics.fillRect(1, 1, 238, GameMidlet.font.getHeight() + 2);
		graphics.setColor(0xFFCC00);
		String tempString = null;
		if (player.finished) {
			if (!victory) {
				tempString = "战斗胜利";
			} else {
				// Steps 0 to 2, 3 to 5 and 6 to 8 show exp, spirit and level-up for heroes 0, 1
				// and 2. Step 9 shows money and 10 to 11 show the quest items. Steps 12 to 20 show
				// the skills learned at levels 5, 15 and 20, three per hero in order.
				switch (resultStep) {
					case 0:
						tempString = new StringBuffer("萧岚经验+").append(expGain).toString();
						break;
					case 1:
						tempString = new StringBuffer("萧岚元神+").append(spiritGain).toString();
						break;
					case 2:
						tempString = "萧岚升级";
						break;
					case 3:
						tempString = new StringBuffer("李梦颜经验+").append(expGain).toString();
						break;
					case 4:
						tempString = new StringBuffer("李梦颜元神+").append(spiritGain).toString();
						break;
					case 5:
						tempString = "李梦颜升级";
						break;
					case 6:
						tempString = new StringBuffer("薛无锋经验+").append(expGain).toString();
						break;
					case 7:
						tempString = new StringBuffer("薛无锋元神+").append(spiritGain).toString();
						break;
					case 8:
						tempString = "薛无锋升级";
						break;
					case 9:
						tempString = new StringBuffer("金钱+").append(moneyGain).toString();
						break;
					case 10:
						tempString = "得到<铁匠包裹>";
						break;
					case 11:
						tempString = "得到<木灵珠>";
						break;
					case 12:
						tempString = "萧岚习得<冰魂刺>";
						break;
					case 13:
						tempString = "萧岚习得<斫冰坠>";
						break;
					case 14:
						tempString = "萧岚习得<土崩瓦解>";
						break;
					case 15:
						tempString = "李梦颜习得<飞廉御风>";
						break;
					case 16:
						tempString = "李梦颜习得<天甘玉露>";
						break;
					case 17:
						tempString = "李梦颜习得<疾风迅火>";
						break;
					case 18:
						tempString = "薛无锋习得<旋流斩>";
						break;
					case 19:
						tempString = "薛无锋习得<空焰斩>";
						break;
					case 20:
						tempString = "薛无锋习得<罡雷剑气>";
						break;
					default:
						break;
				}
			}
		} else {
			// In phase 0 the header follows confirmCode: 0 names the acting hero, 2 describes the
			// skill under the cursor, 3 describes the selected item, 9 asks for a monster target
			// and 11 or 12 ask for a hero target.
			if (phase == 0) {
				if (player.confirmCode == 0) {
					if (player.state == 0) {
						tempString = "萧岚行动中";
					} else if (player.state == 1) {
						tempString = "李梦颜行动中";
					} else if (player.state == 2) {
						tempString = "薛无锋行动中";
					}
				} else if (player.confirmCode == 2) {
					if (player.cursorX == 4 && player.cursorY == 167) {
						if (player.state == 0) {
							tempString = "空中放出一团火焰攻击";
						} else if (player.state == 1) {
							tempString = "真气治疗我方单人体力";
						} else if (player.state == 2) {
							tempString = "劈地用土龙攻击敌人";
						}
					} else if (player.cursorX == 89 && player.cursorY == 167) {
						if (player.state == 0) {
							tempString = "空中落下大量冰雹攻击";
						} else if (player.state == 1) {
							tempString = "消耗大量真气治疗全体";
						} else if (player.state == 2) {
							tempString = "劈空用剑气攻击敌人";
						}
					} else if (player.cursorX == 4 && player.cursorY == 188) {
						if (player.state == 0) {
							tempString = "空中放出大量冰柱攻击";
						} else if (player.state == 1) {
							tempString = "用旋风形成的结界防御";
						} else if (player.state == 2) {
							tempString = "挥舞大剑使剑风伤敌";
						}
					} else if (player.cursorX == 89 && player.cursorY == 188) {
						if (player.state == 0) {
							tempString = "空中落下巨大岩石攻击";
						} else if (player.state == 1) {
							tempString = "用强风协助我方进攻";
						} else if (player.state == 2) {
							tempString = "召唤落雷攻击敌人";
						}
					}
				} else if (player.confirmCode == 3) {
					// An item's description is found by matching the end of its name against the
					// selected name. If several match, the last one wins.
					if (player.entries.size() != 0) {
						for (int i = 0; i < player.healAmounts.length; ++i) {
							if (player.itemNames[i].endsWith(player.selectedName())) {
								tempString = player.itemDescriptions[i];
							}
						}
					}
				} else if (player.confirmCode == 9) {
					tempString = "选择攻击目标";
				} else if (player.confirmCode == 12 || player.confirmCode == 11) {
					tempString = "选择使用目标";
				}
			} else if (phase == 1) {
				// An escaping hero rolls once at textTick 0. The result shows for 11 frames, then
				// advanceEscapeState runs. Other choices show the skill name, or the item name for
				// skillIndex 6.
				if (player.actionState == 0) {
					if (player.escaping0) {
						if (textTick == 0) {
							attemptEscape();
						}
						tempString = escapeResultText();
						if (++textTick > 10) {
							textTick = 0;
							advanceEscapeState();
						}
					} else if (player.skillIndex0 == 1) {
						tempString = "萧岚攻击";
					} else if (player.skillIndex0 == 2) {
						tempString = "昊阳真火";
					} else if (player.skillIndex0 == 3) {
						tempString = "冰魂刺";
					} else if (player.skillIndex0 == 4) {
						tempString = "斫冰坠";
					} else if (player.skillIndex0 == 5) {
						tempString = "土崩瓦解";
					} else if (player.skillIndex0 == 6) {
						tempString = player.itemNames[player.itemIndex0];
					}
				} else if (player.actionState == 1) {
					if (player.escaping1) {
						if (textTick == 0) {
							attemptEscape();
						}
						tempString = escapeResultText();
						if (++textTick > 10) {
							textTick = 0;
							advanceEscapeState();
						}
					} else if (player.skillIndex1 == 1) {
						tempString = "李梦颜攻击";
					} else if (player.skillIndex1 == 2) {
						tempString = "迦叶咒";
					} else if (player.skillIndex1 == 3) {
						tempString = "飞廉御风";
					} else if (player.skillIndex1 == 4) {
						tempString = "天甘玉露";
					} else if (player.skillIndex1 == 5) {
						tempString = "疾风迅火";
					} else if (player.skillIndex1 == 6) {
						tempString = player.itemNames[player.itemIndex1];
					}
				} else if (player.actionState == 2) {
					if (player.escaping2) {
						if (textTick == 0) {
							attemptEscape();
						}
						tempString = escapeResultText();
						if (++textTick > 10) {
							textTick = 0;
							advanceEscapeState();
						}
					} else if (player.skillIndex2 == 1) {
						tempString = "薛无锋攻击";
					} else if (player.skillIndex2 == 2) {
						tempString = "斫土斩";
					} else if (player.skillIndex2 == 3) {
						tempString = "旋流斩";
					} else if (player.skillIndex2 == 4) {
						tempString = "空焰斩";
					} else if (player.skillIndex2 == 5) {
						tempString = "罡雷剑气";
					} else if (player.skillIndex2 == 6) {
						tempString = player.itemNames[player.itemIndex2];
					}
				}

				// A critical hit replaces whatever action text was chosen above.
				if (session.menu.menu.criticalHit) {
					tempString = "致命一击";
				}
			} else if (phase == 2) {
				tempString = units[currentUnit].attackName;
			}
		}
		// A frame that produced text stores it. A frame that produced none redraws the stored one.
		if (tempString != null) {
			lastMessage = null;
			lastMessage = tempString;
		}
		if (tempString == null) {
			tempString = lastMessage;
		}

		// Horizontally centered at x 120, the middle of the 240 px bar.
		graphics.drawString(tempString, 120, 3, Graphics.TOP | Graphics.HCENTER);
		// Area effects: hero 0 skills from 4 upward draw at each living monster, hero 1 skills 3
		// to 5 draw at each living hero using fixed coordinates per skill, and hero 2 skills 4 and
		// 5 draw at each living monster. skillIndex 6 (items) is excluded.
		if (images[39] != null) {
			if (player.actionState == 0 && player.skillIndex0 >= 4 && player.skillIndex0 != 6) {
				if (hasThirdAlive()) {
					animations[3].setPosition(player.effectOffX2, player.effectY2);
					animations[3].draw(graphics);
				}
				if (hasFrontAlive()) {
					animations[3].setPosition(player.effectX, player.effectY);
					animations[3].draw(graphics);
				}
				if (hasSecondAlive()) {
					animations[3].setPosition(player.effectOffX, player.effectX2);
					animations[3].draw(graphics);
				}
			} else if (player.actionState == 1 && player.skillIndex1 >= 3 && player.skillIndex1 != 6) {
				if (player.isAlive0()) {
					if (player.skillIndex1 == 3) {
						animations[3].setPosition(130, 52);
					} else if (player.skillIndex1 == 4) {
						animations[3].setPosition(117, 38);
					} else if (player.skillIndex1 == 5) {
						animations[3].setPosition(135, 88);
					}
					animations[3].draw(graphics);
				}
				if (player.isAlive1()) {
					if (player.skillIndex1 == 3) {
						animations[3].setPosition(168, 84);
					} else if (player.skillIndex1 == 4) {
						animations[3].setPosition(156, 70);
					} else if (player.skillIndex1 == 5) {
						animations[3].setPosition(173, 120);
					}
					animations[3].draw(graphics);
				}
				if (player.isAlive2()) {
					if (player.skillIndex1 == 3) {
						animations[3].setPosition(130, 122);
					} else if (player.skillIndex1 == 4) {
						animations[3].setPosition(117, 108);
					} else if (player.skillIndex1 == 5) {
						animations[3].setPosition(135, 158);
					}
					animations[3].draw(graphics);
				}
			} else if (player.actionState == 2 && player.skillIndex2 == 4 && player.skillIndex2 != 6) {
				if (hasThirdAlive()) {
					animations[3].setPosition(player.fxOffX2, player.fxY2);
					animations[3].draw(graphics);
				}
				if (hasFrontAlive()) {
					animations[3].setPosition(player.fxX, player.fxY);
					animations[3].draw(graphics);
				}
				if (hasSecondAlive()) {
					animations[3].setPosition(player.fxOffX, player.fxX2);
					animations[3].draw(graphics);
				}
			} else if (player.actionState == 2 && player.skillIndex2 == 5 && player.skillIndex2 != 6) {
				if (hasThirdAlive()) {
					animations[3].setPosition(player.fxOffX2, player.fxY2);
					animations[3].draw(graphics);
				}
				if (hasFrontAlive()) {
					animations[3].setPosition(player.fxX, player.fxY);
					animations[3].draw(graphics);
				}
				if (hasSecondAlive()) {
					animations[3].setPosition(player.fxOffX, player.fxX2);
					animations[3].draw(graphics);
				}
			}
		}
		// The target marker sits 3 px right of the picked monster and is centered on it
		// vertically. Example: monster at (37, 163), 40x50, marker 10 px tall gives (80, 183).
		// Kind 0 uses the fixed spot (102, 144).
		if (player.confirmCode == 9 || player.confirmCode == 10) {
			if (units[0].kind == 0) {
				graphics.drawImage(images[15], 102, 144, Graphics.TOP | Graphics.LEFT);
			} else {
				graphics.drawImage(images[15], units[player.pickedHero].x + units[player.pickedHero].image.getWidth() + 3,
						units[player.pickedHero].y + units[player.pickedHero].image.getHeight() / 2 - images[15].getHeight() / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// Drawn after the sprites and text so that menu animations lie on top of them.
		player.paintAnimation(graphics);
		if (phase == 2) {
			// The shake lasts 16 frames: ticks 1 to 10 only bob the number, and from tick 11
			// shakeCount rises by one per frame until it passes 5. shakeOffset alternates +2 and
			// -2 from 0, so the number sits at 2 or 0.
			if (shaking) {
				shakeTick++;
				if (shakeTick % 2 == 0) {
					shakeOffset -= 2;
				} else {
					shakeOffset += 2;
				}
				if (shakeTick > 10) {
					shakeCount++;
					if (shakeCount > 5) {
						//抖动结束后结算伤害
						shaking = false;
						shakeTick = 0;
						shakeCount = 0;
						shakeOffset = 0;
						// Damage = attack + damageRoll - defenseBonus - defense. defenseBonus
						// counts only while boostB is on. A result of zero or less still costs 1
						// hp. Example: 20 + 3 - 0 - 15 = 8, and with defense 30 the hit costs 1.
						if (player.boostB) {
							if (units[0].kind >= 8 || units[0].kind == 0) {
								if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(0) <= 0) {
									session.menu.menu.hp[0]--;
								} else {
									session.menu.menu.hp[0] -= units[0].attack
											+ damageRoll
											- player.defenseBonus
											- session.menu.menu.defense(0);
								}
								if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(1) <= 0) {
									session.menu.menu.hp[1]--;
								} else {
									session.menu.menu.hp[1] -= units[0].attack
											+ damageRoll
											- player.defenseBonus
											- session.menu.menu.defense(1);
								}
								if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(2) <= 0) {
									session.menu.menu.hp[2]--;
								} else {
									session.menu.menu.hp[2] -= units[0].attack
											+ damageRoll
											- player.defenseBonus
											- session.menu.menu.defense(2);
								}
								if (session.menu.menu.hp[0] <= 0) {
									session.menu.menu.hp[0] = 0;
								}
								if (session.menu.menu.hp[1] <= 0) {
									session.menu.menu.hp[1] = 0;
								}
								if (session.menu.menu.hp[2] <= 0) {
									session.menu.menu.hp[2] = 0;
								}
								updateFrontSprite();
								updateSecondSprite();
								updateThirdSprite();
								checkDefeat();
							} else {
								if (units[currentUnit].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(targetUnit) <= 0) {
									session.menu.menu.hp[targetUnit]--;
								} else {
									session.menu.menu.hp[targetUnit] -= units[currentUnit].attack
											+ damageRoll
											- player.defenseBonus
											- session.menu.menu.defense(targetUnit);
								}
								if (session.menu.menu.hp[targetUnit] <= 0) {
									session.menu.menu.hp[targetUnit] = 0;
								}
								if (targetUnit == 0) {
									updateFrontSprite();
								} else if (targetUnit == 1) {
									updateSecondSprite();
								} else if (targetUnit == 2) {
									updateThirdSprite();
								}
								checkDefeat();
							}
						} else {
							if (units[0].kind >= 8 || units[0].kind == 0) {
								if (units[0].attack + damageRoll - session.menu.menu.defense(0) <= 0) {
									session.menu.menu.hp[0]--;
								} else {
									session.menu.menu.hp[0] -= units[0].attack
											+ damageRoll
											- session.menu.menu.defense(0);
								}
								if (units[0].attack + damageRoll - session.menu.menu.defense(1) <= 0) {
									session.menu.menu.hp[1]--;
								} else {
									session.menu.menu.hp[1] -= units[0].attack
											+ damageRoll
											- session.menu.menu.defense(1);
								}
								if (units[0].attack + damageRoll - session.menu.menu.defense(2) <= 0) {
									session.menu.menu.hp[2]--;
								} else {
									session.menu.menu.hp[2] -= units[0].attack
											+ damageRoll
											- session.menu.menu.defense(2);
								}
								if (session.menu.menu.hp[0] <= 0) {
									session.menu.menu.hp[0] = 0;
								}
								if (session.menu.menu.hp[1] <= 0) {
									session.menu.menu.hp[1] = 0;
								}
								if (session.menu.menu.hp[2] <= 0) {
									session.menu.menu.hp[2] = 0;
								}
								updateFrontSprite();
								updateSecondSprite();
								updateThirdSprite();
							} else {
								if (units[currentUnit].attack + damageRoll - session.menu.menu.defense(targetUnit) <= 0) {
									session.menu.menu.hp[targetUnit]--;
								} else {
									session.menu.menu.hp[targetUnit] -= units[currentUnit].attack
											+ damageRoll - session.menu.menu.defense(targetUnit);
								}
								if (session.menu.menu.hp[targetUnit] <= 0) {
									session.menu.menu.hp[targetUnit] = 0;
								}
								if (targetUnit == 0) {
									updateFrontSprite();
								} else if (targetUnit == 1) {
									updateSecondSprite();
								} else if (targetUnit == 2) {
									updateThirdSprite();
								}
							}
							checkDefeat();
						}
						// The next slot acts next even if that monster is dead, because the phase
						// 2 start code skips dead slots. After slot 2 the heroes get a new turn.
						if (currentUnit == 0) {
							currentUnit = 1;
						} else if (currentUnit == 1) {
							currentUnit = 2;
						} else if (currentUnit == 2) {
							currentUnit = 0;
							resetTurn();
							phase = 0;
						}
					}
				} else if (player.boostB) {
					//抖动期间显示伤害数字
					if (units[0].kind < 8 && units[0].kind != 0) {
						// The number shown during the shake uses the same damageRoll as the damage
						// applied afterwards, so both come from one roll.
						if (units[currentUnit].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(targetUnit) > 0) {
							drawNumber(graphics, images[40], units[currentUnit].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(targetUnit),
									player.damageX[targetUnit], player.damageY[targetUnit] + shakeOffset, 7, 10);
						} else {
							drawNumber(graphics, images[40], 1, player.damageX[targetUnit], player.damageY[targetUnit] + shakeOffset, 7, 10);
						}
					} else {
						if (player.isAlive0()) {
							if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(0) > 0) {
								drawNumber(graphics, images[40], units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(0),
										player.damageX[0], player.damageY[0] + shakeOffset, 7, 10);
							} else {
								drawNumber(graphics, images[40], 1, player.damageX[0], player.damageY[0] + shakeOffset, 7, 10);
							}
						}
						if (player.isAlive1()) {
							if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(1) > 0) {
								drawNumber(graphics, images[40], units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(1),
										player.damageX[1], player.damageY[1] + shakeOffset, 7, 10);
							} else {
								drawNumber(graphics, images[40], 1, player.damageX[1], player.damageY[1] + shakeOffset, 7, 10);
							}
						}
						if (player.isAlive2()) {
							if (units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(2) > 0) {
								drawNumber(graphics, images[40], units[0].attack + damageRoll - player.defenseBonus - session.menu.menu.defense(2),
										player.damageX[2], player.damageY[2] + shakeOffset, 7, 10);
							} else {
								drawNumber(graphics, images[40], 1, player.damageX[2], player.damageY[2] + shakeOffset, 7, 10);
							}
						}
					}
				} else if (units[0].kind < 8 && units[0].kind != 0) {
					// Same number as the boosted case above, without defenseBonus. A result of 0
					// or less shows 1, matching the hp loss applied after the shake.
					if (units[currentUnit].attack + damageRoll - session.menu.menu.defense(targetUnit) > 0) {
						drawNumber(graphics, images[40], units[currentUnit].attack + damageRoll - session.menu.menu.defense(targetUnit),
								player.damageX[targetUnit], player.damageY[targetUnit] + shakeOffset, 7, 10);
					} else {
						drawNumber(graphics, images[40], 1, player.damageX[targetUnit], player.damageY[targetUnit] + shakeOffset, 7, 10);
					}
				} else {
					if (player.isAlive0()) {
						if (units[0].attack + damageRoll - session.menu.menu.defense(0) > 0) {
							drawNumber(graphics, images[40], units[0].attack + damageRoll - session.menu.menu.defense(0),
									player.damageX[0], player.damageY[0] + shakeOffset, 7, 10);
						} else {
							drawNumber(graphics, images[40], 1, player.damageX[0], player.damageY[0] + shakeOffset, 7, 10);
						}
					}
					if (player.isAlive1()) {
						if (units[0].attack + damageRoll - session.menu.menu.defense(1) > 0) {
							drawNumber(graphics, images[40], units[0].attack + damageRoll - session.menu.menu.defense(1),
									player.damageX[1], player.damageY[1] + shakeOffset, 7, 10);
						} else {
							drawNumber(graphics, images[40], 1, player.damageX[1], player.damageY[1] + shakeOffset, 7, 10);
						}
					}
					if (player.isAlive2()) {
						if (units[0].attack + damageRoll - session.menu.menu.defense(2) > 0) {
							drawNumber(graphics, images[40], units[0].attack + damageRoll - session.menu.menu.defense(2),
									player.damageX[2], player.damageY[2] + shakeOffset, 7, 10);
						} else {
							drawNumber(graphics, images[40], 1, player.damageX[2], player.damageY[2] + shakeOffset, 7, 10);
						}
					}
				}
			}
		}
		// arrowX alone picks where the marker over the acting hero goes: 118 gives (165, 85), 154
		// gives (203, 110) and 115 gives (163, 153).
		if (phase == 0 && !defeated) {
			if (player.arrowY == 84) {
				if (player.arrowX == 118) {
					graphics.drawImage(images[14], 165, 85, 20);
				} else if (player.arrowX == 154) {
					graphics.drawImage(images[14], 203, 110, 20);
				} else if (player.arrowX == 115) {
					graphics.drawImage(images[14], 163, 153, 20);
				}
			} else if (player.arrowX == 118) {
				graphics.drawImage(images[14], 165, 85, 20);
			} else if (player.arrowX == 154) {
				graphics.drawImage(images[14], 203, 110, 20);
			} else if (player.arrowX == 115) {
				graphics.drawImage(images[14], 163, 153, 20);
			}
		}
		// Returns before the bottom panel because releaseResources has just nulled the images it
		// would draw.
		if (battleEnded) {
			releaseResources();
			session.endBattle();
			return;
		}
		// The command bar is stacked in layers. The highlight sits at 6 + 57 * commandCursor, so
		// cursor 2 puts it at x 120, and form1 is drawn over it.
		graphics.drawImage(session.talkImage, 0, 253, 20);
		graphics.drawImage(images[1], 6, 222, 20);
		if (phase == 0 && !defeated) {
			graphics.drawImage(images[3], 6 + player.commandCursor * 57, 222, 20);
		}
		graphics.drawImage(images[2], 6, 222, 20);
		// 177 is 6 + 57 * 3, so this image covers the fourth command cell, which the cursor can't
		// reach in these encounters.
		if (specialEnemy) {
			graphics.drawImage(images[45], 177, 222, 20);
		}
		// The party status shows unless the skill panel (codes 2, 10 and 11) or the item panel
		// (codes 3 and 12, drawn by player.paint) is open.
		if (player.confirmCode != 2 && player.confirmCode != 10 && player.confirmCode != 11) {
			if (player.confirmCode != 3 && player.confirmCode != 12) {
				player.drawPortrait(graphics, player.portraitFrame0, 4);
				player.drawPortrait(graphics, player.portraitFrame1, 5);
				player.drawPortrait(graphics, player.portraitFrame2, 6);
				// With only one boost active, its icon row goes back to 0.
				if (player.boostA && !player.boostB && effectFrame == 1) {
					effectFrame = 0;
				}
				if (player.boostB && !player.boostA && effectFrameAlt == 1) {
					effectFrameAlt = 0;
				}
				if (player.boostA) {
					if (player.isAlive0()) {
						drawBoostIconA(graphics, effectFrame, 6, 260);
					}
					if (player.isAlive1()) {
						drawBoostIconA(graphics, effectFrame, 77, 260);
					}
					if (player.isAlive2()) {
						drawBoostIconA(graphics, effectFrame, 148, 260);
					}
				}
				if (player.boostB) {
					if (player.isAlive0()) {
						drawBoostIconB(graphics, effectFrameAlt, 6, 260);
					}
					if (player.isAlive1()) {
						drawBoostIconB(graphics, effectFrameAlt, 77, 260);
					}
					if (player.isAlive2()) {
						drawBoostIconB(graphics, effectFrameAlt, 148, 260);
					}
				}
				//体力和真气条
				graphics.setClip(0, 0, 240, 320);
				// The boost icons leave a narrow clip, so the clip is reset before the bars are
				// drawn.
				graphics.drawImage(images[7], 22, 285, 20);
				graphics.drawImage(images[7], 93, 285, 20);
				graphics.drawImage(images[7], 164, 285, 20);
				// Bar width is value / ((max + bonus) / 52), using integer division. Example: max
				// 200 with bonus 60 gives a divisor of 5, so 130 hp shows 26 of 52 px.
				graphics.setClip(23, 292, session.menu.menu.hp[0] / ((session.menu.menu.maxHp[0] + session.menu.menu.maxHpBonus[0]) / 52), 3);
				graphics.drawImage(images[8], 23, 292, 20);
				graphics.setClip(94, 292, session.menu.menu.hp[1] / ((session.menu.menu.maxHp[1] + session.menu.menu.maxHpBonus[1]) / 52), 3);
				graphics.drawImage(images[8], 94, 292, 20);
				graphics.setClip(165, 292, session.menu.menu.hp[2] / ((session.menu.menu.maxHp[2] + session.menu.menu.maxHpBonus[2]) / 52), 3);
				graphics.drawImage(images[8], 165, 292, 20);
				graphics.setClip(23, 305, session.menu.menu.mp[0] / ((session.menu.menu.maxMp[0] + session.menu.menu.maxMpBonus[0]) / 52), 3);
				graphics.drawImage(images[9], 23, 305, 20);
				graphics.setClip(94, 305, session.menu.menu.mp[1] / ((session.menu.menu.maxMp[1] + session.menu.menu.maxMpBonus[1]) / 52), 3);
				graphics.drawImage(images[9], 94, 305, 20);
				graphics.setClip(165, 305, session.menu.menu.mp[2] / ((session.menu.menu.maxMp[2] + session.menu.menu.maxMpBonus[2]) / 52), 3);
				graphics.drawImage(images[9], 165, 305, 20);
				graphics.setClip(0, 0, 240, 320);
				// drawNumber puts the ones digit at x and moves left for each higher digit, so
				// these x values are the right edges of each number.
				drawNumber(graphics, images[10], session.menu.menu.hp[0], 40, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxHp[0] + session.menu.menu.maxHpBonus[0], 69, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.mp[0], 40, 297, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxMp[0] + session.menu.menu.maxMpBonus[0], 69, 297, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.hp[1], 111, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxHp[1] + session.menu.menu.maxHpBonus[1], 140, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.mp[1], 111, 297, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxMp[1] + session.menu.menu.maxMpBonus[1], 140, 297, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.hp[2], 182, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxHp[2] + session.menu.menu.maxHpBonus[2], 211, 284, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.mp[2], 182, 297, 7, 7);
				drawNumber(graphics, images[10], session.menu.menu.maxMp[2] + session.menu.menu.maxMpBonus[2], 211, 297, 7, 7);
			} else {
				player.paint(graphics);
			}
		} else {
			//技能选择面板
			graphics.drawImage(images[16], 35, 255, 20);
			// Skill panel: two rows of skill frames, the confirm, back and label images, and the
			// cursor drawn from player.cursorX and cursorY.
			graphics.drawImage(images[16], 35, 276, 20);
			graphics.drawImage(images[17], 35, 297, 20);
			graphics.drawImage(images[18], 178, 297, 20);
			graphics.drawImage(images[19], 69, 297, 20);
			graphics.drawImage(images[22], player.cursorX + 32, player.cursorY + 93, 20);
			// The cursor cell maps to slot 0 to 3, and 4 times the hero index is added. Example:
			// hero 1 at (89, 188) gives 3 + 4 = 7. handleKey checks mp against shop.stats at this
			// index, so it uses the value from the last drawn frame.
			if (player.cursorX == 4 && player.cursorY == 167) {
				player.skillSlot = 0;
			} else if (player.cursorX == 4 && player.cursorY == 188) {
				player.skillSlot = 1;
			} else if (player.cursorX == 89 && player.cursorY == 167) {
				player.skillSlot = 2;
			} else if (player.cursorX == 89 && player.cursorY == 188) {
				player.skillSlot = 3;
			}
			if (player.state == 1) {
				player.skillSlot += 4;
			} else if (player.state == 2) {
				player.skillSlot += 8;
			}
			// While blocked, the numbers are hidden and images[41] replaces images[23] until
			// warnTick passes 10.
			if (!blocked) {
				session.menu.drawNumber(images[24], graphics, session.menu.shop.bonuses[player.skillSlot], 85, 300);
				session.menu.drawNumber(images[24], graphics, session.menu.shop.stats[player.skillSlot], 163, 300);
			}
			graphics.setClip(0, 0, 240, 320);
			if (blocked) {
				if (++player.warnTick > 10) {
					player.warnTick = 0;
					blocked = false;
				}
				graphics.drawImage(images[41], 94, 298, 20);
			} else {
				graphics.drawImage(images[23], 93, 298, 20);
			}
			// Each hero has its own skill name strip: images 20, 36 or 37.
			int skillImage = 0;
			if (player.state == 0) {
				skillImage = 20;
			} else if (player.state == 1) {
				skillImage = 36;
			} else if (player.state == 2) {
				skillImage = 37;
			}
			graphics.setClip(56, 257, 15, 15);
			graphics.drawImage(images[21], 56 - 15 * player.state, 257, 20);
			graphics.setClip(0, 0, 240, 320);
			// The learned count reveals skills by clip. A count of 1 shows a 70x14 corner, 2 shows
			// 70x40, 3 adds a 133x14 strip and 4 shows the whole strip. The icon cells are
			// revealed along with them.
			if (session.menu.shop.learned[player.state] == 1) {
				if (session.menu.shop.learned[player.state] == 1) {
					graphics.setClip(71, 258, 70, 14);
					graphics.drawImage(images[skillImage], 71, 258, 20);
					graphics.setClip(0, 0, 240, 320);
				}
			} else {
				graphics.setClip(56, 278, 15, 15);
				graphics.drawImage(images[21], 56 - 15 * player.state, 257, 20);
				graphics.setClip(0, 0, 240, 320);
				if (session.menu.shop.learned[player.state] == 2) {
					graphics.setClip(71, 258, 70, 40);
					graphics.drawImage(images[skillImage], 71, 258, 20);
					graphics.setClip(0, 0, 240, 320);
				} else {
					graphics.setClip(141, 257, 15, 15);
					graphics.drawImage(images[21], 141 - 15 * player.state, 215, 20);
					graphics.setClip(0, 0, 240, 320);
					if (session.menu.shop.learned[player.state] == 3) {
						graphics.setClip(71, 258, 133, 14);
						graphics.drawImage(images[skillImage], 71, 258, 20);
						graphics.setClip(71, 258, 70, 40);
						graphics.drawImage(images[skillImage], 71, 258, 20);
						graphics.setClip(0, 0, 240, 320);
					} else {
						graphics.setClip(141, 278, 15, 15);
						graphics.drawImage(images[21], 141 - 15 * player.state, 215, 20);
						graphics.setClip(0, 0, 240, 320);
						if (session.menu.shop.learned[player.state] == 4) {
							graphics.drawImage(images[skillImage], 71, 258, 20);
						}
					}
				}
			}
		}
		// The defeat header is drawn over the normal one. Once resultTick passes 10, the miss
		// image appears and the leave or revive choice is handled.
		if (defeated) {
			graphics.setColor(0x999966);
			graphics.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 4);
			graphics.setColor(0x996600);
			graphics.fillRect(1, 1, 238, GameMidlet.font.getHeight() + 2);
			graphics.setColor(0xFFCC00);
			graphics.drawString("战斗失败", 120, 3, 17);
			// The first frame past 10 ends by setting resultTick to 51, so later frames stay in
			// this branch and handleKey accepts keys.
			if (++resultTick > 10) {
				graphics.drawImage(missImage, 54, 74, 20);
				// Leaving clears the overlay images first. Later frames then hit the early return
				// at the top of this method.
				if (leaveRequested) {
					clearImages();
					session.release();
					GameScreen screen = session;
					screen.wipe = new WipeScreen(screen);
					return;
				}
				// A pending request opens the SubBattle prompt in the same frame, and
				// Payment.request runs while the prompt is open. On true, Payment.commit runs and
				// the revive is applied next frame. On false, leaving is requested and happens
				// next frame.
				if (canRevive) {
					if (pendingRevive) {
						pendingRevive = false;
						subBattle = new SubBattle(session);
						subBattle.mode = 9;
						subBattle.visible = true;
						reviveAsked = true;
					}
					if (reviveAsked) {
						if (reviveConfirmed) {
							//全体复活并补满体力真气
							for (int i = 0; i < 3; i++) {
								// hp and mp are restored to the base maximums without the bonuses.
								// The loop also adds one 天神丹 per hero, three in all.
								session.menu.menu.hp[i] = session.menu.menu.maxHp[i];
								session.menu.menu.mp[i] = session.menu.menu.maxMp[i];
								session.menu.status.addItem("天神丹");
							}
							session.playTime += 2;
							session.menu.status.refresh();
							reviveAsked = false;
							// defeated is cleared before clearImages so that the missImage test at
							// the top doesn't blank the next frames.
							defeated = false;
							updateFrontSprite();
							updateSecondSprite();
							updateThirdSprite();
							currentUnit = 0;
							resetTurn();
							phase = 0;
							resultTick = 0;
							clearImages();
							reviveConfirmed = false;
							subBattle.close();
							subBattle = null;
							return;
						}
						if (Payment.request(session.midlet, session, "复活全体?", "351A", "10", "1", 200)) {
							Payment.commit("10", 0);
							reviveConfirmed = true;
						} else {
							leaveRequested = true;
						}
					} else {
						graphics.drawImage(missImage, 54, 74, 20);
						graphics.drawImage(dieImage, 56, 78, 20);
					}
				}
				// Pinned above 10 so that the overlay and the key handling stay enabled.
				resultTick = 51;
			}
		}
		// Full clip for the frame image drawn last over the lower screen.
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(images[46], 0, 215, 20);
	}

	/**
	 * 确认道具或技能的使用目标
	 */
	private void commitTargetSelection() {
		// Runs when a hero target is confirmed in handleKey, after pickedHero has been set.
		if (checkSeed14 != hashString(decodedStrings[14]) - elapsedTicks) {
			return;
		}
		// commandCursor 1 is the skill command, which commits without touching the inventory.
		// Otherwise the item is taken from the inventory now and logged so that escape or victory
		// can return it.
		if (player.commandCursor == 1) {
			player.commitAction();
			return;
		}
		player.actionType = 6;
		session.menu.status.removeItem(player.selectedName());
		log.addElement(player.selectedName());
		player.commitAction();
	}

	/**
	 * 按位绘制数字，数值为0时只画第一格
	 */
	public final void drawNumber(Graphics graphics, Image image, int value, int x, int y, int digitWidth, int height) {
		// Digits are drawn from the right from a strip of 7 px cells. Each digit's cell is shown
		// through a 7 px clip, and each next digit lands 6 px further left. Example: 305 at x 40
		// draws 5 at 40, 0 at 34 and 3 at 28. Negative values draw as 0.
		if (checkSeed16 != hashString(decodedStrings[16]) - elapsedTicks) {
			return;
		}
		if (value < 0) {
			value = 0;
		}
		if (value != 0) {
			int rest = value;
			int length = String.valueOf(value).length();
			for (int k = 0; k < length; k++) {
				// The strip is shifted left by digit * 7 so that this digit's cell falls under the
				// clip.
				int offset = rest % 10 * 7;
				int drawX = x - k * 7 + k;
				graphics.setClip(drawX, y, 7, height);
				graphics.drawImage(image, drawX - offset, y, 20);
				graphics.setClip(0, 0, 240, 320);
				rest /= 10;
			}
			return;
		}
		graphics.setClip(x, y, 7, height);
		graphics.drawImage(image, x, y, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * The negative codes pair with number keys: -1 with 50 for up, -2 with 56 for down, -3 with 52
	 * for left, -4 with 54 for right, -5 with 53 for select. -6 and -7 are handled alone.
	 */
	public final void handleKey(int key) {
		if (checkSeed16 != hashString(decodedStrings[16]) - elapsedTicks) {
			return;
		}
		// During defeat only the soft keys count, and only after resultTick reaches 10. -6 arms
		// the revive prompt and -7 asks to leave, both only while no prompt is open.
		if (defeated) {
			if (resultTick < 10) {
				return;
			}
			if (key == -6) {
				if (!reviveAsked) {
					pendingRevive = true;
					return;
				}
			} else if (key == -7 && !reviveAsked) {
				leaveRequested = true;
			}
			return;
		}
		// After a win, each key press moves through one result step, whatever the key.
		if (player.finished) {
			//逐条结算经验、元神、升级和金钱
			switch (resultStep) {
				case 0:
				case 3:
				case 6:
					resultStep++;
					return;
				case 1:
					// Exp is added only below level 30, and spirit is capped at 60000. One key
					// press runs at most one levelUp. Example: progress 90, capacity 100 and
					// expGain 15 reach 105, which shows step 2.
					if (session.menu.menu.levels[0] < 30) {
						session.menu.menu.progress[0] += expGain;
					}
					session.menu.menu.spirit[0] += spiritGain;
					if (session.menu.menu.spirit[0] > 60000) {
						session.menu.menu.spirit[0] = 60000;
					}
					if (session.menu.menu.progress[0] >= session.menu.menu.capacity[0]) {
						session.menu.menu.levelUp(1);
						resultStep = 2;
						return;
					}
					if (player.isAlive1()) {
						resultStep = 3;
						return;
					}
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 2:
					// Reaching level 5, 15 or 20 unlocks one more skill slot and shows its name.
					if (session.menu.menu.levels[0] == 5) {
						session.menu.shop.learned[0]++;
						resultStep = 12;
						return;
					}
					if (session.menu.menu.levels[0] == 15) {
						session.menu.shop.learned[0]++;
						resultStep = 13;
						return;
					}
					if (session.menu.menu.levels[0] == 20) {
						session.menu.shop.learned[0]++;
						resultStep = 14;
						return;
					}
					if (player.isAlive1()) {
						resultStep = 3;
						return;
					}
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 4:
					if (session.menu.menu.levels[1] < 30) {
						session.menu.menu.progress[1] += expGain;
					}
					session.menu.menu.spirit[1] += spiritGain;
					if (session.menu.menu.spirit[1] > 60000) {
						session.menu.menu.spirit[1] = 60000;
					}
					if (session.menu.menu.progress[1] >= session.menu.menu.capacity[1]) {
						session.menu.menu.levelUp(2);
						resultStep = 5;
						return;
					}
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 5:
					if (session.menu.menu.levels[1] == 5) {
						session.menu.shop.learned[1]++;
						resultStep = 15;
						return;
					}
					if (session.menu.menu.levels[1] == 15) {
						session.menu.shop.learned[1]++;
						resultStep = 16;
						return;
					}
					if (session.menu.menu.levels[1] == 20) {
						session.menu.shop.learned[1]++;
						resultStep = 17;
						return;
					}
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 7:
					if (session.menu.menu.levels[2] < 30) {
						session.menu.menu.progress[2] += expGain;
					}
					session.menu.menu.spirit[2] += spiritGain;
					if (session.menu.menu.spirit[2] > 60000) {
						session.menu.menu.spirit[2] = 60000;
					}
					if (session.menu.menu.progress[2] >= session.menu.menu.capacity[2]) {
						session.menu.menu.levelUp(3);
						resultStep = 8;
						return;
					}
					resultStep = 9;
					return;
				case 8:
					if (session.menu.menu.levels[2] == 5) {
						session.menu.shop.learned[2]++;
						resultStep = 18;
						return;
					}
					if (session.menu.menu.levels[2] == 15) {
						session.menu.shop.learned[2]++;
						resultStep = 19;
						return;
					}
					if (session.menu.menu.levels[2] == 20) {
						session.menu.shop.learned[2]++;
						resultStep = 20;
						return;
					}
					resultStep = 9;
					return;
				case 9:
					// Gold is capped at 99999. The two fixed encounters then award their item.
					// Chapter 3 adds a letter and ends the battle directly.
					session.menu.menu.gold += moneyGain;
					if (session.menu.menu.gold > 99999) {
						session.menu.menu.gold = 99999;
					}
					if (session.chapter == 6 && sceneId == 7 && !session.gotSmithParcel) {
						resultStep = 10;
						return;
					}
					if (session.chapter == 9 && session.difficulty == 2 && sceneId == 15 && !session.savedEventActive && !session.keepMapOffset) {
						resultStep = 11;
						return;
					}
					if (session.chapter == 3) {
						session.menu.status.addItem("魔族信件");
						session.menu.status.refresh();
						session.keepHeroPosition = true;
					}
					battleEnded = true;
					return;
				case 10:
					session.gotSmithParcel = true;
					session.menu.status.addItem("铁匠包裹");
					session.menu.status.refresh();
					battleEnded = true;
					return;
				case 11:
					session.keepMapOffset = true;
					session.menu.status.addItem("木灵珠");
					session.menu.status.refresh();
					battleEnded = true;
					break;
				case 12:
				case 13:
				case 14:
					if (player.isAlive1()) {
						resultStep = 3;
						return;
					}
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 15:
				case 16:
				case 17:
					if (player.isAlive2()) {
						resultStep = 6;
						return;
					}
					resultStep = 9;
					return;
				case 18:
				case 19:
				case 20:
					resultStep = 9;
					return;
				default:
					break;
			}
			return;
		}
		// While heroes or monsters are acting, keys are ignored.
		if (phase != 0) {
			return;
		}
		switch (player.confirmCode) {
			case 0:
				//主菜单
				if (key == -3 || key == 52) {
					// The cursor wraps over 4 commands, or 3 for a special enemy. Example: left
					// from 0 goes to 3, or to 2.
					if (player.confirmCode == 0) {
						if (specialEnemy) {
							if (--player.commandCursor < 0) {
								player.commandCursor = 2;
							}
						} else if (--player.commandCursor < 0) {
							player.commandCursor = 3;
						}
					}
				} else if (key == -4 || key == 54) {
					if (player.confirmCode == 0) {
						if (specialEnemy) {
							if (++player.commandCursor > 2) {
								player.commandCursor = 0;
							}
						} else if (++player.commandCursor > 3) {
							player.commandCursor = 0;
						}
					}
				} else if ((key == -5 || key == 53 || key == -6) && player.confirmCode == 0) {
					// Command 0 picks a monster target, 1 opens skills, 2 opens items and 3
					// commits at once with confirmCode 4.
					switch (player.commandCursor) {
						case 0:
							player.confirmCode = 9;
							player.actionType = 1;
							break;
						case 1:
							player.confirmCode = 2;
							break;
						case 2:
							// The item list is rebuilt from the inventory pairs. An even element
							// is a name, and it is kept with the element after it when the name
							// ends with a known item name.
							player.entries.removeAllElements();
							session.menu.status.refresh();
							for (int i = 0; i < session.menu.status.menuItems.size(); i++) {
								if (i % 2 == 0) {
									for (int j = 0; j < player.itemNames.length; j++) {
										if (session.menu.status.menuItems.elementAt(i).toString().endsWith(player.itemNames[j])) {
											player.entries.addElement(session.menu.status.menuItems.elementAt(i).toString());
											player.entries.addElement(session.menu.status.menuItems.elementAt(i + 1).toString());
										}
									}
								}
							}
							player.confirmCode = 3;
							// entries holds two elements per item.
							itemCount = player.entries.size() / 2;
							break;
						case 3:
							player.confirmCode = 4;
							player.commitAction();
							break;
						default:
							break;
					}
				}
				return;
			case 2:
				//技能菜单
				if (!blocked) {
					// The mp check uses the skillSlot set while drawing the panel. Left column
					// cells pick a target: hero 1's first skill picks a hero (11) and the rest
					// pick a monster (10), while hero 1's second skill commits directly. Right
					// column cells commit directly.
					if (key == -5 || key == 53 || key == -6) {
						if (session.menu.menu.mp[player.state] >= session.menu.shop.stats[player.skillSlot]) {
							if (player.cursorX == 4 && player.cursorY == 167) {
								player.actionType = 2;
								if (player.state == 1) {
									player.confirmCode = 11;
								} else {
									player.confirmCode = 10;
								}
							} else if (player.cursorX == 4 && player.cursorY == 188) {
								player.actionType = 3;
								if (player.state == 1) {
									player.commitAction();
								} else {
									player.confirmCode = 10;
								}
							} else if (player.cursorX == 89 && player.cursorY == 167) {
								player.actionType = 4;
								player.commitAction();
							} else if (player.cursorX == 89 && player.cursorY == 188) {
								player.actionType = 5;
								player.commitAction();
							}
						} else {
							blocked = true;
						}
					}
					if (key == -7) {
						player.cursorX = 4;
						player.cursorY = 167;
						player.confirmCode = 0;
					}
					// Movement follows the number of learned skills. With 2 only up and down in
					// the left column work. With 3 the reachable cells are top-left, top-right and
					// bottom-left. With 4 all four cells are reachable.
					if (session.menu.shop.learned[player.state] != 1) {
						switch (key) {
							case -4:
							case 54:
								if (session.menu.shop.learned[player.state] == 3) {
									if (player.cursorY == 167 && player.cursorX == 4) {
										player.cursorX = 89;
									}
									break;
								}
								if (session.menu.shop.learned[player.state] == 4 && player.cursorX == 4) {
									player.cursorX = 89;
								}
								break;
							case -3:
							case 52:
								if (session.menu.shop.learned[player.state] == 3) {
									if (player.cursorY == 167 && player.cursorX == 89) {
										player.cursorX = 4;
									}
									break;
								}
								if (session.menu.shop.learned[player.state] == 4 && player.cursorX == 89) {
									player.cursorX = 4;
								}
								break;
							case -2:
							case 56:
								if (session.menu.shop.learned[player.state] == 3) {
									if (player.cursorX == 4 && player.cursorY == 167) {
										player.cursorY = 188;
									}
									break;
								}
								if (player.cursorY == 167) {
									player.cursorY = 188;
								}
								break;
							case -1:
							case 50:
								if (player.cursorY == 188) {
									player.cursorY = 167;
								}
								break;
							default:
								break;
						}
					}
				}
				return;
			case 3:
				//道具列表，两列三行
				if (key == -7) {
					// Back returns to the command row and resets the list cursor.
					player.confirmCode = 0;
					player.listCursor = 0;
				}
				// Select opens the hero-target step (12). The list is a 3-row by 2-column grid:
				// indices 0 to 2 down the left column and 3 to 5 down the right. Example: with 5
				// items, right from 1 reaches 4 but right from 2 stays.
				if (player.entries.size() != 0 || player.commandCursor == 1) {
					if (key == -5 || key == 53 || key == -6) {
						player.confirmCode = 12;
					}
					if (itemCount != 1) {
						if (key == -1 || key == 50) {
							if (itemCount == 2) {
								if (player.listCursor == 1) {
									player.listCursor = 0;
								}
							} else if (itemCount == 3) {
								if (player.listCursor == 1) {
									player.listCursor = 0;
								} else if (player.listCursor == 2) {
									player.listCursor = 1;
								}
							} else if (itemCount == 4 || itemCount == 5) {
								if (player.listCursor == 1) {
									player.listCursor = 0;
								} else if (player.listCursor == 2) {
									player.listCursor = 1;
								} else if (player.listCursor == 4) {
									player.listCursor = 3;
								}
							} else if (itemCount == 6) {
								if (player.listCursor == 1) {
									player.listCursor = 0;
								} else if (player.listCursor == 2) {
									player.listCursor = 1;
								} else if (player.listCursor == 4) {
									player.listCursor = 3;
								} else if (player.listCursor == 5) {
									player.listCursor = 4;
								}
							}
						} else if (key == -2 || key == 56) {
							if (itemCount == 2) {
								if (player.listCursor == 0) {
									player.listCursor = 1;
								}
							} else if (itemCount == 3 || itemCount == 4) {
								if (player.listCursor == 0) {
									player.listCursor = 1;
								} else if (player.listCursor == 1) {
									player.listCursor = 2;
								}
							} else if (itemCount == 5) {
								if (player.listCursor == 0) {
									player.listCursor = 1;
								} else if (player.listCursor == 1) {
									player.listCursor = 2;
								} else if (player.listCursor == 3) {
									player.listCursor = 4;
								}
							} else if (itemCount == 6) {
								if (player.listCursor == 0) {
									player.listCursor = 1;
								} else if (player.listCursor == 1) {
									player.listCursor = 2;
								} else if (player.listCursor == 3) {
									player.listCursor = 4;
								} else if (player.listCursor == 4) {
									player.listCursor = 5;
								}
							}
						} else if (key == -3 || key == 52) {
							if (itemCount == 4) {
								if (player.listCursor == 3) {
									player.listCursor = 0;
								}
							} else if (itemCount == 5) {
								if (player.listCursor == 3) {
									player.listCursor = 0;
								} else if (player.listCursor == 4) {
									player.listCursor = 1;
								}
							} else if (itemCount == 6) {
								if (player.listCursor == 3) {
									player.listCursor = 0;
								} else if (player.listCursor == 4) {
									player.listCursor = 1;
								} else if (player.listCursor == 5) {
									player.listCursor = 2;
								}
							}
						} else if (key == -4 || key == 54) {
							if (itemCount == 4) {
								if (player.listCursor == 0) {
									player.listCursor = 3;
								}
							} else if (itemCount == 5) {
								if (player.listCursor == 0) {
									player.listCursor = 3;
								} else if (player.listCursor == 1) {
									player.listCursor = 4;
								}
							} else if (itemCount == 6) {
								if (player.listCursor == 0) {
									player.listCursor = 3;
								} else if (player.listCursor == 1) {
									player.listCursor = 4;
								} else if (player.listCursor == 2) {
									player.listCursor = 5;
								}
							}
						}
					}
				}
				return;
			case 9:
			case 10:
				//选择攻击的怪物
				if (key == -1 || key == 50) {
					// Monster order on screen, top to bottom, is slot 2, slot 0, slot 1. Up and
					// down step through living slots in that order.
					if (enemyCount >= 2) {
						if (player.pickedHero == 0 && hasThirdAlive()) {
							player.pickedHero = 2;
						}
						if (player.pickedHero == 1) {
							if (hasFrontAlive()) {
								player.pickedHero = 0;
							} else if (hasThirdAlive()) {
								player.pickedHero = 2;
							}
						}
					}
				} else if (key == -2 || key == 56) {
					if (enemyCount > 1) {
						if (player.pickedHero == 0 && hasSecondAlive()) {
							player.pickedHero = 1;
						}
						if (player.pickedHero == 2) {
							if (hasFrontAlive()) {
								player.pickedHero = 0;
							} else if (hasSecondAlive()) {
								player.pickedHero = 1;
							}
						}
					}
				} else if (key == -5 || key == 53 || key == -6) {
					player.commitAction();
				} else if (key == -7) {
					player.cursorX = 4;
					player.cursorY = 167;
					player.confirmCode = 0;
					player.confirmCode = 0;
					player.pickedHero = 0;
				}
				return;
			case 11:
			case 12:
				//选择我方目标
				if (key == -7) {
					// Back puts the hero arrow on the acting hero's marker again.
					player.confirmCode = 0;
					if (player.state == 0) {
						player.arrowX = 118;
						player.arrowY = 34;
					} else if (player.state == 1) {
						player.arrowX = 154;
						player.arrowY = 53;
					} else if (player.state == 2) {
						player.arrowX = 115;
						player.arrowY = 84;
					}
					return;
				}
				if (key != -5 && key != 53 && key != -6) {
					// Up and down step through the living heroes in the order 0, 1, 2, using their
					// arrow coordinates.
					if (key == -1 || key == 50) {
						if (player.arrowX == 115 && player.arrowY == 84) {
							if (player.isAlive1()) {
								player.arrowX = 154;
								player.arrowY = 53;
							} else if (player.isAlive0()) {
								player.arrowX = 118;
								player.arrowY = 34;
							}
						} else if (player.arrowX == 154 && player.arrowY == 53 && player.isAlive0()) {
							player.arrowX = 118;
							player.arrowY = 34;
						}
					} else if (key == -2 || key == 56) {
						if (player.arrowX == 154 && player.arrowY == 53) {
							if (player.isAlive2()) {
								player.arrowX = 115;
								player.arrowY = 84;
							}
						} else if (player.arrowX == 118 && player.arrowY == 34) {
							if (player.isAlive1()) {
								player.arrowX = 154;
								player.arrowY = 53;
							} else if (player.isAlive2()) {
								player.arrowX = 115;
								player.arrowY = 84;
							}
						}
					}
					return;
				}
				// For the item path, the selected item's index is stored for the acting hero. The
				// skill path (commandCursor 1) keeps its index.
				if (player.state == 0) {
					if (player.commandCursor != 1) {
						player.itemIndex0 = player.indexOfItem(player.selectedName());
					}
				} else if (player.state == 1) {
					if (player.commandCursor != 1) {
						player.itemIndex1 = player.indexOfItem(player.selectedName());
					}
				} else if (player.state == 2 && player.commandCursor != 1) {
					player.itemIndex2 = player.indexOfItem(player.selectedName());
				}
				// The arrow position becomes pickedHero, which from here means a hero index, and
				// then the choice is committed.
				if (player.arrowX == 118 && player.arrowY == 34) {
					player.pickedHero = 0;
					commitTargetSelection();
				} else if (player.arrowX == 154 && player.arrowY == 53) {
					player.pickedHero = 1;
					commitTargetSelection();
				} else if (player.arrowX == 115 && player.arrowY == 84) {
					player.pickedHero = 2;
					commitTargetSelection();
				}
				player.listCursor = 0;
				return;
			default:
				break;
		}
	}

	// RC4 密钥编排
	private void rc4Init(byte[] key) {
		// RC4 key schedule. The sum is masked with 0xff before use as an index, which also cancels
		// the sign of the Java bytes.
		for (int k = 0; k < 256; k++) {
			rc4State[k] = (byte) k;
		}
		int j = 0;
		for (int k = 0; k < 256; k++) {
			j = j + rc4State[k] + key[k % key.length] & 0xff;
			byte swap = rc4State[k];
			rc4State[k] = rc4State[j];
			rc4State[j] = swap;
		}
		rc4I = 0;
		rc4J = 0;
	}

	/**
	 * Multiplies by 147 and XORs each byte, from the last byte to the first, starting from 147,
	 * with int overflow wrapping. Example: one byte 65 gives 21609 ^ 65 = 21544. A null s throws
	 * from getBytes, which sits outside the try.
	 */
	private static final int hashString(String s) {
		byte[] bytes = s.getBytes();
		int hash = 147;
		try {
			int length = bytes.length;
			while (length > 0) {
				length--;
				hash = hash * 147 ^ bytes[length];
			}
			return hash;
		} catch (Exception e) {
			return hash;
		}
	}

	/**
	 * Returns 0 until a start has been recorded.
	 */
	public static long timeMillis() {
		if (startCount >= 1) {
			return System.currentTimeMillis();
		}
		return 0L;
	}

	/**
	 * Before a start this returns null. With a class, the name is resolved by that class.
	 * Otherwise a leading slash is added and the name is resolved from the root.
	 */
	public static InputStream openResource(Class type, String name) {
		if (startCount >= 1) {
			if (type != null) {
				return type.getResourceAsStream(name);
			}
			if (!name.startsWith("/")) {
				name = new StringBuffer().append("/").append(name).toString();
			}
			return "".getClass().getResourceAsStream(name);
		}
		return null;
	}

	/**
	 * Each char becomes (c - 1) XOR its index. Example: "abc" gives 0x60, 0x61 ^ 1 and 0x62 ^ 2,
	 * which are all 0x60.
	 */
	private String unscramble(String s) {
		char[] cs = new char[s.length()];
		s.getChars(0, s.length(), cs, 0);
		int k = 0;
		for (int i = 0; i < cs.length; i++) {
			cs[i] = (char) (cs[i] - 1 ^ k++);
		}
		return new String(cs);
	}

	/**
	 * RC4 output step. It carries rc4I and rc4J across calls, so successive calls continue one
	 * keystream.
	 */
	private void rc4Crypt(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
		int x = rc4I;
		int y = rc4J;
		for (int k = 0; k < length; k++) {
			x = x + 1 & 0xff;
			y = y + rc4State[x] & 0xff;
			byte swap = rc4State[x];
			rc4State[x] = rc4State[y];
			rc4State[y] = swap;
			out[outOffset + k] = (byte) (in[inOffset + k] ^ rc4State[rc4State[x] + rc4State[y] & 0xff]);
		}
		rc4I = x;
		rc4J = y;
	}

	// SHA-1 初始化
	private final void sha1Reset() {
		// Loads the five standard SHA-1 starting values and new block and schedule buffers.
		hashA = 1732584193;
		hashB = -271733879;
		hashC = -1732584194;
		hashD = 271733878;
		hashE = 0;
		hashLength = 0L;
		hashBufferLen = 0;
		hashE = -1009589776;
		hashBuffer = new byte[64];
		hashWords = new int[80];
	}

	/**
	 * Writes value big-endian into four bytes.
	 */
	private static void putInt(byte[] bs, int offset, int value) {
		bs[offset] = (byte) (value >>> 24);
		bs[offset + 1] = (byte) (value >>> 16);
		bs[offset + 2] = (byte) (value >>> 8);
		bs[offset + 3] = (byte) value;
	}

	/**
	 * Compresses one 64-byte block. The words are read big-endian, the schedule is extended to 80
	 * with a 1-bit rotation, and four rounds of 20 steps each use their own mixing function and
	 * constant.
	 */
	private void sha1Block(byte[] bs, int offset) {
		int[] w = hashWords;
		int n = 0;
		while (n < 16) {
			w[n] = bs[offset] << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
			n++;
			offset += 4;
		}
		for (int k = 16; k < 80; k++) {
			int t = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
			w[k] = t << 1 | t >>> 31;
		}
		int a = hashA;
		int b = hashB;
		int c = hashC;
		int d = hashD;
		int e = hashE;
		int k;
		for (k = 0; k < 20; k++) {
			int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[k] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; k < 40; k++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[k] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; k < 60; k++) {
			int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[k] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		for (; k < 80; k++) {
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[k] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		hashA += a;
		hashB += b;
		hashC += c;
		hashD += d;
		hashE += e;
		hashLength += 512L;
	}

	/**
	 * Pads with 0x80, then zeros up to byte 56, then the 64-bit bit count, and writes the 20-byte
	 * digest. The buffers are nulled, so later calls only rewrite the same digest.
	 */
	private final void sha1Finish(byte[] out, int offset) {
		byte[] buffer = hashBuffer;
		if (buffer != null) {
			int n = hashBufferLen;
			// The count includes the buffered tail. Example: 23 bytes in all gives 184 bits.
			long bits = hashLength + (n << 3);
			buffer[n++] = (byte) -128;
			// With the 0x80 byte past position 56, no room is left for the length, so one more
			// zero-filled block is compressed first.
			if (n > 56) {
				while (n < 64) {
					buffer[n++] = (byte) 0;
				}
				sha1Block(buffer, 0);
				n = 0;
			}
			while (n < 56) {
				buffer[n++] = (byte) 0;
			}
			putInt(buffer, 56, (int) (bits >> 32));
			putInt(buffer, 60, (int) bits);
			sha1Block(buffer, 0);
			hashBuffer = null;
			hashWords = null;
		}
		putInt(out, offset, hashA);
		putInt(out, offset + 4, hashB);
		putInt(out, offset + 8, hashC);
		putInt(out, offset + 12, hashD);
		putInt(out, offset + 16, hashE);
	}

	/**
	 * Returns a new 20-byte digest. After this, sha1Reset is needed before hashing again.
	 */
	private final byte[] sha1Digest() {
		byte[] bs = new byte[20];
		sha1Finish(bs, 0);
		return bs;
	}

	/**
	 * Completes a partial block first, hashes whole blocks in place, then buffers the rest.
	 * Example: 60 bytes buffered plus 10 more gives one block from 4 of them, with 6 left
	 * buffered.
	 */
	private final void sha1Update(byte[] bs, int offset, int length) {
		if (hashBufferLen > 0) {
			int free = 64 - hashBufferLen;
			if (length >= free) {
				System.arraycopy(bs, offset, hashBuffer, hashBufferLen, free);
				sha1Block(hashBuffer, 0);
				hashBufferLen = 0;
				offset += free;
				length -= free;
			}
		}
		for (; length >= 64; length -= 64) {
			sha1Block(bs, offset);
			offset += 64;
		}
		System.arraycopy(bs, offset, hashBuffer, hashBufferLen, length);
		hashBufferLen += length;
	}

	/**
	 * Null when the display shows nothing or no start has been recorded yet.
	 */
	public static Displayable currentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : startCount < 1 ? null : Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Makes the startCount-gated helpers and paint switch from their pre-start behavior.
	 */
	private void markStarted() {
		startCount++;
	}

	/**
	 * Reads four bytes as a big-endian int with each byte treated as unsigned.
	 */
	private static int getInt(byte[] bs, int offset) {
		return (bs[offset] & 0xff) << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
	}

	/**
	 * 解密数据块并校验 SHA-1 摘要，失败时抛出异常
	 */
	private byte[] decrypt(byte[] key, byte[] blob) {
		// Layout: byte 0 must equal versionTag, bytes 1 to 7 are hashed with the key into the RC4
		// key, and the rest is decrypted. The plain text ends with a 20-byte SHA-1 of bytes 0 to 7
		// plus the plain text before it. The 36-byte minimum covers the 8-byte header, the 8-byte
		// size and marker, and the digest.
		int length = blob.length;
		if (length >= 36 && blob[0] == versionTag) {
			sha1Reset();
			sha1Update(blob, 1, 7);
			sha1Update(key, 0, key.length);
			rc4Init(sha1Digest());
			// Example: a 100-byte blob gives 92 plain bytes. The digest covers the first 72 and is
			// compared with the last 20, leaving a 64-byte payload.
			byte[] plain = new byte[length - 8];
			rc4Crypt(blob, 8, plain, 0, length - 8);
			sha1Reset();
			sha1Update(blob, 0, 8);
			sha1Update(plain, 0, length - 28);
			byte[] digest = sha1Digest();
			for (int k = 0; k < 20; k++) {
				if (digest[k] != plain[length - 28 + k]) {
					throw new IllegalArgumentException();
				}
			}
			// The output has the declared size. The payload has length - 36 bytes. A marker other
			// than -1 or a digest mismatch throws IllegalArgumentException.
			int size = getInt(plain, 0);
			int marker = getInt(plain, 4);
			byte[] out = new byte[size];
			if (marker == -1) {
				System.arraycopy(plain, 8, out, 0, length - 36);
				return out;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	private byte[] decryptData() {
		try {
			// The 16-byte key is two 8-byte halves taken from unscrambled strings. Any exception
			// during decryption returns null.
			byte[] key = new byte[16];
			System.arraycopy(unscramble("ea8cg=3f").getBytes(), 0, key, 0, 8);
			System.arraycopy(unscramble("3egfa46c").getBytes(), 0, key, 8, 8);
			return decrypt(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解出前80字节的校验值，其余为启动画面
	 */
	private void loadData() {
		try {
			// A null result from decryptData makes the indexing below throw, which leads to the
			// destroy path.
			data = decryptData();
			int offset = 0;
			// Each group of 4 bytes is read big-endian and stored as decimal text. Example: bytes
			// 0, 0, 1, 2 give "258".
			for (int k = 0; k < decodedStrings.length; k++) {
				decodedStrings[k] = new StringBuffer().append("")
						.append((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
								| data[offset + 3] & 0xff).toString();
				offset += 4;
			}
			// The image bytes start after the 80 bytes of the 20 values.
			splashImage = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (splashImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Called once from run() after the splash finishes counting. Its exceptions are dropped there.
	 */
	public void launchGame() throws Exception {
		((GameMidlet) midlet).initGame();
		((GameMidlet) midlet).startGame();
	}

	private void tick() {}

	/**
	 * Startup path: it stores the MIDlet, decrypts the data, and shows this canvas. The counting
	 * begins only when start() launches run().
	 */
	public BattleScreen(MIDlet midlet, int unused) {
		frameDelayMs = 64;
		runDuration = 2048L;
		elapsedTicks = 0L;
		BattleScreen.midlet = midlet;
		loadData();
		Display.getDisplay(BattleScreen.midlet).setCurrent((Displayable) this);
	}

	public void run() {
		// elapsedTicks grows by frameDelayMs only while the canvas is shown. While hidden, the
		// loop spins without counting.
		while (elapsedTicks < runDuration) {
			if (((Displayable) this).isShown()) {
				long startTime = System.currentTimeMillis();
				tick();
				((Canvas) this).repaint();
				((Canvas) this).serviceRepaints();
				int spent = (int) (System.currentTimeMillis() - startTime);
				if (spent < frameDelayMs) {
					try {
						Thread.sleep(frameDelayMs - spent);
					} catch (Exception e) {}
					elapsedTicks += (long) frameDelayMs;
					continue;
				}
				elapsedTicks += (long) frameDelayMs;
			}
		}
		// Recording the start before launching lets the gated helpers work during game setup.
		markStarted();
		try {
			launchGame();
		} catch (Exception e) {}
	}

	/**
	 * Runs run() on a new thread so that the splash counting doesn't block the caller.
	 */
	public void start() {
		new Thread(this).start();
	}

	public void paint(Graphics graphics) {
		// Before the start, each paint unscrambles one decodedStrings entry in index order, so the
		// first 20 paints convert all of them once. It also draws the splash centered (anchor 3).
		// After the start, this paint draws nothing.
		if (startCount < 1) {
			if (decodeIndex < 20) {
				decodedStrings[decodeIndex] = unscramble(decodedStrings[decodeIndex]);
				decodeIndex++;
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, ((Canvas) this).getWidth(), ((Canvas) this).getHeight());
			graphics.setColor(16777215);
			if (splashImage != null) {
				graphics.drawImage(splashImage, ((Canvas) this).getWidth() / 2, ((Canvas) this).getHeight() / 2, 3);
			}
			return;
		}
	}

	/**
	 * Returns true when checkSeed15 differs from hashString(decodedStrings[15]) - elapsedTicks.
	 */
	public static boolean integrityCheck15() {
		return checkSeed15 != hashString(decodedStrings[15]) - elapsedTicks;
	}

	public static boolean integrityCheck1() {
		return checkSeed1 != hashString(decodedStrings[1]) - elapsedTicks;
	}

	/**
	 * Returns true when checkSeed4 differs from its check value, using the same comparison
	 * checkDefeat makes.
	 */
	public static boolean isRunning() {
		return checkSeed4 != hashString(decodedStrings[4]) - elapsedTicks;
	}
}
