import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 19: 是 sends; a failed send offers retry (是) or back (否); a success grants the item. */
public class SmsTest {

    @Test
    public void yesSendsAndASuccessShowsAndGrantsTheItem() {
        BattleCanvas game = Phone.battle();
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the confirm", () -> shop.stage == 3);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("发送失败", () -> shop.screenState == 20);
        Phone.pay(game, Phone.SOFT2);
        assertEquals("发送成功", 30, shop.screenState);
        assertEquals("血量加满", 200, game.score);
    }

    @Test
    public void aFailedSendRetriesOnYesAndGoesBackOnNo() {
        BattleCanvas game = Phone.battle();
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the confirm", () -> shop.stage == 3);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("发送失败", () -> shop.screenState == 20);
        Phone.send(game, Phone.SOFT2);
        game.startThread();
        Phone.waitFor("发送失败 again", () -> shop.screenState == 20);
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the shop list", () -> shop.stage == 2 && shop.screenState == 10);
    }
}
