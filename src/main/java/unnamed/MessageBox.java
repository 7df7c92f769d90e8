/*
 * Shows a centred modal text box on the 176 by 220 screen. show wraps the message and arms the
 * box; each paint draws it, counts one tick and hides it once the tick count reaches the duration;
 * onKeyPressed hides it early when a dismiss key arrives. isShowing reports whether the box is up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {

    public final boolean isShowing() {
        return visible;
    }

    /**
     * The box is 156 pixels wide with text wrapped to 136, and as tall as the wrapped lines plus 4
     * pixels. The dismiss keys become -1, 5 and buttonExtra. A duration of -1 is turned into 10
     * ticks on the first paint.
     */
    public final void show(String message, int buttonYes, int buttonNo, int buttonExtra, int duration) {
        boxWidth = 176 - 10 * 2;
        lines = DrawUtil.wrapText(message, boxWidth - 10 * 2);
        boxHeight = GameText.fontHeight * lines.length + 4;
        title = message;
        cancelKey = -1;
        rightKey = buttonExtra;
        confirmKey = 5;
        visible = true;
        displayTicks = duration;
        elapsedTicks = 0;
    }

    public final void paint(Graphics g) {
        if (lines == null) {
            return;
        }
        g.setFont(GameText.font);
        g.setColor(0x000000);
        // For this exact message the whole screen is blacked out first, so nothing behind the box
        // shows.
        if (title.equals("游戏已保存")) {
            g.fillRect(0, 0, 176, 220);
        }
        g.fillRect((176 - boxWidth) >> 1, (220 - boxHeight) >> 1,
                boxWidth, boxHeight);
        g.setColor(254, 242, 149);
        g.drawRect((176 - boxWidth) >> 1, (220 - boxHeight) >> 1, boxWidth,
                boxHeight);

        g.setColor(0xffffff);
        g.setClip((176 - boxWidth) >> 1, (220 - boxHeight) >> 1, boxWidth,
                boxHeight);

        // Each line is centred on x 88, starting 2 pixels below the box top, under a clip to the
        // box so overflowing text is cut off.
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 176 >> 1, ((220 - boxHeight) >> 1) + 2
                    + i * (GameText.fontHeight) + scrollY, Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, 176, 220);
        if (displayTicks == -1) {
            displayTicks = 10;
        }
        elapsedTicks++;
        if (elapsedTicks >= displayTicks) {
            reset();
        }
    }

    /**
     * Clearing lines also turns paint into a no-op until the next show.
     */
    private void reset() {
        visible = false;
        cancelKey = 0;
        rightKey = 0;
        confirmKey = 0;
        lines = null;
        pending = false;
        scrollY = 0;
        displayTicks = 0;
    }

    public final void onKeyPressed(int key) {
        if (key == cancelKey || key == rightKey || key == confirmKey) {
            System.out.println("keyPressed");
            reset();
        }
    }

    private int displayTicks;
    private int elapsedTicks;
    private int confirmKey, rightKey, cancelKey;
    private boolean visible;
    private int boxWidth, boxHeight;
    private String title;
    private String[] lines;
    private boolean pending = false;
    private int scrollY;

    public static MessageBox instance;

}
