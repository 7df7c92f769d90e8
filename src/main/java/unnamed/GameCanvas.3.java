package unnamed;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	private boolean destroyed;
	public static boolean globalFlag;
	private Sprite currentUnit;
	private Element[] elements;
	private String[] textLines;
	private boolean readyFlag;
	private ScrollText scrollText;
	private ScrollText bottomOverlay;
	public static ResourcePack mainDisplay;
	//辅助用于运行paint
	public static byte frameDelay;
	//图标列表
	private Image icons[];
	private int playTime;
	//存储保存时间
	private long lastSaveTime;
	public static int stateValue;
	private static int pressedKey;
	public static int modeValue;
	private static int battleTurn;
	private static int[] activeUnitIds;
	public static String playerName;
	private int mapRows[];
	private int[][] mapGrid;
	public static int screenWidth;
	public static int screenHeight;
	//游戏时间（分钟）
	private int experience;
	private int cursorRow;
	//当前菜单文本下标
	public static int lastKey;
	private int[] slotValues;
	private int[] levels;
	private int countdown;
	private static int activeUnit;
	public static boolean debugMode;
	private boolean isEnemyPhase;
	private boolean gameOver;
	private boolean battleEnded;
	private static boolean[] keyHeld;
	private static boolean[] flags;
	private static boolean paused;
	public static byte screenState;
	private byte rank;
	private byte listLength;
	private byte cursorIndex;
	public static byte[] moraleBar;
	public static String choiceText;
	public static int optionValue;
	public static String hintText;
	public static String menuItems[];
	//是否已保存
	private boolean hasSave;
	private static String[] labels;
	private static String[] messages;
	private int damage2;
	private int currentMode;
	public static byte nextScreen;
	private static int battleIndex;
	//队伍成员
	public static Vector partyList;
	//战斗单位列表
	private static Sprite playerUnits[];
	private static Sprite enemyUnits[];
	public static String saveNote;
	//是否前进，后退，左， 右 键
	public static boolean upPressed, downPressed, leftPressed, rightPressed;
	public static boolean inputLocked;
	public static boolean isMapSelect;
	public static int initialStage;
	public static int sceneId2;
	public static boolean autoPlay;
	public static String heroName;
	static boolean battleActive2;
	public static byte classIds[];
	public static int gold;
	//用于记录当前选择的人物序号
	private int currentMember;
	static byte [][]equipGrid;
	static int itemCounts[];
	public static long[] expProgress;
	public static long[] expThreshold;
	public static long[] nextExp;
	public static int[] levels2;
	public static int[] currentHp;
	public static int [] maxHp;
	public static int [] currentMp;
	public static int [] attack;
	public static int [] atkStat;
	public static int[] agility;
	public static int[] defStat;
	public static int []luck;
	private static byte skillMap[][];
	public static byte[][] itemGrid;
	//菜单对象
	private ItemGrid itemMenu2;
	private ItemGrid helpMenu;
	private ItemGrid mainMenu;
	private ItemGrid confirmMenu;
	private ItemGrid buyOrSellMenu;
	private ItemGrid battleMenu;
	private ItemGrid statusMenu;
	private ItemGrid itemActionMenu;
	private static ItemGrid pendingMenuState;
	public static ItemGrid activeMenu;
	private ItemGrid equipMenu;
	private ItemGrid confirmMenu2;
	private ItemGrid equipMenu2;
	private ItemGrid skillMenu;
	private ItemGrid shopPanel;
	private ItemGrid armorMenu;
	private ItemGrid confirmPanel;
	
	public MessageBox messageBox;
	private int hash4;
	
	private void saveGame(int slot) {
		try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(output);
				int i, j;
				//脚本变量
				out.writeShort(ScriptRunner.varCount);
				for (i = 0; i < ScriptRunner.varCount; i++) {
					out.writeInt(ScriptRunner.varValues[i]);
				}
				out.writeShort(GameState.stage);
				out.writeShort(GameState.step);
				out.writeShort(GameState.menu.x);
				out.writeShort(GameState.menu.y);
				out.writeShort(GameState.menu.offsetX);
				out.writeShort(GameState.menu.offsetY);
				out.writeByte(GameState.menu.animState);
				out.writeByte((byte)listLength);
				for(j = 0;j < listLength;j++) {
					out.writeUTF(playerName);
				}
				out.writeByte(heroName.getBytes().length);
				out.write(heroName.getBytes());
				out.writeByte(saveNote.getBytes().length);
				out.write(saveNote.getBytes());
				out.writeInt(gold);
				for(j = 0;j < itemCounts.length;j++)
					out.writeInt(itemCounts[j]);
				//导出3个成员数据
				for (i = 0; i < 3; i++) {
					for (j = 0; j < 5; j++)
						out.writeByte(equipGrid[i][j]);
					for (j = 0; j < 20; j++)
						out.writeByte(itemGrid[i][j]);
					for (j = 0; j < 20; j++)
						out.writeByte(skillMap[i][j]);
					out.writeByte(levels[i]);
					out.writeByte(classIds[i]);
					out.writeLong(expProgress[i]);
					out.writeLong(expThreshold[i]);
					out.writeLong(nextExp[i]);
					out.writeByte(levels2[i]);
					
					out.writeInt(currentHp[i]);
					out.writeInt(maxHp[i]);
					out.writeInt(currentMp[i]);
					out.writeInt(attack[i]);
					out.writeInt(atkStat[i]);
					out.writeInt(agility[i]);
					out.writeInt(defStat[i]);
					out.writeInt(luck[i]);
					for(j = 0;j < 16;j++)
						out.writeShort(GameState.table[j][i]);
				}
				out.writeInt(GameState.stage);
				out.writeInt(GameState.step);
				out.writeInt(battleTurn);
				for(i = 0;i < flags.length;i++)
					out.writeBoolean(flags[i]);
				out.writeUTF(hintText);
				experience += (int)(timeMillis() - lastSaveTime) / 60000;
				lastSaveTime = timeMillis(); 
				out.writeInt(experience);
				out.writeByte(rank);
				out.writeBoolean(hasSave);
				out.writeInt(playTime);
				//当前剧情文件
				out.writeUTF(ScriptRunner.curPlot);
				out.writeInt(ScriptRunner.visitedPlots.size());
				for(i = 0;i < ScriptRunner.visitedPlots.size();i++) {
					out.writeUTF((String) ScriptRunner.visitedPlots.elementAt(i));
				}
				RecordStore recordStore = RecordStore.openRecordStore("sd2S" + slot, true);
				byte[] buf = output.toByteArray();
				//创建或更新
				if (recordStore.getNumRecords() <= 0)
					recordStore.addRecord(buf, 0, buf.length);
				else
					recordStore.setRecord(1, buf, 0, buf.length);
				recordStore.closeRecordStore();
				output.close();
				out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageBox.show("游戏已保存", -1, 0x05, 0x07, 20);
	}
	private static boolean hasSave(int slot) {
		RecordStore recordStore;
		boolean found = false;
		try {
			recordStore = RecordStore.openRecordStore("sd2S" + slot, true);
			if (recordStore.getNumRecords() > 0)
				found = true;
			else
				found = false;
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return found;
	}	
	public static long getSaveCost(int index) {
		long v1, v2;
		v1 = 0;
		v2 = (levels2[index] + 1) * 80 * ((100 + levels2[index]) / 100);
		return v2;
	}
	//确认键
	public static boolean isConfirmKey(int key) {
		if (key == 6 || key == Canvas.KEY_NUM5 || key == 5)	
			return true;
		else
			return false;
	}
	private void refreshView() {
		refreshEquipment(currentMember);
		equipMenu2.setCellOffsets(mapGrid, mapRows);
	}
	public final void keyPressed(int key) {
		if (frameDelay <= 5)
			return;
		key = Math.abs(key);
		if (inputLocked) {
			if (bottomOverlay != null && key == 7) {
				bottomOverlay.finished = true;
			}
			return;
		}
		pressedKey = key;
		paused = true;
	}
	private synchronized void handleKey(int key) {
		if (messageBox.isShowing() && screenState != 105) {
			messageBox.onKeyPressed(key);
			return;
		}
		if ((ScriptRunner.state == 2 || ScriptRunner.state == 1) && screenState == 18
				&& key != 6) {
			return;

		}
		if (inputLocked)
			return;
		switch (screenState) {
		case 110:
			if (key == 3 || key == Canvas.KEY_NUM4) {
				cursorRow--;
				if (cursorRow < 0)
					cursorRow = 4;
			} else if (key == 4 || key == Canvas.KEY_NUM6) {
				cursorRow++;
				if (cursorRow > 4)
					cursorRow = 0;
			}
			switch (key) {
			case Canvas.KEY_STAR:
				break;
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				switch (cursorRow) {
				case 0:
					screenState = 16;
					showLoadingScreen(false, 0);
					break;
				case 1:
					nextScreen = 110;
					initInfoPanel();
					break;
				case 2:
				case 3:
					screenState = 36;
					break;
				case 4:
					destroyed = true;
				default:
					break;
				}
				break;
			case 7:
				screenState = 110;
				break;
			}
			break;
		case 36:
			handleKeyAction(key);
			break;
		case 105:
			if (key == 6)
				resumeMusic();
			break;
		case 33:
			if (key == 3 || key == Canvas.KEY_NUM4 || key == 2 || key == Canvas.KEY_NUM8) {
				if (moraleBar[0] >= 0)
					moraleBar[0] -= 25;
				// 如果数值小于0则置为100
				if (moraleBar[0] < 0)
					moraleBar[0] = (byte) 100;
			} else if (key == 4 || key == Canvas.KEY_NUM6 || key == 1
					|| key == Canvas.KEY_NUM2) {
				if (moraleBar[0] <= 100)
					moraleBar[0] += 25;
				// 如果数值大于100则置为0
				if (moraleBar[0] > 100)
					moraleBar[0] = (byte) 0;
			}
			if (GameState.music != null) {
				GameState.music.rewind();
				GameState.music.play();
				saveMusicSetting();
			}
			refreshPanels();
			((ItemGrid) null).handleKey(key);
			if (key == 6 || key == 7 || key == -11 || key == 5 || key == Canvas.KEY_NUM5) {
				battleMenu = null;
				System.gc();
				if(nextScreen == 110) {
					screenState = 110;
				}
				else {
					screenState = 14;
				}
			}
			break;
		case 34:
			equipMenu.handleKey(key);
			switch (key) {
				case -11: case 7:
					screenState = nextScreen;
					break;
				case 5: case 6:
					int cursorPos = equipMenu.getCursor();
					initHelpPanel();
					equipMenu.cursor = cursorPos;
					break;
			}
			break;
		case 35:
			confirmMenu2.handleKey(key);
			switch (key) {
			case -11:
			case 7:				
					screenState = nextScreen;
				break;
			}					
			break;
		case 13:
			((ItemGrid) null).handleKey(key);
			break;
		case 12:
			handleListKey(key);
			break;
		case 19:
			handleShopKey(key);
			break;
		case 18:
			if (battleActive2)
				return;
			switch (key) {
			// 按下返回键
			case 7:
				if (!keyHeld[0] && !keyHeld[1] && !keyHeld[2]) {
					cursorIndex = 0;
					returnToMainState();
				}
				break;
			// 上
			case 1:
			case 50:
				upPressed = true;
				GameState.flag = true;
				break;
			// 下
			case 2:
			case 56:
				downPressed = true;
				GameState.flag = true;
				break;
			// 左
			case 3:
			case 52:
				leftPressed = true;
				GameState.flag = true;
				break;
			case 4:
			case 54:
				rightPressed = true;
				GameState.flag = true;
				break;
			case 57:
				System.out.println("cheat");
				break;
			case 42:
				System.out.println("cheat");
				break;
			// 确认键
			case 5:
			case 53:
				if (ScriptRunner.state == 0) {
					if (!autoPlay) {
						String label = null;
						if ((label = GameState.map.getLabel(sceneId2)) != null) {
							ScriptRunner.load(mainDisplay, "/" + label);
							ScriptRunner.state = 1;
						}

						if (GameState.actor.getActor(initialStage) != null && activeMenu == null
								&& GameState.actor.getActor(initialStage).maxHp > 0) {
							if (GameState.actor.getActor(initialStage).label != null)
								ScriptRunner.load(mainDisplay, GameState.actor.getActor(initialStage).label);
							ScriptRunner.state = 1;
						}
					}
				}
				break;
			}
			break;
		// 战斗界面
		case 15:
			if (battleEnded) {
				countdown = 0;
				return;
			}
			boolean flag = false;
			inputLocked = true;
			if (battleIndex == -1)
				moveSelection(enemyUnits, key);
			if (activeUnit != -1 && activeMenu != null) {
				switch (key) {
				case 5:
				case 6:
				case 53:
					tickBuffs(activeUnitIds[0]);
					inputLocked = true;
					flag = true;
					enemyUnits[activeUnit].hasShadow = false;
					activeMenu = null;
					System.gc();
					isMapSelect = true;
					onBattleEvent(25);
					break;
				case 7:
					activeMenu.enabled = true;
					resetSelection(gameOver);
					isMapSelect = true;
				}
			}
			if (!flag) {
				if (activeMenu != null) {
					activeMenu.handleKey(key);
				}
				inputLocked = false;
			}
			break;
		case 7:
			setupScene(key);
			break;
		case 10:
			break;
		case 9:
			if (isConfirmKey(key)) {
				if (++lastKey >= menuItems.length) {
					nextScreen = 9;
					ScriptRunner.state = 1;
					screenState = 15;
					isMapSelect = true;
					if (debugMode) {
						onBattleEvent(31);
						break;
					}
					if (!(activeUnitIds[0] == -1))
						enterBattleScreen();
				}
			}
			break;
		case 8:
			if (isConfirmKey(key)) {
				if (++lastKey >= menuItems.length) { // 如果当前下标大于或者等于菜单长度后
					nextScreen = 8;
					ScriptRunner.state = 1;
					screenState = 18;
					System.gc();
				}
			}
			break;
		case 20:
			if (helpMenu != null)
				helpMenu.handleKey(key);
			if (key == 7 || key == -11) {
				clearImageCache();
				helpMenu = null;
				System.gc();
				returnToMainState();
			}
			break;
		case 14:
			if (itemActionMenu != null)
				itemActionMenu.handleKey(key);
			if (key == 7 || key == -11) {
				clearImageCache();
				itemActionMenu = null;
				System.gc();
				returnToMainState();
			}
			break;
		case 22:
			handleStatusKey(key);
			break;
		// 攻击技能界面
		case 23:
			if (skillMenu.animStep <= 5)
				return;
			skillMenu.handleKey(key);

			Sprite[] units = enemyUnits;
			if (key == 7 || key == -11) {
				if (activeUnit != -1) {
					skillMenu.enabled = true;
					activeMenu.enabled = true;
					resetSelection(gameOver);
					isEnemyPhase = false;
					gameOver = false;
					screenState = 23;
					currentMode = -1;

					for (int i = 0; i < playerUnits.length; i++) {
						if (activeUnitIds[0] == i)
							playerUnits[i].hasShadow = true;
						else
							playerUnits[i].hasShadow = false;
					}
				} else {
					pendingMenuState = null;
					activeMenu.enabled = true;
					skillMenu = null;
					isMapSelect = true;
					screenState = 15;
				}
				System.gc();
			} else if (skillMenu.enabled) {
				int currentCursor = skillMenu.getCursor();
				if (currentCursor >= 0) {
					if (isConfirmKey(key)) {
						if (itemGrid[playerUnits[activeUnitIds[0]].spriteType][skillMenu.getCursor()] >= 0) {
							// 使用技能后禁止使用别的技能
							skillMenu.enabled = false;
							activeMenu.enabled = false;
							currentMode = itemGrid[playerUnits[activeUnitIds[0]].spriteType][skillMenu.getCursor()];
							if (currentMp[playerUnits[activeUnitIds[0]].spriteType] < getSkillCost(currentMode, playerUnits[activeUnitIds[0]].spriteType)) {
								ScriptRunner.showMessage("灵气不足，无法使用此技能！");
								// 重新显示技能菜单
								skillMenu.enabled = true;
								activeMenu.enabled = true;

								screenState = 23;
								currentMode = -1;
							} else {
								inputLocked = true;
								if (activeUnit == -1) {
									int index2 = 0;
									// 从0开始寻找第一个可选目标
									for (boolean flag6 = true; flag6;) {
										if (getAttribute(currentMode, 1) == 1) {
											units = playerUnits;
											gameOver = true;
											playerUnits[activeUnitIds[0]].hasShadow = false;
										} else if (getAttribute(currentMode, 1) == 2) {
											units = playerUnits;
											gameOver = true;
											playerUnits[activeUnitIds[0]].hasShadow = false;
										}
										if (units[index2].dead) {
											if (getAttribute(currentMode, 1) != 2) {
												if (++index2 > units.length - 1)
													index2 = 0;
												continue;
											}
										}
										isEnemyPhase = false;

										if (getAttribute(currentMode, 4) == 2)
											isEnemyPhase = true;
										if (isEnemyPhase) {
											for (int i1 = 0; i1 < units.length; i1++) {
												units[i1].hasShadow = true;
											}
										} else {
											units[index2].hasShadow = true;
										}
										activeUnit = index2;
										flag6 = false;
									}
									inputLocked = false;
									return;
								}

							}
						}
					}
				}
			}
			if (gameOver)
				units = playerUnits;
			if (!isEnemyPhase)
				moveSelection(units, key);

			if (activeUnit != -1 && isConfirmKey(key)) {
				tickBuffs(activeUnitIds[0]);
				inputLocked = true;

				for (int i = 0; i < units.length; i++) {
					units[i].hasShadow = false;
				}
				isMapSelect = true;
				screenState = 15;
				onBattleEvent(30);
				computeDamage(currentMode, gameOver);

				currentMp[(playerUnits[activeUnitIds[0]].spriteType)] -= getSkillCost(currentMode, playerUnits[activeUnitIds[0]].spriteType);
				skillMenu = null;
				activeMenu = null;
				System.gc();
				inputLocked = false;
			}
			break;
		case 21:
			if (statusMenu.animStep <= 5)
				return;
			statusMenu.handleKey(key);
			if (key == 7 || key == -11) {
				if (statusMenu != null)
					statusMenu = null;
				screenState = 22;
			}
			repaint();
			break;

		case 111:
			if (buyOrSellMenu.animStep <= 5)
				return;
			buyOrSellMenu.handleKey(key);
			if (key == 7) {
				// 关闭面板
				buyOrSellMenu = null;
				screenState = 112;
			}
			break;
		case 112:
			if (confirmMenu.animStep <= 5)
				return;
			confirmMenu.handleKey(key);
			if (key == 7) {
				// 关闭面板
				confirmMenu = null;
				screenState = 109;
			}
			break;
		case 109:
			mainMenu.handleKey(key);
			if (key == 7) {
				mainMenu = null;
				screenState = 18;
			}
			break;
		case 120:
			armorMenu.handleKey(key);
			if (key == 7 || key == -11 || key == 5) {
				armorMenu = null;
				screenState = 19;
			}
			break;
		case 121:
			confirmPanel.handleKey(key);
				switch (key) {
					case 7:
					case -11:
						confirmPanel = null;
						screenState = 19;
						break;
				}
			break;
		case 106:
			if (itemMenu2.animStep <= 5)
				return;
			itemMenu2.handleKey(key);
			switch (key) {
			
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				int s = itemMenu2.getCursor();
					// 关闭面板
					itemMenu2 = null;
					screenState = 18;
					ScriptRunner.setVariable("choice", s);
					ScriptRunner.load(mainDisplay, choiceText);
			}
			break;
		case 119:
			shopPanel.handleKey(key);
			int p = shopPanel.getCursor();
			if (key == 5 || key == Canvas.KEY_NUM5 || key == 6) {
				if (p == shopPanel.visibleRows - 1) {
					shopPanel = null;
					System.gc();
					screenState = 12;
					return;
				}

				Sprite sprite0 = (Sprite) partyList.elementAt(currentMember);
				int itemIndex = itemGrid[sprite0.spriteType][skillMenu.getCursor()];
				if (getAttribute(itemIndex, 1) == 1 || getAttribute(itemIndex, 1) == 2) {

					// 单体
					if (getAttribute(itemIndex, 4) == 1) {

						Sprite sprite1 = (Sprite) partyList.elementAt(p);
						damage2 = calculateStat(itemIndex, sprite0.spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
						int cost = getSkillCost(itemIndex, sprite0.spriteType);
						if (currentMp[sprite0.spriteType] < cost)
							ScriptRunner.showMessage("灵气不足，无法使用此技能！");
						else {
							currentHp[sprite1.spriteType] += damage2;
							if (currentHp[sprite1.spriteType] > maxHp[sprite1.spriteType])
								currentHp[sprite1.spriteType] = maxHp[sprite1.spriteType];

							currentMp[sprite0.spriteType] -= cost;
							ScriptRunner.showMessage("技能使用成功！");

						}
					// 全体
					} else if ((getAttribute(itemIndex, 1) == 1 || getAttribute(itemIndex, 1) == 2)
							&& getAttribute(itemIndex, 4) == 2) {
						damage2 = calculateStat(itemIndex, sprite0.spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
						int cost = getSkillCost(itemIndex, sprite0.spriteType);
						if (currentMp[sprite0.spriteType] < cost)
							ScriptRunner.showMessage("灵气不足，无法使用此技能！");
						else {

							for (int i = 0; i < partyList.size(); i++) {
								Sprite sprite1 = (Sprite) partyList.elementAt(i);
								currentHp[sprite1.spriteType] += damage2;
								if (currentHp[sprite1.spriteType] > maxHp[sprite1.spriteType])
									currentHp[sprite1.spriteType] = maxHp[sprite1.spriteType];
							}
							currentMp[sprite0.spriteType] -= cost;
							ScriptRunner.showMessage("技能使用成功！");
						}
					}
				}
			} else if (key == 7 || key == -11) {
				shopPanel = null;
				System.gc();
				screenState = 12;
			}
			break;
		case 118:
			handleSubMenuKey(key);
			break;
		}
	}
	private static int getSkillCost(int index, int index2) {
		if (getAttribute(index, 6) == 0)
			return getAttribute(index, 2);
		else
			return getAttribute(index, 2) + getAttribute(index, 7) * levels2[index2] / 2;
	}
}
