package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 格子菜单，例如战斗选命令菜单。
 * 方向键换焦点，确认键触发当前选项。
 */
public final class ItemGrid {
    private int gap = 2;

    private int slideOffset = 0;

    //格子中的物品列表
    public String[] items;
    byte[] data;

    public int originX, originY, cellWidth, cellHeight, visibleRows;

    private int itemCount;

    public boolean showCursor = true;

    public boolean visible = true;

    public boolean clipText = false;

    private int columns;

    /**
     * setCellOffsets fills one row per data byte, so data may hold at most five entries.
     */
    private int[][] cellOffsets = new int[5][2];

    boolean compact = false;

    boolean enabled = true;

    boolean tabMode = false;

    int animStep, cursor = -1;

    private int topRow, rowCount;


    /**
     * Each cell is the widest item text plus 2 pixels wide, but never narrower than minCellWidth.
     */
    public ItemGrid(String[] items_, int originX_, int originY_, int visibleRows_, int digits, int minCellWidth) {
        this.items = items_;
        int itemCount_ = items == null ? 0 : items.length;
        setLayout(itemCount_, originX_, originY_, visibleRows_, 1);    //列数是1，屁用没有。。
        if (cellWidth < minCellWidth) cellWidth = minCellWidth;
        resetCursor();
    }

    /**
     * items stays null here, so paint draws the box or the tab cross but never text cells.
     */
    public ItemGrid(Image ttx, byte[] cells, int ttt, int ww, int x, int y, int rows, int i) {
        this.data = new byte[cells.length];
        for (int j = 0; j < cells.length; ++j) {
            this.data[j] = cells[j];
        }
        setLayout(cells.length, x, y, rows, 1);
        resetCursor();
    }

