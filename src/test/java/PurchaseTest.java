/*
 * Buys shop items with paid sends and checks their effect on the battle and on the save record.
 * That record holds exactly a level byte followed by a bomb-count int. The second test then leaves
 * through the confirm, picks 继续游戏, and expects the new battle to take level and bombs from the
 * save, with health 200.
 */
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 20's shop items, and job 5: 继续游戏 reads the save that the shop writes. */
public class PurchaseTest {

    /** From play or the pause, opens the shop and buys an item with a paid send. */
    private static void buy(BattleCanvas game, int option) {
        // The shop opens from play with SOFT2, so a battle left on the pause screen, 16, is first
        // resumed with that same key.
        if (game.screen == 16) {
            Phone.tap(Phone.SOFT2);
            Phone.waitFor("play", () -> game.screen == 12);
        }
        Phone.tap(Phone.SOFT2);
        ChargeCanvas shop = Phone.shop(game);
        // Steps DOWN one item at a time, waiting for each move, until the wanted option is
        // selected.
        while (shop.selectedOption != option) {
            int from = shop.selectedOption;
            Phone.tap(Phone.DOWN);
            Phone.waitFor("the next item", () -> shop.selectedOption != from);
        }
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the confirm", () -> shop.stage == 3);
        Phone.pay(game, Phone.SOFT2);
    }

    private static void assertSave(int level, int bombs) throws IOException {
        DataInputStream save = Phone.record("save");
        assertEquals("a level byte", level, save.readByte());
        assertEquals("then a bomb-count int", bombs, save.readInt());
        // read() returns -1 at the end of the data, so the record must hold nothing more.
        assertEquals(-1, save.read());
    }

    @Test
    public void grenadesAddThreeUpToNineAndSavingWritesLevelAndBombs() throws IOException {
        BattleCanvas game = Phone.battle();
        buy(game, 1);
        assertEquals(4, game.bombCount);
        game.bombCount = 7;
        buy(game, 1);
        // 1 + 3 = 4 after the first purchase; 7 + 3 = 10 is then held to 9.
        assertEquals("at most 9", 9, game.bombCount);
        game.bombCount = 5;
        buy(game, 2);
        assertSave(0, 5);
    }

    @Test
    public void theNextLevelIsSavedAndContinueEntersItWithHealth200() throws IOException {
        BattleCanvas game = Phone.battle();
        game.bombCount = 6;
        buy(game, 3);
        assertEquals(2, game.level);
        assertEquals(12, game.screen);
        assertSave(2, 6);

        Phone.tap(Phone.SOFT1);
        Phone.waitFor("the confirm", () -> game.screen == 15);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SELECT);
        Phone.waitFor("the saved battle", () -> Phone.current() instanceof BattleCanvas);
        BattleCanvas saved = GameMidlet.instance.game;
        assertEquals(2, saved.level);
        assertEquals(6, saved.bombCount);
        assertEquals(200, saved.score);
    }
}
