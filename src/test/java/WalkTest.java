/*
 * Holds RIGHT until the player moves 40 px or more, releases it, then checks whole 4 px steps, a
 * negative scrollX, and no further movement.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: RIGHT held walks the player 4 px a tick and scrolls the view; release stops. */
public class WalkTest {

    @Test
    public void rightHeldWalksAndScrollsAndReleaseStops() {
        BattleCanvas game = Phone.battle();
        int startX = game.playerSprite.posX;
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the walk", () -> game.playerSprite.posX >= startX + 40);
        Phone.release(Phone.RIGHT);
        Phone.waitFor("the stop", () -> game.playerAction == 0);
        int stopX = game.playerSprite.posX;
        // Start 100 and stop 144 leave remainder 0; a partial step would not.
        assertEquals("4 px a tick", 0, (stopX - startX) % 4);
        assertTrue("the view scrolls", (Integer) Phone.field(game, "scrollX") < 0);
        // Gives later ticks time to run, so an unchanged posX shows the walk truly stopped.
        Phone.sleep(200);
        assertEquals(stopX, game.playerSprite.posX);
    }
}
