/*
 * Plays frame-based animations cut from one sprite-sheet image laid out as a grid, with one column
 * per frame and one row per sequence. The constructor divides the sheet into equal cells, and
 * setRow and setPosition choose which strip is used and where it appears. Each call to a draw
 * method paints the current cell and may step the frame counter. The draw variants differ in how
 * often they advance (every call, every 13th or every 2nd), whether they mirror the cell, and
 * whether they wrap back to loopStart. When looping is false, every variant except drawOnce
 * redraws the current cell without moving on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Animation {

    private Image image;
    /**
     * Column of the cell to draw; the source x is frameWidth times this value.
     */
    public int frame;
    private int row;
    /**
     * Frame index the wrapping draw methods jump back to once frame reaches frameCount; stays 0
     * unless setLoopStart is called.
     */
    private int loopStart;
    public int frameCount;
    /**
     * Call counter shared by drawSlow, drawSlowMirrored and drawOnce to slow the frame rate.
     */
    public int tickCount;
    /**
     * When false, the draw methods stop advancing, and drawOnce stops drawing too.
     */
    public boolean looping;
    public int frameWidth;
    public int frameHeight;
    public int posX;
    public int posY;

    public Animation(Image img, int frameCnt, int rowNum) {
        looping = true;

        if (img == null) {
            throw new IllegalArgumentException();
        }

        frameCount = frameCnt;
        image = img;
        frame = 0;
        row = 0;
        tickCount = 0;
        // Integer division sizes one cell, e.g. a 96x64 sheet with 4 frames and 2 rows gives 24x32
        // cells; a frameCnt or rowNum of 0 throws ArithmeticException.
        frameHeight = img.getHeight() / rowNum;
        frameWidth = img.getWidth() / frameCnt;
    }

    // Draws the frame mirrored horizontally
    private static void drawFrameMirrored(Graphics g, int x, int y, Image img, int srcX, int srcY, int width, int height) {
        g.setClip(x, y, width, height);
        // drawRegion copies only the source cell and flips it with TRANS_MIRROR, so the sheet need
        // not be shifted as in drawFrame.
        g.drawRegion(img, srcX, srcY, width, height,
                Sprite.TRANS_MIRROR, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows one cell by clipping to the destination rectangle and drawing the whole sheet shifted
     * left and up by the cell's source offset, e.g. srcX 48 puts the sheet at x - 48. The caller's
     * clip is saved and put back afterwards.
     */
    private static void drawFrame(Graphics g, int x, int y, Image img, int srcX, int srcY, int width, int height) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Advances one frame per call; with frameCount 4 and loopStart 1 the drawn sequence is 0, 1,
     * 2, 3, 1, 2, 3 and so on.
     */
    public final void drawAnimation(Graphics g) {
        if (looping) {
            if (image != null) {
                drawFrame(g, posX, posY, image,
                        frameWidth * frame, frameHeight * row,
                        frameWidth, frameHeight);
                frame++;
            }

            // Checked after the increment so frame never stays at frameCount, which would point
            // past the last column.
            if (frame >= frameCount) {
                frame = loopStart;
            }
        } else {
            drawFrame(g, posX, posY, image,
                    frameWidth * frame, frameHeight * row,
                    frameWidth, frameHeight);
        }
    }

    public final void drawSlow(Graphics g) {
        if (looping) {
            // Zero sizes come from a sheet narrower than frameCount or shorter than rowNum;
            // nothing is drawn then.
            if (frameWidth != 0 && frameHeight != 0) {
                if (image != null) {
                    drawFrame(g, posX, posY, image,
                            frameWidth * frame, frameHeight * row,
                            frameWidth, frameHeight);
                    tickCount++;

                    // Moves on only every 13th call, so each frame stays on screen for 13 draws.
                    if (tickCount == 13) {
                        frame++;
                        tickCount = 0;
                    }
                }

                if (frame >= frameCount) {
                    frame = loopStart;
                }
            }
        } else {
            drawFrame(g, posX, posY, image,
                    frameWidth * frame, frameHeight * row,
                    frameWidth, frameHeight);
        }
    }

    /**
     * Mirrored form of drawSlow.
     */
    public final void drawSlowMirrored(Graphics g) {
        if (looping) {
            if (frameWidth != 0 && frameHeight != 0) {
                if (image != null) {
                    drawFrameMirrored(g, posX, posY, image,
                            frameWidth * frame, frameHeight * row,
                            frameWidth, frameHeight);
                    tickCount++;

                    if (tickCount == 13) {
                        frame++;
                        tickCount = 0;
                    }
                }

                if (frame >= frameCount) {
                    frame = loopStart;
                }
            }
        } else {
            drawFrameMirrored(g, posX, posY, image,
                    frameWidth * frame, frameHeight * row,
                    frameWidth, frameHeight);
        }
    }

    /**
     * Mirrored drawing that advances one frame per call, like drawAnimation.
     */
    public final void drawFastMirrored(Graphics g) {
        if (looping) {
            if (frameWidth != 0 && frameHeight != 0) {
                if (image != null) {
                    drawFrameMirrored(g, posX, posY, image,
                            frameWidth * frame, frameHeight * row,
                            frameWidth, frameHeight);
                    frame++;
                }

                if (frame >= frameCount) {
                    frame = loopStart;
                }
            }
        } else {
            drawFrameMirrored(g, posX, posY, image,
                    frameWidth * frame, frameHeight * row,
                    frameWidth, frameHeight);
        }
    }

    /**
     * Steps one frame every second call and never wraps to loopStart, so frame keeps rising past
     * frameCount.
     */
    public final void drawOnce(Graphics g) {
        if (looping) {
            if (frameWidth != 0 && frameHeight != 0) {
                if (image != null) {
                    drawFrame(g, posX, posY, image,
                            frameWidth * frame, frameHeight * row,
                            frameWidth, frameHeight);
                    tickCount++;

                    if (tickCount == 2) {
                        frame++;
                        tickCount = 0;
                    }
                }
            }
        }
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int setLoopStart(int start) {
        loopStart = start;
        return loopStart;
    }

    /**
     * Selects the horizontal strip of cells; the source y becomes frameHeight times this index.
     */
    public final int setRow(int rowIdx) {
        row = rowIdx;
        return row;
    }

    public final void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }
}
