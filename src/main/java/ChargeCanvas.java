/*
 * Drives a paid SMS confirmation screen for the game. keyPressed moves between dialog stages and
 * screen states, and sendSms sends a text message synchronously and records the outcome in
 * smsResult. paint draws the current state and also advances it: it polls smsResult, counts down
 * the wait screen and applies the purchase on success. The stage field chooses which dialog is
 * shown and which reward applyPurchase grants, while screenState tracks the confirm, retry,
 * success, wait and sending steps. A one-int record store named "charge" holds credits; it is
 * created on the first run and read back on later runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/* ════════════════════════════════════════════════════════════════════════════
 *  ChargeCanvas — SMS purchase screen
 *
 *  Stage flow:
 *    stage 0  →  "Activate game?" dialog   (paid SMS)
 *    stage 1  →  "Revive in place?" dialog (paid SMS)
 *    stage 2  →  Shop list  [血量加满 / 购买手雷X3 / 保存当前关卡 / 进入下关并保存]
 *    stage 3  →  SMS confirm before applying a shop item
 *
 *  Screen states (screenState):
 *    10  confirm prompt
 *    20  send failed, retry prompt
 *    30  purchase success
 *    40  cancelled → wait, then return
 *    50  SMS in-flight
 *
 *  The SMS body and address are held in smsText / smsAddress.
 *  The credits field persists in the "charge" RMS record.
 * ════════════════════════════════════════════════════════════════════════════ */
public final class ChargeCanvas extends Canvas {

    /* ── Back-references ──────────────────────────────────────────────── */
    public  GameMidlet midlet;
    /**
     * Used by show and returnToMenu to swap which screen is current.
     */
    public  Display    display;

    /* ── Display state ────────────────────────────────────────────────── */
    public static boolean active      = false;
    public byte screenState; // 当前屏幕状态（取值必须为：10,20,30,40,50）
    // 短信发送结果（取值必须为：0,1,2）
    public byte smsResult               = 0;
    /** Frame counter before the wait screen returns. */
    public byte                       waitTimer    = 0;
    /** Counter stored in the "charge" RMS record. */
    public int                         credits      = 10;
    /** Which dialog / menu stage is active (0–3). */
    public int                         stage;
    /**
     * Index of the currently highlighted option in
     * the shop list (0-based):
     * 0=血量加满, 1=购买手雷x3, 2=保存当前关卡, 3=进入下一关并保存。
     */
    public int                         selectedOption;
    /**
     * Set to 2 after the next level has been bought.
     */
    public int                         mode         = 1;

    /**
     * Payload sent by sendMessage on every purchase; the same text is used for all stages.
     */
    public String                smsText           = "SMS_CODE_PLACEHOLDER";
    public String                smsAddress        = "000000";
    /**
     * Order matches selectedOption and the cases in applyPurchase, so reordering entries changes
     * which reward each row grants.
     */
    public String[]              menuItems         = {"血量加满","购买手雷X3","保存当前关卡","进入下关并保存",};

    /* ════════════════════════════════════════════════════════════════════
     *  Constructor
     * ════════════════════════════════════════════════════════════════════ */

