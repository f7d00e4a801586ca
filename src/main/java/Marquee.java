/*
 * Draws text on a MIDP Graphics inside clip boxes, either as a wrapped block or as one of three
 * horizontally scrolling marquees. Each marquee slot keeps its own scroll offset, last-seen text
 * and first-use flag in static fields, so one slot can serve only one marquee at a time. Every
 * drawing method saves the current clip into shared static fields before narrowing it and restores
 * it at the end, so these calls must not nest. adjustPosition is separate: it turns a rectangle
 * into an anchor point, optionally in camera space.
 */
import javax.microedition.lcdui.Graphics;

public final class Marquee {
    /**
     * Only one saved clip exists at a time; a second saveClip before restoreClip overwrites the
     * first.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    
    private static short scrollOffsetA = 0;
    private static String textA = "";
    /**
     * Public so callers can set it back to true, which makes the next drawMarquee call clear slot
     * A's offset and remembered text.
     */
    public static boolean firstA = true;
    
    private static short scrollOffsetB = 0;
    private static String textB = "";
    public static boolean firstB = true;
    
    private static short scrollOffsetC = 0;
    private static String textC = "";
    public static boolean firstC = true;

    public static final void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * '&' forces a line break and is not drawn; when a character overflows width it is moved to
     * the next line. The clip is x, y, width by height. Returns the height used: three lines at
     * font height 12 give 3 * (12 + 3) = 45, and empty text gives 0.
     */
    public static final int drawWrappedText(Graphics g, String text,
            int dy, int x, int y, int width, int height,
            int align, int color, int borderColor) {
        saveClip(g);
        String line = null;
        int curWidth = 0;
        int lineStart = 0;
        int posX = x;
        int posY = y;
        int bottom = 0;
        // Character widths are summed into curWidth, and a line is flushed on '&', on overflow or
        // at the last character; line stays null until one of those cases sets it.
        for (int i = 0; i < text.length(); i++) {
            // The width of '&' is also added, but that branch resets curWidth to 0, so it never
            // counts toward the next line.
            curWidth += g.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == '&') {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                curWidth = 0;
            } else if (curWidth > width) {
                // Stepping i back makes the loop's i++ revisit the overflowing character as the
                // first one of the next line; e.g. width 20 with 8-pixel glyphs on "abc" gives 8,
                // 16, 24 > 20, flushes "ab" and restarts at 'c'.
                i--;
                line = text.substring(lineStart, i + 1);
                curWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                curWidth = 0;
            }
            if (line == null) {
                continue;
            }
            // The clip is reset for every line because TextRenderer.drawText may change it; lines
            // below the box are clipped but still advance posY.
            g.setClip(x, y, width, height);
            // Only 17 (centered at x + width/2) and 20 draw anything; other values still
            // advance posY.
            switch (align) {
                case 17:
                    posX = x + (width >> 1);
                    TextRenderer.drawText(g, line, posX, posY + dy, align, color, borderColor);
                    break;
                case 20:
                    TextRenderer.drawText(g, line, posX, posY + dy, align, color, borderColor);
                    break;
            }
            // Lines are spaced by the font height plus 3 pixels, and bottom tracks the position
            // after the last flushed line.
            posY += g.getFont().getHeight() + 3;
            bottom = posY;
            line = null;
        }
        restoreClip(g);
        return bottom - y;
    }

    public static final void drawMarquee(Graphics g, String title, Rect bounds,
            int color, int borderColor) {
        // A null title draws nothing and leaves slot A's offset and text untouched.
        if (title == null || title == "") {
            return;
        }
        if (firstA) {
            scrollOffsetA = 0;
            textA = "";
            firstA = false;
        }
        // A new title restarts the scroll at minus half the box width, so it starts half a box to
        // the right; width 100 gives offset -50 and a first draw at bounds.x + 51.
        if (!textA.equals(title)) {
            scrollOffsetA = (short) -(bounds.width / 2);
            textA = title;
        }
        saveClip(g);
        // The clip is 3 pixels narrower than bounds on the right.
        g.setClip(bounds.x, bounds.y, bounds.width - 3, bounds.height);
        // The draw x is bounds.x minus the offset, so adding 3 to the offset moves the text 3
        // pixels left on every call.
        TextRenderer.drawText(g, title, bounds.x - scrollOffsetA + 1,
                bounds.y, 20, color, borderColor);
        scrollOffsetA += 3;
        // Once the offset passes the text's width, the text has left the box on the left, so it
        // wraps to minus the box width; a 60-pixel title in a 100-pixel box re-enters at bounds.x
        // + 101.
        if (scrollOffsetA > TextUtil.stringWidth(title)) {
            scrollOffsetA = (short) -bounds.width;
        }
        restoreClip(g);
    }

    /**
     * Same scrolling as drawMarquee but on slot B's own offset, text and firstB flag, so it can
     * run beside slot A.
     */
    public static final void drawMarqueeSlotB(Graphics g, String title,
            Rect bounds, int color, int borderColor) {
        if (title == null || title == "") {
            return;
        }
        if (firstB) {
            scrollOffsetB = 0;
            textB = "";
            firstB = false;
        }
        if (!textB.equals(title)) {
            scrollOffsetB = (short) -(bounds.width / 2);
            textB = title;
        }
        saveClip(g);
        g.setClip(bounds.x, bounds.y, bounds.width - 3, bounds.height);
        TextRenderer.drawText(g, title, bounds.x - scrollOffsetB + 1,
                bounds.y, 20, color, borderColor);
        scrollOffsetB += 3;
        if (scrollOffsetB > TextUtil.stringWidth(title)) {
            scrollOffsetB = (short) -bounds.width;
        }
        restoreClip(g);
    }

    /**
     * Slot C copy of the same scrolling, driven by scrollOffsetC, textC and firstC.
     */
    public static final void drawMarqueeSlotC(Graphics g, String title,
            Rect bounds, int color, int borderColor) {
        if (title == null || title == "") {
            return;
        }
        if (firstC) {
            scrollOffsetC = 0;
            textC = "";
            firstC = false;
        }
        if (!textC.equals(title)) {
            scrollOffsetC = (short) -(bounds.width / 2);
            textC = title;
        }
        saveClip(g);
        g.setClip(bounds.x, bounds.y, bounds.width - 3, bounds.height);
        TextRenderer.drawText(g, title, bounds.x - scrollOffsetC + 1,
                bounds.y, 20, color, borderColor);
        scrollOffsetC += 3;
        if (scrollOffsetC > TextUtil.stringWidth(title)) {
            scrollOffsetC = (short) -bounds.width;
        }
        restoreClip(g);
    }

    /**
     * pos holds x, y, width and height; the bits tested are the MIDP anchor constants BOTTOM
     * (0x20), HCENTER (0x1) and RIGHT (0x8). A new two-element array is returned and pos is not
     * written. Example: pos {10, 20, 40, 16} with anchor 0x21 gives {30, 36}, and toScreen then
     * subtracts Camera.x and Camera.y.
     */
    public static final short[] adjustPosition(short[] pos, int anchor, boolean toScreen) {
        short bounds[] = new short[2];
        bounds[0] = pos[0];
        bounds[1] = pos[1];
        if ((anchor & 0x20) != 0) {
            bounds[1] += pos[3];
        }
        // HCENTER is checked before RIGHT, so when both bits are set only the half-width shift
        // applies.
        if ((anchor & 0x1) != 0) {
            bounds[0] += pos[2] >> 1;
        } else if ((anchor & 0x8) != 0) {
            bounds[0] += pos[2];
        }
        if (toScreen) {
            bounds[0] -= Camera.x;
            bounds[1] -= Camera.y;
        }
        return bounds;
    }
}
