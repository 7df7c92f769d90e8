/*
 * Loads a binary map description and paints it at a scrolling view offset, with optional screen
 * shake. The constructor calls load and, in mode 0, sizes an off-screen ring buffer a tile or two
 * larger than the view on each axis. setViewOffset sets the map position that paint shows. In mode
 * 0, paint redraws only the tile columns and rows newly exposed since the last frame into that
 * buffer, then blits it in up to four pieces; in mode 1 it draws a list of positioned images
 * instead. isWalkable and getLabel read the flags and labels that load produced.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * The view is fixed at 176 by 220. A load failure is only printed, so the fields load did not
     * reach keep their defaults.
     */
    public TileMap(ResourcePack pack, String path, int outline, int ppm, boolean alignToGrid) {
        viewWidth = 176;
        viewHeight = 220;
        cacheEnabled = true;
        try {
            load(pack, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheEnabled && mode == 0) {
            System.gc();
            // Each axis gets one extra tile, plus one more when the view is not a whole number of
            // tiles, so a view at any sub-tile offset is covered. With 16-pixel tiles that gives
            // 176/16+1 = 12 across and 220/16+1+1 = 15 down, a 192 by 240 buffer.
            tilesAcross = viewWidth / tileWidth + 1;
            tilesDown = viewHeight / tileHeight + 1;
            if (viewWidth % tileWidth != 0)
                tilesAcross++;
            if (viewHeight % tileHeight != 0) {
                tilesDown++;
            }
            cacheWidth = tilesAcross * tileWidth;
            cacheHeight = tilesDown * tileHeight;
            // cacheImage is static and created only for the first map; later maps draw into that
            // same image, whose size came from the first map's tiles, and set dirty so it is
            // refilled on their first paint.
            if (firstInstance) {
                firstInstance = false;
                cacheImage = Image.createImage(cacheWidth, cacheHeight);
            }
            cacheGraphics = cacheImage.getGraphics();
            dirty = true;
        }
    }

    /**
     * Reads, in order: the mode byte, the image count and image paths, the tile size, the grid
     * size, the background colour, the mode-specific data, then the labels. Bytes come from the
     * pack when one is given, otherwise from the class path. Counts are read as signed bytes.
     */
    private void load(ResourcePack pack, String path) throws IOException {
        byte data[] = pack != null ? pack.getResource(path) : DrawUtil.readAllBytes(GameCanvas.getResource(getClass(), path));
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteIn);
        try {
            mode = in.readByte();
            int imgCount = in.readByte();
            tileImages = new Image[imgCount];
            for (int i = 0; i < imgCount; i++) {
                String imgPath = in.readUTF();
                // With no pack, or a pack lookup that yields null, the image is loaded through
                // DrawUtil.loadImage.
                Image img = pack != null ? pack.getImage(imgPath) : null;
                if (img == null) {
                    img = DrawUtil.loadImage(imgPath);
                }
                tileImages[i] = img;
            }

            tileWidth = in.readShort();
            tileHeight = in.readShort();
            cols = in.readShort();
            rows = in.readShort();
            backgroundColor = in.readInt();
            if (mode == 0) {
                // Cells are stored column by column with four values each: the image selector, the
                // 1-based tile index for each layer (0 means empty), and a flag byte.
                imageSelectors = new short[cols][rows];
                layer1 = new short[cols][rows];
                layer2 = new short[cols][rows];
                tileFlags = new byte[cols][rows];
                for (int col = 0; col < cols; col++) {
                    for (int row = 0; row < rows; row++) {
                        imageSelectors[col][row] = in.readShort();
                        layer1[col][row] = in.readShort();
                        layer2[col][row] = in.readShort();
                        tileFlags[col][row] = in.readByte();
                    }
                }
            } else if (mode == 1) {
                // Mode 1 keeps only the flag grid, followed by two lists that each pair an image
                // index with a pixel position.
                tileFlags = new byte[cols][rows];
                for (int col = 0; col < cols; col++) {
                    for (int row = 0; row < rows; row++) {
                        tileFlags[col][row] = in.readByte();
                    }
                }
                int count = in.readByte();
                animImages = new byte[count];
                animXs = new short[count];
                animYs = new short[count];
                for (int i = 0; i < count; i++) {
                    animImages[i] = in.readByte();
                    animXs[i] = in.readShort();
                    animYs[i] = in.readShort();
                }
                count = in.readByte();
                spriteImages = new byte[count];
                spriteXs = new short[count];
                spriteYs = new short[count];
                for (int i = 0; i < count; i++) {
                    spriteImages[i] = in.readByte();
                    spriteXs[i] = in.readShort();
                    spriteYs[i] = in.readShort();
                }
            }

            // The label count reuses imgCount; each label pairs a cell index with a string for
            // getLabel.
            imgCount = in.readByte();
            labelIds = new int[imgCount];
            labels = new String[imgCount];
            for (int i = 0; i < imgCount; i++) {
                labelIds[i] = in.readInt();
                labels[i] = in.readUTF();
            }

            mapWidth = (short) (tileWidth * cols);
            mapHeight = (short) (tileHeight * rows);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteIn.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The offset is narrowed to short; paint treats it as the map pixel at the view's top-left
     * corner.
     */
    public final void setViewOffset(int viewX, int viewY) {
        this.viewX = (short) viewX;
        this.viewY = (short) viewY;
    }

    /**
     * Returns the text of the first label whose id equals index, or null when index lies outside
     * 0..cols*rows-1 or no label matches.
     */
    public final String getLabel(int index) {
        if (index < 0 || index >= cols * rows) {
            return null;
        }
        for (int i = 0; i < labelIds.length; i++) {
            if (labelIds[i] == index) {
                return labels[i];
            }
        }
        return null;
    }

    /**
     * Draws nothing at all when GameCanvas.checkChecksum0 returns true.
     */
    public final void paint(Graphics g, int shake, int checkshake) {
        if (GameCanvas.checkChecksum0())
            return;
        g.setClip(0, 0, viewWidth, viewHeight);
        // 震屏：在计数未到上限前随机偏移画面
        if (GameCanvas.frameCounter < GameCanvas.frameLimit && GameCanvas.shakeEnabled) {
            // nextInt()%2 yields -1, 0 or 1, so each frame jitters by at most one pixel per axis;
            // once frameCounter reaches frameLimit, both counters reset to 0 and shaking stops.
            shakeX = random.nextInt() % 2;
            shakeY = random.nextInt() % 2;
            GameCanvas.frameCounter++;
        } else {
            shakeX = 0;
            shakeY = 0;
            GameCanvas.frameCounter = 0;
            GameCanvas.frameLimit = 0;
        }
        if (mode == 1) {
            for (int i = 0; i < animImages.length; i++) {
                // The high nibble of each entry picks the image, and positions are map pixels
                // shifted by the view offset.
                DrawUtil.drawImageAt(g, tileImages[animImages[i] >>> 4], (animXs[i] - viewX) + shakeX, (animYs[i] - viewY) + shakeY, 0);
            }
            return;
        }
        // Without the buffer, every visible cell is drawn straight to the screen on each frame.
        if (!cacheEnabled || cacheImage == null) {

            g.setColor(backgroundColor);
            g.fillRect(0, 0, viewWidth, viewHeight);
            int x0 = 0;
            int y0 = 0;

            // Start indices are clamped to 0 and end indices to the grid size, with one extra cell
            // so a partly visible tile at the right or bottom edge still gets drawn.
            short startCol = (short) (viewX / tileWidth);
            short startRow = (short) (viewY / tileHeight);
            if (startCol < 0) {
                startCol = 0;
            }
            if (startRow < 0) {
                startRow = 0;
            }
            int endCol = Math.min(cols, (short) ((short) (viewX + viewWidth) / tileWidth) + 1);
            int endRow = Math.min(rows, (short) ((short) (viewY + viewHeight) / tileHeight) + 1);
            for (int j = startCol; j < endCol; j++) {
                for (int n = startRow; n < endRow; n++) {
                    if (j < 0 || n < 0 || j >= cols || n >= rows) {
                        continue;
                    }
                    int dx = j * tileWidth - viewX + shakeX + x0;
                    int dy = n * tileHeight - viewY + shakeY + y0;
                    int tile;
                    // Stored indices are 1-based and read unsigned, so 0 means no tile; layer 1
                    // takes its image from the selector's low nibble, layer 2 from its high
                    // nibble.
                    if ((tile = (layer1[j][n] & 0xffff) - 1) >= 0) {
                        DrawUtil.drawImageTile(g, tileImages[imageSelectors[j][n] & 0xf], tile, tileWidth, tileHeight, 0, dx, dy);
                    }
                    // On this direct path, layer 2 is skipped when bit 7 of the cell's flags is
                    // set.
                    if ((tile = (layer2[j][n] & 0xffff) - 1) >= 0
                            && !hasFlag(tileFlags[j][n], (byte) 1)) {
                        DrawUtil.drawImageTile(g, tileImages[imageSelectors[j][n] >>> 4], tile, tileWidth, tileHeight, 0, dx, dy);
                    }
                }
            }
        } else {
            // The buffered path covers tilesAcross by tilesDown cells, starting at the cell under
            // the view's top-left corner.
            int viewCol0 = viewX / tileWidth;
            int viewCol1 = viewCol0 + tilesAcross - 1;
            int viewRow0 = viewY / tileHeight;
            int viewRow1 = viewRow0 + tilesDown - 1;

            // dirty forces a full refill and records which inclusive cell range the buffer now
            // holds.
            if (dirty) {
                dirty = false;
                cacheGraphics.setColor(backgroundColor);
                cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
                drawCacheRegion(viewCol0, viewRow0, viewCol1, viewRow1);
                cachedX0 = viewCol0;
                cachedX1 = viewCol1;
                cachedY0 = viewRow0;
                cachedY1 = viewRow1;
            }
            // When the view's first column changed, only the columns not already buffered are
            // drawn. Moving right from cachedX0 3 to 5 with 12 columns draws columns 15 and 16,
            // which land in slots 3 and 4 that held the columns just left behind. A jump wider
            // than the buffer is clamped to the new visible range.
            if (cachedX0 != viewCol0) {
                int startCol, endCol;
                if (viewCol0 < cachedX0) {
                    startCol = viewCol0;
                    endCol = cachedX0 - 1;
                    if (endCol > viewCol1) {
                        endCol = viewCol1;
                    }
                } else {
                    startCol = cachedX1 + 1;
                    endCol = viewCol1;
                    if (startCol < viewCol0) {
                        startCol = viewCol0;
                    }
                }
                drawCacheRegion(startCol, cachedY0, endCol, cachedY1);
                cachedX0 = viewCol0;
                cachedX1 = viewCol1;
            }
            // Rows are brought up to date the same way, across the column range that was just
            // updated.
            if (cachedY0 != viewRow0) {
                int startRow, endRow;
                if (viewRow0 < cachedY0) {
                    startRow = viewRow0;
                    endRow = cachedY0 - 1;
                    if (endRow > viewRow1) {
                        endRow = viewRow1;
                    }
                } else {
                    startRow = cachedY1 + 1;
                    endRow = viewRow1;
                    if (startRow < viewRow0) {
                        startRow = viewRow0;
                    }
                }
                drawCacheRegion(cachedX0, startRow, cachedX1, endRow);
                cachedY0 = viewRow0;
                cachedY1 = viewRow1;
            }
            // 缓冲图按环形平铺，视口跨越缓冲边界时分块绘制
            int tx0 = viewX % cacheWidth;
            int tx1 = (viewX + viewWidth) % cacheWidth;
            int ty0 = viewY % cacheHeight;
            int ty1 = (viewY + viewHeight) % cacheHeight;
            g.setColor(backgroundColor);
            g.fillRect(0, 0, viewWidth, viewHeight);

            // tx0..tx1 and ty0..ty1 are the view's edges inside the buffer, and an end that is not
            // past its start means the view wraps across the buffer's edge. Example: viewX 100 in
            // a 192-wide buffer gives tx0 100 and tx1 84, so a 92-pixel piece from the buffer's
            // right part is drawn at the left, with an 84-pixel piece from its left part beside
            // it.
            if (tx1 > tx0) {
                if (ty1 > ty0) {
                    // No wrap on either axis, so one draw covers the view.
                    g.drawImage(cacheImage, -tx0 + shakeX, -ty0 + shakeY, 0);
                } else {
                    // Vertical wrap only: the upper piece shows buffer rows from ty0 to the
                    // bottom, and the lower piece shows the buffer's top ty1 rows.
                    g.setClip(shakeX, shakeY, viewWidth, cacheHeight - ty0);
                    g.drawImage(cacheImage, -tx0 + shakeX, -ty0 + shakeY, 0);

                    g.setClip(shakeX, cacheHeight - ty0 + shakeY, viewWidth, ty1);
                    g.drawImage(cacheImage, -tx0 + shakeX, cacheHeight - ty0 + shakeY, 0);
                }
            } else {
                if (ty1 > ty0) {
                    // Horizontal wrap only, split the same way by columns.
                    g.setClip(shakeX, shakeY, cacheWidth - tx0, viewHeight);
                    g.drawImage(cacheImage, -tx0 + shakeX, -ty0 + shakeY, 0);

                    g.setClip(cacheWidth - tx0 + shakeX, shakeY, tx1, viewHeight);
                    g.drawImage(cacheImage, cacheWidth - tx0 + shakeX, -ty0 + shakeY, 0);
                } else {
                    // Both axes wrap, so four quadrants are drawn, each clipped to its share of
                    // the view.
                    g.setClip(shakeX, shakeY, cacheWidth - tx0, cacheHeight - ty0);
                    g.drawImage(cacheImage, -tx0 + shakeX, -ty0 + shakeY, 0);

                    g.setClip(cacheWidth - tx0 + shakeX, shakeY, tx1, cacheHeight - ty0);
                    g.drawImage(cacheImage, cacheWidth - tx0 + shakeX, -ty0 + shakeY, 0);

                    g.setClip(shakeX, cacheHeight - ty0 + shakeY, cacheWidth - tx0, ty1);
                    g.drawImage(cacheImage, -tx0 + shakeX, cacheHeight - ty0 + shakeY, 0);

                    g.setClip(cacheWidth - tx0 + shakeX, cacheHeight - ty0 + shakeY, tx1, ty1);
                    g.drawImage(cacheImage, cacheWidth - tx0 + shakeX, cacheHeight - ty0 + shakeY, 0);
                }
            }
        }
        // The clip is restored to the full screen for whatever is drawn next.
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Draws cells startCol..endCol by startRow..endRow, inclusive, into the buffer at their
     * position modulo its size in tiles, so each map cell always maps to the same slot. Every slot
     * is first cleared to the background, so cells outside the map stay blank.
     */
    private void drawCacheRegion(int startCol, int startRow, int endCol, int endRow) {
        cacheGraphics.setColor(backgroundColor);

        for (int col = startCol; col <= endCol; col++) {
            int dx = (col % tilesAcross) * tileWidth;
            for (int row = startRow; row <= endRow; row++) {
                int dy = (row % tilesDown) * tileHeight;
                // Clipping to the slot keeps a tile image from spilling into neighbouring slots.
                cacheGraphics.setClip(dx, dy, tileWidth, tileHeight);

                cacheGraphics.fillRect(dx, dy, tileWidth, tileHeight);
                if (col < 0 || col >= cols || row < 0 || row >= rows) {
                    continue;
                }
                int tile;
                if ((tile = (layer1[col][row] & 0xffff) - 1) >= 0) {
                    DrawUtil.drawImageTile(cacheGraphics, tileImages[imageSelectors[col][row] & 0xf], tile, tileWidth, tileHeight, 0, dx, dy);
                }
                if ((tile = (layer2[col][row] & 0xffff) - 1) >= 0) {
                    DrawUtil.drawImageTile(cacheGraphics, tileImages[imageSelectors[col][row] >>> 4], tile, tileWidth, tileHeight, 0, dx, dy);
                }
            }
        }
    }

    /**
     * Layer 0 tests bit 3 of the flag byte, which isWalkable treats as blocking; any other layer
     * value tests bit 7, which hides layer 2 on the direct paint path.
     */
    private static boolean hasFlag(byte value, byte layer) {
        if (layer == 0) {
            if ((value >>> 3 & 1) == 1) {
                return true;
            }
            return false;
        } else {
            if ((value >>> 7 & 1) == 1) {
                return true;
            }
            return false;
        }
    }

    /**
     * Takes cell coordinates. Returns false when x or y is at or past cols or rows, when flag bit
     * 3 is set, or, in mode 0, when layer 1 is empty; otherwise returns true.
     */
    public final boolean isWalkable(int x, int y) {
        if (x >= cols || y >= rows) {
            return false;
        }
        if (hasFlag(tileFlags[x][y], (byte) 0)) {
            return false;
        }
        if (mode == 0) {
            if (layer1[x][y] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits a row-major cell index: with 20 columns, index 45 becomes column 5, row 2.
     */
    public final boolean isWalkableIndex(int i) {
        return isWalkable(i % cols, i / cols);
    }

    private byte mode;
    public short tileWidth, tileHeight, cols;
    private short rows;
    public short mapWidth, mapHeight;// 地图宽度，高度
    private int backgroundColor;
    public Image tileImages[];
    private short imageSelectors[][];
    private short layer1[][];
    private short layer2[][];
    private byte tileFlags[][];// 属性
    private byte animImages[];
    private short animXs[], animYs[];
    private byte spriteImages[];
    private short spriteXs[], spriteYs[];
    private int labelIds[];
    private String labels[];
    private short viewWidth, viewHeight;// 视口
    private short viewX;// 视口左上角x
    private short viewY;// 视口左上角y

    /**
     * Setting dirty requests a full buffer refill on the next buffered paint.
     */
    public boolean dirty = true;
    public static boolean firstInstance = true;
    private boolean cacheEnabled = true;
    public static Image cacheImage;// 缓冲图片
    private Graphics cacheGraphics;
    /**
     * Together with cachedX1, cachedY0 and cachedY1, this is the inclusive cell range the buffer
     * currently holds.
     */
    private int cachedX0;
    private int cachedY0;
    private int tilesAcross;// 列数目
    private int tilesDown;// 行数目
    private int cacheWidth, cacheHeight;
    private int cachedX1;
    private int cachedY1;

    private static Random random = new Random();
    /**
     * The shake offset applied by the most recent paint, readable from other classes.
     */
    public static int shakeX, shakeY;

}
