/*
 * Runs one side-scrolling shooting level on a MIDP canvas. The constructor loads images, and
 * initLevel sets the level's constants, allocates the three tile layers and fills them from the
 * level's data file; startThread then launches run, which about every 20 ms calls tick and
 * repaint. The int field screen is the state machine: paint, tick and handleKey each branch on it,
 * and updateGame drives play while subState separates alive from dying. Key events only set flags
 * such as playerAction, playerDir, facing, mode and fireHeld, which the update methods read on
 * later ticks. Every projectile is an int array in a Vector that is moved, tested with rectOverlap
 * and removed once its alive slot becomes 0, and score doubles as health.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object is both the canvas and the game loop: paint runs on the UI thread while run
 * changes the same fields from gameThread.
 */
public final class BattleCanvas extends Canvas implements Runnable {

    /**
     * Small bold system font, used by the level-clear, failed and win screens.
     */
    private Font smallFont;
    /**
     * Large bold font for the pause, death notice and exit-confirm screens.
     */
    private Font largeFont;
    /**
     * Set to 1 by initLevel and passed to GameMidlet.instance.resetToMenu whenever a screen leaves
     * the game.
     */
    private byte nextScene;
    /**
     * Row count of every tile layer, set per level in initLevel before the layers are allocated;
     * it bounds the loops in loadMapData and in each tile scan.
     */
    private byte mapRows;
    /**
     * Column count of every tile layer; with mapRows it fixes how many bytes loadMapData reads per
     * layer, 9 × 80 = 720 on all three levels.
     */
    private byte mapCols;

    /**
     * Copied into GameMidlet.level when the player leaves from the death notice or the win screen.
     */
    public int returnScreen;
    /**
     * Screen code read by paint, tick and handleKey: 9 intro, 11 level clear, 12 play, 13 death
     * notice, 14 win, 15 exit confirm, 16 pause, 17 failed, and -1 once the game has been left,
     * which no branch draws or ticks.
     */
    public int screen;
    /**
     * Level index 0, 1 or 2. It picks the branch in initLevel, the row used in enemyStartX,
     * enemyStartY, bridgeX and trapX, and the names of the data file and the tile image.
     */
    public int level;
    /**
     * Tiles per row in the tile image, used to turn a 1-based tile index into a 16×16 source cell.
     */
    public int tileCols;
    public GameMidlet midlet;
    /**
     * Companion ChargeCanvas. Its mode sets the starting score, its credits gate key input, and
     * its stage plus show open it for the pause, failed and credit prompts.
     */
    public ChargeCanvas manager;

    /**
     * Bombs left. initLevel raises it to at least 1, bomb pickups add one up to 10, and a respawn
     * sets it to 4.
     */
    public int bombCount;

    private String objectiveText;
    private SpriteRenderer drawer;
    /**
     * Level width in pixels. It bounds scrolling, stops walking and jumping near the right end,
     * and decides when a relocated enemy, bridge or trap has left the map.
     */
    public int mapWidth;
    /**
     * First column scanned by the tile loops; paintTileLayer recomputes it from viewX while the
     * view is scrolled.
     */
    private int mapStartCol;
    private int mapStartRow;
    /**
     * World x of the view's left edge. paintBackground refreshes it from scrollX, so the update
     * methods see the value from the latest paint.
     */
    private int viewX;
    /**
     * World y of the view's top edge, refreshed with viewX; scrollY is only ever set to 0, so this
     * keeps its default 0.
     */
    private int viewY;
    /**
     * Bomb step per tick handed to the bomb's Effect: 5 or -5 in x and -1 in y.
     */
    private int bombVelX;
    private int bombVelY;
    /**
     * Number of objective characters shown on the intro screen; tick advances it.
     */
    private int textCharIndex;
    private int textFrameCounter;
    private int textHoldCounter;
    /**
     * Speed for enemies heading left, set to -2 by initLevel; updateEnemyPatrol gives
     * right-walking enemies its negation, +2.
     */
    public int enemySpeed;
    /**
     * Tile indexes drawn beneath everything else, 0 meaning empty; loadMapData fills it only for
     * levels 0 and 1, and paintBackground draws it only on level 0.
     */
    private byte[][] groundLayer;
    /**
     * Tile indexes drawn over the ground by paintOverlay on every level, 0 meaning empty.
     */
    private byte[][] overlayLayer;
    /**
     * Tile types used for movement, 0 meaning none: 1 lets UP start a climb and ends a downward
     * climb, 2 lets DOWN start a climb and ends an upward climb, and 3 stops walking and pushes a
     * jump back.
     */
    private byte[][] collisionLayer;
    /**
     * Horizontal translation applied to the graphics on each paint. It stays between 0 and
     * -(mapWidth - 128), so the 128 px wide view never passes the map's right end.
     */
    private int scrollX;
    private int scrollY;
    /**
     * World position where the blood image flashes after the last hit on the player.
     */
    private int hitX;
    private int hitY;
    /**
     * Player spawn point, set per level by initLevel.
     */
    public int startX;
    public int startY;
    /**
     * 20 while the player is alive and updated normally, 21 while the death animation plays.
     */
    public int subState;
    /**
     * Per-tick offsets passed to the SpriteRenderer draw calls for the walking, jumping and
     * climbing player; update methods set them, and wall checks zero them to cancel a step.
     */
    public int scrollDx;
    public int scrollDy;
    /**
     * y given to the walking sprite when a jump ends in updateJump.
     */
    public int respawnY;
    /**
     * Score, which also serves as health: hits subtract 1, 5, 10, 30 or 50, the heal pickup adds
     * 50, and a value of 0 or less starts the death sequence in updateGame.
     */
    public int score;
    /**
     * Hits on the ground boss: bullets add 1 and blast ticks add 30, and the counter resets when
     * the boss's explosion starts.
     */
    public int bossHitCount;
    /**
     * Bullet hits on the top boss; at 100 its explosion starts and the count resets.
     */
    public int topBossHitCount;
    /**
     * Fixed y of both bridges on the current level; trapY does the same for traps.
     */
    public int bridgeY;
    public int trapY;
    /**
     * Ground boss position; set to x -200 when its explosion chain ends, which puts it outside
     * every range test.
     */
    public int bossX;
    public int bossY;
    /**
     * Top boss position; updateTopBossBulletHit moves it to x -200 as soon as its explosion
     * starts.
     */
    public int boss2X;
    public int boss2Y;
    /**
     * Counts play ticks and goes back to 0 after passing 201.
     */
    public int frameCount;
    /**
     * Where the player stood when dying; the respawn puts the walking sprite back here.
     */
    public int savedPlayerX;
    public int savedPlayerY;
    /**
     * Start x of each of the five enemies, one row per level, with enemyStartY giving the matching
     * y.
     */
    private int[][] enemyStartX;
    private int[][] enemyStartY;
    /**
     * x of the two bridges per level. Hits and touches move these entries forward during play, so
     * they hold current positions rather than start values.
     */
    private int[][] bridgeX;
    /**
     * x of the two traps per level, moved forward the same way during play.
     */
    private int[][] trapX;
    /**
     * Five enemies; index i in enemies, enemySprites, enemyDirection, enemyAlive, enemyInRange,
     * enemyTimer and enemyHits refers to the same one.
     */
    private Enemy[] enemies;
    private Animation[] enemySprites;
    /**
     * 1 walking right, -1 walking left; it picks the draw call and the side from which enemy shots
     * start.
     */
    private int[] enemyDirection;

    public Animation playerSprite;
    public Animation aimUpSprite;
    public Animation crouchSprite;
    public Animation jumpSprite;
    public Animation climbSprite;

    public Animation deathSprite;
    public Animation bombSprite;
    public Animation blastSprite;
    /**
     * False once an enemy has been pushed past the map end and parked at (-50, -50).
     */
    private boolean[] enemyAlive;
    private Effect hitEffect;
    private Effect bombEffect;
    private Effect blastEffect;
    private Effect bossExplosionEffect;
    /**
     * Set each tick by updateEnemyPatrol while the enemy is inside the view; only in-range enemies
     * fire.
     */
    private boolean[] enemyInRange;
    /**
     * Set each tick by updateBridgeTimers while the bridge is strictly inside the view.
     */
    private boolean[] bridgeInRange;
    /**
     * Set each tick by updateTrapTimers; the trap's range starts 10 px left of the view.
     */
    private boolean[] trapInRange;
    /**
     * Per-source fire timers. Each is incremented and reset within the same tick, so every
     * in-range source tries to fire on every tick and the shared counters do the throttling.
     */
    private byte[] enemyTimer;
    private byte[] bridgeTimer;
    private byte[] trapTimer;
    /**
     * Both hold 1 after initLevel and are copied into each new trap or bridge shot as its alive
     * flag.
     */
    private byte[] trapFrame;
    private byte[] bridgeFrame;
    /**
     * True from the bomb throw in keyPressed until updateBombHit turns the bomb into a blast.
     */
    private boolean bombFlying;
    /**
     * True while the blast Effect exists; updateBlast clears it together with blastEffect.
     */
    private boolean blastActive;
    private boolean bossShotFlag;
    /**
     * Both range flags are set by updateTopBossRange and updateBossRange near the end of each
     * tick, so the boss fire updates earlier in the next tick use that result.
     */
    private boolean topBossActive;
    private boolean bossActive;
    /**
     * True when the bridge's last fire attempt produced a shot; it picks the lower image row in
     * paintBridges.
     */
    private boolean[] bridgeStep;
    /**
     * Side of each trap relative to the player, -1 when the player is to its right and 1
     * otherwise, as set every tick by updateTrapTimers; it picks the drawn frame and the direction
     * of new trap shots.
     */
    private byte[] trapState;
    /**
     * Bullet hits per enemy; the tenth hit explodes the enemy, pushes it away and resets the
     * count.
     */
    private byte[] enemyHits;
    private Animation hitSprite;
    private Animation bossExplosionSprite;
    /**
     * Direction of the key held now: 1 right, -1 left, 3 up, -3 down, 0 none. keyReleased sets it
     * back to 0.
     */
    public byte playerAction;
    /**
     * Player mode: 30 on foot, 31 jumping with jumpSprite, 32 climbing with climbSprite.
     */
    public byte mode;
    /**
     * Last direction pressed, kept after release: 1, -1, 3 or -3. It chooses the pose, the bullet
     * direction and which sprite takes hits.
     */
    public byte playerDir;
    /**
     * Last horizontal direction, 1 or -1, used to mirror poses and to aim crouched bullets.
     */
    public byte facing;
    /**
     * Counts ticks while fire is held; a bullet spawns each time it reaches 2.
     */
    public byte bulletTimer;
    /**
     * Put into bullet slot 3, where it acts as the alive flag: 1 keeps the bullet and 0 removes
     * it.
     */
    public byte bulletSpeed;
    /**
     * Kind values stored in slot 2 of boss projectiles, where they act as the alive flag;
     * initLevel sets both to 1.
     */
    public byte topBossShotKind;
    public byte bossShotKind;
    /**
     * Shared counters for trap, bridge and enemy fire attempts. A shot is made only while the
     * counter is below maxEffects, and the counter wraps to 0 at 50.
     */
    public byte trapCounter;
    public byte bridgeCounter;
    public byte enemyCounter;
    /**
     * Progress of the current hit explosion; it ends when effectStep reaches effectLimit, which
     * every caller sets to 4.
     */
    public byte effectStep;
    public byte effectLimit;
    /**
     * Progress of the boss explosion chain; the limit is 4 for the ground boss and 8 for the top
     * boss.
     */
    public byte bossExplosionStep;
    public byte bossExplosionLimit;
    /**
     * Bullet hits shared by both traps, and bridgeHitCount likewise by both bridges; the tenth hit
     * destroys whichever one the bullet overlaps then.
     */
    public byte trapHitCount;
    public byte bridgeHitCount;
    /**
     * Tick counters pacing boss fire: the top boss acts every 5 ticks and the ground boss every
     * 10.
     */
    public byte topBossTimer;
    public byte bossTimer;
    /**
     * Position of each boss in its 30-step fire cycle.
     */
    public byte bossShotCount;
    public byte topBossShotCount;
    /**
     * Drift of the next boss shell, 1 or -1: sideways for the top boss, vertical for the ground
     * boss.
     */
    public byte topBossShotDir;
    public byte bossShotDir;
    /**
     * Ticks spent in the death state; cleared on respawn.
     */
    public byte deathFrame;
    /**
     * Starts at 1 and drops on each death; reaching 0 while dying shows the failed screen.
     */
    public byte lives;
    /**
     * Ticks the blood flash has been shown; the flash ends at 5.
     */
    public byte hitTimer;
    /**
     * Intro image timer, 0 to 6.
     */
    public byte introFrame;
    /**
     * True between a FIRE press and the next key release.
     */
    private boolean fireHeld;
    private boolean repaintFlag;
    /**
     * When true, play-screen keys only stop the player; resetFlags clears it.
     */
    private boolean keyBlocked;
    /**
     * Shows the blood image at (hitX, hitY) for five ticks after the player is hit.
     */
    private boolean hitFlash;
    /**
     * True while hitEffect plays; updateHitAnimation clears it and drops hitSprite.
     */
    private boolean effectActive;
    private boolean bossExplosionActive;
    /**
     * Set by checkTileCollisions when the player stands on a type 1 tile, so UP starts a climb;
     * atLadderTop does the same for type 2 tiles and DOWN.
     */
    private boolean atLadderFoot;
    private boolean atLadderTop;
    /**
     * Player bullets as int[]{x, y, direction, alive}.
     */
    private Vector bullets;
    /**
     * Enemy projectile lists, each element an int array: 0 enemy shots {x, y, dir}, 1 bridge shots
     * {x, y, alive}, 2 trap shots {x, y, side, alive}, 3 ground boss shells and 4 aimed top boss
     * shells {x, y, kind, dir}, 5 falling top boss balls {x, y, kind}.
     */
    private Vector[] effectLists;
    private Image tileImage;
    /**
     * Player images by index: 0 walking, 1 low crouch, 2 climbing, 3 aiming up, 6 dying, 7 high
     * crouch; slots 4 and 5 are not loaded and stay null.
     */
    public Image[] playerImages;
    private Image smallBulletImage;
    private Image hpImage;
    private Image introImageA;
    private Image introImageB;
    private Image shellImage;
    private Image bulletImage;
    private Image backgroundImage;
    /**
     * 0 is the bomb and the HUD bomb icon, 1 the blast and boss explosions, 2 the smaller hit
     * explosion.
     */
    private Image[] explosionImages;
    private Image boss1Image;
    private Image boss2Image;
    private Image bloodImage;
    /**
     * 0 enemy, 1 trap and 2 bridge images; the trap image holds two 21 px cells and the bridge
     * image two 23 px rows.
     */
    public Image[] fireImages;
    /**
     * The loop in run continues only while this refers to the running thread; stopThread clears it
     * to end that loop.
     */
    public Thread gameThread;
    public Image bloodEatImage;
    public Image bombEatImage;
    /**
     * Heal pickup dropped at the ground boss's x when its explosion starts; paintPickups draws it
     * 30 px to the right at y 103.
     */
    public int healX;
    public int healFrame;
    public boolean healActive;

