import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 19: 是 sends; a failed send offers retry (是) or back (否); a success grants the item. */
public class SmsTest {

    /** Pauses into the shop, picks 血量加满 and sends, which fails here: 发送失败. */
    private static ChargeCanvas failedSend(BattleCanvas game) {
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the confirm", () -> shop.stage == 3);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("发送失败", () -> shop.screenState == 20);
        return shop;
    }

    @Test
    public void aSuccessfulSendShowsAndGrantsTheItem() {
        BattleCanvas game = Phone.battle();
        ChargeCanvas shop = failedSend(game);
        Phone.pay(game, Phone.SOFT2);
        assertEquals("发送成功", 30, shop.screenState);
        assertEquals("血量加满", 200, game.score);
    }

    @Test
    public void aFailedSendRetriesOnYesAndGoesBackOnNo() {
        BattleCanvas game = Phone.battle();
        ChargeCanvas shop = failedSend(game);
        Phone.send(game, Phone.SOFT2);
        game.startThread();
        Phone.waitFor("发送失败 again", () -> shop.screenState == 20);
        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the shop list", () -> shop.stage == 2 && shop.screenState == 10);
    }
}
