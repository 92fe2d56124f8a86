/*
 * Plays one party turn of a battle using state shared through the BattleScreen in game: party hp
 * and mp live in game.session.menu.menu, enemies in game.units, and sprites in the images and
 * animations slots. commitAction stores a command and target for each of the three members in
 * turn. Each updateSlotN or castSkillN call either sets the action up (loads a sheet, moves the
 * target off a dead enemy, rolls hit or miss) or waits for the sprite's resolve frame and then
 * queues a number through startAction. paintAnimation floats that number, applies enemy damage,
 * marks dead units, moves actionState on, and lets endBattle start the victory poses.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the battle turn for three party members against up to three enemy units. commitAction
 * records each member's command. updateSlotN and castSkillN play the action over two calls: one
 * sets it up and a later one resolves it at a given animation frame. paintAnimation shows the
 * floating number and applies the damage, and paint draws the item menu.
 */
public final class BattleMenu {

	/**
	 * Shared battle state: images, animations, units, unit and shadow positions, and the session
	 * whose menu.menu arrays hold each party member's hp and mp, which this class reads and writes
	 * in place.
	 */
	BattleScreen game;

	/**
	 * The party member (0, 1 or 2) whose command commitAction is recording.
	 */
	int state;

	/**
	 * commitAction turns value 4 into skill 0 plus that member's escaping flag, then resets it to
	 * 0 for the next member.
	 */
	int confirmCode;
	/**
	 * Row of the highlighted item. paint maps 0 to 5 to a screen spot and selectedName reads the
	 * name at this row, so it must stay below entries.size() / 2.
	 */
	int listCursor;

	/**
	 * Target picked for the member being recorded: an enemy slot 0 to 2 for attacks and skills, or
	 * a party member for items and for member 1's skill 2. commitAction resets it to the first
	 * living enemy.
	 */
	int pickedHero;

	/**
	 * While boostA is set, attackBonus is added to every damage figure that paintAnimation,
	 * drawEnemyNumbers and damageAllEnemies apply or draw.
	 */
	boolean boostA;
	/**
	 * Set by member 1's skill 3 together with defenseBonus. Member 1's skill 5 reads it to choose
	 * effectFrame.
	 */
	boolean boostB;

	/**
	 * Phase flag shared by the updateSlotN and castSkillN methods. False means the next call loads
	 * the sprite and sets the action up; true means calls wait for the resolve frame, which clears
	 * it.
	 */
	boolean spriteActive;
	/**
	 * True while paintAnimation has a queued number to float and resolve. startAction sets it and
	 * paintAnimation clears it.
	 */
	boolean animating;

	/**
	 * Stops endBattle from rebuilding the victory poses and replaying the music a second time.
	 */
	boolean finished;

	/**
	 * Set by commitAction when confirmCode is 4 for member 0, 1 or 2 in turn. Nothing in this
	 * class clears them.
	 */
	boolean escaping0;
	boolean escaping1;
	boolean escaping2;
	/**
	 * True when the member's last rollHitChance returned 0. While it is set, paintAnimation
	 * applies no damage for that member and draws images[43] at the shadow instead of a number.
	 */
	boolean hit0;
	boolean hit1;
	boolean hit2;

	/**
	 * Set to 1 when the member starts a skill or item, and back to 0 when endBattle gives the
	 * member the victory pose.
	 */
	int portraitFrame0;
	int portraitFrame1;
	int portraitFrame2;

	/**
	 * Reset to (4, 167) by commitAction after each recorded command.
	 */
	int cursorX;
	int cursorY;
	/**
	 * Spot of the turn arrow for the next member to command. commitAction sets (154, 53) for
	 * member 1 and (115, 84) for member 2.
	 */
	int arrowX;
	int arrowY;

	int skillSlot;
	int warnTick;
	int commandCursor;
	boolean menuOpen;

	/**
	 * Command picked in the menu. commitAction copies it into skillIndex0, 1 or 2.
	 */
	int actionType;
	/**
	 * Party member (0 to 2) who receives the matching member's item; itemTarget1 is also the
	 * target of member 1's skill 2 heal. Each one indexes hp, mp, damageX and damageY, and
	 * loadEffect uses it to place the item effect.
	 */
	private int itemTarget0;
	private int itemTarget1;
	private int itemTarget2;

	/**
	 * Screen spots for the numbers floated over party members 0, 1 and 2, indexed by member.
	 * paintAnimation adds bobOffset to the y value.
	 */
	int[] damageX = {171, 211, 171};
	int[] damageY = {84, 109, 152};
	/**
	 * Which member's action paintAnimation resolves: 0, 1, or 2 or 5 for member 2 (castSkill2 sets
	 * 5). After each resolution, 0 moves to 3, 4 or 5 and 1 moves to 4 or 5, depending on who is
	 * alive. rollHitChance also uses it to index baseRate and bonusRate.
	 */
	int actionState;
	/**
	 * What paintAnimation does with the queued number. Kind 1 subtracts it from unit targetIndex.
	 * Kind 2 is a heal that was already applied and is only drawn. Kind 5 hits every living enemy.
	 * Kind 3 comes from member 1's skills 3 to 5.
	 */
	private int actionKind;
	/**
	 * Unit index for kind 1, or party member index for heals, that the queued number belongs to.
	 */
	private int targetIndex;
	private int targetX;
	private int targetY;
	/**
	 * Figure floated and, for kinds 1 and 5, subtracted from enemy hp. attackBonus is added on top
	 * while boostA is set.
	 */
	private int damage;

	/**
	 * Counts paintAnimation calls since the number was queued. The resolve count begins once it
	 * passes 6.
	 */
	private int frameTick;
	/**
	 * Starts counting after frameTick passes 6. Reaching 7 resolves the action and resets it to 0.
	 */
	private int animTick2;

	/**
	 * Vertical drift of the floating number. Each call adds 1 on an odd frameTick and subtracts 2
	 * on an even one, so after 12 calls it reaches 6 - 12 = -6, six pixels up.
	 */
	private int bobOffset = 0;
	/**
	 * Command per member: 6 means an item, 2 to 5 a skill, and 0 is stored for an escape.
	 */
	int skillIndex0;
	int skillIndex1;
	int skillIndex2;
	/**
	 * Index into itemNames and healAmounts for the member's item. Indexes 0 to 2 restore hp and 3
	 * to 5 restore mp.
	 */
	int itemIndex0;
	int itemIndex1;
	int itemIndex2;
	int waitTicks;

	/**
	 * Restore amount per item, in itemNames order. paint and the cast methods treat indexes below
	 * 3 as hp items and the rest as mp items.
	 */
	int[] healAmounts = {50, 180, 300, 30, 120, 200};

	/**
	 * Enemy slot (0 to 2) each member attacks. nextSlot may move it to a living enemy when the
	 * action starts; sprite placement and loadEffect read it.
	 */
	private int heroSlot0;
	private int heroSlot1;
	private int heroSlot2;

	/**
	 * Set by member 1's skill 3 as (baseAttack[1] + bonusAttack[1]) / 100 * bonuses[5]. The
	 * division runs first, so a total of 250 with bonus 30 gives 2 * 30 = 60, and any total below
	 * 100 gives 0.
	 */
	int defenseBonus;
	/**
	 * Added to damage while boostA is set. Member 1's skill 5 computes it like defenseBonus, but
	 * with bonuses[7].
	 */
	private int attackBonus;

	/**
	 * Effect placement for member 0's all-enemy skills 4 and 5. loadEffect receives them as x0,
	 * y0, x1, y1, x2, y2 in the order effectX, effectY, effectOffX, effectX2, effectOffX2,
	 * effectY2. Slot 1 therefore uses (effectOffX, effectX2) and slot 2 uses (effectOffX2,
	 * effectY2). Kinds 0, 8 and 9 set only effectX and effectY, so the rest keep what an earlier
	 * cast stored.
	 */
	int effectX;
	int effectOffX;
	int effectX2;
	int effectY;
	int effectOffX2;
	int effectY2;

	/**
	 * Set to 3 when member 1 casts skill 5 (A) or skill 3 (B), both on first use and on renewal.
	 * Nothing in this class counts them down.
	 */
	int boostTicksA;
	int boostTicksB;

	/**
	 * Same role and loadEffect order as effectX and the fields after it, but for member 2's skills
	 * 2 to 5.
	 */
	int fxX;
	int fxOffX;
	int fxX2;
	int fxY;
	int fxOffX2;
	int fxY2;

	/**
	 * Top-left of the item cursor, chosen in paint. The cursor image is drawn at (iconX + 32,
	 * iconY + 93).
	 */
	int iconX;
	int iconY;