    /**
     * A third pickup drawn with the bomb image that also gives a bomb when touched.
     */
    public int bridgeEatX;
    public int bridgeEatFrame;
    public boolean bridgeEatActive;

    /**
     * Bomb pickup dropped where bridge 0 stood when it is destroyed by the blast or by bullets.
     */
    public int bombEatX;
    public int bombEatFrame;
    public boolean bombEatActive;
    /**
     * Ceiling for the shared fire counters: with 10, counts 1 to 9 produce shots.
     */
    public int maxEffects;

    /**
     * Builds the fixed per-level tables and loads every image used in play; the level-dependent
     * state is built later by initLevel.
     */
    public BattleCanvas(GameMidlet midlet) {
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.objectiveText = "目标：敌人基地";
        this.level = 0;
        int[] xs = new int[]{80, 90, 100};
        int[] ys = new int[]{220, 220, 220};
        this.enemyStartX = new int[][]{{133, 368, 768, 1000, 1200}, {360, 864, 1440, 192, 1700}, {140, 240, 293, 453, 1200}};
        this.enemyStartY = new int[][]{{101, 101, 101, 101, 101}, {150, 150, 150, 150, 150}, {100, 100, 100, 100, 100}};
        this.bridgeX = new int[][]{{192, 336}, {192, 336}, {192, 336}};
        this.trapX = new int[][]{{192, 272}, {192, 272}, {192, 272}};
        this.enemies = new Enemy[5];
        this.enemySprites = new Animation[5];
        this.enemyDirection = new int[5];
        this.enemyInRange = new boolean[5];
        this.bridgeInRange = new boolean[2];
        this.trapInRange = new boolean[2];
        this.enemyTimer = new byte[5];
        this.bridgeTimer = new byte[2];
        this.trapTimer = new byte[2];
        this.trapFrame = new byte[2];
        this.bridgeFrame = new byte[2];
        this.bridgeStep = new boolean[2];
        this.trapState = new byte[2];
        this.enemyHits = new byte[5];
        this.effectLists = new Vector[7];
        this.playerImages = new Image[8];
        this.explosionImages = new Image[3];
        this.fireImages = new Image[3];
        this.maxEffects = 10;
        this.midlet = midlet;
        // The ChargeCanvas shares this midlet and the global display.
        this.manager = new ChargeCanvas(this.midlet, GameMidlet.display);
        this.setFullScreenMode(true);

        int i;
        // Images 4 and 5 are skipped and stay null.
        for (i = 0; i < this.playerImages.length; ++i) {
            if (i != 4 && i != 5) {
                this.playerImages[i] = GameMidlet.loadImage("/man" + i + ".png");
            }
        }

        for (i = 0; i < this.explosionImages.length; ++i) {
            this.explosionImages[i] = GameMidlet.loadImage("/bao" + i + ".png");
        }

        this.smallBulletImage = GameMidlet.loadImage("/bull.png");
        this.shellImage = GameMidlet.loadImage("/pao.png");
        this.bulletImage = GameMidlet.loadImage("/bullet.png");
        this.boss1Image = GameMidlet.loadImage("/boss1.png");
        this.boss2Image = GameMidlet.loadImage("/boss2.png");
        this.bloodImage = GameMidlet.loadImage("/blood.png");
        this.hpImage = GameMidlet.loadImage("/hpsign.png");

        for (i = 0; i < this.fireImages.length; ++i) {
            this.fireImages[i] = GameMidlet.loadImage("/fire" + i + ".png");
        }

        this.bloodEatImage = GameMidlet.loadImage("/bloodeat.png");
        this.bombEatImage = GameMidlet.loadImage("/bombeat.png");
    }

