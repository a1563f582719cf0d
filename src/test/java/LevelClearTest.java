/*
 * Clears level 0, then level 2, by shooting the top boss upward with health at 100000 so that
 * shots cannot end the run. The hit counter is preset, first 50 and then 90, so fewer real hits
 * are needed. After the 100th hit the boss's x reads -200, and the battle passes through 恭喜过关
 * (screen 11) to the next level or to the win screen (14).
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 15: the top boss falls after 100 hits, 恭喜过关, level 2, then the win screen. */
public class LevelClearTest {

    private static void shootTheTopBoss(BattleCanvas game) {
        Phone.clearEnemies(game);
        game.score = 100000;
        game.boss2X = game.playerSprite.posX - 40;
        Phone.tap(Phone.UP);
        Phone.waitFor("the aim up", () -> game.playerDir == 3);
        Phone.press(Phone.SELECT);
        Phone.waitFor("99 hits", () -> game.topBossHitCount == 99);
        assertEquals("still standing after 99", 12, game.screen);
        Phone.waitFor("the 100th hit", () -> game.boss2X == -200);
        Phone.release(Phone.SELECT);
    }

    @Test
    public void clearingLevelZeroLeadsToLevelTwoAndClearingItToTheWin() {
        BattleCanvas game = Phone.battle();
        // Starting at 50 leaves 49 hits to reach 99 and one more to fell the boss.
        game.topBossHitCount = 50;
        shootTheTopBoss(game);
        // An enemy blown up by touch while the boss's explosion chain runs leaves the chain whole.
        Animation enemy = Phone.enemyAhead(game, 0);
        Phone.waitFor("the touched enemy's explosion", () -> enemy.posX > game.playerSprite.posX + 300);
        Phone.waitFor("恭喜过关", () -> game.screen == 11);
        Phone.tap(Phone.RIGHT);
        Phone.waitFor("level 2", () -> game.level == 2 && game.screen == 12);

        game.topBossHitCount = 90;
        shootTheTopBoss(game);
        Phone.waitFor("恭喜过关", () -> game.screen == 11);
        Phone.tap(Phone.RIGHT);
        Phone.waitFor("the win screen", () -> game.screen == 14);
        Phone.tap(Phone.SOFT2);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MainCanvas);
    }
}
