/*
 * Draws a shop screen for one of five item categories and carries out purchases. The constructor
 * maps the type to a slice [startIndex, endIndex) of the shared item tables on host.menu.status,
 * plus the largest cursor value. paint draws the scrolling list with prices, or the details of
 * entry cursor + startIndex when selected is true. The purchase itself happens inside paint while
 * showMessage is set: one paint deducts the price and adds the item, or records a shortfall, and
 * the result box then stays up for 11 paints.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillInfoPanel
{
    GameScreen host;

    /**
     * Counts paints while the result message is shown; the paint where it is 0 performs the
     * purchase.
     */
    private int flashTimer;

    /**
     * Outcome of the last purchase attempt, decided at flashTimer 0 and read on every paint of the
     * message.
     */
    private boolean notEnoughFunds;

    /**
     * Index 0 is drawn at (43, 247) in both views; 1 is the header chosen per category in the
     * constructor; 2 is repeated beside every list row at x 160.
     */
    Image[] images;

    /**
     * Category 1 to 5 as passed in; selects the header icon and how the detail view builds its
     * value lines.
     */
    int level;


    /**
     * startIndex and endIndex bound the slice [startIndex, endIndex) of the item tables; for
     * example, type 4 uses entries 30 to 35. A type outside 1 to 5 leaves both at 0, so the list
     * loop draws nothing.
     */
    private int startIndex;

    private int endIndex;

    private int textOffsetX;

    private int textOffsetY;

    /**
     * Vertical pixel offset of the list in 26-pixel rows; |scrollY / 26| is the number of entries
     * scrolled past, which selects the visible prices.
     */
    int scrollY;

    /**
     * Visible row of the highlight, drawn at y 96 + selectedRow * 26.
     */
    int selectedRow;

    /**
     * Offset of the scroll bar marker, drawn at y 95 + scrollBarY.
     */
    int scrollBarY;

    /**
     * Largest cursor value, one less than the slice length for every type: 12 for 13 entries, 14
     * for 15, 5 for 6.
     */
    private int maxIndex;

    /**
     * False shows the list; true shows the details of entry cursor + startIndex.
     */
    boolean selected;

    /**
     * canScrollUp and canScrollDown are recomputed from cursor on each list-view paint.
     */
    boolean canScrollUp;

    boolean canScrollDown;

    int visibleRows;

    /**
     * Position within the category's slice, from 0 to maxIndex; cursor + startIndex is the index
     * into the item tables.
     */
    int cursor;

    /**
     * When set, paint attempts the purchase once, shows the outcome for 11 paints, then clears it.
     */
    boolean showMessage;

    public SkillInfoPanel(GameScreen host, int type)
    {
        this.textOffsetX = 26;
        this.textOffsetY = 50;
        this.scrollY = 0;
        this.selectedRow = 0;
        this.host = host;
        this.level = type;
        this.images = new Image[3];
        try
        {
            this.images[0] = Image.createImage("/ui/buy.png");
            this.images[2] = Image.createImage("/ui/j.png");
            // Type 1 gets its own header image; types 2 to 5 share another.
            if(type == 1)
            {
                maxIndex = 12;
                startIndex = 42;
                endIndex = 55;
                images[1] = Image.createImage("/ui/dj.png");
            } else if(type == 2)
            {
                maxIndex = 14;
                startIndex = 0;
                endIndex = 15;
                images[1] = Image.createImage("/ui/tj.png");
            } else if(type == 3)
            {
                maxIndex = 14;
                startIndex = 15;
                endIndex = 30;
                images[1] = Image.createImage("/ui/tj.png");
            } else if(type == 4)
            {
                maxIndex = 5;
                startIndex = 30;
                endIndex = 36;
                images[1] = Image.createImage("/ui/tj.png");
            } else if(type == 5)
            {
                maxIndex = 5;
                startIndex = 36;
                endIndex = 42;
                images[1] = Image.createImage("/ui/tj.png");
            }
            visibleRows = 10;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
        scrollBarY = 0;
    }

    /**
     * Redraws the whole 240x320 screen on each call. In the list view it also refreshes the scroll
     * flags, and it performs the purchase when showMessage is set, so the purchase happens on the
     * next repaint.
     */
    public final void paint(Graphics g)
    {
        if(BattleScreen.integrityCheck15())
        {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(host.menu.images[0], 32, 50, 20);

        // The background is clipped to the 173x220 panel, and the clip is reset right after.
        g.setClip(35, 53, 173, 220);
        g.drawImage(Assets.panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320);

        g.drawImage(images[1], 58, 55, 20);

        g.drawImage(host.menu.images[43], 168, 247, 20);
        g.drawImage(host.menu.images[31], 127, 72, 20);
        g.drawImage(images[0], 43, 247, 20);
        // Header icon per category; a level outside 1 to 5 gets none.
        if(level == 1)
        {
            g.drawImage(host.menu.images[37], 38, 54, 20);
        } else if(level == 2)
        {
            g.drawImage(host.menu.images[16], 38, 54, 20);
        } else
        if(level == 3)
        {
            g.drawImage(host.menu.images[17], 38, 54, 20);
        } else if(level == 4)
        {
            g.drawImage(host.menu.images[18], 38, 54, 20);
        } else
        if(level == 5)
        {
            g.drawImage(host.menu.images[19], 38, 54, 20);
        }
        g.setColor(0xffffff);
        if(!selected)
        {
            g.drawImage(host.menu.images[29], 35, 89, 20);
            g.drawImage(host.menu.images[29], 35, 115, 20);
            g.drawImage(host.menu.images[29], 35, 141, 20);
            g.drawImage(host.menu.images[29], 35, 167, 20);
            g.drawImage(host.menu.images[29], 35, 193, 20);
            g.drawImage(host.menu.images[30], 195, 89, 20);
            g.drawImage(host.menu.images[33], 96, 249, 20);
            g.drawImage(host.menu.images[34], 196, 45 + scrollBarY + 50, 20);
            // The list clip spans y 89 to 217, about five 26-pixel rows, so rows scrolled beyond
            // it are hidden.
            g.setClip(32, 89, 176, 129);
            // These are recomputed on every paint from cursor. canScrollUp is false only at the
            // first entry, and canScrollDown is false only at maxIndex.
            if(cursor == 0)
            {
                canScrollUp = false;
            } else
            {
                canScrollUp = true;
            }
            if(cursor == maxIndex)
            {
                canScrollDown = false;
            } else
            {
                canScrollDown = true;
            }
            // Every entry of the slice is drawn and the clip keeps the visible ones. Row i's text
            // is centred on y 100 + scrollY + i * 26 at x 58; for example, a 16-pixel font,
            // scrollY -26 and i 2 give 100 - 8 - 26 + 52 = 118.
            for(int j = startIndex; j < endIndex; j++)
            {
                g.drawString(host.menu.status.itemNames[j], (textOffsetX + 32), ((50 + textOffsetY) - GameMidlet.font.getHeight() / 2 + scrollY) + (j - startIndex) * 26, 20);
                g.drawImage(images[2], 160, ((95 + scrollY) + (j - startIndex) * 26), 20);
            }

            g.setClip(0, 0, 240, 320);
            // The highlight is drawn after the clip reset, so the list area does not cut it.
            g.drawImage(host.menu.images[20], 38, ((46 + selectedRow * 26) + 50), 20);
            // Prices for the five visible rows are drawn outside the clip, skipping |scrollY / 26|
            // entries; for example, scrollY -52 shows the price of entry startIndex + k + 2 in row
            // k.
            for(int k = 0; k < 5; k++)
            {
                host.menu.drawNumber(host.menu.images[4], g, host.menu.status.itemPrices[(k + startIndex) + Math.abs(scrollY / 26)], 185, 96 + k * 26);
            }

        } else
        {
            g.drawImage(host.menu.images[35], 35, 89, 20);
            g.drawImage(host.menu.images[36], 42, 96, 20);
            g.drawImage(host.menu.images[36], 42, 120, 20);
            g.drawImage(host.menu.images[36], 42, 144, 20);
            // When cursor is 12, the fourth line box is left out.
            if(cursor != 12)
            {
                g.drawImage(host.menu.images[36], 42, 168, 20);
            }
            // Detail lines sit at 24-pixel steps from y 100 - fontHeight / 2: name first,
            // description second, then a value line and a usage line.
            g.drawString(host.menu.status.itemDescriptions[cursor + startIndex], 55, (100 - GameMidlet.font.getHeight() / 2) + 24, 20);
            g.drawString(host.menu.status.itemNames[cursor + startIndex], 55, (100 - GameMidlet.font.getHeight() / 2), 20);
            // The last entry of category 1 shows only the usage line in the third slot, with no
            // value line.
            if(cursor == 12 && level == 1)
            {
                g.drawString("\u6240\u6709\u89d2\u8272\u53ef\u4ee5\u4f7f\u7528\u3002", 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
            } else
            if(level == 1)
            {
                // Entries 52 and 53 show their value with a percent sign.
                if((cursor + startIndex) == 52 || (cursor + startIndex) == 53)
                {
                    g.drawString((new StringBuffer()).append(host.menu.status.itemEffects[cursor]).append(host.menu.status.itemValues[cursor + startIndex]).append("%").toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                } else
                {
                    g.drawString((new StringBuffer()).append(host.menu.status.itemEffects[cursor]).append(host.menu.status.itemValues[cursor + startIndex]).toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                }
                g.drawString("\u6240\u6709\u89d2\u8272\u53ef\u4ee5\u4f7f\u7528\u3002", 55, (100 - GameMidlet.font.getHeight() / 2) + 72, 20);
            } else
            if(level == 2 || level == 3)
            {
                String s = null;
                if(level == 2)
                {
                    s = "\u653b\u51fb+";
                } else
                if(level == 3)
                {
                    s = "\u9632\u5fa1+";
                }
                g.drawString((new StringBuffer()).append(s).append(host.menu.status.itemValues[cursor + startIndex]).toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                String s1 = null;
                // The usage line depends on which block of five the cursor is in: 0 to 4, 5 to 9,
                // or 10 and above.
                if(cursor >= 0 && cursor <= 4)
                {
                    s1 = "\u859b\u65e0\u950b\u53ef\u4ee5\u4f7f\u7528\u3002";
                } else
                if(cursor >= 5 && cursor <= 9)
                {
                    s1 = "\u8427\u5c9a\u53ef\u4ee5\u4f7f\u7528\u3002";
                } else
                {
                    s1 = "\u674e\u68a6\u989c\u53ef\u4ee5\u4f7f\u7528\u3002";
                }
                g.drawString(s1, 55, (100 - GameMidlet.font.getHeight() / 2) + 72, 20);
            } else
            if(level == 4 || level == 5)
            {
                String s2 = null;
                // Cursor 0 to 2 and 3 to 5 get different prefixes; category 5 values end in a
                // percent sign, category 4 values do not.
                if(cursor >= 0 && cursor <= 2)
                {
                    if(level == 4)
                    {
                        s2 = "\u751f\u547d+";
                    } else
                    {
                        s2 = "\u547d\u4e2d+";
                    }
                    if(level == 4)
                    {
                        g.drawString((new StringBuffer()).append(s2).append(host.menu.status.itemValues[cursor + startIndex]).toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                    } else
                    {
                        g.drawString((new StringBuffer()).append(s2).append(host.menu.status.itemValues[cursor + startIndex]).append("%").toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                    }
                } else
                {
                    if(level == 4)
                    {
                        s2 = "\u771f\u6c14+";
                    } else
                    {
                        s2 = "\u66b4\u51fb+";
                    }
                    if(level == 4)
                    {
                        g.drawString((new StringBuffer()).append(s2).append(host.menu.status.itemValues[cursor + startIndex]).toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                    } else
                    {
                        g.drawString((new StringBuffer()).append(s2).append(host.menu.status.itemValues[cursor + startIndex]).append("%").toString(), 55, (100 - GameMidlet.font.getHeight() / 2) + 48, 20);
                    }
                }
                g.drawString("\u6240\u6709\u89d2\u8272\u53ef\u4ee5\u4f7f\u7528\u3002", 55, (100 - GameMidlet.font.getHeight() / 2) + 72, 20);
            }
            g.drawImage(host.menu.images[41], 96, 249, 20);
        }
        // Gold is right-aligned by digit count, moving x 6 pixels per extra digit, from 171 for
        // one digit to 195 for five or more; for example, 250 is drawn at 183. Negative gold is
        // not drawn.
        if(host.menu.menu.gold >= 0 && host.menu.menu.gold < 10)
        {
            host.menu.drawNumber(host.menu.images[4], g, host.menu.menu.gold, 171, 76);
        } else
        if(host.menu.menu.gold >= 10 && host.menu.menu.gold < 100)
        {
            host.menu.drawNumber(host.menu.images[4], g, host.menu.menu.gold, 177, 76);
        } else
        if(host.menu.menu.gold >= 100 && host.menu.menu.gold < 1000)
        {
            host.menu.drawNumber(host.menu.images[4], g, host.menu.menu.gold, 183, 76);
        } else
        if(host.menu.menu.gold >= 1000 && host.menu.menu.gold < 10000)
        {
            host.menu.drawNumber(host.menu.images[4], g, host.menu.menu.gold, 189, 76);
        } else
        if(host.menu.menu.gold >= 10000)
        {
            host.menu.drawNumber(host.menu.images[4], g, host.menu.menu.gold, 195, 76);
        }
        if(showMessage)
        {
            if(flashTimer == 0)
            {
                // Runs once per message, when flashTimer is 0. With gold at least equal to the
                // price of entry cursor + startIndex, the price is subtracted, the item is added
                // by name and status is refreshed; otherwise the shortfall is recorded.
                if(host.menu.menu.gold >= host.menu.status.itemPrices[cursor + startIndex])
                {
                    host.menu.menu.gold -= host.menu.status.itemPrices[cursor + startIndex];
                    host.menu.status.addItem(host.menu.status.itemNames[cursor + startIndex]);
                    host.menu.status.refresh();
                    notEnoughFunds = false;
                } else
                {
                    notEnoughFunds = true;
                }
            }
            // Both outcomes draw the same 176x60 box and differ only in their text; the clip keeps
            // the talk image inside the box.
            if(notEnoughFunds)
            {
                g.setClip(32, 142, 176, 60);
                g.drawImage(host.talkImage, 32, 142, 20);
                g.setColor(0xffffff);
                g.drawString("\u94f6\u4e24\u4e0d\u8db3\uff01", 34, 144, 20);
                g.setClip(0, 0, 240, 320);
            } else
            {
                g.setClip(32, 142, 176, 60);
                g.drawImage(host.talkImage, 32, 142, 20);
                g.setColor(0xffffff);
                g.drawString("\u64cd\u4f5c\u6210\u529f\uff01", 34, 144, 20);
                g.setClip(0, 0, 240, 320);
            }
            // flashTimer runs 0 to 10, so the message stays for 11 paints before showMessage
            // clears and the timer is back at 0 for the next purchase.
            flashTimer++;
            if(flashTimer > 10)
            {
                flashTimer = 0;
                showMessage = false;
            }
        }
    }

}