    /**
     * Reads the current level's layers from /<level>.data as signed bytes, row by row, in the
     * order ground (levels 0 and 1 only), overlay, collision. With 9 rows of 80 columns, files for
     * levels 0 and 1 supply 2160 bytes and the level 2 file 1440. The arrays must already be
     * allocated to mapRows × mapCols. Any exception is printed, and cells not yet read keep the 0
     * they were allocated with.
     */
    private void loadMapData() {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + this.level + ".data"));
            int row;
            int col;
            // only levels 0 and 1 carry a ground layer in their data file
            if (this.level == 1 || this.level == 0) {
                for (row = 0; row < this.mapRows; ++row) {
                    for (col = 0; col < this.mapCols; ++col) {
                        this.groundLayer[row][col] = stream.readByte();
                    }
                }
            }

            for (row = 0; row < this.mapRows; ++row) {
                for (col = 0; col < this.mapCols; ++col) {
                    this.overlayLayer[row][col] = stream.readByte();
                }
            }

            for (row = 0; row < this.mapRows; ++row) {
                for (col = 0; col < this.mapCols; ++col) {
                    this.collisionLayer[row][col] = stream.readByte();
                }
            }

            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The tile image is loaded even when reading the data failed.
        this.tileImage = GameMidlet.loadImage("/bj" + this.level + ".png");
    }

    /**
     * Clears the transient action flags; handleKey calls it before initLevel when moving to the
     * next level.
     */
    public final void resetFlags() {
        this.bombFlying = false;
        this.blastActive = false;
        this.fireHeld = false;
        this.repaintFlag = false;
        this.keyBlocked = false;
        this.bossShotFlag = false;
        this.topBossActive = false;
        this.bossActive = false;
    }

    /**
     * Resets play state for the current level: empty projectile lists, per-level constants, a
     * fresh walking sprite, five enemies at their start points, and tile layers sized from mapRows
     * and mapCols.
     */
    public final void initLevel() {
        healActive = false;
        bombEatActive = false;
        bridgeEatActive = false;
        this.subState = 20;
        this.nextScene = 1;
        this.enemySpeed = -2;
        // Every level starts with one life.
        this.lives = 1;
        // Fresh vectors drop every projectile left from before.
        this.bullets = new Vector();

        int i;
        for (i = 0; i < this.effectLists.length; ++i) {
            this.effectLists[i] = new Vector();
        }

        this.bulletSpeed = 1;

        // Trap and bridge shots copy these 1s as their alive flags.
        for (i = 0; i < this.trapFrame.length; ++i) {
            this.trapFrame[i] = 1;
            this.bridgeFrame[i] = 1;
        }

        // Level 1 is 1920 px wide, and its bridges, traps and bosses sit at other heights and
        // places than on levels 0 and 2.
        if (this.level == 1) {
            this.startX = 20;	//玩家出生X
            this.startY = 154;	//玩家出生Y
            this.tileCols = 8;
            this.scrollY = 0;
            this.scrollX = -5;
            this.mapStartCol = 0;
            this.mapStartRow = 0;
            this.mapRows = 9;
            this.mapCols = 80;
            this.mapWidth = 1920;
            this.playerAction = 0;
            this.mode = 30;
            this.bridgeY = 164;
            this.trapY = 82;
            this.bossX = 1152;
            this.bossY = 135;
            this.boss2X = 1700;
            this.boss2Y = 2;
            this.topBossShotKind = 1;
            this.bossShotKind = 1;

            for (i = 0; i < 2; ++i) {
                this.trapState[i] = -1;
            }
        } else if (this.level == 2) {
            this.startX = 20;
            this.startY = 97;
            this.tileCols = 6;
            this.scrollY = 0;
            this.scrollX = -5;
            this.mapStartCol = 0;
            this.mapStartRow = 0;
            this.mapRows = 9;
            this.mapCols = 80;
            this.mapWidth = 1280;
            this.playerAction = 0;
            this.mode = 30;
            this.bridgeY = 106;
            this.trapY = 51;
            this.bossX = 768;
            this.bossY = 90;
            this.boss2X = 1133;
            this.boss2Y = 2;
            this.topBossShotKind = 1;
            this.bossShotKind = 1;

            for (i = 0; i < 2; ++i) {
                this.trapState[i] = -1;
            }
        } else if (this.level == 0) {
            this.startX = 20;
            this.startY = 99;
            this.tileCols = 8;
            this.scrollY = 0;
            this.mapRows = 9;
            this.mapCols = 80;
            this.mapWidth = 1280;
            this.playerAction = 0;
            this.mode = 30;
            this.bridgeY = 106;
            this.trapY = 51;
            this.bossX = 768;
            this.bossY = 90;
            this.boss2X = 1133;
            this.boss2Y = 2;
            this.topBossShotKind = 1;
            this.bossShotKind = 1;

            for (i = 0; i < 2; ++i) {
                this.trapState[i] = -1;
            }
        }

        this.enemyAlive = new boolean[5];
        // The walking sprite starts on frame 3 at the spawn point, facing right.
        this.playerSprite = new Animation(this.playerImages[0], 4, 1);
        this.playerSprite.looping = true;
        this.playerSprite.setLoopStart(0);
        this.playerSprite.frame = 3;
        this.playerSprite.setPosition(this.startX, this.startY);
        this.playerDir = 1;
        this.facing = 1;
        this.drawer = new SpriteRenderer(this);
        // Bombs carried over from the last level are kept, with at least 1.
        this.bombCount = this.bombCount < 1 ? 1 : this.bombCount;
        // Starting score is 100 per ChargeCanvas mode, e.g. mode 3 gives 300; mode is then set to
        // 1, so the next initLevel starts at 100 unless mode changes again.
        this.score = 100 * this.manager.mode;
        this.manager.mode = 1;
        // Layers are allocated after the level branch has set mapRows and mapCols, and before
        // loadMapData fills them.
        this.groundLayer = new byte[this.mapRows][this.mapCols];
        this.overlayLayer = new byte[this.mapRows][this.mapCols];
        this.collisionLayer = new byte[this.mapRows][this.mapCols];

        // Each enemy starts alive and facing left, at its entry in enemyStartX and enemyStartY for
        // this level.
        for (i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new Enemy(this);
            this.enemyAlive[i] = true;
            this.enemyDirection[i] = -1;
            this.enemySprites[i] = new Animation(this.fireImages[0], 2, 1);
            this.enemySprites[i].looping = true;
            this.enemySprites[i].setPosition(this.enemyStartX[this.level][i], this.enemyStartY[this.level][i]);
        }

        // Pose sprites and climb flags from an earlier level are dropped so no stale pose is drawn
        // or read.
        this.crouchSprite = null;
        this.aimUpSprite = null;
        this.atLadderFoot = false;
        this.atLadderTop = false;
        // loadMapData reads mapRows and mapCols and fills the arrays allocated just above.
        this.loadMapData();
        // Play is entered only once the level is built, so a running game thread never ticks a
        // half-built level.
        this.screen = 12;
    }

    /**
     * Starts a new loop thread; an older loop exits on its next check because gameThread no longer
     * refers to it.
     */
    public final synchronized void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * The running loop sees the null on its next pass and returns.
     */
    public final synchronized void stopThread() {
        this.gameThread = null;
    }

    /**
     * Runs on the UI thread and picks the painter for the current screen; codes it does not list,
     * such as -1, draw nothing.
     */
    public final void paint(Graphics graphics) {
        if (this.screen == 9) {
            this.paintIntro(graphics);
        } else if (this.screen == 12) {
            this.paintGame(graphics);
            System.out.println("manStepframe.gety():" + this.playerSprite.posY);
        } else if (this.screen == 13) {
            this.paintDeathNotice(graphics);
        } else if (this.screen == 15) {
            this.paintExitConfirm(graphics);
        } else if (this.screen == 11) {
            this.paintLevelClear(graphics);
        } else if (this.screen == 17) {
            this.paintFailed(graphics);
        } else if (this.screen == 14) {
            this.paintWin(graphics);
        } else if (this.screen == 16) {
            this.paintPauseScreen(graphics);
        }

        this.repaintFlag = true;
        if (!this.repaintFlag) {
            this.screen = 15;
        }

        if (!this.repaintFlag) {
            this.screen = 12;
            this.repaint();
        }

    }

    /**
     * Draws the 176×220 background if one is set, one of two 35×35 images chosen by introFrame,
     * and the first textCharIndex characters of the objective text in white.
     */
    private void paintIntro(Graphics graphics) {
        if (this.backgroundImage != null) {
            drawRegion(graphics, 0, 0, this.backgroundImage, 0, 0, 176, 220);
        }

        if (this.introFrame < 4) {
            drawRegion(graphics, 100, 40, this.introImageA, 0, 0, 35, 35);
        } else {
            drawRegion(graphics, 100, 40, this.introImageB, 0, 0, 35, 35);
        }

        graphics.setColor(255, 255, 255);
        graphics.drawString(this.objectiveText.substring(0, this.textCharIndex), 5, 150, 0);
    }

    /**
     * Draws one play frame. paintBackground applies the scroll translation first, so everything
     * after it uses map positions, and HUD parts add viewX and viewY to stay fixed on screen.
     * Later calls draw over earlier ones.
     */
    private void paintGame(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintOverlay(graphics);

        this.paintBossTop(graphics);

        this.paintBossSprites(graphics);
        // The player and its bullets are drawn only while alive; during subState 21 the death
        // animation replaces them.
        if (this.subState == 20) {
            this.paintBullets(graphics);
            if (this.mode == 30) {
                this.paintPlayer(graphics);
            } else if (this.mode == 31) {
                this.paintJump(graphics);
            } else if (this.mode == 32) {
                this.paintClimb(graphics);
            }

            if (this.hitFlash) {
                drawRegion(graphics, this.hitX, this.hitY, this.bloodImage, 0, 0, 22, 24);
            }
        } else if (this.subState == 21) {
            this.paintDeath(graphics);
        }
        this.paintEnemies(graphics);
        this.paintBridges(graphics);
        this.paintTraps(graphics);

        if (this.bombFlying) {
            this.paintBomb(graphics);
        }

        if (this.blastActive) {
            this.paintBlast(graphics);
        }

        this.paintHitEffect(graphics);
        this.paintBossExplosion(graphics);
        this.paintHud(graphics);

        // The score is clamped here, during paint, so a negative value after a hit shows as 0;
        // updateGame already treats 0 or less as death.
        if (this.score < 0) {
            this.score = 0;
        }

        // The score is drawn twice, black and then cyan one pixel further right, which gives it a
        // shadow.
        graphics.setColor(0);
        graphics.setClip(this.viewX + 77 + 5, this.viewY + 10, 30, 20);
        graphics.drawString(" " + this.score, this.viewX + 77 + 5, this.viewY + 10, 0);
        graphics.setColor(0x00FFFF);
        graphics.setClip(this.viewX + 77 + 5, this.viewY + 10, 30, 20);
        graphics.drawString(" " + this.score, this.viewX + 78 + 5, this.viewY + 11, 0);
        drawRegion(graphics, this.viewX + 55, this.viewY + 7, this.hpImage, 0, 0, 22, 22);
        // Pickups are drawn last, and they are also collected inside this paint call, so
        // collection happens only when a frame is painted.
        this.paintPickups(graphics);
    }

    /**
     * Animates, draws and collects up to three pickups. Each frame counter cycles 0, 1, 2 with
     * every paint and picks a 22 px wide cell of its image. Overlap between the walking sprite's
     * frame and a pickup's 22×22 box removes the pickup.
     */
    private void paintPickups(Graphics g) {

        if (healActive) {
            healFrame++;
            if (healFrame > 2) healFrame = 0;

            drawRegion(g, healX + 30, 103, bloodEatImage, healFrame * 22, 0, 22, 22);

            if (rectOverlap(playerSprite.posX, playerSprite.posY, playerSprite.frameWidth, playerSprite.frameHeight,
                    healX + 30, 103, 22, 22)) {
                healActive = false;
                // Heal restores 50 score, which is also health.
                score += 50;
            }
        }
        if (bombEatActive) {
            bombEatFrame++;
            if (bombEatFrame > 2) bombEatFrame = 0;

            drawRegion(g, bombEatX, 103, bombEatImage, bombEatFrame * 22, 0, 22, 22);

            if (rectOverlap(playerSprite.posX, playerSprite.posY, playerSprite.frameWidth, playerSprite.frameHeight,
                    bombEatX, 103, 22, 22)) {
                bombEatActive = false;
                // Bombs from pickups stop at 10.
                if (this.bombCount < 10) this.bombCount++;
            }
        }
        if (bridgeEatActive) {
            bridgeEatFrame++;
            if (bridgeEatFrame > 2) bridgeEatFrame = 0;

            drawRegion(g, bridgeEatX, 103, bombEatImage, bridgeEatFrame * 22, 0, 22, 22);

            if (rectOverlap(playerSprite.posX, playerSprite.posY, playerSprite.frameWidth, playerSprite.frameHeight,
                    bridgeEatX, 103, 22, 22)) {
                bridgeEatActive = false;
                if (this.bombCount < 10) this.bombCount++;
            }
        }
    }

    /**
     * Draws the ground layer's tiles inside the view plus a margin. The start column is estimated
     * as viewX / 24 * 2 / 3 with integer division: at viewX 480 that is 20 * 2 / 3 = 13, x 208,
     * left of the view, and the bounds test skips the columns outside it.
     */
    private void paintTileLayer(Graphics graphics) {
        if (this.scrollX < 0) {
            this.mapStartCol = this.viewX / 24 * 2 / 3;
        }

        if (this.scrollY < 0) {
            this.mapStartRow = this.viewY / 24 * 2 / 3;
        }

        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                // A tile is drawn when its corner lies between 25 px left of and 128 px right of
                // the view's left edge, between 20 px above and 150 px below its top edge, and its
                // index is positive.
                if (this.viewX - 25 <= col * 16 && col * 16 <= this.viewX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.groundLayer[row][col] > 0) {
                    // Tile index t starts at 1, so t - 1 names the cell: with tileCols 8 and t 10,
                    // the source is x 9 % 8 * 16 = 16 and y 9 / 8 * 16 = 16.
                    drawRegion(graphics, col * 16, row * 16, this.tileImage, (this.groundLayer[row][col] - 1) % this.tileCols * 16, (this.groundLayer[row][col] - 1) / this.tileCols * 16, 16, 16);
                }
            }
        }
    }

    /**
     * Draws each trap in the cell matching trapState, -1 the left 21 px cell and 1 the right one;
     * a trap with trapState 0 is not drawn. Trap shots then use one of two bullet cells by their
     * side.
     */
    private void paintTraps(Graphics graphics) {
        int i;
        for (i = 0; i < 2; ++i) {
            if (this.trapState[i] == -1) {
                drawRegion(graphics, this.trapX[this.level][i], this.trapY, this.fireImages[1], 0, 0, 21, 31);
            } else if (this.trapState[i] == 1) {
                drawRegion(graphics, this.trapX[this.level][i], this.trapY, this.fireImages[1], 21, 0, 21, 31);
            }
        }

        int[] shot;
        for (i = 0; i < this.effectLists[2].size(); ++i) {
            shot = (int[]) this.effectLists[2].elementAt(i);
            if (shot[2] == 1) {
                drawRegion(graphics, shot[0], shot[1], this.smallBulletImage, 55, 0, 11, 11);
            } else if (shot[2] == -1) {
                drawRegion(graphics, shot[0], shot[1], this.smallBulletImage, 44, 0, 11, 11);
            }
        }
    }

    /**
     * Draws both bridges, using the lower 23 px row while bridgeStep is set, then every bridge
     * shot.
     */
    private void paintBridges(Graphics graphics) {
        int i;
        int[] shot;
        for (i = 0; i < 2; ++i) {
            if (this.bridgeStep[i]) {
                drawRegion(graphics, this.bridgeX[this.level][i], this.bridgeY, this.fireImages[2], 0, 23, 41, 23);
            } else {
                drawRegion(graphics, this.bridgeX[this.level][i], this.bridgeY, this.fireImages[2], 0, 0, 41, 23);
            }
        }

        for (i = 0; i < this.effectLists[1].size(); ++i) {
            shot = (int[]) this.effectLists[1].elementAt(i);
            drawRegion(graphics, shot[0], shot[1], this.smallBulletImage, 0, 0, 11, 11);
        }
    }

    /**
     * Draws each living enemy by its direction, then every enemy shot with the same 11×11 bullet
     * cell.
     */
    private void paintEnemies(Graphics graphics) {
        int i;
        for (i = 0; i < this.enemies.length; ++i) {
            if (this.enemyAlive[i]) {
                if (this.enemyDirection[i] == 1) {
                    this.enemies[i].drawRight(graphics, this.enemySprites[i], 0);
                } else if (this.enemyDirection[i] == -1) {
                    this.enemies[i].drawLeft(graphics, this.enemySprites[i], 0);
                }
            }
        }

        int[] shot;
        for (i = 0; i < this.effectLists[0].size(); ++i) {
            shot = (int[]) this.effectLists[0].elementAt(i);
            drawRegion(graphics, shot[0], shot[1], this.smallBulletImage, 0, 0, 11, 11);
        }
    }

    /**
     * Draws the overlay layer with the same culling as paintTileLayer, but bounded by -scrollX
     * directly and on every level.
     */
    private void paintOverlay(Graphics graphics) {
        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                if (-this.scrollX - 25 <= col * 16 && col * 16 <= -this.scrollX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.overlayLayer[row][col] > 0) {
                    drawRegion(graphics, col * 16, row * 16, this.tileImage, (this.overlayLayer[row][col] - 1) % this.tileCols * 16, (this.overlayLayer[row][col] - 1) / this.tileCols * 16, 16, 16);
                }
            }
        }

    }

    /**
     * Draws the HUD fixed to the view: bomb count and icon, the life icon and count, and a red
     * label at the view's bottom-right corner. Each number is drawn black and then cyan one pixel
     * lower as a shadow.
     */
    private void paintHud(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(this.viewX + 26, this.viewY + 30, 30, 20);
        graphics.drawString("X" + this.bombCount, this.viewX + 26, this.viewY + 30, 0);
        graphics.setColor(0x00FFFF);
        graphics.setClip(this.viewX + 26, this.viewY + 30, 30, 20);
        graphics.drawString("X" + this.bombCount, this.viewX + 27, this.viewY + 31, 0);
        drawRegion(graphics, this.viewX + 10, this.viewY + 34, this.explosionImages[0], 0, 0, 10, 10);
        drawRegion(graphics, this.viewX + 5, this.viewY + 10, this.playerImages[0], 0, 0, 16, 16);
        graphics.setColor(0);
        graphics.setClip(this.viewX + 26, this.viewY + 10, 30, 20);
        graphics.drawString("X" + this.lives, this.viewX + 26, this.viewY + 10, 0);
        graphics.setColor(0x00FFFF);
        graphics.setClip(this.viewX + 26, this.viewY + 10, 30, 20);
        graphics.drawString("X" + this.lives, this.viewX + 26, this.viewY + 11, 0);
        graphics.setClip(this.viewX, this.viewY, 128 + this.viewX, 149 + this.viewY);
        graphics.setColor(255, 0, 0);
        graphics.drawString("购买", 128 + this.viewX, 149 + this.viewY, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The explosion Effect exists whenever bossExplosionActive is true, because both are set
     * together.
     */
    private void paintBossExplosion(Graphics graphics) {
        if (this.bossExplosionActive) {
            this.bossExplosionEffect.draw(graphics);
        }
    }

    /**
     * hitEffect is created each time effectActive is set, so it is present whenever it is drawn
     * here.
     */
    private void paintHitEffect(Graphics graphics) {
        if (this.effectActive) {
            this.hitEffect.draw(graphics);
        }

    }

    private void paintBlast(Graphics graphics) {
        this.blastEffect.drawMoving(graphics);
    }

    private void paintBomb(Graphics graphics) {
        this.bombEffect.drawMoving(graphics);
    }

    /**
     * Clears the screen, then shifts the graphics origin by the scroll so later drawing uses map
     * coordinates, and refreshes viewX and viewY from negative scroll values. Level 0 draws ground
     * tiles, level 2 a sky-blue fill up to the view's far corner, and level 1 keeps only the black
     * fill.
     */
    private void paintBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.fillRect(0, 0, 128, 150);
        graphics.translate(this.scrollX, this.scrollY);
        if (this.scrollX < 0) {
            this.viewX = -this.scrollX;
        }

        if (this.scrollY < 0) {
            this.viewY = -this.scrollY;
        }

        if (this.level == 0) {
            this.paintTileLayer(graphics);
        } else if (this.level == 2) {
            graphics.setColor(120, 190, 255);
            graphics.fillRect(0, 0, this.viewX + 128, this.viewY + 150);
        }
    }

    /**
     * Pause screen: red text on black in the 128×150 area.
     */
    private void paintPauseScreen(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.largeFont);
        graphics.drawString("暂停", 64, 50, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Death notice; key 22 or -22 leaves it for the menu.
     */
    private void paintDeathNotice(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.largeFont);
        graphics.drawString("你挂了！", 64, 50, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the scene behind the prompt, undoes the scroll translation and covers the 128×150 area
     * in black before drawing the question and the two soft-key labels. In handleKey, keys 21 or
     * -21 resume play and 22 or -22 leave to the menu.
     */
    private void paintExitConfirm(Graphics graphics) {
        this.paintBackground(graphics);
        this.paintOverlay(graphics);
        this.paintHud(graphics);
        drawRegion(graphics, this.viewX + 95, this.viewY + 7, this.hpImage, 0, 0, 22, 22);
        graphics.translate(-this.scrollX, -this.scrollY);
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.largeFont);
        graphics.drawString("想返回主菜单吗？", 64, 50, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("返回", 0, 150, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("确定", 128, 150, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Failed screen, shown when lives reach 0; only key -22 leaves it.
     */
    private void paintFailed(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.smallFont);
        graphics.drawString("你没能完成任务！", 64, 50, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Win screen, reached from the level-clear screen after level 2.
     */
    private void paintWin(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.smallFont);
        graphics.drawString("恭喜你完成了", 64, 40, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("所有任务！", 64, 60, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Level-clear screen, set when the top boss's explosion chain ends; any key continues.
     */
    private void paintLevelClear(Graphics graphics) {
        graphics.setClip(0, 0, 128, 150);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 150);
        graphics.setColor(0xFF0000);
        graphics.setFont(this.smallFont);
        graphics.drawString("恭喜过关！", 64, 50, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the ground boss only while its x is strictly inside the view, then every ground boss
     * shell.
     */
    private void paintBossSprites(Graphics graphics) {
        int i;
        int[] shot;
        if (this.bossX < -this.scrollX + 128 && this.bossX > -this.scrollX) {
            drawRegion(graphics, this.bossX, this.bossY, this.boss1Image, 0, 0, 64, 44);
        }

        for (i = 0; i < this.effectLists[3].size(); ++i) {
            shot = (int[]) this.effectLists[3].elementAt(i);
            drawRegion(graphics, shot[0], shot[1], this.shellImage, 0, 0, 13, 13);
        }
    }

    /**
     * Draws the top boss while its x is left of the view's right edge, then its aimed shells and
     * falling balls.
     */
    private void paintBossTop(Graphics graphics) {
        if (this.boss2X < -this.scrollX + 128) {
            drawRegion(graphics, this.boss2X, this.boss2Y, this.boss2Image, 0, 0, 108, 25);
        }

        int[] shot;
        int i;
        for (i = 0; i < this.effectLists[4].size(); ++i) {
            shot = (int[]) this.effectLists[4].elementAt(i);
            drawRegion(graphics, shot[0], shot[1], this.shellImage, 0, 0, 13, 13);
        }

        for (i = 0; i < this.effectLists[5].size(); ++i) {
            shot = (int[]) this.effectLists[5].elementAt(i);
            drawRegion(graphics, shot[0], shot[1], this.shellImage, 0, 0, 13, 13);
        }
    }

    /**
     * Draws each bullet by direction: 1 right, -1 left, 3 up. For -3 the cell follows the current
     * facing, as updateBullets also moves such bullets by the current facing.
     */
    private void paintBullets(Graphics graphics) {
        for (int i = 0; i < this.bullets.size(); ++i) {
            int[] shot = (int[]) this.bullets.elementAt(i);
            if (shot[2] == 3) {
                drawRegion(graphics, shot[0], shot[1], this.bulletImage, 33, 0, 11, 11);
            } else if (shot[2] == -3) {
                if (this.facing == 1) {
                    drawRegion(graphics, shot[0], shot[1], this.bulletImage, 44, 0, 11, 11);
                } else if (this.facing == -1) {
                    drawRegion(graphics, shot[0], shot[1], this.bulletImage, 55, 0, 11, 11);
                }
            } else if (shot[2] == -1) {
                drawRegion(graphics, shot[0], shot[1], this.bulletImage, 11, 0, 11, 11);
            } else if (shot[2] == 1) {
                drawRegion(graphics, shot[0], shot[1], this.bulletImage, 0, 0, 11, 11);
            }
        }

    }

    /**
     * Jump image variant 0 faces right and variant 1 faces left.
     */
    private void paintJump(Graphics graphics) {
        if (this.playerDir == 1) {
            SpriteRenderer.drawAnimationOnce(graphics, this.jumpSprite, 0, this.scrollDx, this.scrollDy);
        } else if (this.playerDir == -1) {
            SpriteRenderer.drawAnimationOnce(graphics, this.jumpSprite, 1, this.scrollDx, this.scrollDy);
        }

    }

    /**
     * A still climber (playerAction 0) is drawn with drawWideSprite; a moving one is animated with
     * the scroll offsets.
     */
    private void paintClimb(Graphics graphics) {
        if (this.playerAction == 0) {
            this.drawer.drawWideSprite(graphics, this.climbSprite);
            return;
        }
        SpriteRenderer.drawAnimation(graphics, this.climbSprite, 0, this.scrollDx, this.scrollDy);
    }

    /**
     * The death animation is mirrored by facing and ignores the scroll offsets.
     */
    private void paintDeath(Graphics graphics) {
        if (this.facing == 1) {
            SpriteRenderer.drawAnimationSlow(graphics, this.deathSprite, 0, 0, 0);
        } else if (this.facing == -1) {
            SpriteRenderer.drawAnimationSlowFlipped(graphics, this.deathSprite, 0, 0, 0);
        }

    }

    /**
     * Picks the pose by priority: walking right or left first, then aiming up or crouching by
     * playerDir, then standing still by the last horizontal direction.
     */
    private void paintPlayer(Graphics graphics) {

        if (this.playerAction == 1) {
            SpriteRenderer.drawAnimation(graphics, this.playerSprite, 0, this.scrollDx, this.scrollDy);
        } else if (this.playerAction == -1) {
            SpriteRenderer.drawAnimationFlipped(graphics, this.playerSprite, 0, this.scrollDx, this.scrollDy);
        } else if (this.playerDir == 3) {
            if (this.facing == 1) {
                this.drawer.drawNarrowSprite(graphics, this.aimUpSprite);
            } else if (this.facing == -1) {
                this.drawer.drawNarrowSpriteMirrored(graphics, this.aimUpSprite);
            }
        } else if (this.playerDir == -3) {
            // The crouch image follows the same y 60 split used when it was created in handleKey.
            if (this.crouchSprite.posY < 60) {
                if (this.facing == 1) {
                    this.drawer.drawTallSprite(graphics, this.crouchSprite);
                }
                else if (this.facing == -1) {
                    this.drawer.drawTallSpriteMirrored(graphics, this.crouchSprite);
                }
            } else {
                if (this.facing == 1) {
                    this.drawer.drawSmallSprite(graphics, this.crouchSprite);
                } else if (this.facing == -1) {
                    this.drawer.drawSmallSpriteMirrored(graphics, this.crouchSprite);
                }
            }

        } else if (this.playerAction == 0 && this.playerDir == 1) {
            this.drawer.drawHero(graphics, this.playerSprite);
        } else if (this.playerAction == 0 && this.playerDir == -1) {
            this.drawer.drawHeroMirrored(graphics, this.playerSprite);
        }

    }

    // draws the (srcX, srcY, width, height) region of the image at (x, y)
    private static void drawRegion(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        // Clips to the destination rectangle and offsets the whole image, so only the chosen
        // region shows. The clip stays set, so later text drawing sets its own clip.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Edges are inclusive, so rectangles that only touch count: (0, 0, 10, 10) and (10, 0, 5, 5)
     * overlap because 10 <= 0 + 10 and 10 + 5 >= 0.
     */
    private static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        byte overlapX = 0;
        byte overlapY = 0;
        if (x2 <= x1 + w1 && x2 + w2 >= x1) {
            ++overlapX;
        }

        if (y2 <= y1 + h1 && y2 + h2 >= y1) {
            ++overlapY;
        }

        return overlapX > 0 && overlapY > 0;
    }

    /**
     * Releasing any key during play stops walking and climbing and ends held fire; playerDir and
     * facing keep their values, so the pose stays.
     */
    public final void keyReleased(int keyCode) {
        if (this.screen == 12) {
            this.playerAction = 0;
            if (this.fireHeld) {
                this.fireHeld = false;
            }
        }

    }

    /**
     * Routes a key press. Outside play, or while dying, it handles the menu screens; during play
     * it turns the game action into movement flags, then checks keys 21 and 22 or their negatives
     * for the exit prompt and the pause.
     */
    private void handleKey(int keyCode, int action) {
        if (this.screen != 12 || this.subState == 21) {
            // Pause: key 22 or -22 resumes with a new loop thread.
            if (this.screen == 16) {
                if (keyCode == -22 || keyCode == 22) {
                    this.screen = 12;
                    this.startThread();
                    return;
                }
            } else if (this.screen == 13) {
                // Leaving restores GameMidlet.level from returnScreen, starts the stage, returns
                // to the menu and stops the loop, in that order.
                if (keyCode == -22 || keyCode == 22) {
                    this.screen = -1;
                    GameMidlet.level = this.returnScreen;
                    GameMidlet.startStage();
                    GameMidlet.instance.resetToMenu(this.nextScene);
                    this.stopThread();
                    // playerSprite is dropped after the loop has been told to stop.
                    this.playerSprite = null;
                    return;
                }
            } else if (this.screen == 15) {
                // Exit prompt: key 22 or -22 leaves to the menu without touching GameMidlet.level.
                if (keyCode == -22 || keyCode == 22) {
                    this.screen = -1;
                    GameMidlet.startStage();
                    GameMidlet.instance.resetToMenu(this.nextScene);
                    this.stopThread();
                }

                if (keyCode == -21 || keyCode == 21) {
                    this.screen = 12;
                    this.startThread();
                    return;
                }
            } else if (this.screen == 11) {
                // Any key leaves the level-clear screen: after level 2 it shows the win screen,
                // otherwise it goes straight to level 2, so clearing level 0 also leads to level
                // 2.
                if (this.level == 2) {
                    this.screen = 14;
                    return;
                }

                this.level = 2;
                this.resetFlags();
                this.initLevel();
                this.screen = 12;
                return;
            } else if (this.screen == 17) {
                if (keyCode == -22) {
                    this.screen = -1;
                    GameMidlet.startStage();
                    GameMidlet.instance.resetToMenu(this.nextScene);
                    this.stopThread();
                    return;
                }
            } else if (this.screen == 14) {
                // Win screen: 22 or -22 leaves like the death notice, restoring GameMidlet.level.
                if (keyCode == -22 || keyCode == 22) {
                    this.screen = -1;
                    GameMidlet.level = this.returnScreen;
                    GameMidlet.startStage();
                    GameMidlet.instance.resetToMenu(this.nextScene);
                    this.stopThread();
                }
            }

        } else {
            // While keys are blocked, any play key just stops the player.
            if (this.keyBlocked) {
                this.playerAction = 0;
                return;
            }

            switch (action) {
                case Canvas.UP:
                    if (this.subState == 20) {
                        if (this.mode == 30) {
                            // Standing on a type-1 collision tile, UP starts the climb, mode 32
                            // driven by climbSprite. Otherwise UP raises the aim-up sprite once,
                            // and it stays until LEFT or RIGHT clears it.
                            if (this.atLadderFoot) {
                                this.climbSprite = new Animation(this.playerImages[2], 2, 1);
                                this.climbSprite.looping = true;
                                this.climbSprite.setLoopStart(0);
                                this.climbSprite.setPosition(this.playerSprite.posX, this.playerSprite.posY);
                                this.atLadderFoot = false;
                                this.mode = 32;
                            } else if (this.aimUpSprite == null) {
                                this.aimUpSprite = new Animation(this.playerImages[3], 2, 1);
                                this.aimUpSprite.looping = false;
                                this.aimUpSprite.move(this.playerSprite.posX, this.playerSprite.posY - 2);
                            }
                        }

                        // playerAction 3 is also what updateClimb reads to move up, so UP moves a
                        // climber as well as aiming.
                        this.playerAction = 3;
                        this.playerDir = 3;
                    }
                    break;
                case Canvas.LEFT:
                    // Turning clears both pose sprites, so crouch and aim-up are rebuilt on the
                    // next DOWN or UP.
                    if (this.crouchSprite != null || this.aimUpSprite != null) {
                        this.crouchSprite = null;
                        this.aimUpSprite = null;
                    }

                    this.playerAction = -1;
                    this.playerDir = -1;
                    this.facing = -1;
                    break;
                case Canvas.RIGHT:
                    if (this.crouchSprite != null || this.aimUpSprite != null) {
                        this.crouchSprite = null;
                        this.aimUpSprite = null;
                    }

                    this.playerAction = 1;
                    this.playerDir = 1;
                    this.facing = 1;
                    break;
                case Canvas.DOWN:
                    if (this.subState == 20) {
                        if (this.mode == 30) {
                            // On a type 2 tile, DOWN starts the climb down from the player's
                            // position.
                            if (this.atLadderTop) {
                                this.climbSprite = new Animation(this.playerImages[2], 2, 1);
                                this.climbSprite.looping = true;
                                this.climbSprite.setLoopStart(0);
                                this.climbSprite.setPosition(this.playerSprite.posX, this.playerSprite.posY);
                                this.atLadderTop = false;
                                this.mode = 32;
                            } else if (this.crouchSprite == null) {
                                // Above y 60 the crouch sprite uses image 7 at the player's
                                // height. Lower down it uses image 1, 12 px below the player.
                                if (this.playerSprite.posY < 60) {
                                    this.crouchSprite = new Animation(this.playerImages[7], 2, 1);
                                    this.crouchSprite.looping = false;
                                    this.crouchSprite.move(this.playerSprite.posX, this.playerSprite.posY);
                                }
                                else {
                                    this.crouchSprite = new Animation(this.playerImages[1], 2, 1);
                                    this.crouchSprite.looping = false;
                                    this.crouchSprite.move(this.playerSprite.posX, this.playerSprite.posY + 12);
                                }
                            }
                        }

                        // playerAction -3 also moves a climber down in updateClimb.
                        this.playerAction = -3;
                        this.playerDir = -3;
                    }
                    break;
                case Canvas.FIRE:
                    // keyPressed maps key -22 to FIRE, so that key sets this flag before the pause
                    // check below.
                    this.fireHeld = true;
                    break;
                default:
                    break;
            }

            if (keyCode == -21 || keyCode == 21) {
                this.screen = 15;
                return;
            }

            // Pause hands the screen to ChargeCanvas with stage 2; run repaints the manager
            // instead of ticking while ChargeCanvas.active is set.
            if (keyCode == -22 || keyCode == 22) {
                this.screen = 16;
                this.manager.stage = 2;
                this.manager.show();
                return;
            }
        }

    }

    /**
     * Hiding the canvas during play switches to the pause screen.
     */
    public final void hideNotify() {
        if (this.screen == 12) {
            this.screen = 16;
        }

    }

    /**
     * Handles every key press: shows the ChargeCanvas prompt with stage 0 when the level is not
     * below manager.credits (with credits 1 only level 0 passes), translates the key, passes it to
     * handleKey, then handles the bomb key '1'.
     */
    public final void keyPressed(int keyCode) {
        if (this.level > this.manager.credits - 1) {
            this.manager.show();
            this.manager.stage = 0;
        }

        int action = 0;
        // keyCode -22 becomes game action Canvas.FIRE. keyCode -21 gets action 0 so it
        // moves nothing. In play, handleKey also reads these codes as pause and exit.
        if (keyCode == -22) {
            action = Canvas.FIRE;
        } else if (keyCode != -21) {
            action = this.getGameAction(keyCode);
        }

        this.handleKey(keyCode, action);
        // '1' throws a bomb. It needs bombs left, no bomb already flying, and the on-foot mode.
        // Only facing directions 1 and -1 throw, so nothing happens while aiming up or crouching.
        if (this.screen == 12 && keyCode == '1' && !this.bombFlying && this.bombCount > 0 && this.subState == 20 && this.mode == 30) {
            if (this.playerDir == 1) {
                // The bomb moves 5 px forward and 1 px up per step and explodes
                // once it is 33 px from the player, after about 7 steps.
                this.bombVelX = 5;
                this.bombVelY = -1;
                this.bombFlying = true;
                this.bombSprite = new Animation(this.explosionImages[0], 4, 1);
                this.bombSprite.looping = true;
                this.bombSprite.frame = 0;
                this.bombSprite.setPosition(this.playerSprite.posX, this.playerSprite.posY);
                this.bombEffect = new Effect(this.bombSprite, this.bombVelX, this.bombVelY);
                // The bomb is counted only once it is thrown.
                --this.bombCount;
                return;
            }
            // The left throw mirrors the right one with -5 px per step.
            if (this.playerDir == -1) {
                this.bombVelX = -5;
                this.bombVelY = -1;
                this.bombFlying = true;
                this.bombSprite = new Animation(this.explosionImages[0], 4, 1);
                this.bombSprite.looping = true;
                this.bombSprite.frame = 0;
                this.bombSprite.setPosition(this.playerSprite.posX, this.playerSprite.posY);
                this.bombEffect = new Effect(this.bombSprite, this.bombVelX, this.bombVelY);
                --this.bombCount;
            }
        }

    }

    /**
     * Ends an upward climb: when the climb sprite overlaps a 16×2 strip 5 px above the top of a
     * visible type 2 tile, the walking sprite is placed 30 px above that tile's top. For row 4 the
     * strip is at y 59 and the player lands at y 34.
     */
    private void checkClimbTop() {
        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                if (this.viewX - 25 <= col * 16 && col * 16 <= this.viewX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.collisionLayer[row][col] > 0 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, col * 16, row * 16 - 5, 16, 2)) {
                    if (this.collisionLayer[row][col] == 2) {
                        this.playerSprite.setPosition(this.climbSprite.posX, row * 16 - 30);
                        this.playerSprite.looping = true;
                        this.playerDir = 1;
                        this.playerAction = 0;
                        this.mode = 30;
                    }
                }
            }
        }

    }

    /**
     * Ends a downward climb: touching the 2 px strip just below a visible type 1 tile puts the
     * walking sprite back at the fixed y 98.
     */
    private void checkClimbBottom() {
        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                if (this.viewX - 25 <= col * 16 && col * 16 <= this.viewX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.collisionLayer[row][col] > 0 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, col * 16, row * 16 + 16, 16, 2)) {
                    if (this.collisionLayer[row][col] == 1) {
                        this.playerSprite.setPosition(this.climbSprite.posX, 98);
                        this.playerSprite.looping = true;
                        this.playerDir = 1;
                        this.playerAction = 0;
                        this.mode = 30;
                    }
                }
            }
        }

    }

    /**
     * Pushes the jump sprite out of visible walls; updateGame calls it before updateJump moves the
     * jump in the same tick.
     */
    private void checkJumpWalls() {
        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                // Type-3 tiles are walls. In mode 31 the jump sprite is pushed 40 px back to
                // the side it came from.
                if (this.viewX - 25 <= col * 16 && col * 16 <= this.viewX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.collisionLayer[row][col] > 0 && this.collisionLayer[row][col] == 3) {
                    if (this.playerDir == 1) {
                        if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, col * 16, row * 16, 16, 16) && this.jumpSprite.posX + this.jumpSprite.frameWidth > col * 16) {
                            this.jumpSprite.posX = col * 16 - 40;
                        }
                    } else if (this.playerDir == -1 && rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, col * 16, row * 16, 16, 16) && this.jumpSprite.posX < col * 16 + 16) {
                        this.jumpSprite.posX = col * 16 + 40;
                    }
                }
            }
        }

    }

    /**
     * Updates the climb flags and wall stops for the walking player from visible collision tiles.
     * The climb tests use a 5 px strip at the player's x + 10. A break leaves only the current
     * row, and later tiles of other types can clear atLadderFoot again, so the result depends on
     * scan order.
     */
    private void checkTileCollisions() {
        for (int row = this.mapStartRow; row < this.mapRows; ++row) {
            for (int col = this.mapStartCol; col < this.mapCols; ++col) {
                if (this.viewX - 25 <= col * 16 && col * 16 <= this.viewX + 128 && this.viewY - 20 <= row * 16 && row * 16 <= this.viewY + 150 && this.collisionLayer[row][col] > 0) {
                    if (this.level != 2) {
                        if (this.collisionLayer[row][col] == 1) {
                            if (rectOverlap(this.playerSprite.posX + 10, this.playerSprite.posY, 5, this.playerSprite.frameHeight, col * 16 + 10, row * 16, 8, 16)) {
                                this.atLadderFoot = true;
                                break;
                            }
                        } else {
                            this.atLadderFoot = false;
                        }
                    } else if (this.collisionLayer[row][col] == 1) {
                        if (rectOverlap(this.playerSprite.posX + 10, this.playerSprite.posY, 5, this.playerSprite.frameHeight, col * 16 + 10, row * 16, 8, 16)) {
                            this.atLadderFoot = true;
                            break;
                        }
                    } else {
                        this.atLadderFoot = false;
                    }

                    if (this.collisionLayer[row][col] == 2) {
                        if (this.level != 2) {
                            if (rectOverlap(this.playerSprite.posX + 10, this.playerSprite.posY, 5, this.playerSprite.frameHeight, col * 16 + 15, row * 16, 8, 16)) {
                                atLadderTop = true;
                                break;
                            }
                            atLadderTop = false;
                        } else {
                            if (rectOverlap(this.playerSprite.posX + 10, this.playerSprite.posY, 5, this.playerSprite.frameHeight, col * 16 + 15, row * 16, 8, 16)) {
                                atLadderTop = true;
                                break;
                            }
                            atLadderTop = false;
                        }
                    } else if (this.collisionLayer[row][col] == 3) {
                        if (this.playerDir == 1) {
                            if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, col * 16, row * 16, 8, 16)) {
                                // Zeroing the offsets cancels the step set by updatePlayerWalk
                                // earlier in the same tick; the wall box is the tile's left half
                                // when walking right and its right part when walking left.
                                this.scrollDx = 0;
                                this.scrollDy = 0;
                                this.atLadderFoot = false;
                                this.atLadderTop = false;
                                break;
                            }
                        } else if (this.playerDir == -1 && rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, col * 16 + 12, row * 16, 8, 16)) {
                            this.scrollDx = 0;
                            this.scrollDy = 0;
                            this.atLadderFoot = false;
                            this.atLadderTop = false;
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets scrollDy to -2 for playerAction 3 or 2 for -3 and then tests for the end of the climb;
     * any other action holds still. scrollDx is always 0 while climbing.
     */
    private void updateClimb() {
        if (this.playerAction == 3) {
            this.scrollDy = -2;
            this.checkClimbTop();
        } else if (this.playerAction == -3) {
            this.scrollDy = 2;
            this.checkClimbBottom();
        } else {
            this.scrollDy = 0;
        }

        this.scrollDx = 0;
    }

    private void updateJump() {
        if (this.playerDir == 1) {
            // Mode 31 moves the jump sprite 4 px per tick and scrolls the view 4 px once it is
            // past the view's middle. A full animation cycle ends the mode and puts the player
            // back at respawnY.
            this.scrollDx = 4;
            // On the jump animation's frame 0 the vertical offset becomes -8.
            if (this.jumpSprite.frame == 0) {
                this.scrollDy = -8;
            }

            // Near the right end of the map the jump moves without scrolling.
            if (this.jumpSprite.posX >= this.mapWidth - 64) {
                this.scrollDx = 4;
            } else if (this.jumpSprite.posX >= -this.scrollX + 64) {
                this.scrollDx = 4;
                this.scrollX -= 4;
                // The scroll stops at the map's right end: for mapWidth 1280, scrollX never goes
                // below -1152.
                if (-this.scrollX > this.mapWidth - 128) {
                    this.scrollX = -(this.mapWidth - 128);
                }
            }

            // Within 30 px of the map's right end the jump stops moving sideways.
            if (this.jumpSprite.posX >= this.mapWidth - 30) {
                this.playerAction = 0;
                this.scrollDx = 0;
            }
        } else if (this.playerDir == -1) {
            this.scrollDx = -4;
            if (this.jumpSprite.frame == 0) {
                this.scrollDy = -8;
            }

            if (this.jumpSprite.posX <= -this.scrollX + 64) {
                this.scrollDx = -4;
                this.scrollX += 4;
                if (this.scrollX > 0) {
                    this.scrollX = 0;
                }
            } else if (this.jumpSprite.posX <= 64) {
                this.scrollDx = -4;
            }

            if (this.jumpSprite.posX <= 1) {
                this.playerAction = 0;
                this.scrollDx = 0;
            }
        }

        // The jump ends when frame equals frameCount: the walking sprite takes the jump's x and
        // respawnY, and jumpSprite is dropped.
        if (this.jumpSprite.frame == this.jumpSprite.frameCount) {
            this.jumpSprite.looping = false;
            this.scrollDx = 0;
            this.scrollDy = 0;
            this.playerSprite.looping = true;
            this.playerSprite.setPosition(this.jumpSprite.posX, this.respawnY);
            this.jumpSprite = null;
            this.mode = 30;
        }

    }

    /**
     * Sets scrollDx to 4 or -4 for the walking draw calls and scrolls the view 5 px per tick once
     * the player passes viewX + 30 going right, or is at or left of viewX + 64 going left, clamped
     * to the map. Up and down hold still.
     */
    private void updatePlayerWalk() {
        if (this.playerAction == 1) {
            // While on foot above y 60, walking snaps the player to y 50.
            if (this.mode == 30 && this.playerSprite.posY < 60) {
                playerSprite.posY = 50;
            }
            if (this.playerSprite.posX < -this.scrollX + 64) {
                this.scrollDx = 4;
            }

            if (this.playerSprite.posX >= this.mapWidth - 64) {
                this.scrollDx = 4;
            } else if (this.playerSprite.posX >= -this.scrollX + 30) {
                this.scrollDx = 4;
                this.scrollX -= 5;
                // For mapWidth 1920 scrollX stops at -1792, showing the last 128 px of the map.
                if (-this.scrollX > this.mapWidth - 128) {
                    this.scrollX = -(this.mapWidth - 128);
                }
            }

            // Within 30 px of the right end, walking stops.
            if (this.playerSprite.posX >= this.mapWidth - 30) {
                this.playerAction = 0;
                this.scrollDx = 0;
            }
            scrollDy = 0;
        } else if (this.playerAction == -1) {
            if (this.mode == 30 && this.playerSprite.posY < 60) {
                playerSprite.posY = 50;
            }

            if (this.playerSprite.posX > -this.scrollX + 64) {
                this.scrollDx = -4;
            }

            if (this.playerSprite.posX <= -this.scrollX + 64) {
                this.scrollDx = -4;
                this.scrollX += 5;
                if (this.scrollX > 0) {
                    this.scrollX = 0;
                }
            } else if (this.playerSprite.posX <= 64) {
                this.scrollDx = -4;
            }

            // Walking left stops at x 1 or less.
            if (this.playerSprite.posX <= 1) {
                this.playerAction = 0;
                this.scrollDx = 0;
            }
            scrollDy = 0;
        }
        else if (this.playerAction == -3) {
            this.scrollDy = 0;
            this.scrollDx = 0;

        } else if (this.playerAction == 3) {
            this.scrollDy = 0;
            this.scrollDx = 0;
        }

    }

    /**
     * Each in-range enemy tries to fire every tick. Each attempt raises the shared enemyCounter,
     * only counts 1 to 9 (below maxEffects 10) make a shot, and at 50 it wraps to 0, so the
     * enemies together fire 9 shots in every 50 attempts.
     */
    private void updateEnemyShots() {
        for (int i = 0; i < 5; ++i) {
            if (this.enemyInRange[i]) {
                ++this.enemyTimer[i];
                if (this.enemyTimer[i] == 1) {
                    ++this.enemyCounter;
                    int[] shot;
                    if (this.enemyCounter < this.maxEffects) {
                        if (this.enemyDirection[i] == -1) {
                            // Left-facing shots start 2 px in from the enemy's left and
                            // right-facing ones 20 px in, both 7 px down.
                            shot = new int[]{this.enemySprites[i].posX + 2, this.enemySprites[i].posY + 7, this.enemyDirection[i]};
                            this.effectLists[0].addElement(shot);
                        } else if (this.enemyDirection[i] == 1) {
                            shot = new int[]{this.enemySprites[i].posX + 20, this.enemySprites[i].posY + 7, this.enemyDirection[i]};
                            this.effectLists[0].addElement(shot);
                        }
                    }

                    if (this.enemyCounter >= 50) {
                        this.enemyCounter = 0;
                    }

                    this.enemyTimer[i] = 0;
                }
            }
        }

    }

    /**
     * Each in-range bridge fires under the same 9-in-50 throttle as enemies, using bridgeCounter;
     * bridgeStep records whether the attempt fired, for its image.
     */
    private void updateBridgeShots() {
        for (int i = 0; i < 2; ++i) {
            if (this.bridgeInRange[i]) {
                ++this.bridgeTimer[i];
                if (this.bridgeTimer[i] == 1) {
                    ++this.bridgeCounter;
                    int[] shot;
                    if (this.bridgeCounter < this.maxEffects) {
                        this.bridgeStep[i] = true;
                        // Slot 2 starts at bridgeFrame[i], which initLevel sets to 1. It acts only
                        // as the alive flag, and moveBridgeShots removes the shot when it
                        // becomes 0.
                        shot = new int[]{this.bridgeX[this.level][i], this.bridgeY + 5, this.bridgeFrame[i]};
                        this.effectLists[1].addElement(shot);
                    } else {
                        this.bridgeStep[i] = false;
                    }

                    if (this.bridgeCounter >= 50) {
                        this.bridgeCounter = 0;
                    }

                    this.bridgeTimer[i] = 0;
                }
            }
        }

    }

    /**
     * In-range traps fire under the same throttle with trapCounter. A trap with state -1 fires
     * from 2 px above its top and one with state 1 from 12 px below it.
     */
    private void updateTrapShots() {
        for (int i = 0; i < 2; ++i) {
            if (this.trapInRange[i]) {
                ++this.trapTimer[i];
                if (this.trapTimer[i] == 1) {
                    ++this.trapCounter;
                    int[] shot;
                    if (this.trapCounter < this.maxEffects) {
                        if (this.trapState[i] == -1) {
                            // Slot 3 (trapFrame, 1) is the alive flag read by moveTrapShots.
                            // Slot 2 keeps the side and decides the fall direction.
                            shot = new int[]{this.trapX[this.level][i], this.trapY - 2, this.trapState[i], this.trapFrame[i]};
                            this.effectLists[2].addElement(shot);
                        } else if (this.trapState[i] == 1) {
                            shot = new int[]{this.trapX[this.level][i], this.trapY + 12, this.trapState[i], this.trapFrame[i]};
                            this.effectLists[2].addElement(shot);
                        }
                    }

                    if (this.trapCounter >= 50) {
                        this.trapCounter = 0;
                    }

                    this.trapTimer[i] = 0;
                }
            }
        }

    }

    /**
     * Runs only while topBossActive, which updateTopBossRange sets near the end of each tick. One
     * full cycle is 30 counts of 5 ticks, 150 ticks in all.
     */
    private void updateTopBossShots() {
        if (this.topBossActive) {
            ++this.topBossTimer;
            int[] shot;
            // topBossShotCount advances every 5 ticks. Counts 1 to 19 also add an aimed shell to
            // list 4, counts 1 to 22 drop a ball into list 5, and 30 restarts the cycle. At counts
            // 23 to 30 the top boss is silent.
            if (this.topBossTimer == 5) {
                ++this.topBossShotCount;
                if (this.topBossShotCount < 20) {
                    // The aim is refreshed only in mode 30. Otherwise the previous topBossShotDir
                    // is reused.
                    if (this.mode == 30) {
                        if (this.playerSprite.posX > this.boss2X + 50) {
                            this.topBossShotDir = 1;
                        } else {
                            this.topBossShotDir = -1;
                        }
                    }

                    shot = new int[]{this.boss2X + 50, this.boss2Y, this.topBossShotKind, this.topBossShotDir};
                    this.effectLists[4].addElement(shot);
                    this.bossShotFlag = true;
                }

                // bossShotFlag is true while the cycle is still dropping balls and false in the
                // silent part.
                if (this.topBossShotCount < 23) {
                    shot = new int[]{this.boss2X + 50, this.boss2Y, this.topBossShotKind};
                    this.effectLists[5].addElement(shot);
                    this.bossShotFlag = true;
                } else {
                    this.bossShotFlag = false;
                }

                if (this.topBossShotCount >= 30) {
                    this.topBossShotCount = 0;
                }

                this.topBossTimer = 0;
            }
        }

    }

    /**
     * Runs while the ground boss is in range. Every 10 ticks bossShotCount advances; counts 1 to
     * 19 fire a shell from 20 px right and 10 px below the boss's corner, but only in mode 30, and
     * 30 restarts the 300-tick cycle.
     */
    private void updateBossShots() {
        if (this.bossActive) {

            ++this.bossTimer;
            int[] shot;
            if (this.bossTimer == 10) {
                ++this.bossShotCount;
                if (this.bossShotCount < 20 && this.mode == 30) {
                    // While crouching, the crouch sprite is the target. bossShotDir 1 is used when
                    // the boss is above the target and makes the shell drift down.
                    if (this.playerDir == -3) {
                        if (this.bossY < this.crouchSprite.posY) {
                            this.bossShotDir = 1;
                        } else {
                            this.bossShotDir = -1;
                        }
                    } else if (this.bossY < this.playerSprite.posY) {
                        this.bossShotDir = 1;
                    } else {
                        this.bossShotDir = -1;
                    }

                    shot = new int[]{this.bossX + 20, this.bossY + 10, this.bossShotKind, this.bossShotDir};
                    this.effectLists[3].addElement(shot);
                }

                if (this.bossShotCount >= 30) {
                    this.bossShotCount = 0;
                }

                this.bossTimer = 0;
            }
        }

    }

    /**
     * While fire is held a bullet spawns on every second tick: the timer goes 1, 2, spawns and
     * resets. Climbing (mode 32) produces no bullets but still resets the timer.
     */
    private void updateBulletSpawn() {
        if (this.fireHeld) {
            ++this.bulletTimer;
            if (this.bulletTimer == 2) {
                int[] shot;
                if (this.mode != 32) {
                    if (this.playerDir == -3) {

                        // While crouching high (above y 60) the bullet gets direction -3 and moves
                        // diagonally down. Low down it uses facing and moves level.
                        if (this.playerSprite.posY < 60) {
                            if (this.facing == 1) {
                                shot = new int[]{this.playerSprite.posX, this.playerSprite.posY - 2, this.playerDir, this.bulletSpeed};
                                this.bullets.addElement(shot);
                            } else if (this.facing == -1) {
                                shot = new int[]{this.playerSprite.posX, this.playerSprite.posY + 12, this.playerDir, this.bulletSpeed};
                                this.bullets.addElement(shot);
                            }
                        } else {
                            shot = new int[]{this.playerSprite.posX, this.playerSprite.posY + 14, this.facing, this.bulletSpeed};
                            this.bullets.addElement(shot);
                        }

                    } else if (this.mode == 30) {
                        // Standing bullets start 10 px right of the sprite's x when facing right
                        // and 6 px below its top, and travel in playerDir, so 3 shoots upward.
                        shot = new int[]{this.playerSprite.posX + (this.facing == 1 ? 10 : 0), this.playerSprite.posY + 6, this.playerDir, this.bulletSpeed};
                        this.bullets.addElement(shot);
                    } else if (this.mode == 31) {
                        // While jumping, the bullet starts 8 px right and 10 px down inside the
                        // jump sprite.
                        shot = new int[]{this.jumpSprite.posX + 8, this.jumpSprite.posY + 10, this.playerDir, this.bulletSpeed};
                        this.bullets.addElement(shot);
                    }
                }

                this.bulletTimer = 0;
            }
        }

    }

    private void updateBlastBossHit() {
        if (this.bossX < -this.scrollX + 128 && this.bossX > -this.scrollX && rectOverlap(blastEffect.sprite.posX, blastEffect.sprite.posY, blastEffect.sprite.frameWidth, blastEffect.sprite.frameHeight, bossX, bossY, 64, 44)) {
            // Each tick the blast overlaps the on-screen boss adds 30. The counts go 30, 60, 90,
            // so the explosion chain starts on the third tick. Bullets add 1 each to the same
            // counter in updateBossBulletHit.
            bossHitCount += 30;
            if (bossHitCount > 60) {
                bossExplosionActive = true;
                bossExplosionLimit = 4;
                bossExplosionSprite = new Animation(explosionImages[1], 4, 1);
                bossExplosionSprite.looping = true;
                bossExplosionSprite.setPosition(bossX, bossY);
                bossExplosionEffect = new Effect(bossExplosionSprite, 0, 0);
                // The heal pickup appears at the boss only if none is already showing.
                if (!healActive) {
                    healActive = true;
                    healX = bossX;
                }
                bossHitCount = 0;
            }
        }
    }

    /**
     * Blast on enemy: each living enemy overlapping the blast explodes and moves 800 px right; if
     * that passes the map end it is parked at (-50, -50) and marked dead. On level 0 an enemy hit
     * at x 1000 goes to 1800, past 1280, and is removed, while one at 300 moves to 1100.
     */
    private void updateEnemyHits() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemyAlive[i] && rectOverlap(blastEffect.sprite.posX, blastEffect.sprite.posY, blastEffect.sprite.frameWidth, blastEffect.sprite.frameHeight, enemySprites[i].posX, enemySprites[i].posY, enemySprites[i].frameWidth, enemySprites[i].frameHeight)) {
                this.effectActive = true;
                this.effectLimit = 4;
                this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                this.hitSprite.looping = true;
                this.hitSprite.setPosition(this.enemySprites[i].posX, this.enemySprites[i].posY);
                this.hitEffect = new Effect(this.hitSprite, 0, 0);
                this.enemySprites[i].setPosition(this.enemySprites[i].posX + 800, this.enemySprites[i].posY);
                this.enemies[i].speed = -2;
                this.enemyDirection[i] = -1;
                if (this.enemySprites[i].posX > this.mapWidth) {
                    this.enemySprites[i].setPosition(-50, -50);
                    this.enemyAlive[i] = false;
                    this.enemies[i].speed = 0;
                }
            }
        }

    }

    /**
     * Blast on bridge: a visible bridge touched by the blast explodes and moves 341 px ahead, e.g.
     * 192 to 533. Bridge 0 first drops a bomb pickup at its old position, unless one is showing.
     */
    private void updateBridgeHits() {
        for (int i = 0; i < 2; ++i) {
            if (this.bridgeX[this.level][i] < -this.scrollX + 128 && this.bridgeX[this.level][i] > -this.scrollX && rectOverlap(blastEffect.sprite.posX, blastEffect.sprite.posY, blastEffect.sprite.frameWidth, blastEffect.sprite.frameHeight, bridgeX[level][i], bridgeY, 41, 23)) {
                if (i == 0 && !bombEatActive) {
                    bombEatActive = true;
                    bombEatX = bridgeX[this.level][0];
                }
                this.effectActive = true;
                this.effectLimit = 4;
                this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                this.hitSprite.looping = true;
                this.hitSprite.setPosition(this.bridgeX[this.level][i], this.bridgeY);
                this.hitEffect = new Effect(this.hitSprite, 0, 0);
                this.bridgeX[this.level][i] += 341;
                if (this.bridgeX[this.level][i] > this.mapWidth) {
                    this.trapState[i] = 0;
                }
            }
        }

    }

    /**
     * Blast on trap: a visible trap touched by the blast explodes and moves 208 px ahead; past the
     * map end it is parked at -50, where updateTrapTimers no longer advances it.
     */
    private void updateTrapHits() {
        for (int i = 0; i < 2; ++i) {
            if (this.trapX[this.level][i] < -this.scrollX + 128 && this.trapX[this.level][i] > -this.scrollX && rectOverlap(blastEffect.sprite.posX, blastEffect.sprite.posY, blastEffect.sprite.frameWidth, blastEffect.sprite.frameHeight, trapX[level][i], trapY, 21, 31)) {
                this.effectActive = true;
                this.effectLimit = 4;
                this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                this.hitSprite.looping = true;
                this.hitSprite.setPosition(this.trapX[this.level][i], this.trapY);
                this.hitEffect = new Effect(this.hitSprite, 0, 0);
                this.trapX[this.level][i] += 208;
                if (this.trapX[this.level][i] > this.mapWidth) {
                    this.trapX[this.level][i] = -50;
                }
            }
        }

    }

    /**
     * The four hit checks all use the blast's current sprite, so one blast can damage the boss,
     * enemies, bridges and traps on the same tick, and again on later ticks while it lasts.
     */
    private void updateBlast() {
        if (this.blastActive) {
            this.updateBlastBossHit();
            this.updateEnemyHits();
            this.updateBridgeHits();
            this.updateTrapHits();
            // The blast lasts until its animation reaches frame frameCount - 1. blastEffect must
            // stay non-null while blastActive is true, because every check above and the shot
            // updates read its sprite.
            if (this.blastEffect.sprite.frame == this.blastEffect.sprite.frameCount - 1) {
                this.blastActive = false;
                this.blastEffect = null;
                this.blastSprite = null;
            }
        }

    }

    private void updateBombHit() {
        // the thrown bomb explodes once it is 33 pixels away from the player
        if (this.bombFlying && (this.bombEffect.sprite.posX > this.playerSprite.posX + 33 || this.bombEffect.sprite.posX < this.playerSprite.posX - 33)) {
            // updateBlast runs right after this in the same tick, so the blast can hit on the
            // tick it appears.
            this.blastSprite = new Animation(this.explosionImages[1], 4, 1);
            this.blastSprite.looping = true;
            this.blastSprite.frame = 0;
            this.blastSprite.setPosition(this.bombEffect.sprite.posX, this.bombEffect.sprite.posY);
            this.blastEffect = new Effect(this.blastSprite, 0, 0);
            this.bombFlying = false;
            this.blastActive = true;
            this.bombEffect = null;
            this.bombSprite = null;
        }

    }

    /**
     * One play tick. While alive it ends the hit flash, checks for death, resolves the bomb and
     * blast, moves the player by mode, spawns fire, moves every projectile, updates enemies,
     * bridges, traps and bosses, and advances explosions. Range flags are refreshed near the end,
     * so spawning uses the previous tick's ranges.
     */
    private void updateGame() {
        if (this.subState == 20) {
            if (this.hitFlash) {
                this.hitTimer++;
            }
            // The flash lasts five ticks: hitTimer counts 1 to 5 while hitFlash is set.
            if (this.hitTimer >= 5) {
                this.hitFlash = false;
                this.hitTimer = 0;
            }
            ++this.frameCount;
            if (this.frameCount > 201) {
                this.frameCount = 0;
            }

            // Score 0 or less kills the player: the death animation starts where the player stood,
            // the walking sprite moves out of sight to x -100, and a life is lost.
            if (this.score <= 0) {
                this.subState = 21;
                this.deathSprite = new Animation(this.playerImages[6], 3, 1);
                this.deathSprite.looping = true;
                this.deathSprite.setPosition(this.playerSprite.posX, this.playerSprite.posY);
                this.savedPlayerX = this.playerSprite.posX;
                this.savedPlayerY = this.playerSprite.posY;
                this.playerSprite.setPosition(-100, this.playerSprite.posY);
                --this.lives;
            }

            this.updateBombHit();
            this.updateBlast();
            // For walking the step is set before the wall check, so a wall can cancel it; for
            // jumping the wall check runs first.
            if (this.mode == 30) {
                this.updatePlayerWalk();
                this.checkTileCollisions();
            } else if (this.mode == 31) {
                this.checkJumpWalls();
                this.updateJump();
            } else if (this.mode == 32) {
                this.updateClimb();
            }

            this.updateBulletSpawn();
            this.updateEnemyShots();
            this.updateBridgeShots();
            this.updateTrapShots();
            this.updateBossShots();
            this.updateTopBossShots();
            this.updateBullets();
            this.moveEnemyShots();
            this.moveBridgeShots();
            this.moveTrapShots();
            this.updateFlyingShots();
            this.updateShellsAndBalls();
            this.updateEnemyPatrol();
            this.updateBridgeTimers();
            this.updateTrapTimers();
            this.updateTopBossRange();
            this.updateBossRange();
            this.updateHitAnimation();
            this.updateBombAnimation();

        } else {
            if (this.subState == 21) {
                ++this.deathFrame;
                // With no lives left the failed screen opens and ChargeCanvas is shown with stage
                // 1.
                if (this.lives == 0) {
                    this.screen = 17;
                    this.manager.stage = 1;
                    this.manager.show();
                    return;
                }

                // Respawn waits for the death animation's last frame with tickCount 2, then
                // restores the saved position with score 100 and 4 bombs.
                if (this.deathSprite.frame == this.deathSprite.frameCount - 1 && this.deathSprite.tickCount == 2) {
                    this.playerSprite.setPosition(this.savedPlayerX, this.savedPlayerY);
                    this.deathFrame = 0;
                    this.score = 100;
                    this.bombCount = 4;
                    this.subState = 20;
                }
            }
        }

    }

    private void updateBombAnimation() {
        // Steps advance only when the explosion animation reaches its last frame. Each step shifts
        // it 20 px right, with a few 10 px dips, so one explosion walks across the boss. With
        // bossExplosionLimit 8 it travels 160 px in total.
        if (this.bossExplosionActive && this.bossExplosionSprite.frame == this.bossExplosionSprite.frameCount - 1) {
            ++this.bossExplosionStep;
            if (this.bossExplosionStep == 1) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY);
                if (this.bossExplosionStep == 8) {
                    this.boss2X = -200;
                }

            } else if (this.bossExplosionStep == 2) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY);
            } else if (this.bossExplosionStep == 3) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY);
            } else if (this.bossExplosionStep == 4) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY + 10);

            } else if (this.bossExplosionStep == 5) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY);

            } else if (this.bossExplosionStep == 6) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY - 10);
            } else if (this.bossExplosionStep == 7) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY);

            } else if (this.bossExplosionStep == 8) {
                this.bossExplosionSprite.setPosition(this.bossExplosionSprite.posX + 20, this.bossExplosionSprite.posY + 10);

            }

            // Reaching bossExplosionLimit ends the chain. A limit of 4 belongs to the ground boss
            // and hides it at x -200, and a limit of 8 belongs to the top boss and shows the
            // level-clear screen.
            if (this.bossExplosionStep == bossExplosionLimit) {
                if (this.bossExplosionStep == 4) {
                    this.bossX = -200;
                }
                if (this.bossExplosionStep == 8) {
                    this.screen = 11;
                }
                this.bossExplosionActive = false;
                this.bossExplosionSprite = null;
                this.bossExplosionStep = 0;
            }
        }

    }

    /**
     * Walks the hit explosion a little each time its animation reaches the last frame: +5 x, +5 y,
     * -5 x, then -5 x and -5 y. From (100, 50) it goes to (105, 50), (105, 55), (100, 55) and (95,
     * 50), and ends after step 4.
     */
    private void updateHitAnimation() {
        if (this.effectActive && this.hitSprite.frame == this.hitSprite.frameCount - 1) {
            ++this.effectStep;
            if (this.effectStep == 1) {
                this.hitSprite.setPosition(this.hitSprite.posX + 5, this.hitSprite.posY);
            } else if (this.effectStep == 2) {
                this.hitSprite.setPosition(this.hitSprite.posX, this.hitSprite.posY + 5);
            } else if (this.effectStep == 3) {
                this.hitSprite.setPosition(this.hitSprite.posX - 5, this.hitSprite.posY);
            } else if (this.effectStep == 4) {
                this.hitSprite.setPosition(this.hitSprite.posX - 5, this.hitSprite.posY - 5);
            }

            if (this.effectStep == effectLimit) {
                this.effectActive = false;
                this.hitSprite = null;
                this.effectStep = 0;
            }
        }

    }

    /**
     * Refreshes each bridge's in-range flag, strictly inside the view. A walking player who
     * touches a bridge destroys it as the blast does, moving it 341 px ahead, but no pickup drops.
     */
    private void updateBridgeTimers() {
        for (int i = 0; i < 2; ++i) {
            if (this.bridgeX[this.level][i] > -this.scrollX && this.bridgeX[this.level][i] < -this.scrollX + 128) {
                this.bridgeInRange[i] = true;
            } else {
                this.bridgeInRange[i] = false;
            }

            if (this.subState == 20 && this.mode == 30 && rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, this.bridgeX[this.level][i], this.bridgeY, 41, 23)) {
                this.effectActive = true;
                this.effectLimit = 4;
                this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                this.hitSprite.looping = true;
                this.hitSprite.setPosition(this.bridgeX[this.level][i], this.bridgeY);
                this.hitEffect = new Effect(this.hitSprite, 0, 0);
                this.bridgeX[this.level][i] += 341;
                if (this.bridgeX[this.level][i] > this.mapWidth) {
                    this.trapState[i] = 0;
                }
            }
        }

    }

    private void updateTrapTimers() {
        for (int i = 0; i < 2; ++i) {
            // The trap faces the player: -1 when the player is to its right, 1 otherwise.
            // moveTrapShots turns -1 into a shot falling to the right and 1 into one falling
            // to the left.
            if (this.playerSprite.posX > this.trapX[this.level][i]) {
                this.trapState[i] = -1;
            } else {
                this.trapState[i] = 1;
            }

            if (this.trapX[this.level][i] > -this.scrollX - 10 && this.trapX[this.level][i] < -this.scrollX + 128) {
                this.trapInRange[i] = true;
            } else {
                this.trapInRange[i] = false;
            }

            // A trap the player has passed by more than 100 px jumps 208 px ahead, so the same two
            // traps keep reappearing along the map. A trap parked at -50 stays there.
            if (this.trapX[this.level][i] != -50 && this.playerSprite.posX > this.trapX[this.level][i] + 100) {
                this.trapX[this.level][i] += 208;
            }

            // A walking player touching a trap explodes it and moves it 208 px ahead, with no
            // score change.
            if (this.subState == 20 && this.mode == 30 && rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, this.trapX[this.level][i], this.trapY, 21, 31)) {
                this.effectActive = true;
                this.effectLimit = 4;
                this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                this.hitSprite.looping = true;
                this.hitSprite.setPosition(this.trapX[this.level][i], this.trapY);
                this.hitEffect = new Effect(this.hitSprite, 0, 0);
                this.trapX[this.level][i] += 208;
            }
        }

    }

    /**
     * Turns living enemies at the view edges: one left of the view walks right at +2, one right of
     * it walks left at -2, and one within 20 px of the map end walks left. Then it updates the
     * range flag and handles contact with the walking player.
     */
    private void updateEnemyPatrol() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemyAlive[i]) {
                if (this.enemySprites[i].posX < -this.scrollX) {
                    this.enemyDirection[i] = 1;
                    this.enemies[i].speed = -this.enemySpeed;
                } else if (this.enemySprites[i].posX > -this.scrollX + 128) {
                    this.enemyDirection[i] = -1;
                    this.enemies[i].speed = this.enemySpeed;
                }

                if (this.enemySprites[i].posX > this.mapWidth - 20) {
                    this.enemyDirection[i] = -1;
                    this.enemies[i].speed = this.enemySpeed;
                }
            }

            // Parked enemies at x -50 never count as in range, because the view's left edge
            // -scrollX is never below 0.
            if (this.enemySprites[i].posX > -this.scrollX && this.enemySprites[i].posX < -this.scrollX + 128) {
                this.enemyInRange[i] = true;
                if (this.subState == 20 && this.mode == 30 && rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, this.enemySprites[i].posX, this.enemySprites[i].posY, this.enemySprites[i].frameWidth, this.enemySprites[i].frameHeight)) {
                    // Touching an enemy costs score only while crouching (playerDir -3). In every
                    // case the enemy explodes and moves to 333 px right of the player.
                    if (this.playerDir == -3) {
                        score -= 10;
                    }
                    this.effectActive = true;
                    this.effectLimit = 4;
                    this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                    this.hitSprite.looping = true;
                    this.hitSprite.setPosition(this.enemySprites[i].posX, this.enemySprites[i].posY);
                    this.hitEffect = new Effect(this.hitSprite, 0, 0);
                    // The enemy reappears 333 px ahead of the player walking left; past the map
                    // end it is parked and marked dead instead.
                    this.enemySprites[i].setPosition(this.playerSprite.posX + 333, this.enemySprites[i].posY);
                    this.enemies[i].speed = -2;
                    this.enemyDirection[i] = -1;
                    if (this.enemySprites[i].posX > this.mapWidth) {
                        this.enemySprites[i].setPosition(-50, -50);
                        this.enemyAlive[i] = false;
                        this.enemies[i].speed = 0;
                    }
                }
            }
        }

    }

    /**
     * The top boss counts as active from 50 px left of the view up to the view's right edge.
     */
    private void updateTopBossRange() {
        if (this.boss2X > -this.scrollX - 50 && this.boss2X < -this.scrollX + 128) {
            this.topBossActive = true;
        } else {
            this.topBossActive = false;
        }

    }

    /**
     * The ground boss fires only while its x is inside the view and more than 10 px from the right
     * edge. A walking player who touches it is stopped.
     */
    private void updateBossRange() {
        if (this.bossX > -this.scrollX && this.bossX < -this.scrollX + 128 - 10) {
            this.bossActive = true;
        } else {
            this.bossActive = false;
        }

        if (this.bossX > -this.scrollX && this.bossX < -this.scrollX + 128 && this.subState == 20 && this.mode == 30 && rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, this.bossX, this.bossY, 64, 44)) {
            this.playerAction = 0;
            this.scrollDx = 0;
        }

    }

    /**
     * Moves each enemy shot 15 px per tick in its direction and removes it when it leaves the view
     * (with a 25 px margin left and top), hits the player, or touches the blast. A hit costs 1
     * score and starts the blood flash at the shot.
     */
    private void moveEnemyShots() {
        for (int i = 0; i < this.effectLists[0].size(); ++i) {
            int[] shot = (int[]) this.effectLists[0].elementAt(i);
            if (shot[2] == -1) {
                shot[0] -= 15;
            } else if (shot[2] == 1) {
                shot[0] += 15;
            }

            if (-this.scrollX - 25 < shot[0] && shot[0] < -this.scrollX + 128 && -this.scrollY - 25 < shot[1] && shot[1] <= -this.scrollY + 150) {
                if (this.subState == 20) {
                    if (this.mode == 30) {
                        // While crouching, red shots cannot reach the player at all. While aiming
                        // up, only the aim-up sprite can be hit.
                        if (this.playerDir != -3) {
                            if (this.playerDir == 3) {
                                if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                    --this.score;
                                    shot[2] = 0;
                                    this.hitFlash = true;
                                    this.hitX = shot[0] - 4;
                                    this.hitY = shot[1];
                                }
                            } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                --this.score;
                                shot[2] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        }
                    } else if (this.mode == 31) {
                        if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                            --this.score;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                        --this.score;
                        shot[2] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                }
            } else {
                shot[2] = 0;
            }

            // A live shot touching the blast is destroyed, so the blast also clears shots it
            // covers.
            if (shot[2] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, shot[0], shot[1], 11, 11)) {
                shot[2] = 0;
            }

            if (shot[2] == 0) {
                // Decrementing i keeps the next element from being skipped after the removal
                // shifts the list.
                this.effectLists[0].removeElementAt(i--);
            } else if (shot[2] == -1) {
                this.effectLists[0].setElementAt(shot, i);
            }
        }

    }

    /**
     * Bridge shots move 15 px left every tick with the same view, player and blast tests as enemy
     * shots, except that the crouch and aim-up sprites can be hit in their poses.
     */
    private void moveBridgeShots() {
        for (int i = 0; i < this.effectLists[1].size(); ++i) {
            int[] shot = (int[]) this.effectLists[1].elementAt(i);
            shot[0] -= 15;
            if (-this.scrollX - 25 < shot[0] && shot[0] < -this.scrollX + 128 && -this.scrollY - 25 < shot[1] && shot[1] <= -this.scrollY + 150) {
                if (this.subState == 20) {
                    if (this.mode == 30) {
                        if (this.playerDir == -3) {
                            // crouchSprite and aimUpSprite are only read while playerDir is -3 or
                            // 3. handleKey creates them together with those directions, and LEFT
                            // and RIGHT clear them.
                            if (rectOverlap(this.crouchSprite.posX, this.crouchSprite.posY, this.crouchSprite.frameWidth, this.crouchSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                --this.score;
                                shot[2] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (this.playerDir == 3) {
                            if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                --this.score;
                                shot[2] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                            --this.score;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 31) {
                        if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                            --this.score;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                        --this.score;
                        shot[2] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                }
            } else {
                shot[2] = 0;
            }

            if (shot[2] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, shot[0], shot[1], 11, 11)) {
                shot[2] = 0;
            }

            if (shot[2] == 0) {
                this.effectLists[1].removeElementAt(i--);
            } else if (shot[2] == 1) {
                this.effectLists[1].setElementAt(shot, i);
            }
        }

    }

    /**
     * Trap shots fall diagonally, 15 px down and 15 px sideways per tick, to the left for side 1
     * and to the right for side -1; slot 3 is their alive flag.
     */
    private void moveTrapShots() {
        for (int i = 0; i < this.effectLists[2].size(); ++i) {
            int[] shot = (int[]) this.effectLists[2].elementAt(i);
            if (shot[2] == 1) {
                shot[0] -= 15;
                shot[1] += 15;
            } else if (shot[2] == -1) {
                shot[0] += 15;
                shot[1] += 15;
            }

            if (-this.scrollX - 25 < shot[0] && shot[0] < -this.scrollX + 128 && -this.scrollY - 25 < shot[1] && shot[1] <= -this.scrollY + 150) {
                if (this.subState == 20) {
                    if (this.mode == 30) {
                        if (this.playerDir == -3) {
                            if (rectOverlap(this.crouchSprite.posX, this.crouchSprite.posY, this.crouchSprite.frameWidth, this.crouchSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                --this.score;
                                shot[3] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (this.playerDir == 3) {
                            if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                                --this.score;
                                shot[3] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                            --this.score;
                            shot[3] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 31) {
                        if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                            --this.score;
                            shot[3] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, shot[0], shot[1], 11, 11)) {
                        --this.score;
                        shot[3] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                }
            } else {
                shot[3] = 0;
            }

            if (shot[3] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, shot[0], shot[1], 11, 11)) {
                shot[3] = 0;
            }

            if (shot[3] == 0) {
                this.effectLists[2].removeElementAt(i--);
            } else if (shot[3] == 1) {
                this.effectLists[2].setElementAt(shot, i);
            }
        }

    }

    /**
     * Ground boss shells move 15 px left per tick, drifting 2 px down for direction 1 or rising 5
     * px for -1, and cost 30 score on a hit. The player test uses the 13 px shell size and the
     * blast test 11 px.
     */
    private void updateFlyingShots() {
        for (int i = 0; i < this.effectLists[3].size(); ++i) {
            int[] shot;
            shot = (int[]) this.effectLists[3].elementAt(i);
            if (shot[3] == 1) {
                shot[0] -= 15;
                shot[1] += 2;
            } else if (shot[3] == -1) {
                shot[0] -= 15;
                shot[1] -= 5;
            }

            if (-this.scrollX - 25 < shot[0] && shot[0] < -this.scrollX + 128 && -this.scrollY - 25 < shot[1] && shot[1] <= -this.scrollY + 150) {
                if (this.subState == 20) {
                    if (this.mode == 30) {
                        if (this.playerDir == -3) {
                            if (rectOverlap(this.crouchSprite.posX, this.crouchSprite.posY, this.crouchSprite.frameWidth, this.crouchSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                                this.score -= 30;
                                shot[2] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (this.playerDir == 3) {
                            if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                                this.score -= 30;
                                shot[2] = 0;
                                this.hitFlash = true;
                                this.hitX = shot[0] - 4;
                                this.hitY = shot[1];
                            }
                        } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                            this.score -= 30;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 31) {
                        if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                            this.score -= 30;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                        this.score -= 30;
                        shot[2] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                }
            } else {
                shot[2] = 0;
            }

            if (shot[2] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, shot[0], shot[1], 11, 11)) {
                shot[2] = 0;
            }

            if (shot[2] == 0) {
                this.effectLists[3].removeElementAt(i--);
            } else if (shot[2] == 1) {
                this.effectLists[3].setElementAt(shot, i);
            }
        }

    }

    /**
     * Moves the top boss's projectiles. Aimed shells go 3 px sideways and 6 px down per tick and
     * cost 50; balls fall 5 px and cost 5. Leaving the view sets the alive slot to 0, but the
     * player test still runs in that tick.
     */
    private void updateShellsAndBalls() {
        int i;
        int[] shot;
        for (i = 0; i < this.effectLists[4].size(); ++i) {
            shot = (int[]) this.effectLists[4].elementAt(i);
            if (shot[3] == 1) {
                shot[0] += 3;
                shot[1] += 6;
            } else if (shot[3] == -1) {
                shot[0] -= 3;
                shot[1] += 6;
            }

            if (-this.scrollX - 25 >= shot[0] || shot[0] >= -this.scrollX + 128 || -this.scrollY - 25 >= shot[1] || shot[1] > -this.scrollY + 150) {
                shot[2] = 0;
            }

            if (this.subState == 20) {
                if (this.mode == 30) {
                    if (this.playerDir == -3) {
                        if (rectOverlap(this.crouchSprite.posX, this.crouchSprite.posY, this.crouchSprite.frameWidth, this.crouchSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                            this.score -= 50;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (this.playerDir == 3) {
                        if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                            this.score -= 50;
                            shot[2] = 0;
                            this.hitFlash = true;
                            this.hitX = shot[0] - 4;
                            this.hitY = shot[1];
                        }
                    } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                        this.score -= 50;
                        shot[2] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                } else if (this.mode == 31) {
                    if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                        this.score -= 50;
                        shot[2] = 0;
                        this.hitFlash = true;
                        this.hitX = shot[0] - 4;
                        this.hitY = shot[1];
                    }
                } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, shot[0], shot[1], 13, 13)) {
                    this.score -= 50;
                    shot[2] = 0;
                    this.hitFlash = true;
                    this.hitX = shot[0] - 4;
                    this.hitY = shot[1];
                }
            }

            if (shot[2] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, shot[0], shot[1], 11, 11)) {
                shot[2] = 0;
            }

            if (shot[2] == 0) {
                this.effectLists[4].removeElementAt(i--);
            } else if (shot[2] == 1) {
                this.effectLists[4].setElementAt(shot, i);
            }
        }

        for (i = 0; i < this.effectLists[5].size(); ++i) {
            int[] ball = (int[]) this.effectLists[5].elementAt(i);
            ball[1] += 5;
            if (-this.scrollX - 25 >= ball[0] || ball[0] >= -this.scrollX + 128 || -this.scrollY - 25 >= ball[1] || ball[1] > -this.scrollY + 150) {
                ball[2] = 0;
            }

            if (this.subState == 20) {
                if (this.mode == 30) {
                    if (this.playerDir == -3) {
                        if (rectOverlap(this.crouchSprite.posX, this.crouchSprite.posY, this.crouchSprite.frameWidth, this.crouchSprite.frameHeight, ball[0], ball[1], 13, 13)) {
                            this.score -= 5;
                            ball[2] = 0;
                            this.hitFlash = true;
                            this.hitX = ball[0] - 4;
                            this.hitY = ball[1];
                        }
                    } else if (this.playerDir == 3) {
                        if (rectOverlap(this.aimUpSprite.posX, this.aimUpSprite.posY, this.aimUpSprite.frameWidth, this.aimUpSprite.frameHeight, ball[0], ball[1], 13, 13)) {
                            this.score -= 5;
                            ball[2] = 0;
                            this.hitFlash = true;
                            this.hitX = ball[0] - 4;
                            this.hitY = ball[1];
                        }
                    } else if (rectOverlap(this.playerSprite.posX, this.playerSprite.posY, this.playerSprite.frameWidth, this.playerSprite.frameHeight, ball[0], ball[1], 13, 13)) {
                        this.score -= 5;
                        ball[2] = 0;
                        this.hitFlash = true;
                        this.hitX = ball[0] - 4;
                        this.hitY = ball[1];
                    }
                } else if (this.mode == 31) {
                    if (rectOverlap(this.jumpSprite.posX, this.jumpSprite.posY, this.jumpSprite.frameWidth, this.jumpSprite.frameHeight, ball[0], ball[1], 13, 13)) {
                        this.score -= 5;
                        ball[2] = 0;
                        this.hitFlash = true;
                        this.hitX = ball[0] - 4;
                        this.hitY = ball[1];
                    }
                } else if (this.mode == 32 && rectOverlap(this.climbSprite.posX, this.climbSprite.posY, this.climbSprite.frameWidth, this.climbSprite.frameHeight, ball[0], ball[1], 13, 13)) {
                    this.score -= 5;
                    ball[2] = 0;
                    this.hitFlash = true;
                    this.hitX = ball[0] - 4;
                    this.hitY = ball[1];
                }
            }

            if (ball[2] != 0 && this.blastActive && rectOverlap(this.blastEffect.sprite.posX, this.blastEffect.sprite.posY, this.blastEffect.sprite.frameWidth, this.blastEffect.sprite.frameHeight, ball[0], ball[1], 11, 11)) {
                ball[2] = 0;
            }

            if (ball[2] == 0) {
                this.effectLists[5].removeElementAt(i--);
            } else if (ball[2] == 1) {
                this.effectLists[5].setElementAt(ball, i);
            }
        }
    }

    /**
     * Moves each bullet 15 px per tick: right, left, up, or diagonally down by the current facing
     * for -3. Bullets leaving the view are dropped, and the rest are tested against enemies,
     * bridges, traps, the top boss and the ground boss in that order.
     */
    private void updateBullets() {
        for (int i = 0; i < this.bullets.size(); ++i) {
            int[] shot = (int[]) this.bullets.elementAt(i);
            if (shot[2] == 1) {
                shot[0] += 15;
            } else if (shot[2] == -1) {
                shot[0] -= 15;
            } else if (shot[2] == 3) {
                shot[1] -= 15;
            } else if (shot[2] == -3) {
                if (this.facing == 1) {
                    shot[0] += 15;
                    shot[1] += 15;
                } else if (this.facing == -1) {
                    shot[0] -= 15;
                    shot[1] += 15;
                }
            }

            if (-this.scrollX - 25 >= shot[0] || shot[0] >= -this.scrollX + 128 || -this.scrollY - 25 >= shot[1] || shot[1] > -this.scrollY + 150) {
                shot[3] = 0;
            }

            if (shot[3] != 0) {
                // Each helper takes the alive flag and returns 0 once the bullet is absorbed;
                // every helper still runs its own overlap test, whatever an earlier one returned.
                shot[3] = this.updateEnemyBulletHit(shot[0], shot[1], shot[3]);
                shot[3] = this.updateBridgeBulletHit(shot[0], shot[1], shot[3]);
                shot[3] = this.updateTrapBulletHit(shot[0], shot[1], shot[3]);
                shot[3] = this.updateTopBossBulletHit(shot[0], shot[1], shot[3]);
                shot[3] = this.updateBossBulletHit(shot[0], shot[1], shot[3]);
            }

            if (shot[3] == 0) {
                this.bullets.removeElementAt(i--);
            } else if (shot[3] == 1) {
                this.bullets.setElementAt(shot, i);
            }
        }

    }

    private int updateBossBulletHit(int x, int y, int state) {
        // A bullet is absorbed on any overlap with the ground boss, even when it is off-screen.
        // The explosion starts at exactly 60 hits. The blast adds 30 at a time to the same counter
        // in updateBlastBossHit.
        if (rectOverlap(this.bossX, this.bossY, 64, 44, x, y, 11, 11)) {
            ++this.bossHitCount;
            if (this.bossHitCount == 60) {
                this.bossExplosionActive = true;
                this.bossExplosionLimit = 4;
                this.bossExplosionSprite = new Animation(this.explosionImages[1], 4, 1);
                this.bossExplosionSprite.looping = true;
                this.bossExplosionSprite.setPosition(this.bossX, this.bossY);
                this.bossExplosionEffect = new Effect(this.bossExplosionSprite, 0, 0);
                this.bossHitCount = 0;
                if (!healActive) {
                    healActive = true;
                    healX = bossX;
                }
            }

            // Any overlap absorbs the bullet, whether or not the count reached 60.
            state = 0;
        }

        return state;
    }

    /**
     * Each overlapping bullet counts one hit on the top boss's 108×25 box and is absorbed. The
     * hundredth starts an explosion chain at the boss's position with limit 8, which ends in the
     * level-clear screen, and the boss itself moves to x -200 at once.
     */
    private int updateTopBossBulletHit(int x, int y, int state) {
        if (rectOverlap(this.boss2X, this.boss2Y, 108, 25, x, y, 11, 11)) {
            ++this.topBossHitCount;
            if (this.topBossHitCount == 100) {
                this.bossExplosionActive = true;
                this.bossExplosionLimit = 8;
                this.bossExplosionSprite = new Animation(this.explosionImages[1], 4, 1);
                this.bossExplosionSprite.looping = true;
                this.bossExplosionSprite.setPosition(this.boss2X, this.boss2Y);
                this.bossExplosionEffect = new Effect(this.bossExplosionSprite, 0, 0);
                this.topBossHitCount = 0;
                boss2X = -200;

            }
            state = 0;
        }
        return state;
    }

    /**
     * Counts bullet overlaps with either trap in the shared trapHitCount. The bullet keeps flying
     * until the count reaches 10, when the overlapped trap explodes, moves 208 px ahead and
     * absorbs the bullet; a bullet crossing a trap over several ticks adds one per tick.
     */
    private int updateTrapBulletHit(int x, int y, int state) {
        for (int i = 0; i < 2; ++i) {
            if (rectOverlap(this.trapX[this.level][i], this.trapY, 21, 31, x, y, 11, 11)) {
                ++this.trapHitCount;
                if (trapHitCount == 10) {
                    this.effectActive = true;
                    this.effectLimit = 4;
                    this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                    this.hitSprite.looping = true;
                    this.hitSprite.setPosition(this.trapX[this.level][i], this.trapY);
                    this.hitEffect = new Effect(this.hitSprite, 0, 0);
                    this.trapX[this.level][i] += 208;
                    state = 0;
                    trapHitCount = 0;
                }
            }
        }

        return state;
    }

    /**
     * Bridges work like traps: overlaps add to the shared bridgeHitCount, and at 10 the overlapped
     * bridge explodes, moves 341 px ahead and absorbs the bullet. Destroying bridge 0 drops the
     * bomb pickup if none is showing.
     */
    private int updateBridgeBulletHit(int x, int y, int state) {
        for (int i = 0; i < 2; ++i) {
            if (rectOverlap(this.bridgeX[this.level][i], this.bridgeY, 41, 23, x, y, 11, 11)) {
                ++this.bridgeHitCount;
                if (bridgeHitCount == 10) {
                    if (i == 0 && !bombEatActive) {
                        bombEatActive = true;
                        bombEatX = bridgeX[this.level][0];
                    }
                    this.effectActive = true;
                    this.effectLimit = 4;
                    this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                    this.hitSprite.looping = true;
                    this.hitSprite.setPosition(this.bridgeX[this.level][i], this.bridgeY);
                    this.hitEffect = new Effect(this.hitSprite, 0, 0);
                    this.bridgeX[this.level][i] += 341;
                    if (this.bridgeX[this.level][i] > this.mapWidth) {
                        this.trapState[i] = 0;
                    }
                    state = 0;
                    bridgeHitCount = 0;
                }
            }
        }

        return state;
    }

    /**
     * Tests the bullet against each enemy's box narrowed to x + 2 and 5 px less width and height.
     * The first overlap absorbs the bullet and adds a hit; the tenth explodes the enemy and moves
     * it 500 px ahead, or parks it dead past the map end.
     */
    private int updateEnemyBulletHit(int x, int y, int state) {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (rectOverlap(this.enemySprites[i].posX + 2, this.enemySprites[i].posY, this.enemySprites[i].frameWidth - 5, this.enemySprites[i].frameHeight - 5, x, y, 11, 11)) {
                this.enemyHits[i]++;
                if (enemyHits[i] == 10) {
                    this.effectActive = true;
                    this.effectLimit = 4;
                    this.hitSprite = new Animation(this.explosionImages[2], 4, 1);
                    this.hitSprite.looping = true;
                    this.hitSprite.setPosition(this.enemySprites[i].posX, this.enemySprites[i].posY);
                    this.hitEffect = new Effect(this.hitSprite, 0, 0);
                    this.enemySprites[i].setPosition(this.enemySprites[i].posX + 500, this.enemySprites[i].posY);
                    this.enemies[i].speed = -2;
                    this.enemyDirection[i] = -1;
                    if (this.enemySprites[i].posX > this.mapWidth) {
                        this.enemySprites[i].setPosition(-50, -50);
                        this.enemyAlive[i] = false;
                        this.enemies[i].speed = 0;
                    }
                    this.enemyHits[i] = 0;
                }
                state = 0;
                break;
            }
        }

        return state;
    }

    /**
     * Advances the current screen: play runs updateGame, the intro animates and reveals text, and
     * other screens wait for keys.
     */
    private void tick() {
        if (this.screen == 12) {
            this.updateGame();
        } else if (this.screen == 9) {
            // introFrame cycles 0 to 6. paintIntro shows image A for 0 to 3 and image B for 4 to 6.
            ++this.introFrame;
            if (this.introFrame > 6) {
                this.introFrame = 0;
            }

            // One more character shows every 3 ticks. For the 7-character objective the full text
            // shows at tick 21, then textHoldCounter runs to 26 before play starts, about 46 ticks
            // or roughly 0.9 s at 20 ms per tick.
            ++this.textFrameCounter;
            if (this.textFrameCounter >= 3) {
                this.textFrameCounter = 0;
                ++this.textCharIndex;
            }

            if (this.textCharIndex > this.objectiveText.length() - 1) {
                this.textCharIndex = this.objectiveText.length();
                ++this.textHoldCounter;
            }

            if (this.textHoldCounter > 25) {
                this.textHoldCounter = 0;
                this.screen = 12;
            }
        }

    }

    /**
     * Loop of gameThread: each pass ticks and repaints, or only repaints ChargeCanvas while
     * ChargeCanvas.active is set, then waits out the rest of a 20 ms frame. It ends when
     * gameThread no longer refers to this thread or the wait is interrupted.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        try {
            while (current == this.gameThread) {
                long start = System.currentTimeMillis();
                if (!ChargeCanvas.active) {
                    this.tick();
                    this.repaint();
                } else {
                    this.manager.repaint();
                }

                long elapsed;
                // keeps a frame at roughly 20 ms
                if ((elapsed = System.currentTimeMillis() - start) < 20L) {
                    // wait needs this object's monitor, so it is taken here; startThread and
                    // stopThread lock the same monitor.
                    synchronized (this) {
                        this.wait(20L - elapsed);
                    }
                } else {
                    // A pass that took 20 ms or more only yields before the next one.
                    Thread.yield();
                }
            }

        } catch (InterruptedException ex) {
        }
    }
}
