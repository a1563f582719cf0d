import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test harness: starts GameMidlet in MicroEmulator's headless phone, the way the emulator loads
 * it, and presses the keys that this version's phone sends.
 */
final class Phone {

    static final int SOFT1 = -21;
    static final int SOFT2 = -22;
    static final int UP = -1;
    static final int DOWN = -6;
    static final int RIGHT = -5;
    static final int SELECT = -20;
    static final int KEY_1 = '1';

    private Phone() {
    }

    /** Loads GameMidlet in the headless emulator and waits until it has started. */
    static GameMidlet start() {
        Headless.main(new String[] {"--appclassloader", "system", "--device", System.getProperty("device"), "GameMidlet"});
        waitFor("the MIDlet to start", () -> GameMidlet.instance != null && current() != null);
        return GameMidlet.instance;
    }

    /** Starts the phone and waits for the menu. */
    static GameMidlet menu() {
        GameMidlet midlet = start();
        waitFor("the menu", () -> current() instanceof MainCanvas && ((Byte) field(current(), "state")) == 1);
        return midlet;
    }

    /** Moves the menu to 开始游戏 and picks it with the right soft key, then waits for the battle. */
    static BattleCanvas newGame() {
        MainCanvas menu = (MainCanvas) current();
        while (((Byte) field(menu, "menuIndex")) != 0) {
            byte index = field(menu, "menuIndex");
            tap(UP);
            waitFor("the menu cursor", () -> ((Byte) field(menu, "menuIndex")) != index);
        }
        tap(SOFT2);
        waitFor("the battle screen", () -> current() instanceof BattleCanvas);
        return GameMidlet.instance.game;
    }

    /**
     * A new level-0 battle: starts the phone, or ends the battle under way the way a left battle
     * ends (its thread stopped, back to the menu), then picks 开始游戏.
     */
    static BattleCanvas battle() {
        GameMidlet midlet = GameMidlet.instance == null ? menu() : GameMidlet.instance;
        if (midlet.inGame) {
            midlet.game.stopThread();
            ChargeCanvas.active = false;
            midlet.resetToMenu((byte) 1);
            waitFor("the menu", () -> current() instanceof MainCanvas);
        }
        return newGame();
    }

    /** Waits for the battle's ChargeCanvas to be the current screen. */
    static ChargeCanvas shop(BattleCanvas game) {
        waitFor("the SMS screen", () -> current() == game.manager);
        return game.manager;
    }

    /**
     * Presses 是 with the battle loop, which paints the SMS screen, held, and waits until the send
     * has ended while the screen still shows 发送中... (50).
     */
    static void send(BattleCanvas game, int keyCode) {
        Thread loop = game.gameThread;
        game.stopThread();
        waitFor("the battle loop to stop", () -> !loop.isAlive());
        tap(keyCode);
        waitFor("发送中... and the send's end", () -> game.manager.screenState == 50 && game.manager.smsResult != 0);
    }

    /** Sends, then makes the send's result a success, which no SMS service here can give. */
    static void pay(BattleCanvas game, int keyCode) {
        send(game, keyCode);
        game.manager.smsResult = 1;
        game.startThread();
        waitFor("the purchase", () -> current() == game);
    }

    /** Reads record 1 of a record store of the MIDlet's. */
    static DataInputStream record(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the enemies but enemy 0, which stands still dx ahead of the player; returns it. */
    static Animation enemyAhead(BattleCanvas game, int dx) {
        clearEnemies(game);
        Animation enemy = ((Animation[]) field(game, "enemySprites"))[0];
        ((boolean[]) field(game, "enemyAlive"))[0] = true;
        ((Enemy[]) field(game, "enemies"))[0].speed = 0;
        enemy.setPosition(game.playerSprite.posX + dx, game.playerSprite.posY);
        return enemy;
    }

    /** Holds the enemies off the map, so that none walks into a test. */
    static void clearEnemies(BattleCanvas game) {
        Animation[] enemies = field(game, "enemySprites");
        boolean[] alive = field(game, "enemyAlive");
        for (int i = 0; i < enemies.length; i++) {
            alive[i] = false;
            enemies[i].setPosition(-50, -50);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int keyCode, String what, BooleanSupplier condition) {
        press(keyCode);
        waitFor(what, condition);
        release(keyCode);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls until the condition holds, failing after 5 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Reads a private field of the game's own classes. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
