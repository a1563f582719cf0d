import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/* ════════════════════════════════════════════════════════════════════════════
 *  GameMidlet — J2ME application entry point
 *
 *  Controls two main phases:
 *    inGame == false  →  menu screen (MainCanvas)
 *    inGame == true   →  battle screen (BattleCanvas)
 *
 *  Also handles:
 *    • App lifecycle: startApp / pauseApp / destroyApp
 *    • Stage screen start (level field, startStage)
 *    • RMS save / load of level and bomb count
 *    • Screen reset / menu navigation (resetToMenu)
 * ════════════════════════════════════════════════════════════════════════════ */
public final class GameMidlet extends MIDlet implements Runnable {

    /* ── Singleton ──────────────────────────────────────────────────────── */
    public static GameMidlet instance;
    public static Display    display;

    /* ── Sub-systems ────────────────────────────────────────────────────── */
    /** Level passed to the stage screen by startStage(). */
    public static int               level;
    private MainCanvas              menuScreen;
    public  BattleCanvas            game;

    /* ── State flags ─────────────────────────────────────────────────────── */
    /** true once the battle screen has been created. */
    private volatile boolean        initialized;
    /** When set, resumeGame() skips reading the save record. */
    private boolean                 recordLoaded;
    /** true when the player is inside the battle screen. */
    public  boolean               inGame;

    /* ════════════════════════════════════════════════════════════════════
     *  Constructor — initialize singletons, create the menu screen
     * ════════════════════════════════════════════════════════════════════ */
    public GameMidlet() {
        instance    = this;
        display     = Display.getDisplay(this);
        menuScreen  = new MainCanvas();
    }

    /* ════════════════════════════════════════════════════════════════════
     *  MIDlet lifecycle callbacks
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Shows the main menu or resumes the battle screen depending on state.
     */
    public final void startApp() {
        // startApp also runs when the MIDlet resumes after a pause, so inGame decides whether the
        // menu or the battle screen comes back.
        if (!inGame)
            display.setCurrent(menuScreen);
        else
            display.setCurrent(game);
    }

    public final void pauseApp() { }

    /**
     * Called when the MIDlet is about to be destroyed.
     * Stops the battle screen if it exists.
     */
    public final void destroyApp(boolean unconditional) {
        // game is null before the first initGame and again after resetToMenu, so this check is
        // needed.
        if (game != null) game.stopThread();
    }

    /**
     * Destroys the MIDlet and exits.
     */
    public final void quit() {
        // notifyDestroyed does not call destroyApp itself, so it is called first to stop the
        // battle thread before the MIDlet ends.
        destroyApp(false);
        notifyDestroyed();
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Background thread
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Prepares the battle screen on the background thread.
     */
    public final void run() {
        initGame();
    }

    /**
     * Loads menu images and creates the battle screen.
     * Synchronized so it only runs once until the next reset.
     */
    private synchronized void initGame() {
        // initGame can run on the loader thread from run() and on the caller's thread from newGame
        // or resumeGame. The lock and this flag mean only one BattleCanvas is built. A caller that
        // arrives while loading is in progress waits, then returns at once.
        if (initialized) return;
        menuScreen.loadImages();
        // game is assigned before initialized is set, so any caller that sees the flag also finds
        // a built battle screen.
        game        = new BattleCanvas(this);
        initialized = true;
    }

    /** Spawns the background loading thread. */
    public final void startLoading() {
        new Thread(this).start();
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Screen transitions
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Returns to the main menu from the battle screen.
     *
     * @param backScreen state passed to the menu screen
     */
    public final void resetToMenu(byte backScreen) {
        // Menu images are reloaded first because enterGame released them when the battle began.
        menuScreen.loadImages();
        inGame      = false;
        menuScreen.setState(backScreen);
        // Dropping the battle screen and clearing the flag together makes the next initGame build
        // a fresh BattleCanvas instead of returning early.
        game        = null;
        initialized = false;
        display.setCurrent(menuScreen);
    }

    /** Switches the display from the menu to the battle screen. */
    private void enterGame() {
        // inGame is set before the display switches, so a pause and startApp from here on brings
        // back the battle screen.
        inGame = true;
        display.setCurrent(game);
        game.startThread();
        // Menu images are released only after the battle screen owns the display and its thread is
        // running.
        menuScreen.releaseImages();
    }

    /**
     * Starts a new game.
     */
    public final void newGame() {
        // The menu is released before initGame. initGame reloads it only if the battle screen does
        // not exist yet, and enterGame releases it again.
        menuScreen.releaseImages();
        initGame();
        game.initLevel();
        enterGame();
    }

    /**
     * Resumes from the last RMS save.
     * On failure, silently stays in the menu.
     */
    public final void resumeGame() {
        try {
            if (!recordLoaded) {
                initGame();
                loadSave();
                game.initLevel();
            }
            // Every resume sets score to 200, whether or not the save was read. This is the same
            // value a bought revive sets.
            game.score = 200;
            enterGame();
        } catch (Exception e) {
            // save file missing or unreadable — stay in menu
        }
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Stage screen
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Creates the stage screen for the current level and starts it.
     */
    public static void startStage() {
        GameStage wc = new GameStage();
        wc.setLevel(level);
        wc.start();
    }

    /* ════════════════════════════════════════════════════════════════════
     *  RMS persistence
     * ════════════════════════════════════════════════════════════════════ */

    /** Loads game state (level + bomb count) from the RMS save file. */
    private void loadSave() throws Exception {
        RecordStore          rs    = RecordStore.openRecordStore("save", false);
        // This reads the record with the highest ID. With the single record that saveGame keeps,
        // that is ID 1.
        ByteArrayInputStream bais;
        try {
            bais = new ByteArrayInputStream(rs.getRecord(rs.getNumRecords()));
        } finally {
            rs.closeRecordStore();
        }
        DataInputStream      dis   = new DataInputStream(bais);
        // The field order must match saveGame: one byte for level, then a 4-byte int for
        // bombCount, 5 bytes in all.
        game.level     = dis.readByte();
        game.bombCount = dis.readInt();
        dis.close(); bais.close();
    }

    /** Persists current level and bomb count to the RMS save file. */
    public final void saveGame() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream      dos  = new DataOutputStream(baos);
            // writeByte keeps only the low 8 bits of level. readByte sign-extends, so a level
            // above 127 would load back negative.
            dos.writeByte(game.level);
            dos.writeInt(game.bombCount);
            byte[] data = baos.toByteArray();
            dos.close(); baos.close();

            RecordStore rs = RecordStore.openRecordStore("save", true);
            // The store holds one record. On an empty store addRecord assigns ID 1, and every
            // later save overwrites that same ID.
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // save failure is non-fatal
        }
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Image loading helper
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Loads an image from the JAR resource bundle.
     *
     * @param resname resource path
     * @return loaded {@link Image}, or {@code null} if not found
     */
    public static Image loadImage(String resname) {
        Image img = null;
        try {
            // createImage throws IOException for a missing resource. The method then returns null,
            // and callers must handle that.
            img = Image.createImage(resname);
        } catch (IOException ex) {
            System.out.println("image not found:" + resname);
        }
        return img;
    }
}
