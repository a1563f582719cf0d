/*
 * Both tests kill the player by setting health, kept in score, to 0. This brings up the shop at
 * its revive stage over the failed screen. One test declines and leaves through the menu; the
 * other pays and goes back to play.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14 and job 20's revive: at 0 health the failed screen and the revive offer (stage 1). */
public class DeathTest {

    /**
     * Sets health to 0 so the battle loop ends the last life and hands over to the shop, then
     * checks the failed screen's state and the revive stage.
     */
    private static ChargeCanvas die(BattleCanvas game) {
        game.score = 0;
        ChargeCanvas shop = Phone.shop(game);
        assertEquals("the failed screen", 17, game.screen);
        assertEquals(21, game.subState);
        assertEquals(0, game.lives);
        assertEquals("the revive offer", 1, shop.stage);
        return shop;
    }

    @Test
    public void noToTheReviveLeavesTheFailedScreenWhoseRightSoftKeyGoesToTheMenu() {
        BattleCanvas game = Phone.battle();
        die(game);
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the failed screen", () -> Phone.current() == game);
        assertEquals(17, game.screen);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas);
    }

    @Test
    public void aPaidReviveStandsThePlayerWhereHeFellWithHealth200() {
        BattleCanvas game = Phone.battle();
        int x = game.playerSprite.posX;
        ChargeCanvas shop = die(game);
        Phone.tap(Phone.SOFT2);
        // The send fails in the emulator, giving screen state 20; pay then forces a success.
        Phone.waitFor("发送失败", () -> shop.screenState == 20);
        Phone.pay(game, Phone.SOFT2);
        Phone.waitFor("play", () -> game.screen == 12);
        assertEquals(20, game.subState);
        assertEquals(1, game.lives);
        assertTrue("health 200, less any shot since", game.score > 190);
        assertEquals(x, game.playerSprite.posX);
    }
}
