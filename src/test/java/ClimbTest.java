/*
 * Walks right until the private atLadderFoot flag is set, then holds UP through the climb, while
 * mode reads 32. It checks that the player stands at y 50 once mode is back to 30, then climbs
 * down to y 98.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: UP at the ladder's foot climbs to the platform, DOWN on its top climbs back down. */
public class ClimbTest {

    @Test
    public void upAtTheLadderFootClimbsToThePlatformAndDownComesBack() {
        BattleCanvas game = Phone.battle();
        Phone.holdUntil(Phone.RIGHT, "the ladder foot", () -> (Boolean) Phone.field(game, "atLadderFoot"));

        Phone.press(Phone.UP);
        Phone.waitFor("the climb", () -> game.mode == 32);
        int startY = game.climbSprite.posY;
        Phone.waitFor("the climbing sprite to move", () -> game.climbSprite.posY < startY);
        // Each step moves the sprite 2 px, so the distance covered is even, for example 6 px after
        // 3 steps.
        assertEquals("2 px a tick", 0, (startY - game.climbSprite.posY) % 2);
        Phone.waitFor("the platform", () -> game.mode == 30);
        Phone.release(Phone.UP);
        assertEquals(50, game.playerSprite.posY);

        // The climb may already end at the top's trigger; walking right is needed only otherwise.
        if (!(Boolean) Phone.field(game, "atLadderTop")) {
            Phone.holdUntil(Phone.RIGHT, "the ladder top", () -> (Boolean) Phone.field(game, "atLadderTop"));
        }
        Phone.press(Phone.DOWN);
        Phone.waitFor("the climb down", () -> game.mode == 32);
        Phone.waitFor("the ground", () -> game.mode == 30);
        Phone.release(Phone.DOWN);
        assertEquals(98, game.playerSprite.posY);
    }
}
