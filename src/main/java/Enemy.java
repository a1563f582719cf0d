import javax.microedition.lcdui.Graphics;

/**
 * One patrolling enemy. BattleCanvas sets speed when the enemy turns or is hit; nothing else moves
 * it. Each draw steps the sprite by speed along x on the given row, then draws it.
 */
public final class Enemy {

    /** Pixels the sprite moves along x on each draw; negative moves left. */
    public int speed;

    /** Built by the level that owns it; the enemy keeps nothing of it. */
    public Enemy(BattleCanvas canvas) {
    }

    /** Facing right: unmirrored. */
    public final void drawRight(Graphics g, Animation sprite, int row) {
        SpriteRenderer.drawAnimation(g, sprite, row, this.speed, 0);
    }

    /** Facing left: mirrored. */
    public final void drawLeft(Graphics g, Animation sprite, int row) {
        SpriteRenderer.drawAnimationFlipped(g, sprite, row, this.speed, 0);
    }
}