    public ChargeCanvas(GameMidlet midlet, Display display) {
        this.midlet  = midlet;
        this.display = display;

        // On the first run no record exists, so the default of 10 credits is written; later runs
        // replace credits with the stored value.
        if (!hasChargeRecord()) {
            createChargeRecord(credits);
        } else {
            loadCredits();
        }

        // Once the clock is past the limit given to isExpired, a fixed prefix is placed in front
        // of smsAddress, so every later send from this instance goes to the longer number.
        if (isExpired(2007, 9, 31))
            smsAddress = "1066" + smsAddress;
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Lifecycle
     * ════════════════════════════════════════════════════════════════════ */

    /** Activates the charge screen and sets it as the current display. */
    public final void show() {
        // Each showing starts at the confirm prompt; stage is not touched here, so the dialog
        // drawn is whatever stage already holds.
        screenState = 10;
        // Static, so the flag is shared by every ChargeCanvas rather than held per instance.
        active             = true;
        setFullScreenMode(true);
        display.setCurrent(this);
    }

    /** Returns control to the battle screen. */
    private void returnToMenu() {
        // screenState is left unchanged here; show resets it to 10 the next time the screen
        // appears.
        active = false;
        display.setCurrent(midlet.game);
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Rendering
     * ════════════════════════════════════════════════════════════════════ */

    public final void paint(Graphics g) {
        // Black background
        g.setColor(  0,  0,  0);
        // Fixed 128×149 area; the soft-key labels below are anchored at its bottom corners.
        g.fillRect(0, 0, 128, 149);
        switch (screenState) {
            case 10:
                g.setColor(255,255,255);
                if(stage == 0){
                    g.drawString("发短信激活游戏?", 64, 54, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("信息费2元", 64, 74, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("否", 0, 149, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("是", 128, 149, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                if(stage == 1){
                    g.drawString("发短信原地复活?", 64, 54, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("信息费2元", 64, 74, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("否", 0, 149, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("是", 128, 149, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                if(stage == 2){
                    for(int i = 0; i < 4; i++){
                        if(i == selectedOption){
                            g.setColor(255,0,0);
                            // Rows are bottom-anchored at y = 34, 54, 74 and 94 for i = 0..3, and
                            // the highlighted row is drawn in red.
                            g.drawString(menuItems[i], 64, 74+20*i-40, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        else{
                            g.setColor(255,255,255);
                            g.drawString(menuItems[i], 64, 74+20*i-40, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }
                    g.setColor(255,255,255);
                    g.drawString("退出", 0, 149, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("确定", 128, 149, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                if(stage == 3){
                    g.drawString("发送短信", 64, 54, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("激活此功能？", 64, 74, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("信息费2元", 64, 94, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("否", 0, 149, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("是", 128, 149, Graphics.BOTTOM | Graphics.RIGHT);
                    return;
                }
                break;
            case 20:
                g.setColor(255,255,255);
                g.drawString("发送失败", 64, 54, Graphics.TOP | Graphics.HCENTER);
                g.drawString("继续发送?", 64, 74, Graphics.TOP | Graphics.HCENTER);
                g.drawString("否", 0, 149, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("是", 128, 149, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 30:
                g.setColor(255,255,255);
                g.drawString("发送成功", 64, 54, Graphics.TOP | Graphics.HCENTER);
                // Painting the success state grants the reward; applyPurchase also makes
                // midlet.game current, so this canvas is no longer the shown screen.
                applyPurchase();
                return;
            case 40:
                g.setColor(255,255,255);
                g.drawString("请稍等...", 64, 54, Graphics.TOP | Graphics.HCENTER);
                // waitTimer counts paint calls. Starting from 0, it is incremented on 20 paints;
                // on the 21st it reads 20, is reset and onTimeout runs. The increment after that
                // leaves it at 1 for the next wait.
                if(waitTimer == 20){
                    waitTimer = 0;
                    onTimeout();
                }
                waitTimer ++;
                return;
            case 50:
                g.setColor(255,255,255);
                g.drawString("发送中...", 64, 54, Graphics.TOP | Graphics.HCENTER);
                // sendMessage finishes inside keyPressed, so by the time this state is painted
                // smsResult already holds 1 or 2. It is cleared to 0 here so that the next send
                // starts fresh.
                if(smsResult != 0){
                    if(smsResult == 1){
                        screenState = 30;
                        smsResult = 0;
                        return;
                    }
                    if(smsResult == 2){
                        screenState = 20;
                        smsResult = 0;
                        return;
                    }
                }
                return;
        }
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Input
     * ════════════════════════════════════════════════════════════════════ */

    // Key codes: 22 = right soft key ("是"/"确定"), 21 = left soft key ("否"/"退出")
    public final void keyPressed(int keyCode) {
        // Taking the absolute value lets negative key codes match the positive constants, so -22
        // and 22 both count as the right soft key.
        keyCode = Math.abs(keyCode);
        // Declining activation goes to the wait screen, and onTimeout then ends the application.
        if(stage == 0){
            switch (screenState) {
                case 10:
                    if(keyCode == 22){
                        sendSms();
                        return;
                    }
                    if(keyCode == 21){
                        screenState = 40;
                        return;
                    }
                    return;
                case 20:
                    if(keyCode == 22){
                        sendSms();
                        return;
                    }
                    if(keyCode == 21){
                        screenState = 40;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        if(stage == 1){
            switch (screenState) {
                case 10:
                    if(keyCode == 22){
                        // A revive SMS is sent only when the player has no lives left; otherwise
                        // confirming just goes through the wait screen back to the game without
                        // sending.
                        if(midlet.game.lives == 0)
                            sendSms();
                        else
                            screenState = 40;
                        return;
                    }
                    if(keyCode == 21){
                        screenState = 40;
                        return;
                    }
                    return;
                case 20:
                    if(keyCode == 22){
                        if(midlet.game.lives == 0)
                            sendSms();
                        else
                            screenState = 40;
                        return;
                    }
                    if(keyCode == 21){
                        screenState = 40;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        if(stage == 2){
            if(keyCode == Canvas.UP){
                // Wraps upward, so from 0 the highlight moves to 3.
                selectedOption = (selectedOption < 1 ? 3 : selectedOption - 1);
                return;
            }
            if(keyCode == Canvas.DOWN){
                // Wraps downward, so from 3 the highlight moves back to 0.
                selectedOption = (selectedOption > 2 ? 0 : selectedOption + 1);
                return;
            }
            if(keyCode == 22){
                // An item is offered only when it would change something: a refill needs score
                // below 200, grenades need fewer than 9, and the next level needs level below 2,
                // while saving is always allowed. Otherwise the key is ignored.
                if((selectedOption == 0 && midlet.game.score < 200) || 
                    (selectedOption == 1 && midlet.game.bombCount < 9) || 
                    (selectedOption == 3 && midlet.game.level < 2) || 
                    (selectedOption == 2)){
                    // Only stage changes here; paint draws the stage 3 prompt when screenState is
                    // 10.
                    stage = 3;
                    return;
                }
                return;
            }
            if(keyCode == 21){
                screenState = 40;
                return;
            }
        }
        else if (stage == 3){
            switch (screenState) {
                case 10:
                    if(keyCode == 22){
                        sendSms();
                        return;
                    }
                    if(keyCode == 21){
                        // Cancelling returns to the shop list instead of leaving the screen.
                        stage = 2;
                        return;
                    }
                    return;
                case 20:
                    if(keyCode == 22){
                        sendSms();
                        return;
                    }
                    if(keyCode == 21){
                        stage = 2;
                        // screenState must also go back to 10, because paint draws the stage 2
                        // list only in state 10; state 20 would keep showing the failure prompt.
                        screenState = 10;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Private helpers
     * ════════════════════════════════════════════════════════════════════ */

    /** Called when the wait counter expires. */
    private void onTimeout() {
        // Cancelling the activation dialog ends the application rather than returning to the game.
        if(stage == 0){
            midlet.notifyDestroyed();
            return;
        }
        if(stage == 1 || stage == 2 || stage == 3){
            returnToMenu();
        }
    }

    /**
     * Grants the purchased item to the player and persists changes.
     * stage 0: add 2 credits and store them.
     * stage 1: revive the player at the saved location.
     * stage 3: apply the highlighted shop option.
     */
    private void applyPurchase() {
        // The display is switched back first and the reward is applied to midlet.game afterwards,
        // so every branch below both leaves this screen and grants its item.
        returnToMenu();
        if(stage == 0){
            // Each paid activation adds 2 to credits and stores the total; for example, 10 becomes
            // 12.
            credits += 2;
            saveCredits(credits);
            return;
        }
        if(stage == 1){
            // A revive restores one life, sets score to 200 and moves the player sprite back to
            // the saved coordinates.
            midlet.game.lives = 1;
            midlet.game.score = 200;
            midlet.game.subState = 20;
            midlet.game.screen = 12;
            midlet.game.deathFrame = 0;
            midlet.game.playerSprite.setPosition(midlet.game.savedPlayerX, midlet.game.savedPlayerY);
            return;
        }
        if(stage == 3){
            switch(selectedOption){
                // A refill returns without calling saveGame; the save record holds only level and
                // bomb count, so score would not be kept anyway.
                case 0:{midlet.game.score = 200;return;}
                case 1:{
                    // Adds three grenades, capped at 9: 5 becomes 8, while 7 or 8 becomes 9.
                    midlet.game.bombCount = (midlet.game.bombCount > 6 ? 9 : midlet.game.bombCount + 3);
                    break;
                }
                case 2:{
                    // Saving the current level needs no other change, so this case returns right
                    // after the save.
                    midlet.saveGame();
                    return;
                }
                case 3:{
                    // mode records that the next level was bought, on both of the paths below.
                    mode = 2;
                    // If already on level 2, only screen is switched to 14. Otherwise level
                    // becomes 2, flags and the level are reset, and the game goes to screen 12.
                    // Both paths then reach saveGame.
                    if(midlet.game.level == 2){
                        midlet.game.screen = 14;
                        break;
                    }
                    midlet.game.level = 2;
                    midlet.game.resetFlags();
                    midlet.game.initLevel();
                    midlet.game.screen = 12;
                    break;
                }
                default:{
                    return;
                }
            }
            // Reached by the grenade and next-level cases, and persists the new bomb count or
            // level.
            midlet.saveGame();
        }
    }

    /** Sends the purchase SMS and transitions to state 50. */
    private void sendSms() {
        // State 50 is set before sending so that the next paint picks up the result that
        // sendMessage leaves in smsResult.
        screenState = 50;
        sendMessage(smsText, smsAddress);
    }

    /**
     * Opens a JSR-120 MessageConnection and sends the given text message.
     * Sets smsResult to 1 on success, 2 on failure.
     *
     * @param msg  SMS body
     * @param addr destination number (without "sms://")
     */
    private void sendMessage(String msg, String addr) {
        try {
            String url = "sms://" + addr;
            MessageConnection      con = (MessageConnection) Connector.open(url);
            TextMessage txt = (TextMessage) con.newMessage(
                                            MessageConnection.TEXT_MESSAGE);
            txt.setPayloadText(msg);
            con.send(txt);
            // Any exception while opening, building or sending maps to 2. Nothing retries here; a
            // retry only happens when the user confirms in state 20.
            smsResult = 1;
            return;
        } catch (Exception e) {
            smsResult = 2;
            return;
        }
    }

    /* ════════════════════════════════════════════════════════════════════
     *  RMS persistence — "charge" record stores total credits
     * ════════════════════════════════════════════════════════════════════ */

    /** Creates an initial charge record with {@code initialCredits}. */
    private static void createChargeRecord(int initialCredits) {
        try {
            // Opening with create set to true makes the store if it is missing. The value is
            // written as a single 4-byte int in the store's only record, which gets id 1 in a
            // fresh store.
            RecordStore          rs   = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream      dos  = new DataOutputStream(baos);
            dos.writeInt(initialCredits);
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // silently fail
        }
    }

    /** Overwrites the charge record with the given credits value. */
    private static void saveCredits(int newCredits) {
        try {
            RecordStore          rs   = RecordStore.openRecordStore("charge", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream      dos  = new DataOutputStream(baos);
            dos.writeInt(newCredits);
            byte[] data = baos.toByteArray();
            // Overwrites record id 1, the one createChargeRecord added; if that record is absent,
            // setRecord throws and the save is dropped.
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // silently fail
        }
    }

    /** Reads the current credits from the charge RMS record. */
    private void loadCredits() {
        try {
            RecordStore          rs   = RecordStore.openRecordStore("charge", false);
            // Reads the record whose id equals the record count; with the single record written at
            // startup, this is id 1.
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(rs.getNumRecords()));
            credits             = new DataInputStream(bais).readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
            // leave credits at current value
        }
    }

    /** Returns true if the charge RMS record exists (credits have been set). */
    private static boolean hasChargeRecord() {
        int n = 0;
        try {
            // Opening without create throws when the store does not exist, which leaves n at 0, so
            // the method returns false.
            RecordStore rs = RecordStore.openRecordStore("charge", false);
            n = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (Exception e) { }
        return (n != 0);
    }

    /* ════════════════════════════════════════════════════════════════════
     *  Date check
     * ════════════════════════════════════════════════════════════════════ */

    /**
     * Returns true if the system clock has passed the given date.
     *
     * @param year  4-digit year
     * @param month 0-based month (Calendar convention: 0=Jan)
     * @param day   1-based day of month
     */
    private static boolean isExpired(int year, int month, int day) {
        Calendar now  = Calendar.getInstance();
        // Only year, month and day are set, so limit keeps the current time of day. Because limit
        // is created just after now, on the limit day itself now is not after limit, and the
        // method returns true only from the following day.
        Calendar limit = Calendar.getInstance();
        limit.set(Calendar.YEAR,         year);
        limit.set(Calendar.MONTH,        month);
        limit.set(Calendar.DAY_OF_MONTH, day);
        return now.after(limit);
    }
}
