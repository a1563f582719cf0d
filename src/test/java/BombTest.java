/*
 * Sets up a single still enemy 40 px ahead and throws the one starting bomb with key '1'. It
 * follows the blast through the canvas's private blastActive and blastEffect fields until the
 * enemy is knocked away and the blast ends.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: key '1' throws a bomb that flies forward and blasts an enemy in reach. */
public class BombTest {

    @Test
    public void keyOneThrowsABombWhoseBlastKnocksOutAnEnemyInReach() {
        BattleCanvas game = Phone.battle();
        Animation enemy = Phone.enemyAhead(game, 40);
        assertEquals(1, game.bombCount);

        Phone.tap(Phone.KEY_1);
        Phone.waitFor("the throw", () -> game.bombCount == 0);
        Phone.waitFor("the blast", () -> (Boolean) Phone.field(game, "blastActive"));
        Effect blast = Phone.field(game, "blastEffect");
        assertTrue("it explodes 33 px out", blast.sprite.posX > game.playerSprite.posX + 33);
        Phone.waitFor("the enemy to be knocked 800 px on", () -> enemy.posX > game.playerSprite.posX + 700);
        Phone.waitFor("the blast to end", () -> !(Boolean) Phone.field(game, "blastActive"));

        Phone.tap(Phone.KEY_1);
        // UP after the empty throw is a key the battle visibly reads, so the bombFlying check
        // comes after the '1' tap was handled.
        Phone.tap(Phone.UP);
        Phone.waitFor("the next key", () -> game.playerDir == 3);
        assertFalse("no bombs left, no throw", (Boolean) Phone.field(game, "bombFlying"));
    }
}
