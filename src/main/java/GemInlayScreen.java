/*
 * Runs an inlay screen on MIDP graphics: paint draws either an overview of the chosen equipment,
 * gem and fee, or a scrollable list of the shared inventory in status.menuItems. handleKey
 * switches between those modes, checks each pick and, in the overview, tests the pair against the
 * stone tables before setting refining. paint then advances an animation once per frame. When it
 * ends, paint charges the fee, replaces the item and gem with one marked item and resets every
 * field. Inventory rows are read at even indices of menuItems, and gold is kept on game.menu.menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GemInlayScreen 
{
	private GameScreen game;
	/**
	 * Seven slots, of which the constructor loads only 1, 2, 3 and 5; the others stay null.
	 */
	Image[] images;
	String equipName;
	String gemName;
	private int fee;
	/**
	 * Frame counter for the refining animation; it also sets the width in pixels of the progress
	 * bar clip, up to 90.
	 */
	private int progress;
	/**
	 * Vertical shift of images[5] inside its 11-pixel-high clip, so -11 and -22 show different
	 * strips of that image.
	 */
	private int shakeOffset;
	private boolean refining;
	/**
	 * Counts the frames a message has been shown; paint clears the message once this passes 10, so
	 * a message lasts 11 frames.
	 */
	private int messageTimer = 0;
	private int listOffsetX = 26;
	private int listOffsetY = 50;
	/**
	 * Pixel shift of the list rows, changed in steps of 26, one row height, as the list scrolls.
	 */
	private int scrollOffsetY = 0;
	private boolean canScrollUp;
	private boolean canScrollDown;
	/**
	 * Row of the cursor within the visible window, from 0 to maxVisibleRows / 2 - 1.
	 */
	private int cursorRow = 0;
	/**
	 * Capped at 10 menuItems entries, which is 5 visible rows because each row takes two entries;
	 * this matches the five row backgrounds drawn at y 89 to 193.
	 */
	private int maxVisibleRows;
	/**
	 * Index of the selected row; the item itself is at menuItems index selectedIndex * 2.
	 */
	private int selectedIndex;
	private boolean showingDetail;
	private boolean showMessage;
	// 0 = overview, 1 = choosing equipment, 2 = choosing a gem
	private byte mode;
	/**
	 * 1 when equipment or gem is missing, 2 when gold is below the fee, 3 when the pair does not
	 * match; paint reads it only in mode 0.
	 */
	private byte messageCode;
	/**
	 * Thumb position of the scroll bar, from 0 to 112 pixels.
	 */
	private int scrollBarOffset;
	/**
	 * Full inventory string of the chosen equipment, count suffix included, which is what gets
	 * removed and re-added with a mark.
	 */
	String pendingItem;
	/**
	 * Index into stoneNames of the chosen gem, also used to pick the mark from symbolChars.
	 */
	private int stoneIndex = 0;
	/**
	 * Equipment name with the count and, for two-slot items, any one leading mark removed; used
	 * only for suffix matching against the grade tables.
	 */
	String selectedItem;
	/**
	 * Names ending in a one-character count marker inside parentheses; the digit sits third from
	 * the end, which the mode 1 parser relies on.
	 */
	String[] lowGradeItems = {"\u76d8\u74e0\u5251(1\u5b54)", "\u6307\u5c18\u5251(1\u5b54)", "\u9554\u94c1\u6756(1\u5b54)",
			"\u767e\u70bc\u91d1\u7532(1\u5b54)", "\u7d2b\u8587\u8f6f\u7532(1\u5b54)",
			"\u796d\u5929\u6cd5\u888d(1\u5b54)", "\u7425\u73c0\u9879\u94fe(1\u5b54)",
			"\u7384\u6b66\u624b\u956f(1\u5b54)", "\u6c34\u6676\u52fe\u7389(1\u5b54)",
			"\u9f99\u7259\u6302\u9970(1\u5b54)"};
	String[] highGradeItems = {"\u5de8\u9619\u5251(2\u5b54)", "\u9f99\u541f\u5251(2\u5b54)", "\u7384\u51a5\u6756(2\u5b54)",
			"\u7384\u6b66\u94a2\u94e0(2\u5b54)", "\u51b0\u9b44\u94f6\u7532(2\u5b54)",
			"\u7384\u5929\u6218\u888d(2\u5b54)", "\u9752\u9f99\u7389\u4f69(2\u5b54)", "\u7d2b\u714c\u4f69(2\u5b54)",
			"\u7384\u7389\u6cd5\u6212(2\u5b54)", "\u91d1\u521a\u5370(2\u5b54)"};
	/**
	 * Matched by suffix, so position in this array is the stoneIndex used by the compatibility
	 * rules and symbolChars.
	 */
	String[] stoneNames = {"\u6dec\u706b\u77f3", "\u521a\u7389\u77f3", "\u6708\u7259\u77f3", "\u534a\u6708\u77f3",
			"\u51dd\u5fc3\u77f3", "\u75be\u98ce\u77f3", "\u706b\u7cbe\u77f3", "\u706b\u795e\u77f3",
			"\u78d0\u7eb9\u77f3", "\u4f0f\u7fb2\u77f3", "\u9ec4\u6cc9\u77f3", "\u5929\u9e9f\u77f3",
			"\u7d2b\u9633\u77f3", "\u6d1b\u795e\u77f3", "\u516b\u65b9\u77f3", "\u5929\u9b41\u77f3",
			"\u96c1\u884c\u77f3", "\u98ce\u9706\u77f3"};
	/**
	 * Digits a trailing item count may end with.
	 */
	private char[] digitChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

	/**
	 * A failed image load is only printed, leaving that slot null for paint to draw.
	 */
	public GemInlayScreen(GameScreen game)
	{
		this.game = game;
		this.images = new Image[7];
		try
		{
			this.images[1] = Image.createImage("/ui/hcback.png");
			this.images[2] = Image.createImage("/ui/xqa.png");
			this.images[3] = Image.createImage("/ui/wz.png");
			this.images[5] = Image.createImage("/ui/czsm.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.maxVisibleRows = game.menu.status.menuItems.size();
		if (this.maxVisibleRows > 10)
			this.maxVisibleRows = 10;
	}

	public final void paint(Graphics g)
	{
		// paint draws nothing when BattleScreen.integrityCheck15() returns true.
		if (BattleScreen.integrityCheck15())
		{
			return;
		}

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.game.menu.images[0], 32, 50, 20);
		g.drawImage(this.game.menu.images[31], 127, 72, 20);
		// Moves the gold number right by 6 pixels per extra digit; for example 250 has three
		// digits and is drawn at x 183.
		if ((this.game.menu.menu.gold >= 0) && (this.game.menu.menu.gold < 10))
			this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 171, 76);
		else if ((this.game.menu.menu.gold >= 10) && (this.game.menu.menu.gold < 100))
			this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 177, 76);
		else if ((this.game.menu.menu.gold >= 100) && (this.game.menu.menu.gold < 1000))
			this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 183, 76);
		else if ((this.game.menu.menu.gold >= 1000) && (this.game.menu.menu.gold < 10000))
			this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 189, 76);
		else if (this.game.menu.menu.gold >= 10000)
			this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 195, 76);
		g.setClip(32, 50, 173, 220);
		g.drawImage(Assets.panelBackground, 35, 53, 20);
		g.setClip(0, 0, 240, 320);
		g.drawImage(this.game.stage.dialogue.uiImages[3], 38, 54, 20);
		g.drawImage(this.game.stage.dialogue.uiImages[9], 58, 55, 20);
		if (this.mode != 0)
		{
			g.drawImage(this.game.menu.images[42], 43, 247, 20);
			g.drawImage(this.game.menu.images[3], 168, 247, 20);
			// The detail view replaces the list entirely, so nothing below is drawn this frame.
			if (this.showingDetail)
			{
				this.game.menu.status.drawItemInfo(g, this.selectedIndex);
				g.drawImage(this.game.menu.images[41], 96, 249, 20);
				return;
			}
			g.drawImage(this.game.menu.images[29], 35, 89, 20);
			g.drawImage(this.game.menu.images[29], 35, 115, 20);
			g.drawImage(this.game.menu.images[29], 35, 141, 20);
			g.drawImage(this.game.menu.images[29], 35, 167, 20);
			g.drawImage(this.game.menu.images[29], 35, 193, 20);
			g.drawImage(this.game.menu.images[30], 195, 89, 20);
			g.drawImage(this.game.menu.images[33], 96, 249, 20);
			g.drawImage(this.game.menu.images[34], 196, 45 + this.scrollBarOffset + 50, 20);
			g.setColor(16777215);
			g.setClip(32, 89, 176, 129);
			// Scroll limits come from the selection, not the cursor: no scroll up at row 0, none
			// down at the last row, which is menuItems.size() / 2 - 1.
			if (this.selectedIndex == 0)
				this.canScrollUp = false;
			else
				this.canScrollUp = true;
			if (this.selectedIndex == this.game.menu.status.menuItems.size() / 2 - 1)
				this.canScrollDown = false;
			else
				this.canScrollDown = true;
			// Steps by two because each row takes two menuItems entries; k / 2 is the row number
			// passed on.
			for (int k = 0; k < this.game.menu.status.menuItems.size(); k += 2)
				this.game.menu.status.drawMenuRow(g, k, k / 2, this.listOffsetX + 32, this.listOffsetY + 50, this.scrollOffsetY);
			g.drawImage(this.game.menu.images[20], 38, 26 * this.cursorRow + 46 + 50, 20);
		}
		else
		{
			g.drawImage(this.game.menu.images[43], 168, 247, 20);
			g.setClip(32, 89, 176, 75);
			g.drawImage(this.images[1], 38, 89, 20);
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.images[2], 43, 247, 20);
			g.setClip(32, 170, 173, 220);
			g.drawImage(Assets.panelBackground, 35, 170, 20);
			g.setClip(32, 188, 173, 220);
			g.drawImage(Assets.panelBackground, 35, 188, 20);
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.images[3], 73, 172, 20);
			g.drawImage(this.game.menu.images[57], 38, 209, 20);
			g.setColor(16777215);
			if (this.equipName != null)
				g.drawString("\u88c5\u5907:" + this.equipName, 53, 102 - GameMidlet.font.getHeight() / 2, 20);
			else
				g.drawString("\u88c5\u5907:", 53, 102 - GameMidlet.font.getHeight() / 2, 20);
			if (this.gemName != null)
				g.drawString("\u5b9d\u77f3:" + this.gemName, 53, 102 - GameMidlet.font.getHeight() / 2 + 24, 20);
			else
				g.drawString("\u5b9d\u77f3:", 53, 102 - GameMidlet.font.getHeight() / 2 + 24, 20);
			if (this.fee != 0)
				g.drawString("\u624b\u7eed\u8d39:" + this.fee, 53, 102 - GameMidlet.font.getHeight() / 2 + 48, 20);
			else
				g.drawString("\u624b\u7eed\u8d39:", 53, 102 - GameMidlet.font.getHeight() / 2 + 48, 20);
			g.drawImage(this.game.menu.images[36], 44, 98, 20);
			g.drawImage(this.game.menu.images[36], 44, 122, 20);
			g.drawImage(this.game.menu.images[36], 44, 146, 20);
			g.drawImage(this.game.menu.images[36], 64, 175, 20);
			g.drawImage(this.game.menu.images[36], 64, 194, 20);
			g.setClip(140, 216, 62, 11);
			// The y position 216 + shakeOffset lines up with the clip top, so a shakeOffset of 0
			// shows the image's first strip.
			g.drawImage(this.images[5], 140, 166 + this.shakeOffset + 50, 20);
			g.setClip(0, 0, 240, 320);
		}
		if (this.showMessage)
		{
			g.drawImage(this.game.talkImage, 32, 142, 20);
			g.setColor(16777215);
			if (this.mode == 0)
			{
				g.setColor(16777215);
				if (this.messageCode == 1)
					g.drawString("\u6750\u6599\u4e0d\u8db3\uff0c\u65e0\u6cd5\u9576\u5d4c\uff01", 34, 144, 20);
				else if (this.messageCode == 2)
					g.drawString("\u94f6\u4e24\u4e0d\u8db3\uff0c\u65e0\u6cd5\u9576\u5d4c\uff01", 34, 144, 20);
				else if (this.messageCode == 3)
					g.drawString("\u642d\u914d\u9519\u8bef\uff0c\u65e0\u6cd5\u9576\u5d4c\uff01", 34, 144, 20);
			}
			else
			{
				g.setColor(16777215);
				g.drawString("\u65e0\u6cd5\u9576\u5d4c\uff01", 34, 144, 20);
			}
			// The timer runs in paint, so how long a message lasts depends on the frame rate.
			this.messageTimer += 1;
			if (this.messageTimer > 10)
			{
				this.messageTimer = 0;
				this.showMessage = false;
			}
		}
		if (this.refining)
		{
			// Frames 1 to 80 use shakeOffset -11, set once while it is still 0, and frames 81 to
			// 90 use -22; on frame 91 the inlay is applied.
			this.progress += 1;
			if (this.progress > 80)
			{
				this.shakeOffset = -22;
				if (this.progress > 90)
				{
					this.shakeOffset = 0;
					this.progress = 0;
					this.refining = false;
					// The fee was checked against gold before refining started, and handleKey
					// ignores input while refining, so gold cannot change between the check and
					// this charge.
					this.game.menu.menu.gold -= this.fee;
					this.game.menu.status.removeItem(this.pendingItem);
					this.game.menu.status.removeItem(this.gemName);
					StringBuffer inlaidItem = new StringBuffer();
					// The new item is the stone's mark followed by the full old string; for a
					// two-slot item that already had one mark, it now starts with two.
					inlaidItem.append(this.game.menu.status.symbolChars[this.stoneIndex]);
					inlaidItem.append(this.pendingItem);
					this.game.menu.status.addItem(inlaidItem.toString());
					this.game.menu.status.refresh();
					this.equipName = null;
					this.gemName = null;
					this.fee = 0;
					this.scrollBarOffset = 0;
					this.selectedItem = null;
					this.stoneIndex = 0;
					this.pendingItem = null;
					this.progress = 0;
					this.shakeOffset = 0;
					this.refining = false;
					this.messageTimer = 0;
					this.listOffsetX = 26;
					this.listOffsetY = 50;
					this.scrollOffsetY = 0;
					this.canScrollUp = false;
					this.canScrollDown = false;
					this.cursorRow = 0;
					this.selectedIndex = 0;
					this.showingDetail = false;
					this.showMessage = false;
					this.mode = 0;
					this.messageCode = 0;
					// The inventory size changed, so the visible row limit is worked out again.
					this.maxVisibleRows = this.game.menu.status.menuItems.size();
					if (this.maxVisibleRows > 10)
						this.maxVisibleRows = 10;
				}
			}
			else if (this.shakeOffset == 0)
				this.shakeOffset = -11;
		}
		// The clip width equals progress, so the bar grows one pixel per frame and is hidden when
		// progress is 0.
		g.setClip(43, 219, this.progress, 5);
		g.drawImage(this.game.menu.images[59], 43, 219, 20);
		g.setClip(0, 0, 240, 320);
	}

	public final void handleKey(int key)
	{
		// Input is dropped while refining runs or a message shows, so no state can change
		// underneath either.
		if (this.refining)
			return;
		if (this.showMessage)
			return;
		if (key == 49)
		{
			if (this.mode == 0)
			{
				this.mode = 1;
				return;
			}
		}
		else if (key == 51)
		{
			if (this.mode == 0)
			{
				this.mode = 2;
				return;
			}
		}
		else if ((key == -1) || (key == 50))
		{
			// With one row or none there is nothing to scroll; this also keeps the divisor below
			// from being built from a list that size.
			if (this.game.menu.status.menuItems.size() <= 2)
				return;
			if (this.mode == 0)
				return;
			if (this.showingDetail)
				return;
			// At the top of the window the list shifts down one row instead of the cursor moving.
			if ((this.canScrollUp) && (this.cursorRow == 0))
			{
				this.scrollOffsetY += 26;
				this.selectedIndex -= 1;
			}
			// Thumb step is 112 over the number of rows minus one; with 12 entries, that is 6 rows
			// and a step of 112 / 5 = 22.
			this.scrollBarOffset -= 112 / ((this.game.menu.status.menuItems.size() - 2) / 2);
			if (this.selectedIndex == 0)
				this.scrollBarOffset = 0;
			if (this.cursorRow > 0)
			{
				this.selectedIndex -= 1;
				this.cursorRow -= 1;
				return;
			}
		}
		else if ((key == -2) || (key == 56))
		{
			if (this.mode == 0)
			{
				return;
			}
			if (this.showingDetail)
			{
				return;
			}
			if (this.canScrollDown)
			{
				// At the bottom of the window the list scrolls, and the cursor moves only while it
				// is above the last visible row.
				if (this.cursorRow == this.maxVisibleRows / 2 - 1)
				{
					this.scrollOffsetY -= 26;
					this.selectedIndex += 1;
				}
				this.scrollBarOffset += 112 / ((this.game.menu.status.menuItems.size() - 2) / 2);
				// Lands the thumb exactly at 112 on the last row, since the integer step may not
				// add up to it.
				if (this.selectedIndex + 1 == this.game.menu.status.menuItems.size() / 2)
					this.scrollBarOffset = 112;
				if (this.cursorRow < this.maxVisibleRows / 2 - 1)
				{
					this.cursorRow += 1;
					this.selectedIndex += 1;
					return;
				}
			}
		}
		else if ((key == -5) || (key == 53))
		{
			if (this.mode == 0)
				return;
			if (this.game.menu.status.menuItems.size() <= 0)
				return;
			// needsResolve is set both when opening and when closing the detail view.
			this.game.menu.status.needsResolve = true;
			if (!this.showingDetail)
				this.showingDetail = true;
			else
				this.showingDetail = false;
		}
		else if (key == -6)
		{
			if (this.mode == 0)
			{
				if ((this.equipName != null) && (this.gemName != null))
				{
					if (this.game.menu.menu.gold >= this.fee)
					{
						boolean matched = false;
						int equipIndex = 0;
						boolean lowGrade = false;
						// Without a break the last matching suffix wins; if none matches,
						// stoneIndex keeps its earlier value.
						for (int i = 0; i < this.stoneNames.length; i++)
						{
							if (this.gemName.endsWith(this.stoneNames[i]))
								this.stoneIndex = i;
						}
						for (int i = 0; i < this.lowGradeItems.length; i++)
						{
							// selectedItem is the parsed name from mode 1; equipIndex stays 0 when
							// neither table matches, which then falls under the first group.
							if (this.selectedItem.endsWith(this.lowGradeItems[i]))
							{
								lowGrade = true;
								equipIndex = i;
							}
						}
						if (!lowGrade)
						{
							for (int i = 0; i < this.highGradeItems.length; i++)
							{
								if (this.selectedItem.endsWith(this.highGradeItems[i]))
									equipIndex = i;
							}
						}
						// each group of equipment accepts only certain stones
						if ((equipIndex >= 0) && (equipIndex <= 2))
						{
							if ((this.stoneIndex == 0) || (this.stoneIndex == 6) || (this.stoneIndex == 7))
								matched = true;
						}
						else if ((equipIndex >= 3) && (equipIndex <= 5))
						{
							if ((this.stoneIndex == 1) || (this.stoneIndex == 8) || (this.stoneIndex == 9))
								matched = true;
						}
						else if ((equipIndex != 6) && (equipIndex != 7))
						{
							if (((equipIndex == 8) || (equipIndex == 9)) && ((this.stoneIndex == 4) || (this.stoneIndex == 5)
									|| (this.stoneIndex == 14) || (this.stoneIndex == 15) || (this.stoneIndex == 16)
									|| (this.stoneIndex == 17)))
								matched = true;
						}
						else if ((this.stoneIndex == 2) || (this.stoneIndex == 3) || (this.stoneIndex == 10)
								|| (this.stoneIndex == 11) || (this.stoneIndex == 12) || (this.stoneIndex == 13))
						{
							matched = true;
						}
						if (matched)
							this.refining = true;
						else
						{
							this.messageCode = 3;
							this.showMessage = true;
						}
					}
					else
					{
						this.messageCode = 2;
						this.showMessage = true;
					}
				}
				else
				{
					this.messageCode = 1;
					this.showMessage = true;
				}
			}
			else if (this.mode == 1)
			{
				if (this.game.menu.status.menuItems.size() <= 0)
					return;
				// The selected row's item is at the even index selectedIndex << 1.
				String item = this.game.menu.status.menuItems.elementAt(this.selectedIndex << 1).toString();
				boolean valid = false;
				char lastChar = item.charAt(item.length() - 1);
				boolean hasCount = false;
				String str = null;
				// strip a trailing item count
				for (int k = 0; k < this.digitChars.length; k++)
				{
					if (lastChar == this.digitChars[k])
					{
						// Removes two characters, or three when the last digit is '0', so a
						// two-digit count ending in zero is also stripped.
						if (lastChar == '0')
							str = item.substring(0, item.length() - 3);
						else
							str = item.substring(0, item.length() - 2);
						hasCount = true;
						k = 9999;
					}
				}
				if (!hasCount)
					str = item;
				if (str.charAt(str.length() - 1) == ')')
				{
					// Reads the hole digit third from the end, as in the names ending "(1", a
					// character and ")".
					int holes = Integer.parseInt(new StringBuffer(String.valueOf(str.charAt(str.length() - 3))).toString());
					if (holes == 1)
					{
						boolean inlaid = false;
						// A one-hole item is accepted only if its first character is not any mark
						// in symbolChars.
						for (int m = 0; m < this.game.menu.status.symbolChars.length; m++)
						{
							if (str.charAt(0) == this.game.menu.status.symbolChars[m])
							{
								inlaid = true;
								m = 9999;
							}
						}

						if (!inlaid)
						{
							valid = true;
							this.selectedItem = null;
							this.selectedItem = str;
						}
					}
					else
					{
						boolean firstInlaid = false;
						boolean secondInlaid = false;
						for (int i = 0; i < this.game.menu.status.symbolChars.length; i++)
						{
							if (str.charAt(0) == this.game.menu.status.symbolChars[i])
								firstInlaid = true;
							if (str.charAt(1) == this.game.menu.status.symbolChars[i])
								secondInlaid = true;
						}
						// A two-hole item is accepted unless both of its first two characters are
						// marks; with one mark, that mark is dropped from selectedItem.
						if ((!firstInlaid) || (!secondInlaid))
						{
							if ((!firstInlaid) && (!secondInlaid))
							{
								this.selectedItem = null;
								this.selectedItem = str;
							}
							else
							{
								this.selectedItem = null;
								this.selectedItem = str.substring(1, str.length());
							}
							valid = true;
						}
					}
				}
				if (valid)
				{
					this.equipName = stripPrefix(item);
					this.pendingItem = null;
					this.pendingItem = item;
					this.mode = 0;
				}
				else
					this.showMessage = true;
			}
			else if (this.mode == 2)
			{
				if (this.game.menu.status.menuItems.size() <= 0)
					return;
				String item = this.game.menu.status.menuItems.elementAt(this.selectedIndex << 1).toString();
				if (isStoneName(item))
				{
					this.gemName = stripPrefix(item);
					this.mode = 0;
				}
				else
				{
					this.showMessage = true;
				}
			}
			// The fee is a flat 1000 once both picks exist, and it is set again after every
			// confirm.
			if ((this.equipName != null) && (this.gemName != null))
				this.fee = 1000;
			// A confirm while details are open also closes them and marks the status list to
			// resolve again.
			if (this.showingDetail)
			{
				this.game.menu.status.needsResolve = true;
				this.showingDetail = false;
				return;
			}
		}
		else if (key == -7)
		{
			// Cancel first steps back from a list mode to the overview; only from the overview
			// does it leave the screen.
			if (this.mode != 0)
			{
				this.mode = 0;
				return;
			}
			// Releases the game's gemScreen resources, drops the reference and returns control to
			// dialogue 11.
			this.game.gemScreen.reset();
			this.game.gemScreen = null;
			this.game.stage.dialogue.loadDialogue(11);
			this.game.stage.dialogueOpen = true;
			this.game.dialogueActive = true;
		}
	}

	private String stripPrefix(String code)
	{
		StringBuffer name = new StringBuffer();
		name.append(code);
		// Checks the first character against each mark in array order and deletes it on a match,
		// so a second leading mark is removed only if its symbol comes later in symbolChars.
		for (int i = 0; i < this.game.menu.status.symbolChars.length; i++)
		{
			if (name.charAt(0) == this.game.menu.status.symbolChars[i])
				name.deleteCharAt(0);
		}
		return name.toString();
	}

	private boolean isStoneName(String code)
	{
		boolean found = false;
		for (int i = 0; i < this.stoneNames.length; i++)
		{
			// Suffix match, so a name with a mark or other prefix before the stone name still
			// counts.
			if (code.endsWith(this.stoneNames[i]))
			{
				found = true;
				i = 9999;
			}
		}
		return found;
	}

	public final void reset()
	{
		// Clears the images and name tables, including the stone and grade arrays that handleKey
		// and isStoneName loop over.
		for (int i = 0; i < this.images.length; ++i)
			this.images[i] = null;
		this.equipName = null;
		this.gemName = null;
		this.pendingItem = null;
		this.selectedItem = null;
		this.lowGradeItems = null;
		this.highGradeItems = null;
		this.stoneNames = null;
	}
}
