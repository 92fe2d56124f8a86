/*
 * Draws the gem-crafting screen each frame and also runs a craft from inside paint. The index
 * selected, 0 to 11, picks one entry each from gemNames, ingredientNames and gemBonuses, a row in
 * three image strips, and a price of 100 or 200 silver. Once crafting is true, the frame with
 * craftTimer at 0 checks silver and looks in game.menu.status.menuItems for the matching material
 * with a count of at least 3. On a match it takes three and adds the gem. Later frames show the
 * result, and the last one deducts silver and clears the flags. Gold, the inventory and most
 * images live in game.menu and are shared with other screens.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 合成面板类 - 处理宝石合成功能
public final class CraftPanel {

    GameScreen game; // 游戏场景引用
    /**
     * Ten panel images in slots 0 to 9, filled by the constructor; paint draws every one of them.
     */
    Image[] images; // 图片数组
    
    // 宝石名称数组 - 12种不同的宝石
    String[] gemNames = {"火精石", "火神石", "磐纹石", "伏羲石", "黄泉石", "天麟石", "紫阳石", "洛神石", 
                          "八方石", "天魁石", "雁行石", "风霆石"};
    
    // 合成材料名称数组
    String[] ingredientNames = {"淬火石", "火精石", "刚玉石", "磐纹石", "月牙石", "黄泉石", "半月石", 
                           "紫阳石", "凝心石", "八方石", "疾风石", "雁行石"};
    
    // 各宝石对应显示的数值
    private int[] gemBonuses = {12, 18, 10, 15, 200, 300, 200, 300, 2, 3, 10, 15, 20};
    /**
     * Read on each frame by paint; while it is true the craft sequence below runs until craftTimer
     * reaches 15, and that frame clears it.
     */
    boolean crafting; // 是否正在合成
    int scrollBarY; // 滚动条Y偏移量
    
    private boolean crafted; // 合成是否成功
    /**
     * Counts the frames of one craft: at 0 the silver and material check has not run yet, and
     * paint increments it after each frame.
     */
    private int craftTimer = 0; // 合成计时器

    private int labelX = 32; // 标签X坐标
    private int labelY = 52; // 标签Y坐标
    /**
     * Pixel offset added to every name's y, so changing it moves the whole list inside the clip.
     */
    int scrollOffset = 0; // 滚动偏移量
    int selected; // 当前选中的宝石
    /**
     * Row of the selection marker within the visible list; paint places it at y 99 + 24 * cursor.
     */
    int cursor = 0; // 光标位置
    boolean canPrevious; // 是否可以向前滚动
    boolean canNext; // 是否可以向后滚动
    int visibleRows = 6; // 页面大小
    /**
     * Set on the first craft frame and kept across the message frames, so the not-enough-silver
     * test and the final deduction use the same price.
     */
    private int requiredSilver; // 所需银两

    /**
     * 构造函数
     * 初始化合成面板
     */
    public CraftPanel(GameScreen game) {
        this.game = game;
        this.images = new Image[10]; // 初始化图片数组
        
        // Slots are filled in order; an IOException stops loading at the failing file, so every
        // later slot stays null.
        try {
            // 加载合成面板相关图片
            this.images[0] = Image.createImage("/ui/fff.png");
            this.images[1] = Image.createImage("/ui/hcback.png");
            this.images[2] = Image.createImage("/ui/hc.png");
            this.images[3] = Image.createImage("/ui/hcan.png");
            this.images[4] = Image.createImage("/ui/sxf.png");
            this.images[5] = Image.createImage("/ui/xy.png");
            this.images[6] = Image.createImage("/ui/stsx.png");
            this.images[7] = Image.createImage("/ui/kxq.png");
            this.images[8] = Image.createImage("/ui/stmz.png");
            this.images[9] = Image.createImage("/ui/ge.png");
        } catch (IOException e) {
            e.printStackTrace(); // 打印异常信息
        }
    }

    /**
     * 绘制方法
     * 绘制合成面板界面
     * @param g 图形对象
     */
    public final void paint(Graphics g) {
        g.setColor(0); // 设置黑色
        g.fillRect(0, 0, 240, 320); // 填充整个屏幕
        
        g.drawImage(this.game.menu.images[0], 32, 50, 20);
        g.drawImage(this.game.menu.images[31 + 12], 168, 247, 20);
        
        g.drawImage(this.game.menu.images[31], 127, 72, 20);
        g.drawImage(this.game.stage.dialogue.uiImages[3], 38, 54, 20);
        g.drawImage(this.game.stage.dialogue.uiImages[6], 58, 55, 20);

        g.setClip(32, 53, 173, 220); // 设置裁剪区域
        g.drawImage(this.images[0], 35, 53, 20);
        g.setClip(32, 167, 173, 220); // 设置裁剪区域
        g.drawImage(this.images[0], 35, 167, 20);
        g.setClip(32, 189, 173, 220); // 设置裁剪区域
        g.drawImage(this.images[0], 35, 189, 20);
        g.setClip(32, 211, 173, 220); // 设置裁剪区域
        g.drawImage(this.images[0], 35, 211, 20);
        g.setClip(0, 0, 240, 320); // 恢复裁剪区域
        
        g.drawImage(this.images[2], 195, 89, 20);
        g.drawImage(this.images[3], 43, 247, 20);
        
        // 显示玩家银两
        if (this.game.menu.menu.gold >= 0 && this.game.menu.menu.gold < 10) {
            // 显示一位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, 
                this.game.menu.menu.gold, 171, 76);
        } else if (this.game.menu.menu.gold >= 10 && this.game.menu.menu.gold < 100) {
            // 显示两位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, 
                this.game.menu.menu.gold, 177, 76);
        } else if (this.game.menu.menu.gold >= 100 && this.game.menu.menu.gold < 1000) {
            // 显示三位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, 
                this.game.menu.menu.gold, 183, 76);
        } else if (this.game.menu.menu.gold >= 1000 && this.game.menu.menu.gold < 10000) {
            // 显示四位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, 
                this.game.menu.menu.gold, 189, 76);
        } else if (this.game.menu.menu.gold >= 10000) {
            // 显示五位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, 
                this.game.menu.menu.gold, 195, 76);
        }

        // 绘制物品列表背景
        g.setClip(32, 89, 176, 75); // 设置裁剪区域
        // The list background and the names below share the clip set just above, x 32 to 208 and y
        // 89 to 164.
        g.drawImage(this.images[1], 38, 89, 20);
        // The scroll bar's top is at 95 + scrollBarY.
        g.drawImage(this.game.menu.images[34], 196, 45 + this.scrollBarY + 50, 20); // 绘制滚动条

        // 设置滚动按钮状态
        if (this.selected == 0) {
            // Scroll limits follow selected rather than cursor: there is no previous at the first
            // gem and no next at 11, the last of the twelve names.
            this.canPrevious = false; // 不能向前滚动
        } else {
            this.canPrevious = true; // 可以向前滚动
        }
        if (this.selected == 11) {
            this.canNext = false; // 不能向后滚动
        } else {
            this.canNext = true; // 可以向后滚动
        }

        g.setColor(0xffffff); // 设置白色
        // With twelve names, the last row sits 11 * 24 = 264 px below the first, so scrollOffset
        // must move the list before later names reach the clip.
        int gemCount = gemNames.length; // 宝石数量
        
        // 绘制宝石名称列表
        for (int gem = 0; gem < gemCount; gem++) {
            // Names sit 24 px apart, centred on the marker rows (99 + 24 * cursor); the clip shows
            // y 89 to 163, three rows.
            g.drawString(gemNames[gem], this.labelX + 32,
                50 + this.labelY - GameMidlet.font.getHeight() / 2 + this.scrollOffset + gem * 24, 20);
        }

        g.setClip(0, 0, 240, 320); // 恢复裁剪区域
        // Drawn without a clip, at the same 24 px step the names use; cursor 2 puts it at y 147.
        g.drawImage(this.game.menu.images[20], 44, 99 + this.cursor * 24, 20); // 绘制选中标记
        g.drawImage(this.game.menu.images[35 + 1], 50, 172, 20);
        g.drawImage(this.game.menu.images[35 + 1], 50, 194, 20);
        g.drawImage(this.game.menu.images[35 + 1], 50, 216, 20);
        
        // 绘制合成元素
        g.drawImage(this.images[4], 64, 170, 20);
        g.drawImage(this.images[5], 64, 214, 20);
        g.drawImage(this.images[9], 124, 214, 20);
        
        // 按选中项绘制对应的图片行
        g.setClip(64, 192, 176, 11); // 设置裁剪区域
        // images[6] and images[7] hold one 11 px row per gem. Shifting them up by 11 * selected
        // under the 11 px clip at y 192 shows only that row. For example, selected 3 draws at y
        // 159, so row 3 lands in y 192 to 203.
        g.drawImage(this.images[6], 64, 192 - 11 * this.selected, 20);
        g.drawImage(this.images[7], 114, 192 - 11 * this.selected, 20);
        g.setClip(0, 0, 240, 320); // 恢复裁剪区域
        
        g.setClip(88, 214, 176, 11); // 设置裁剪区域
        // Same row picking for images[8], under its own clip at y 214.
        g.drawImage(this.images[8], 88, 214 - 11 * this.selected, 20);
        g.setClip(0, 0, 240, 320); // 恢复裁剪区域
        
        // 绘制选中宝石对应的数值
        if (this.gemBonuses[this.selected] < 10) {
            // 显示一位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, gemBonuses[selected], 94, 194);
        } else if (this.gemBonuses[selected] >= 10 && this.gemBonuses[selected] < 100) {
            // 显示两位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, gemBonuses[selected], 100, 194);
        }
        
        // Values above 99 (200 and 300, for selected 4 to 7) start 6 px further right than
        // two-digit ones, the same step per digit as the gold display.
        if (this.gemBonuses[selected] > 99) {
            // 显示三位数
            this.game.menu.drawNumber(this.game.menu.images[4], g, gemBonuses[selected], 106, 194);
        }
        
        // 绘制所需银两
        if (selected % 2 == 0) {
            // 显示100银两
            this.game.menu.drawNumber(this.game.menu.images[4], g, 100, 122, 172);
        } else {
            // 显示200银两
            this.game.menu.drawNumber(this.game.menu.images[4], g, 200, 122, 172);
        }
        
        // images[60] follows the bonus number for gems 8 to 11: x 102 after the one-digit values 2
        // and 3, and x 107 after the two-digit values 10 and 15.
        if (selected == 8 || selected == 9) {
            g.drawImage(this.game.menu.images[60], 102, 194, 20);
        } else if (selected == 10 || selected == 11) {
            g.drawImage(this.game.menu.images[60], 107, 194, 20);
        }

        // The craft runs inside paint, so it advances one step per painted frame.
        if (this.crafting) {
            // Only the first frame checks gold and changes the inventory, so materials are taken
            // once per craft.
            if (this.craftTimer == 0) {
                boolean success = false;
                boolean hasSilver = false;
                // Even selected costs 100 and odd costs 200, the same rule the price display above
                // uses; for example, selected 5 needs 200.
                if (this.selected % 2 == 0) {
                    this.requiredSilver = 100;
                } else {
                    this.requiredSilver = 200;
                }
                if (this.game.menu.menu.gold >= this.requiredSilver) {
                    hasSilver = true;
                }
                if (hasSilver) {
                    // 找到数量不少于3的材料，消耗3个并加入合成的宝石
                    for (int entry = 0; entry < this.game.menu.status.menuItems.size(); 
                         entry++) {
                        // An entry matches if its string ends with the material name and the next
                        // entry, read as its count, parses to 3 or more. The count is at entry + 1
                        // because menuItems stores name and count in turn.
                        if (this.game.menu.status.menuItems.elementAt(entry).toString()
                                .endsWith(this.ingredientNames[this.selected]) && 
                            Integer.parseInt(this.game.menu.status.menuItems
                                .elementAt(entry + 1).toString()) >= 3) {
                            success = true;
                            // removeItem gets the name re-read from entry before each of the three
                            // calls, one call per material used.
                            this.game.menu.status.removeItem(this.game.menu.status.menuItems
                                .elementAt(entry).toString());
                            this.game.menu.status.removeItem(this.game.menu.status.menuItems
                                .elementAt(entry).toString());
                            this.game.menu.status.removeItem(this.game.menu.status.menuItems
                                .elementAt(entry).toString());
                            // addItem and refresh run after the removals, so the rebuilt list
                            // shows the new gem.
                            this.game.menu.status.addItem(this.gemNames[this.selected]);
                            this.game.menu.status.refresh();
                        }
                    }
                }
                // Only crafted is set here; the silver is taken at the end of the message, not
                // now.
                if (success) {
                    this.crafted = true;
                }
            }
            // Incremented after the check, so the message shows while the count is 1 to 14, that
            // is 14 frames, and the frame that reaches 15 finishes the craft.
            this.craftTimer++;
            if (this.craftTimer < 15) {
                g.setClip(32, 142, 176, 60);
                g.drawImage(this.game.talkImage, 32, 142, 20);
                g.setClip(0, 0, 240, 320);
                // Messages are chosen in order: success first, then lack of silver against
                // requiredSilver. Otherwise a material shortage is shown, which also covers a
                // silver check that passed but found no match.
                if (this.crafted) {
                    g.setColor(0xffffff);
                    g.drawString("合成成功！", 34, 144, 20);
                } else if (this.game.menu.menu.gold < this.requiredSilver) {
                    g.setColor(0xffffff);
                    g.drawString("银两不够，合成失败！", 34, 144, 20);
                } else {
                    g.setColor(0xffffff);
                    g.drawString("材料不够，合成失败！", 34, 144, 20);
                }
            } else {
                if (this.crafted) {
                    // Gold drops once, on the closing frame, and only for a successful craft.
                    this.game.menu.menu.gold -= this.requiredSilver;
                }
                // All three reset together, so the next craft starts again at the check frame.
                this.craftTimer = 0;
                this.crafted = false;
                this.crafting = false;
            }
        }
    }
}
