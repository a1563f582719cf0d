/*
 * Checks the aim stances by tapping keys and reading the battle's private bullets list. Each
 * bullet is an int array whose index 1 is its y and index 2 its direction, so a shot from a stance
 * is found by matching both. Enemies are cleared first so that none interrupts the stance changes.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 8: UP raises the aim-up sprite, DOWN the crouch sprite; LEFT / RIGHT clear them; bullets follow. */
public class AimTest {

    private static boolean fires(BattleCanvas game, int dir, int y) {
        // Scans every live bullet and returns true at the first one that matches both direction
        // and y.
        for (Object shot : (Vector) Phone.field(game, "bullets")) {
            if (((int[]) shot)[2] == dir && ((int[]) shot)[1] == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void upAimsUpDownCrouchesAndSidewaysClearsBoth() {
        BattleCanvas game = Phone.battle();
        Phone.clearEnemies(game);
        int y = game.playerSprite.posY;
        Phone.tap(Phone.UP);
        Phone.waitFor("the aim-up sprite", () -> game.aimUpSprite != null && game.playerDir == 3);
        // The upward bullet is expected at 6 - 15 = -9 px from the standing y, that is, 9 px above
        // it.
        Phone.holdUntil(Phone.SELECT, "an upward bullet", () -> fires(game, 3, y + 6 - 15));

        Phone.tap(Phone.DOWN);
        Phone.waitFor("the low crouch", () -> game.crouchSprite != null && game.playerDir == -3);
        assertEquals("image 1, 12 px below", y + 12, game.crouchSprite.posY);
        // From the crouch a level bullet, direction 1, is expected 14 px below the standing y.
        Phone.holdUntil(Phone.SELECT, "a level bullet from the crouch", () -> fires(game, 1, y + 14));

        Phone.tap(Phone.RIGHT);
        Phone.waitFor("the walk", () -> game.playerDir == 1);
        assertNull(game.aimUpSprite);
        assertNull(game.crouchSprite);
    }
}
