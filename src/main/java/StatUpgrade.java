/*
 * Keeps levels, level progress and combat stats for three heroes in parallel arrays indexed 0 to
 * 2, plus a gold amount. levelUp recomputes a hero's base values from its level. restore adds to
 * current hp or mp under the cap. render draws the selected hero's panel through the owner's
 * number drawing, and roll and defense give the numbers a battle asks for. In this class the bonus
 * arrays are only read, so each shown stat is the base array plus its bonus array.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Stats for three heroes, indexed 0 to 2. Each shown stat is a base part set by level plus a bonus
 * part. hp and mp hold current amounts capped at base + bonus.
 */
public final class StatUpgrade {

	UiManager owner;

	/**
	 * Hero index shown by render, 0 to 2; it also picks image 5 + selected.
	 */
	int selected = 0;
	int[] levels;
	/**
	 * Progress toward the next level; render fills its bar in proportion to capacity.
	 */
	int[] progress;

	int gold = 500;

	public StatUpgrade(UiManager menu)
	{
		this.owner = menu;
		this.levels = new int[3];
		this.progress = new int[3];
		this.capacity = new int[3];
		this.hp = new int[3];
		this.maxHp = new int[3];
		this.mp = new int[3];
		this.maxMp = new int[3];
		this.spirit = new int[3];
		this.baseAttack = new int[3];
		this.baseDefense = new int[3];
		this.baseRate = new int[3];
		this.baseChance = new int[3];
		this.maxHpBonus = new int[3];
		this.maxMpBonus = new int[3];
		this.bonusAttack = new int[3];
		this.bonusDefense = new int[3];
		this.bonusRate = new int[3];
		this.bonusChance = new int[3];
		// Every index of capacity, hp, maxHp, mp, maxMp and baseAttack is set again below. Only
		// levels, progress, spirit, baseRate (75) and baseChance (1, a 1 in 100 crit chance in
		// roll) keep the loop's values.
		for (int i = 0; i < 3; i++)
		{
			this.levels[i] = 1;
			this.progress[i] = 0;
			this.capacity[i] = 100;
			this.spirit[i] = 0;
			this.baseRate[i] = 75;
			this.baseChance[i] = 1;
			this.hp[i] = 11111;
			this.maxHp[i] = 11111;
			this.mp[i] = 9999;
			this.maxMp[i] = 9999;
			this.baseAttack[i] = 99999;
		}
		// These starting numbers equal the levelUp formulas at level 1, e.g. hero 0 gets 130 + 35
		// = 165 hp and 24 + 4 = 28 attack, so the first level-up continues the same curve.
		this.capacity[0] = 280;
		this.hp[0] = 165;
		this.maxHp[0] = 165;
		this.mp[0] = 168;
		this.maxMp[0] = 168;
		this.baseAttack[0] = 28;
		this.baseDefense[0] = 23;
		this.capacity[1] = 260;
		this.hp[1] = 158;
		this.maxHp[1] = 158;
		this.mp[1] = 174;
		this.maxMp[1] = 174;
		this.baseAttack[1] = 26;
		this.baseDefense[1] = 21;
		this.capacity[2] = 275;
		this.hp[2] = 168;
		this.maxHp[2] = 168;
		this.mp[2] = 166;
		this.maxMp[2] = 166;
		this.baseAttack[2] = 32;
		this.baseDefense[2] = 27;
	}

	int[] capacity;
	int[] hp;
	int[] maxHp;
	int[] mp;
	int[] maxMp;
	int[] spirit;
	int[] baseAttack;
	int[] baseDefense;
	int[] baseRate;
	int[] baseChance;
	/**
	 * The bonus arrays start at 0, as Java fills new int arrays with zeros.
	 */
	int[] maxHpBonus;
	int[] maxMpBonus;
	int[] bonusAttack;
	int[] bonusDefense;
	int[] bonusRate;
	int[] bonusChance;
	/**
	 * Set on every roll call; true when that roll was a critical hit.
	 */
	boolean criticalHit;

