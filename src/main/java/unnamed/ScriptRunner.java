/*
 * Interprets the game's event scripts: each script line is a string whose first character is a
 * numeric command code, followed by comma-separated arguments. load() reads a script's lines into
 * a list, and step() runs one line per call. Commands move the player and camera, spawn, turn,
 * hide and remove actors, open dialogue, choice, shop and battle screens, load maps and chain
 * other scripts, and edit a small table of named integer variables. All of this works through
 * static fields here and in GameCanvas and GameState. A command that opens a screen sets state to
 * 2, and step() then does nothing until state is 1 again. Jumps move lineIndex forward to a marker
 * line, which then runs as a no-op.
 */
package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Has no instance fields: every method, static or not, reads and writes the static fields below,
 * so any instance drives the same single script.
 */
public final class ScriptRunner {
    /**
     * Lines of the current script in file order. It is emptied when the script runs past its end,
     * when a battle starts, and when load() replaces it.
     */
    public static Vector lines;
    /**
     * Actors on the current map. Commands find an actor by its id field, not by its position in
     * this list, through indexOfActorId. clearSprites replaces this Vector with a new one.
     */
    public static Vector sprites;
    /**
     * Run state read by step(): only 1 executes lines. Dialogue, scripted moves, spawning and
     * scenes set 2 to hold the script. Script end, battles and chained loads set 0 first.
     * canMoveTo starts a bump script only while this is 0.
     */
    public static int state;
    /**
     * Name of the last script that load() accepted; startNewGame copies it into
     * GameCanvas.sceneScriptName.
     */
    private static String scriptName;
    /**
     * Index of the next line to run. step() adds 1 after every command, so a jump that leaves this
     * on its marker line makes step() skip that marker.
     */
    public static int lineIndex;
    /**
     * One-based count of the lines up to and including the first line whose command is 4 or 25.
     * When no such line exists it is the whole line count. It returns to 0 when a load starts and
     * when a script ends.
     */
    public static int stopIndex;
    /**
     * Names are stored in lower case, and every lookup lower-cases its key, so scripts may write
     * "R1" or "r1". Entry i pairs with varValues[i].
     */
    private static String[] varNames;
    public static int varCount;
    /**
     * Values parallel to varNames; all start at 0, and a value of 0 cannot be told apart from an
     * unknown name by getVariable.
     */
    public static int[] varValues;
    /**
     * Scripted move orders, one per actor, built by command 43; updateSlot fills in each one's
     * direction, duration and facing flag.
     */
    public static Cell[] slots;
    /**
     * Current plot tag, set by command 79 and matched by commands 80 and 96. It starts as the
     * four-letter text "null" so equals() works before any tag is set.
     */
    public static String curPlot;
    /**
     * Every plot tag that command 79 has set, each stored once, in the order first seen. Command
     * 89 reads the last element as the newest tag.
     */
    public static Vector visitedPlots;

    /**
     * Advances the script by at most one line. Once lineIndex passes the end, the script is
     * finished: the lines are dropped, stopIndex is cleared and state drops to 0, so the next call
     * does nothing.
     */
    public final void step() {
        if (state != 1) {
            return;
        }
        if (lineIndex >= lines.size()) {
            state = 0;
            lines.removeAllElements();
            stopIndex = 0;
            System.gc();
            return;
        }
        String currentLine = (String) lines.elementAt(lineIndex);
        String previousLine = "nothing";
        if (lineIndex != 0) {
            previousLine = (String) lines.elementAt(lineIndex - 1);
        }
        // The line after a command-24 scene switch waits here, without advancing, until
        // GameCanvas.loadingStep reaches 9, so it does not run before the new scene has loaded.
        if (previousLine.charAt(0) == 24 && GameCanvas.loadingStep < 9) {
            return;
        }
        // executeLine may itself move lineIndex, for example to a jump marker, to -1 after a
        // chained load, or to the end. The increment after it is part of each of those rules.
        executeLine(currentLine);
        lineIndex++;
    }

