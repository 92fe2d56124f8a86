/*
 * Runs the equipment enhancement screen. render draws every frame and also moves the enhancement
 * animation forward. handleKey switches between the main panel (mode 0), an equipment picker (mode
 * 1) and an add-on picker (mode 2). Picking an entry in a picker fills the panel fields and
 * returns to mode 0, and confirming on the panel checks gold, stones and the add-on before setting
 * enhancing. Items live in owner.menu.status.menuItems as name/count element pairs, so list entry
 * r is element 2r. render sets the scroll flags and handleKey reads them, so they reflect the last
 * drawn frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnhanceScreen
{
	private GameScreen owner;
	/**
	 * Slots 1, 2, 3, 5 and 7 are loaded in the constructor; the other slots stay null, and reset()
	 * clears all of them.
	 */
	Image[] images;
	/**
	 * Chooses the mode-0 message: 1 no equipment, 2 too little gold, 3 too few stones, 4 add-on
	 * does not suit the level; 0 shows no text.
	 */
	private int errorCode = 0;
	private boolean enhancing;
	/**
	 * Counts frames while enhancing and doubles as the pixel width of the progress bar; the result
	 * is applied at 81 and all fields reset on 96.
	 */
	private int enhanceTimer = 0;
	/**
	 * Frames the current message has been shown; it closes once this passes 10, so a message lasts
	 * 11 frames.
	 */
	private int messageTimer = 0;
	/**
	 * Cursor row inside the visible window, from 0 to maxVisible / 2 - 1; the cursor image moves
	 * 26 pixels down per row.
	 */
	private int rowIndex = 0;
	/**
	 * Index of the chosen entry in the whole list; its name is menuItems element selectedIndex *
	 * 2.
	 */
	private int selectedIndex;
	private boolean canScrollUp;
	private boolean canScrollDown;
	private int listOffsetX = 26;
	private int listOffsetY = 50;
	/**
	 * Vertical list offset in pixels, 26 per entry scrolled and negative once the list has
	 * scrolled down.
	 */
	private int listScroll = 0;
	/**
	 * Counts menuItems elements, not entries, capped at 10; each entry takes a name and a count
	 * element, so at most 5 rows show.
	 */
	private int maxVisible;
	String equipName;
	private boolean detailMode;
	String addonName;
	private int feeCost;
	/**
	 * Full list name of the chosen equipment, with leading symbols and level suffix; equipName is
	 * the same name with the leading symbols dropped.
	 */
	String equipKey = null;
	/**
	 * Stones the enhancement consumes: 1 below level 6, 2 from level 6 up.
	 */
	private int stoneCount;
	/**
	 * Vertical shift of images[5] inside an 11-pixel clip: 0 idle, -11 running, -33 success, -44
	 * failure, each bringing a different band of the image into view.
	 */
	private int shakeOffset = 0;
	/**
	 * Level digit of the chosen equipment, '0' when its name ends without a digit.
	 */
	private char level = '0';
	private int mode;
	private boolean showMessage;
	/**
	 * Scroll thumb offset, from 0 at the top of the list to 112 at the bottom.
	 */
	private int scrollPixel;
	/**
	 * Only '1' to '9' count as level digits, so a name ending in '0' is never read as having a
	 * level.
	 */
	private char[] digits = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/**
	 * Loads the panel images; if a load fails, the trace is printed and that slot and the later
	 * ones stay null.
	 */
	public EnhanceScreen(GameScreen controller)
	{
		this.owner = controller;
		this.images = new Image[8];
		try
		{
			this.images[1] = Image.createImage("/ui/hcback.png");
			this.images[2] = Image.createImage("/ui/qha.png");
			this.images[3] = Image.createImage("/ui/wz1.png");
			this.images[5] = Image.createImage("/ui/czsm.png");
			this.images[7] = Image.createImage("/ui/qhs.png");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		this.maxVisible = controller.menu.status.menuItems.size();
		if (this.maxVisible > 10)
			this.maxVisible = 10;
	}

	/**
	 * Draws the frame for the current mode; on the panel it also steps enhanceTimer, so the
	 * animation speed follows the frame rate and the result is applied during drawing.
	 */
	public final void render(Graphics gfx)
	{
		gfx.setColor(0);
		gfx.fillRect(0, 0, 240, 320);
		gfx.drawImage(this.owner.menu.images[0], 32, 50, 20);
		gfx.drawImage(this.owner.stage.dialogue.uiImages[4], 38, 54, 20);
		gfx.drawImage(this.owner.stage.dialogue.uiImages[8], 58, 55, 20);
		gfx.drawImage(this.owner.menu.images[31], 127, 72, 20);
		// The gold number starts 6 pixels further right per extra digit, e.g. 250 starts at x 183;
		// a negative amount is not drawn.
		if ((this.owner.menu.menu.gold >= 0) && (this.owner.menu.menu.gold < 10))
			this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.owner.menu.menu.gold, 171, 76);
		else if ((this.owner.menu.menu.gold >= 10) && (this.owner.menu.menu.gold < 100))
			this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.owner.menu.menu.gold, 177, 76);
		else if ((this.owner.menu.menu.gold >= 100) && (this.owner.menu.menu.gold < 1000))
			this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.owner.menu.menu.gold, 183, 76);
		else if ((this.owner.menu.menu.gold >= 1000) && (this.owner.menu.menu.gold < 10000))
			this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.owner.menu.menu.gold, 189, 76);
		else if (this.owner.menu.menu.gold >= 10000)
			this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.owner.menu.menu.gold, 195, 76);
		gfx.setClip(32, 50, 176, 220);
		gfx.drawImage(Assets.panelBackground, 35, 53, 20);
		gfx.setClip(0, 0, 240, 320);
		if (this.mode != 0)
		{
			gfx.drawImage(this.owner.menu.images[42], 43, 247, 20);
			gfx.drawImage(this.owner.menu.images[3], 168, 247, 20);
			// In detail mode the item card for selectedIndex replaces the list.
			if (this.detailMode)
			{
				this.owner.menu.status.drawItemInfo(gfx, this.selectedIndex);
				gfx.drawImage(this.owner.menu.images[41], 96, 249, 20);
				return;
			}
			gfx.drawImage(this.owner.menu.images[29], 35, 89, 20);
			gfx.drawImage(this.owner.menu.images[29], 35, 115, 20);
			gfx.drawImage(this.owner.menu.images[29], 35, 141, 20);
			gfx.drawImage(this.owner.menu.images[29], 35, 167, 20);
			gfx.drawImage(this.owner.menu.images[29], 35, 193, 20);
			gfx.drawImage(this.owner.menu.images[30], 195, 89, 20);
			gfx.drawImage(this.owner.menu.images[33], 96, 249, 20);
			gfx.drawImage(this.owner.menu.images[34], 196, 45 + this.scrollPixel + 50, 20);
			gfx.setColor(16777215);
			gfx.setClip(32, 89, 176, 129);
			// handleKey reads these flags on the next key press; the last entry is at size / 2 - 1
			// because each entry takes two elements.
			if (this.selectedIndex == 0)
				this.canScrollUp = false;
			else
				this.canScrollUp = true;
			if (this.selectedIndex == this.owner.menu.status.menuItems.size() / 2 - 1)
				this.canScrollDown = false;
			else
				this.canScrollDown = true;
			int counter = 0;
			// n walks the name elements 0, 2, 4 and so on, and counter is the row number used for
			// layout; the clip set above hides rows outside the 129-pixel window.
			for (int n = 0; n < this.owner.menu.status.menuItems.size(); n += 2)
			{
				this.owner.menu.status.drawMenuRow(gfx, n, counter, this.listOffsetX + 32, this.listOffsetY + 50, this.listScroll);
				counter++;
			}
			gfx.setClip(0, 0, 240, 320);
			gfx.drawImage(this.owner.menu.images[20], 38, 26 * this.rowIndex + 46 + 50, 20);
		}
		else
		{
			gfx.drawImage(this.owner.menu.images[43], 168, 247, 20);
			gfx.setClip(32, 89, 170, 75);
			gfx.drawImage(this.images[1], 38, 89, 20);
			gfx.setClip(0, 0, 240, 320);
			gfx.setClip(35, 170, 170, 75);
			gfx.drawImage(Assets.panelBackground, 35, 170, 20);
			gfx.setClip(35, 188, 170, 75);
			gfx.drawImage(Assets.panelBackground, 35, 188, 20);
			gfx.setClip(0, 0, 240, 320);
			gfx.drawImage(this.images[3], 73, 172, 20);
			gfx.drawImage(this.owner.menu.images[57], 38, 209, 20);
			gfx.drawImage(this.owner.menu.images[36], 44, 98, 20);
			gfx.drawImage(this.owner.menu.images[36], 44, 122, 20);
			gfx.drawImage(this.owner.menu.images[36], 44, 146, 20);
			gfx.drawImage(this.owner.menu.images[36], 64, 175, 20);
			gfx.drawImage(this.owner.menu.images[36], 64, 194, 20);
			gfx.drawImage(this.images[2], 43, 247, 20);
			gfx.setColor(16777215);
			if (this.equipName != null)
				gfx.drawString("装备:" + this.equipName, 53, 102 - GameMidlet.font.getHeight() / 2, 20);
			else
				gfx.drawString("装备:", 53, 102 - GameMidlet.font.getHeight() / 2, 20);
			if (this.addonName != null)
				gfx.drawString("附加道具:" + this.addonName, 53, 102 - GameMidlet.font.getHeight() / 2 + 24, 20);
			else
				gfx.drawString("附加道具:", 53, 102 - GameMidlet.font.getHeight() / 2 + 24, 20);
			if (this.feeCost != 0)
				gfx.drawString("手续费:" + this.feeCost, 53, 102 - GameMidlet.font.getHeight() / 2 + 48, 20);
			else
				gfx.drawString("手续费:", 53, 102 - GameMidlet.font.getHeight() / 2 + 48, 20);
			// The stone icon and count appear only after an equipment pick has set stoneCount.
			if (this.stoneCount != 0)
			{
				gfx.drawImage(this.images[7], 42, 73, 20);
				this.owner.menu.drawNumber(this.owner.menu.images[4], gfx, this.stoneCount, 100, 77);
			}
			gfx.setClip(140, 216, 62, 11);
			gfx.drawImage(this.images[5], 140, 166 + this.shakeOffset + 50, 20);
			gfx.setClip(0, 0, 240, 320);
			// Keys are ignored by handleKey for the whole run, so nothing else changes these
			// fields meanwhile.
			if (this.enhancing)
			{
				this.enhanceTimer += 1;
				if (this.enhanceTimer > 80)
				{
					// The result is applied once, on frame 81; frames 82 to 95 only show the
					// result band.
					if (this.enhanceTimer == 81)
					{
						if (this.addonName != null)
						{
							// With an add-on the upgrade always succeeds: equipment and add-on are
							// consumed and the equipment returns one level higher, e.g. a name
							// ending in +3 comes back ending in +4.
							this.owner.menu.status.removeItem(this.equipKey);
							this.owner.menu.status.removeItem(this.addonName);
							this.owner.menu.status.addItem(nextLevel(this.equipKey));
							this.shakeOffset = -33;
						}
						else
						{
							// without an add-on stone the enhancement succeeds half of the time
							if (Math.abs(this.owner.random.nextInt() % 2) == 0)
							{
								this.owner.menu.status.removeItem(this.equipKey);
								this.owner.menu.status.addItem(nextLevel(this.equipKey));
								this.shakeOffset = -33;
							}
							else
							{
								// On failure the equipment is removed and nothing replaces it.
								this.owner.menu.status.removeItem(this.equipKey);
								this.shakeOffset = -44;
							}
						}
						// Stones and fee are taken whatever the outcome, with one removeItem call
						// per stone.
						for (int j = 0; j < this.stoneCount; j++)
							this.owner.menu.status.removeItem("强化石");
						this.owner.menu.menu.gold = (this.owner.menu.menu.gold - this.feeCost);
						this.owner.menu.status.refresh();
					}
					else if (this.enhanceTimer > 95)
					{
						this.scrollPixel = 0;
						this.level = '0';
						this.shakeOffset = 0;
						this.equipKey = null;
						this.stoneCount = 0;
						this.errorCode = 0;
						this.enhancing = false;
						this.enhanceTimer = 0;
						this.messageTimer = 0;
						this.rowIndex = 0;
						this.selectedIndex = 0;
						this.canScrollUp = false;
						this.canScrollDown = false;
						this.listOffsetX = 26;
						this.listOffsetY = 50;
						this.listScroll = 0;
						this.equipName = null;
						this.detailMode = false;
						this.addonName = null;
						this.feeCost = 0;
						this.mode = 0;
						this.showMessage = false;
						this.maxVisible = this.owner.menu.status.menuItems.size();
						if (this.maxVisible > 10)
							this.maxVisible = 10;
					}
				}
			}
			// The clip width equals enhanceTimer, so the bar grows one pixel per frame while
			// enhancing.
			gfx.setClip(43, 219, this.enhanceTimer, 5);
			gfx.drawImage(this.owner.menu.images[59], 43, 219, 20);
			gfx.setClip(0, 0, 240, 320);
		}
		if (this.showMessage)
		{
			gfx.setClip(32, 142, 176, 60);
			gfx.drawImage(this.owner.talkImage, 32, 142, 20);
			gfx.setClip(0, 0, 240, 320);
			gfx.setColor(16777215);
			// A failed pick in the equipment picker (mode 1) and in the add-on picker (mode 2)
			// each have their own text; on the panel errorCode picks it.
			if (this.mode == 1)
			{
				gfx.setColor(16777215);
				gfx.drawString("无法强化！", 34, 144, 20);
			}
			else if (this.mode == 0)
			{
				switch (this.errorCode)
				{
				default: 
					break;
				case 1: 
					gfx.setColor(16777215);
					gfx.drawString("没有装备！", 34, 144, 20);
					break;
				case 2: 
					gfx.setColor(16777215);
					gfx.drawString("银两不足！", 34, 144, 20);
					break;
				case 3: 
					gfx.setColor(16777215);
					gfx.drawString("强化石不够！", 34, 144, 20);
					break;
				case 4: 
					gfx.setColor(16777215);
					gfx.drawString("搭配错误，无法强化！", 34, 144, 20);
				}

			}
			else if (this.mode == 2)
			{
				gfx.setColor(16777215);
				gfx.drawString("无法附加！", 34, 144, 20);
			}
			this.messageTimer += 1;
			if (this.messageTimer > 10)
			{
				this.messageTimer = 0;
				this.showMessage = false;
			}
		}
	}

	/**
	 * Keys are ignored while a message shows or an enhancement runs. 50, 56, 49, 51 and 53 are the
	 * MIDP codes for keys 2, 8, 1, 3 and 5.
	 */
	public final void handleKey(int key)
	{
		if (this.showMessage)
			return;
		if (this.enhancing)
			return;
		switch (key)
		{
		case -1: 
		case 50: 
			if (this.mode == 0)
				return;
			if (this.owner.menu.status.menuItems.size() <= 2)
				return;
			if (this.detailMode)
				return;
			// On the top visible row the list scrolls instead: listScroll moves rows down by 26
			// pixels and selectedIndex steps back while the cursor stays.
			if ((this.canScrollUp) && (this.rowIndex == 0))
			{
				this.listScroll += 26;
				this.selectedIndex -= 1;
			}
			// The thumb moves 112 / (entries - 1) pixels per step; with 8 entries (16 elements)
			// that is 112 / 7 = 16.
			this.scrollPixel -= 112 / ((this.owner.menu.status.menuItems.size() - 2) / 2);
			// The cursor step below still lowers selectedIndex by one.
			if (this.selectedIndex == 0 || this.selectedIndex == 1 && this.rowIndex > 0)
				this.scrollPixel = 0;
			if (this.rowIndex > 0)
			{
				this.selectedIndex -= 1;
				this.rowIndex -= 1;
			}
			break;
		case -2: 
		case 56: 
			if (this.mode == 0)
				return;
			if (this.owner.menu.status.menuItems.size() <= 0)
				return;
			if (this.detailMode)
				return;
			// canScrollDown is false on the last entry, so nothing moves there.
			if (this.canScrollDown)
			{
				// On the bottom visible row the list scrolls up one entry and selectedIndex
				// advances while the cursor row stays.
				if (this.rowIndex == this.maxVisible / 2 - 1)
				{
					this.listScroll -= 26;
					this.selectedIndex += 1;
				}
				this.scrollPixel += 112 / ((this.owner.menu.status.menuItems.size() - 2) / 2);
				// On the last entry the thumb snaps to the bottom, so rounding in the division
				// cannot leave it short. The cursor step below still raises selectedIndex by one.
				if (this.selectedIndex + 1 == this.owner.menu.status.menuItems.size() / 2 || this.selectedIndex + 2 == this.owner.menu.status.menuItems.size() / 2 && this.rowIndex < this.maxVisible / 2 - 1)
					this.scrollPixel = 112;
				if (this.rowIndex < this.maxVisible / 2 - 1)
				{
					this.rowIndex += 1;
					this.selectedIndex += 1;
				}
			}
			break;
		case 49: 
			if (this.mode == 0)
				this.mode = 1;
			break;
		case 51: 
			if (this.mode == 0)
				this.mode = 2;
			break;
		case -5: 
		case 53: 
			if (this.mode == 0)
				return;
			if (this.owner.menu.status.menuItems.size() <= 0)
				return;
			// needsResolve is raised on every toggle, both into and out of detail mode.
			this.owner.menu.status.needsResolve = true;
			if (!this.detailMode)
				this.detailMode = true;
			else
				this.detailMode = false;
			break;
		case -6: 
			// On the panel the checks run in this order and stop at the first failure: equipment
			// chosen, gold covers the fee, enough stones held, add-on fits the level.
			if (this.mode == 0)
			{
				if (this.equipName == null)
				{
					this.errorCode = 1;
					this.showMessage = true;
					return;
				}
				if (this.owner.menu.menu.gold < this.feeCost)
				{
					this.errorCode = 2;
					this.showMessage = true;
					return;
				}
				int stonesHeld = 0;
				// Reads the count element after the first stone entry, and m = 9999 ends the loop;
				// with no stone entry stonesHeld stays 0.
				for (int m = 0; m < this.owner.menu.status.menuItems.size(); m += 2)
					if (this.owner.menu.status.menuItems.elementAt(m).equals("强化石"))
					{
						stonesHeld = Integer.parseInt(this.owner.menu.status.menuItems.elementAt(m + 1).toString());
						m = 9999;
					}
				if (stonesHeld < this.stoneCount)
				{
					this.errorCode = 3;
					this.showMessage = true;
					return;
				}
				if (this.addonName != null)
				{
					// One add-on type is refused from level 5 up and the other below level 5, so
					// the two types split the levels at 5.
					if ((this.addonName.endsWith("乾坤石")) && (Integer.parseInt(new StringBuffer(String.valueOf(this.level)).toString()) >= 5))
					{
						this.errorCode = 4;
						this.showMessage = true;
						return;
					}
					if ((this.addonName.endsWith("昆仑石")) && (Integer.parseInt(new StringBuffer(String.valueOf(this.level)).toString()) < 5))
					{
						this.errorCode = 4;
						this.showMessage = true;
						return;
					}
					if (!this.showMessage)
					{
						this.shakeOffset = -11;
						this.enhancing = true;
					}
				}
				else
				{
					this.shakeOffset = -11;
					this.enhancing = true;
				}
			}
			else
			{
				if (this.mode == 1)
				{
					if (this.owner.menu.status.menuItems.size() <= 0)
						return;
					// selectedIndex << 1 is the name element of the selected entry.
					String str = this.owner.menu.status.menuItems.elementAt(this.selectedIndex << 1).toString();
					// isValidItem writes level as a side effect, so level starts from '0' and the
					// old value is put back if the pick is refused.
					char oldLevel = this.level;
					this.level = '0';
					if (isValidItem(str))
					{
						this.equipKey = str;
						this.equipName = stripPrefix(str);
						this.mode = 0;
						// Fee and stones come from the level just parsed: level 5 gives 500 gold
						// and 1 stone, level 6 gives 1000 gold and 2 stones.
						if (Integer.parseInt(new StringBuffer(String.valueOf(this.level)).toString()) < 6)
						{
							this.feeCost = 500;
							this.stoneCount = 1;
						}
						else
						{
							this.feeCost = 1000;
							this.stoneCount = 2;
						}
					}
					else
					{
						this.level = oldLevel;
						this.showMessage = true;
					}
					// Leaving the picker also leaves detail mode and raises needsResolve, as the
					// detail toggle does.
					if (this.detailMode)
					{
						this.owner.menu.status.needsResolve = true;
						this.detailMode = false;
					}
				}
				else if (this.mode == 2)
				{
					if (this.owner.menu.status.menuItems.size() <= 0)
						return;
					String addon = this.owner.menu.status.menuItems.elementAt(this.selectedIndex << 1).toString();
					// Only names ending in one of the two add-on stone names are accepted;
					// anything else shows the mode-2 message.
					if ((addon.endsWith("乾坤石")) || (addon.endsWith("昆仑石")))
					{
						this.addonName = addon;
						this.mode = 0;
					}
					else
					{
						this.showMessage = true;
					}
					if (this.detailMode)
					{
						this.owner.menu.status.needsResolve = true;
						this.detailMode = false;
					}
				}
			}
			break;
		case -7: 
			// In a picker this returns to the panel; on the panel it frees this screen's images,
			// drops the owner's reference to the screen and opens dialogue 11.
			if (this.mode != 0)
				this.mode = 0;
			else
			{
				this.owner.enhanceScreen.reset();
				this.owner.enhanceScreen = null;
				this.owner.stage.dialogue.loadDialogue(11);
				this.owner.stage.dialogueOpen = true;
				this.owner.dialogueActive = true;
			}
			break;
		}
	}

	// Raises the trailing level digit by one, or appends "+1" when there is none.
	private String nextLevel(String equipKey)
	{
		StringBuffer str = new StringBuffer();
		str.append(equipKey);
		char curLevel = str.charAt(str.length() - 1);
		boolean found = false;
		// Example: a name ending in +3 becomes +4, and a name with no digit gains +1. One ending
		// in +9 becomes +10, and since it then ends in '0', isValidItem refuses it. i = 9999 ends
		// the loop.
		for (int i = 0; i < this.digits.length; i++)
		{
			if (curLevel != this.digits[i])
				continue;
			str.deleteCharAt(str.length() - 1);
			i = 9999;
			found = true;
		}
		int nextLevel;
		if (found)
			nextLevel = Integer.parseInt(new StringBuffer(String.valueOf(curLevel)).toString()) + 1;
		else
		{
			str.append("+");
			nextLevel = 1;
		}
		str.append(nextLevel);
		return str.toString();
	}

	private String stripPrefix(String equipKey)
	{
		// When BattleScreen.integrityCheck1() returns true the name is null, and the panel shows "装备:"
		// with nothing after it.
		if (BattleScreen.integrityCheck1())
			return null;
		StringBuffer str = new StringBuffer();
		str.append(equipKey);
		// Drops up to two leading characters found in symbolChars. The key must have at least two
		// characters.
		char ch1 = str.charAt(0);
		char ch2 = str.charAt(1);
		for (int i = 0; i < this.owner.menu.status.symbolChars.length; i++)
			if (ch1 == this.owner.menu.status.symbolChars[i])
				str.deleteCharAt(0);
		for (int i = 0; i < this.owner.menu.status.symbolChars.length; i++)
			if (ch2 == this.owner.menu.status.symbolChars[i])
				str.deleteCharAt(0);
		return str.toString();
	}

	/**
	 * Accepts an equipment name when, with leading symbols and any level suffix removed, it ends
	 * with one of the known item names; a digit suffix also sets level.
	 */
	private boolean isValidItem(String equipKey)
	{
		boolean valid = false;
		StringBuffer str = new StringBuffer();
		str.append(equipKey);
		char ch1 = str.charAt(0);
		char ch2 = str.charAt(1);
		for (int i = 0; i < this.owner.menu.status.symbolChars.length; i++)
			if (ch1 == this.owner.menu.status.symbolChars[i])
				str.deleteCharAt(0);
		for (int i = 0; i < this.owner.menu.status.symbolChars.length; i++)
			if (ch2 == this.owner.menu.status.symbolChars[i])
				str.deleteCharAt(0);
		char ch3;
		// A trailing '0' is refused at once.
		if ((ch3 = str.charAt(str.length() - 1)) == '0')
			return false;
		for (int i = 0; i < this.digits.length; i++)
			if (ch3 == this.digits[i])
			{
				this.level = this.digits[i];
				// Two characters go: the digit and the character before it, which is where
				// nextLevel puts its '+'.
				str.deleteCharAt(str.length() - 1);
				str.deleteCharAt(str.length() - 1);
				i = 9999;
			}
		// Only the first 42 itemNames entries are checked, each as a suffix.
		for (int i = 0; i < 42; i++)
			if (str.toString().endsWith(this.owner.menu.status.itemNames[i]))
			{
				valid = true;
				i = 9999;
			}
		return valid;
	}

	/**
	 * Called just before the owner drops this screen; it clears images and item names but leaves
	 * the other fields as they are.
	 */
	public final void reset()
	{
		for (int j = 0; j < this.images.length; j++)
			this.images[j] = null;
		
		this.equipName = null;
		this.addonName = null;
		this.equipKey = null;
	}
}
