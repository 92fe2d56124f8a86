/*
 * Draws the selling screen each frame and carries out a sale from inside paint. The inventory is
 * game.menu.status.menuItems, stored as name and count entries in turn, so item number index maps
 * to entry index * 2. cursor is the marker row, and scroll is a pixel offset moved in 26 px steps.
 * With selected false the item list shows; otherwise the chosen item's details do. When showResult
 * is true, the first frame removes the item, refreshes the menu and adds its price to gold; later
 * frames show the outcome before the state resets, and release clears the icon slots.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 出售面板类
 * 处理物品的出售功能
 */
public final class SellPanel {

    GameScreen game; // 游戏场景引用
    /**
     * Four slots: the constructor fills 1 to 3 and leaves slot 0 null.
     */
    Image[] icons; // 图标数组
    int scrollBarY; // 滚动条Y偏移量
    private boolean sold; // 是否已出售
    private boolean failed; // 是否失败
    /**
     * Frames since the sale started; 0 marks the frame that performs it.
     */
    private int resultTimer; // 结果显示计时器
    boolean canPrevious; // 是否可以向前滚动
    boolean canNext; // 是否可以向后滚动
    int visibleCount; // 可见项目数量

    /**
     * Item number, not entry index: entry index << 1 holds the name, and the entry after it holds
     * the count.
     */
    int index; // 当前选中的项目

    private int startX = 26; // 起始X坐标
    private int startY = 50; // 起始Y坐标
    /**
     * Pixel offset of the list; it is negative when scrolled, and the reset below adds 26 to undo
     * one row.
     */
    int scroll = 0; // 滚动位置
    /**
     * Marker row on screen, drawn at y 96 + 26 * cursor.
     */
    int cursor = 0; // 光标位置
    /**
     * True while the chosen item's details replace the list.
     */
    boolean selected; // 是否处于确认状态
    boolean showResult; // 是否显示结果

    /**
     * 构造函数
     * @param game 游戏场景引用
     */
    public SellPanel(GameScreen game) {
        this.game = game;
        this.icons = new Image[1 + 3]; // 初始化图标数组
        
        // Loading stops at the first file that throws; the later slots stay null.
        try {
            // 加载出售面板相关图标
            this.icons[1] = Image.createImage("/ui/cs.png");
            this.icons[2] = Image.createImage("/ui/se.png");
            this.icons[3] = Image.createImage("/ui/ms.png");

        } catch (IOException e) {
            e.printStackTrace(); // 打印异常信息
        }
        
        // This counts raw menuItems entries, not items, and is read before refresh runs.
        this.visibleCount = this.game.menu.status.menuItems.size(); // 获取可见项目数量
        if (this.visibleCount > 10) {
            this.visibleCount = 10; // 限制最大显示数量为10
        }

        this.game.menu.status.refresh(); // 重建菜单
    }

