/*
 * Holds and draws an upgrade screen of twelve entries, arranged as three groups of up to four
 * slots. Each entry is indexed as group*4+slot into the parallel levels, bonuses, stats and prices
 * arrays. handleKey moves the group/slot cursor and starts a purchase paid from game.menu.spirit
 * for the current group. paint draws the panel and, while a result message is up, counts frames
 * before applying the level-up. The two methods share upgradeState and game.showingMessage: a
 * confirm key sets both, and keys are ignored until paint clears them on the 21st frame.
 */
import javax.microedition.lcdui.Graphics;

public final class UpgradePanel 
{

	/**
	 * group runs 0 to 2 and slot 0 to 3; together they select entry (group << 2) + slot, so group
	 * 1, slot 3 is index 7.
	 */
	int group; 
	int slot;
	int bonuses[];

	/**
	 * Counts paint calls while a message is shown and is reset after 21 frames, so it stays well
	 * inside the byte range.
	 */
	private byte animTimer;

	int stats[];
	private byte upgradeState; // 0 none, 1 success, 2 fail
	private UiManager game;
	int prices[];
	/**
	 * learned[g] is how many slots of group g the cursor can reach. All start at 1, so the up and
	 * down keys keep slot at 0.
	 */
	int learned[];
	int levels[];
	/**
	 * offsetY and iconIndex shift strip images in paint so that a clip window shows the wanted
	 * row.
	 */
	int offsetY;
	int iconIndex;
	
	public UpgradePanel(UiManager game)
	{
		this.game = game;
		// Every entry starts at level 1; level 10 is the cap checked both when buying and when
		// levelling up.
		levels = new int[12];
		bonuses = new int[12];
		stats = new int[12];
		prices = new int[12];

		for (int i = 0; i < this.levels.length; i++)
			this.levels[i] = 1;
		
		this.bonuses[0] = 32;
		this.bonuses[1] = 42;
		this.bonuses[2] = 66;
		this.bonuses[3] = 122;
		this.bonuses[4] = 36;
		this.bonuses[5] = 5;
		this.bonuses[6] = 76;
		this.bonuses[7] = 5;
		this.bonuses[8] = 38;
		this.bonuses[9] = 52;
		this.bonuses[10] = 68;
		this.bonuses[11] = 138;

		this.stats[0] = 24;
		this.stats[1] = 48;
		this.stats[2] = 68;
		this.stats[3] = 60;
		this.stats[4] = 23;
		this.stats[5] = 32;
		this.stats[6] = 50;
		this.stats[7] = 36;
		this.stats[8] = 22;
		this.stats[9] = 32;
		this.stats[10] = 46;
		this.stats[11] = 56;

		this.prices[0] = 840;
		this.prices[1] = 1260;
		this.prices[2] = 2100;
		this.prices[3] = 3500;
		this.prices[4] = 780;
		this.prices[5] = 1200;
		this.prices[6] = 2250;
		this.prices[7] = 3200;
		this.prices[8] = 825;
		this.prices[9] = 960;
		this.prices[10] = 2025;
		this.prices[11] = 3400;
		
		this.learned = new int[3];
		this.learned[0] = 1; 
		this.learned[1] = 1; 
		this.learned[2] = 1;
		
	}
	
	public final void handleKey(int keyCode)
	{
		// While a result message is pending, every key is ignored until paint resets upgradeState.
		if (upgradeState != 0)
			return;
		if (keyCode == -6)
		{
			// The purchase fails when the group's spirit is below the entry's price. At level 10
			// it still reports success, but no spirit is taken and paint shows the max-level text
			// instead.
			if (game.menu.spirit[this.group] < this.prices[ (this.group << 2) + this.slot])   
				upgradeState = 2;
			else
			{
				upgradeState = 1;
				if (this.levels[ (this.group << 2) + this.slot] != 10)
					game.menu.spirit[this.group] -= this.prices[ (this.group << 2) + this.slot];
			}
			game.showingMessage = true;
		}
		if (keyCode == -5 || keyCode == 53)
		{
			// iconIndex and offsetY are set from the group being left, before it changes: leaving
			// group 0 gives 2 and 44, and leaving group 1 gives 0 and 88 (or 0 and 0 in chapter
			// 0).
			if (group == 0)
			{
				iconIndex = 2;
				offsetY = 44;
			}
			else if (group == 1)
			{
				if (game.game.chapter != 0)
				{
					iconIndex = 0;
					offsetY = 88;
				}
				else
				{
					iconIndex = 0;
					offsetY = 0;
				}
			}
			else if (group == 2)
			{
				iconIndex = 0;
				offsetY = 0;
			}
			slot = 0;
			// In chapter 0 only groups 0 and 1 alternate; in other chapters the group cycles 0, 1,
			// 2, 0.
			if (game.game.chapter != 0)
			{
				group++;
				if (group > 2)
					group = 0;
			}
			else if (group == 1)
				group = 0;
			else if (group == 0)
				group = 1;
				
		}
		if (keyCode == -1 || keyCode == 50)
		{
			// Wraps from slot 0 to the last reachable slot, learned[group]-1. iconIndex then
			// follows the new slot: 0 or 1 for groups 0 and 2, and 2 through 5 for group 1.
			slot--;
			if (slot == -1)
				slot = learned[group] - 1;
			if (group == 0 || group == 2)
			{
				if (slot == 1 || slot == 0)
				{
					iconIndex = 0;
				}
				else if (slot == 2 || slot == 3)
					iconIndex = 1;
			}
			else if (group == 1)
			{
				if (slot == 0)
					iconIndex = 2;
				else if (slot == 1)
					iconIndex = 3;
				else if (slot == 2)
					iconIndex = 4;
				else if (slot == 3)
					iconIndex = 5;
			}
		}
		if (keyCode == -2 || keyCode == 56)
		{
			slot++;
			if (slot == learned[group])
				slot = 0;
			if (group == 0 || group == 2)
			{
				if (slot == 0 || slot == 1)
				{
					iconIndex = 0;
				}
				else if (slot == 2 || slot == 3)
					iconIndex = 1;
			}
			else if (group == 1)
			{
				if (slot == 0)
					iconIndex = 2;
				else if (slot == 1)
					iconIndex = 3;
				else if (slot == 2)
					iconIndex = 4;
				else if (slot == 3)
					iconIndex = 5;
			}
		}
		
	}