	/**
	 * Here heroNumber is 1-based (1 to 3), unlike the 0-based index used elsewhere. Levels stop at
	 * 30. Progress restarts at 0 and both current amounts are refilled to their new maximum.
	 */
	public final void levelUp(int heroNumber)
	{
		// heroNumber must be 1 to 3, since heroNumber - 1 indexes the arrays.
		if (this.levels[(heroNumber - 1)] >= 30)
			return;
		if (heroNumber == 1)
		{
			// Example for hero 1 from level 1 to 2: capacity 560, max hp 200, max mp 186, attack
			// 32, defense 26, with hp and mp refilled to max plus bonus.
			this.levels[0] += 1;
			this.capacity[0] = (280 * this.levels[0]);
			this.progress[0] = 0;
			this.maxHp[0] = (130 + 35 * this.levels[0]);
			this.hp[0] = (this.maxHp[0] + this.maxHpBonus[0]);
			this.maxMp[0] = (150 + 18 * this.levels[0]);
			this.mp[0] = (this.maxMp[0] + this.maxMpBonus[0]);
			this.baseAttack[0] = (24 + 4 * this.levels[0]);
			this.baseDefense[0] = (20 + 3 * this.levels[0]);
		}
		else if (heroNumber == 2)
		{
			this.levels[1] += 1;
			this.capacity[1] = (260 * this.levels[1]);
			this.progress[1] = 0;
			this.maxHp[1] = (130 + 28 * this.levels[1]);
			this.hp[1] = (this.maxHp[1] + this.maxHpBonus[1]);
			this.maxMp[1] = (150 + 24 * this.levels[1]);
			this.mp[1] = (this.maxMp[1] + this.maxMpBonus[1]);
			this.baseAttack[1] = (22 + 4 * this.levels[1]);
			this.baseDefense[1] = (18 + 3 * this.levels[1]);
		}
		else if (heroNumber == 3)
		{
			this.levels[2] += 1;
			this.capacity[2] = (275 * this.levels[2]);
			this.progress[2] = 0;
			this.maxHp[2] = (130 + 38 * this.levels[2]);
			this.hp[2] = (this.maxHp[2] + this.maxHpBonus[2]);
			this.maxMp[2] = (150 + 16 * this.levels[2]);
			this.mp[2] = (this.maxMp[2] + this.maxMpBonus[2]);
			this.baseAttack[2] = (28 + 4 * this.levels[2]);
			this.baseDefense[2] = (24 + 3 * this.levels[2]);
		}
	}

	/**
	 * forHp picks hp (true) or mp (false). Only the upper bound, base + bonus, is
	 * enforced.
	 */
	public final void restore(boolean forHp, int hero, int amount)
	{
		// Example: hp 150 with max 165, bonus 10 and amount 40 gives 190, cut to 175.
		if (forHp)
		{
			this.hp[hero] += amount;
			if (this.hp[hero] > this.maxHp[hero] + this.maxHpBonus[hero])
				this.hp[hero] = (this.maxHp[hero] + this.maxHpBonus[hero]);
		}
		else
		{
			this.mp[hero] += amount;
			if (this.mp[hero] > this.maxMp[hero] + this.maxMpBonus[hero])
				this.mp[hero] = (this.maxMp[hero] + this.maxMpBonus[hero]);
		}
	}


