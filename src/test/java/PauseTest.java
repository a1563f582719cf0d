/*
 * Covers the shop that SOFT2 opens from play. Stage 2 lists four items with a wrapping cursor;
 * SOFT2 takes an item to the confirm, stage 3, and SOFT1 backs out. The key helper waits until
 * option and stage both match, which also shows that a tap changing nothing was read.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 16 and 18: the pause and its shop, which items reach the SMS confirm, and lost focus. */
public class PauseTest {

    private static void key(ChargeCanvas shop, int keyCode, int option, int stage) {
        Phone.tap(keyCode);
        Phone.waitFor("option " + option + " at stage " + stage, () -> shop.selectedOption == option && shop.stage == stage);
    }

    @Test
    public void rightSoftKeyPausesIntoTheShopAndLeftSoftKeyWaitsBackToThePause() {
        BattleCanvas game = Phone.battle();
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        assertEquals(16, game.screen);
        assertEquals(2, shop.stage);
        // UP from option 0 wraps to option 3.
        key(shop, Phone.UP, 3, 2);
        key(shop, Phone.DOWN, 0, 2);
        key(shop, Phone.DOWN, 1, 2);
        key(shop, Phone.SOFT2, 1, 3);
        key(shop, Phone.SOFT1, 1, 2);
        // SOFT1 on the list leaves through 请稍等... (screen state 40) back to the paused battle.
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("请稍等...", () -> shop.screenState == 40);
        Phone.waitFor("the paused battle", () -> Phone.current() == game);
        assertEquals(16, game.screen);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("play", () -> game.screen == 12);
    }

    @Test
    public void shopItemsReachTheConfirmOnlyWhileTheyWouldChangeSomething() {
        BattleCanvas game = Phone.battle();
        // At health 200, 9 bombs and level 2, items 0, 1 and 3 are expected to be refused and item
        // 2 accepted. One below each value, in the loop further down, all four must reach the
        // confirm.
        game.score = 200;
        game.bombCount = 9;
        game.level = 2;
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        // A refused item stays on the list: the next key's move shows that it was read.
        Phone.tap(Phone.SOFT2);
        key(shop, Phone.DOWN, 1, 2);
        Phone.tap(Phone.SOFT2);
        key(shop, Phone.DOWN, 2, 2);
        key(shop, Phone.SOFT2, 2, 3);
        key(shop, Phone.SOFT1, 2, 2);
        key(shop, Phone.DOWN, 3, 2);
        Phone.tap(Phone.SOFT2);
        key(shop, Phone.DOWN, 0, 2);

        game.score = 199;
        game.bombCount = 8;
        game.level = 1;
        for (int option = 0; option < 4; option++) {
            if (option > 0) {
                key(shop, Phone.DOWN, option, 2);
            }
            key(shop, Phone.SOFT2, option, 3);
            key(shop, Phone.SOFT1, option, 2);
        }
    }

    @Test
    public void hidingTheBattleScreenPausesIt() {
        BattleCanvas game = Phone.battle();
        // Putting another screen on the display takes the battle off screen, and that alone must
        // pause it.
        GameMidlet.display.setCurrent(new Form("call"));
        Phone.waitFor("the pause screen", () -> game.screen == 16);
    }
}
