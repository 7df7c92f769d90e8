package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  private boolean isLoaded;
  private boolean destroyed;
  public static boolean paused;
  private String[] menuLabels;
  private int damage;
  private Sprite currentUnit;
  private int selectedIndex;
  private Equipment[] effects;
  private Equipment[] areas;
  public static int stageIndex;
  public static boolean battleOver;
  public static int[] levelCounts;
  private ScrollText itemMenu;
  private ScrollText bottomOverlay;
  private Thread gameThread;
  public static ResourcePack mainDisplay;
  public static ResourcePack assetLoader;
  private Image[] icons;
  private byte[] armorTypes;
  public static int screenWidth;
  public static int menuIndex;
  public static int difficulty;
  private static int[] statValues;
  private static int[] activeUnitIds;
  private static int[] enemyIds;
  private static int[][] turnOrder;
  public static int extraUnits;
  private static int[] levelStats;
  public static int[] selectedHeroIds;
  public static int battleState;
  private static int pendingAction;
  public static int battleTick;
  private int maxRoll;
  private int battleMode;
  private int reinforcements;
  private int maxTurns;
  private int turnsTaken;
  public static int fleeCount;
  private int[] baseSpeed;
  private int[] baseMagic;
  private int[] baseDefense;
  private int countdown;
  private int lastQueueIndex;
  private int lastActiveIndex;
  private static int activeUnit;
  private static int attackTarget;
  public static int[] heroTypeIds;
  private int[] aliveIdx;
  private int[] itemPrices;
  private int[] actionCounts;
  public static boolean debugMode;
  private boolean isEnemyPhase;
  private boolean hitsAll;
  public static boolean autoBattle;
  public static boolean allowMenu;
  private boolean gameOver;
  private boolean hasWon;
  private boolean battleEnded;
  static boolean canSave;
  public static byte screenState;
  public static String titleMusicPath;
  private static String victoryMusicPath;
  public static String defeatMusicPath;
  public static int pageCount;
  private String[] menuItemsA;
  private String[] levelUpLines;
  private static String[] skillNames;
  private static String[] itemNames;
  public static Image titleImage;
  private int hpLoss;
  private int damage2;
  private boolean isRecovering;
  private int currentMode;
  public static boolean hasMonsters;
  private static boolean keepTurn;
  public static boolean escapeMode;
  public static boolean isFinished;
  public static boolean isItemUsed;
  public static boolean isCounterActive;
  private static int battleIndex;
  public static Vector partyList;
  private static Sprite[] playerUnits;
  private static Sprite[] enemyUnits;
  public static boolean inputLocked;
  private int eventStep;
  public static boolean isMapSelect;
  public static int initialStage;
  public static String[] itemNameList;
  private static String[] imageBaseNames;
  public static boolean escapeAllowed;
  static int[] attackBuff;
  static int[] defenseBuff;
  static int[] expValues;
  static int[] itemCounts;
  public static long[] expProgress;
  public static long[] expThreshold;
  public static int[] levels2;
  public static int[] currentHp;
  public static int[] maxHp;
  public static int[] atkStat;
  public static int[] defStat;
  public static int[] luck;
  public static int pauseFrames;
  public static ItemGrid activeMenu;
  private Image[] stageImages;
  private Image[][] unitSprites;

  private void advanceTurn() {
    int firstUnit = turnOrder[0][0];
    int firstValue = turnOrder[1][0];
    
    for (int index = 0; index < turnOrder[0].length - 1; index++) {
      turnOrder[0][index] = turnOrder[0][index + 1];
      turnOrder[1][index] = turnOrder[1][index + 1];
    }
    
    turnOrder[0][turnOrder[0].length - 1] = firstUnit;
    turnOrder[1][turnOrder[1].length - 1] = firstValue;
    
    selectedIndex++;
    
    if (selectedIndex == turnOrder[0].length) {
      selectedIndex = 0;
      sortTurnOrder();
    }
    
    // 0..2 为我方，3 起为敌方
    if (turnOrder[0][0] <= 2) {
      currentUnit = playerUnits[turnOrder[0][0]];
      return;
    } 
    
    currentUnit = enemyUnits[turnOrder[0][0] - 3];
  }
  
  private void updateBattle() {
    if (lastActiveIndex >= 0 && lastQueueIndex == -1 && battleIndex != 28 && battleIndex != 25 && battleIndex != 30 && battleIndex != 31 && battleIndex != 26 && battleIndex != 27) {
      if (activeUnit != -1) {
        resetSelection(gameOver);
      }
      
      int roll = (GameState.random.nextInt() >>> 1) % 100;
      boolean anyWeak = false;

      for (int index = 0; index < enemyUnits.length; index++) {
        if (!enemyUnits[index].dead && enemyUnits[index].hp < enemyUnits[index].maxHp / 3) {
          anyWeak = true;
        }
      }

      if (battleMode == 1 && enemyUnits[enemyIds[0]].hp < enemyUnits[enemyIds[0]].maxHp / 3 && reinforcements > 0 && turnsTaken < maxTurns) {
        turnsTaken++;
        
        if ((battleState == 0 || battleState == 1) && !victoryMusicPath.equals("")) {
          battleState = 2;
          debugMode = true;
          ScriptRunner.load(mainDisplay, victoryMusicPath);
          return;
        }

        onBattleEvent(31);
      } else if (battleMode == 2 && anyWeak && reinforcements > 0 && turnsTaken < maxTurns) {
        turnsTaken++;
        onBattleEvent(31);
      } else {
        if (enemyIds[0] == 0 && pendingAction >= 0 && roll < maxRoll) {
          if ((battleState == 0 || battleState == 1) && victoryMusicPath != null && !victoryMusicPath.equals("")) {
            battleState = 2;
            debugMode = true;
            ScriptRunner.load(mainDisplay, victoryMusicPath);
            return;
          }

          onBattleEvent(31);
        } else {
          onBattleEvent(26);
        }//敌人攻击
        
        int enemy = enemyIds[0];
        if (areas[enemy].attackTurns > 0) {
          areas[enemy].attackTurns--;
          if (areas[enemy].attackTurns == 0) {
            enemyUnits[enemy].attackPower = 0;
          }
        }
        
        if (areas[enemy].defenseTurns > 0) {
          areas[enemy].defenseTurns--;
          if (areas[enemy].defenseTurns == 0) {
            enemyUnits[enemy].defense = 0;
          }
        }
        
        if (areas[enemy].speedTurns > 0) {
          areas[enemy].speedTurns--;
          if (areas[enemy].speedTurns == 0) {
            enemyUnits[enemy].spriteH = 0;
          }
        }
      }
    }

    if (activeUnitIds != null && activeUnitIds[0] >= 0 && battleIndex != 28 && battleIndex != 25 && battleIndex != 30 && battleIndex != 31 && battleIndex != 26 && battleIndex != 27) {
      playerUnits[activeUnitIds[0]].hasShadow = true;
      
      if (!escapeAllowed && battleState == 0 && !titleMusicPath.equals("")) {//我方回合开始
        battleState = 1;
        ScriptRunner.load(mainDisplay, titleMusicPath);
      } else if (activeMenu == null) {
        showMainMenu();
      }
    }

    eventStep++;
    switch (battleIndex) {
      case 24:
        if (eventStep == 10) {
          for (int index = 0; index < partyList.size(); index++) {
            Sprite member;
            log((member = (Sprite) partyList.elementAt(index)).imageName);
            member.image = null;
          }

          if (titleImage == null) {
            titleImage = loadTitleImage("/fa.png");
          }
        }

        if (eventStep == 11) {
          for (int index = 0; index < 3; index++) {
            baseSpeed[index] = defStat[index];
            baseMagic[index] = luck[index];
            baseDefense[index] = atkStat[index];
          }

          int slot = 0;
          Sprite[] heroes = new Sprite[3];
          if (selectedHeroIds[0] == 0) {
            battleTick = -1;
            heroes[0] = GameState.actor.loadActor(initialStage);
          } else {
            heroes[0] = findItemById(selectedHeroIds[0]);
            heroes[1] = findItemById(selectedHeroIds[1]);
            if (selectedHeroIds[1] != -1) {
              extraUnits++;
            }

            heroes[2] = findItemById(selectedHeroIds[2]);
            if (selectedHeroIds[2] != -1) {
              extraUnits++;
            }
          }

          if (heroes[0] != null && canSave) {
            int enemyCount;
            enemyUnits = new Sprite[enemyCount = extraUnits + 1];
            stageImages = new Image[enemyCount];

            for (int index = 0; index < enemyCount; index++) {
              if (heroes[index] != null && heroes[index].spriteType != -1) {
                enemyUnits[slot] = new Sprite(heroes[index].spriteType, index);
              } else {
                enemyUnits[slot] = new Sprite(heroTypeIds[0], index);
              }

              stageImages[index] = DrawUtil.loadImage("/" + imageBaseNames[enemyUnits[slot].spriteType] + ".png");
              enemyUnits[slot].maxHp = enemyUnits[slot].hp;
              areas[slot] = new Equipment();
              slot++;
            }
          } else {
            int enemyCount;
            enemyUnits = new Sprite[enemyCount = Math.abs(GameState.random.nextInt() % 3) + 1];
            stageImages = new Image[enemyCount];

            for (int index = 0; index < enemyCount; index++) {
              int typeIndex = Math.abs(GameState.random.nextInt() % heroTypeIds.length);
              enemyUnits[slot] = new Sprite(heroTypeIds[typeIndex], index);
              enemyUnits[slot].maxHp = enemyUnits[slot].hp;
              stageImages[index] = DrawUtil.loadImage("/" + imageBaseNames[enemyUnits[slot].spriteType] + ".png");
              areas[slot] = new Equipment();
              slot++;
            }
          }

          int partySize;
          activeUnitIds = new int[partySize = partyList.size()];
          playerUnits = new Sprite[partySize];
          enemyIds = new int[enemyUnits.length];
          unitSprites = new Image[partySize][3];

          //伙伴位置
          for (int index = 0; index < partySize; index++) {
            int memberIndex = index;

            for (int other = 0; other < partySize; other++) {
              if (index == ((Sprite) partyList.elementAt(other)).spriteType) {
                memberIndex = other;
                break;
              }
            }

            playerUnits[index] = (Sprite) partyList.elementAt(memberIndex);
            activeUnitIds[index] = -1;
            playerUnits[index].hasShadow = false;
          }

          //伙伴动作
          for (int index = 0; index < partySize; index++) {
            unitSprites[index][0] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "1.png");
            unitSprites[index][1] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "2.png");
            unitSprites[index][2] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "3.png");
            effects[index] = new Equipment();
          }

          actionCounts = new int[enemyUnits.length];
          //敌人位置
          for (int index = 0; index < enemyUnits.length; index++) {
            enemyIds[index] = -1;
            actionCounts[index] = 0;
            enemyUnits[index].hasShadow = false;
          }
          // [0] 为存活人数，其后为存活伙伴的下标
          aliveIdx = new int[partySize + 1];
          int nextAlive = 1;

          for (int index = 0; index < aliveIdx.length; index++) {
            if (index == 0) {
              aliveIdx[index] = 0;
            } else {
              aliveIdx[index] = -1;
              if (!((Sprite) partyList.elementAt(index - 1)).dead) {
                aliveIdx[0]++;
                aliveIdx[nextAlive] = index - 1;
                nextAlive++;
              }
            }
          }
          // [0] 为存活敌人数，其后为敌人下标
          itemPrices = new int[enemyUnits.length + 1];

          for (int index = 0; index < itemPrices.length; index++) {
            if (index == 0) {
              itemPrices[index] = enemyUnits.length;
            } else {
              itemPrices[index] = index - 1;
            }
          }
        }

        if (eventStep > 11) {
          changeState(24);
          return;
        }
        break; 
      case 25:
        if (eventStep >= 3) {
          changeState(25);
          return;
        }
        break;
        
      case 26:
        if (eventStep >= 3) {
          changeState(26);
          return;
        }
        break;
        
      case 27:
        if (eventStep >= 3) {
          changeState(27);
          return;
        }
        break;
        
      case 28:
        if (eventStep >= 3) {
          changeState(28);
          return;
        }
        break;
        
      case 29:
        changeState(29);
        break;
        
      case 30:
        if (eventStep > 3) {
          changeState(30);
          return;
        }
        break;
        
      case 31:
        if (eventStep > 3) {
          changeState(31);
          return;
        }
    }
  }
  
  private void changeState(int newState) {
    battleIndex = -1;
    if (!keepTurn) {
      eventStep = 0;
    }

    switch (newState) {
      case 24: //进场
        inputLocked = false;

        screenState = 15;
        break;
      case 25: //拳头 点攻击后
        hasMonsters = false;
        playerUnits[activeUnitIds[0]].clearPending();
        enemyUnits[activeUnit].hp -= damage;
        if (enemyUnits[activeUnit].hp < 0) {
          enemyUnits[activeUnit].hp = 0;
        }

        onBattleEvent(28);
        break;
      case 26:
        isFinished = false;

        onBattleEvent(27);
        break;
      case 27: { //受伤瞬间
        if (enemyUnits[enemyIds[0]].spriteW < 0) {
          enemyUnits[enemyIds[0]].spriteW = 0;
        }

        escapeMode = false;
        int targetType = playerUnits[attackTarget].spriteType;
        if (hitsAll) {
          for (int index = 0; index < playerUnits.length; index++) {
            if (!playerUnits[index].dead) {
              currentHp[index] -= hpLoss;
              if (currentHp[index] < 0) {
                currentHp[index] = 0;
              }
            }
          }
        } else {
          currentHp[playerUnits[attackTarget].spriteType] -= hpLoss;
          if (currentHp[playerUnits[attackTarget].spriteType] < 0) {
            currentHp[playerUnits[attackTarget].spriteType] = 0;
          }
        }

        currentMode = -1;

        for (int index = 0; index < playerUnits.length; index++) {
          if (!playerUnits[index].dead) {
            if (hitsAll) {
              attackTarget = index;
            }

            if (currentHp[playerUnits[attackTarget].spriteType] <= 0) {//死亡
              currentHp[playerUnits[attackTarget].spriteType] = 0;
              playerUnits[attackTarget].dead = true;
              aliveIdx[0]--;
              inputLocked = true;
              releaseCaches();
              inputLocked = false;
              if (aliveIdx[0] <= 0) {
                aliveIdx[0] = 0;
                changeState(32);
                return;
              }

              int queuePos = -1;
              for (int pos = 0; pos <= lastQueueIndex; pos++) {
                if (activeUnitIds[pos] == attackTarget) {
                  queuePos = pos;
                  break;
                }
              }

              if (queuePos >= 0) {
                for (int pos = queuePos; pos < lastQueueIndex; pos++) {
                  activeUnitIds[pos] = activeUnitIds[pos + 1];
                }
              }

              int alivePos = -1;
              for (int pos = 1; pos <= aliveIdx[0] + 1; pos++) {
                if (aliveIdx[pos] == attackTarget) {
                  alivePos = pos;
                  break;
                }
              }

              if (alivePos >= 0) {
                for (int pos = alivePos; pos < aliveIdx[0] + 1; pos++) {
                  aliveIdx[pos] = aliveIdx[pos + 1];
                }
              }

              aliveIdx[aliveIdx[0] + 1] = -1;
            }

            if (!hitsAll) {//如果不是群体攻击
              break;
            }
          }
        }

        if (currentHp[targetType] >= 0) {
          enemyUnits[enemyIds[0]].hasShadow = false;
          actionCounts[enemyIds[0]] = 0;

          for (int index = 0; index < lastActiveIndex; index++) {
            enemyIds[index] = enemyIds[index + 1];
          }
        }

        attackTarget = -1;
        inputLocked = false;
        break;
      }
      case 28: {
        isRecovering = false;
        isCounterActive = false;
        if (keepTurn) {
          keepTurn = false;
        }

        int removed = 0;
        Sprite[] targets = enemyUnits;
        int targetIndex = activeUnit;
        if (gameOver) {//玩家
          targets = playerUnits;

          for (int index = 0; index < playerUnits.length; index++) {
            if (!playerUnits[index].dead) {
              if (getAttribute(currentMode, 4) == 1) {
                index = activeUnit;
              }

              int type = playerUnits[index].spriteType;
              currentHp[type] += damage2;
              if (currentHp[type] > maxHp[type]) {
                currentHp[type] = maxHp[type];
              }

              if (getAttribute(currentMode, 4) == 1) {
                break;
              }
            }
          }
        } else {//敌人
          for (int index = 0; index < enemyUnits.length; index++) {
            if (!enemyUnits[index].dead) {
              if (isEnemyPhase) {
                activeUnit = index;
              }

              if (enemyUnits[activeUnit].hp <= 0) {//敌人死亡
                enemyUnits[activeUnit].dead = true;
                itemPrices[0]--;//存活减1
                if (itemPrices[0] <= 0) {//判断是否全灭，战斗结束
                  changeState(32);

                  for (int member = 0; member < partyList.size(); member++) {
                    int type = ((Sprite) partyList.elementAt(member)).spriteType;
                    if (currentHp[type] <= 1) {
                      currentHp[type] = 0;
                    }
                  }

                  return;
                }

                int queuePos = -1;
                for (int pos = 0; pos <= lastActiveIndex; pos++) {
                  if (enemyIds[pos] == activeUnit) {
                    queuePos = pos;
                    break;
                  }
                }

                if (queuePos >= 0) {
                  for (int pos = queuePos; pos < lastActiveIndex; pos++) {
                    enemyIds[pos] = enemyIds[pos + 1];
                  }
                }

                int alivePos = -1;
                for (int pos = 1; pos <= itemPrices[0] + 1; pos++) {
                  if (itemPrices[pos] == activeUnit) {
                    alivePos = pos;
                    break;
                  }
                }

                if (alivePos >= 0) {
                  for (int pos = alivePos; pos < itemPrices[0] + 1; pos++) {
                    itemPrices[pos] = itemPrices[pos + 1];
                  }
                }

                itemPrices[itemPrices[0] + 1] = -1;
                removed = 1;
              }

              if (!isEnemyPhase) {
                break;
              }
            }
          }
        }

        currentMode = -1;
        isEnemyPhase = false;
        if (targets[targetIndex].hp > 0 || removed != 0) {
          playerUnits[activeUnitIds[0]].hasShadow = false;

          for (int index = 0; index < lastQueueIndex; index++) {
            activeUnitIds[index] = activeUnitIds[index + 1];
          }
        }

        activeUnit = -1;
        gameOver = false;
        inputLocked = false;
        break;
      }
      case 29:
        escapeMode = false;

        isCounterActive = false;

        hasWon = true;
        escapeAllowed = true;

        if (aliveIdx[0] > 0) {
          if (selectedHeroIds[0] >= 0 && defeatMusicPath != null) {
            if (canSave) {
              ScriptRunner.load(mainDisplay, defeatMusicPath);
            }

            selectedHeroIds[0] = -1;
          }

          canSave = false;
          screenState = 18;
          trimCounts();
          resetState();
          pauseFrames = 0;
          inputLocked = false;
        } else {
          selectedHeroIds[0] = -1;
          trimCounts();
          resetState();
          pauseFrames = 0;
          screenState = 18;
          inputLocked = false;

          ScriptRunner.load(assetLoader, "/end.s");
        }
        break;
      case 30: {
        keepTurn = false;
        isRecovering = true;
        keepTurn = false;
        int effect;
        if ((effect = getAttribute(currentMode, 1)) == 0) {
          if (isEnemyPhase) {
            for (int index = 0; index < enemyUnits.length; index++) {
              enemyUnits[index].hp -= damage;
              if (enemyUnits[index].hp < 0) {
                enemyUnits[index].hp = 0;
              }
            }
          } else {
            enemyUnits[activeUnit].hp -= damage;
            if (enemyUnits[activeUnit].hp < 0) {
              enemyUnits[activeUnit].hp = 0;
            }
          }
        } else if (effect == 2) {
          reviveCharacter(activeUnit, 3);
        }

        battleIndex = 28;
        onBattleEvent(28);
        break;
      }
      case 31: //使用道具瞬间
        isItemUsed = false;
        onBattleEvent(27);
        break;
      case 32:
        isEnemyPhase = false;
        escapeMode = false;
        isCounterActive = false;
        inputLocked = true;
        isMapSelect = false;
        battleEnded = true;
        if (aliveIdx[0] > 0) {//如果不是全灭
          int attackSum = 0;

          for (int index = 0; index < enemyUnits.length; index++) {
            attackSum += enemyUnits[index].attackPower;
          }

          int totalExp;
          if ((totalExp = attackSum * (100 + Math.abs(GameState.random.nextInt()) % 20) / 100) <= 0) {
            totalExp = (GameState.random.nextInt() >>> 1) % 20;
          }

          if (fleeCount > 0) {
            totalExp = fleeCount;
          }

          // 有伙伴阵亡则经验减半
          for (int index = 0; index < partyList.size(); index++) {
            if (((Sprite) partyList.elementAt(index)).dead) {
              totalExp /= 2;
              break;
            }
          }

          //钱
          int goldBase = 0;

          for (int index = 0; index < enemyUnits.length; index++) {
            goldBase += enemyUnits[index].maxHp / 5;
          }

          int gold;
          addGold(gold = goldBase + Math.abs(GameState.random.nextInt()) % (goldBase / 5));
          int lineIndex = 0;
          if (battleTick > 0) {
            menuItemsA = new String[partyList.size() + 2];
            if (itemCounts[battleTick] < 99) {
              itemCounts[battleTick]++;
            }

            menuItemsA[0] = "得到铜钱：" + gold;
            lineIndex++;
            menuItemsA[1] = "得到：" + itemNameList[battleTick];
            lineIndex++;
          } else {
            //掉落物品
            int dropId = pickRandomEnemy();
            System.out.println("掉落物品的ＩＤ　＝　" + dropId);
            if (dropId > 0) {
              menuItemsA = new String[partyList.size() + 2];
              menuItemsA[0] = "得到铜钱：" + gold;
              lineIndex++;

              if (itemCounts[dropId] < 99) {
                itemCounts[dropId]++;
              }

              menuItemsA[1] = "得到：" + itemNameList[dropId];
              lineIndex++;
            } else {
              menuItemsA = new String[partyList.size() + 1];

              menuItemsA[0] = "得到铜钱：" + gold;
              lineIndex++;
            }
          }

          if (playerUnits.length != 1) {
            for (int index = 0; index < playerUnits.length; index++) {
              menuItemsA[index + lineIndex] = playerUnits[index].spriteName + " " + "经验：" + "+" + totalExp;
            }
          } else {
            menuItemsA[lineIndex] = "经验：+" + totalExp;
          }

          for (int index = 0; index < 3; index++) {
            attackBuff[index] = defenseBuff[index] = expValues[index] = 0;
            defStat[index] = baseSpeed[index];
            luck[index] = baseMagic[index];
            atkStat[index] = baseDefense[index];
          }

          Vector lines;
          (lines = new Vector(10)).addElement("等级提升：");

          for (int index = 0; index < playerUnits.length; index++) {
            int type = playerUnits[index].spriteType;
            if (levels2[type] < 50) {
              int oldLevel = levels2[type];

              // 经验按每 500 一份逐步累加，以便连续升级
              for (int step = 0; step <= totalExp / 500; step++) {
                if (step == totalExp / 500) {
                  expProgress[type] += totalExp % 500;
                } else {
                  expProgress[type] += 500L;
                }

                if (expProgress[type] >= expThreshold[type] + getSaveCost(type)) {
                  expThreshold[type] += getSaveCost(type);
                  GameState.actor.levelUp(type);
                }
              }

              String prefix = "";
              if (oldLevel < levels2[type]) {
                if (playerUnits.length > 1) {
                  prefix = playerUnits[index].spriteName + " ";
                }

                lines.addElement(prefix + "升级至：" + levels2[type]);
              }
            }
          }

          countdown = 10;
          if (lines.size() > 1) {
            levelUpLines = new String[lines.size()];

            for (int index = 0; index < lines.size(); index++) {
              levelUpLines[index] = (String) lines.elementAt(index);
            }

            countdown = 20;
          }
        } else {//战败
          hasWon = false;
          countdown = 10;
        }

        inputLocked = false;
        break;
    }

    switch (newState) {
      case 27:
      case 28:
        chooseTarget();
    }

    if (newState == 24) {
      sortTurnOrder();
      if (turnOrder[0][0] <= 2) {
        activeUnitIds[0] = turnOrder[0][0];
        lastActiveIndex = -1;
        lastQueueIndex = 0;
      } else {
        enemyIds[0] = turnOrder[0][0] - 3;
        lastActiveIndex = 0;
        lastQueueIndex = -1;
      }
    }

    System.gc();
  }
}