	public final void render(Graphics gfx)
	{
		gfx.drawImage(this.owner.images[12], 118, 73, 20);
		gfx.drawImage(this.owner.images[10], 36, 73, 20);
		gfx.drawImage(this.owner.images[11], 39, 140, 20);
		gfx.drawImage(this.owner.images[9], 37, 160, 20);
		gfx.drawImage(this.owner.images[8], 93, 88, 20);
		gfx.drawImage(this.owner.images[5 + this.selected], 38, 75, 20);
		this.owner.drawNumber(this.owner.images[4], gfx, this.levels[this.selected], 170, 76);
		this.owner.drawNumber(this.owner.images[4], gfx, this.progress[this.selected], 159, 105);
		// Cap values go through the local drawNumber, which places them by digit count.
		drawNumber(gfx, this.capacity[this.selected], 105);
		this.owner.drawNumber(this.owner.images[4], gfx, this.hp[this.selected], 159, 121);
		drawNumber(gfx, this.maxHp[this.selected] + this.maxHpBonus[this.selected], 121);
		this.owner.drawNumber(this.owner.images[4], gfx, this.mp[this.selected], 159, 137);
		drawNumber(gfx, this.maxMp[this.selected] + this.maxMpBonus[this.selected], 137);
		// Spirit starts 6 pixels further right per extra digit; values above 99999 are not drawn.
		if (this.spirit[this.selected] >= 0 && this.spirit[this.selected] <= 9)
			this.owner.drawNumber(this.owner.images[4], gfx, this.spirit[this.selected], 95, 167);
		else if (this.spirit[this.selected] >= 10 && this.spirit[this.selected] <= 99)
			this.owner.drawNumber(this.owner.images[4], gfx, this.spirit[this.selected], 101, 167);
		else if (this.spirit[this.selected] >= 100 && this.spirit[this.selected] <= 999)
			this.owner.drawNumber(this.owner.images[4], gfx, this.spirit[this.selected], 107, 167);
		else if (this.spirit[this.selected] >= 1000 && this.spirit[this.selected] <= 9999)
			this.owner.drawNumber(this.owner.images[4], gfx, this.spirit[this.selected], 113, 167);
		else if (this.spirit[this.selected] >= 10000 && this.spirit[this.selected] <= 99999)
			this.owner.drawNumber(this.owner.images[4], gfx, this.spirit[this.selected], 119, 167);
		// Shows the attack range from attack to attack + 5, the same spread roll adds to a
		// normal hit.
		this.owner.drawNumber(this.owner.images[4], gfx, this.baseAttack[this.selected] + this.bonusAttack[this.selected], 107, 185);
		// The upper end is drawn only for 10 to 999, at x 131 for two digits and x 137 for three.
		if ((this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5 >= 10) && (this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5 <= 99))
			this.owner.drawNumber(this.owner.images[4], gfx, this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5, 131, 185);
		else if ((this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5 >= 100) && (this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5 <= 999))
			this.owner.drawNumber(this.owner.images[4], gfx, this.baseAttack[this.selected] + this.bonusAttack[this.selected] + 5, 137, 185);
		this.owner.drawNumber(this.owner.images[4], gfx, this.baseDefense[this.selected] + this.bonusDefense[this.selected], 107, 203);
		// Defense shows a range up to defense + 3, placed by the same digit rule as attack.
		if ((this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3 >= 10) && (this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3 <= 99))
			this.owner.drawNumber(this.owner.images[4], gfx, this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3, 131, 203);
		else if ((this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3 >= 100) && (this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3 <= 999))
			this.owner.drawNumber(this.owner.images[4], gfx, this.baseDefense[this.selected] + this.bonusDefense[this.selected] + 3, 137, 203);
		this.owner.drawNumber(this.owner.images[4], gfx, this.baseRate[this.selected] + this.bonusRate[this.selected], 107, 221);
		this.owner.drawNumber(this.owner.images[4], gfx, this.baseChance[this.selected] + this.bonusChance[this.selected], 107, 239);
		// The bar width is progress divided by capacity / 76, rounded down; with capacity 280 the
		// divisor is 3, so progress 150 gives 50 pixels.
		gfx.setClip(117, 92, this.progress[this.selected] / (this.capacity[this.selected] / 76), 5);
		gfx.drawImage(this.owner.images[47], 117, 92, 20);
		gfx.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws at x 185 for three digits and x 191 for four or more; values below 100 are not drawn.
	 */
	private void drawNumber(Graphics gfx, int num, int y)
	{
		if (num >= 100 && num < 1000)
			this.owner.drawNumber(this.owner.images[4], gfx, num, 185, y);
		else if (num >= 1000)
			this.owner.drawNumber(this.owner.images[4], gfx, num, 191, y);
	}

	/**
	 * Effective defense of the 0-based hero, base plus bonus.
	 */
	public final int defense(int selected)
	{
		return (this.baseDefense[selected] + this.bonusDefense[selected]);
	}

	/**
	 * heroNumber is the 1-based hero whose crit chance and block flag are tested. hero is the
	 * 0-based hero whose attack is used. The second hero can crit only when skillIndex1 is 1.
	 */
	public final int roll(int hero, int heroNumber)
	{
		this.criticalHit = false;
		Random random = new Random();
		// chance runs from 1 to 100, so a crit chance of c succeeds for c of the 100 values; a
		// true hit flag blocks the crit.
		int chance = Math.abs(random.nextInt() % 100) + 1;
		switch (heroNumber)
		{
			case 1:
				if (chance <= this.baseChance[0] + this.bonusChance[0] && !this.owner.game.battle.player.hit0)
					this.criticalHit = true;
				break;
			case 2:
				if (chance <= this.baseChance[1] + this.bonusChance[1] && !this.owner.game.battle.player.hit1 && this.owner.game.battle.player.skillIndex1 == 1)
					this.criticalHit = true;
				break;
			case 3:
				if (chance <= this.baseChance[2] + this.bonusChance[2] && !this.owner.game.battle.player.hit2)
					this.criticalHit = true;
				break;
		}

		// a critical hit deals triple damage
		if (this.criticalHit)
			return 3 * (this.baseAttack[hero] + this.bonusAttack[hero]);
		// A normal hit adds 0 to 5 from the same Random, e.g. attack 28 gives 28 to 33, while a
		// crit for that hero gives 84 with no spread.
		return this.baseAttack[hero] + this.bonusAttack[hero] + Math.abs(random.nextInt() % 6);
	}

	/**
	 * Integer division rounds down: levels 3, 4 and 4 give 11 / 3 = 3.
	 */
	public final int averageLevel()
	{
		return (this.levels[0] + this.levels[1] + this.levels[2]) / 3;
	}
}
