/*
 * Builds one of ten battle monsters from a kind number and animates it once per frame on a
 * Graphics. The constructor chooses the monster's stats (hp, exp, money and attack), a body image,
 * a Sprite2 attack effect with its frame sequence, and three hit offsets. Kinds 1-6 also read the
 * battle's stage or difficulty. Callers then set shaking (through startShake), charging, lunging
 * or fading and call draw every frame. Each draw advances the matching step, moves x, and paints
 * the image at x, y.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster {
	/**
	 * hp, exp, money and attack are written only through setStats, so all four stay 0 when no
	 * branch of the constructor matches.
	 */
	int hp;
	int exp;
	int money;
	int attack;
	Image image;
	private Image skillImage;
	/**
	 * Attack effect sprite; frameCount holds the length of its frame sequence, and each sequence
	 * shows every frame for two or more steps.
	 */
	Sprite2 skill;
	int x;
	int y;
	int kind;
	/**
	 * Index 0 is the upper lane, 1 the middle and 2 the lower; each of kinds 0-9 sets all three.
	 */
	int[] hitOffsetX;
	int[] hitOffsetY;
	int frameCount;
	String attackName;
	/**
	 * Shaking, charging and lunging all share this one step counter. Each of those flags that is
	 * set adds one to it per draw, and each resets it to 0 when its own run ends.
	 */
	private int tick = 0;
	private boolean shaking;
	/**
	 * These flags are set from outside. draw clears charging and lunging when their runs end, but
	 * nothing in this class clears fading.
	 */
	boolean charging;
	private boolean flickerOn;
	boolean lunging;
	boolean fading;
	/**
	 * Starts at 254. Fading lowers it by 50 per draw, and draw stops painting once it is 0 or
	 * less; it is not passed to drawImage, so it acts only as a countdown.
	 */
	private int alpha = 0xfe;

	/**
	 * A monsterType outside 0-9 leaves image, skill and the stats unset. If an image fails to
	 * load, the trace is printed and later fields stay unset, but x and y are still assigned.
	 */
	public Monster(BattleScreen battle, int monsterType, int startX, int startY) {
		this.kind = monsterType;
		hitOffsetX = new int[3]; // 3个方向(上:0, 中:1, 下:2)的X轴偏移
		hitOffsetY = new int[3]; // 对应Y轴偏移

		try {
			switch (monsterType) {
				case 0: // 森林之神
					setStats(3000, 2000, 500, 280);
					attackName = "\u68ee\u6797\u4e4b\u795e\u653b\u51fb"; // 森林之神攻击

					image = Image.createImage("/monster/slzs.png"); // 森林之神形象
					skillImage = Image.createImage("/skill/slzs.png"); // 森林之神攻击技能

					hitOffsetX[0] = 120; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 80;  // Y轴偏移

					hitOffsetX[1] = 160; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 112; // Y轴偏移

					hitOffsetX[2] = 120; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 150; // Y轴偏移

					// Sprite2 numbers frames from 1, so each sequence starts at 1. Repeating each
					// entry shows that frame on two consecutive nextFrame calls.
					skill = new Sprite2(skillImage, 96, 59); // 森林之神攻击精灵
					int[] frameSequence_0 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8};
					skill.setFrames(frameSequence_0);
					// Kind 0 parks its skill at -100, -100, kind 9 uses 82, 44, and every other
					// kind uses 10, 10.
					skill.setPosition(-100, -100);
					// With eight frames at two steps each, this comes to 16.
					frameCount = frameSequence_0.length;
					break;

				case 1: // 树精
					// Kinds 1-3 take their stats from stage 5, 7 or 9. Any other stage leaves
					// all four values at 0.
					if (battle.sceneId == 5) {
						setStats(78, 60, 30, 55);
					}
					if (battle.sceneId == 7) {
						setStats(250, 560, 120, 100);
					}
					if (battle.sceneId == 9) {
						setStats(500, 690, 160, 170);
					}
					image = Image.createImage("/monster/shj.png"); // 树精形象
					attackName = "\u6811\u7cbe\u653b\u51fb"; // 树精攻击

					skillImage = Image.createImage("/skill/sjgj.png"); // 树精攻击技能

					hitOffsetX[0] = 123; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 82;  // Y轴偏移

					hitOffsetX[1] = 162; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 114; // Y轴偏移

					hitOffsetX[2] = 123; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 152; // Y轴偏移

					skill = new Sprite2(skillImage, 77, 57); // 树精攻击精灵
					int[] frameSequence_1 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6,7,7};
					skill.setFrames(frameSequence_1);
					skill.setPosition(10, 10);
					frameCount = frameSequence_1.length;
					break;

				case 2: // 蚀肉菌
					if (battle.sceneId == 5) {
						setStats(40, 40, 15, 40);
					}
					if (battle.sceneId == 7) {
						setStats(300, 480, 100, 90);
					}
					if (battle.sceneId == 9) {
						setStats(400, 655, 150, 150);
					}
					image = Image.createImage("/monster/mgj.png"); // 蚀肉菌形象
					attackName = "\u8680\u8089\u83cc\u653b\u51fb"; // 蚀肉菌攻击

					skillImage = Image.createImage("/skill/mggj.png"); // 蚀肉菌攻击技能

					hitOffsetX[0] = 139; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 91;  // Y轴偏移

					hitOffsetX[1] = 178; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 123; // Y轴偏移

					hitOffsetX[2] = 139; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 161; // Y轴偏移

					skill = new Sprite2(skillImage, 56, 48); // 蚀肉菌攻击精灵
					int[] frameSequence_2 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6};
					skill.setFrames(frameSequence_2);
					skill.setPosition(10, 10);
					frameCount = frameSequence_2.length;
					break;

				case 3: // 噬人蜂
					if (battle.sceneId == 5) {
						setStats(60, 90, 20, 45);
					}
					if (battle.sceneId == 7) {
						setStats(285, 600, 100, 110);
					}
					if (battle.sceneId == 9) {
						setStats(485, 790, 180, 160);
					}
					image = Image.createImage("/monster/hlf.png"); // 噬人蜂形象
					attackName = "\u566c\u4eba\u8702\u653b\u51fb"; // 噬人蜂攻击

					skillImage = Image.createImage("/skill/mfgj.png"); // 噬人蜂攻击技能

					hitOffsetX[0] = 130; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 43;  // Y轴偏移

					hitOffsetX[1] = 175; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 75;  // Y轴偏移

					hitOffsetX[2] = 130; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 113; // Y轴偏移

					skill = new Sprite2(skillImage, 60, 96); // 噬人蜂攻击精灵
					int[] frameSequence_3 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6};
					skill.setFrames(frameSequence_3);
					skill.setPosition(10, 10);
					frameCount = frameSequence_3.length;
					break;

				case 4: // 毒蟾蜍
					// Kinds 4-6 take their stats from difficulty 1-3. Any other value leaves all
					// four at 0.
					if (battle.session.difficulty == 1) {
						setStats(50, 50, 25, 60);
					}
					if (battle.session.difficulty == 2) {
						setStats(75, 100, 50, 64);
					}
					if (battle.session.difficulty == 3) {
						setStats(210, 300, 80, 90);
					}
					image = Image.createImage("/monster/hmj.png"); // 毒蟾蜍形象

					skillImage = Image.createImage("/skill/hagj.png"); // 毒蟾蜍攻击技能
					attackName = "\u6bd2\u87fe\u870d\u653b\u51fb"; // 毒蟾蜍攻击

					hitOffsetX[0] = 137; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 78;  // Y轴偏移

					hitOffsetX[1] = 176; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 110; // Y轴偏移

					hitOffsetX[2] = 137; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 148; // Y轴偏移

					skill = new Sprite2(skillImage, 64, 72); // 毒蟾蜍攻击精灵
					int[] frameSequence_4 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8};
					skill.setFrames(frameSequence_4);
					skill.setPosition(10, 10);
					frameCount = frameSequence_4.length;
					break;

				case 5: // 泥泽鬼
					if (battle.session.difficulty == 1) {
						setStats(60, 60, 40, 65);
					}
					if (battle.session.difficulty == 2) {
						setStats(80, 160, 55, 72);
					}
					if (battle.session.difficulty == 3) {
						setStats(230, 350, 100, 96);
					}
					attackName = "\u6ce5\u6cfd\u9b3c\u653b\u51fb"; // 泥泽鬼攻击

					image = Image.createImage("/monster/nbj.png"); // 泥泽鬼形象

					skillImage = Image.createImage("/skill/nbgj.png"); // 泥泽鬼攻击技能

					hitOffsetX[0] = 109; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 97;  // Y轴偏移

					hitOffsetX[1] = 150; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 129; // Y轴偏移

					hitOffsetX[2] = 109; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 167; // Y轴偏移

					skill = new Sprite2(skillImage, 64, 48); // 泥泽鬼攻击精灵
					int[] frameSequence_5 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8};
					skill.setFrames(frameSequence_5);
					skill.setPosition(10, 10);
					frameCount = frameSequence_5.length;
					break;

				case 6: // 洞穴巨蜥
					if (battle.session.difficulty == 1) {
						setStats(65, 80, 50, 70);
					}
					if (battle.session.difficulty == 2) {
						setStats(105, 180, 60, 80);
					}
					if (battle.session.difficulty == 3) {
						setStats(250, 375, 105, 105);
					}
					attackName = "\u6d1e\u7a9f\u5de8\u8725\u653b\u51fb"; // 洞穴巨蜥攻击

					image = Image.createImage("/monster/xyj.png"); // 洞穴巨蜥形象

					skillImage = Image.createImage("/skill/xygj.png"); // 洞穴巨蜥攻击技能

					hitOffsetX[0] = 130; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 92;  // Y轴偏移

					hitOffsetX[1] = 165; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 121; // Y轴偏移

					hitOffsetX[2] = 130; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 162; // Y轴偏移

					skill = new Sprite2(skillImage, 56, 50); // 洞穴巨蜥攻击精灵
					int[] frameSequence_6 = new int[]{1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8};
					skill.setFrames(frameSequence_6);
					skill.setPosition(10, 10);
					frameCount = frameSequence_6.length;
					break;

				case 7: // 人蛇
					// Every difficulty other than 1 gets the second set.
					if (battle.session.difficulty == 1) {
						setStats(800, 800, 100, 100);
					}
					else {
						setStats(400, 400, 100, 85);
					}
					attackName = "\u4eba\u86c7\u653b\u51fb"; // 人蛇攻击

					image = Image.createImage("/monster/sj.png"); // 人蛇形象

					skillImage = Image.createImage("/skill/sj.png"); // 人蛇攻击技能

					hitOffsetX[0] = 118; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 78;  // Y轴偏移

					hitOffsetX[1] = 157; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 106; // Y轴偏移

					hitOffsetX[2] = 118; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 149; // Y轴偏移

					skill = new Sprite2(skillImage, 104, 73); // 人蛇攻击精灵
					// Plays frames 1-4 twice, then frames 5 and 6 for three steps each, for 22
					// entries in all.
					int[] frameSequence_7 = new int[]{1,1,2,2,3,3,4,4,1,1,2,2,3,3,4,4,5,5,5,6,6,6};
					skill.setFrames(frameSequence_7);
					skill.setPosition(10, 10);
					frameCount = frameSequence_7.length;
					break;

				case 8: // 蛇神彝
					setStats(1400, 500, 150, 150);
					attackName = "\u86c7\u795e\u5f5d\u653b\u51fb"; // 蛇神彝攻击

					image = Image.createImage("/monster/sw.png"); // 蛇神彝形象

					skillImage = Image.createImage("/skill/srnw.png"); // 蛇神彝攻击技能

					hitOffsetX[0] = 134; // 向上放的刀片X轴偏移
					hitOffsetY[0] = -8;  // Y轴偏移

					hitOffsetX[1] = 174; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 24;  // Y轴偏移

					hitOffsetX[2] = 134; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 62;  // Y轴偏移

					skill = new Sprite2(skillImage, 69, 150); // 蛇神彝攻击精灵
					int[] frameSequence_8 = new int[]{1,1,2,2,3,3,4,4,5,5,1,1,2,2,3,3,4,4,5,5,6,6};
					skill.setFrames(frameSequence_8);
					skill.setPosition(10, 10);
					frameCount = frameSequence_8.length;
					break;

				case 9: // 天逯
					setStats(6000, 3000, 1000, 380);
					attackName = "\u5929\u902f\u653b\u51fb"; // 天逯攻击

					image = Image.createImage("/monster/tl.png"); // 天逯形象

					skillImage = Image.createImage("/skill/ldq.png"); // 天逯攻击技能

					hitOffsetX[0] = 122; // 向上放的刀片X轴偏移
					hitOffsetY[0] = 70;  // Y轴偏移

					hitOffsetX[1] = 159; // 向中放的刀片X轴偏移
					hitOffsetY[1] = 99;  // Y轴偏移

					hitOffsetX[2] = 122; // 向下放的刀片X轴偏移
					hitOffsetY[2] = 140; // Y轴偏移

					skill = new Sprite2(skillImage, 94, 95); // 天逯攻击精灵
					int[] frameSequence_9 = new int[]{1,1,2,2,3,3,4,4,1,1,2,2,3,3,4,4};
					skill.setFrames(frameSequence_9);
					skill.setPosition(82, 44);
					frameCount = frameSequence_9.length;
					break;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		x = startX;
		y = startY;
	}

	/**
	 * A later call within the same case would overwrite all four values at once.
	 */
	private void setStats(int hp, int exp, int money, int attack) {
		this.hp = hp;
		this.exp = exp;
		this.money = money;
		this.attack = attack;
	}

	/**
	 * The shake ends when tick reaches 12, so startTick is the number of draws skipped; 0 gives the
	 * full 12 draws.
	 */
	public final void startShake(int startTick) {
		tick = startTick;
		shaking = true;
	}

	/**
	 * Runs in a fixed order: first the fade, then the shake, charge and lunge steps, and then one
	 * painting branch. In that branch shaking takes precedence over fading, and fading over
	 * charging.
	 */
	public final void draw(Graphics g) {
		if (fading) {
			if (alpha <= 0) {
				return;
			}
			// Trace from 254: the value drops to 204, 154, 104, 54 and 4 over five painted draws.
			// The sixth draw takes it to -46 and paints nothing, and later draws return here at
			// once.
			alpha = alpha - 50;
		}
		if (shaking) {
			tick++;
			// 动画每一帧所持续的时间这里被写死
			// 一旦动画素材发生变化，此处就要跟着变化
			if (tick == 4)
				alpha = 150;
			// Restores the starting value when the shake ends, so a fade that starts afterwards
			// counts down from 254 again.
			if (tick == 12)
				alpha = 0xfe;

			// Ticks 4-11 move x by -4, +4, -4 and +4, and ticks 1-3 only wait. A run that covers
			// ticks 4 and 5 (startTick 3 or less) therefore returns x to where it began.
			switch (tick) {
				case 4:
				case 5:
					x = x - 2;
					break;
				case 6:
				case 7:
					x = x + 2;
					break;
				case 8:
				case 9:
					x = x - 2;
					break;
				case 10:
				case 11:
					x = x + 2;
					break;
				case 12:
					shaking = false;
					tick = 0;
					break;
				default:
					// 未操作
					break;
			}
		}

		if (charging) {
			tick++;
			// Kinds 8 and above flicker: even ticks turn flickerOn on. From tick 0 the image shows
			// at ticks 2, 4, and so on up to 14, and tick 15 ends the charge.
			if (kind >= 8) {
				if (tick % 2 == 0) {
					flickerOn = true;
				}
				else {
					flickerOn = false;
				}

				if (tick == 15) {
					flickerOn = false;
					tick = 0;
					charging = false;
				}
			}
			else if (kind == 0) {
				// Kind 0 does not move; it only waits five draws.
				if (tick == 5) {
					tick = 0;
					charging = false;
				}
			}
			else {
				// From tick 0, kinds 1-7 step right 2 pixels at ticks 1-4, which is 8 pixels in
				// all, and tick 5 ends the charge.
				if ((tick >= 0) && (tick < 5)) {
					x += 2;
				}
				else {
					tick = 0;
					charging = false;
				}
			}
		}

		if (lunging) {
			tick++;
			// Kinds 1-7 step left 2 pixels at ticks 1-4, which undoes the 8-pixel charge; kind 0
			// and kinds 8 and above only wait. Tick 5 ends the lunge.
			if ((tick >= 0) && (tick < 5)) {
				if ((kind < 8) && (kind != 0)) {
					x -= 2;
				}
			}
			else {
				tick = 0;
				lunging = false;
			}
		}

		if (shaking) {
			// A shaking monster is always painted, even while fading is set.
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
		else if (fading) {
			if (alpha <= 0) {
				return;
			}
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
		else if (charging) {

			if (kind < 8) {
				// kind is below 8 here, so kind != 10 always holds and the image is painted on
				// every charging step.
				if (tick % 2 == 0 || kind != 10) {
					g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
				}
			}
			else if (flickerOn) {
				// Kinds 8 and above are painted only on steps where flickerOn is set.
				g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		else {
			// Also reached on the draw that ends a charge or a lunge, because those flags were
			// already cleared above.
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
