/*
 * Holds FIRE on a still enemy 60 px ahead and reads its hit counter from the private enemyHits
 * array. The counter rises to 9 while the enemy stays put, and goes back to 0 once the tenth hit
 * knocks the enemy away.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: FIRE held shoots a bullet every 2 ticks; an enemy falls on the 10th hit. */
public class FireTest {

    @Test
    public void fireHeldShootsAndTheTenthHitFellsAnEnemy() {
        BattleCanvas game = Phone.battle();
        Animation enemy = Phone.enemyAhead(game, 60);
        byte[] hits = Phone.field(game, "enemyHits");
        int x = enemy.posX;

        int tick = game.frameCount;
        Phone.press(Phone.SELECT);
        Phone.waitFor("nine hits", () -> hits[0] == 9);
        assertEquals("still standing after nine", x, enemy.posX);
        Phone.waitFor("the tenth hit to send it 500 px on", () -> enemy.posX > x + 400);
        Phone.release(Phone.SELECT);
        assertEquals(0, hits[0]);
        // Ten bullets at one per 2 ticks need at least 20 ticks.
        assertTrue("no faster than a bullet every 2 ticks", game.frameCount - tick >= 2 * 10);
    }
}
