import javax.microedition.lcdui.Graphics;

/**
 * An animation that plays where it stands, or moves by (dx, dy) each step: the hit and heal
 * explosions play in place, the thrown bomb and its blast move. The sprite wraps as it plays, so
 * the chains that wait for frame frameCount - 1 always come to their end.
 */
public final class Effect {

    public Animation sprite;
    private int dx;
    private int dy;

    public Effect(Animation sprite, int dx, int dy) {
        this.sprite = sprite;
        this.dx = dx;
        this.dy = dy;
    }

    /** Plays one frame in place. */
    public final void draw(Graphics g) {
        this.sprite.drawAnimation(g);
    }

    /** Steps the sprite by (dx, dy), then plays one frame. */
    public final void drawMoving(Graphics g) {
        SpriteRenderer.drawAnimation(g, this.sprite, 0, this.dx, this.dy);
    }
}
