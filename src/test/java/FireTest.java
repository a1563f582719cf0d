import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: FIRE held shoots a bullet every 2 ticks; an enemy falls on the 10th hit. */
public class FireTest {

    @Test
    public void fireHeldShootsAndTheTenthHitFellsAnEnemy() {
        BattleCanvas game = Phone.battle();
        Phone.clearEnemies(game);
        Animation enemy = ((Animation[]) Phone.field(game, "enemySprites"))[0];
        byte[] hits = Phone.field(game, "enemyHits");
        ((boolean[]) Phone.field(game, "enemyAlive"))[0] = true;
        ((Enemy[]) Phone.field(game, "enemies"))[0].speed = 0;
        int x = game.playerSprite.posX + 60;
        enemy.setPosition(x, game.playerSprite.posY);

        int tick = game.frameCount;
        Phone.press(Phone.SELECT);
        Phone.waitFor("nine hits", () -> hits[0] == 9);
        assertEquals("still standing after nine", x, enemy.posX);
        Phone.waitFor("the tenth hit to send it 500 px on", () -> enemy.posX > x + 400);
        Phone.release(Phone.SELECT);
        assertEquals(0, hits[0]);
        assertTrue("no faster than a bullet every 2 ticks", game.frameCount - tick >= 2 * 10);
    }
}