	/**
	 * Item list as alternating strings: a name at each even index, and its count at the next odd
	 * index, parsed with Integer.parseInt.
	 */
	Vector entries;
	/**
	 * Item names in healAmounts order. Each cast method removes the name of the used item from
	 * game.log.
	 */
	String[] itemNames = {
		"\u89c2\u97f3\u8349", "\u6b62\u8840\u6563", "\u4e07\u7075\u4e39", "\u795e\u4ed9\u8336", "\u86c7\u8854\u679c", "\u5929\u795e\u4e39"
	};
	/**
	 * One description per itemNames entry, in the same order.
	 */
	String[] itemDescriptions = {
		"\u6d3b\u8840\u76ca\u6c14\u7684\u8349\u836f\u3002", "\u8fd8\u539f\u8eab\u4f53\u72b6\u6001\u7684\u836f\u3002", "\u80fd\u533b\u6cbb\u4e07\u75c5\u7684\u795e\u4e39\u3002", "\u8865\u7cbe\u76ca\u6c14\u7684\u8336\u6c34\u3002", "\u51dd\u795e\u5b9a\u6c14\u7684\u679c\u5b9e\u3002", "\u96c6\u5929\u5730\u7cbe\u5143\u7684\u4e39\u836f\u3002"
	};

	/**
	 * state keeps its default 0, so member 0's command is recorded first. The arrow starts at (0,
	 * 0) and the item list starts empty.
	 */
	public BattleMenu(BattleScreen game) {
		this.bobOffset = 0;
		this.pickedHero = 0;
		this.arrowY = 0;
		this.arrowX = 0;
		this.game = game;
		this.entries = new Vector();
	}

