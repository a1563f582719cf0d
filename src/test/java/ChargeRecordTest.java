/*
 * Reads the credits stored in the charge record, then forces the activation prompt and pays for
 * it. It checks that the new count reaches the shop, the record and the next battle's manager.
 */
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 20, stage 0, and the "charge" record: 10 credits on the first run, read on the next. */
public class ChargeRecordTest {

    @Test
    public void thePaidActivationAddsTwoCreditsThatTheNextBattleReads() throws IOException {
        BattleCanvas game = Phone.battle();
        assertEquals(10, Phone.record("charge").readInt());
        assertEquals(10, game.manager.credits);

        game.manager.credits = game.level;
        Phone.tap(Phone.RIGHT);
        ChargeCanvas shop = Phone.shop(game);
        Phone.waitFor("the activation prompt", () -> shop.stage == 0);
        Phone.pay(game, Phone.SOFT2);
        assertEquals(2, shop.credits);
        assertEquals(2, Phone.record("charge").readInt());

        // Phone.battle ends this battle and starts another, whose manager reads the record again.
        assertEquals(2, Phone.battle().manager.credits);
    }
}
