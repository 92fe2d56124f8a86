/*
 * Keeps the party's item list and drives the item screen, which has a scrolling list view, a
 * detail view and a "use on which member" confirmation. Each owned copy of an item is a code
 * string in inventory, and refresh folds these codes into menuItems as name/count pairs that
 * drawPanel and drawMenuRow paint every frame and handleKey walks with the cursor and scroll
 * state. resolveItem turns a code into selectedIndex and enhanceLevel by stripping up to two
 * leading stone symbols and a "+N" suffix. Those two values index the parallel tables itemNames,
 * itemDescriptions, itemPrices, itemValues and itemEffects. Using an item in handleKey writes
 * equipment strings and stat bonuses into the UiManager's bag and menu and sets useResult.
 * drawPanel then shows the result for 16 frames before it removes the item, refreshes the list and
 * ends the confirmation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemPanel {
   /**
    * One element per owned copy, so duplicates are expected. addItem and removeItem change it, but
    * menuItems only reflects the change after refresh runs.
    */
   Vector inventory;
   /**
    * Base names indexed by item index, 78 entries. 0–14 are weapons, 15–29 armour, 30–41
    * accessories, 42–47 consumables, and the rest stones and special items. resolveItem matches
    * codes against these strings exactly.
    */
   String[] itemNames = {"\u53cc\u5203\u5251", "\u5de8\u9f7f\u5251", "\u9f99\u6e0a\u5251", "\u76d8\u74e0\u5251(1\u5b54)",
         "\u5de8\u9619\u5251(2\u5b54)", "\u6843\u6728\u5251", "\u9f99\u9cde\u5251", "\u6e05\u971c\u5251",
         "\u6307\u5c18\u5251(1\u5b54)", "\u9f99\u541f\u5251(2\u5b54)", "\u7af9\u8282\u6756", "\u677e\u7eb9\u6756",
         "\u9752\u94dc\u6756", "\u9554\u94c1\u6756(1\u5b54)", "\u7384\u51a5\u6756(2\u5b54)",
         "\u9752\u94dc\u6218\u7532", "\u660e\u5149\u6218\u7532", "\u7384\u94c1\u6218\u7532",
         "\u767e\u70bc\u91d1\u7532(1\u5b54)", "\u7384\u6b66\u94a2\u94e0(2\u5b54)", "\u9e7f\u76ae\u7ec6\u7532",
         "\u660e\u5149\u7ec6\u7532", "\u96c1\u7fce\u7ec6\u7532", "\u7d2b\u8587\u8f6f\u7532(1\u5b54)",
         "\u51b0\u9b44\u94f6\u7532(2\u5b54)", "\u4fee\u884c\u6cd5\u888d", "\u5730\u7075\u6cd5\u888d",
         "\u9e92\u9e9f\u6cd5\u888d", "\u796d\u5929\u6cd5\u888d(1\u5b54)", "\u7384\u5929\u6218\u888d(2\u5b54)",
         "\u8d64\u94dc\u9879\u94fe", "\u7425\u73c0\u9879\u94fe(1\u5b54)", "\u9752\u9f99\u7389\u4f69(2\u5b54)",
         "\u7fe1\u7fe0\u624b\u956f", "\u7384\u6b66\u624b\u956f(1\u5b54)", "\u7d2b\u714c\u4f69(2\u5b54)",
         "\u7389\u73b2\u73d1", "\u6c34\u6676\u52fe\u7389(1\u5b54)", "\u7384\u7389\u6cd5\u6212(2\u5b54)",
         "\u8f9f\u90aa\u73e0", "\u9f99\u7259\u6302\u9970(1\u5b54)", "\u91d1\u521a\u5370(2\u5b54)",
         "\u89c2\u97f3\u8349", "\u6b62\u8840\u6563", "\u4e07\u7075\u4e39", "\u795e\u4ed9\u8336",
         "\u86c7\u8854\u679c", "\u5929\u795e\u4e39", "\u6dec\u706b\u77f3", "\u521a\u7389\u77f3",
         "\u6708\u7259\u77f3", "\u534a\u6708\u77f3", "\u51dd\u5fc3\u77f3", "\u75be\u98ce\u77f3",
         "\u5f3a\u5316\u77f3", "\u706b\u7cbe\u77f3", "\u706b\u795e\u77f3", "\u78d0\u7eb9\u77f3",
         "\u4f0f\u7fb2\u77f3", "\u9ec4\u6cc9\u77f3", "\u5929\u9e9f\u77f3", "\u7d2b\u9633\u77f3",
         "\u6d1b\u795e\u77f3", "\u516b\u65b9\u77f3", "\u5929\u9b41\u77f3", "\u96c1\u884c\u77f3",
         "\u98ce\u9706\u77f3", "\u706b\u7075\u73e0", "\u516d\u7532\u5929\u4e66", "\u4e5d\u5723\u4e39",
         "\u4e7e\u5764\u77f3", "\u6606\u4ed1\u77f3", "\u9b54\u65cf\u4fe1\u4ef6", "\u94c1\u5320\u5305\u88f9",
         "\u516b\u5366\u955c", "\u91d1\u94a5\u5319", "\u6728\u7075\u73e0", "\u795d\u878d\u4e4b\u5251"};
   /**
    * Parallel to itemNames, one entry per item index. drawItemInfo draws it as the second line of
    * the detail view.
    */
   String[] itemDescriptions = {"\u7cbe\u94a2\u953b\u9020\u7684\u5927\u578b\u5251\u3002",
         "\u6709\u5251\u9f7f\u7684\u5355\u5203\u5de8\u5251\u3002",
         "\u523b\u6709\u9f99\u7eb9\u7684\u5927\u578b\u5251\u3002",
         "\u8fc5\u731b\u8f7b\u5de7\u7684\u5de8\u5251\u3002", "\u950b\u9510\u65e0\u5339\u7684\u5de8\u5251\u3002",
         "\u6843\u6728\u524a\u6210\u7684\u6cd5\u5251\u3002", "\u523b\u6709\u9f99\u7eb9\u7684\u6cd5\u5251\u3002",
         "\u5251\u8eab\u82e5\u971c\u7684\u5229\u5251\u3002", "\u53e4\u6734\u7684\u9053\u5b97\u6cd5\u5251\u3002",
         "\u9f99\u9b42\u5316\u6210\u7684\u795e\u5251\u3002", "\u9752\u7af9\u5236\u7684\u7af9\u6756\u3002",
         "\u82cd\u677e\u524a\u6210\u7684\u6728\u6756\u3002", "\u9752\u94dc\u96d5\u9970\u7684\u6cd5\u6756\u3002",
         "\u5370\u6709\u82b1\u7eb9\u7684\u94c1\u6756\u3002", "\u53e4\u6734\u7684\u7384\u94c1\u6cd5\u6756\u3002",
         "\u9752\u94dc\u5236\u4f5c\u7684\u6218\u7532\u3002", "\u7cbe\u94a2\u6253\u9020\u7684\u6218\u7532\u3002",
         "\u7384\u94c1\u953b\u9020\u7684\u91cd\u94e0\u3002",
         "\u91d1\u521a\u767e\u70bc\u6210\u7684\u91cd\u7532\u3002",
         "\u80f8\u524d\u523b\u517d\u9996\u7684\u91cd\u94e0\u3002",
         "\u786c\u9e7f\u76ae\u7f1d\u5236\u7684\u76ae\u7532\u3002",
         "\u8584\u94a2\u7247\u4e32\u6210\u7684\u7ec6\u7532\u3002",
         "\u94a2\u7247\u7f16\u6210\u7684\u7532\u80c4\u3002", "\u91d1\u4e1d\u7f16\u7ec7\u7684\u7532\u80c4\u3002",
         "\u51b0\u9b42\u4e1d\u51dd\u6210\u7684\u7532\u80c4\u3002",
         "\u9053\u5bb6\u6240\u7a7f\u7684\u6cd5\u888d\u3002", "\u97e7\u4e1d\u7f16\u6210\u7684\u6cd5\u888d\u3002",
         "\u7ee3\u6709\u9e92\u9e9f\u56fe\u7684\u6cd5\u888d\u3002",
         "\u5deb\u795d\u796d\u5929\u7a7f\u7684\u6cd5\u888d\u3002",
         "\u5deb\u795d\u6218\u65f6\u7a7f\u7684\u6cd5\u888d\u3002",
         "\u8d64\u94dc\u70e7\u5236\u6210\u7684\u9879\u94fe\u3002",
         "\u9576\u6709\u7425\u73c0\u7684\u9879\u94fe\u3002", "\u523b\u6709\u9f99\u7eb9\u7684\u7389\u4f69\u3002",
         "\u7fe1\u7fe0\u5236\u7684\u624b\u956f\u3002", "\u786c\u7389\u5236\u7684\u624b\u956f\u3002",
         "\u7d2b\u7389\u5236\u7684\u7a00\u5b9d\u3002", "\u7cbe\u7f8e\u7684\u7389\u77f3\u3002",
         "\u502d\u56fd\u7684\u795e\u5668\u3002", "\u523b\u6709\u5492\u6587\u7684\u7389\u6212\u3002",
         "\u9752\u8272\u5b9d\u73e0\u3002", "\u517d\u7259\u5f62\u72b6\u7684\u91d1\u9970\u3002",
         "\u53e4\u8001\u7684\u91d1\u5370\u3002", "\u6d3b\u8840\u76ca\u6c14\u7684\u8349\u836f\u3002",
         "\u8fd8\u539f\u8eab\u4f53\u72b6\u6001\u7684\u836f\u3002",
         "\u80fd\u533b\u6cbb\u4e07\u75c5\u7684\u795e\u4e39\u3002",
         "\u8865\u7cbe\u76ca\u6c14\u7684\u8336\u6c34\u3002", "\u51dd\u795e\u5b9a\u6c14\u7684\u679c\u5b9e\u3002",
         "\u96c6\u5929\u5730\u7cbe\u5143\u7684\u4e39\u836f\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6b66\u5668\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9632\u5177\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9996\u9970\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9996\u9970\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u5f3a\u5316\u88c5\u5907\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6b66\u5668\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6b66\u5668\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9632\u5177\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9632\u5177\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9970\u54c1\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9970\u54c1\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9970\u54c1\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u9970\u54c1\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002",
         "\u79d8\u77f3\uff0c\u53ef\u9576\u5d4c\u6cd5\u5b9d\u3002", "\u706b\u795e\u7684\u73e0\u5b50\u3002",
         "\u9053\u6559\u7684\u6cd5\u672f\u79d8\u7c4d\u3002", "\u589e\u5f3a\u609f\u6027\u7684\u4e39\u836f\u3002",
         "\u79d8\u77f3,\u53ef\u5f3a\u5316\u65f6\u9644\u52a0\u3002",
         "\u79d8\u77f3,\u53ef\u5f3a\u5316\u65f6\u9644\u52a0\u3002",
         "\u6709\u5947\u602a\u7b26\u53f7\u7684\u4fe1\u3002", "\u94c1\u5320\u4e22\u5931\u7684\u5305\u88f9\u3002",
         "\u94dc\u94f8\u7684\u516b\u5366\u53e4\u955c\u3002", "\u7eaf\u91d1\u6240\u5236\u3002",
         "\u4e0a\u53e4\u6cd5\u5b9d\u3002", "\u706b\u795e\u795d\u878d\u7684\u5251\u3002"};
   // effect labels of the non-equipment items, indexed by item index - 42
   String[] itemEffects = {"\u751f\u547d+", "\u751f\u547d+", "\u751f\u547d+", "\u771f\u6c14+", "\u771f\u6c14+", "\u771f\u6c14+",
         "\u653b\u51fb+", "\u9632\u5fa1+", "\u751f\u547d+", "\u771f\u6c14+", "\u547d\u4e2d+", "\u66b4\u51fb+", "",
         "\u653b\u51fb+", "\u653b\u51fb+", "\u9632\u5fa1+", "\u9632\u5fa1+", "\u751f\u547d+", "\u751f\u547d+",
         "\u771f\u6c14+", "\u771f\u6c14+", "\u547d\u4e2d+", "\u547d\u4e2d+", "\u66b4\u51fb+", "\u66b4\u51fb+",
         "\u653b\u51fb+", "\u7b49\u7ea7+", "\u5143\u795e+", "1-5\u5f3a\u5316100%\u6210\u529f\u3002",
         "5-10\u5f3a\u5316100%\u6210\u529f\u3002", "<\u4efb\u52a1\u7269\u54c1>", "<\u4efb\u52a1\u7269\u54c1>",
         "<\u4efb\u52a1\u7269\u54c1>", "\u53ef\u5f00\u542f\u91d1\u7bb1\u5b50\u3002", "<\u4efb\u52a1\u7269\u54c1>",
         "<\u4efb\u52a1\u7269\u54c1>"};
   /**
    * 78 entries by item index. The constructor assigns only 0–66, so 67–77 keep Java's default of
    * 0. drawItemInfo appends the value after the price label.
    */
   int[] itemPrices;
   /**
    * 70 entries by item index. For equipment it holds the base stat before enhancement; for 42–47
    * it is the amount passed to menu.restore. Index 54 is never assigned and stays 0. drawItemInfo
    * reads only itemEffects for index 70 and above, where this array has no entries.
    */
   int[] itemValues;
   // leading characters of an item code that mark inlaid stones
   char[] symbolChars;
   /**
    * Bonus per symbol index, matched to symbolChars by position. handleKey adds it to one of six
    * stat arrays according to the symbol's group, and drawItemInfo prints it after the matching
    * symbolLabels entry.
    */
   int[] symbolBonuses;
   /**
    * Text drawn before the bonus number on the stone lines of the detail view, indexed like
    * symbolChars.
    */
   private String[] symbolLabels;
   // alternating entries: item code, count
   Vector menuItems;
   /**
    * Source of the images drawn here and of the bag, menu, shop and systemMenu state that this
    * panel reads and overwrites.
    */
   private UiManager game;
   /**
    * Highlighted row inside the visible window, from 0 up to visibleCount / 2 - 1. drawPanel
    * places the cursor image at 26 * cursorRow + 96.
    */
   private int cursorRow;
   /**
    * Absolute index of the selected name/count pair, independent of scrolling. The name element is
    * menuItems.elementAt(selectedRow << 1).
    */
   private int selectedRow;
   /**
    * Number of menuItems elements shown at once, two per row, capped at 10, which is five rows.
    */
   private int visibleCount;
   private int scrollOffset;   // pixel scroll offset of the list (negative = scrolled down)
   /**
    * Full code of the last resolved item, with symbols and suffix kept. handleKey stores it into
    * an equipment slot and scans its first two characters for stones.
    */
   private String currentCode;
   /**
    * True means the next resolveItem call must parse the code. handleKey sets it, and resolveItem
    * clears it once a name matches.
    */
   boolean needsResolve;
   private boolean showingDetail;
   /**
    * Party member picked in the confirmation, kept in 0..2 by wrap-around. It indexes the menu
    * bonus arrays and is added to 6 or 9 to reach equipment slots.
    */
   private int targetSlot;
   private int useResult;       // 0 = none, 1 = success, 2 = failure
   /**
    * 0 for a plain item, otherwise the digit after '+', with "+10" read as 10. It scales the
    * equipment bonus in both handleKey and drawItemInfo.
    */
   int enhanceLevel;
   /**
    * True while the member-choice dialog is open. Up and down keys then cycle targetSlot instead
    * of moving the list.
    */
   private boolean confirming;
   /**
    * Counts frames while a use result is displayed. drawPanel resets it when it passes 15.
    */
   private byte frameCounter;
   /**
    * True when resolveItem matched only after removing a "+N" suffix. drawItemInfo then appends
    * the level to the title.
    */
   private boolean enhanced;
   /**
    * Item index into all tables. resolveItem only writes it on a match, so a code that matches
    * nothing leaves the previous value in place.
    */
   int selectedIndex;
   /**
    * atBottom and atTop are recomputed by drawPanel on every list frame and read by handleKey to
    * decide whether a cursor move scrolls the content by one 26-pixel row.
    */
   private boolean atBottom;
   private boolean atTop;
   private int scrollBarY;         // vertical position of the scroll thumb

   /**
    * Fills the lookup tables in place. Fields not set here (scrollOffset, useResult, targetSlot,
    * enhanceLevel, the flags) start at Java's defaults of 0, false or null.
    */
   public ItemPanel(UiManager game) {
      this.itemPrices = new int[78];
      this.itemPrices[0] = 500;
      this.itemPrices[1] = 900;
      this.itemPrices[2] = 1600;
      this.itemPrices[3] = 4400;
      this.itemPrices[4] = 6000;
      this.itemPrices[5] = 300;
      this.itemPrices[6] = 600;
      this.itemPrices[7] = 1500;
      this.itemPrices[8] = 4200;
      this.itemPrices[9] = 6400;
      this.itemPrices[10] = 400;
      this.itemPrices[11] = 800;
      this.itemPrices[12] = 1800;
      this.itemPrices[13] = 4400;
      this.itemPrices[14] = 7000;
      this.itemPrices[15] = 600;
      this.itemPrices[16] = 1400;
      this.itemPrices[17] = 2000;
      this.itemPrices[18] = 5600;
      this.itemPrices[19] = 7200;
      this.itemPrices[20] = 400;
      this.itemPrices[21] = 1200;
      this.itemPrices[22] = 1800;
      this.itemPrices[23] = 4800;
      this.itemPrices[24] = 6600;
      this.itemPrices[25] = 300;
      this.itemPrices[26] = 800;
      this.itemPrices[27] = 1400;
      this.itemPrices[28] = 4600;
      this.itemPrices[29] = 6200;
      this.itemPrices[30] = 500;
      this.itemPrices[31] = 2000;
      this.itemPrices[32] = 3000;
      this.itemPrices[33] = 500;
      this.itemPrices[34] = 2000;
      this.itemPrices[35] = 3000;
      this.itemPrices[36] = 500;
      this.itemPrices[37] = 2000;
      this.itemPrices[38] = 3000;
      this.itemPrices[39] = 500;
      this.itemPrices[40] = 2000;
      this.itemPrices[41] = 3000;
      this.itemPrices[42] = 100;
      this.itemPrices[43] = 150;
      this.itemPrices[44] = 300;
      this.itemPrices[45] = 100;
      this.itemPrices[46] = 150;
      this.itemPrices[47] = 300;
      this.itemPrices[48] = 200;
      this.itemPrices[49] = 200;
      this.itemPrices[50] = 200;
      this.itemPrices[51] = 200;
      this.itemPrices[52] = 200;
      this.itemPrices[53] = 200;
      this.itemPrices[54] = 200;
      this.itemPrices[55] = 600;
      this.itemPrices[56] = 1800;
      this.itemPrices[57] = 600;
      this.itemPrices[58] = 1800;
      this.itemPrices[59] = 600;
      this.itemPrices[60] = 1800;
      this.itemPrices[61] = 600;
      this.itemPrices[62] = 1800;
      this.itemPrices[63] = 600;
      this.itemPrices[64] = 1800;
      this.itemPrices[65] = 600;
      this.itemPrices[66] = 1800;
      // Indices 0–41 use the per-member slot groups that handleKey checks; for example, values 10,
      // 15, 20, 30 and 50 are the five weapons that only targetSlot 2 can equip.
      this.itemValues = new int[70];
      this.itemValues[0] = 10;
      this.itemValues[1] = 15;
      this.itemValues[2] = 20;
      this.itemValues[3] = 30;
      this.itemValues[4] = 50;
      this.itemValues[5] = 8;
      this.itemValues[6] = 12;
      this.itemValues[7] = 18;
      this.itemValues[8] = 24;
      this.itemValues[9] = 48;
      this.itemValues[10] = 5;
      this.itemValues[11] = 10;
      this.itemValues[12] = 16;
      this.itemValues[13] = 22;
      this.itemValues[14] = 46;
      this.itemValues[15] = 5;
      this.itemValues[16] = 12;
      this.itemValues[17] = 18;
      this.itemValues[18] = 26;
      this.itemValues[19] = 36;
      this.itemValues[20] = 4;
      this.itemValues[21] = 8;
      this.itemValues[22] = 14;
      this.itemValues[23] = 22;
      this.itemValues[24] = 32;
      this.itemValues[25] = 3;
      this.itemValues[26] = 6;
      this.itemValues[27] = 12;
      this.itemValues[28] = 21;
      this.itemValues[29] = 33;
      this.itemValues[30] = 55;
      this.itemValues[31] = 80;
      this.itemValues[32] = 200;
      this.itemValues[33] = 53;
      this.itemValues[34] = 80;
      this.itemValues[35] = 150;
      this.itemValues[36] = 3;
      this.itemValues[37] = 6;
      this.itemValues[38] = 9;
      this.itemValues[39] = 3;
      this.itemValues[40] = 6;
      this.itemValues[41] = 9;
      this.itemValues[42] = 50;
      this.itemValues[43] = 180;
      this.itemValues[44] = 300;
      this.itemValues[45] = 30;
      this.itemValues[46] = 120;
      this.itemValues[47] = 200;
      this.itemValues[48] = 5;
      this.itemValues[49] = 6;
      this.itemValues[50] = 100;
      this.itemValues[51] = 100;
      this.itemValues[52] = 1;
      this.itemValues[53] = 5;
      this.itemValues[55] = 12;
      this.itemValues[56] = 18;
      this.itemValues[57] = 10;
      this.itemValues[58] = 15;
      this.itemValues[59] = 200;
      this.itemValues[60] = 300;
      this.itemValues[61] = 200;
      this.itemValues[62] = 300;
      this.itemValues[63] = 5;
      this.itemValues[64] = 8;
      this.itemValues[65] = 10;
      this.itemValues[66] = 15;
      this.itemValues[67] = 20;
      this.itemValues[68] = 1;
      this.itemValues[69] = 5000;
      // The order of this array matters, because the symbol's index selects both its bonus and its
      // label, and handleKey groups indices 0/6/7, 1/8/9, 2/10/11, 3/12/13, 4/14/15 and 5/16/17
      // onto six different stats.
      this.symbolChars = new char[18];
      this.symbolChars[0] = '!';
      this.symbolChars[1] = '@';
      this.symbolChars[2] = '#';
      this.symbolChars[3] = '$';
      this.symbolChars[4] = '%';
      this.symbolChars[5] = '^';
      this.symbolChars[6] = '&';
      this.symbolChars[7] = '*';
      this.symbolChars[8] = '(';
      this.symbolChars[9] = ')';
      this.symbolChars[10] = '_';
      this.symbolChars[11] = '+';
      this.symbolChars[12] = '=';
      this.symbolChars[13] = '/';
      this.symbolChars[14] = '[';
      this.symbolChars[15] = ']';
      this.symbolChars[16] = '{';
      this.symbolChars[17] = '}';
      this.symbolBonuses = new int[19];
      this.symbolBonuses[0] = 6;
      this.symbolBonuses[1] = 5;
      this.symbolBonuses[2] = 100;
      this.symbolBonuses[3] = 100;
      this.symbolBonuses[4] = 1;
      this.symbolBonuses[5] = 5;
      this.symbolBonuses[6] = 12;
      this.symbolBonuses[7] = 18;
      this.symbolBonuses[8] = 10;
      this.symbolBonuses[9] = 15;
      this.symbolBonuses[10] = 200;
      this.symbolBonuses[11] = 300;
      this.symbolBonuses[12] = 200;
      this.symbolBonuses[13] = 300;
      this.symbolBonuses[14] = 2;
      this.symbolBonuses[15] = 3;
      this.symbolBonuses[16] = 10;
      this.symbolBonuses[17] = 15;
      this.symbolBonuses[18] = 18;
      this.symbolLabels = new String[]{"\u6dec\u706b\u77f3\uff1a\u653b\u51fb+", "\u521a\u7389\u77f3\uff1a\u9632\u5fa1+",
            "\u6708\u7259\u77f3\uff1a\u751f\u547d+", "\u534a\u6708\u77f3\uff1a\u771f\u6c14+",
            "\u51dd\u5fc3\u77f3\uff1a\u547d\u4e2d+", "\u75be\u98ce\u77f3\uff1a\u66b4\u51fb+",
            "\u706b\u7cbe\u77f3\uff1a\u653b\u51fb+", "\u706b\u795e\u77f3\uff1a\u653b\u51fb+",
            "\u78d0\u7eb9\u77f3\uff1a\u9632\u5fa1+", "\u4f0f\u7fb2\u77f3\uff1a\u9632\u5fa1+",
            "\u9ec4\u6cc9\u77f3\uff1a\u751f\u547d+", "\u5929\u9e9f\u77f3\uff1a\u751f\u547d+",
            "\u7d2b\u9633\u77f3\uff1a\u771f\u6c14+", "\u6d1b\u795e\u77f3\uff1a\u771f\u6c14+",
            "\u516b\u65b9\u77f3\uff1a\u547d\u4e2d+", "\u5929\u9b41\u77f3\uff1a\u547d\u4e2d+",
            "\u96c1\u884c\u77f3\uff1a\u66b4\u51fb+", "\u98ce\u9706\u77f3\uff1a\u66b4\u51fb+"};
      this.cursorRow = 0;
      this.selectedRow = 0;
      this.visibleCount = 0;
      this.atBottom = false;
      this.atTop = false;
      this.game = game;
      // Both vectors start empty, so the list stays empty until items are added and refresh is
      // called.
      this.inventory = new Vector();
      this.menuItems = new Vector();
   }

   /**
    * Does nothing when BattleScreen.integrityCheck1() returns true. Duplicates are kept; refresh
    * counts them.
    */
   public final void addItem(String item) {
      if (BattleScreen.integrityCheck1()) {
         return;
      }
      this.inventory.addElement(item);
   }

   /**
    * Vector.removeElement drops only the first element equal to item, so one copy of a stack goes.
    * It does nothing if item is absent.
    */
   public final void removeItem(String item) {
      this.inventory.removeElement(item);
   }

   /**
    * Rebuilds menuItems from inventory. The first pass collects distinct codes in order of first
    * appearance, the second counts each code, and the third interleaves name and count. Example:
    * inventory [A, B, A] gives menuItems [A, "2", B, "1"] and visibleCount 4. The work grows with
    * the square of the inventory size.
    */
   public final void refresh() {
      this.menuItems.removeAllElements();
      // An empty inventory returns here with menuItems cleared but visibleCount still holding its
      // previous value.
      if (this.inventory.size() == 0) {
         return;
      }
      Vector names = new Vector();
      Vector counts = new Vector();

      for(int i = 0; i < this.inventory.size(); ++i) {
         boolean found = false;

         // The inner scan does not stop at the first match; found just stays true.
         for(int j = 0; j < names.size(); ++j) {
            if (this.inventory.elementAt(i).equals(names.elementAt(j))) {
               found = true;
            }
         }

         if (!found) {
            names.addElement(this.inventory.elementAt(i).toString());
         }
      }

      for(int i = 0; i < names.size(); ++i) {
         int count = 0;

         for(int j = 0; j < this.inventory.size(); ++j) {
            if (names.elementAt(i).equals(this.inventory.elementAt(j))) {
               ++count;
            }
         }

         // Counts are stored as strings because menuItems holds only strings and drawMenuRow
         // appends the count text directly.
         counts.addElement((new StringBuffer(String.valueOf(count))).toString());
      }

      for(int i = 0; i < names.size(); ++i) {
         this.menuItems.addElement(names.elementAt(i).toString());
         this.menuItems.addElement(counts.elementAt(i).toString());
      }

      // The cap of 10 elements, five rows, matches the five row backgrounds and the clip height
      // drawn by drawPanel, and it bounds cursorRow to visibleCount / 2 - 1 = 4.
      this.visibleCount = this.menuItems.size();
      if (this.visibleCount > 10) {
         this.visibleCount = 10;
      }
   }

   /**
    * Appends the code at pair `row` to `code`, so callers pass an empty buffer, and records it in
    * currentCode before the buffer is edited. The code must be at least two characters, since
    * positions 0 and 1 are read. The row must be below menuItems.size() / 2.
    */
   final void resolveItem(StringBuffer code, int row) {
      if (BattleScreen.integrityCheck15()) {
         return;
      }
      // row << 1 turns a pair number into the index of its name element; odd indices hold counts.
      code.append(this.menuItems.elementAt(row << 1).toString());
      this.currentCode = code.toString();

      // strip the inlaid stone symbols in front of the name
      for(int pass = 0; pass < this.itemNames.length; ++pass) {
         // The outer loop repeats this scan itemNames.length times, so a symbol that reaches
         // position 0 or 1 after an earlier deletion is removed on a later pass.
         for(int s = 0; s < this.symbolChars.length; ++s) {
            if (code.charAt(0) == this.symbolChars[s]) {
               code.deleteCharAt(0);
            }

            if (code.charAt(1) == this.symbolChars[s]) {
               code.deleteCharAt(1);
            }
         }
      }

      // The exact match sets enhanced to false and clears needsResolve, which makes the suffix
      // branch below skip and forces enhanceLevel to 0.
      for(int i = 0; i < this.itemNames.length; ++i) {
         if (this.itemNames[i].equals(code.toString())) {
            this.selectedIndex = i;
            this.needsResolve = false;
            this.enhanced = false;
         }
      }

      // needsResolve is still true only when no exact name matched, so the code is read as an
      // enhanced name. Callers set needsResolve to true before calling for this reason.
      if (this.needsResolve) {
         // not a plain name: it ends in "+N" (or "+10") with the enhancement level
         String name = code.toString();
         // The last character must be a digit; otherwise Integer.parseInt throws
         // NumberFormatException. A '0' can only come from "+10", which is why level 0 is turned
         // into 10 with a three-character suffix.
         int level = Integer.parseInt((new StringBuffer(String.valueOf(name.charAt(name.length() - 1)))).toString());
         this.enhanceLevel = level;
         String baseName = null;
         int suffixLength;
         if (level == 0) {
            this.enhanceLevel = 10;
            suffixLength = 3;
         } else {
            suffixLength = 2;
         }

         // Only base names of 3, 4, 7 or 8 characters are recognised. Any other length leaves
         // baseName null, nothing matches, and needsResolve stays true. Example: "ABC+7" gives 5 − 2
         // = 3, so "ABC" at level 7; "ABCD+10" gives 7 − 3 = 4, so "ABCD" at level 10.
         if (name.length() - suffixLength == 3) {
            baseName = (new StringBuffer(String.valueOf(name.charAt(0)))).append(name.charAt(1)).append(name.charAt(2)).toString();
         } else if (name.length() - suffixLength == 4) {
            baseName = (new StringBuffer(String.valueOf(name.charAt(0)))).append(name.charAt(1)).append(name.charAt(2)).append(name.charAt(3)).toString();
         } else if (name.length() - suffixLength == 7) {
            baseName = (new StringBuffer(String.valueOf(name.charAt(0)))).append(name.charAt(1)).append(name.charAt(2)).append(name.charAt(3)).append(name.charAt(4)).append(name.charAt(5)).append(name.charAt(6)).toString();
         } else if (name.length() - suffixLength == 8) {
            baseName = (new StringBuffer(String.valueOf(name.charAt(0)))).append(name.charAt(1)).append(name.charAt(2)).append(name.charAt(3)).append(name.charAt(4)).append(name.charAt(5)).append(name.charAt(6)).append(name.charAt(7)).toString();
         }

         for(int i = 0; i < this.itemNames.length; ++i) {
            if (this.itemNames[i].equals(baseName)) {
               this.selectedIndex = i;
               this.needsResolve = false;
               this.enhanced = true;
            }
         }
      } else {
         // Plain items always get level 0, so the "+ enhanceLevel * k" terms in handleKey and
         // drawItemInfo add nothing for them.
         this.enhanceLevel = 0;
      }
   }

   /**
    * Draws the detail view for the item at `row`. While needsResolve is true it only resolves the
    * item and draws nothing, so the detail appears from the next frame. drawPanel calls this every
    * frame while showingDetail.
    */
   public final void drawItemInfo(Graphics graphics, int row) {
      StringBuffer code = new StringBuffer();
      if (this.needsResolve) {
         this.resolveItem(code, row);
      } else {
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, used for every draw in this class except the
         // right-aligned count in drawMenuRow.
         graphics.drawImage(this.game.images[35], 35, 89, 20);
         graphics.setColor(16777215);
         String title;
         // Example: item 2 resolved from a "+3" code gets its base name followed by "+3" as the
         // title.
         if (this.enhanced) {
            title = (new StringBuffer(String.valueOf(this.itemNames[this.selectedIndex]))).append("+").append(this.enhanceLevel).toString();
         } else {
            title = this.itemNames[this.selectedIndex];
         }

         // The raw currentCode is checked here, not the stripped name, so up to two stone lines
         // are drawn: the first symbol on the third text row and the second on the fourth.
         char firstChar = this.currentCode.charAt(0);
         char secondChar = this.currentCode.charAt(1);

         for(int s = 0; s < this.symbolChars.length; ++s) {
            if (firstChar == this.symbolChars[s]) {
               // Symbol indices 4, 5 and 14–17 are the two groups that handleKey adds to bonusRate
               // and bonusChance, and only these get a "%" after the number.
               if (s != 4 && s != 5 && s != 14 && s != 15 && s != 16 && s != 17) {
                  graphics.drawString((new StringBuffer(String.valueOf(this.symbolLabels[s]))).append(this.symbolBonuses[s]).toString(), 55, 50 - GameMidlet.font.getHeight() / 2 + 96 + 50, 20);
               } else {
                  graphics.drawString((new StringBuffer(String.valueOf(this.symbolLabels[s]))).append(this.symbolBonuses[s]).append("%").toString(), 55, 50 - GameMidlet.font.getHeight() / 2 + 96 + 50, 20);
               }

               graphics.drawImage(this.game.images[36], 42, 193, 20);
            }

            if (secondChar == this.symbolChars[s]) {
               if (s != 4 && s != 5 && s != 14 && s != 15 && s != 16 && s != 17) {
                  graphics.drawString((new StringBuffer(String.valueOf(this.symbolLabels[s]))).append(this.symbolBonuses[s]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 120, 20);
               } else {
                  graphics.drawString((new StringBuffer(String.valueOf(this.symbolLabels[s]))).append(this.symbolBonuses[s]).append("%").toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 120, 20);
               }

               graphics.drawImage(this.game.images[36], 42, 217, 20);
            }
         }

         graphics.drawString(title, 55, 100 - GameMidlet.font.getHeight() / 2, 20);
         graphics.drawImage(this.game.images[36], 42, 121, 20);
         graphics.drawString(this.itemDescriptions[this.selectedIndex], 55, 100 - GameMidlet.font.getHeight() / 2 + 24, 20);
         graphics.drawImage(this.game.images[36], 42, 121, 20);
         // Non-equipment items from 42 up, except 54, get an icon by range and then effect text.
         // Index 54 only gets its icon because its effect entry is empty and its value is 0.
         if (this.selectedIndex >= 42 && this.selectedIndex != 54) {
            if (this.selectedIndex >= 42 && this.selectedIndex < 48) {
               graphics.drawImage(this.game.images[37], 38, 93, 20);
            } else if (this.selectedIndex >= 48 && this.selectedIndex < 67) {
               graphics.drawImage(this.game.images[38], 38, 93, 20);
            } else if (this.selectedIndex == 67 || this.selectedIndex == 75) {
               graphics.drawImage(this.game.images[19], 38, 93, 20);
            } else if (this.selectedIndex == 68 || this.selectedIndex == 69) {
               graphics.drawImage(this.game.images[39], 38, 93, 20);
            } else if (this.selectedIndex == 70 || this.selectedIndex == 71) {
               graphics.drawImage(this.game.images[38], 38, 93, 20);
            } else if (this.selectedIndex == 72 || this.selectedIndex == 73 || this.selectedIndex == 74 || this.selectedIndex == 76 || this.selectedIndex == 77) {
               graphics.drawImage(this.game.images[40], 38, 93, 20);
            }

            // Items 70 and above show only their itemEffects text, with no value, price or "usable
            // by" line.
            if (this.selectedIndex >= 70) {
               graphics.drawString(this.itemEffects[this.selectedIndex - 42], 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
               graphics.drawImage(this.game.images[36], 42, 145, 20);
            } else {
               // Example for item 63: itemEffects[21], then itemValues[63] = 5 with "% ", then the
               // price label and itemPrices[63] = 600. Items 52 and 53 use the same percent
               // format.
               if (this.selectedIndex >= 63 && this.selectedIndex <= 66) {
                  graphics.drawString((new StringBuffer(String.valueOf(this.itemEffects[this.selectedIndex - 42]))).append(this.itemValues[this.selectedIndex]).append("% ").append("\uffe5:").append(this.itemPrices[this.selectedIndex]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
               } else if (this.selectedIndex == 52 || this.selectedIndex == 53) {
                  graphics.drawString((new StringBuffer(String.valueOf(this.itemEffects[this.selectedIndex - 42]))).append(this.itemValues[this.selectedIndex]).append("% ").append("\uffe5:").append(this.itemPrices[this.selectedIndex]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
               } else {
                  graphics.drawString((new StringBuffer(String.valueOf(this.itemEffects[this.selectedIndex - 42]))).append(this.itemValues[this.selectedIndex]).append(" ").append("\uffe5:").append(this.itemPrices[this.selectedIndex]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
               }

               graphics.drawImage(this.game.images[36], 42, 145, 20);
               graphics.drawString("\u6240\u6709\u89d2\u8272\u53ef\u4ee5\u4f7f\u7528\u3002", 55, 100 - GameMidlet.font.getHeight() / 2 + 72, 20);
               graphics.drawImage(this.game.images[36], 42, 169, 20);
            }
         } else if (this.selectedIndex == 54) {
            graphics.drawImage(this.game.images[38], 38, 93, 20);
         } else {
            // Equipment 0–41 picks the stat label and icon kind by range: weapons attack, armour
            // defence, and three accessory ranges of three items each.
            String statLabel = null;
            int iconKind = 0;
            if (this.selectedIndex >= 0 && this.selectedIndex < 15) {
               statLabel = "\u653b\u51fb+";
               iconKind = 1;
            } else if (this.selectedIndex >= 15 && this.selectedIndex < 30) {
               statLabel = "\u9632\u5fa1+";
               iconKind = 2;
            } else if (this.selectedIndex >= 30 && this.selectedIndex < 33) {
               statLabel = "\u751f\u547d+";
               iconKind = 3;
            } else if (this.selectedIndex >= 33 && this.selectedIndex < 36) {
               statLabel = "\u771f\u6c14+";
               iconKind = 3;
            } else if (this.selectedIndex >= 36 && this.selectedIndex < 39) {
               statLabel = "\u547d\u4e2d+";
               iconKind = 4;
            } else if (this.selectedIndex >= 39 && this.selectedIndex < 42) {
               statLabel = "\u66b4\u51fb+";
               iconKind = 4;
            }

            // The member named here is the same one handleKey requires as targetSlot: 0–4 and
            // 15–19 need slot 2, 5–9 and 20–24 need slot 0, and 10–14 and 25–29 need slot 1. Items
            // from 30 up suit any member.
            String user = null;
            if (this.selectedIndex >= 0 && this.selectedIndex < 5 || this.selectedIndex >= 15 && this.selectedIndex < 20) {
               user = "\u859b\u65e0\u950b";
            } else if (this.selectedIndex >= 5 && this.selectedIndex < 10 || this.selectedIndex >= 20 && this.selectedIndex < 25) {
               user = "\u8427\u5c9a";
            } else if (this.selectedIndex >= 10 && this.selectedIndex < 15 || this.selectedIndex >= 25 && this.selectedIndex < 30) {
               user = "\u674e\u68a6\u989c";
            } else if (this.selectedIndex >= 30) {
               user = "\u6240\u6709\u89d2\u8272";
            }

            String statText = null;
            // The displayed value uses the same steps as handleKey: attack +5, defence +3, life/qi
            // +25, hit/crit +1 per level. Example: item 2 at +3 shows 20 + 3 * 5 = 35.
            if (this.enhanced) {
               if (statLabel.equals("\u653b\u51fb+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel * 5).toString();
               } else if (statLabel.equals("\u9632\u5fa1+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel * 3).toString();
               } else if (statLabel.equals("\u751f\u547d+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel * 25).toString();
               } else if (statLabel.equals("\u771f\u6c14+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel * 25).toString();
               } else if (statLabel.equals("\u547d\u4e2d+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel).toString();
               } else if (statLabel.equals("\u66b4\u51fb+")) {
                  statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex] + this.enhanceLevel).toString();
               }
            } else {
               statText = (new StringBuffer(String.valueOf(statLabel))).append(this.itemValues[this.selectedIndex]).toString();
            }
            switch(iconKind) {
            case 1:
               graphics.drawImage(this.game.images[16], 38, 93, 20);
               break;
            case 2:
               graphics.drawImage(this.game.images[17], 38, 93, 20);
               break;
            case 3:
               graphics.drawImage(this.game.images[18], 38, 93, 20);
               break;
            case 4:
               graphics.drawImage(this.game.images[19], 38, 93, 20);
               break;
            default:
               break;
            }

            // Items 36–41 add to bonusRate or bonusChance when used, and are shown with a percent
            // sign.
            if (this.selectedIndex >= 36 && this.selectedIndex <= 41) {
               graphics.drawString((new StringBuffer(String.valueOf(statText))).append("% ").append("\uffe5:").append(this.itemPrices[this.selectedIndex]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
            } else {
               graphics.drawString((new StringBuffer(String.valueOf(statText))).append(" ").append("\uffe5:").append(this.itemPrices[this.selectedIndex]).toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 48, 20);
            }

            graphics.drawImage(this.game.images[36], 42, 145, 20);
            graphics.drawString((new StringBuffer(String.valueOf(user))).append("\u53ef\u4ee5\u4f7f\u7528\u3002").toString(), 55, 100 - GameMidlet.font.getHeight() / 2 + 72, 20);
            graphics.drawImage(this.game.images[36], 42, 169, 20);
         }
      }
   }

   /**
    * Leaves the panel. Zeroes the cursors and offsets of this panel and of the menu, bag, shop and
    * map screens, closes an open dialog, clears menuOpen and cachedImage, and sets Assets.menuPos
    * to 80. handleKey calls it only while confirming is false.
    */
   public final void resetState() {
      if (BattleScreen.integrityCheck15()) {
         return;
      }
      // These are the only resets of scrollBarY and scrollOffset, so reopening the panel starts at
      // the top of the list.
      this.scrollBarY = 0;
      this.game.tab = 0;
      this.game.menu.selected = 0;
      this.game.bag.cursor = 0;
      this.game.bag.offset = 0;
      this.game.shop.slot = 0;
      this.game.shop.group = 0;
      this.game.shop.offsetY = 0;
      this.game.shop.iconIndex = 0;
      this.game.cachedImage = null;
      if (this.game.game.stageState.arrived) {
         this.game.game.stageState.arrived = false;
      }

      this.game.game.menuOpen = false;
      this.cursorRow = 0;
      this.selectedRow = 0;
      this.scrollOffset = 0;
      this.showingDetail = false;
      Assets.menuPos = 80;
      this.game.systemMenu.helpIndex = 0;
      this.game.systemMenu.cursor = 0;
   }

   /**
    * Keys are ignored while a use result is on screen. -7 cancels the confirmation or leaves the
    * panel. -6 opens the confirmation, or applies the item to targetSlot when it is already open.
    * -5 and 53 toggle the detail view. -2/56 and -1/50 move the list cursor, or cycle targetSlot
    * while confirming. 50, 53 and 56 are the character codes of the keys 2, 5 and 8.
    */
   public final void handleKey(int key) {
      if (BattleScreen.integrityCheck15()) {
         return;
      }
      // While useResult is non-zero, drawPanel still has to remove the used item by selectedRow,
      // so keys that would move the selection are dropped.
      if (this.useResult != 0) {
         return;
      }

      // With an empty list, only -7, to leave, does anything.
      if (this.menuItems.size() == 0) {
         if (key == -7) {
            this.resetState();
         }

         return;
      }

      if (key == -7) {
         if (this.confirming) {
            this.confirming = false;
            // Cancelling puts the choice back on the first member for the next confirmation.
            this.targetSlot = 0;
         } else {
            this.resetState();
         }
      } else if (key == -6) {
         // needsResolve must be set before resolveItem so that an enhanced code gets parsed.
         // resolveItem clears it again when a name matches.
         this.needsResolve = true;
         // Pressing -6 while the dialog is open applies the selected item to the chosen member;
         // pressing it from the list opens the dialog.
         if (this.confirming) {
            // selectedRow is the absolute row of the selection, so it still indexes the right item
            // when the list is scrolled.
            this.resolveItem(new StringBuffer(), this.selectedRow);
            // Each five-item weapon group equips on one member only, and only when that member's
            // weapon slot (equipment 0–2) ends with the empty-weapon marker. Anything else sets
            // useResult to 2.
            if (this.selectedIndex >= 0 && this.selectedIndex < 15) {
               if (this.selectedIndex >= 0 && this.selectedIndex < 5) {
                  if (this.targetSlot == 2) {
                     if (this.game.bag.equipment[2].endsWith("<\u65e0\u6b66\u5668>")) {
                        // Example: item 0 at +2 adds 10 + 2 * 5 = 20 to bonusAttack[2].
                        this.game.menu.bonusAttack[2] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 5;
                        // The full code, stones and suffix included, is stored in the slot, so the
                        // equipped item can be resolved again later.
                        this.game.bag.equipment[2] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               } else if (this.selectedIndex >= 5 && this.selectedIndex < 10) {
                  if (this.targetSlot == 0) {
                     if (this.game.bag.equipment[0].endsWith("<\u65e0\u6b66\u5668>")) {
                        this.game.menu.bonusAttack[0] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 5;
                        this.game.bag.equipment[0] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               } else if (this.selectedIndex >= 10 && this.selectedIndex < 15) {
                  if (this.targetSlot == 1) {
                     if (this.game.bag.equipment[1].endsWith("<\u65e0\u6b66\u5668>")) {
                        this.game.menu.bonusAttack[1] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 5;
                        this.game.bag.equipment[1] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               }
            } else if (this.selectedIndex >= 15 && this.selectedIndex < 30) {
               if (this.selectedIndex >= 15 && this.selectedIndex < 20) {
                  if (this.targetSlot == 2) {
                     if (this.game.bag.equipment[5].endsWith("<\u65e0\u9632\u5177>")) {
                        this.game.menu.bonusDefense[2] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 3;
                        this.game.bag.equipment[5] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               } else if (this.selectedIndex >= 20 && this.selectedIndex < 25) {
                  if (this.targetSlot == 0) {
                     if (this.game.bag.equipment[3].endsWith("<\u65e0\u9632\u5177>")) {
                        this.game.menu.bonusDefense[0] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 3;
                        this.game.bag.equipment[3] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               } else if (this.selectedIndex >= 25 && this.selectedIndex < 30) {
                  if (this.targetSlot == 1) {
                     if (this.game.bag.equipment[4].endsWith("<\u65e0\u9632\u5177>")) {
                        this.game.menu.bonusDefense[1] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 3;
                        this.game.bag.equipment[4] = this.currentCode;
                        this.useResult = 1;
                     } else {
                        this.useResult = 2;
                     }
                  } else {
                     this.useResult = 2;
                  }
               }
            } else if (this.selectedIndex >= 30 && this.selectedIndex < 33) {
               // Items 30–35 go into slot targetSlot + 6 for any member: 30–32 raise maxHpBonus
               // and 33–35 raise maxMpBonus by base + level * 25.
               if (this.game.bag.equipment[this.targetSlot + 6].endsWith("<\u65e0\u9996\u9970>")) {
                  this.useResult = 1;
                  this.game.menu.maxHpBonus[this.targetSlot] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 25;
                  this.game.bag.equipment[this.targetSlot + 6] = this.currentCode;
               } else {
                  this.useResult = 2;
               }
            } else if (this.selectedIndex >= 33 && this.selectedIndex < 36) {
               if (this.game.bag.equipment[this.targetSlot + 6].endsWith("<\u65e0\u9996\u9970>")) {
                  this.useResult = 1;
                  this.game.menu.maxMpBonus[this.targetSlot] += this.itemValues[this.selectedIndex] + this.enhanceLevel * 25;
                  this.game.bag.equipment[this.targetSlot + 6] = this.currentCode;
               } else {
                  this.useResult = 2;
               }
            } else if (this.selectedIndex >= 36 && this.selectedIndex < 39) {
               // Items 36–41 and 67 share slot targetSlot + 9 and add base + level to bonusRate,
               // bonusChance or bonusAttack.
               if (this.game.bag.equipment[this.targetSlot + 9].endsWith("<\u65e0\u6cd5\u5b9d>")) {
                  this.useResult = 1;
                  this.game.menu.bonusRate[this.targetSlot] += this.itemValues[this.selectedIndex] + this.enhanceLevel;
                  this.game.bag.equipment[this.targetSlot + 9] = this.currentCode;
               } else {
                  this.useResult = 2;
               }
            } else if (this.selectedIndex >= 39 && this.selectedIndex < 42) {
               if (this.game.bag.equipment[this.targetSlot + 9].endsWith("<\u65e0\u6cd5\u5b9d>")) {
                  this.useResult = 1;
                  this.game.menu.bonusChance[this.targetSlot] += this.itemValues[this.selectedIndex] + this.enhanceLevel;
                  this.game.bag.equipment[this.targetSlot + 9] = this.currentCode;
               } else {
                  this.useResult = 2;
               }
            } else if (this.selectedIndex >= 42 && this.selectedIndex < 45) {
               // Items 42–44 call restore with true and 45–47 with false, passing itemValues as
               // the amount; they need no empty slot and always succeed.
               this.useResult = 1;
               this.game.menu.restore(true, this.targetSlot, this.itemValues[this.selectedIndex]);
            } else if (this.selectedIndex >= 45 && this.selectedIndex < 48) {
               this.useResult = 1;
               this.game.menu.restore(false, this.targetSlot, this.itemValues[this.selectedIndex]);
            } else if (this.selectedIndex == 68) {
               this.useResult = 1;
               this.game.menu.levelUp(1);
               this.game.menu.levelUp(2);
               this.game.menu.levelUp(3);

               for(int member = 0; member < 3; ++member) {
                  if (this.game.menu.levels[member] == 5) {
                     this.game.shop.learned[member]++;
                  } else if (this.game.menu.levels[member] == 15) {
                     this.game.shop.learned[member]++;
                  } else if (this.game.menu.levels[member] == 20) {
                     this.game.shop.learned[member]++;
                  }
               }
            } else if (this.selectedIndex == 69) {
               // Example: spirit 58000 + 5000 = 63000, which is capped to 60000.
               this.useResult = 1;
               this.game.menu.spirit[this.targetSlot] += 5000;
               if (this.game.menu.spirit[this.targetSlot] > 60000) {
                  this.game.menu.spirit[this.targetSlot] = 60000;
               }
            } else if (this.selectedIndex == 67) {
               if (this.game.bag.equipment[this.targetSlot + 9].endsWith("<\u65e0\u6cd5\u5b9d>")) {
                  this.useResult = 1;
                  this.game.menu.bonusAttack[this.targetSlot] += this.itemValues[this.selectedIndex] + this.enhanceLevel;
                  this.game.bag.equipment[this.targetSlot + 9] = this.currentCode;
               } else {
                  this.useResult = 2;
               }
            } else {
               // Every other index, including stones 48–66, 54 and 70 and above, fails. A failed
               // use is not removed from the inventory and skips the stone bonuses.
               this.useResult = 2;
            }

            // Stone bonuses apply after every successful use. Only the first two characters of
            // currentCode are checked, so at most two stones count.
            if (this.useResult != 2) {
               // apply the bonuses of the inlaid stones
               char firstChar = this.currentCode.charAt(0);
               char secondChar = this.currentCode.charAt(1);
               int firstSymbol = -1;
               int secondSymbol = -1;
               boolean hasFirst = false;
               boolean hasSecond = false;

               for(int s = 0; s < this.symbolChars.length; ++s) {
                  if (firstChar == this.symbolChars[s]) {
                     firstSymbol = s;
                     hasFirst = true;
                  }

                  if (secondChar == this.symbolChars[s]) {
                     secondSymbol = s;
                     hasSecond = true;
                  }
               }

               // Example: a code starting "!#" matches symbol 0, adding symbolBonuses[0] = 6 to
               // bonusAttack, and symbol 2, adding 100 to maxHpBonus, both for targetSlot.
               if (hasFirst) {
                  if (firstSymbol == 0 || firstSymbol == 6 || firstSymbol == 7) {
                     this.game.menu.bonusAttack[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  } else if (firstSymbol == 1 || firstSymbol == 8 || firstSymbol == 9) {
                     this.game.menu.bonusDefense[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  } else if (firstSymbol == 2 || firstSymbol == 10 || firstSymbol == 11) {
                     this.game.menu.maxHpBonus[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  } else if (firstSymbol == 3 || firstSymbol == 12 || firstSymbol == 13) {
                     this.game.menu.maxMpBonus[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  } else if (firstSymbol == 4 || firstSymbol == 14 || firstSymbol == 15) {
                     this.game.menu.bonusRate[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  } else if (firstSymbol == 5 || firstSymbol == 16 || firstSymbol == 17) {
                     this.game.menu.bonusChance[this.targetSlot] += this.symbolBonuses[firstSymbol];
                  }
               }

               if (hasSecond) {
                  if (secondSymbol == 0 || secondSymbol == 6 || secondSymbol == 7) {
                     this.game.menu.bonusAttack[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  } else if (secondSymbol == 1 || secondSymbol == 8 || secondSymbol == 9) {
                     this.game.menu.bonusDefense[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  } else if (secondSymbol == 2 || secondSymbol == 10 || secondSymbol == 11) {
                     this.game.menu.maxHpBonus[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  } else if (secondSymbol == 3 || secondSymbol == 12 || secondSymbol == 13) {
                     this.game.menu.maxMpBonus[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  } else if (secondSymbol == 4 || secondSymbol == 14 || secondSymbol == 15) {
                     this.game.menu.bonusRate[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  } else if (secondSymbol == 5 || secondSymbol == 16 || secondSymbol == 17) {
                     this.game.menu.bonusChance[this.targetSlot] += this.symbolBonuses[secondSymbol];
                  }
               }
            }
         } else if (this.menuItems.size() > 0) {
            // Opening the dialog closes the detail view, because drawPanel shows only one body at
            // a time and checks the detail view first.
            if (this.showingDetail) {
               this.showingDetail = false;
            }

            this.confirming = true;
         }
      }

      // This switch runs after the -7/-6 handling for every key; only the keys below act here.
      switch(key) {
      case -5:
      case 53:
         // The detail toggle is ignored in the dialog. needsResolve is set so that drawItemInfo
         // resolves the current selection on its next frame.
         if (!this.confirming) {
            this.needsResolve = true;
            if (this.showingDetail) {
               this.showingDetail = false;
               return;
            }
            this.showingDetail = true;
         }
         break;
      case -2:
      case 56:
         if (this.showingDetail) {
            return;
         }

         // The cursor moves down inside the window until the last visible row; after that, if the
         // last pair is still below the window, the content scrolls up one 26-pixel row and only
         // selectedRow advances.
         if (!this.confirming && this.menuItems.size() > 2) {
            if (this.atBottom && this.cursorRow == this.visibleCount / 2 - 1) {
               this.scrollOffset -= 26;
               ++this.selectedRow;
            }

            if (this.cursorRow < this.visibleCount / 2 - 1) {
               ++this.cursorRow;
               ++this.selectedRow;
            }

            // The size > 2 guard keeps the divisor, pairs minus one, at least 1. Example: 8 pairs
            // give a step of 112 / 7 = 16.
            this.scrollBarY += 112 / ((this.menuItems.size() - 2) / 2);
            // On the last pair the thumb is pinned to 112, removing integer-division remainders
            // and any extra steps from repeated presses at the bottom.
            if (this.selectedRow + 1 == this.menuItems.size() / 2) {
               this.scrollBarY = 112;
               return;
            }
            break;
         }

         // targetSlot wraps 0 → 1 → 2 → 0.
         ++this.targetSlot;
         if (this.targetSlot > 2) {
            this.targetSlot = 0;
            return;
         }
         break;
      case -1:
      case 50:
         if (this.showingDetail) {
            return;
         }

         // This mirrors the down key: the content scrolls back one row only when the first pair is
         // above the window and the cursor is already on the top row.
         if (!this.confirming && this.menuItems.size() > 2) {
            if (this.atTop && this.cursorRow == 0) {
               this.scrollOffset += 26;
               --this.selectedRow;
            }

            this.scrollBarY -= 112 / ((this.menuItems.size() - 2) / 2);
            // On the first item the thumb snaps to 0, removing integer-division remainders. The
            // cursor step below still lowers selectedRow by one.
            if (this.selectedRow == 0 || this.selectedRow == 1 && this.cursorRow > 0) {
               this.scrollBarY = 0;
            }

            if (this.cursorRow > 0) {
               --this.selectedRow;
               --this.cursorRow;
               return;
            }
            break;
         }

         // targetSlot wraps 0 → 2 → 1 → 0.
         --this.targetSlot;
         if (this.targetSlot < 0) {
            this.targetSlot = 2;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the pair whose name element is at the even `index` on visual row `row`. It removes one
    * or two leading stone symbols and any "+N" suffix from the shown name, then draws "× count"
    * right-aligned at x = 190; anchor 24 is Graphics.TOP | Graphics.RIGHT.
    */
   public final void drawMenuRow(Graphics graphics, int index, int row, int x, int y, int offset) {
      StringBuffer label = new StringBuffer();
      boolean hasSymbol = false;

      for(int s = 0; s < this.symbolChars.length; ++s) {
         if (this.menuItems.elementAt(index).toString().charAt(0) == this.symbolChars[s]) {
            hasSymbol = true;
            // Setting s to 9999 ends the loop at the first matching symbol.
            s = 9999;
         }
      }

      if (hasSymbol) {
         int start = 1;
         String code = this.menuItems.elementAt(index).toString();

         for(int s = 0; s < this.symbolChars.length; ++s) {
            // The second position is checked only when the first held a symbol, so the text starts
            // after one or two symbols.
            if (code.charAt(1) == this.symbolChars[s]) {
               start = 2;
               s = 9999;
            }
         }

         for(int c = start; c < code.length(); ++c) {
            label.append(code.charAt(c));
         }
      } else {
         label.append(this.menuItems.elementAt(index).toString());
      }

      // drop the "+N" / "+10" enhancement suffix
      StringBuffer name = new StringBuffer(label.toString());
      // The label must be at least three characters long, or charAt receives a negative index.
      // Example: "ABC+10" loses three characters and "ABC+7" loses two, leaving "ABC" in both
      // cases.
      if (name.charAt(name.length() - 3) == '+') {
         name.deleteCharAt(name.length() - 1);
         name.deleteCharAt(name.length() - 1);
         name.deleteCharAt(name.length() - 1);
      } else if (name.charAt(name.length() - 2) == '+') {
         name.deleteCharAt(name.length() - 1);
         name.deleteCharAt(name.length() - 1);
      }

      // Rows are 26 pixels apart, the same step as scrollOffset, so one scroll shifts the list by
      // exactly one row.
      graphics.drawString(name.toString(), x, y - GameMidlet.font.getHeight() / 2 + offset + row * 26, 20);
      graphics.drawString((new StringBuffer("\u00d7 ")).append(this.menuItems.elementAt(index + 1).toString()).toString(), 190, y - GameMidlet.font.getHeight() / 2 + offset + row * 26, 24);
   }

   /**
    * Draws the frame, the soft-key hints for the current state, the scroll thumb and the gold
    * amount, then exactly one body: detail, dialog or list. The dialog body also finishes a use
    * once its result has been shown long enough.
    */
   public final void drawPanel(Graphics graphics) {
      if (BattleScreen.integrityCheck1()) {
         return;
      }
      graphics.setColor(16777215);
      graphics.drawImage(this.game.images[29], 35, 89, 20);
      graphics.drawImage(this.game.images[29], 35, 115, 20);
      graphics.drawImage(this.game.images[29], 35, 141, 20);
      graphics.drawImage(this.game.images[29], 35, 167, 20);
      graphics.drawImage(this.game.images[29], 35, 193, 20);
      graphics.drawImage(this.game.images[30], 195, 89, 20);
      graphics.drawImage(this.game.images[31], 127, 72, 20);
      if (this.confirming) {
         graphics.drawImage(this.game.images[42], 43, 247, 20);
         graphics.drawImage(this.game.images[3], 168, 247, 20);
      } else {
         graphics.drawImage(this.game.images[32], 43, 247, 20);
         graphics.drawImage(this.game.images[43], 168, 247, 20);
         if (this.showingDetail) {
            graphics.drawImage(this.game.images[41], 96, 249, 20);
         } else {
            graphics.drawImage(this.game.images[33], 96, 249, 20);
         }
      }

      // scrollBarY runs from 0 to 112, so the thumb moves between y = 95 and y = 207.
      graphics.drawImage(this.game.images[34], 196, 45 + this.scrollBarY + 50, 20);
      // The gold number's x moves right 6 pixels per extra digit (171 up to 195); negative gold
      // matches no branch and is not drawn.
      if (this.game.menu.gold >= 0 && this.game.menu.gold < 10) {
         this.game.drawNumber(this.game.images[4], graphics, this.game.menu.gold, 171, 76);
      } else if (this.game.menu.gold >= 10 && this.game.menu.gold < 100) {
         this.game.drawNumber(this.game.images[4], graphics, this.game.menu.gold, 177, 76);
      } else if (this.game.menu.gold >= 100 && this.game.menu.gold < 1000) {
         this.game.drawNumber(this.game.images[4], graphics, this.game.menu.gold, 183, 76);
      } else if (this.game.menu.gold >= 1000 && this.game.menu.gold < 10000) {
         this.game.drawNumber(this.game.images[4], graphics, this.game.menu.gold, 189, 76);
      } else if (this.game.menu.gold >= 10000) {
         this.game.drawNumber(this.game.images[4], graphics, this.game.menu.gold, 195, 76);
      }

      // selectedRow is absolute, so the detail view shows the right item even when the list is
      // scrolled.
      if (this.showingDetail) {
         this.drawItemInfo(graphics, this.selectedRow);
      } else if (this.confirming) {
         if (this.useResult != 0) {
            String message = null;
            switch(this.useResult) {
            case 1:
               message = "\u64cd\u4f5c\u6210\u529f\uff01";
               break;
            case 2:
               message = "\u4e0d\u53ef\u4f7f\u7528\uff01";
               break;
            default:
               break;
            }

            graphics.drawString(message, 58, 100 - GameMidlet.font.getHeight() / 2 + 104, 20);
            graphics.drawImage(this.game.images[36], 42, 201, 20);
            // The counter is pre-incremented, so the message stays for 16 frames before the code
            // below runs.
            if (++this.frameCounter > 15) {
               this.frameCounter = 0;
               if (this.useResult == 1) {
                  this.targetSlot = 0;
                  int sizeBefore = this.menuItems.size();
                  // The used item must be removed before refresh, because selectedRow << 1
                  // indexes the old menuItems layout. removeItem drops one copy only, so a stack
                  // of several loses exactly one.
                  this.removeItem(this.menuItems.elementAt(this.selectedRow << 1).toString());
                  this.refresh();
                  int sizeAfter = this.menuItems.size();
                  // Example: five pairs with the cursor on row 4, and the last copy used. refresh
                  // lowers visibleCount to 8, so the limit becomes 3, and the else branch moves
                  // both cursorRow and selectedRow back one. If the list had been scrolled and
                  // shrank, the first branch scrolls back a row instead.
                  if (this.cursorRow <= this.visibleCount / 2 - 1) {
                     if (this.scrollOffset < 0 && sizeAfter < sizeBefore) {
                        this.scrollOffset += 26;
                        --this.selectedRow;
                     }
                  } else if (this.cursorRow != this.visibleCount / 2 - 1 && sizeAfter < sizeBefore && this.menuItems.size() > 0) {
                     --this.cursorRow;
                     --this.selectedRow;
                  }
               }

               // A failed use also ends here, returning to the list with the inventory unchanged.
               this.useResult = 0;
               this.confirming = false;
            }
         }

         graphics.setColor(16777215);
         graphics.drawString("\u8981\u7ed9\u8c01\u4f7f\u7528\u5462\uff1f", 58, 100 - GameMidlet.font.getHeight() / 2, 20);
         graphics.drawString("\u8427  \u5c9a", 58, 100 - GameMidlet.font.getHeight() / 2 + 26, 20);
         graphics.drawString("\u674e\u68a6\u989c", 58, 100 - GameMidlet.font.getHeight() / 2 + 52, 20);
         graphics.drawString("\u859b\u65e0\u950b", 58, 100 - GameMidlet.font.getHeight() / 2 + 78, 20);
         // The pointer y is 26 * (targetSlot + 1) + 96, giving 122, 148 and 174 for the three name
         // rows below the question.
         graphics.drawImage(this.game.images[20], 38, 26 * (this.targetSlot + 1) + 46 + 50, 20);
         graphics.drawImage(this.game.images[36], 42, 97, 20);
      } else {
         // The clip hides rows scrolled outside the 176 × 129 list window.
         graphics.setClip(32, 89, 176, 129);
         graphics.setColor(16777215);
         int index = 0;
         int row = 0;

         while (index < this.menuItems.size()) {
            // atBottom is true while the last pair's offset (scrollOffset + row * 26) exceeds 104,
            // which is the fifth row. Example: with six pairs and no scroll, 130 > 104; after one
            // scroll it is 104 and the flag clears.
            if (index == this.menuItems.size() - 2) {
               if (50 - GameMidlet.font.getHeight() / 2 + this.scrollOffset + row * 26 > 50 - GameMidlet.font.getHeight() / 2 + 104) {
                  this.atBottom = true;
               } else {
                  this.atBottom = false;
               }
            }

            if (index == 0) {
               // For row 0 this reduces to scrollOffset + fontHeight < 0, so atTop turns true once
               // the list has scrolled up by more than one font height.
               if (this.scrollOffset + (GameMidlet.font.getHeight() + 2) * row + 50 + GameMidlet.font.getHeight() < 50) {
                  this.atTop = true;
               } else {
                  this.atTop = false;
               }
            }

            this.drawMenuRow(graphics, index, row, 58, 100, this.scrollOffset);
            index += 2;
            ++row;
         }

         // The full-screen clip is restored so that the cursor image and later draws are not cut
         // to the list window.
         graphics.setClip(0, 0, 240, 320);
         if (this.menuItems.size() > 0) {
            graphics.drawImage(this.game.images[20], 38, 26 * this.cursorRow + 46 + 50, 20);
         }

         if (this.menuItems.size() <= 0) {
            return;
         }
      }
   }
}
