import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* ════════════════════════════════════════════════════════════════════════════
 *  SpriteRenderer — clipped-draw and animated-draw helpers
 *
 *  The clipped draw methods set the clip rect to the drawn cell so only
 *  that part of the source image appears on screen.
 * ════════════════════════════════════════════════════════════════════════════ */

public final class SpriteRenderer {

    private BattleCanvas world;

    public SpriteRenderer(BattleCanvas canvas) {
        world = canvas;
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Low-level clipped-draw primitives
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Draws {@code img} so that its source point (sx, sy) lands on (ox, oy),
     * clipped to a {@code w x h} rect.
     *
     * @param g   graphics context
     * @param ox  screen X
     * @param oy  screen Y
     * @param img source image
     * @param sx  source X offset
     * @param sy  source Y offset
     * @param w   clip rect width
     * @param h   clip rect height
     */
    private static void drawImageClipped(Graphics g, int ox, int oy,
            Image img, int sx, int sy, int w, int h) {
        // The clip stays set after this returns. Later draws on g are confined to this rect until
        // the caller resets it.
        g.setClip(ox, oy, w, h);
        // The whole image is shifted by (sx, sy) so the source point lands on (ox, oy). The clip
        // hides the rest of the strip.
        g.drawImage(img, ox - sx, oy - sy, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a cell from {@code img} using {@code drawRegion} with horizontal
     * flip ({@code TRANS_MIRROR}), placing the clipped region at (ox, oy).
     *
     * @param g   graphics context
     * @param ox  screen X
     * @param oy  screen Y
     * @param img source image (cell strip)
     * @param sx  cell X inside source image
     * @param sy  cell Y inside source image
     * @param w   cell width
     * @param h   cell height
     */
    private static void drawRegionClipped(Graphics g, int ox, int oy,
            Image img, int sx, int sy, int w, int h) {
        g.setClip(ox, oy, w, h);
        // TRANS_MIRROR flips the w×h region horizontally, so the cell's right edge is drawn at ox
        // and the frame faces the other way.
        g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_MIRROR,
                     ox, oy, Graphics.LEFT | Graphics.TOP);
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Pre-wired sprite draw methods (canvas-specific sizes & offsets)
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Draws image 0 mirrored at {@code hero}'s current position.
     * Uses {@code drawRegion} + {@code TRANS_MIRROR} for horizontal flip,
     * 23×32 px clip rect.
     */
    public final void drawHeroMirrored(Graphics g, Animation hero) {
        // drawHero uses the same 23×32 cell without the flip.
        drawRegionClipped(g, hero.posX, hero.posY,
                          world.playerImages[0], 0, 0, 23, 32);
    }

    /** Draws image 1 (21×21) at the entity's position. */
    public final void drawSmallSprite(Graphics g, Animation entity) {
        drawImageClipped(g, entity.posX, entity.posY,
                         world.playerImages[1], 0, 0, 21, 21);
    }

    /** Draws image 1 (21×21) mirrored at the entity's position. */
    public final void drawSmallSpriteMirrored(Graphics g, Animation entity) {
        drawRegionClipped(g, entity.posX, entity.posY,
                          world.playerImages[1], 0, 0, 21, 21);
    }

    /** Draws image 7 (21×32) at the entity's position. */
    public final void drawTallSprite(Graphics g, Animation entity) {
        drawImageClipped(g, entity.posX, entity.posY,
                         world.playerImages[7], 0, 0, 21, 32);
    }

    /** Draws image 7 (21×32) mirrored at the entity's position. */
    public final void drawTallSpriteMirrored(Graphics g, Animation entity) {
        drawRegionClipped(g, entity.posX, entity.posY,
                          world.playerImages[7], 0, 0, 21, 32);
    }

    /** Draws the 24×39 cell at x=24 of image 2 at the entity's position. */
    public final void drawWideSprite(Graphics g, Animation entity) {
        // Source x = 24 selects the second 24-pixel cell of image 2, not the first.
        drawImageClipped(g, entity.posX, entity.posY,
                         world.playerImages[2], 24, 0, 24, 39);
    }

    /** Draws image 3 (18×34) at the entity's position. */
    public final void drawNarrowSprite(Graphics g, Animation entity) {
        drawImageClipped(g, entity.posX, entity.posY,
                         world.playerImages[3], 0, 0, 18, 34);
    }

    /** Draws image 3 (18×34) mirrored at the entity's position. */
    public final void drawNarrowSpriteMirrored(Graphics g, Animation entity) {
        drawRegionClipped(g, entity.posX, entity.posY,
                          world.playerImages[3], 0, 0, 18, 34);
    }

    /** Draws image 0 (23×32) unmirrored at the hero's position. */
    public final void drawHero(Graphics g, Animation hero) {
        // The same cell and size as drawHeroMirrored, without the mirror.
        drawImageClipped(g, hero.posX, hero.posY,
                         world.playerImages[0], 0, 0, 23, 32);
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Animated sprite draw helpers
     *  Each sets the animation row, moves to (x, y), then draws.
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * @param g   graphics context
     * @param a   animation to draw
     * @param row row index in the sprite sheet
     * @param x   X position
     * @param y   Y position
     */
    public static void drawAnimation(Graphics g, Animation a, int row, int x, int y) {
        // The row is set and the animation is moved before drawing. The new row and position stay
        // on the Animation after the call returns.
        a.setRow(row);
        a.move(x, y);
        a.drawAnimation(g);
    }

    public static void drawAnimationFlipped(Graphics g, Animation a, int row, int x, int y) {
        a.setRow(row);
        a.move(x, y);
        a.drawFastMirrored(g);
    }

    public static void drawAnimationOnce(Graphics g, Animation a, int row, int x, int y) {
        a.setRow(row);
        a.move(x, y);
        a.drawOnce(g);
    }

    public static void drawAnimationSlowFlipped(Graphics g, Animation a, int row, int x, int y) {
        a.setRow(row);
        a.move(x, y);
        a.drawSlowMirrored(g);
    }

    public static void drawAnimationSlow(Graphics g, Animation a, int row, int x, int y) {
        a.setRow(row);
        a.move(x, y);
        a.drawSlow(g);
    }
}