	/**
	 * Slots 4, 5 and 6 give x 22, 93 and 164; any other slot gives x 0. Clipping to a 54 x 29 box
	 * and shifting the sheet left by frame * 54 shows one 54-pixel cell. For example, frame 1 at
	 * slot 5 draws the sheet at x 39 and exposes sheet columns 54 to 107. Anchor 20 is TOP | LEFT,
	 * and the clip is reset to the full 240 x 320 screen afterwards.
	 */
	public final void drawPortrait(Graphics graphics, int frame, int slot) {
		int x = 0;
		if (slot == 4) {
			x = 22;
		}

		if (slot == 5) {
			x = 93;
		}

		if (slot == 6) {
			x = 164;
		}

		graphics.setClip(x, 255, 54, 29);
		graphics.drawImage(this.game.images[slot], x - frame * 54, 255, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	// queues a floating damage or heal number at the given position
	private void startAction(int x, int y, int amount, int kind, int target) {
		// Each call overwrites the queued values, so a number paintAnimation has not yet resolved
		// is replaced. Setting animating starts paintAnimation's float-and-resolve cycle.
		this.targetX = x;
		this.targetY = y;
		this.damage = amount;
		this.actionKind = kind;
		this.targetIndex = target;
		this.animating = true;
	}

	// party member 0 attacks
	public final void updateSlot0() {
		// Later calls place the attack sprite by target slot and wait for frame index 12. While
		// the target unit's hp is 0 or below, such a call does nothing.
		if (this.spriteActive) {
			if (this.game.units[this.heroSlot0].hp > 0) {
				if (this.heroSlot0 == 0) {
					this.game.animations[0].setPosition(70, 114);
				}

				if (this.heroSlot0 == 1) {
					this.game.animations[0].setPosition(32, 152);
				}

				if (this.heroSlot0 == 2) {
					this.game.animations[0].setPosition(32, 82);
				}

				// At frame 12 the damage is rolled and queued as kind 1; paintAnimation subtracts
				// it later. Clearing spriteActive means the next call would set up a new attack.
				if (this.game.animations[0].getFrameIndex() == 12) {
					int amount = this.game.session.menu.menu.roll(0, 1);

					// deals physical attack
					this.startAction(this.game.unitX[this.heroSlot0], this.game.unitY[this.heroSlot0], amount, 1, this.heroSlot0);
					this.spriteActive = false;
					this.game.updateFrontSprite();
				}
			}
		} else {
			// Retargets first, so the hit roll and the shake below use a living enemy whenever one
			// remains.
			this.heroSlot0 = this.nextSlot(this.heroSlot0);
			this.game.images[11] = null;
			this.game.animations[0] = null;
			try {
				this.game.images[11] = Image.createImage("/person/xl_gj.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Sheet cells are 74 x 57. The 12-entry sequence holds each of frames 1 to 4 for three
			// ticks.
			this.game.animations[0] = new Sprite2(this.game.images[11], 74, 57);
			int[] frames = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
			this.game.animations[0].setFrames(frames);

			this.game.animations[0].setPosition(120, 82);
			this.spriteActive = true;
			// rollHitChance returns 0 on a miss, so a nonzero result is a hit and clears hit0.
			if (this.rollHitChance() != 0) {
				this.hit0 = false;
				// The enemy starts shaking at roll time, ahead of the damage that paintAnimation
				// subtracts later.
				this.game.units[this.heroSlot0].startShake(-5);
			} else {
				this.hit0 = true;
			}
		}
	}

	// returns 0 when the roll exceeds the acting member's hit rate
	private int rollHitChance() {
		// nextInt() % 100 lies in -99..99, so abs plus 1 gives 1..100. Integer.MIN_VALUE % 100 is
		// -48, so abs cannot overflow. Example: baseRate 80 plus bonusRate 10 misses on rolls 91
		// to 100, one time in ten.
		int randomChance = Math.abs((new Random()).nextInt() % 100) + 1;
		// The threshold comes from the baseRate and bonusRate entries at actionState, so the roll
		// uses whichever member actionState names at call time. A roll equal to the sum still
		// counts as a hit.
		if (randomChance > this.game.session.menu.menu.baseRate[this.actionState] + this.game.session.menu.menu.bonusRate[this.actionState]) {
			randomChance = 0;
		}

		return randomChance;
	}

	// party member 1 attacks
	public final void updateSlot1() {
		// Same two-call cycle as updateSlot0, for member 1 with its own sprite offsets. It
		// resolves at frame index 12 and rolls damage with roll(1, 2).
		if (this.spriteActive) {
			if (this.game.units[this.heroSlot1].hp > 0) {
				if (this.heroSlot1 == 0) {
					this.game.animations[1].setPosition(67, 121);
				}

				if (this.heroSlot1 == 1) {
					this.game.animations[1].setPosition(29, 159);
				}

				if (this.heroSlot1 == 2) {
					this.game.animations[1].setPosition(29, 89);
				}

				if (this.game.animations[1].getFrameIndex() == 12) {
					this.spriteActive = false;

					this.game.updateSecondSprite();

					int amount = this.game.session.menu.menu.roll(1, 2);
					this.startAction(this.game.unitX[this.heroSlot1], this.game.unitY[this.heroSlot1], amount, 1, this.heroSlot1);
				}
			}
		} else {
			this.heroSlot1 = this.nextSlot(this.heroSlot1);
			this.game.images[12] = null;
			this.game.animations[1] = null;
			try {
				this.game.images[12] = Image.createImage("/person/lmy_gj.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.game.animations[1] = new Sprite2(this.game.images[12], 67, 50);
			// Twelve entries: frame 1 for three ticks, frame 2 for four, frame 3 for five.
			int[] frames = {1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3};
			this.game.animations[1].setFrames(frames);
			this.game.animations[1].setPosition(162, 121);
			this.spriteActive = true;
			if (this.rollHitChance() != 0) {
				this.hit1 = false;
				this.game.units[this.heroSlot1].startShake(-5);
			} else {
				this.hit1 = true;
			}
		}
	}

	// party member 2 attacks
	public final void updateSlot2() {
		// Member 2's version resolves at frame index 15, rolls with roll(2, 3) and shakes the
		// target by -7 instead of -5.
		if (this.spriteActive) {
			if (this.game.units[this.heroSlot2].hp > 0) {
				if (this.heroSlot2 == 0) {
					this.game.animations[2].setPosition(68, 114);
				}

				if (this.heroSlot2 == 1) {
					this.game.animations[2].setPosition(30, 152);
				}

				if (this.heroSlot2 == 2) {
					this.game.animations[2].setPosition(30, 82);
				}

				if (this.game.animations[2].getFrameIndex() == 15) {
					this.spriteActive = false;
					this.game.updateThirdSprite();
					int amount = this.game.session.menu.menu.roll(2, 3);
					this.startAction(this.game.unitX[this.heroSlot2], this.game.unitY[this.heroSlot2], amount, 1, this.heroSlot2);
				}
			}
		} else {
			this.heroSlot2 = this.nextSlot(this.heroSlot2);
			this.game.images[13] = null;
			this.game.animations[2] = null;
			try {
				this.game.images[13] = Image.createImage("/person/xwf_gj.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.game.animations[2] = new Sprite2(this.game.images[13], 80, 57);
			// Eighteen entries: frames 1 to 4 for three ticks each, then frame 5 for six.
			int[] frames = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 5, 5};
			this.game.animations[2].setFrames(frames);
			this.game.animations[2].setPosition(106, 152);
			this.spriteActive = true;
			if (this.rollHitChance() != 0) {
				this.hit2 = false;
				this.game.units[this.heroSlot2].startShake(-7);
			} else {
				this.hit2 = true;
			}
		}
	}

	/**
	 * Clamps at maxHp + maxHpBonus. Example: hp 400, maxHp 450, bonus 20; item 1 adds 180 to reach
	 * 580, which is cut to 470. item indexes healAmounts, so it must be 0 to 5.
	 */
	private void addHp(int member, int item) {
		this.game.session.menu.menu.hp[member] += this.healAmounts[item];
		if (this.game.session.menu.menu.hp[member] > this.game.session.menu.menu.maxHp[member] + this.game.session.menu.menu.maxHpBonus[member]) {
			this.game.session.menu.menu.hp[member] = this.game.session.menu.menu.maxHp[member] + this.game.session.menu.menu.maxHpBonus[member];
		}
	}

	/**
	 * Same clamp as addHp, against maxMp + maxMpBonus. Callers pass items 3 to 5, which
	 * add 30, 120 or 200.
	 */
	private void addMp(int member, int item) {
		// Leaves mp unchanged whenever BattleScreen.integrityCheck15() returns true.
		if (BattleScreen.integrityCheck15()) {
			return;
		}

		this.game.session.menu.menu.mp[member] += this.healAmounts[item];
		if (this.game.session.menu.menu.mp[member] > this.game.session.menu.menu.maxMp[member] + this.game.session.menu.menu.maxMpBonus[member]) {
			this.game.session.menu.menu.mp[member] = this.game.session.menu.menu.maxMp[member] + this.game.session.menu.menu.maxMpBonus[member];
		}
	}

	// party member 0 uses a skill or an item
	public final void castSkill0() {
		int[] frames;
		// Resolve half: at frame index 16 it applies the item or pays the skill's mp, drops the
		// effect sprite and queues the number. The setup half below loads the cast sheet, picks
		// the effect and rolls hit or miss.
		if (this.spriteActive) {
			if (this.game.animations[0].getFrameIndex() == 16) {
				// Skill 6 is an item. Indexes below 3 go to addHp and the rest to addMp, and one
				// copy of the name leaves game.log. Only a target of member 1 or 2 gets a sprite
				// refresh here, because member 0's sprite is refreshed below for every action.
				if (this.skillIndex0 == 6) {
					if (this.itemIndex0 < 3) {
						this.addHp(this.itemTarget0, this.itemIndex0);
					} else {
						this.addMp(this.itemTarget0, this.itemIndex0);
					}

					this.game.log.removeElement(this.itemNames[this.itemIndex0]);
					if (this.itemTarget0 == 1) {
						this.game.updateSecondSprite();
					}

					if (this.itemTarget0 == 2) {
						this.game.updateThirdSprite();
					}
				} else {
					// Member 0's skills 2 to 5 read stats and bonuses at skillIndex0 - 2, which is
					// entries 0 to 3. Member 1 uses +2 and member 2 uses +6, so the three members
					// share one table. Example: member 0's skill 4 costs stats[2].
					this.game.session.menu.menu.mp[0] -= this.game.session.menu.shop.stats[this.skillIndex0 - 2];
				}

				this.game.images[39] = null;
				this.game.animations[3] = null;
				this.game.updateFrontSprite();
				this.spriteActive = false;
				this.animating = true;
				// Skills 4 and 5 hit all enemies (kind 5), the item is a heal (kind 2), and the
				// remaining skills hit one enemy (kind 1). Damage is the skill's bonus plus
				// roll(0, 1).
				if (this.skillIndex0 > 3 && this.skillIndex0 != 6) {
					int amount = this.game.session.menu.shop.bonuses[this.skillIndex0 - 2] + this.game.session.menu.menu.roll(0, 1);
					this.startAction(this.game.unitX[this.heroSlot0], this.game.unitY[this.heroSlot0], amount, 5, this.heroSlot0);
				} else if (this.skillIndex0 == 6) {
					int amount = this.healAmounts[this.itemIndex0];
					// Item numbers show over the party member at damageX/damageY, not over an
					// enemy.
					this.startAction(this.damageX[this.itemTarget0], this.damageY[this.itemTarget0], amount, 2, this.itemTarget0);
				} else {
					int amount = this.game.session.menu.shop.bonuses[this.skillIndex0 - 2] + this.game.session.menu.menu.roll(0, 1);
					this.startAction(this.game.unitX[this.heroSlot0], this.game.unitY[this.heroSlot0], amount, 1, this.heroSlot0);
				}
			}
		} else {
			// Setup half: retarget, load the 16-entry cast sheet, clear any earlier effect sprite,
			// then pick the effect by skill and by the target enemy's kind.
			this.heroSlot0 = this.nextSlot(this.heroSlot0);
			this.portraitFrame0 = 1;
			this.game.images[11] = null;
			this.game.animations[0] = null;
			try {
				this.game.images[11] = Image.createImage("/person/xl_sf.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.game.animations[0] = new Sprite2(this.game.images[11], 65, 50);
			frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
			this.game.animations[0].setFrames(frames);
			this.game.animations[0].setPosition(123, 89);
			this.game.images[39] = null;
			this.game.animations[3] = null;
			this.spriteActive = true;
			int x0 = 0;
			int y0 = 0;
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			// x0..y2 are the effect's spots for target slots 0, 1 and 2. Kinds that set only x0
			// and y0 leave the other two spots at (0, 0).
			switch (this.skillIndex0) {
				case 2:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10};
					x0 = 0;
					y0 = 0;
					x1 = 0;
					y1 = 0;
					x2 = 0;
					y2 = 0;
					switch (this.game.units[this.heroSlot0].kind) {
						case 0:
							x0 = 22;
							y0 = 86;
							break;
						case 1:
						case 2:
						case 4:
						case 5:
							x0 = 47;
							y0 = 96;
							x1 = 9;
							y1 = 134;
							x2 = 9;
							y2 = 64;
							break;
						case 3:
							x0 = 57;
							y0 = 87;
							x1 = 19;
							y1 = 125;
							x2 = 19;
							y2 = 55;
							break;
						case 6:
							x0 = 61;
							y0 = 91;
							x1 = 23;
							y1 = 129;
							x2 = 23;
							y2 = 59;
							break;
						case 7:
							x0 = 52;
							y0 = 88;
							x1 = 14;
							y1 = 126;
							x2 = 14;
							y2 = 56;
							break;
						case 8:
							x0 = 57;
							y0 = 71;
							break;
						case 9:
							x0 = 45;
							y0 = 81;
					}

					// Cells of this effect are 80 x 80. loadEffect picks the spot that matches
					// heroSlot0.
					this.loadEffect("/skill/hqs.png", 80, 80, frames, this.heroSlot0, x0, y0, x1, y1, x2, y2);
					if (this.rollHitChance() != 0) {
						this.hit0 = false;
						this.game.units[this.heroSlot0].startShake(-6);
					} else {
						this.hit0 = true;
					}
					break;
				case 3:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					x0 = 0;
					y0 = 0;
					x1 = 0;
					y1 = 0;
					x2 = 0;
					y2 = 0;
					switch (this.game.units[this.heroSlot0].kind) {
						case 0:
							x0 = 0;
							y0 = 96;
							break;
						case 1:
						case 2:
						case 4:
						case 5:
						case 6:
						case 7:
							x0 = 30;
							y0 = 87;
							x1 = -8;
							y1 = 125;
							x2 = -8;
							y2 = 55;
							break;
						case 3:
							x0 = 38;
							y0 = 87;
							x1 = 0;
							y1 = 125;
							x2 = 0;
							y2 = 55;
							break;
						case 8:
							x0 = 34;
							y0 = 87;
							break;
						case 9:
							x0 = 26;
							y0 = 87;
					}

					this.loadEffect("/skill/hbr.png", 125, 89, frames, this.heroSlot0, x0, y0, x1, y1, x2, y2);
					if (this.rollHitChance() != 0) {
						this.hit0 = false;
						this.game.units[this.heroSlot0].startShake(-6);
					} else {
						this.hit0 = true;
					}
					break;
				case 4:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					switch (this.game.units[this.heroSlot0].kind) {
						case 0:
							this.effectX = 13;
							this.effectY = 99;
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							this.effectX = 44;
							this.effectY = 91;
							this.effectOffX = 6;
							this.effectX2 = 129;
							this.effectOffX2 = 6;
							this.effectY2 = 59;
							break;
						case 8:
							this.effectX = 48;
							this.effectY = 91;
							break;
						case 9:
							this.effectX = 38;
							this.effectY = 91;
					}

					// Example for kinds 1 to 7 with heroSlot0 set to 1: the effect goes to
					// (effectOffX, effectX2) = (6, 129).
					this.loadEffect("/skill/bbs.png", 64, 80, frames, this.heroSlot0, this.effectX, this.effectY, this.effectOffX, this.effectX2, this.effectOffX2, this.effectY2);
					if (this.rollHitChance() != 0) {
						this.hit0 = false;
					} else {
						this.hit0 = true;
					}

					// On a hit, the all-enemy skills call startShake(-6) on every unit, living or
					// not.
					if (!this.hit0) {
						for (int index = 0; index < this.game.units.length; ++index) {
							this.game.units[index].startShake(-6);
						}
					}
					break;
				case 5:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					switch (this.game.units[this.heroSlot0].kind) {
						case 0:
							this.effectX = 0;
							this.effectY = 95;
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							this.effectX = 23;
							this.effectY = 76;
							this.effectOffX = -15;
							this.effectX2 = 114;
							this.effectOffX2 = -15;
							this.effectY2 = 44;
							break;
						case 8:
							this.effectX = 31;
							this.effectY = 80;
							break;
						case 9:
							this.effectX = 20;
							this.effectY = 80;
					}

					this.loadEffect("/skill/dghs.png", 96, 96, frames, this.heroSlot0, this.effectX, this.effectY, this.effectOffX, this.effectX2, this.effectOffX2, this.effectY2);
					if (this.rollHitChance() != 0) {
						this.hit0 = false;
					} else {
						this.hit0 = true;
					}

					if (!this.hit0) {
						for (int index = 0; index < this.game.units.length; ++index) {
							this.game.units[index].startShake(-6);
						}
					}
					break;
				// The item effect is placed over the receiving party member, at (134, 82), (173,
				// 116) or (134, 150). No hit roll is made, so hit0 keeps its earlier value.
				case 6:
					this.loadEffect("/action/zybf.png", 78, 59, new int[]{1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, this.itemTarget0, 134, 82, 173, 116, 134, 150);
			}
		}
	}

	// party member 1 uses a skill or an item
	public final void castSkill1() {
		int amount;
		int x;
		int y;
		// Returns at once, doing nothing, whenever BattleScreen.integrityCheck15() is true.
		if (BattleScreen.integrityCheck15()) {
			return;
		}

		if (this.spriteActive) {
			// Resolves at frame index 16 like castSkill0. Member 1's skills act on the party or on
			// the boost flags rather than on enemies, and mp is spent only when the action is not
			// an item.
			if (this.game.animations[1].getFrameIndex() == 16) {
				if (this.skillIndex1 == 6) {
					if (this.itemIndex1 < 3) {
						this.addHp(this.itemTarget1, this.itemIndex1);
					} else {
						this.addMp(this.itemTarget1, this.itemIndex1);
					}

					this.game.log.removeElement(this.itemNames[this.itemIndex1]);
					if (this.itemTarget1 == 0) {
						this.game.updateFrontSprite();
					}

					if (this.itemTarget1 == 2) {
						this.game.updateThirdSprite();
					}
				} else {
					// Skill 2 heals the picked member by bonuses[4] + roll(1, 2), clamped at maxHp
					// + maxHpBonus in the same way as addHp.
					if (this.skillIndex1 == 2) {
						this.game.session.menu.menu.hp[this.itemTarget1] += this.game.session.menu.shop.bonuses[4] + this.game.session.menu.menu.roll(1, 2);
						if (this.game.session.menu.menu.hp[this.itemTarget1] > this.game.session.menu.menu.maxHp[this.itemTarget1] + this.game.session.menu.menu.maxHpBonus[this.itemTarget1]) {
							this.game.session.menu.menu.hp[this.itemTarget1] = this.game.session.menu.menu.maxHp[this.itemTarget1] + this.game.session.menu.menu.maxHpBonus[this.itemTarget1];
						}

						if (this.itemTarget1 == 0) {
							this.game.updateFrontSprite();
						}

						if (this.itemTarget1 == 2) {
							this.game.updateThirdSprite();
						}
					} else if (this.skillIndex1 == 3) {
						this.defenseBonus = (this.game.session.menu.menu.baseAttack[1] + this.game.session.menu.menu.bonusAttack[1]) / 100 * this.game.session.menu.shop.bonuses[5];
						// A repeat cast while boostB is on only resets boostTicksB to 3. On first
						// cast, effectFrameAlt becomes 1 if boostA is already on, else 0.
						if (!this.boostB) {
							this.boostB = true;
							this.boostTicksB = 3;
							if (this.boostA) {
								this.game.effectFrameAlt = 1;
							} else {
								this.game.effectFrameAlt = 0;
							}
						} else {
							this.boostTicksB = 3;
						}
					} else if (this.skillIndex1 == 4) {
						// Skill 4 heals member 1, and each other member still alive, by bonuses[6]
						// plus a separate roll(1, 2) per member. Each result is clamped to that
						// member's own max.
						this.game.session.menu.menu.hp[1] += this.game.session.menu.shop.bonuses[6] + this.game.session.menu.menu.roll(1, 2);
						if (this.game.session.menu.menu.hp[1] > this.game.session.menu.menu.maxHp[1] + this.game.session.menu.menu.maxHpBonus[1]) {
							this.game.session.menu.menu.hp[1] = this.game.session.menu.menu.maxHp[1] + this.game.session.menu.menu.maxHpBonus[1];
						}

						if (this.isAlive0()) {
							this.game.session.menu.menu.hp[0] += this.game.session.menu.shop.bonuses[6] + this.game.session.menu.menu.roll(1, 2);
							if (this.game.session.menu.menu.hp[0] > this.game.session.menu.menu.maxHp[0] + this.game.session.menu.menu.maxHpBonus[0]) {
								this.game.session.menu.menu.hp[0] = this.game.session.menu.menu.maxHp[0] + this.game.session.menu.menu.maxHpBonus[0];
							}
						}

						if (this.isAlive2()) {
							this.game.session.menu.menu.hp[2] += this.game.session.menu.shop.bonuses[6] + this.game.session.menu.menu.roll(1, 2);
							if (this.game.session.menu.menu.hp[2] > this.game.session.menu.menu.maxHp[2] + this.game.session.menu.menu.maxHpBonus[2]) {
								this.game.session.menu.menu.hp[2] = this.game.session.menu.menu.maxHp[2] + this.game.session.menu.menu.maxHpBonus[2];
							}
						}

						// The sprite refresh follows heroSlot1, not the list of members that were
						// healed.
						if (this.heroSlot1 == 0) {
							this.game.updateFrontSprite();
						}

						if (this.heroSlot1 == 2) {
							this.game.updateThirdSprite();
						}
					} else if (this.skillIndex1 == 5) {
						// Skill 5 mirrors skill 3, using attackBonus, bonuses[7], boostA,
						// boostTicksA and effectFrame.
						this.attackBonus = (this.game.session.menu.menu.baseAttack[1] + this.game.session.menu.menu.bonusAttack[1]) / 100 * this.game.session.menu.shop.bonuses[7];
						if (!this.boostA) {
							this.boostA = true;
							this.boostTicksA = 3;
							if (this.boostB) {
								this.game.effectFrame = 1;
							} else {
								this.game.effectFrame = 0;
							}
						} else {
							this.boostTicksA = 3;
						}
					}

					// The cost comes from stats[skillIndex1 + 2]. Example: skill 3 costs stats[5].
					this.game.session.menu.menu.mp[1] -= this.game.session.menu.shop.stats[this.skillIndex1 + 2];
				}

				this.game.images[39] = null;
				this.game.animations[3] = null;
				this.game.updateSecondSprite();
				this.spriteActive = false;
				// Heals show over the target member at damageX/damageY. Other skills use kind 3 at
				// heroSlot1, which paintAnimation draws over every living member when skillIndex1
				// is 4.
				if (this.skillIndex1 == 2) {
					x = this.damageX[this.itemTarget1];
					y = this.damageY[this.itemTarget1];
					amount = this.game.session.menu.shop.bonuses[this.skillIndex1 + 2] + this.game.session.menu.menu.roll(1, 2);
					this.startAction(x, y, amount, 2, this.itemTarget1);
				} else if (this.skillIndex1 != 4 && this.skillIndex1 == 6) {
					x = this.damageX[this.itemTarget1];
					y = this.damageY[this.itemTarget1];
					amount = this.healAmounts[this.itemIndex1];
					this.startAction(x, y, amount, 2, this.itemTarget1);
				} else {
					x = this.game.unitX[this.heroSlot1];
					y = this.game.unitY[this.heroSlot1];
					amount = this.game.session.menu.shop.bonuses[this.skillIndex1 + 2] + this.game.session.menu.menu.roll(1, 2);
					this.startAction(x, y, amount, 3, this.heroSlot1);
				}
			}
		} else {
			// Setup half: no retarget and no hit roll. hit1 is cleared, so paintAnimation never
			// shows a miss for member 1's actions.
			this.hit1 = false;
			this.portraitFrame1 = 1;
			this.game.images[12] = null;
			this.game.animations[1] = null;
			try {
				this.game.images[12] = Image.createImage("/person/lmy_sf.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.game.animations[1] = new Sprite2(this.game.images[12], 42, 60);
			// Sixteen entries that play frames 1 to 4 twice, two ticks each.
			int[] castFrames = {1, 1, 2, 2, 3, 3, 4, 4, 1, 1, 2, 2, 3, 3, 4, 4};
			this.game.animations[1].setFrames(castFrames);
			this.game.animations[1].setPosition(182, 111);
			this.game.images[39] = null;
			this.game.animations[3] = null;
			this.spriteActive = true;
			int x0;
			int y0;
			int x1;
			int y1;
			int x2;
			int y2;
			int[] frames;
			// Effects sit at fixed spots per target rather than per enemy kind. Skill 2 and the
			// item place by the party member in itemTarget1, the other skills by heroSlot1. Each
			// skill case returns right after loading.
			switch (this.skillIndex1) {
				case 2:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 7, 7};
					x0 = 118;
					y0 = 26;
					x1 = 159;
					y1 = 57;
					x2 = 119;
					y2 = 96;

					this.loadEffect("/skill/qxz.png", 91, 126, frames, this.itemTarget1, x0, y0, x1, y1, x2, y2);
					return;
				case 3:
					frames = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
					x0 = 130;
					y0 = 52;
					x1 = 168;
					y1 = 84;
					x2 = 130;
					y2 = 122;

					this.loadEffect("/skill/fzsh.png", 76, 87, frames, this.heroSlot1, x0, y0, x1, y1, x2, y2);
					return;
				case 4:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					x0 = 117;
					y0 = 38;
					x1 = 156;
					y1 = 70;
					x2 = 117;
					y2 = 108;

					this.loadEffect("/skill/hnbc.png", 96, 101, frames, this.heroSlot1, x0, y0, x1, y1, x2, y2);
					return;
				case 5:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					x0 = 135;
					y0 = 88;
					x1 = 173;
					y1 = 120;
					x2 = 135;
					y2 = 158;

					this.loadEffect("/skill/fzzf.png", 64, 55, frames, this.heroSlot1, x0, y0, x1, y1, x2, y2);
					return;
				case 6:
					this.loadEffect("/action/zybf.png", 78, 59, new int[]{1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, this.itemTarget1, 134, 82, 173, 116, 134, 150);
			}
		}
	}

	// party member 2 uses a skill or an item
	public final void castSkill2() {
		int amount;
		int x;
		int y;
		int[] frames;
		// Same cycle as castSkill0 but for member 2, with table offset +6 and roll(2, 3). After
		// queuing, it sets actionState to 5, which paintAnimation treats as member 2's turn.
		if (this.spriteActive) {
			if (this.game.animations[2].getFrameIndex() == 16) {
				if (this.skillIndex2 == 6) {
					if (this.itemIndex2 < 3) {
						this.addHp(this.itemTarget2, this.itemIndex2);
					} else {
						this.addMp(this.itemTarget2, this.itemIndex2);
					}

					this.game.log.removeElement(this.itemNames[this.itemIndex2]);
					if (this.itemTarget2 == 0) {
						this.game.updateFrontSprite();
					}

					if (this.itemTarget2 == 1) {
						this.game.updateSecondSprite();
					}
				} else {
					this.game.session.menu.menu.mp[2] -= this.game.session.menu.shop.stats[this.skillIndex2 + 6];
				}

				this.game.images[39] = null;
				this.game.animations[3] = null;
				this.game.updateThirdSprite();
				this.spriteActive = false;
				if (this.skillIndex2 > 3 && this.skillIndex2 != 6) {
					amount = this.game.session.menu.shop.bonuses[this.skillIndex2 + 6] + this.game.session.menu.menu.roll(2, 3);
					this.startAction(this.game.unitX[this.heroSlot2], this.game.unitY[this.heroSlot2], amount, 5, this.heroSlot2);
				} else if (this.skillIndex2 == 6) {
					x = this.damageX[this.itemTarget2];
					y = this.damageY[this.itemTarget2];
					amount = this.healAmounts[this.itemIndex2];
					this.startAction(x, y, amount, 2, this.itemTarget2);
				} else {
					x = this.game.unitX[this.heroSlot2];
					y = this.game.unitY[this.heroSlot2];
					amount = this.game.session.menu.shop.bonuses[this.skillIndex2 + 6] + this.game.session.menu.menu.roll(2, 3);
					this.startAction(x, y, amount, 1, this.heroSlot2);
				}

				this.actionState = 5;
			}
		} else {
			// Setup: retarget, then a 16-entry sequence that plays frames 1 to 5 and then repeats
			// frames 3 to 5.
			this.heroSlot2 = this.nextSlot(this.heroSlot2);
			this.portraitFrame2 = 1;
			this.game.images[13] = null;
			this.game.animations[2] = null;
			try {
				this.game.images[13] = Image.createImage("/person/xwf_sf.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.game.animations[2] = new Sprite2(this.game.images[13], 46, 55);
			frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5};
			this.game.animations[2].setFrames(frames);
			this.game.animations[2].setPosition(140, 154);
			this.game.images[39] = null;
			this.game.animations[3] = null;
			this.spriteActive = true;
			// On a hit, skills 2 and 3 shake the one target (-6 and -7) and skills 4 and 5 shake
			// every unit. Case 6 places the item effect by itemTarget2.
			switch (this.skillIndex2) {
				case 2:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 7, 7, 7};
					switch (this.game.units[this.heroSlot2].kind) {
						case 0:
							this.fxX = 0;
							this.fxY = 127;
							break;
						case 1:
						case 2:
						case 4:
						case 5:
							this.fxX = 43;
							this.fxY = 139;
							this.fxOffX = 5;
							this.fxX2 = 177;
							this.fxOffX2 = 5;
							this.fxY2 = 107;
							break;
						case 3:
							this.fxX = 52;
							this.fxY = 135;
							this.fxOffX = 14;
							this.fxX2 = 173;
							this.fxOffX2 = 14;
							this.fxY2 = 103;
							break;
						case 6:
						case 7:
							this.fxX = 48;
							this.fxY = 139;
							this.fxOffX = 10;
							this.fxX2 = 177;
							this.fxOffX2 = 10;
							this.fxY2 = 107;
							break;
						case 8:
							this.fxX = 47;
							this.fxY = 119;
							break;
						case 9:
							this.fxX = 38;
							this.fxY = 122;
					}

					this.loadEffect("/skill/ldz.png", 64, 32, frames, this.heroSlot2, this.fxX, this.fxY, this.fxOffX, this.fxX2, this.fxOffX2, this.fxY2);
					if (this.rollHitChance() != 0) {
						this.hit2 = false;
						this.game.units[this.heroSlot2].startShake(-6);
					} else {
						this.hit2 = true;
					}
					break;
				case 3:
					frames = new int[]{1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};

					switch (this.game.units[this.heroSlot2].kind) {
						case 0:
							this.fxX = 0;
							this.fxY = 110;
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							this.fxX = 33;
							this.fxY = 111;
							this.fxOffX = -5;
							this.fxX2 = 149;
							this.fxOffX2 = -5;
							this.fxY2 = 79;
							break;
						case 8:
							this.fxX = 31;
							this.fxY = 106;
							break;
						case 9:
							this.fxX = 25;
							this.fxY = 106;
					}

					this.loadEffect("/skill/xfc.png", 96, 65, frames, this.heroSlot2, this.fxX, this.fxY, this.fxOffX, this.fxX2, this.fxOffX2, this.fxY2);
					if (this.rollHitChance() != 0) {
						this.hit2 = false;
						this.game.units[this.heroSlot2].startShake(-7);
					} else {
						this.hit2 = true;
					}
					break;
				case 4:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					switch (this.game.units[this.heroSlot2].kind) {
						case 0:
							this.fxX = 21;
							this.fxY = 80;
							break;
						case 1:
						case 2:
						case 4:
						case 5:
						case 6:
						case 7:
							this.fxX = 61;
							this.fxY = 93;
							this.fxOffX = 21;
							this.fxX2 = 131;
							this.fxOffX2 = 21;
							this.fxY2 = 61;
							break;
						case 3:
							this.fxX = 66;
							this.fxY = 75;
							this.fxOffX = 28;
							this.fxX2 = 113;
							this.fxOffX2 = 28;
							this.fxY2 = 43;
							break;
						case 8:
							this.fxX = 60;
							this.fxY = 75;
							break;
						case 9:
							this.fxX = 55;
							this.fxY = 75;
					}

					this.loadEffect("/skill/xfz.png", 96, 96, frames, this.heroSlot2, this.fxX, this.fxY, this.fxOffX, this.fxX2, this.fxOffX2, this.fxY2);
					if (this.rollHitChance() != 0) {
						this.hit2 = false;
					} else {
						this.hit2 = true;
					}

					if (!this.hit2) {
						for (int index = 0; index < this.game.units.length; ++index) {
							this.game.units[index].startShake(-6);
						}
					}
					break;
				case 5:
					frames = new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
					switch (this.game.units[this.heroSlot2].kind) {
						case 0:
							this.fxX = 16;
							this.fxY = 29;
							break;
						case 1:
						case 2:
						case 4:
						case 5:
						case 7:
							this.fxX = 57;
							this.fxY = 21;
							this.fxOffX = 20;
							this.fxX2 = 59;
							this.fxOffX2 = 20;
							this.fxY2 = -11;
							break;
						case 3:
							this.fxX = 65;
							this.fxY = 21;
							this.fxOffX = 27;
							this.fxX2 = 59;
							this.fxOffX2 = 27;
							this.fxY2 = -11;
							break;
						case 6:
							this.fxX = 65;
							this.fxY = 21;
							this.fxOffX = 27;
							this.fxX2 = 59;
							this.fxOffX2 = 27;
							this.fxY2 = -11;
							break;
						case 8:
							this.fxX = 62;
							this.fxY = 21;
							break;
						case 9:
							this.fxX = 53;
							this.fxY = 21;
					}

					this.loadEffect("/skill/ltbj.png", 47, 150, frames, this.heroSlot2, this.fxX, this.fxY, this.fxOffX, this.fxX2, this.fxOffX2, this.fxY2);
					if (this.rollHitChance() != 0) {
						this.hit2 = false;
					} else {
						this.hit2 = true;
					}

					if (!this.hit2) {
						for (int index = 0; index < this.game.units.length; ++index) {
							this.game.units[index].startShake(-6);
						}
					}
					break;
				case 6:
					this.loadEffect("/action/zybf.png", 78, 59, new int[]{1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, this.itemTarget2, 134, 82, 173, 116, 134, 150);
			}
		}
	}

	// moves the target to another living enemy if the chosen one is gone
	private int nextSlot(int slot) {
		// A living slot is kept. A dead slot tries the others in rotation 0, 1, 2 wrapping around:
		// for example, a dead slot 1 moves to 2, or else to 0. With no enemy alive, or a slot
		// outside 0 to 2, the slot comes back unchanged.
		switch (slot) {
			case 0:
				if (!this.game.hasFrontAlive()) {
					if (this.game.hasSecondAlive()) {
						slot = 1;
					} else if (this.game.hasThirdAlive()) {
						slot = 2;
					}
				}
				break;
			case 1:
				if (!this.game.hasSecondAlive()) {
					if (this.game.hasThirdAlive()) {
						slot = 2;
					} else if (this.game.hasFrontAlive()) {
						slot = 0;
					}
				}
				break;
			case 2:
				if (!this.game.hasThirdAlive()) {
					if (this.game.hasFrontAlive()) {
						slot = 0;
					} else if (this.game.hasSecondAlive()) {
						slot = 1;
					}
				}
				break;
		}

		return slot;
	}

	// load a skill effect and place it at the position for the given slot
	private void loadEffect(String path, int frameWidth, int frameHeight, int[] frames, int slot, int x0, int y0, int x1, int y1, int x2, int y2) {
		// Fills images[39] and animations[3], which the cast methods clear once the action
		// resolves. Only slots 0, 1 and 2 get a setPosition call. A failed load prints the trace,
		// and the sprite is still built from whatever images[39] then holds.
		try {
			this.game.images[39] = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.game.animations[3] = new Sprite2(this.game.images[39], frameWidth, frameHeight);
		this.game.animations[3].setFrames(frames);
		if (slot == 0) {
			this.game.animations[3].setPosition(x0, y0);
		}

		if (slot == 1) {
			this.game.animations[3].setPosition(x1, y1);
		}

		if (slot == 2) {
			this.game.animations[3].setPosition(x2, y2);
		}
	}

	// entries hold name and count in turns
	final String selectedName() {
		// entries must hold an even count, with the names at even indexes. Example: [A, "2", B,
		// "1"] gives {A, B}. listCursor must be below entries.size() / 2.
		String[] names = new String[this.entries.size() / 2];

		for (int index = 0; index < this.entries.size(); ++index) {
			if (index % 2 == 0) {
				names[index / 2] = this.entries.elementAt(index).toString();
			}
		}

		return names[this.listCursor];
	}

	final int indexOfItem(String name) {
		// Returns the last itemNames index whose name ends with the given string, and 0 when none
		// matches, which looks the same as a match on item 0.
		int found = 0;

		for (int index = 0; index < this.itemNames.length; ++index) {
			if (this.itemNames[index].endsWith(name)) {
				found = index;
			}
		}

		return found;
	}

	// draws the item menu
	public final void paint(Graphics graphics) {
		// The panel images are always drawn. With an empty list, images[38] is drawn in place of
		// the rows.
		graphics.drawImage(this.game.images[25], 35, 255, 20);
		graphics.drawImage(this.game.images[17], 35, 297, 20);
		graphics.drawImage(this.game.images[18], 178, 297, 20);
		graphics.drawImage(this.game.images[19], 69, 297, 20);
		Image[] icons = {this.game.images[26], this.game.images[27], this.game.images[28], this.game.images[29], this.game.images[30], this.game.images[31]};
		int index;
		if (this.entries.size() == 0) {
			graphics.drawImage(this.game.images[38], 63, 268, 20);
		} else {
			// listCursor 0 to 2 is the left column and 3 to 5 the right, with rows 14 px apart.
			// Any other value keeps the last position.
			switch (this.listCursor) {
				case 0:
					this.iconX = 4;
					this.iconY = 165;
					break;
				case 1:
					this.iconX = 4;
					this.iconY = 179;
					break;
				case 2:
					this.iconX = 4;
					this.iconY = 193;
					break;
				case 3:
					this.iconX = 91;
					this.iconY = 165;
					break;
				case 4:
					this.iconX = 91;
					this.iconY = 179;
					break;
				case 5:
					this.iconX = 91;
					this.iconY = 193;
			}

			// Shows the restore amount of the highlighted item at (143, 299), with images[34] for
			// hp items (index below 3) and images[35] for mp items.
			for (index = 0; index < this.healAmounts.length; ++index) {
				if (this.itemNames[index].endsWith(this.selectedName())) {
					this.game.drawNumber(graphics, this.game.images[32], this.healAmounts[index], 143, 299, 7, 10);
					if (index < 3) {
						graphics.drawImage(this.game.images[34], 90, 297, 20);
					} else {
						graphics.drawImage(this.game.images[35], 90, 297, 20);
					}
				}
			}

			// Example: listCursor 0 puts the cursor at (36, 258).
			graphics.drawImage(this.game.images[22], this.iconX + 32, this.iconY + 93, 20);
			// Each name draws a box plus the icon of the item its text ends with, and each count
			// is parsed and drawn beside it. Pairs 0 to 2 fill the left column and later pairs the
			// right, 14 px per row. Example: the name at index 6 and its count at index 7 both
			// land on the right column's first row, at y 257.
			for (index = 0; index < this.entries.size(); ++index) {
				if (index % 2 == 0) {
					for (int item = 0; item < this.itemNames.length; ++item) {
						if (this.entries.elementAt(index).toString().endsWith(this.itemNames[item])) {
							if (index < 6) {
								graphics.drawImage(this.game.images[33], 95, 257 + 14 * (index / 2), 20);
								graphics.drawImage(icons[item], 56, 255 + 14 * (index / 2), 20);
							} else {
								graphics.drawImage(this.game.images[33], 182, 257 + 14 * (index / 2 - 3), 20);
								graphics.drawImage(icons[item], 143, 255 + 14 * (index / 2 - 3), 20);
							}
						}
					}
				} else if (index < 6) {
					// Integer.parseInt throws NumberFormatException if a count entry is not a
					// plain integer.
					this.game.drawNumber(graphics, this.game.images[32], Integer.parseInt(this.entries.elementAt(index).toString()), 111, 257 + 14 * ((index - 1) / 2), 7, 10);
				} else {
					this.game.drawNumber(graphics, this.game.images[32], Integer.parseInt(this.entries.elementAt(index).toString()), 198, 257 + 14 * ((index - 1) / 2 - 3), 7, 10);
				}
			}

		}
	}

	// check if hero 0 is alive
	public final boolean isAlive0() {
		// Reads party hp from the session, not from game.units, which are the units attacks
		// damage.
		return this.game.session.menu.menu.hp[0] > 0;
	}

	// check if hero 1 is alive
	public final boolean isAlive1() {
		// Reports member 1 as down whenever BattleScreen.integrityCheck1() is true.
		if (BattleScreen.integrityCheck1()) {
			return false;
		}

		return this.game.session.menu.menu.hp[1] > 0;
	}

	// check if hero 2 is alive
	public final boolean isAlive2() {
		return this.game.session.menu.menu.hp[2] > 0;
	}

	public final void commitAction() {
		// Records the command for member state, then points the arrow at the next living member.
		// When no member is left, or after member 2, game.phase becomes 1. Example: member 0
		// commits while member 1 is dead and member 2 is alive, so state becomes 2 and the arrow
		// moves to (115, 84).
		switch (this.state) {
			case 0:
				this.skillIndex0 = this.actionType;
				if (this.skillIndex0 == 6) {
					this.itemTarget0 = this.pickedHero;
				} else {
					this.heroSlot0 = this.pickedHero;
				}

				if (this.isAlive1()) {
					this.arrowX = 154;
					this.arrowY = 53;
					this.state = 1;
				} else if (this.isAlive2()) {
					this.arrowX = 115;
					this.arrowY = 84;
					this.state = 2;
				} else {
					this.game.phase = 1;
				}

				// confirmCode 4 replaces the skill with 0 and sets escaping0. The target stored above
				// is kept.
				if (this.confirmCode == 4) {
					this.skillIndex0 = 0;
					this.escaping0 = true;
				}
				break;
			case 1:
				this.skillIndex1 = this.actionType;
				if (this.isAlive2()) {
					this.arrowX = 115;
					this.arrowY = 84;
					this.state = 2;
				} else {
					this.game.phase = 1;
				}

				// Member 1's items and skill 2 target a party member, so pickedHero goes to
				// itemTarget1; other skills target an enemy.
				if (this.skillIndex1 != 6 && this.skillIndex1 != 2) {
					this.heroSlot1 = this.pickedHero;
				} else {
					this.itemTarget1 = this.pickedHero;
				}

				if (this.confirmCode == 4) {
					this.skillIndex1 = 0;
					this.escaping1 = true;
				}
				break;
			case 2:
				this.skillIndex2 = this.actionType;
				if (this.skillIndex2 == 6) {
					this.itemTarget2 = this.pickedHero;
				} else {
					this.heroSlot2 = this.pickedHero;
				}

				this.game.phase = 1;
				if (this.confirmCode == 4) {
					this.skillIndex2 = 0;
					this.escaping2 = true;
				}
		}

		this.cursorX = 4;
		this.cursorY = 167;
		this.confirmCode = 0;
		this.confirmCode = 0;
		// The default target for the next member is the first living enemy, checked front, third,
		// then second. With no enemy alive, pickedHero keeps its value.
		if (this.game.hasFrontAlive()) {
			this.pickedHero = 0;
		} else if (this.game.hasThirdAlive()) {
			this.pickedHero = 2;
		} else if (this.game.hasSecondAlive()) {
			this.pickedHero = 1;
		}

	}

	// draws battle animations and hp changes
	public final void paintAnimation(Graphics graphics) {
		// Called once per frame. Each call advances frameTick and bobOffset, and from the 7th call
		// on animTick2 counts too. On the 13th call the action resolves instead of drawing: hp is
		// lowered according to kind, dead units are marked, animating ends and actionState moves
		// on. Calls 1 to 12 draw the number or the miss image.
		if (this.animating) {
			boolean done = false;
			++this.frameTick;
			if (this.frameTick % 2 == 0) {
				this.bobOffset -= 2;
			} else {
				++this.bobOffset;
			}

			int index;
			if (this.frameTick > 6) {
				++this.animTick2;
				if (this.animTick2 > 6) {
					this.animTick2 = 0;
					// Kind 1 lowers the single unit in targetIndex, and only when the acting
					// member's hit flag is clear. actionState 2 and 5 both mean member 2.
					if (this.actionKind == 1) {
						if (this.actionState == 0) {
							if (!this.hit0) {
								if (this.boostA) {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage + this.attackBonus;
								} else {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage;
								}

								this.endBattle();
							}
						} else if (this.actionState == 1) {
							if (!this.hit1) {
								if (this.boostA) {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage + this.attackBonus;
								} else {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage;
								}

								this.endBattle();
							}
						} else if (this.actionState == 5 || this.actionState == 2) {
							if (!this.hit2) {
								if (this.boostA) {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage + this.attackBonus;
								} else {
									index = this.targetIndex;
									this.game.units[index].hp -= this.damage;
								}

								this.endBattle();
							}
						}
					} else if (this.actionKind != 2) {
						// Kinds 3 and 5 damage every living enemy only for member 0 (actionState
						// 0) or member 2 (actionState 5). Member 1's kind 3 applies nothing here,
						// because castSkill1 already applied its effect.
						if (this.actionState == 0) {
							if (!this.hit0) {
								this.damageAllEnemies();
							}
						} else if (this.actionState == 5 && !this.hit2) {
							this.damageAllEnemies();
						}
					}

					// Marks every unit at 0 hp or below as dead.
					for (index = 0; index < this.game.units.length; ++index) {
						if (this.game.units[index].hp <= 0) {
							this.game.units[index].fading = true;
						}
					}

					// done is set for every kind, so heals (kind 2) also finish here after their
					// float.
					done = true;
				}

				if (done) {
					this.bobOffset = 0;
					this.frameTick = 0;
					this.animating = false;
					// Example: member 0 finishes while member 1 is dead and member 2 is alive, so
					// actionState becomes 4. States 3, 4 and 5 stay as they are.
					if (this.actionState == 0) {
						if (this.isAlive1()) {
							this.actionState = 3;
						} else if (this.isAlive2()) {
							this.actionState = 4;
						} else {
							this.actionState = 5;
						}
					} else if (this.actionState == 1) {
						if (this.isAlive2()) {
							this.actionState = 4;
						} else {
							this.actionState = 5;
						}
					} else if (this.actionState == 2) {
						this.actionState = 5;
					}

					return;
				}
			}

			// Kinds 3 and 5 draw one figure per living party member (member 1's skill 4) or per
			// living enemy. Kinds 1 and 2 draw one figure at targetX/targetY.
			if (this.actionKind != 1 && this.actionKind != 2) {
				if (this.actionKind == 3 && this.skillIndex1 == 4) {
					if (this.isAlive0()) {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.damageX[0], this.damageY[0] + this.bobOffset, 7, 10);
					}

					if (this.isAlive1()) {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.damageX[1], this.damageY[1] + this.bobOffset, 7, 10);
					}

					if (this.isAlive2()) {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.damageX[2], this.damageY[2] + this.bobOffset, 7, 10);
					}
				} else if (this.actionState == 0) {
					if (!this.hit0) {
						this.drawEnemyNumbers(graphics);
					} else {
						if (this.game.hasFrontAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[0], this.game.shadowY[0] + this.bobOffset, 20);
						}

						if (this.game.hasSecondAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[1], this.game.shadowY[1] + this.bobOffset, 20);
						}

						if (this.game.hasThirdAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[2], this.game.shadowY[2] + this.bobOffset, 20);
						}
					}
				} else if (this.actionState == 5) {
					if (!this.hit2) {
						this.drawEnemyNumbers(graphics);
					} else {
						if (this.game.hasFrontAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[0], this.game.shadowY[0] + this.bobOffset, 20);
						}

						if (this.game.hasSecondAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[1], this.game.shadowY[1] + this.bobOffset, 20);
						}

						if (this.game.hasThirdAlive()) {
							graphics.drawImage(this.game.images[43], this.game.shadowX[2], this.game.shadowY[2] + this.bobOffset, 20);
						}
					}
				}
			} else if (this.actionState == 0) {
				if (!this.hit0) {
					if (this.boostA) {
						index = this.damage + this.attackBonus;
						// images[44] replaces images[40] while criticalHit is set in the session
						// menu.
						if (this.game.session.menu.menu.criticalHit) {
							this.game.drawNumber(graphics, this.game.images[44], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						} else {
							this.game.drawNumber(graphics, this.game.images[40], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						}
					} else if (this.game.session.menu.menu.criticalHit) {
						this.game.drawNumber(graphics, this.game.images[44], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					} else {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					}
				} else {
					// A miss draws images[43] over the target enemy's shadow position, floating
					// with bobOffset.
					graphics.drawImage(this.game.images[43], this.game.shadowX[this.heroSlot0], this.game.shadowY[this.heroSlot0] + this.bobOffset, 20);
				}
			} else if (this.actionState == 1) {
				if (!this.hit1) {
					if (this.boostA) {
						index = this.damage + this.attackBonus;
						if (this.game.session.menu.menu.criticalHit) {
							this.game.drawNumber(graphics, this.game.images[44], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						} else {
							this.game.drawNumber(graphics, this.game.images[40], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						}
					} else if (this.game.session.menu.menu.criticalHit) {
						this.game.drawNumber(graphics, this.game.images[44], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					} else {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					}
				} else {
					graphics.drawImage(this.game.images[43], this.game.shadowX[this.heroSlot1], this.game.shadowY[this.heroSlot1] + this.bobOffset, 20);
				}
			} else if (this.actionState == 5 || this.actionState == 2) {
				if (!this.hit2) {
					if (this.boostA) {
						index = this.damage + this.attackBonus;
						if (this.game.session.menu.menu.criticalHit) {
							this.game.drawNumber(graphics, this.game.images[44], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						} else {
							this.game.drawNumber(graphics, this.game.images[40], index, this.targetX, this.targetY + this.bobOffset, 7, 10);
						}
					} else if (this.game.session.menu.menu.criticalHit) {
						this.game.drawNumber(graphics, this.game.images[44], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					} else {
						this.game.drawNumber(graphics, this.game.images[40], this.damage, this.targetX, this.targetY + this.bobOffset, 7, 10);
					}
				} else {
					graphics.drawImage(this.game.images[43], this.game.shadowX[this.heroSlot2], this.game.shadowY[this.heroSlot2] + this.bobOffset, 20);
				}
			}

		}
	}

	/**
	 * Draws the same figure over each living enemy at unitX/unitY, adding attackBonus while
	 * boostA is on.
	 */
	private void drawEnemyNumbers(Graphics graphics) {
		// Each figure uses images[44] when criticalHit is set and images[40] otherwise, and floats
		// with bobOffset like the single-target number.
		if (this.game.hasFrontAlive()) {
			if (this.boostA) {
				if (this.game.session.menu.menu.criticalHit) {
					this.game.drawNumber(graphics, this.game.images[44], this.damage + this.attackBonus, this.game.unitX[0], this.game.unitY[0] + this.bobOffset, 7, 10);
				} else {
					this.game.drawNumber(graphics, this.game.images[40], this.damage + this.attackBonus, this.game.unitX[0], this.game.unitY[0] + this.bobOffset, 7, 10);
				}
			} else if (this.game.session.menu.menu.criticalHit) {
				this.game.drawNumber(graphics, this.game.images[44], this.damage, this.game.unitX[0], this.game.unitY[0] + this.bobOffset, 7, 10);
			} else {
				this.game.drawNumber(graphics, this.game.images[40], this.damage, this.game.unitX[0], this.game.unitY[0] + this.bobOffset, 7, 10);
			}
		}

		if (this.game.hasSecondAlive()) {
			if (this.boostA) {
				if (this.game.session.menu.menu.criticalHit) {
					this.game.drawNumber(graphics, this.game.images[44], this.damage + this.attackBonus, this.game.unitX[1], this.game.unitY[1] + this.bobOffset, 7, 10);
				} else {
					this.game.drawNumber(graphics, this.game.images[40], this.damage + this.attackBonus, this.game.unitX[1], this.game.unitY[1] + this.bobOffset, 7, 10);
				}
			} else if (this.game.session.menu.menu.criticalHit) {
				this.game.drawNumber(graphics, this.game.images[44], this.damage, this.game.unitX[1], this.game.unitY[1] + this.bobOffset, 7, 10);
			} else {
				this.game.drawNumber(graphics, this.game.images[40], this.damage, this.game.unitX[1], this.game.unitY[1] + this.bobOffset, 7, 10);
			}
		}

		if (this.game.hasThirdAlive()) {
			if (this.boostA) {
				if (this.game.session.menu.menu.criticalHit) {
					this.game.drawNumber(graphics, this.game.images[44], this.damage + this.attackBonus, this.game.unitX[2], this.game.unitY[2] + this.bobOffset, 7, 10);
				} else {
					this.game.drawNumber(graphics, this.game.images[40], this.damage + this.attackBonus, this.game.unitX[2], this.game.unitY[2] + this.bobOffset, 7, 10);
				}
			} else if (this.game.session.menu.menu.criticalHit) {
				this.game.drawNumber(graphics, this.game.images[44], this.damage, this.game.unitX[2], this.game.unitY[2] + this.bobOffset, 7, 10);
			} else {
				this.game.drawNumber(graphics, this.game.images[40], this.damage, this.game.unitX[2], this.game.unitY[2] + this.bobOffset, 7, 10);
			}
		}

	}

	// once no enemy is left, switches the living heroes to their end pose and ends the battle
	private void endBattle() {
		// Acts only once no enemy is alive, and only once per battle because of finished. Each
		// living member gets a two-frame pose with every frame held four ticks; then "ha" plays
		// through GameMidlet.playMusic().
		if (!this.game.hasFrontAlive() && !this.game.hasSecondAlive() && !this.game.hasThirdAlive()) {
			if (!this.finished) {
				int[] frames;
				if (this.isAlive0()) {
					if (this.isAlive0()) {
						this.portraitFrame0 = 0;
					}

					this.game.images[11] = null;
					this.game.animations[0] = null;

					try {
						this.game.images[11] = Image.createImage("/person/xl_sl.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The victory pose cells are 56 x 57 for member 0, 42 x 60 for member 1 and 46
					// x 84 for member 2.
					this.game.animations[0] = new Sprite2(this.game.images[11], 56, 57);
					frames = new int[]{1, 1, 1, 1, 2, 2, 2, 2};
					this.game.animations[0].setFrames(frames);
					this.game.animations[0].setPosition(128, 82);
				}

				if (this.isAlive1()) {
					if (this.isAlive1()) {
						this.portraitFrame1 = 0;
					}

					this.game.images[12] = null;
					this.game.animations[1] = null;

					try {
						this.game.images[12] = Image.createImage("/person/lmy_sl.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.game.animations[1] = new Sprite2(this.game.images[12], 42, 60);
					frames = new int[]{1, 1, 1, 1, 2, 2, 2, 2};
					this.game.animations[1].setFrames(frames);
					this.game.animations[1].setPosition(182, 111);
				}

				if (this.isAlive2()) {
					if (this.isAlive2()) {
						this.portraitFrame2 = 0;
					}

					this.game.images[13] = null;
					this.game.animations[2] = null;

					try {
						this.game.images[13] = Image.createImage("/person/xwf_sl.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					frames = new int[]{1, 1, 1, 1, 2, 2, 2, 2};
					this.game.animations[2] = new Sprite2(this.game.images[13], 46, 84);
					this.game.animations[2].setFrames(frames);
					this.game.animations[2].setPosition(140, 125);
				}

				// finished is set even if a pose image failed to load, so later calls skip this
				// whole block.
				this.finished = true;
				this.game.session.midlet.playMusic("ha", false);
				GameMidlet.playMusic();
			}
		}
	}

	private void damageAllEnemies() {
		// The alive checks skip enemies already at 0 hp or below, so their hp is not lowered
		// further. Example: damage 40 and attackBonus 60 with boostA on take 100 from each living
		// enemy. endBattle then checks whether the fight is over.
		if (this.boostA) {
			if (this.game.hasFrontAlive()) {
				this.game.units[0].hp -= this.damage + this.attackBonus;
			}

			if (this.game.hasSecondAlive()) {
				this.game.units[1].hp -= this.damage + this.attackBonus;
			}

			if (this.game.hasThirdAlive()) {
				this.game.units[2].hp -= this.damage + this.attackBonus;
			}
		} else {
			if (this.game.hasFrontAlive()) {
				this.game.units[0].hp -= this.damage;
			}

			if (this.game.hasSecondAlive()) {
				this.game.units[1].hp -= this.damage;
			}

			if (this.game.hasThirdAlive()) {
				this.game.units[2].hp -= this.damage;
			}
		}

		this.endBattle();
	}

}
