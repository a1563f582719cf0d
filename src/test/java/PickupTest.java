/*
 * Sets up each pickup by moving a target 40 px ahead and holding FIRE until the canvas's
 * healActive or bombEatActive flag rises. It then walks right until the flag drops, which marks
 * the pickup taken. Health is raised first so that the fight cannot end the run.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: the ground boss leaves a heal pickup, bridge 0 a bomb pickup, up to 10 bombs. */
public class PickupTest {

    @Test
    public void theGroundBossLeavesAHealPickup() {
        BattleCanvas game = Phone.battle();
        Phone.clearEnemies(game);
        game.score = 10000;
        game.bossX = game.playerSprite.posX + 40;
        Phone.holdUntil(Phone.SELECT, "the ground boss to fall", () -> game.healActive);
        Phone.waitFor("the boss to go", () -> game.bossX == -200);
        Phone.waitFor("its shells to go", () -> ((Vector[]) Phone.field(game, "effectLists"))[3].isEmpty());
        game.score = 100;
        Phone.holdUntil(Phone.RIGHT, "the heal pickup", () -> !game.healActive);
        assertTrue("+50 health", game.score > 140);
    }

    @Test
    public void bridgeZeroLeavesABombPickupThatStopsAtTen() {
        BattleCanvas game = Phone.battle();
        Phone.clearEnemies(game);
        int[][] bridgeX = Phone.field(game, "bridgeX");
        // Taking the pickup at 9 and at 10 bombs must both give 10: one bomb added, then none past
        // the cap.
        for (int bombs = 9; bombs <= 10; bombs++) {
            bridgeX[0][0] = game.playerSprite.posX + 40;
            Phone.holdUntil(Phone.SELECT, "bridge 0 to fall", () -> game.bombEatActive);
            game.bombCount = bombs;
            Phone.holdUntil(Phone.RIGHT, "the bomb pickup", () -> !game.bombEatActive);
            assertEquals(10, game.bombCount);
        }
    }
}