    //列数固定，先算单元格的大小，再计算行数。
    private void setLayout(int count, int x, int y, int maxRows, int cols) {
        originX = x;
        originY = y;
        visibleRows = maxRows;
        columns = cols;

        cellWidth = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && cellWidth < GameText.font.stringWidth(items[i])) {
                    cellWidth = GameText.font.stringWidth(items[i]);
                }
            }
        }

        cellWidth += 2;
        cellHeight = GameText.fontHeight + 2;

        itemCount = count;
        // Rows round up: 7 items in 3 columns give 2 rows, then 3.
        rowCount = itemCount / columns;
        if (rowCount * columns < itemCount) rowCount++;
    }


    public final void resetCursor() {
        animStep = 0;
        topRow = 0;
        cursor = 0;
    }

    /**
     * Needs data, which only the byte constructor sets. offsets must have at least as many rows as
     * data.
     */
    public final void setCellOffsets(int[][] offsets, int[] baseOffset) {
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 2; j++) {
                cellOffsets[i][j] = baseOffset[j] + offsets[i][j];
            }
        }
    }

    public final void centerHorizontally() {
        // For example, a width of 176 with one 60-pixel column gives originX 58.
        originX = 0 + (GameCanvas.canvasWidth - cellWidth * columns) / 2;
    }

    public final void centerVertically() {
        originY = 0 + (GameCanvas.canvasHeight - (cellHeight + gap) * visibleRows) / 2;
    }

    public final void paint(Graphics g) {
        animStep = 10;
        if (!visible) animStep = 10;
        if (animStep >= 10) animStep = 10;
        if (!enabled) return;
        int minRow, maxRow;
        minRow = maxRow = 0;
        gap = 5;
        if (compact) gap = 0;
        // The 10 is a 5-pixel margin on each side, which matches the originX - 5 and originY - 5
        // used when drawing.
        int boxW = cellWidth * columns + 10;
        // There is no gap after the last row. For example, cellHeight 14, gap 5 and 3 rows give
        // 19*3 - 5 + 10 = 62.
        int boxH = (cellHeight + gap) * visibleRows - gap + 10;
        if (visible) {
            if (animStep <= 5 && (GameCanvas.returnScreen == 7 || (compact && GameCanvas.returnScreen == 18 && GameCanvas.battleFlag != -1))) {
                if (compact) {
                    slideOffset += (boxW - slideOffset) / 2;

                    if (animStep == 1) slideOffset = 50;

                    GameCanvas.drawBox(g,
                            originX - 5 + (boxW - slideOffset) / 2,
                            originY - 5,
                            slideOffset, boxH);
                }
                else {
                    slideOffset = 0;

                    GameCanvas.drawBox(g,
                            originX - 5,
                            originY - 5 + (boxH - (boxH * animStep) / 5) / 2,
                            boxW, (boxH * animStep) / 5);
                }
            }
            else {
                // Setting 6 gets past the animStep check below, so the contents are drawn in the
                // same frame.
                animStep = 6;
                GameCanvas.fillBox(g, originX - 5, originY - 5, boxW, boxH, 0);
            }
        }
        if (animStep <= 5) return;
        if (GameCanvas.frameDelay <= 5) return;
        // In tab mode topRow holds the chosen tab, 0 to 4: centre, top, right, left, bottom in
        // 25-pixel squares from (50,25).
        if (tabMode) {
            // 画五个页签：攻、技、防、物、逃
            int[][] tabPos = {{1, 1}, {1, 0}, {2, 1}, {0, 1}, {1, 2}};
            String[] tabName = {"攻", "技", "防", "物", "逃"};
            for (int i = tabPos.length - 1; i >= 0; i--) {
                g.setColor(0x847257);
                if (i == topRow) g.setColor(0x4C2827);
                GameCanvas.fillBox(g, 50 + tabPos[i][0] * 25, 25 + tabPos[i][1] * 25, 25, 25, g.getColor());
                g.setColor(0x730300);
                if (i == topRow) g.setColor(0xFCF39A);
                g.drawString(tabName[i], 50 + tabPos[i][0] * 25 + 12, 25 + tabPos[i][1] * 25 + 5, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        else {
            // Only visibleRows rows starting at topRow are drawn. Indices run row by row.
            for (int i = topRow; i < topRow + visibleRows; i++) {
                for (int j = 0; j < columns; j++) {
                    int x = originX + cellWidth * j;
                    int y = originY + (cellHeight + gap) * (i - topRow);
                    int dataIndex = i * columns + j;
                    if (items != null) {
                        g.setColor(0);
                        if (showCursor && cursor == dataIndex) {
                            g.setColor(0xBFB192);
                            g.drawRect(x - 1 - 1, y - 1 - 1,
                                    cellWidth + 4 + 2, cellHeight + 1 + 2);
                        }
                        if (dataIndex < items.length) {
                            g.setFont(GameText.font);
                            g.setColor(0xFFFFFF);
                            if (clipText) {
                                if (dataIndex == cursor) {
                                    // Only the focused item scrolls. The other items are clipped
                                    // to the same 166-pixel width.
                                    DrawUtil.drawScrollingString(g, items[dataIndex],
                                            x + 5,
                                            y + ((cellHeight - GameText.fontHeight) >> 1), 166);
                                }
                                else {
                                    g.setClip(x + 5, y + ((cellHeight - GameText.fontHeight) >> 1), 166, GameText.fontHeight);
                                    g.setColor(0xFFFFFF);

                                    g.drawString(items[dataIndex],
                                            x + 5,
                                            y + ((cellHeight - GameText.fontHeight) >> 1),
                                            Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, 176, 220);
                                }
                            }
                            else {
                                // The text is centred in the cell and shifted 1 pixel left.
                                g.drawString(items[dataIndex],
                                        x + ((cellWidth - GameText.font.stringWidth(items[dataIndex])) >> 1) - 1,
                                        y + ((cellHeight - GameText.fontHeight) >> 1),
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
        }

        g.setClip(0, 0, GameCanvas.clipWidth, GameCanvas.clipHeight);
    }


    public final int getCursor() {
        // Returns -1 for an empty grid or a cursor past the end.
        return itemCount > 0 && cursor < itemCount ? cursor : -1;
    }

    private byte noSelection = -2;

    public final void handleKey(int keyCode) {
        DrawUtil.resetMarquee();
        // Codes are compared by absolute value, so -1 and 1 both mean up.
        int gameAction = Math.abs(keyCode);
        if (GameCanvas.isConfirmKey(gameAction) && (getCursor() >= 0 || getCursor() < itemCount)) {
            if (getCursor() != noSelection) {
                // Action 0 reports a confirm and action 1 a focus change. Both pass the index from
                // getCursor.
                CondorHeroMidlet.canvas.handleAction(this, 0, getCursor());
            }
        }
        // Confirm does not return, so a key that is also a direction still moves the focus.
        int lastCursor = cursor;
        switch (gameAction) {
            // 上（或数字键 2）
            case 1:
            case Canvas.KEY_NUM2:
                if (tabMode) {
                    // These checks run in order on the updated topRow. The order keeps one press
                    // from moving twice: from 4 the result is 0, and the 0 check has already run.
                    if (topRow == 0) {
                        topRow = 1;
                        cursor = 1;
                    }
                    if (topRow == 4) {
                        topRow = 0;
                        cursor = 0;
                    }
                    if (topRow == 2 || topRow == 3) {
                        topRow = 1;
                        cursor = 1;
                        break;
                    }
                }
                else if (rowCount > 1) {
                    // Scroll up only when the cursor sits on the top visible row.
                    if (topRow > 0 && cursor / columns - topRow <= 0) topRow--;
                    if (cursor >= columns) cursor -= columns;
                    else {
                        // Wrap to the bottom, keeping the column if the last row reaches it and
                        // otherwise taking the last item. With 8 items in 3 columns, 0 goes to 6
                        // and 2 goes to 7.
                        int x = cursor % columns;
                        int lastX = (itemCount - 1) % columns;
                        if (x >= lastX) cursor = itemCount - 1;
                        else {
                            cursor = itemCount - 1 + x - lastX;
                        }
                        // Show the last visibleRows rows, or start at row 0 when all rows fit.
                        if (visibleRows > rowCount) topRow = 0;
                        else topRow = rowCount - visibleRows;
                        break;
                    }
                }
                break;
            // 下（或数字键 8）
            case 2:
            case Canvas.KEY_NUM8:
                if (tabMode) {
                    if (topRow == 0) {
                        topRow = 4;
                        cursor = 4;
                    }
                    if (topRow == 1) {
                        topRow = 0;
                        cursor = 0;
                    }
                    if (topRow == 2 || topRow == 3) {
                        topRow = 4;
                        cursor = 4;
                        break;
                    }

                }
                else if (rowCount > 1) {
                    // Scroll down only when the cursor is on the last visible row and more rows
                    // lie below.
                    if (rowCount - topRow > visibleRows && cursor / columns - topRow >= visibleRows - 1)
                        topRow++;
                    cursor += columns;
                    if (cursor > itemCount - 1) {
                        topRow = 0;
                        // Wrap to the top row in the same column. With 8 items in 3 columns, 5
                        // goes to 8 and then to 2.
                        cursor %= columns;
                    }
                }
                break;
            // 左（或数字键 4）
            case 3:
            // Left and right act only in tab mode.
            case Canvas.KEY_NUM4:
                if (tabMode) {
                    if (topRow == 0) {
                        topRow = 3;
                        cursor = 3;
                    }
                    if (topRow == 2) {
                        topRow = 0;
                        cursor = 0;
                    }
                    if (topRow == 1 || topRow == 4) {
                        topRow = 3;
                        cursor = 3;
                        break;
                    }
                }
                break;
            // 右（或数字键 6）
            case 4:
            case Canvas.KEY_NUM6:
                if (tabMode) {
                    if (topRow == 0) {
                        topRow = 2;
                        cursor = 2;
                    }
                    if (topRow == 3) {
                        topRow = 0;
                        cursor = 0;
                    }
                    if (topRow == 1 || topRow == 4) {
                        topRow = 2;
                        cursor = 2;
                        break;
                    }
                }
                break;
        }
        // 上下左右换了焦点，通知画面更新说明
        if (cursor != lastCursor) {
            // Sent only when the index actually changed.
            CondorHeroMidlet.canvas.handleAction(this, 1, getCursor());
        }
    }
}