    /**
     * 绘制方法
     * 绘制出售面板界面
     * @param g 图形对象
     */
    public final void paint(Graphics g) {
        // 绘制背景
        g.setColor(0); // 设置黑色
        g.fillRect(0, 0, 240, 320); // 填充整个屏幕

        // 绘制界面元素
        g.drawImage(this.game.menu.images[0], 32, 50, 20);
        g.drawImage(this.game.menu.images[31 + 12], 168, 247, 20);

        g.setClip(32, 50, 173, 220); // 设置裁剪区域
        g.drawImage(Assets.panelBackground, 35, 53, 20);
        g.setClip(0, 0, 240, 320); // 恢复裁剪区域

        g.drawImage(this.game.menu.images[31], 127, 72, 20);
        g.drawImage(this.icons[1], 58, 55, 20);
        
        // 显示玩家银两
        if (this.game.menu.menu.gold >= 0 && this.game.menu.menu.gold < 10) {
            // The x moves 6 px per extra digit: 57 starts at 177 and 1234 at 189. Negative gold
            // matches no branch and draws nothing.
            this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 171, 76); // 显示1位数
        } else if (this.game.menu.menu.gold >= 10 && this.game.menu.menu.gold < 100) {
            this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 177, 76); // 显示2位数
        } else if (this.game.menu.menu.gold >= 100 && this.game.menu.menu.gold < 1000) {
            this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 183, 76); // 显示3位数
        } else if (this.game.menu.menu.gold >= 1000 && this.game.menu.menu.gold < 10000) {
            this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 189, 76); // 显示4位数
        } else if (this.game.menu.menu.gold >= 10000) {
            this.game.menu.drawNumber(this.game.menu.images[4], g, this.game.menu.menu.gold, 195, 76); // 显示5位数
        }

        g.drawImage(this.icons[2], 38, 54, 20);
        g.drawImage(this.icons[3], 43, 247, 20);
        // Five row backgrounds 26 px apart, the same step used by the marker and the list rows.
        g.drawImage(this.game.menu.images[29], 35, 89, 20);
        g.drawImage(this.game.menu.images[29], 35, 115, 20);
        g.drawImage(this.game.menu.images[29], 35, 141, 20);
        g.drawImage(this.game.menu.images[29], 35, 167, 20);
        g.drawImage(this.game.menu.images[29], 35, 193, 20);
        g.drawImage(this.game.menu.images[30], 195, 89, 20);
        g.drawImage(this.game.menu.images[33], 96, 249, 20);
        // The scroll bar's top is at 95 + scrollBarY.
        g.drawImage(this.game.menu.images[34], 196, 45 + this.scrollBarY + 50, 20); // 滚动条

        if (!this.selected) {
            // 绘制物品列表
            g.setClip(32, 89, 176, 129); // 设置裁剪区域
            
            // 设置滚动按钮状态
            if (this.index == 0) {
                this.canPrevious = false; // 不能向前滚动
            } else {
                this.canPrevious = true; // 可以向前滚动
            }
            // The last item is number size / 2 - 1; with 8 entries there are 4 items, so next
            // stops at index 3.
            if (this.index == this.game.menu.status.menuItems.size() / 2 - 1) {
                this.canNext = false; // 不能向后滚动
            } else {
                this.canNext = true; // 可以向后滚动
            }

            g.setColor(0xffffff); // 设置白色
            int displayIndex = 0; // 显示索引
            
            // 绘制物品列表（每个物品占两项：名称和数量）
            for (int listIndex = 0; listIndex < this.game.menu.status.menuItems.size(); 
                 listIndex += 2) {
                // Each call gets the entry index of a name, the number of rows drawn so far, base
                // x 58 and y 100, and the scroll offset.
                this.game.menu.status.drawMenuRow(g, listIndex, displayIndex, 
                    this.startX + 32, this.startY + 50, this.scroll);
                displayIndex++;
            }

            g.setClip(0, 0, 240, 320); // 恢复裁剪区域
            // Cursor 0 draws at y 96, inside the first row background at 89; cursor 4 draws at
            // 200, inside the fifth at 193.
            g.drawImage(this.game.menu.images[20], 38, 26 * this.cursor + 46 + 50, 20); // 选中标记
        } else {
            // 绘制物品信息
            this.game.menu.status.drawItemInfo(g, this.index);
            g.drawImage(this.game.menu.images[41], 96, 249, 20);
        }

        if (this.showResult) {
            // Only the first result frame sells, so the item goes once per confirmation.
            if (this.resultTimer == 0) {
                // 执行出售逻辑
                this.sold = false;
                // The sale runs only while selectedIndex is below 67; any other value sets failed,
                // which leads to the cannot-sell message.
                if (this.game.menu.status.selectedIndex < 67) {
                    int originalSize = this.game.menu.status.menuItems.size();
                    // index << 1 is index * 2, the name entry of the chosen item; for
                    // example, item 3 is entry 6, and its count sits at entry 7.
                    this.game.menu.status.removeItem(this.game.menu.status.menuItems
                        .elementAt(this.index << 1).toString());
                    this.game.menu.status.refresh();
                    // The price is looked up after removeItem and refresh, using selectedIndex
                    // as it stands then.
                    this.game.menu.menu.gold += this.game.menu.status.itemPrices[this.game.menu.status.selectedIndex];
                    // Caps gold at five digits, the widest case the gold display above draws.
                    if (this.game.menu.menu.gold > 99999) {
                        this.game.menu.menu.gold = 99999;
                    }
                    int newSize = this.game.menu.status.menuItems.size();
                    // sold is set only if the list is shorter after the removal and refresh; an
                    // equal size leaves it false.
                    if (newSize < originalSize) {
                        this.sold = true;
                    }
                    this.failed = false;
                } else {
                    this.failed = true;
                }
            }

            // 显示操作结果
            if (this.failed) {
                // The message depends on failed alone, so the success text shows even when sold
                // stayed false.
                g.setClip(32, 142, 176, 60);
                g.drawImage(this.game.talkImage, 32, 142, 20);
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("不可出售！", 34, 144, 20);
            } else {
                g.setClip(32, 142, 176, 60);
                g.drawImage(this.game.talkImage, 32, 142, 20);
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("操作成功！", 34, 144, 20);
            }

            // Counted after drawing, so the message shows for eleven frames (count 0 to 10); the
            // last of them raises the count to 11 and resets.
            this.resultTimer++;
            if (this.resultTimer > 10) {
                // 重置状态
                if (!this.failed && this.sold && this.index != 0 && 
                    this.index >= this.game.menu.status.menuItems.size() / 2) {
                    // Pulls index back when the sold item was the last one. For example, with 4
                    // items, selling index 3 removes its entries and leaves 3 items; since 3 >= 3,
                    // index moves to 2.
                    this.index--;
                    // A scrolled list moves back one row instead, so the cursor stays on a row.
                    if (this.scroll < 0) {
                        this.scroll += 26;
                    } else {
                        this.cursor--;
                    }
                }
                // Returns to the list view, ready for the next sale.
                this.selected = false;
                this.resultTimer = 0;
                this.showResult = false;
            }
        }
    }

    /**
     * 释放资源
     * 清理图标数组，释放内存
     */
    public final void release() {
        // 清理图标数组
        for (int i = 0; i < this.icons.length; i++) {
            // All four slots are cleared, including slot 0, which the constructor never filled.
            this.icons[i] = null;
        }
    }
}