    /**
     * Reads fileName from res, or from GameCanvas.commonPack when res does not hold it, as a run
     * of DataInputStream UTF strings until the data ends. A null or blank name returns false and
     * leaves state at 2. Otherwise the old lines are replaced, lineIndex rewinds to 0, state
     * becomes 1 and the result is true. Command 6 and bump scripts in canMoveTo call this while a
     * script is running, and the lines already loaded are lost.
     */
    public static boolean load(ResourcePack res, String fileName) {
        stopIndex = 0;
        if (!res.hasResource(fileName)) {
            res = GameCanvas.commonPack;
        }
        // State stays 2 while the list is being rebuilt; only a complete, successful load sets it
        // to 1.
        state = 2;
        if (fileName == null || fileName.trim().length() <= 0) {
            return false;
        }
        scriptName = fileName;
        byte[] data = res.getResource(fileName);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        lines.removeAllElements();
        lineIndex = 0;
        try {
            String line;
            do {
                // End of data arrives as EOFException, which ends this endless loop normally; any
                // other IOException is printed, and the lines read so far are kept.
                line = dataInputStream.readUTF();
                lines.addElement(line);
                // stopIndex marks the first line holding command 4 or 25
                if ((line.charAt(0) == 4 || line.charAt(0) == 25) && stopIndex == 0) {
                    // Taking lines.size() after the add makes the value one-based: if the third
                    // line is the first with code 4, stopIndex becomes 3.
                    stopIndex = lines.size();
                }
            } while (true);
        } catch (EOFException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no line using code 4 or 25, the whole script counts, so a 12-line script gets
        // stopIndex 12.
        if (stopIndex == 0) {
            stopIndex = lines.size();
        }
        state = 1;
        return true;
    }

    // Runs one script line; its first character is the command code.
    private void executeLine(String line) {
        // A line ending in ':' is a label: it does nothing and only marks a place.
        if (line.charAt(line.length() - 1) == ':') {
            return;
        }
        // Debug output of the numeric command code and the raw argument text.
        System.out.println(new StringBuffer().append("//--指令--").append((int) line.charAt(0)).append("--").append(line.substring(1)).toString());
        // Codes with no case here, such as the "1", "1<n>" and "Q" marker lines that jumps stop
        // on, fall to default and do nothing.
        switch (line.charAt(0)) {
            case 0:
                // Arguments are tile coordinates; placePlayer converts them to pixels.
                placePlayer(getIntArg(line, 1), getIntArg(line, 2));
                return;
            case 1: {
                // Field 1 names the speaker, and each option takes three fields: text, an emote
                // number, and a field that reads "true" when another option follows. For
                // "Ann,Hello,0,true,Bye,1", field 4 is "true", so optionCount becomes 2; field 7
                // is absent, so counting stops there.
                int optionCount = 1;
                int choice = 0;
                while (getBoolArg(line, 1 + optionCount * 3)) {
                    optionCount++;
                }
                if (optionCount != 0) {
                    // The unsigned shift clears the sign bit, so the remainder is in
                    // 0..optionCount-1. The zero check always passes because the count starts at
                    // 1.
                    choice = (GameState.random.nextInt() >>> 1) % optionCount;
                }
                showActorDialogue(getArg(line, 1), getArg(line, 2 + choice * 3), getIntArg(line, 3 + choice * 3));
                // The speaker's actor id, its sprite type and the chosen emote are stored for the
                // canvas; an unknown speaker makes getActor return null.
                GameCanvas.actorId = indexOfActorNamed(getArg(line, 1));
                GameCanvas.effectType = getActor(GameCanvas.actorId).spriteType;
                GameCanvas.effectFrame = getIntArg(line, 3 + choice * 3);
                return;
            }
            case 2:
                CondorHeroMidlet.canvas.handleSceneChange(getIntArg(line, 1));
                return;
            case 3:
                startNewGame(getArg(line, 1), getArg(line, 2));
                return;
            case 4:
                getIntArg(line, 2);
                // Shows field 1 as a message box, then sets the auto-battle and pause flags from
                // the "true"/"false" fields 3 and 4.
                showMessage(getArg(line, 1));
                GameCanvas.autoBattle = getBoolArg(line, 3);
                GameCanvas.paused = getBoolArg(line, 4);
                return;
            case 6: {
                // The current map name is remembered before another script is chained.
                GameCanvas.sceneMapName = GameCanvas.currentMapName;
                state = 0;
                String fileName = getArg(line, 1);
                // The word "olds" means the script name is taken from the variable olds: olds = 7
                // loads "/7.s".
                if (fileName.equals("olds")) {
                    load(GameCanvas.mainPack, new StringBuffer().append("/").append(getVariable("olds")).append(".s").toString());
                } else {
                    load(GameCanvas.mainPack, fileName);
                }
                lineIndex = -1;
                return;
            }
            case 8: {
                // Handles "name = a op b" and "name = value" with integers. Operands are variable
                // names or literals.
                String[] operator = {"+", "-", "*", "/", "%"};
                String arg1 = line.substring(1, line.length());
                String variableName = splitField(arg1, 1, "=").trim();
                int targetIndex = indexOfVariable(variableName);
                int equalsIndex = arg1.indexOf(61);
                int opIndex = -1;
                int opIndex2 = 0;
                // Operators are tried in list order and the first one found anywhere in the text
                // wins, not the leftmost one; its position splits the two operands.
                for (int i = 0; i < operator.length; i++) {
                    opIndex2 = arg1.indexOf(operator[i]);
                    if (opIndex2 >= 0) {
                        opIndex = i;
                        break;
                    }
                }
                if (opIndex >= 0) {
                    String leftOperand = arg1.substring(equalsIndex + 1, opIndex2).trim();
                    String rightOperand = arg1.substring(opIndex2 + 1, arg1.length()).trim();
                    int leftValue = 0;
                    int rightValue = 0;
                    // A name whose value is 0, or any text that is not a known name, is parsed as
                    // a number instead, and unparsable text gives 0. With money at 100, "money =
                    // money + 50" stores 150.
                    if ((leftValue = getVariable(leftOperand)) == 0) {
                        leftValue = parseInt(leftOperand);
                    }
                    if ((rightValue = getVariable(rightOperand)) == 0) {
                        rightValue = parseInt(rightOperand);
                    }
                    int result = 0;
                    switch (opIndex) {
                        case 0:
                            result = leftValue + rightValue;
                            break;
                        case 1:
                            result = leftValue - rightValue;
                            break;
                        case 2:
                            result = leftValue * rightValue;
                            break;
                        case 3:
                            // Division or modulo by zero leaves result at 0 instead of throwing.
                            if (rightValue != 0) {
                                result = leftValue / rightValue;
                                break;
                            }
                            break;
                        case 4:
                            if (rightValue != 0) {
                                result = leftValue % rightValue;
                            }
                            break;
                    }
                    // The target must be a known variable: the lookup returns -1 otherwise, and
                    // indexing varNames with -1 throws.
                    setVariable(varNames[targetIndex], result);
                    return;
                }
                // With no operator, a known variable name is copied ("olds = s") and anything else
                // is parsed ("s = 3" stores 3).
                String operand = arg1.substring(equalsIndex + 1, arg1.length()).trim();
                if (indexOfVariable(operand) < 0) {
                    setVariable(varNames[targetIndex], parseInt(operand));
                    return;
                } else {
                    setVariable(varNames[targetIndex], getVariable(operand));
                    return;
                }
            }
            case 9: {
                // Field 1 holds the condition and field 2 picks the end marker: 0 stops at a line
                // "1", and n stops at "1" followed by n, such as "12".
                int caseIndex = getIntArg(line, 2);
                String condition = getArg(line, 1);
                if (!evaluateCondition(condition)) {
                    // Skip ahead to the matching "1" / "1<n>" line.
                    for (int j = lineIndex; j < lines.size(); j++) {
                        String ifLine = (String) lines.elementAt(j);
                        // j and lineIndex start together and rise together, so at a match
                        // lineIndex sits on the marker and step() then skips it. If no marker is
                        // found, lineIndex ends at the line count and the script finishes on the
                        // next step.
                        if (caseIndex == 0 && ifLine.compareTo(String.valueOf('1')) == 0) {
                            return;
                        }
                        if (caseIndex > 0 && ifLine.compareTo(new StringBuffer().append(String.valueOf('1')).append(caseIndex).toString()) == 0) {
                            return;
                        }
                        lineIndex++;
                    }
                    return;
                }
                return;
            }
            case 11:
                // Ends the script at once: state 0 stops step(), and lineIndex is placed at the
                // end.
                state = 0;
                lineIndex = lines.size();
                return;
            case 12: {
                // Fields: sprite type, facing letter, tile x and y, in-party flag, movable flag,
                // label, then pixel offsets in fields 8 and 9.
                int type = getIntArg(line, 1);
                String typ = getArg(line, 2).toLowerCase();
                int dir = directionCode(typ);
                int x = getIntArg(line, 3);
                int y = getIntArg(line, 4);
                boolean inParty = getBoolArg(line, 5);
                boolean movable = getBoolArg(line, 6);
                String label = getArg(line, 7);
                spawnActor(type, dir, x, y, inParty, movable, label, getIntArg(line, 8), getIntArg(line, 9), false);
                return;
            }
            case 13:
                return;
            case 14: {
                String ori = getArg(line, 1).toLowerCase();
                int orientation = directionCode(ori);
                // The new facing is copied into every trail entry, so the recorded history all
                // faces the same way.
                GameState.player.setFacing(orientation);
                GameState.trail[0][2] = GameState.player.animState;
                for (int i = GameState.trail.length - 1; i > 0; i--) {
                    GameState.trail[i][2] = GameState.trail[0][2];
                }
                return;
            }
            case 16: {
                int moneyAmount = getIntArg(line, 1);
                // Adds field 1 to the gold and mirrors the total into the "money" variable, where
                // conditions can read it.
                GameCanvas.gold += moneyAmount;
                setVariable("money", GameCanvas.gold);
                return;
            }
            case 17: {
                String actorName = getArg(line, 1);
                String dirName = getArg(line, 2).toLowerCase();
                int orientation = directionCode(dirName);
                // Unlike command 14, only the named actor's animState changes; its trail is
                // untouched.
                getActor(indexOfActorNamed(actorName)).animState = (byte) orientation;
                return;
            }
            case 20:
                // A battle that cannot be escaped. startBattle clears the lines, so this is the
                // last line this script runs; readBattleSetup then reads this same line from field
                // 2 on.
                GameCanvas.escapeAllowed = false;
                GameCanvas.scriptedBattle = true;
                startBattle(getIntArg(line, 1));
                CondorHeroMidlet.canvas.readBattleSetup(line, 2);
                return;
            case 23: {
                int actorId = indexOfActorNamed(getArg(line, 1));
                boolean hidden = getBoolArg(line, 2);
                // Field 2 "true" hides the named actor, and anything else shows it again.
                getActor(actorId).hidden = hidden;
                return;
            }
            case 24: {
                String fileName = getArg(line, 1);
                // The next line then waits in step() until the scene has finished loading.
                switchScene(fileName);
                return;
            }
            case 25:
                restoreSaved();
                return;
            case 27:
                // Two choices are always offered, and each of fields 4 to 6 that is present and
                // not empty adds one more, for 2 to 5. Fields "s,Yes,No,,," give 2, and
                // "s,Yes,No,Maybe" give 3. Field 1 names the script tied to the menu.
                GameCanvas.choiceCount = 2;
                GameCanvas.choiceScript = getArg(line, 1);
                GameCanvas.choiceTexts[0] = getArg(line, 2);
                GameCanvas.choiceTexts[1] = getArg(line, 3);
                GameCanvas.choiceTexts[2] = getArg(line, 4);
                if (!(GameCanvas.choiceTexts[2] == null || GameCanvas.choiceTexts[2].equals(""))) {
                    GameCanvas.choiceCount++;
                }
                GameCanvas.choiceTexts[3] = getArg(line, 5);
                if (!(GameCanvas.choiceTexts[3] == null || GameCanvas.choiceTexts[3].equals(""))) {
                    GameCanvas.choiceCount++;
                }
                GameCanvas.choiceTexts[4] = getArg(line, 6);
                if (!(GameCanvas.choiceTexts[4] == null || GameCanvas.choiceTexts[4].equals(""))) {
                    GameCanvas.choiceCount++;
                }
                CondorHeroMidlet.canvas.showChoiceMenu();
                return;
            case 29: {
                // Screen state 16 is set before the map pack loads; "oldpak" reads the pack name
                // from the variable oldpak, so oldpak = 4 loads "/4.pak".
                GameCanvas.screenState = 16;
                String fileName = getArg(line, 1);
                if (fileName.equals("oldpak")) {
                    loadMap(new StringBuffer().append("/").append(getVariable("oldpak")).append(".pak").toString());
                    return;
                }
                System.out.println(new StringBuffer().append("//--").append(fileName).toString());
                loadMap(fileName);
                return;
            }
            case 30: {
                // Field 1 is the hero slot and field 2 the skill id; learnSkill ignores a skill
                // the hero already has.
                byte heroSlot = (byte) getIntArg(line, 1);
                byte skillId = (byte) getIntArg(line, 2);
                getBoolArg(line, 3);
                learnSkill(heroSlot, skillId);
                return;
            }
            case 31:
                addItem((byte) getIntArg(line, 1), getBoolArg(line, 2));
                return;
            case 34:
                // Field 1 gives the stock size and the ids follow it: fields "3,5,8,9" give the
                // stock {5, 8, 9}.
                GameCanvas.shopStock = new int[getIntArg(line, 1)];
                for (int i3 = 0; i3 < GameCanvas.shopStock.length; i3++) {
                    GameCanvas.shopStock[i3] = getIntArg(line, i3 + 2);
                }
                CondorHeroMidlet.canvas.buildShopMenu();
                return;
            case 36:
                return;
            case 38:
                // HP and MP of the first three stat slots are refilled, and every party member is
                // marked alive again.
                for (int hpmp = 0; hpmp < 3; hpmp++) {
                    GameCanvas.currentHp[hpmp] = GameCanvas.maxHp[hpmp];
                    GameCanvas.currentMp[hpmp] = GameCanvas.maxMp[hpmp];
                }
                for (int fplay = 0; fplay < GameCanvas.partyList.size(); fplay++) {
                    ((Sprite) GameCanvas.partyList.elementAt(fplay)).dead = false;
                }
                return;
            case 39: {
                int amount = getIntArg(line, 1);
                if (amount <= 0) {
                    return;
                }
                return;
            }
            case 40: {
                String actorName = getArg(line, 1);
                removeActor(indexOfActorNamed(actorName));
                return;
            }
            case 43: {
                // Each slot takes five fields: actor name, facing letter, tile count, fixed-facing
                // flag, and a field reading "true" when another slot follows. Fields
                // "Ann,r,3,false,true,Bob,l,2,false" make field 5 "true", so there are 2 slots;
                // field 10 is absent, so counting stops.
                int slotCount = 0;
                do {
                    slotCount++;
                } while (getBoolArg(line, slotCount * 5));
                slots = new Cell[slotCount];
                for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                    slots[slotIndex] = new Cell();
                    slots[slotIndex].actorId = indexOfActorNamed(getArg(line, slotIndex * 5 + 1));
                    // The actor named in the slot must exist, or getActor returns null and reading
                    // its spriteType throws.
                    slots[slotIndex].actorType = getActor(slots[slotIndex].actorId).spriteType;
                    String dirName = getArg(line, slotIndex * 5 + 2).toLowerCase();
                    int dir = directionCode(dirName);
                    updateSlot(slotIndex, dir, getIntArg(line, slotIndex * 5 + 3), getBoolArg(line, slotIndex * 5 + 4));
                }
                return;
            }
            case 47:
                // Releases the current music player and drops the reference, so no music plays
                // until some other code sets one again.
                if (GameState.music != null) {
                    GameState.music.release();
                    GameState.music = null;
                    System.gc();
                    return;
                }
                return;
            case 52:
                setInParty(getIntArg(line, 1), getBoolArg(line, 2));
                noop();
                return;
            case 53:
                // Same layout as command 34: field 1 gives the count and the enemy type ids follow
                // it.
                GameCanvas.enemyTypeIds = new int[getIntArg(line, 1)];
                for (int i6 = 0; i6 < GameCanvas.enemyTypeIds.length; i6++) {
                    GameCanvas.enemyTypeIds[i6] = getIntArg(line, i6 + 2);
                }
                return;
            case 54: {
                boolean enable = getBoolArg(line, 1);
                // Fields 2 and 3 are stored either way, while both encounter flags follow field 1
                // together.
                GameCanvas.encounterBase = getIntArg(line, 2);
                GameCanvas.encounterRange = getIntArg(line, 3);
                if (enable) {
                    GameCanvas.encounterReady = true;
                    GameCanvas.encountersOn = true;
                    return;
                }
                GameCanvas.encounterReady = false;
                GameCanvas.encountersOn = false;
                return;
            }
            case 62:
                // Field 1 sets auto-run and field 2 the number of ticks to wait.
                GameCanvas.isAutoRun = getBoolArg(line, 1);
                GameCanvas.waitTicks = getIntArg(line, 2);
                return;
            case 64:
                getBoolArg(line, 5);
                return;
            case 66: {
                String missionText = getArg(line, 1);
                GameCanvas.missionText = missionText;
                return;
            }
            case 77: {
                // Fields: on/off, image name, x, y, frame, direction, and whether x and y are
                // already pixels.
                boolean on = getBoolArg(line, 1);
                String png = getArg(line, 2);
                int x = getIntArg(line, 3);
                int y = getIntArg(line, 4);
                int frame = getIntArg(line, 5);
                int direction = getIntArg(line, 6);
                boolean absolute = getBoolArg(line, 7);
                setOverlay(on, png, x, y, frame, direction, absolute);
                return;
            }
            case 79:
                System.out.println(new StringBuffer().append("curPlot = ").append(curPlot).toString());
                // The tag is all the text after the command code, neither trimmed nor split at
                // commas.
                curPlot = line.substring(1);
                System.out.println(new StringBuffer().append("setPlot = ").append(curPlot).toString());
                // Each tag is recorded only once, so visitedPlots keeps the order in which tags
                // were first set.
                if (visitedPlots.contains(curPlot)) {
                    return;
                } else {
                    visitedPlots.addElement(curPlot);
                    return;
                }
            case 80: {
                System.out.println("//---------------comparePlot");
                System.out.println(new StringBuffer().append("----------").append(line.substring(1)).toString());
                // With no arguments the line continues to the next one.
                if (getArg(line, 1) == null) {
                    return;
                }
                System.out.println(new StringBuffer().append("curPlot = ").append(curPlot).toString());
                boolean matched = false;
                // Fields are compared with curPlot exactly as written, spaces included: "a, b"
                // yields the second field " b".
                int argCount = countArgs(line.substring(1));
                for (int i = 0; i < argCount; i++) {
                    if (curPlot.equals(getArg(line, i + 1))) {
                        matched = true;
                    }
                }
                // A match with any field continues the script; otherwise lines up to the next "Q"
                // line are skipped, and that marker is skipped too.
                if (matched) {
                    return;
                }
                // Skip ahead to the next "Q" line.
                for (int j = lineIndex; j < lines.size(); j++) {
                    String plotLine = (String) lines.elementAt(j);
                    if (plotLine.compareTo(String.valueOf('Q')) != 0) {
                        lineIndex++;
                    } else {
                        return;
                    }
                }
                return;
            }
            case 82: {
                GameCanvas.escapeAllowed = false;
                GameCanvas.scriptedBattle = true;
                // Two enemy ids, with -1 filling the third slot; the battle setup is read from
                // field 3 of this line.
                int[] ids = {getIntArg(line, 1), getIntArg(line, 2), -1};
                startBattleWith(ids);
                CondorHeroMidlet.canvas.readBattleSetup(line, 3);
                return;
            }
            case 83: {
                GameCanvas.escapeAllowed = false;
                GameCanvas.scriptedBattle = true;
                // Three enemy ids; the battle setup is read from field 4.
                int[] ids = {getIntArg(line, 1), getIntArg(line, 2), getIntArg(line, 3)};
                startBattleWith(ids);
                CondorHeroMidlet.canvas.readBattleSetup(line, 4);
                return;
            }
            case 85: {
                GameCanvas.escapeAllowed = false;
                GameCanvas.scriptedBattle = true;
                int[] ids = {getIntArg(line, 1), getIntArg(line, 2), getIntArg(line, 3)};
                startBattleWith(ids);
                // Unlike 82 and 83, the setup is read directly here: drop, the hero-turn, round
                // and victory scripts, extra enemies, fixed experience, and the round at which the
                // round script runs.
                GameCanvas.battleDrop = getIntArg(line, 4);
                GameCanvas.heroTurnScript = getArg(line, 5);
                GameCanvas.roundScript = getArg(line, 6);
                GameCanvas.victoryScript = getArg(line, 7);
                GameCanvas.extraEnemies = getIntArg(line, 8);
                GameCanvas.fixedExp = getIntArg(line, 9);
                GameCanvas.roundScriptAt = getIntArg(line, 10);
                return;
            }
            case 86: {
                byte heroId = (byte) getIntArg(line, 1);
                // Only the hero's skill count shrinks; see removeSkill.
                removeSkill(heroId);
                return;
            }
            case 87: {
                String img = getArg(line, 1);
                playScene(img);
                return;
            }
            case 89: {
                if (getArg(line, 1) == null) {
                    return;
                }
                // Continues when field 1 was visited before but is not the newest tag; otherwise
                // it skips to the next "Q". With visited [a, b], "a" continues, while "b" (the
                // newest) and "c" (never seen) both skip.
                boolean contains = visitedPlots.contains(getArg(line, 1));
                if (!visitedPlots.isEmpty() && ((String) visitedPlots.lastElement()).equals(getArg(line, 1))) {
                    contains = false;
                }
                if (contains) {
                    return;
                }
                for (int j = lineIndex; j < lines.size(); j++) {
                    String plotLine = (String) lines.elementAt(j);
                    if (plotLine.compareTo(String.valueOf('Q')) != 0) {
                        lineIndex++;
                    } else {
                        return;
                    }
                }
                return;
            }
            case 90: {
                if (getArg(line, 1) == null) {
                    return;
                }
                // The reverse test: the script continues only when field 1 was never visited, and
                // a visited tag skips to the next "Q".
                boolean missing = !visitedPlots.contains(getArg(line, 1));
                if (missing) {
                    return;
                }
                for (int j = lineIndex; j < lines.size(); j++) {
                    String plotLine = (String) lines.elementAt(j);
                    if (plotLine.compareTo(String.valueOf('Q')) != 0) {
                        lineIndex++;
                    } else {
                        return;
                    }
                }
                return;
            }
            case 93: {
                int itemId = getIntArg(line, 1);
                removeItem(itemId);
                return;
            }
            case 94: {
                int hero = getIntArg(line, 1);
                int times = getIntArg(line, 2);
                levelUpTimes(hero, times);
                return;
            }
            case 95: {
                int hero = getIntArg(line, 1);
                resetCharacter(hero);
                return;
            }
            case 96: {
                // The inverse of command 80: a curPlot match skips to the next "Q", and no match
                // continues.
                boolean matched = false;
                int argCount = countArgs(line);
                for (int i = 0; i < argCount; i++) {
                    if (curPlot.equals(getArg(line, i + 1))) {
                        matched = true;
                    }
                }
                if (matched) {
                    for (int j = lineIndex; j < lines.size(); j++) {
                        String plotLine = (String) lines.elementAt(j);
                        if (plotLine.compareTo(String.valueOf('Q')) != 0) {
                            lineIndex++;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 104: {
                // Field 1 is the speaker, and each option takes three fields from field 2: a
                // number, the text, then one more. Every option after the first must begin with
                // "true", which is also why its number field reads as 0. For
                // "Ann,0,Hi,x,true,Bye", field 5 is "true", so there are two options, and choice 1
                // shows "Bye".
                int optionCount = 1;
                while (getBoolArg(line, 2 + optionCount * 3)) {
                    optionCount++;
                }
                int randomIndex = (GameState.random.nextInt() >>> 1) % optionCount;
                String speaker = getArg(line, 1);
                getIntArg(line, 2 + randomIndex * 3);
                showDialogue(speaker, getArg(line, 3 + randomIndex * 3));
                return;
            }
            default:
        }
    }

    /**
     * Opens the dialogue box with text wrapped to 156 pixels and pauses the script by setting
     * state to 2. Screen state 9 is used when battleFlag is -1, otherwise 8.
     */
    private static void showDialogue(String speaker, String text) {
        GameState.walking = false;
        GameCanvas.dialogueIndex = 0;
        GameCanvas.speakerName = speaker;
        GameCanvas.dialogueLines = DrawUtil.wrapText(text, 156);
        if (GameCanvas.battleFlag == -1) {
            GameCanvas.screenState = 9;
        } else {
            GameCanvas.screenState = 8;
        }
        state = 2;
    }

    /**
     * Puts the player on tile (cellX, cellY) with the camera at 0, 0, and walks it there through
     * movePlayer so the camera scrolls as normal walking would. It then fills the whole trail with
     * the final position and marks the map for redraw.
     */
    private void placePlayer(int cellX, int cellY) {
        int originX = cellX * GameState.map.tileWidth;
        int originY = cellY * GameState.map.tileHeight;
        // Only the first 16 trail entries are seeded here; the loop at the end overwrites every
        // entry anyway.
        for (int px = 0; px < 16; px++) {
            GameState.trail[px][0] = originX;
            GameState.trail[px][1] = originY;
            GameState.trail[px][2] = GameState.player.animState;
        }
        GameState.player.x = originX;
        GameState.player.y = originY;
        GameState.cameraY = 0;
        GameState.cameraX = 0;
        GameState.player.reset();
        // These loops walk the player right, then down, from wherever reset() left it, recording
        // each step in the trail. When player.x is already at or past the target they run zero
        // times.
        for (int x = GameState.player.x; x < cellX * GameState.map.tileWidth; x += GameState.player.stepSize) {
            movePlayer(2);
            shiftHistory();
        }
        for (int y = GameState.player.y; y < cellY * GameState.map.tileHeight; y += GameState.player.stepSize) {
            movePlayer(1);
            shiftHistory();
        }
        // After the walk, every trail entry collapses onto the final position and facing, so the
        // history begins at the new spot.
        GameState.trail[0][0] = GameState.player.x;
        GameState.trail[0][1] = GameState.player.y;
        GameState.trail[0][2] = GameState.player.animState;
        for (int gtableIndex = GameState.trail.length - 1; gtableIndex > 0; gtableIndex--) {
            GameState.trail[gtableIndex][0] = GameState.trail[0][0];
            GameState.trail[gtableIndex][1] = GameState.trail[0][1];
            GameState.trail[gtableIndex][2] = GameState.trail[0][2];
        }
        // Tells the map to redraw after the camera jump.
        GameState.map.dirty = true;
    }

    /**
     * Moves the player one step in direction -2 (left), -1 (up), 1 (down) or 2 (right). The camera
     * offsets are 0 or negative and the screen is 176 by 220. When the camera can scroll, the
     * player moves with move(); when it cannot, moveBounded keeps it inside the screen rectangle.
     */
    public final void movePlayer(int direction) {
        int scrolled = 0;
        boolean scrollable = false;
        // Screen position of the player's centre, taken from its on-screen offset plus half its
        // size.
        int px = GameState.player.offsetX + GameState.player.width / 2;
        int py = GameState.player.offsetY + GameState.player.height / 2;
        // The view scrolls only while the player is on the far side of the screen centre (88, 110).
        switch (direction) {
            case -2:
                if (px <= 88) {
                    scrollable = true;
                }
                break;
            case -1:
                if (py <= 110) {
                    scrollable = true;
                }
                break;
            case 1:
                if (py >= 110) {
                    scrollable = true;
                }
                break;
            case 2:
                if (px >= 88) {
                    scrollable = true;
                }
                break;
            default:
                scrollable = true;
                break;
        }
        // Each branch moves the camera by one step, or snaps it to the map edge when a full step
        // would pass it. Going left with cameraX -4 and step 8 gives 4, which is past 0, so the
        // camera snaps to 0.
        if (scrollable) {
            int stepSize = GameState.player.stepSize;
            switch (direction) {
                case -2:
                    if (GameState.cameraX + stepSize <= 0) {
                        scrolled = 1;
                        GameState.cameraX += stepSize;
                        break;
                    } else if (GameState.map.mapWidth <= 176 || GameState.cameraX == 0) {
                        break;
                    } else {
                        scrolled = 1;
                        GameState.cameraX -= GameState.cameraX;
                        break;
                    }
                case -1:
                    if (GameState.cameraY + stepSize <= 0) {
                        scrolled = 1;
                        GameState.cameraY += stepSize;
                        break;
                    } else if (GameState.map.mapHeight <= 220 || GameState.cameraY == 0) {
                        break;
                    } else {
                        scrolled = 1;
                        GameState.cameraY -= GameState.cameraY;
                        break;
                    }
                case 1:
                    // The bottom limit is 220 - mapHeight. With mapHeight 400 the limit is -180;
                    // at cameraY -176 with step 8, -184 passes it, so cameraY drops by 400 - 220 -
                    // 176 = 4, to -180.
                    if (GameState.cameraY - stepSize <= 220 - GameState.map.mapHeight) {
                        if (GameState.map.mapHeight <= 220 || 220 - GameState.cameraY == GameState.map.mapHeight) {
                            break;
                        } else {
                            scrolled = 1;
                            GameState.cameraY -= GameState.map.mapHeight - 220 + GameState.cameraY;
                            break;
                        }
                    } else {
                        scrolled = 1;
                        GameState.cameraY -= stepSize;
                        break;
                    }
                case 2:
                    // Same clamp on the right: with mapWidth 320 the limit is -144, and cameraX
                    // -140 with step 8 snaps to -144.
                    if (GameState.cameraX - stepSize <= 176 - GameState.map.mapWidth) {
                        if (GameState.map.mapWidth <= 176 || 176 - GameState.cameraX == GameState.map.mapWidth) {
                            break;
                        } else {
                            scrolled = 1;
                            GameState.cameraX -= GameState.map.mapWidth - 176 + GameState.cameraX;
                            break;
                        }
                    } else {
                        scrolled = 1;
                        GameState.cameraX -= stepSize;
                        break;
                    }
                default:
                    scrolled = 1;
                    break;
            }
            // A scroll moves the player with move(); when the camera could not move, the bounded
            // move keeps the sprite inside the 176 by 220 screen.
            if (scrolled != 0) {
                GameState.player.move(direction);
            } else {
                GameState.player.moveBounded(direction, 0, 0, 176, 220);
            }
        } else {
            GameState.player.moveBounded(direction, 0, 0, 176, 220);
        }
    }

    /**
     * Pushes every trail entry one place older, dropping the oldest, and stores the player's
     * current x, y and facing at index 0.
     */
    public static void shiftHistory() {
        for (int h = GameState.trail.length - 1; h > 0; h--) {
            GameState.trail[h][0] = GameState.trail[h - 1][0];
            GameState.trail[h][1] = GameState.trail[h - 1][1];
            GameState.trail[h][2] = GameState.trail[h - 1][2];
        }
        GameState.trail[0][0] = GameState.player.x;
        GameState.trail[0][1] = GameState.player.y;
        GameState.trail[0][2] = GameState.player.animState;
    }

    /**
     * Opens the dialogue box like showDialogue, but picks the screen by emote: 0 or more uses
     * screen state 8, and a negative value stops the battle and uses 9. Setting state to 2 pauses
     * the script.
     */
    private void showActorDialogue(String speaker, String text, int emote) {
        GameState.walking = false;
        GameCanvas.dialogueIndex = 0;
        GameCanvas.speakerName = speaker;
        getActor(indexOfActorNamed(speaker));
        GameCanvas.dialogueLines = DrawUtil.wrapText(text, 156);
        if (emote >= 0) {
            GameCanvas.screenState = 8;
        } else {
            GameCanvas.battleRunning = false;
            GameCanvas.screenState = 9;
        }
        state = 2;
    }

    /**
     * A null message is ignored; otherwise it goes to the canvas message box.
     */
    public static void showMessage(String message) {
        if (message != null) {
            CondorHeroMidlet.canvas.messageBox.show(message, -1, 5, -1, -1);
        }
    }

    /**
     * Builds an actor with the next unit id, places it at tile position plus pixel offset and adds
     * it to sprites, and to the party when inParty is set. Ids start at 1 after startNewGame,
     * because the counter rises before use. State is 2 while this runs and is set to 1 at the end,
     * whatever it was before.
     */
    private Sprite spawnActor(int spriteType, int spriteDir, int tileX, int tileY, boolean inParty, boolean movable, String label, int offsetX, int offsetY, boolean script) {
        boolean moveable = false;
        GameCanvas.nextUnitId++;
        state = 2;
        Sprite sprite = new Sprite(spriteType, GameCanvas.nextUnitId);
        sprite.setFacing(spriteDir);
        sprite.active = true;
        sprite.inParty = inParty;
        sprite.movable = movable;
        sprite.label = label;
        sprite.x = tileX * GameState.map.tileWidth + offsetX;
        sprite.y = tileY * GameState.map.tileHeight + offsetY;
        // A nudge is needed only while a save is loading and one of the four corners of the
        // player's saved hitbox lies inside the new actor.
        if (!GameCanvas.loadingSave || (!sprite.containsPoint(GameCanvas.savedPlayerX + GameState.player.hitX, GameCanvas.savedPlayerY + GameState.player.hitY) && !sprite.containsPoint(GameCanvas.savedPlayerX + GameState.player.hitX, GameCanvas.savedPlayerY + GameState.player.hitY + GameState.player.hitH) && !sprite.containsPoint(GameCanvas.savedPlayerX + GameState.player.hitX + GameState.player.hitW, GameCanvas.savedPlayerY + GameState.player.hitY + GameState.player.hitH) && !sprite.containsPoint(GameCanvas.savedPlayerX + GameState.player.hitX + GameState.player.hitW, GameCanvas.savedPlayerY + GameState.player.hitY))) {
            moveable = true;
        }
        // Nudge the new actor off the saved player position.
        if (!moveable) {
            // Tries one tile below, then one tile above, then above and one tile right, and
            // finally above and one tile left; the last spot is taken without a check.
            sprite.y += GameState.map.tileHeight;
            if (!canMoveTo(sprite)) {
                sprite.y -= GameState.map.tileHeight << 1;
            }
            if (!canMoveTo(sprite)) {
                sprite.x += GameState.map.tileWidth;
            }
            if (!canMoveTo(sprite)) {
                sprite.x -= GameState.map.tileWidth << 1;
            }
        }
        // Types 1 to 3 joining the party set their flag R1, R2 or R3 from 0 to 1; a flag already
        // at 1 or 2 is left alone.
        if (inParty) {
            if (spriteType == 1) {
                if (getVariable("R1") == 0) {
                    setVariable("R1", 1);
                }
            } else if (spriteType == 2) {
                if (getVariable("R2") == 0) {
                    setVariable("R2", 1);
                }
            } else if (spriteType == 3 && getVariable("R3") == 0) {
                setVariable("R3", 1);
            }
        }
        sprite.setFacing(spriteDir);
        sprites.addElement(sprite);
        if (sprite.inParty) {
            GameCanvas.partyList.addElement(sprite);
        }
        state = 1;
        return sprite;
    }

    /**
     * Starts a scene change to placeName: screen state 16, input unlocked, the player's wanted
     * direction cleared, and the state counter reset.
     */
    private static void switchScene(String placeName) {
        GameCanvas.screenState = 16;
        GameCanvas.inputLocked = false;
        if (GameState.player != null) {
            GameState.player.wantedDir = -1;
        }
        GameCanvas.placeName = placeName;
        GameCanvas.stateCounter = 0;
    }

    /**
     * When a save is loading, restores the camera, player position, screen offset and facing, and
     * marks dead every party member whose HP slot is 0 or less. Then every companion flag at 1
     * becomes 2, and loading restarts at step 0 under screen state 18.
     */
    private static void restoreSaved() {
        if (GameCanvas.loadingSave) {
            GameCanvas.loadingSave = false;
            GameState.cameraX = GameCanvas.savedCameraX;
            GameState.cameraY = GameCanvas.savedCameraY;
            GameState.player.x = GameCanvas.savedPlayerX;
            GameState.player.y = GameCanvas.savedPlayerY;
            GameState.player.offsetX = GameCanvas.savedScreenX;
            GameState.player.offsetY = GameCanvas.savedScreenY;
            GameState.player.animState = GameCanvas.savedDirection;
            Sprite member = null;
            for (int i = 0; i < GameCanvas.partyList.size(); i++) {
                member = (Sprite) GameCanvas.partyList.elementAt(i);
                // HP is indexed by spriteType, so each party member is checked against the stats
                // of its own type.
                if (GameCanvas.currentHp[member.spriteType] <= 0) {
                    member.dead = true;
                }
            }
        }
        if (getVariable("R1") == 1) {
            setVariable("R1", 2);
        }
        if (getVariable("R2") == 1) {
            setVariable("R2", 2);
        }
        if (getVariable("R3") == 1) {
            setVariable("R3", 2);
        }
        GameCanvas.screenState = 18;
        GameCanvas.loadingStep = 0;
    }

    /**
     * Records mapName as the current map. Only a name different from the loaded one clears all
     * sprites and replaces mainPack with a new ResourcePack; the same name returns at once without
     * changing state. The result is always true.
     */
    private static boolean loadMap(String mapName) {
        GameCanvas.currentMapName = mapName;
        if (GameCanvas.loadedMapName.compareTo(mapName) == 0) {
            return true;
        }
        clearSprites();
        GameCanvas.mainPack = null;
        System.gc();
        GameCanvas.loadedMapName = mapName;
        System.out.println(new StringBuffer().append(" //-----").append(mapName).toString());
        GameCanvas.mainPack = new ResourcePack(mapName);
        state = 1;
        return true;
    }

    /**
     * Appends skillIndex to the hero's skill list and returns true; returns false when the skill
     * is already there. A lastSkillIndex of -1 means the list is empty.
     */
    private static boolean learnSkill(byte slot, byte skillIndex) {
        int count = GameCanvas.lastSkillIndex[slot];
        for (int i = 0; i < GameCanvas.skillIds[slot].length; i++) {
            if (skillIndex == GameCanvas.skillIds[slot][i]) {
                return false;
            }
        }
        System.out.println(new StringBuffer().append("-1066:skillCount = ").append(count).toString());
        // The new skill goes just after the last one: with lastSkillIndex 2 it is stored at 3 and
        // the index becomes 3. A full list still returns true but stores nothing.
        int j = count + 1;
        if (j < GameCanvas.skillIds[slot].length) {
            GameCanvas.skillIds[slot][j] = skillIndex;
            GameCanvas.lastSkillIndex[slot]++;
        }
        return true;
    }

    /**
     * Adds one of item index, capped at 99, and shows a pickup message with the item's name when
     * show is set, even at the cap. An index outside itemCounts is ignored.
     */
    public final void addItem(int index, boolean show) {
        if (index >= 0 && index < GameCanvas.itemCounts.length) {
            if (GameCanvas.itemCounts[index] < 99) {
                GameCanvas.itemCounts[index]++;
            }
            if (show) {
                showMessage(new StringBuffer().append("得到：").append(GameCanvas.itemNameList[index]).toString());
            }
        }
    }

    /**
     * Takes one away but never lets the count go below 0.
     */
    private static void removeItem(int index) {
        GameCanvas.itemCounts[index]--;
        if (GameCanvas.itemCounts[index] < 0) {
            GameCanvas.itemCounts[index] = 0;
        }
    }

    /**
     * Calls levelUp times times; zero or a negative count does nothing.
     */
    private void levelUpTimes(int hero, int times) {
        for (int i = 0; i < times; i++) {
            levelUp(hero);
        }
    }

    /**
     * Returns the hero to level 1 with no experience, base stats from getSpriteStat columns 2, 3,
     * 4, 5, 7 and 8, full HP and MP, no skills (all 20 slots set to -1, count -1) and no buffs.
     */
    private static void resetCharacter(int unit) {
        GameCanvas.expProgress[unit] = 0L;
        GameCanvas.expThreshold[unit] = 0L;
        GameCanvas.nextExp[unit] = 0L;
        GameCanvas.levels[unit] = 1;
        GameCanvas.currentHp[unit] = GameCanvas.getSpriteStat(unit, 2);
        GameCanvas.maxHp[unit] = GameCanvas.currentHp[unit];
        GameCanvas.currentMp[unit] = GameCanvas.getSpriteStat(unit, 3);
        GameCanvas.maxMp[unit] = GameCanvas.currentMp[unit];
        GameCanvas.speed[unit] = GameCanvas.getSpriteStat(unit, 4);
        GameCanvas.agility[unit] = GameCanvas.getSpriteStat(unit, 5);
        GameCanvas.attack[unit] = GameCanvas.getSpriteStat(unit, 7);
        GameCanvas.defense[unit] = GameCanvas.getSpriteStat(unit, 8);
        for (int i = 0; i < 20; i++) {
            GameCanvas.skillIds[unit][i] = -1;
        }
        GameCanvas.lastSkillIndex[unit] = -1;
        GameCanvas.speedBuff[unit] = 0;
        GameCanvas.defenseBuff[unit] = 0;
        GameCanvas.attackBuff[unit] = 0;
    }

    /**
     * Raises the unit one level and grows its base stats by a fixed percentage, then refills HP
     * and MP if its party sprite is alive.
     */
    public final void levelUp(int unit) {
        GameCanvas.nextExp[unit] = GameCanvas.expToNextLevel(unit);
        GameCanvas.levels[unit]++;
        // The "level" variable always mirrors unit 0's level, whichever unit levelled up.
        setVariable("level", GameCanvas.levels[0]);
        // Growth percentages for max HP, max MP, attack and defence.
        int[] percent = new int[4];
        switch (unit) {
            case 0:
                percent[0] = 108;
                percent[1] = 108;
                percent[2] = 110;
                percent[3] = 108;
                break;
            case 1:
                percent[0] = 108;
                percent[1] = 108;
                percent[2] = 110;
                percent[3] = 108;
                break;
            case 2:
                percent[0] = 108;
                percent[1] = 108;
                percent[2] = 110;
                percent[3] = 108;
                break;
            case 3:
                percent[0] = 108;
                percent[1] = 108;
                percent[2] = 110;
                percent[3] = 108;
                break;
        }
        // Equipment bonuses are removed before scaling and added back after, so only base values
        // grow and bonuses are not compounded.
        for (int i3 = 0; i3 < 4; i3++) {
            GameCanvas.addStatBonus(unit, GameCanvas.equipGrid[unit][i3], -1);
        }
        // Integer maths truncates: maxHp 250 becomes 270, and attack 45 becomes 45 × 110 / 100 =
        // 49.
        GameCanvas.maxHp[unit] = (GameCanvas.maxHp[unit] * percent[0]) / 100;
        GameCanvas.maxMp[unit] = (GameCanvas.maxMp[unit] * percent[1]) / 100;
        GameCanvas.attack[unit] = (GameCanvas.attack[unit] * percent[2]) / 100;
        GameCanvas.defense[unit] = (GameCanvas.defense[unit] * percent[3]) / 100;
        for (int j3 = 0; j3 < 4; j3++) {
            GameCanvas.addStatBonus(unit, GameCanvas.equipGrid[unit][j3], 1);
        }
        // Only the first party member of this type is refilled, and only if alive.
        for (int i = 0; i < GameCanvas.partyList.size(); i++) {
            if (((Sprite) GameCanvas.partyList.elementAt(i)).spriteType == unit) {
                if (!((Sprite) GameCanvas.partyList.elementAt(i)).dead) {
                    GameCanvas.currentHp[unit] = GameCanvas.maxHp[unit];
                    GameCanvas.currentMp[unit] = GameCanvas.maxMp[unit];
                }
                return;
            }
        }
    }

    /**
     * Removes the actor with this id from sprites and drops its image reference. facingActor is
     * cleared even when no actor has that id.
     */
    private void removeActor(int spriteId) {
        GameCanvas.facingActor = -1;
        int index = indexOfActorId(spriteId);
        if (index < 0) {
            return;
        }
        GameCanvas.log(((Sprite) sprites.elementAt(index)).imageName);
        ((Sprite) sprites.elementAt(index)).image = null;
        sprites.removeElementAt(index);
    }

    /**
     * Sets a move order on the slot and pauses the script (state 2) with scriptedMove on. The
     * facing is applied at once unless the actor id is 0.
     */
    private void updateSlot(int slot, int direction, int tiles, boolean fixedFacing) {
        slots[slot].fixedFacing = fixedFacing;
        slots[slot].direction = direction;
        slots[slot].tick = 0;
        int stepSize = getActor(slots[slot].actorId).stepSize;
        if (slots[slot].actorId != 0) {
            getActor(slots[slot].actorId).animState = (byte) direction;
        }
        // Duration in ticks, counted from 0: 3 tiles with tileWidth 16 and stepSize 4 gives 3 × 4
        // − 1 = 11.
        slots[slot].duration = (tiles * (GameState.map.tileWidth / stepSize)) - 1;
        GameCanvas.scriptedMove = true;
        state = 2;
    }

    /**
     * Adds the first actor of this sprite type to the party, or removes it, and sets its flag R1
     * to R3 to 2 on joining or 0 on leaving. Joining marks the sprite as in the party. Leaving
     * removes the first party entry of that type and clears the inParty and movable flags on the
     * first sprite of that type.
     */
    private void setInParty(int spriteType, boolean activate) {
        if (activate) {
            int actorId = findActorSlot(spriteType, 1);
            if (actorId < 0) {
                return;
            }
            ((Sprite) sprites.elementAt(actorId)).inParty = true;
            int partySize = GameCanvas.partyList.size();
            // One swap keeps a lower type ahead of the last member: with party types [0, 3],
            // adding type 2 gives [0, 2, 3]. Only the last place is compared.
            if (partySize > 1) {
                if (((Sprite) GameCanvas.partyList.elementAt(partySize - 1)).spriteType > ((Sprite) sprites.elementAt(actorId)).spriteType) {
                    Sprite temp = (Sprite) GameCanvas.partyList.elementAt(partySize - 1);
                    GameCanvas.partyList.removeElementAt(partySize - 1);
                    GameCanvas.partyList.addElement(sprites.elementAt(actorId));
                    GameCanvas.partyList.addElement(temp);
                } else {
                    GameCanvas.partyList.addElement(sprites.elementAt(actorId));
                }
            } else {
                GameCanvas.partyList.addElement(sprites.elementAt(actorId));
            }
            if (spriteType == 1) {
                setVariable("R1", 2);
            } else if (spriteType == 2) {
                setVariable("R2", 2);
            } else if (spriteType == 3) {
                setVariable("R3", 2);
            }
        } else {
            int partyIndex = findActorSlot(spriteType, 0);
            if (partyIndex < 0) {
                return;
            }
            GameCanvas.partyList.removeElementAt(partyIndex);
            int actorId = findActorSlot(spriteType, 1);
            ((Sprite) sprites.elementAt(actorId)).inParty = false;
            ((Sprite) sprites.elementAt(actorId)).movable = false;
            if (spriteType == 1) {
                setVariable("R1", 0);
            } else if (spriteType == 2) {
                setVariable("R2", 0);
            } else if (spriteType == 3) {
                setVariable("R3", 0);
            }
        }
    }

    /**
     * With show false, clears every effect image and the count. Otherwise appends one effect at
     * effectCount, taking the image from mainPack when it holds png and through DrawUtil
     * otherwise. When absolute is false, x = 3 gives an offset of 60.
     */
    private static void setOverlay(boolean show, String png, int x, int y, int frame, int direction, boolean absolute) {
        if (!show) {
            for (int i = 0; i < GameCanvas.effectImages.length; i++) {
                GameCanvas.effectImages[i] = null;
            }
            GameCanvas.effectCount = 0;
            return;
        }
        GameCanvas.effectFrames[GameCanvas.effectCount] = frame;
        GameCanvas.effectDirs[GameCanvas.effectCount] = direction;
        if (GameCanvas.mainPack.hasResource(png)) {
            GameCanvas.effectImages[GameCanvas.effectCount] = GameCanvas.mainPack.getImage(png);
        } else {
            GameCanvas.effectImages[GameCanvas.effectCount] = DrawUtil.loadImage(png);
        }
        // Non-absolute offsets are given in 20-pixel units.
        GameCanvas.effectOffsetX[GameCanvas.effectCount] = absolute ? x : x * 20;
        GameCanvas.effectOffsetY[GameCanvas.effectCount] = absolute ? y : y * 20;
        GameCanvas.effectCount++;
    }

    /**
     * Opens the battle screen (state 24) against one enemy, resets battle bookkeeping and the step
     * counter, and ends the running script by clearing its lines.
     */
    public static void startBattle(int enemyId) {
        GameCanvas.screenState = 24;
        CondorHeroMidlet.canvas.onBattleEvent(24);
        GameCanvas.battleState = 0;
        GameCanvas.enemySkillPending = false;
        GameCanvas.battleFlag = -1;
        GameCanvas.encounterSteps = 0;
        state = 0;
        lines.removeAllElements();
        GameCanvas.battleEnemyIds[0] = enemyId;
    }

    /**
     * Same as startBattle, but for up to three enemy ids, where -1 marks an empty slot.
     */
    private static void startBattleWith(int[] enemyIds) {
        GameCanvas.screenState = 24;
        CondorHeroMidlet.canvas.onBattleEvent(24);
        GameCanvas.battleState = 0;
        GameCanvas.enemySkillPending = false;
        GameCanvas.battleFlag = -1;
        GameCanvas.encounterSteps = 0;
        state = 0;
        lines.removeAllElements();
        // Both fields are set to the same array, so a change made through one is seen through the
        // other.
        GameCanvas.enemyTypeIds = enemyIds;
        GameCanvas.battleEnemyIds = enemyIds;
    }

    /**
     * Only the count drops; the skill id stays in skillIds, where learnSkill's duplicate check
     * still finds it.
     */
    private static void removeSkill(byte heroId) {
        GameCanvas.lastSkillIndex[heroId]--;
    }

    /**
     * Shows text through the canvas message box in mode 3 with input locked, and pauses the
     * script.
     */
    private static void playScene(String text) {
        GameCanvas.inputLocked = true;
        CondorHeroMidlet.canvas.showMessage(text, 3);
        state = 2;
    }

    private void noop() {
    }

    /**
     * Checks whether obj can take one step from its place, facing animState. It returns false at
     * the map edge, on an unwalkable tile, or on touching another visible actor. For id 0 it also
     * records the tile tested last in facingCell. A player bump into a movable actor while no
     * script runs turns that actor and may start its script.
     */
    public final boolean canMoveTo(Sprite obj) {
        if (obj.id == 0) {
            GameCanvas.facingCell = -1;
        }
        GameCanvas.facingWall = false;
        int hitCount = 0;
        int x = obj.x + obj.hitX;
        int y = obj.y + obj.hitY;
        int tx = obj.x;
        int ty = obj.y;
        // The probe moves one stepSize: animState -2 and -1 add it to x and y, while 1 and 2
        // subtract it. Any other value tests the current spot.
        switch (obj.animState) {
            case -2:
                x += obj.stepSize;
                tx += obj.stepSize;
                break;
            case -1:
                y += obj.stepSize;
                ty += obj.stepSize;
                break;
            case 1:
                y -= obj.stepSize;
                ty -= obj.stepSize;
                break;
            case 2:
                x -= obj.stepSize;
                tx -= obj.stepSize;
                break;
        }
        int width = obj.width;
        int height = obj.height;
        // The sprite's full width and height must stay inside the map, with touching the far edge
        // counting as outside.
        if (tx < 0 || ty < 0 || tx + width >= GameState.map.mapWidth || ty + height >= GameState.map.mapHeight) {
            if (obj.id == 0) {
                GameCanvas.facingActor = -1;
            }
            return false;
        }
        // Nine hitbox points are tested in turn: the middles of the top, bottom, left and right
        // edges, the four corners, then the centre. The first unwalkable one sets facingWall and
        // returns false.
        int cell0 = tileIndex(x + (obj.hitW / 2), y);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell0;
        }
        if (!GameState.map.isWalkableIndex(cell0)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell1 = tileIndex(x + (obj.hitW / 2), y + obj.hitH);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell1;
        }
        if (!GameState.map.isWalkableIndex(cell1)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell2 = tileIndex(x, y + (obj.hitH / 2));
        if (obj.id == 0) {
            GameCanvas.facingCell = cell2;
        }
        if (!GameState.map.isWalkableIndex(cell2)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell3 = tileIndex(x + obj.hitW, y + (obj.hitH / 2));
        if (obj.id == 0) {
            GameCanvas.facingCell = cell3;
        }
        if (!GameState.map.isWalkableIndex(cell3)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell4 = tileIndex(x, y);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell4;
        }
        if (!GameState.map.isWalkableIndex(cell4)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell5 = tileIndex(x + obj.hitW, y);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell5;
        }
        if (!GameState.map.isWalkableIndex(cell5)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell6 = tileIndex(x + obj.hitW, y + obj.hitH);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell6;
        }
        if (!GameState.map.isWalkableIndex(cell6)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell7 = tileIndex(x, y + obj.hitH);
        if (obj.id == 0) {
            GameCanvas.facingCell = cell7;
        }
        if (!GameState.map.isWalkableIndex(cell7)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int cell8 = tileIndex(x + (obj.hitW / 2), y + (obj.hitH / 2));
        if (obj.id == 0) {
            GameCanvas.facingCell = cell8;
        }
        if (!GameState.map.isWalkableIndex(cell8)) {
            GameCanvas.facingWall = true;
            return false;
        }
        int clear = 1;
        int i = 0;
        while (true) {
            if (i >= sprites.size()) {
                break;
            }
            Sprite other = (Sprite) sprites.elementAt(i);
            // Party members after list index 0 are passed through, as are obj itself and actors
            // off screen. Five points of the mover's hitbox are tested: four corners and the
            // centre.
            if ((!other.inParty || i <= 0) && !other.equals(obj) && isOnScreen((Sprite) sprites.elementAt(i))) {
                if (other.containsPoint(x, y)) {
                    clear = 0;
                } else if (other.containsPoint(x + obj.hitW, y)) {
                    clear = 0;
                } else if (other.containsPoint(x, y + obj.hitH)) {
                    clear = 0;
                } else if (other.containsPoint(x + obj.hitW, y + obj.hitH)) {
                    clear = 0;
                } else if (other.containsPoint(x + obj.hitW / 2, y + obj.hitH / 2)) {
                    clear = 0;
                }
                if (clear == 0) {
                    // The player bumped into an actor: face it and run its script.
                    if (obj.equals(GameState.player)) {
                        GameCanvas.facingActor = other.id;
                        if (getActor(GameCanvas.facingActor) != null && state == 0 && GameCanvas.battleMenu == null && getActor(GameCanvas.facingActor).movable) {
                            getActor(GameCanvas.facingActor).turn(GameState.player.animState);
                            // The actor's label names its script, which runs only when the
                            // player's bumpScript is above 0; state becomes 1 either way.
                            if (GameState.player.bumpScript > 0) {
                                load(GameCanvas.mainPack, getActor(GameCanvas.facingActor).label);
                            }
                            state = 1;
                        }
                    }
                    // Any actor collision sets bumpedActor and blocks the step.
                    GameCanvas.bumpedActor = true;
                    return false;
                }
            }
            i++;
        }
        return true;
    }

    /**
     * Converts a pixel point to a row-major tile index: with 16-pixel tiles and 20 columns, (40,
     * 35) is column 2, row 2, giving index 42.
     */
    public static int tileIndex(int cellX, int cellY) {
        cellX /= GameState.map.tileWidth;
        cellY /= GameState.map.tileHeight;
        return cellY * GameState.map.cols + cellX;
    }

    /**
     * The view starts at the camera offsets' absolute values and is 176 by 220 pixels. A sprite
     * that only touches an edge counts as off screen.
     */
    public static boolean isOnScreen(Sprite sprite) {
        if (sprite.x + sprite.width <= Math.abs(GameState.cameraX) || sprite.y + sprite.height <= Math.abs(GameState.cameraY) || sprite.x >= Math.abs(GameState.cameraX) + 176 || sprite.y >= Math.abs(GameState.cameraY) + 220) {
            return false;
        }
        return true;
    }

    /**
     * Returns the id of the first actor whose spriteName equals name, or -1 when there is none.
     * This is an id, not a list position, so callers pass it to getActor.
     */
    private static int indexOfActorNamed(String name) {
        for (int i = 0; i < sprites.size(); i++) {
            if (name.equals(((Sprite) sprites.elementAt(i)).spriteName)) {
                return ((Sprite) sprites.elementAt(i)).id;
            }
        }
        return -1;
    }

    /**
     * Maps an actor id to its sprite through indexOfActorId; an unknown id, or any exception along
     * the way, gives null.
     */
    public final Sprite getActor(int index) {
        try {
            index = indexOfActorId(index);
            if (index < 0) {
                return null;
            }
            return (Sprite) sprites.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the position in sprites of the actor with this id, or -1 when there is none.
     */
    private static int indexOfActorId(int id) {
        for (int index = 0; index < sprites.size(); index++) {
            if (((Sprite) sprites.elementAt(index)).id == id) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first actor of this sprite type, in partyList when mode is 0 and
     * in sprites otherwise, or -1 when there is none.
     */
    private static int findActorSlot(int type, int mode) {
        Vector actors = sprites;
        if (mode == 0) {
            actors = GameCanvas.partyList;
        }
        for (int i = 0; i < actors.size(); i++) {
            if (type == ((Sprite) actors.elementAt(i)).spriteType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Evaluates one comparison, or two joined by "&&" or "||", using short-circuit order. A join
     * only counts after the first character, so "&&" at position 0 leaves the whole text as one
     * comparison.
     */
    private boolean evaluateCondition(String expr) {
        int andIndex = expr.indexOf("&&");
        int orIndex = expr.indexOf("||");
        String leftExpr = "";
        String rightExpr = "";
        if (andIndex > 0) {
            leftExpr = expr.substring(0, andIndex).trim();
            rightExpr = expr.substring(andIndex + 2, expr.length()).trim();
        }
        if (orIndex > 0) {
            leftExpr = expr.substring(0, orIndex).trim();
            rightExpr = expr.substring(orIndex + 2, expr.length()).trim();
        }
        if (andIndex > 0) {
            if (compareExpression(leftExpr)) {
                return compareExpression(rightExpr);
            }
            return false;
        } else if (orIndex > 0) {
            if (compareExpression(leftExpr)) {
                return true;
            }
            return compareExpression(rightExpr);
        } else {
            return compareExpression(expr);
        }
    }

    /**
     * Compares a variable with a variable or number using a one-character operator. The left side
     * is always looked up as a variable, so an unknown name reads 0. The right side is a variable
     * value, or a parsed number when that value is 0. With gs = 5, "gs]3" is 5 >= 3, which is
     * true.
     */
    private static boolean compareExpression(String expr) {
        String rightExpr = null;
        int opIndex = 0;
        // "]" means >= and "[" means <=.
        String[] ops = {"<", "=", ">", "!", "]", "["};
        int opPos = 0;
        boolean result = false;
        int i = 0;
        while (true) {
            if (i >= ops.length) {
                break;
            }
            // Operators are tried in list order and the first one found anywhere wins; "<" would
            // therefore win over "=" in "a<=3". Text with no operator gives false.
            int opPos2 = expr.indexOf(ops[i]);
            opPos = opPos2;
            if (opPos2 >= 0) {
                opIndex = i;
                break;
            }
            i++;
        }
        if (opPos < 0) {
            return false;
        }
        // Operands are not trimmed, so a space next to a name stops it matching a variable.
        String leftExpr = expr.substring(0, opPos);
        int leftValue = getVariable(leftExpr);
        rightExpr = expr.substring(opPos + 1, expr.length());
        int rightValue = getVariable(rightExpr);
        if (getVariable(rightExpr) == 0) {
            rightValue = parseInt(expr.substring(opPos + 1, expr.length()));
        }
        switch (opIndex) {
            case 0:
                if (leftValue < rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 1:
                if (leftValue == rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 2:
                if (leftValue > rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 3:
                if (leftValue != rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 4:
                if (leftValue >= rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case 5:
                if (leftValue <= rightValue) {
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Maps lower-case "u", "r", "l" and "d" to the facing codes -1, 2, -2 and 1; any other text
     * gives 0.
     */
    private static int directionCode(String aniString) {
        int ani = 0;
        if (aniString.compareTo("u") == 0) {
            ani = -1;
        } else if (aniString.compareTo("r") == 0) {
            ani = 2;
        } else if (aniString.compareTo("l") == 0) {
            ani = -2;
        } else if (aniString.compareTo("d") == 0) {
            ani = 1;
        }
        return ani;
    }

    /**
     * Resets the camera, effects, sprites, party and map flags, then rebuilds the scene: the
     * player becomes the first sprite and first party member, and the tile map mapName loads for a
     * 176 by 220 screen. Each companion whose flag R1 to R3 is 2 is then spawned on the player's
     * tile.
     */
    private boolean startNewGame(String mapName, String playerName) {
        state = 2;
        GameState.cameraY = 0;
        GameState.cameraX = 0;
        for (int i8 = 0; i8 < GameCanvas.effectImages.length; i8++) {
            GameCanvas.effectImages[i8] = null;
        }
        GameCanvas.escapeAllowed = true;
        clearSprites();
        GameCanvas.mapEventFlag = false;
        GameCanvas.mapViewFlag = false;
        GameCanvas.mapInputFlag = false;
        GameCanvas.mapStateFlag = false;
        GameCanvas.scriptedMove = false;
        GameCanvas.encountersOn = false;
        GameCanvas.encounterReady = false;
        GameState.cameraY = 0;
        GameState.cameraX = 0;
        GameCanvas.encounterSteps = 0;
        GameCanvas.battleActive = true;
        GameState.walking = false;
        setVariable("money", GameCanvas.gold);
        System.gc();
        GameCanvas.sceneScriptName = scriptName;
        GameCanvas.nextUnitId = 0;
        GameState.player.reset();
        // The player goes in first, at index 0 of both lists, before any actor is spawned.
        sprites.addElement(GameState.player);
        GameCanvas.partyList.addElement(GameState.player);
        GameState.map = null;
        GameState.map = new TileMap(GameCanvas.mainPack, mapName, 176, 220, true);
        GameCanvas.effectCount = 0;
        state = 1;
        // Companions spawn facing down (code 1), in the party and movable, with no label and no
        // offset.
        if (getVariable("R1") == 2) {
            spawnActor(1, 1, GameState.player.x / GameState.map.tileWidth, GameState.player.y / GameState.map.tileHeight, true, true, null, 0, 0, false);
        }
        if (getVariable("R2") == 2) {
            spawnActor(2, 1, GameState.player.x / GameState.map.tileWidth, GameState.player.y / GameState.map.tileHeight, true, true, null, 0, 0, false);
        }
        if (getVariable("R3") == 2) {
            spawnActor(3, 1, GameState.player.x / GameState.map.tileWidth, GameState.player.y / GameState.map.tileHeight, true, true, null, 0, 0, false);
        }
        return true;
    }

    /**
     * Empties the actor list and then replaces it, clears the party, and reallocates the image
     * name and image caches at GameCanvas.cacheSize with the fill index back at 0.
     */
    public static void clearSprites() {
        sprites.removeAllElements();
        sprites = new Vector();
        GameCanvas.partyList.removeAllElements();
        GameCanvas.imageNames = null;
        GameCanvas.imageCache = null;
        System.gc();
        GameCanvas.imageNames = new String[GameCanvas.cacheSize];
        GameCanvas.imageCache = new Image[GameCanvas.cacheSize];
        GameCanvas.cacheIndex = 0;
    }

    /**
     * Returns the nth comma-separated field, counting from 1, of the text after the command code.
     * The text is trimmed as a whole, but single fields are not. An empty argument text, a missing
     * field or any exception gives null. For a line with arguments "foo,12,bar", nth 2 gives "12".
     */
    public final String getArg(String s, int nth) {
        try {
            s = s.substring(1, s.length()).trim();
            if (s.length() <= 0) {
                return null;
            }
            // The added comma ends the last field, so splitField finds a separator after every
            // field.
            return splitField(new StringBuffer().append(s).append(",").toString(), nth, ",");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only for a field reading "true" in any case; a missing field makes toLowerCase throw on
     * null, which is caught and gives false.
     */
    private boolean getBoolArg(String line, int arg) {
        try {
            String s = getArg(line, arg);
            s = s.toLowerCase();
            if (s.compareTo("true") == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads field arg as a known variable's value, or else as an integer. A missing or unparsable
     * field gives 0.
     */
    public final int getIntArg(String line, int arg) {
        String value = null;
        // Whenever GameCanvas.checkChecksum11() returns true, every integer argument reads as 0.
        if (GameCanvas.checkChecksum11()) {
            return 0;
        }
        try {
            value = getArg(line, arg).trim();
            if (indexOfVariable(value) >= 0) {
                return getVariable(value);
            }
            return parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * key must be a known variable name in any case; an unknown key gives index -1, and the array
     * store throws.
     */
    public static void setVariable(String key, int value) {
        varValues[indexOfVariable(key)] = value;
    }

    /**
     * Returns the text between the (nth-1)th and nth separators, counting from 1. A field past the
     * end, or nth of 0 or less, gives null. For "a,b,c," with nth 2, the first pass ends at 1 and
     * the second runs from 2 to 3, returning "b".
     */
    private static String splitField(String text, int nth, String separator) {
        if (nth <= 0) {
            return null;
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < nth; i++) {
            start = i == 0 ? end : end + separator.length();
            if (start >= text.length()) {
                return null;
            }
            end = text.indexOf(separator, start);
        }
        if (end == -1) {
            return text.substring(start);
        }
        return text.substring(start, end);
    }

    /**
     * Counts commas plus one, so empty text counts as 1 field and "a,b" as 2.
     */
    private static int countArgs(String text) {
        int count = 1;
        String separator = ",";
        int pos = text.indexOf(separator, 0);
        while (pos >= 0) {
            count++;
            pos = text.indexOf(separator, pos + 1);
        }
        return count;
    }

    /**
     * Integer.valueOf does not trim, so " 5" and any non-number give 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.valueOf(text).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the position of key in varNames, compared in lower case, or -1 when it is not there.
     */
    private static int indexOfVariable(String key) {
        key = key.toLowerCase();
        for (int i4 = 0; i4 < varCount; i4++) {
            if (varNames[i4].compareTo(key) == 0) {
                return i4;
            }
        }
        return -1;
    }

    /**
     * Returns the value of key in lower case, or 0 when no such name exists; that is why callers
     * parse the text as a number when this returns 0.
     */
    private static int getVariable(String key) {
        key = key.toLowerCase();
        for (int i5 = 0; i5 < varCount; i5++) {
            if (varNames[i5].compareTo(key) == 0) {
                return varValues[i5];
            }
        }
        return 0;
    }

    static {
        // The fixed set of script variables; scripts cannot add names, and all values start at 0.
        varNames = new String[]{"s", "gs", "level", "money", "choice", "js", "olds", "oldpak", "skill1", "skill2", "skill3", "skill4", "mission1", "r1", "r2", "r3"};
        varCount = varNames.length;
        varValues = new int[varNames.length];
        curPlot = "null";
        lines = new Vector<>();
        sprites = new Vector<>(30);
        visitedPlots = new Vector<>();
    }
}
