/*
 * Runs one battle from the menu and raises it to the credit check twice. First, with credits one
 * above the level, RIGHT and UP leave the battle on screen. Then, with credits equal to the level,
 * RIGHT brings up the shop screen, and SOFT1 answers it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertSame;

/** Job 21: a key in battle while level >= credits opens the activation; declining ends the MIDlet. */
public class ActivationTest {

    @Test
    public void atTheCreditsAKeyOpensTheActivationAndNoEndsTheMidlet() {
        GameMidlet midlet = Phone.menu();
        BattleCanvas game = Phone.newGame();
        game.manager.credits = game.level + 1;
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.UP);
        // The aim-up direction shows that the second key reached the battle and was not taken by a
        // prompt.
        Phone.waitFor("the aim", () -> game.playerDir == 3);
        assertSame("below the credits no prompt", game, Phone.current());

        // Equal counts as reached: on a new game both are 0, so the next key opens the prompt.
        game.manager.credits = game.level;
        Phone.tap(Phone.RIGHT);
        ChargeCanvas shop = Phone.shop(game);
        Phone.waitFor("the activation prompt", () -> shop.stage == 0 && shop.screenState == 10);
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