	public final void paint(Graphics g)
	{
		g.drawImage(game.images[10], 37, 74, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[10], 93, 74, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[10], 149, 74, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[5], 39, 76, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[6], 95, 76, Graphics.TOP| Graphics.LEFT);
		if (game.game.chapter != 0)
			g.drawImage(game.images[7], 151, 76, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[21], 43, 247, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[22], 37, 142, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[23], 39, 144 + (slot * 21), Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[24], 61, 142, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[11], 96, 249, Graphics.TOP| Graphics.LEFT);
		g.drawImage(game.images[13], 37 + (group * 56), 74, Graphics.TOP| Graphics.LEFT);
		g.setClip(66, 180, 47, 11);
		// Each setClip window shows one 11-pixel row of a strip image, chosen by shifting the
		// image up by index*11. Example: image 27 with slot 2 and offsetY 44 is drawn at
		// y=166-22-44=100.
		g.drawImage(game.images[28], 66, 180 - (iconIndex * 11), 20);
		g.setClip(66, 166, 124, 11);
		g.drawImage(game.images[27], 66, 166 - (slot * 11) - offsetY, Graphics.TOP| Graphics.LEFT);
		g.setClip(66, 152, 47, 11);
		g.drawImage(game.images[26], 66, 152 - (slot * 11) - offsetY, Graphics.TOP| Graphics.LEFT);
		// A height of 21*learned[group] shows one 21-pixel row per reachable slot, matching the
		// cursor's 21-pixel step. Shifting left by group*15 selects the group's column.
		g.setClip(41, 146, 15, 21 * learned[group]);
		g.drawImage(game.images[25], 41 - (group * 15), 146, Graphics.TOP| Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
		game.drawNumber(game.images[4], g, this.levels[(this.group << 2) + this.slot], 178, 154);
		game.drawNumber(game.images[4], g, this.bonuses[(this.group << 2) + this.slot], 136, 182);
		// Odd slots of group 1 are entries 5 and 7, the same two entries whose bonus grows by 5
		// instead of 18.
		if (this.group == 1 && this.slot % 2 != 0)
			g.drawImage(game.images[60], 144, 182, 20);
		game.drawNumber(game.images[4], g, this.stats[(this.group << 2) + this.slot], 136, 196);
		// The price's x position moves right as digits are added: under 1000 at 136, 1000 to 9999
		// at 142, and 10000 or more at 148.
		if (prices[(this.group << 2) + this.slot] >= 1000 && prices[(this.group << 2) + this.slot] < 10000)
			game.drawNumber(game.images[4], g, prices[(this.group << 2) + this.slot], 142, 210);
		else if (prices[(this.group << 2) + this.slot] >= 10000)
			game.drawNumber(game.images[4], g, prices[(this.group << 2) + this.slot], 148, 210);
		else
			game.drawNumber(game.images[4], g, prices[(this.group << 2) + this.slot], 136, 210);
			if (this.upgradeState != 0)
			{
				g.setClip(32, 142, 176, 60);
				g.drawImage(game.game.talkImage, 32, 142, 20);
				g.setColor(16777215);
				if (this.upgradeState == 1)
				{
					if (this.levels[(this.group << 2) + this.slot] != 10)
						g.drawString("升级成功！", 34, 144, 20);
					else 
						g.drawString("已经达到最高级！", 34, 144, 20);
				}
				else
					g.drawString("原神不够，升级失败！", 34, 144, 20);
				g.setClip(0, 0, 240, 320);
			// Levels change only here, after the message has been shown: animTimer passes 20 on
			// the 21st paint with a message up.
			animTimer++;
			if (animTimer > 20)
			{
				// Example: entry 0 at level 1 becomes level 2, with bonus 32 to 50, price 840 to
				// 1940 and stat 24 to 38.
				if (this.upgradeState == 1 && this.levels[(this.group << 2) + this.slot] != 10)
				{
					this.levels[(this.group << 2) + this.slot]++;
					if ((this.group << 2) + this.slot == 5)
						this.bonuses[(this.group << 2) + this.slot] += 5;
					else if ((this.group << 2) + this.slot == 7)
						this.bonuses[(this.group << 2) + this.slot] += 5;
					else
						this.bonuses[(this.group << 2) + this.slot] += 18;
					this.prices[(this.group << 2) + this.slot] += 1100;
					this.stats[(this.group << 2) + this.slot] += 14;
				}
				animTimer = 0;
				this.upgradeState = 0;
				game.showingMessage = false;
			}
		}
	}
	
}
