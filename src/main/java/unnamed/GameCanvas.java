package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import com.fenroto.client.CondorHeroMidlet;

public final class GameCanvas extends Canvas implements Runnable{
	private String[] mainMenuItems = {"初入武林", "重返江湖", "游戏帮助", "关于我们", "退隐山林"};
	private boolean wasBattleRunning;
	private boolean destroyed;
	private String[] helpTexts;
	private int scrollOffset;
	private int cursorRow;
	public static boolean paused;
	private String[] gameMenuItems;
	private int damage;
	private Sprite currentUnit;
	private int turnIndex;
	private Equipment[] partyBuffs;
	private Equipment[] enemyBuffs;
	private String[] labels;
	private static String logText;
	public static int loadingStep;
	private int barWidth;
	private boolean slideChosen;
	public static boolean bumpedActor;
	private int keyCount;
	public static int[] shopStock;
	private ScrollText textBox;
	private ScrollText bottomOverlay;
	private Thread gameThread;
	public static ResourcePack mainPack;
	public static ResourcePack commonPack;
	public static byte frameDelay;
	private Image icons[];
	private int refreshCounter;
	private byte[] blockRecord;
	private long lastSaveTime;
	public static int sceneId;
	public static int sceneStep;
	public static int clipWidth;
	public static int clipHeight;
	private static int myBoxWidth;
	public static int canvasWidth;
	public static int canvasHeight;
	private static int viewOffsetX;
	private static int viewOffsetY;
	private static int statusX;
	private static int statusY;
	private static int[] rowY;
	private static int[] statValues;
	private static int[] levelStats;
	private static int[][] turnOrder;
	public static int focusPartner;
	private int step;
	private static int[] missionIds;
	public static String missionText;
	private int[] equipCellBase;
	private int[][] equipCellOffsets;
	public static int spriteIndex;
	public static int listIndex;
	public static int slotIndex;
	public static int choiceCount;
	public static int[] battleEnemyIds;
	private int animCounter;
	private int selectedItem;
	public static int unitCount;
	private int menuCounter;
	private static int enemySkillDamage;
	private static int enemySkill;
	public static int turnCounter;
	private int enemySkillChance;
	private int enemySkillRule;
	private int enemySkillRuleOn;
	private int maxEnemySkills;
	private int enemySkillsUsed;
	private int maxRounds;
	private static int roundCounter;
	public static int menuCursor;
	private int playMinutes;
	private int animFrame;
	private static int comboScore;
	public static int keyCountStatic;
	private int[] baseAttack;
	private int[] baseDefense;
	private int[] baseSpeed;
	private int[] memberIds;
	private int lastTarget;
	private int queueIndexCount;
	private int battleDelay;
	private int heroQueueLast;
	private int enemyQueueLast;
	private static int heroTarget;
	private static int enemyTarget;
	public static int[] enemyTypeIds;
	private int[] aliveHeroes;
	private int[] aliveEnemies;
	private int[] actionCounts;
	public static boolean enemySkillPending;
	private boolean canUseItem;
	public static boolean battleActive;
	private boolean hintShown;
	private boolean updating;
	private boolean clearBuf;
	private boolean heroHitsAll;
	public static boolean encountersOn;
	public static boolean loadingSave;
	public static boolean enemyHitsAll;
	private boolean targetsParty;
	public static boolean encounterReady;
	private boolean hasWon;
	private boolean battleEnded;
	static boolean scriptedBattle;
	private static boolean[] keyHeld;
	private static boolean[] flags;
	private static volatile boolean keyPending; // set by keyPressed on the event thread, read by run()
	public static byte screenState;
	private byte[] equippedSlots;
	private byte rank;
	private byte missionCount;
	private byte cursorIndex;
	private byte savedScreenState;
	public static byte[] soundLevels;
	private String statusText;
	public static String heroTurnScript;
	private static String enemySkillScript;
	public static String victoryScript;
	public static String equ_name;
	public static String choiceScript;
	public static int focusIndex;
	public static String placeName;
	public static String speakerName;
	private String[] memberNames;
	public static String[] choiceTexts;
	private String[] rewardLines;
	private String[] levelUpLines;
	public static String[] dialogueLines;
	private boolean hasSave;
	private static String[] systemMenuItems;
	private static final String[] volumeLabel;
	private static String[] battleMenuItems;
	private static String[] saveSummaries;
	private static String[] slotLabels;
	private static String[] shopMenuItems;
	private static String[] buyMenuItems;
	private static String[] sellMenuItems;
	private static String[] equipMenuItems;
	private Image logoImage;
	private Image backgroundImage;
	private Image[] itemIcons;
	private Image[] skillIcons;
	private static Image[] menuImages;
	public static Image markerImage;
	public static Image effectImage;
	private static Image adImage;
	private static byte slotCount;
	public static int effectCount;
	public static Image[] effectImages;
	public static int[] effectFrames;
	public static int[] effectDirs;
	public static int[] effectOffsetX;
	public static int[] effectOffsetY;
	private int armorSlotIndex;
	public static short[][] spriteStats;
	private static short[][] armorStats;
	private static short[][] skillStats;
	private int enemyDamage;
	private int enemyDef;
	private int hpLoss;
	private int damage2;
	private boolean skillLanded;
	private int rawAttack;
	private int targetDefense;
	private int currentSkill;
	public static boolean heroAttacking;
	private static boolean heroCasting;
	public static boolean showingEnemyNumbers;
	public static boolean enemyAttacking;
	public static boolean enemyCasting;
	public static boolean showingHeroNumbers;
	static byte returnScreen;
	static byte cacheSize;
	public static String[] imageNames;
	public static Image[] imageCache;
	public static byte cacheIndex;
	static int battleFlag;
	private static int battleEvent;
	public static Vector partyList;
	private static Sprite[] playerUnits;
	private static Sprite[] enemyUnits;
	public static String sceneScriptName;
	public static boolean skipIntro;
	public static boolean inShop;
	public static boolean downPressed;
	public static boolean leftPressed;
	public static boolean inputLocked;
	private int eventStep;
	public static boolean battleRunning;
	public static int facingActor;
	public static int facingCell;
	public static boolean facingWall;
	public static int stateCounter;
	public static String currentMapName;
	private int dialogIndex;
	public static String sceneMapName;
	public static String loadedMapName;
	public static int maxHeroes;
	public static int savedCameraX;
	public static int savedCameraY;
	public static int savedPlayerX;
	public static int savedPlayerY;
	public static int savedScreenX;
	public static int savedScreenY;
	public static byte savedDirection;
	public static String[] itemNameList;
	private static String[] itemDescriptions;
	public static String[] spriteLabels;
	public static String[] spriteNameList;
	static String[] imageBaseNames;
	private static String[] skillNames;
	private static String[] skillDescriptions;
	private static String[] skillTypes;
	static boolean scriptedMove;
	public static boolean escapeAllowed;
	private static int bgColor;
	private static int yellowColor;
	static int[] attackBuff;
	static int[] defenseBuff;
	static int[] speedBuff;
	public static byte[] lastSkillIndex;
	private int[] slotLevels;
	private long[] slotExp;
	public static int gold;
	private int currentMember;
	static byte[][] equipGrid;
	private static byte[] listItemIds;
	static int[] itemCounts;
	private static int[] displayQuantities;
	private static byte[] shopItemIds;
	private static int[] shopPrices;
	private static int[] lastHits;
	public static long[] expProgress;
	public static long[] expThreshold;
	public static long[] nextExp;
	public static int[] levels;
	public static int[] currentHp;
	public static int[] maxHp;
	public static int[] currentMp;
	public static int[] maxMp;
	public static int[] speed;
	public static int[] agility;
	public static int[] attack;
	public static int[] defense;
	private static byte[][] skillMap;
	public static byte[][] skillIds;
	public static int heroCount;
	public static int enemyCount;
	public static boolean cheatMode;
	public static int shopPage;
	public static int shopCount;
	public static int encounterSteps;
	private static int dragX;
	private static int dragY;
	private ItemGrid choiceMenu;
	private ItemGrid missionMenu;
	private ItemGrid shopMenu;
	private ItemGrid shopItemMenu;
	private ItemGrid shopActionMenu;
	private ItemGrid statusPanel;
	private ItemGrid volumeMenu;
	private ItemGrid itemTargetMenu;
	private ItemGrid systemMenu;
	private static ItemGrid pendingMenuState;
	public static ItemGrid battleMenu;
	private ItemGrid saveMenu;
	private ItemGrid loadMenu;
	private ItemGrid selectedMenu;
	private ItemGrid infoMenu;
	private ItemGrid equipSlotMenu;
	private ItemGrid itemMenu;
	private ItemGrid skillMenu;
	private ItemGrid resultList;
	private ItemGrid skillTargetMenu;
	private ItemGrid armorMenu;
	private Image[] enemyImages;
	private Image[][] heroImages;
	public MessageBox messageBox;
	private static String[] checkStrings;
	private static byte[] data;
	private int checkIndex = 0;
	private int blockSize;
	private long endTime;
	private static long elapsedTime;
	private static MIDlet midlet;
	private Image splash;
	private byte magic = 2;
	private final byte[] sbox = new byte[256];
	private int lastFrameTime;
	private int loopCount;
	private int hash0;
	private int hash1;
	private int hash2;
	private int hash3;
	private int hash4;
	private long byteCount;
	private int bufferLength;
	private byte[] buffer;
	private int[] words;
	private static int initLevel;
	private static int checksum0 = -1867857405;
	private static long checksum1 = -1814324598;
	private static int checksum2 = -1867857405;
	private static long checksum3 = -1938690742;
	private static int checksum4 = 2041371898;
	private static long checksum5 = -500986963;
	private static int checksum6 = 420516988;
	private static long checksum7 = 1204128796;
	private static int checksum8 = -282501177;
	private static long checksum9 = 1319798952;
	private static int checksum10 = -624049017;
	private static long checksum11 = -779149751;
	private static int checksum12 = 2094005527;
	private static long checksum13 = 183730398;
	private static int checksum14 = -39796443;
	private static long checksum15 = -664336614;
	private static int checksum16 = -1484669029;
	private static long checksum17 = 19546;
	private static int checksum18 = 3173054;
	private static long checksum19 = 995417835;
	public static boolean menuVisible;
	public static int[] selectionIds;
	public static ResourcePack secondDisplay;
	private Image[] frameImages;
	private int playTime;
	public static int gameTick;
	private static int pendingKey;
	public static int stepCount;
	private static int battleTurn;
	private static int frameTicks;
	private static int[] columnValues;
	private static int[] rowValues;
	public static int viewX;
	public static int viewY;
	public static int pageIndex;
	private String savedPlaceName;
	public static int questIndex;
	private static String[] tipTexts;
	public static boolean upPressed;
	public static boolean rightPressed;
	private static int[] spawnList;
	private int splashTick;
	private int splashLength;
	private int scrollTick;
	private boolean readyFlag;
	public static int stateValue;
	public static int modeValue;
	private static int[] heroQueue;
	//当前菜单文本下标
	public static int dialogueIndex;
	private int[] slotValues;
	public static int optionValue;
	private static String[] messages;
	private ItemGrid equipActionMenu;
	private boolean running;
	private boolean suspended;
	public static boolean needsRedraw;
	private byte[] armorTypes;
	private int shopMode;
	public static int battleState;
	public static int battleDrop;
	public static int fixedExp;
	private int selectedEntry;
	private static String[] statusTexts;
	private int descriptionScroll;
	private static int[] enemyQueue;
	public static boolean autoBattle;
	private boolean menuOpen;
	public static String roundScript;
	public static int roundScriptAt = -1; // -1: no round script, as resetState leaves it
	public static int extraEnemies;
	public static int[] unitIds;
	private int blinkTimer;
	private static int[] cachedIds;
	public static int stage;
	private int turnPhase;
	private long startTime;
	private boolean active;
	public static boolean enabled;
	private static String caption;
	public static int goNext;
	private int moveDir;
	public static int friend;
	public static int turn;
	private int encounterExtra;
	public static int phase;
	private int[] markers;
	private int[] offsets;
	private int moveSteps;
	private int[] counters;
	public static boolean eventFlag;
	public static int tabMax;
	public static String Keywords;
	private static String[] optionLabels;
	public static Image salesmanImage;
	private int lastTileIndex;
	public static int encounterBase;
	public static int encounterRange;
	private int[] itemValues;
	private String[] checkMessage;
	// 脚本写下的状态：说话的角色、头顶表情、角色编号、震屏计数、自动行走、地图标志
	public static int actorId;
	public static int effectType;
	public static int effectFrame;
	public static int nextUnitId;
	public static int frameCounter;
	public static int frameLimit;
	public static boolean shakeEnabled;
	public static boolean isAutoRun;
	public static int waitTicks;
	public static boolean mapEventFlag;
	public static boolean mapViewFlag;
	public static boolean mapInputFlag;
	public static boolean mapStateFlag;

	static {
		checkStrings = new String[20];
		data = new byte[3213];
		initLevel = 0;
		logText = "";
		loadingStep = 0;
		bumpedActor = false;
		frameDelay = 6;
		int[][] layoutTable = {{0, 20, 4}, {0, 3, 6}, {0, 0, 0}};
		canvasWidth = 176;
		canvasHeight = 220;
		rowY = new int[]{95, 15, 175};
		turnOrder = new int[2][];
		focusPartner = -1;
		missionIds = new int[50];
		missionText = new String();
		battleEnemyIds = new int[]{-1, -1, -1};
		keyCountStatic = 0;
		heroTarget = -1;
		enemyTarget = -1;
		enemySkillPending = false;
		battleActive = true;
		encounterReady = false;
		scriptedBattle = false;
		keyHeld = new boolean[3];
		flags = new boolean[3];
		soundLevels = new byte[2];
		focusIndex = -1;
		choiceTexts = new String[5];
		String[] travelHints = {"\u79bb\u5f00\u9152\u9986\u3002",
				"\u524d\u5f80\u65e0\u9521\u57ce\u5357\u8fb9\u7684\u674f\u5b50\u6797\u3002",
				"\u524d\u5f80\u65e0\u9521\u57ce\u5317\u8fb9\u7684\u5c11\u5ba4\u5c71\u3002",
				"\u901a\u8fc7\u5c11\u5ba4\u5c71\u5c0f\u8def\uff0c\u524d\u5f80\u5c11\u6797\u5bfa\u3002",
				"\u524d\u5f80\u5c11\u6797\u4e1c\u9762\u7684\u805a\u8d24\u5e84\u3002",
				"\u524d\u5f80\u8bb8\u5bb6\u96c6\u5357\u8fb9\u7684\u5c0f\u955c\u6e56\u3002"};
		systemMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
				"\u8fd4\u56de\u4e3b\u83dc\u5355"};
		volumeLabel = new String[]{"\u97f3\u91cf\uff1a"};
		battleMenuItems = new String[]{"\u653b\u51fb", "\u6280\u80fd", "\u9632\u5fa1", "\u7269\u54c1", "\u9003\u8dd1"};
		String[] onOffLabels = {"\u5f00", "\u5173"};
		saveSummaries = new String[3];
		slotLabels = new String[]{"\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a", "\u5b58\u6863\u4e09\uff1a",
				"\u5b58\u6863\u56db\uff1a", "\u5b58\u6863\u4e94\uff1a"};
		shopMenuItems = new String[]{"\u8d2d\u4e70\u7269\u54c1", "\u51fa\u552e\u7269\u54c1"};
		buyMenuItems = new String[]{"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
		sellMenuItems = new String[]{"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
		equipMenuItems = new String[]{"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
		menuImages = new Image[4];
		slotCount = 20;
		effectCount = 0;
		effectImages = new Image[slotCount];
		effectFrames = new int[slotCount];
		effectDirs = new int[slotCount];
		effectOffsetX = new int[slotCount];
		effectOffsetY = new int[slotCount];
		cacheSize = 20;
		imageNames = new String[20];
		imageCache = new Image[cacheSize];
		partyList = new Vector<>(3);
		currentMapName = null;
		loadedMapName = new String(" ");
		escapeAllowed = true;
		bgColor = 16777215;
		yellowColor = 16776960;
		attackBuff = new int[3];
		defenseBuff = new int[3];
		speedBuff = new int[3];
		lastSkillIndex = new byte[3];
		gold = 800;
		equipGrid = new byte[3][5];
		expProgress = new long[3];
		expThreshold = new long[3];
		nextExp = new long[3];
		levels = new int[3];
		currentHp = new int[3];
		maxHp = new int[3];
		currentMp = new int[3];
		maxMp = new int[3];
		speed = new int[3];
		agility = new int[3];
		attack = new int[3];
		defense = new int[3];
		skillMap = new byte[3][20];
		skillIds = new byte[3][20];
		Object emptyRef = null;
		byte[] scratchBuffer = new byte[3213];
		try {
			InputStream resourceStream = "".getClass().getResourceAsStream("/_bb");
			resourceStream.read(data);
			resourceStream.close();
		} catch (Exception e) {}
	}
	
	public final void hideNotify(){
		if (initLevel==1) {
			initLevel++;
			return;
		}
		if (!updating)
			return;
		updating = false;
		savedScreenState = screenState;
		if (soundLevels[0] != 0) {
			GameState.music.rewind();
			GameState.music.release();
			GameState.music = null;
		}
		if (battleFlag == 0xffffffff){
			wasBattleRunning = battleRunning;
			battleRunning = false;
		}
		screenState = 105;
		if (inputLocked)
			inputLocked = false;
		repaint();
		serviceRepaints();
	}
	
	private void resumeMusic(){
    
    if (updating) return;
    
    if (battleFlag != 0xffffffff) {
        if (soundLevels[0] != 0) {
            GameState.music = new MidiPlayer("/main.mid", 0xffffffff);
            GameState.music.play();
        }
        screenState = savedScreenState;
        updating = true;
    } else {
        if (soundLevels[0] != 0) {
            GameState.music = new MidiPlayer("/main.mid", 0xffffffff);
            GameState.music.play();
        }
        screenState = savedScreenState;
        updating = true;
        battleRunning = wasBattleRunning;
    }
    
	try {
		Thread.sleep(50);
	} catch (Exception e) { }

    
}
	
	  protected final void showNotify()
	  {

	  }
	
	  public GameCanvas()
	  {
	    cursorRow = 0;
	    gameMenuItems = new String[]{"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf"};
	    currentUnit = null;
	    partyBuffs = new Equipment[3];
	    enemyBuffs = new Equipment[3];
	    barWidth = 152;
	    slideChosen = false;
	    icons = new Image[3];
	    equipCellBase = new int[]{120, 128};
	    equipCellOffsets = new int[][]{{26, 0}, {26, 26}, {51, 48}, {16, 70}, {41, 91}};
	    menuCounter = 0;
	    baseAttack = new int[3];
	    baseDefense = new int[3];
	    baseSpeed = new int[3];
	    memberIds = new int[3];
	    lastTarget = -1;
	    battleDelay = 0;
	    heroQueueLast = -1;
	    enemyQueueLast = -1;
	    canUseItem = true;
	    updating = true;
	    clearBuf = false;
	    heroHitsAll = false;
	    hasWon = true;
	    battleEnded = false;
	    equippedSlots = new byte[]{-1, -1, -1, -1, -1};
	    rank = 0;
	    missionCount = 1;
	    statusText = "";
	    hasSave = false;
	    itemIcons = new Image[5];
	    skillIcons = new Image[5];
	    armorSlotIndex = 0;
	    currentSkill = -1;
	    slotLevels = new int[3];
	    slotExp = new long[3];
	    currentMember = 0;
	    if (MessageBox.instance == null) {
	      MessageBox.instance = new MessageBox();
	    }
	    messageBox = MessageBox.instance;
	    setFullScreenMode(true);
	    viewOffsetX = canvasWidth - 128 >> 1;
	    viewOffsetY = canvasHeight - 128 >> 1;
	    
	    sceneId = 0;

	    sceneStep = 0;

	    clipWidth = canvasWidth;
	    clipHeight = canvasHeight - 2;
	    
	    this.labels = DrawUtil.wrapText("\u6e38\u620f\u6682\u505c\n\u6309\u5de6\u8f6f\u952e\u8fd4\u56de\n\n\u5982\u679c\u60a8\u5728\u6253\u7535\u8bdd\uff0c\u8bf7\u5728\u6302\u65ad\u7535\u8bdd\u540e\u8fd4\u56de\u6e38\u620f\uff01\n",
	        canvasWidth - 10);
	    
	    
	    gameThread = new Thread(this);
	    System.out.println("*******152");
	    lastSaveTime = timeMillis();
	    loadDataTables();
	    gameThread.start();
	  }
  
	  private void loadDataTables() {
	    mainPack = new ResourcePack("/ma.pak");
	    logoImage = DrawUtil.loadImage("/logo/logo1.png");
	    ByteArrayInputStream byteStream = null;
	    
	    DataInputStream dataStream = null;
	    try {
	      byteStream = new ByteArrayInputStream(mainPack.getResource("/arm.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      armorStats = new short[count][12];
	      itemNameList = new String[count];
	      itemDescriptions = new String[count];
	      itemCounts = new int[count];
	      displayQuantities = new int[count];
	      listItemIds = new byte[count];
	      shopItemIds = new byte[count];
	      shopPrices = new int[count];
	      
	      for (int i = 0; i < count; i++) {
	        armorStats[i][0] = dataStream.readShort();
	        itemNameList[i] = dataStream.readUTF();
	        
	        for (int k = 1; k < 12; k++) {
	          armorStats[i][k] = dataStream.readShort();
	        }
	        itemDescriptions[i] = dataStream.readUTF();
	      }
	      
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (dataStream != null) {
	          dataStream.close();
	        }
	        if (byteStream != null)
	          byteStream.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    try {
	      byteStream = new ByteArrayInputStream(mainPack.getResource("/spr.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      spriteStats = new short[count][20];
	      spriteLabels = new String[count];
	      spriteNameList = new String[count];
	      imageBaseNames = new String[count];
	      
	      for (int i = 0; i < count; i++) {
	        spriteStats[i][0] = dataStream.readShort();
	        spriteLabels[i] = dataStream.readUTF();
	        
	        for (int k = 1; k < 20; k++) {
	          spriteStats[i][k] = dataStream.readShort();
	        }
	        spriteNameList[i] = dataStream.readUTF();
	        imageBaseNames[i] = dataStream.readUTF();

	      }
	      
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (dataStream != null) {
	          dataStream.close();
	        }
	        if (byteStream != null)
	          byteStream.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    try {
	      byteStream = new ByteArrayInputStream(mainPack.getResource("/skill.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      skillStats = new short[count][12];
	      skillNames = new String[count];
	      
	      skillDescriptions = new String[count];
	      skillTypes = new String[count];
	      
	      for (int i = 0; i < count; i++) {
	        skillStats[i][0] = dataStream.readShort();
	        skillNames[i] = dataStream.readUTF();
	        
	        for (int k = 1; k < 12; k++) {
	          skillStats[i][k] = dataStream.readShort();
	        }
	        skillTypes[i] = dataStream.readUTF();
	        skillDescriptions[i] = dataStream.readUTF();
	      }
	      
	    }
	    catch (IOException e)
	    {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (dataStream != null) {
	          dataStream.close();
	        }
	        if (byteStream != null)
	          byteStream.close();
	      }
	      catch (IOException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    repaint();
	    commonPack = new ResourcePack("/co.pak");
	    stateCounter = 0;
	    screenState = 100;
	  }

	  private void loadTitleScreen()
	  {
	    logoImage = null;
	    TileMap.firstInstance = true;
	    mainPack = new ResourcePack("/ma.pak");
	    if (backgroundImage == null)
	      backgroundImage = loadImage("/biaoti.png");
	    if (adImage == null)
	    	adImage = mainPack.getImage("/ad.png");
	    cursorRow = 0;
	    screenState = 110;
	    
	    if (GameState.music != null) {
	      GameState.music.release();
	      GameState.music = null;
	    }
	    if (soundLevels[0] != 0) {
	      GameState.music = new MidiPlayer("/main.mid", 0xFFFFFFFF);
	      GameState.music.play();
	    }
	  }

	  private void enterGame(boolean loadSave, int slot)
	  {
	    inputLocked = true;
	    backgroundImage = null;

	    if (effectImage == null) {
	    	effectImage = commonPack.getImage("/biao.png");
	    }
	    System.gc();
	    
	    if (loadSave) {
	      initGame(loadSave, slot);
	    } else {
	      stateCounter = 0;
	      initGame(false, 0);
	    }
	    inputLocked = false;
	  }

    private void moveActors() {
        for (int i = 1; i < ScriptRunner.sprites.size(); i++) {
            Sprite sprite = (Sprite) ScriptRunner.sprites.elementAt(i);
            if (ScriptRunner.isOnScreen(sprite) && !sprite.inParty && sprite.movable) {
                if (!sprite.inParty) {
                    turnRandomly(sprite, 1);
                }
                updateSprite(sprite);
            }
        }
    }

    public final void run() {
        if (initLevel < 1) {
            // Fixed-rate loop until the splash time has elapsed, then start the game
            while (elapsedTime < this.endTime) {
                if (isShown()) {
                    long startTime = System.currentTimeMillis();
                    this.emptyHook();
                    this.repaint();
                    this.serviceRepaints();
                    int frameTime = (int) (System.currentTimeMillis() - startTime);
                    if (frameTime < blockSize) {
                        try {
                            Thread.sleep((long) (this.blockSize - frameTime));
                        } catch (Exception e) {
                        }
                        elapsedTime += (long) this.blockSize;
                    } else {
                        elapsedTime += (long) this.blockSize;
                    }
                } else {
                    continue;
                }
            }
            this.incrementLevel();
            try {
                this.initGame();
            } catch (Exception e2) {
            }
        } else {
            while (!destroyed) {
                try {
                    if (keyPending) {
                        handleKey(pendingKey);
                        keyPending = false;
                    }
                    if (updating) {
                        long startTime2 = System.currentTimeMillis();
                        frameTicks++;
                        if (this.textBox != null) {
                            this.textBox.scroll();
                        }
                        if (this.bottomOverlay != null) {
                            this.bottomOverlay.scroll();
                        }
                        if (screenState < -1 || screenState >= 100) {
                            switch (screenState) {
                                case 100:
                                    stateCounter++;
                                    if (stateCounter == 10) {
                                        this.logoImage = null;
                                        this.logoImage = DrawUtil.loadImage("/logo/logo2.png");
                                        break;
                                    } else if (stateCounter == 20) {
                                        this.logoImage = null;
                                        this.logoImage = DrawUtil.loadImage("/logo/logo3.png");
                                        break;
                                    } else if (stateCounter == 30) {
                                        stateCounter = 0;
                                        screenState = 118;
                                        break;
                                    }
                                    break;
                                case 110:
                                    stateCounter++;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            GameState.script.step();
                            stateCounter++;
                            switch (screenState) {
                                case 8:
                                case 9:
                                    if (animFrame++ > 3) {
                                        animFrame = 0;
                                    }
                                    break;
                                case 10:
                                    comboScore += 150;
                                    break;
                                case 11:
                                    if (dragX > 0) {
                                        dragX = dragX;
                                        GameState.cameraX = GameState.cameraX;
                                    }
                                    if (dragX < 0) {
                                        dragX = dragX;
                                        GameState.cameraX = GameState.cameraX;
                                    }
                                    if (dragY > 0) {
                                        dragY = dragY;
                                        GameState.cameraY = GameState.cameraY;
                                    }
                                    if (dragY < 0) {
                                        dragY = dragY;
                                        GameState.cameraY = GameState.cameraY;
                                    }
                                    if (dragX == 0 && dragY == 0) {
                                        inputLocked = false;
                                        ScriptRunner.state = 1;
                                        screenState = 18;
                                    }
                                    moveActors();
                                    break;
                                case 18:
                                    if (scriptedMove) {
                                        // Play scripted moves until each slot's duration runs out
                                        Sprite[] spriteArr = new Sprite[ScriptRunner.slots.length];
                                        for (int i = 0; i < ScriptRunner.slots.length; i++) {
                                            if (ScriptRunner.slots[i].tick++ <= ScriptRunner.slots[i].duration) {
                                                encounterReady = false;
                                                if (ScriptRunner.slots[i].actorId == 0 && !ScriptRunner.slots[i].fixedFacing) {
                                                    movePlayer(ScriptRunner.slots[i].direction);
                                                } else {
                                                    spriteArr[i] = GameState.script.getActor(ScriptRunner.slots[i].actorId);
                                                    spriteArr[i].turn(ScriptRunner.slots[i].direction);
                                                    if (GameState.script.canMoveTo(spriteArr[i])) {
                                                        spriteArr[i].movable = true;
                                                        moveUnit(spriteArr[i], spriteArr[i].animState);
                                                        spriteArr[i].movable = false;
                                                    }
                                                    if (!ScriptRunner.slots[i].fixedFacing) {
                                                        spriteArr[i].setFacing(ScriptRunner.slots[i].direction);
                                                    }
                                                }
                                            } else {
                                                encounterReady = encountersOn;
                                                scriptedMove = false;
                                                ScriptRunner.state = 1;
                                                ScriptRunner.slots[i].actorId = -1;
                                            }
                                        }
                                    } else {
                                        if (upPressed) {
                                            movePlayer(-1);
                                        } else if (rightPressed) {
                                            movePlayer(2);
                                        } else if (leftPressed) {
                                            movePlayer(-2);
                                        } else if (downPressed) {
                                            movePlayer(1);
                                        }
                                    }
                                    moveActors();
                                    for (int i = 1; i < partyList.size(); i++) {
                                        Sprite member = (Sprite) partyList.elementAt(i);
                                        member.x = GameState.trail[i << 1][0];
                                        member.y = GameState.trail[i << 1][1];
                                        member.animState = (byte) GameState.trail[i << 1][2];
                                        updateSprite(member);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (battleRunning && screenState != 16) {
                                this.updateBattle();
                            }
                            if (battleEnded) {
                                this.closeMenus();
                                if (this.hasWon) {
                                    inputLocked = true;
                                    if (this.levelUpLines != null) {
                                        if (battleDelay == 20) {
                                            this.resultList = createMenu(this.rewardLines);
                                        } else if (battleDelay == 10) {
                                            this.resultList = createMenu(this.levelUpLines);
                                        }
                                    } else if (battleDelay == 10) {
                                        this.resultList = createMenu(this.rewardLines);
                                    }
                                } else if (battleDelay == 10) {
                                    String[] lines = new String[1];
                                    lines[0] = "\u6218\u6597\u5931\u8d25";
                                    this.resultList = createMenu(lines);
                                }
                                if (battleDelay == 0) {
                                    changeState(29);
                                }
                                battleDelay--;
                            }
                        }
                        this.repaint();
                        this.serviceRepaints();
                        long currentTimeMillis = System.currentTimeMillis() - startTime2;
                        if (currentTimeMillis < 150) {
                            try {
                                Thread.sleep(150 - currentTimeMillis);
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            if (GameState.music != null) {
                GameState.music.release();
                GameState.music = null;
            }
            CondorHeroMidlet.instance.destroyApp(true);
            CondorHeroMidlet.instance.notifyDestroyed();
            CondorHeroMidlet.instance = null;
        }
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(text, x, y, DrawUtil.anchor);
    }

    private void drawTitleScreen(Graphics g) {
        GameText.font.stringWidth(mainMenuItems[this.cursorRow]);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 176, 220);
        // Mirrored vertical gradient from both screen edges towards the centre
        for (int i = 0; i <= 88; i++) {
            g.setColor(82 + i * 69 / 88, 137 + i * 65 / 88, 178 + i * 35 / 88);
            g.drawLine(i, 0, i, 220);
            g.drawLine(176 - i, 0, 176 - i, 220);
        }
        g.drawImage(this.backgroundImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(16413704);
        char[] charArray = mainMenuItems[this.cursorRow].toCharArray();
        for (int i2 = 0; i2 < charArray.length; i2++) {
            drawOutlinedText(g, new String(charArray, i2, 1), 132, 73 + (GameText.fontHeight * i2), 3168142, 16413704);
        }
    }

    private void drawHelpScreen(Graphics g) {
        if (this.helpTexts == null) {
            this.helpTexts = DrawUtil.wrapText(GameText.texts[(this.cursorRow - 2)], 156);
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        int lines = 9;
        int remaining = this.helpTexts.length - this.scrollOffset;
        if (remaining < 9) {
            lines = remaining;
        }
        g.setColor(16777215);
        for (int i = 0; i < lines; i++) {
            g.drawString(this.helpTexts[i + this.scrollOffset], 10, 10 + (i * 20), 0);
        }
        g.setColor(16711680);
        g.drawString("\u8fd4\u56de", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
        this.scrollTick++;
        if (this.scrollTick > 10) {
            this.scrollTick = 0;
            this.scrollOffset++;
            if (this.scrollOffset == this.helpTexts.length - 2) {
                this.scrollOffset = 0;
            }
        }
    }

    private void handleHelpKey(int key) {
        if (key == 7 || key == -11) {
            helpTexts = null;
            scrollOffset = 0;
            scrollTick = 0;
            System.gc();
            screenState = 110;
        }
    }

    private static void saveMusicSetting() {
        try {
            RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
            rms.setRecord(1, soundLevels, 0, soundLevels.length);
            rms.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void handleMusicOption(int key) {
        if (key == 6 || key == 5 || key == Canvas.KEY_NUM5) {
            try {
                RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
                if (rms.getNumRecords() > 0) {
                    soundLevels = rms.getRecord(1);
                    if (soundLevels[0] == 0) {
                        soundLevels[0] = 50;
                    }
                    saveMusicSetting();
                } else {
                    soundLevels[0] = 50;
                    rms.addRecord(soundLevels, 0, soundLevels.length);
                }
                rms.closeRecordStore();
            } catch (Exception e) {
                DrawUtil.printException(e);
            }
            stateCounter = 0;
            loadTitleScreen();
        } else if (key == 7) {
            try {
                RecordStore rms = RecordStore.openRecordStore("sd2S_music", true);
                if (rms.getNumRecords() > 0) {
                    soundLevels[0] = 0;
                    saveMusicSetting();
                } else {
                    soundLevels[0] = 0;
                    rms.addRecord(soundLevels, 0, soundLevels.length);
                }
                rms.closeRecordStore();
            } catch (Exception e2) {
                DrawUtil.printException(e2);
            }
            stateCounter = 0;
            loadTitleScreen();
        }
    }

    // Resets all party state; when loading, restores it from the save slot's record store
    private void initGame(boolean loadSave, int slot) {
        loadingSave = loadSave;
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
        battleTurn = 0;
        adImage = null;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        GameState.player = new Sprite(0, 0);
        GameState.player.inParty = true;
        for (int i = 0; i < 3; i++) {
            expProgress[i] = 0;
            expThreshold[i] = 0;
            nextExp[i] = 0;
            levels[i] = 1;
            currentHp[i] = spriteStats[i][2];
            maxHp[i] = currentHp[i];
            currentMp[i] = spriteStats[i][3];
            maxMp[i] = currentMp[i];
            speed[i] = spriteStats[i][4];
            agility[i] = spriteStats[i][5];
            attack[i] = spriteStats[i][7];
            defense[i] = spriteStats[i][8];
            memberIds[i] = i;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 20; j++) {
                skillIds[i][j] = -1;
            }
            lastSkillIndex[i] = -1;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 20; j++) {
                skillMap[i][j] = 0;
            }
        }
        skillMap[0][0] = 1;
        skillMap[0][3] = 1;
        skillMap[1][0] = 1;
        skillMap[1][4] = 1;
        skillMap[1][7] = 1;
        skillMap[2][2] = 1;
        skillMap[2][5] = 1;
        for (int i = 0; i < 3; i++) {
            attackBuff[i] = 0;
            speedBuff[i] = 0;
            defenseBuff[i] = 0;
        }
        int count = 0;
        for (int i = 15; i < armorStats.length; i++) {
            if (armorStats[i][4] == 0) {
                shopItemIds[count++] = (byte) i;
            }
        }
        if (count > 0) {
            spawnList = new int[count];
            for (int i = 0; i < count; i++) {
                spawnList[i] = shopItemIds[i];
            }
        }
        adImage = mainPack.getImage("/ad.png");
        GameState.cameraY = 0;
        GameState.cameraX = 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                equipGrid[i][j] = -1;
            }
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
            listItemIds[i] = -1;
        }
        ScriptRunner.lines = new Vector(90);
        for (int i = 0; i < ScriptRunner.varValues.length; i++) {
            ScriptRunner.varValues[i] = 0;
        }
        ScriptRunner.state = 1;
        GameState.script.step();
        if (!loadSave) {
            ScriptRunner.load(mainPack, "/start.s");
            gold = 800;
            ScriptRunner.setVariable("money", gold);
            return;
        }
        try {
            RecordStore rms = RecordStore.openRecordStore("sd2S" + slot, true);
            if (rms.getNumRecords() <= 0) {
                ScriptRunner.state = 1;
                rms.closeRecordStore();
                return;
            }
            ScriptRunner.state = 0;
            ScriptRunner.lines.removeAllElements();
            ScriptRunner.stopIndex = 0;
            System.gc();
            loadedMapName = " ";
            byte[] rsData = rms.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(rsData);
            DataInputStream dis = new DataInputStream(bais);
            short varCount = dis.readShort();
            for (int i = 0; i < varCount; i++) {
                ScriptRunner.varValues[i] = dis.readInt();
            }
            GameState.cameraX = dis.readShort();
            GameState.cameraY = dis.readShort();
            GameState.player.x = dis.readShort();
            GameState.player.y = dis.readShort();
            GameState.player.offsetX = dis.readShort();
            GameState.player.offsetY = dis.readShort();
            GameState.player.animState = dis.readByte();
            missionCount = dis.readByte();
            for (int i = 0; i < missionCount; i++) {
                missionText = dis.readUTF();
            }
            savedCameraX = GameState.cameraX;
            savedCameraY = GameState.cameraY;
            byte[] heroNameBytes = new byte[dis.readByte()];
            dis.read(heroNameBytes);
            sceneMapName = new String(heroNameBytes);
            byte[] chapterBytes = new byte[dis.readByte()];
            dis.read(chapterBytes);
            String lastSceneName = new String(chapterBytes);
            gold = dis.readInt();
            ScriptRunner.setVariable("money", gold);
            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = dis.readInt();
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 5; j++) {
                    equipGrid[i][j] = dis.readByte();
                }
                for (int j = 0; j < 20; j++) {
                    skillIds[i][j] = dis.readByte();
                }
                for (int j = 0; j < 20; j++) {
                    skillMap[i][j] = dis.readByte();
                }
                memberIds[i] = dis.readByte();
                lastSkillIndex[i] = dis.readByte();
                expProgress[i] = dis.readLong();
                expThreshold[i] = dis.readLong();
                nextExp[i] = dis.readLong();
                levels[i] = dis.readByte();
                currentHp[i] = dis.readInt();
                maxHp[i] = dis.readInt();
                currentMp[i] = dis.readInt();
                maxMp[i] = dis.readInt();
                speed[i] = dis.readInt();
                agility[i] = dis.readInt();
                attack[i] = dis.readInt();
                defense[i] = dis.readInt();
                for (int j = 0; j < 16; j++) {
                    GameState.trail[j][i] = dis.readShort();
                }
            }
            GameState.cameraX = dis.readInt();
            GameState.cameraY = dis.readInt();
            battleTurn = dis.readInt();
            for (int i = 0; i < flags.length; i++) {
                flags[i] = dis.readBoolean();
            }
            savedPlaceName = dis.readUTF();
            System.out.println(new StringBuffer().append("LoadRecord = ").append(savedPlaceName).toString());
            playMinutes = dis.readInt();
            rank = dis.readByte();
            hasSave = dis.readBoolean();
            playTime = dis.readInt();
            ScriptRunner.curPlot = dis.readUTF();
            int historyCount = dis.readInt();
            ScriptRunner.visitedPlots = new Vector();
            for (int i = 0; i < historyCount; i++) {
                ScriptRunner.visitedPlots.addElement(dis.readUTF());
            }
            savedPlayerX = GameState.player.x;
            savedPlayerY = GameState.player.y;
            savedScreenX = GameState.player.offsetX;
            savedScreenY = GameState.player.offsetY;
            savedDirection = GameState.player.animState;
            ScriptRunner.lineIndex = 0;
            ScriptRunner.lines.addElement(new StringBuffer().append('\u001d').append(sceneMapName).toString());
            ScriptRunner.lines.addElement(new StringBuffer().append('\u0006').append(lastSceneName).toString());
            dis.close();
            rms.closeRecordStore();
            ScriptRunner.shiftHistory();
            System.gc();
            ScriptRunner.state = 1;
        } catch (Exception e) {
        }
    }
	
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
				out.writeShort(GameState.cameraX);
				out.writeShort(GameState.cameraY);
				out.writeShort(GameState.player.x);
				out.writeShort(GameState.player.y);
				out.writeShort(GameState.player.offsetX);
				out.writeShort(GameState.player.offsetY);
				out.writeByte(GameState.player.animState);
				out.writeByte(missionCount);
				for(j = 0;j < missionCount;j++) {
					out.writeUTF(missionText);
				}
				out.writeByte(sceneMapName.getBytes().length);
				out.write(sceneMapName.getBytes());
				out.writeByte(sceneScriptName.getBytes().length);
				out.write(sceneScriptName.getBytes());
				out.writeInt(gold);
				for(j = 0;j < itemCounts.length;j++)
					out.writeInt(itemCounts[j]);
				//导出3个成员数据
				for (i = 0; i < 3; i++) {
					for (j = 0; j < 5; j++)
						out.writeByte(equipGrid[i][j]);
					for (j = 0; j < 20; j++)
						out.writeByte(skillIds[i][j]);
					for (j = 0; j < 20; j++)
						out.writeByte(skillMap[i][j]);
					out.writeByte(memberIds[i]);
					out.writeByte(lastSkillIndex[i]);
					out.writeLong(expProgress[i]);
					out.writeLong(expThreshold[i]);
					out.writeLong(nextExp[i]);
					out.writeByte(levels[i]);
					
					out.writeInt(currentHp[i]);
					out.writeInt(maxHp[i]);
					out.writeInt(currentMp[i]);
					out.writeInt(maxMp[i]);
					out.writeInt(speed[i]);
					out.writeInt(agility[i]);
					out.writeInt(attack[i]);
					out.writeInt(defense[i]);
					for(j = 0;j < 16;j++)
						out.writeShort(GameState.trail[j][i]);
				}
				out.writeInt(GameState.cameraX);
				out.writeInt(GameState.cameraY);
				out.writeInt(battleTurn);
				for(i = 0;i < flags.length;i++)
					out.writeBoolean(flags[i]);
				out.writeUTF(placeName);
				playMinutes += (int)(timeMillis() - lastSaveTime) / 60000;
				lastSaveTime = timeMillis(); 
				out.writeInt(playMinutes);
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
				messageBox.show("游戏已保存", -1, 0x05, 0x07, 20);
		} catch (Exception e) {
			e.printStackTrace();
			messageBox.show("保存失败！", -1, 0x05, 0x07, 20);
		}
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
	public static long expToNextLevel(int index) {
		return (levels[index] + 1) * 80 * ((100 + levels[index]) / 100);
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
		equipSlotMenu.setCellOffsets(equipCellOffsets, equipCellBase);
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
		pendingKey = key;
		keyPending = true;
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
					enterGame(false, 0);
					break;
				case 1:
					returnScreen = 110;
					showLoadMenu();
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
			handleHelpKey(key);
			break;
		case 105:
			if (key == 6)
				resumeMusic();
			break;
		case 33:
			if (key == 3 || key == Canvas.KEY_NUM4 || key == 2 || key == Canvas.KEY_NUM8) {
				if (soundLevels[0] >= 0)
					soundLevels[0] -= 25;
				// 如果数值小于0则置为100
				if (soundLevels[0] < 0)
					soundLevels[0] = 100;
			} else if (key == 4 || key == Canvas.KEY_NUM6 || key == 1
					|| key == Canvas.KEY_NUM2) {
				if (soundLevels[0] <= 100)
					soundLevels[0] += 25;
				// 如果数值大于100则置为0
				if (soundLevels[0] > 100)
					soundLevels[0] = 0;
			}
			if (GameState.music != null) {
				GameState.music.rewind();
				GameState.music.play();
				saveMusicSetting();
			}
			updateVolumeLabel();
			volumeMenu.handleKey(key);
			if (key == 6 || key == 7 || key == -11 || key == 5 || key == Canvas.KEY_NUM5) {
				volumeMenu = null;
				System.gc();
				if(returnScreen == 110) {
					screenState = 110;
				}
				else {
					screenState = 14;
				}
			}
			break;
		case 34:
			saveMenu.handleKey(key);
			switch (key) {
				case -11: case 7:
					screenState = returnScreen;
					break;
				case 5: case 6:
					int cursorPos = saveMenu.getCursor();
					showSaveMenu();
					saveMenu.cursor = cursorPos;
					break;
			}
			break;
		case 35:
			loadMenu.handleKey(key);
			switch (key) {
			case -11:
			case 7:				
					screenState = returnScreen;
				break;
			}					
			break;
		case 13:
			battleMenu.handleKey(key);
			break;
		case 12:
			handleSkillListKey(key);
			break;
		case 19:
			handleEquipKey(key);
			break;
		case 18:
			if (scriptedMove)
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
			case Canvas.KEY_NUM2:
				upPressed = true;
				GameState.walking = true;
				break;
			// 下
			case 2:
			case Canvas.KEY_NUM8:
				downPressed = true;
				GameState.walking = true;
				break;
			// 左
			case 3:
			case Canvas.KEY_NUM4:
				leftPressed = true;
				GameState.walking = true;
				break;
			case 4:
			case Canvas.KEY_NUM6:
				rightPressed = true;
				GameState.walking = true;
				break;
			case Canvas.KEY_NUM9:
				System.out.println("cheat");
				break;
			case Canvas.KEY_STAR:
				System.out.println("cheat");
				break;
			// 确认键
			case 5:
			case Canvas.KEY_NUM5:
				if (ScriptRunner.state == 0) {
					if (!facingWall) {
						String label = null;
						if ((label = GameState.map.getLabel(facingCell)) != null) {
							ScriptRunner.load(mainPack, "/" + label);
							ScriptRunner.state = 1;
						}

						if (GameState.script.getActor(facingActor) != null && battleMenu == null
								&& GameState.script.getActor(facingActor).hp > 0) {
							if (GameState.script.getActor(facingActor).label != null)
								ScriptRunner.load(mainPack, GameState.script.getActor(facingActor).label);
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
				battleDelay = 0;
				return;
			}
			boolean flag = false;
			inputLocked = true;
			if (battleEvent == -1)
				moveSelection(enemyUnits, key);
			if (heroTarget != -1 && battleMenu != null) {
				switch (key) {
				case 5:
				case 6:
				case Canvas.KEY_NUM5:
					tickBuffs(heroQueue[0]);
					inputLocked = true;
					flag = true;
					enemyUnits[heroTarget].targeted = false;
					battleMenu = null;
					System.gc();
					battleRunning = true;
					onBattleEvent(25);
					break;
				case 7:
					battleMenu.enabled = true;
					resetSelection(targetsParty);
					battleRunning = true;
				}
			}
			if (!flag) {
				if (battleMenu != null) {
					battleMenu.handleKey(key);
				}
				inputLocked = false;
			}
			break;
		case 7:
			handleGameMenuKey(key);
			break;
		case 10:
			break;
		case 9:
			if (isConfirmKey(key)) {
				if (++dialogueIndex >= dialogueLines.length) {
					returnScreen = 9;
					ScriptRunner.state = 1;
					screenState = 15;
					battleRunning = true;
					if (enemySkillPending) {
						onBattleEvent(31);
						break;
					}
					if (!(heroQueue[0] == -1))
						createBattleMenu();
				}
			}
			break;
		case 8:
			if (isConfirmKey(key)) {
				if (++dialogueIndex >= dialogueLines.length) { // 如果当前下标大于或者等于菜单长度后
					returnScreen = 8;
					ScriptRunner.state = 1;
					screenState = 18;
					System.gc();
				}
			}
			break;
		case 20:
			if (missionMenu != null)
				missionMenu.handleKey(key);
			if (key == 7 || key == -11) {
				clearImageCache();
				missionMenu = null;
				System.gc();
				returnToMainState();
			}
			break;
		case 14:
			if (systemMenu != null)
				systemMenu.handleKey(key);
			if (key == 7 || key == -11) {
				clearImageCache();
				systemMenu = null;
				System.gc();
				returnToMainState();
			}
			break;
		case 22:
			handleItemListKey(key);
			break;
		// 攻击技能界面
		case 23:
			if (skillMenu.animStep <= 5)
				return;
			skillMenu.handleKey(key);

			Sprite[] units = enemyUnits;
			if (key == 7 || key == -11) {
				if (heroTarget != -1) {
					skillMenu.enabled = true;
					battleMenu.enabled = true;
					resetSelection(targetsParty);
					heroHitsAll = false;
					targetsParty = false;
					screenState = 23;
					currentSkill = -1;

					for (int i = 0; i < playerUnits.length; i++) {
						if (heroQueue[0] == i)
							playerUnits[i].targeted = true;
						else
							playerUnits[i].targeted = false;
					}
				} else {
					pendingMenuState = null;
					battleMenu.enabled = true;
					skillMenu = null;
					battleRunning = true;
					screenState = 15;
				}
				System.gc();
			} else if (skillMenu.enabled) {
				int currentCursor = skillMenu.getCursor();
				if (currentCursor >= 0) {
					if (isConfirmKey(key)) {
						if (skillIds[playerUnits[heroQueue[0]].spriteType][skillMenu.getCursor()] >= 0) {
							// 使用技能后禁止使用别的技能
							skillMenu.enabled = false;
							battleMenu.enabled = false;
							currentSkill = skillIds[playerUnits[heroQueue[0]].spriteType][skillMenu.getCursor()];
							if (currentMp[playerUnits[heroQueue[0]].spriteType] < getSkillCost(currentSkill, playerUnits[heroQueue[0]].spriteType)) {
								ScriptRunner.showMessage("灵气不足，无法使用此技能！");
								// 重新显示技能菜单
								skillMenu.enabled = true;
								battleMenu.enabled = true;

								screenState = 23;
								currentSkill = -1;
							} else {
								inputLocked = true;
								if (heroTarget == -1) {
									int index2 = 0;
									// 从0开始寻找第一个可选目标
									for (boolean flag6 = true; flag6;) {
										if (getSkillStat(currentSkill, 1) == 1) {
											units = playerUnits;
											targetsParty = true;
											playerUnits[heroQueue[0]].targeted = false;
										} else if (getSkillStat(currentSkill, 1) == 2) {
											units = playerUnits;
											targetsParty = true;
											playerUnits[heroQueue[0]].targeted = false;
										}
										if (units[index2].dead) {
											if (getSkillStat(currentSkill, 1) != 2) {
												if (++index2 > units.length - 1)
													index2 = 0;
												continue;
											}
										}
										heroHitsAll = false;

										if (getSkillStat(currentSkill, 4) == 2)
											heroHitsAll = true;
										if (heroHitsAll) {
											for (int i1 = 0; i1 < units.length; i1++) {
												units[i1].targeted = true;
											}
										} else {
											units[index2].targeted = true;
										}
										heroTarget = index2;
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
			if (targetsParty)
				units = playerUnits;
			if (!heroHitsAll)
				moveSelection(units, key);

			if (heroTarget != -1 && isConfirmKey(key)) {
				tickBuffs(heroQueue[0]);
				inputLocked = true;

				for (int i = 0; i < units.length; i++) {
					units[i].targeted = false;
				}
				battleRunning = true;
				screenState = 15;
				onBattleEvent(30);
				computeDamage(currentSkill, targetsParty);

				currentMp[(playerUnits[heroQueue[0]].spriteType)] -= getSkillCost(currentSkill, playerUnits[heroQueue[0]].spriteType);
				skillMenu = null;
				battleMenu = null;
				System.gc();
				inputLocked = false;
			}
			break;
		case 21:
			if (itemTargetMenu.animStep <= 5)
				return;
			itemTargetMenu.handleKey(key);
			if (key == 7 || key == -11) {
				if (itemTargetMenu != null)
					itemTargetMenu = null;
				screenState = 22;
			}
			repaint();
			break;

		case 111:
			if (shopActionMenu.animStep <= 5)
				return;
			shopActionMenu.handleKey(key);
			if (key == 7) {
				// 关闭面板
				shopActionMenu = null;
				screenState = 112;
			}
			break;
		case 112:
			if (shopItemMenu.animStep <= 5)
				return;
			shopItemMenu.handleKey(key);
			if (key == 7) {
				// 关闭面板
				shopItemMenu = null;
				screenState = 109;
			}
			break;
		case 109:
			shopMenu.handleKey(key);
			if (key == 7) {
				shopMenu = null;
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
			equipActionMenu.handleKey(key);
				switch (key) {
					case 7:
					case -11:
						equipActionMenu = null;
						screenState = 19;
						break;
				}
			break;
		case 106:
			if (choiceMenu.animStep <= 5)
				return;
			choiceMenu.handleKey(key);
			switch (key) {
			
			case 5:
			case 6:
			case Canvas.KEY_NUM5:
				int s = choiceMenu.getCursor();
					// 关闭面板
					choiceMenu = null;
					screenState = 18;
					ScriptRunner.setVariable("choice", s);
					ScriptRunner.load(mainPack, choiceScript);
			}
			break;
		case 119:
			skillTargetMenu.handleKey(key);
			int p = skillTargetMenu.getCursor();
			if (key == 5 || key == Canvas.KEY_NUM5 || key == 6) {
				if (p == skillTargetMenu.visibleRows - 1) {
					skillTargetMenu = null;
					System.gc();
					screenState = 12;
					return;
				}

				Sprite sprite0 = (Sprite) partyList.elementAt(currentMember);
				int itemIndex = skillIds[sprite0.spriteType][skillMenu.getCursor()];
				if (getSkillStat(itemIndex, 1) == 1 || getSkillStat(itemIndex, 1) == 2) {

					// 单体
					if (getSkillStat(itemIndex, 4) == 1) {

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
					} else if ((getSkillStat(itemIndex, 1) == 1 || getSkillStat(itemIndex, 1) == 2)
							&& getSkillStat(itemIndex, 4) == 2) {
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
				skillTargetMenu = null;
				System.gc();
				screenState = 12;
			}
			break;
		case 118:
			handleMusicOption(key);
			break;
		}
	}
	private static int getSkillCost(int skillId, int heroType) {
		if (getSkillStat(skillId, 6) == 0)
			return getSkillStat(skillId, 2);
		else
			return getSkillStat(skillId, 2) + getSkillStat(skillId, 7) * levels[heroType] / 2;
	}

    private static int calculateStat(int skillId, int heroType) {
        // Values above 10000 encode a percentage of attack.
        if (getSkillStat(skillId, 3) > 10000) {
            return attack[heroType] * (getSkillStat(skillId, 3) - 10000) / 100;
        }

        if (getSkillStat(skillId, 6) == 0) {
            return getSkillStat(skillId, 3);
        }

        long value = getSkillStat(skillId, 3) * (100 + getSkillStat(skillId, 6)) / 100;
        for (int i = 0; i < levels[heroType] - 2; i++) {
            value = (value * (100 + getSkillStat(skillId, 6))) / 100;
        }

        long result = levels[heroType] - 1 == 0 ? getSkillStat(skillId, 3) : value;

        return (int) (result + (getSkillStat(skillId, 7) * (levels[heroType] - 1)));
    }

    private static int pickDrop() {
        for (int i = 0; i < enemyUnits.length; i++) {
            int v = (GameState.random.nextInt() >>> 1) % 100;

            if (spriteStats[enemyUnits[i].spriteType][18] > v) {
                return spriteStats[enemyUnits[i].spriteType][17];
            }
        }
        return -1;
    }

    private void resetForState() {
        System.out.println("oldState = " + returnScreen);
        pendingMenuState = null;
        comboScore = 0;
        {
            if (paused) {
                screenState = 16;
            }
            ScriptRunner.state = 1;
            System.gc();
            if (returnScreen == 119) {
                screenState = 119;
            } else if (returnScreen == 111) {
                screenState = 111;
            } else if (returnScreen == 112) {
                System.out.println("oldState == STATE_SHOP ");
                if (shopMode == 0) {
                    screenState = 112;
                } else {
                    shopItemMenu = null;
                    screenState = 109;
                    buildShopList();
                }
            } else if (returnScreen == 34) {
                saveMenu = null;
                systemMenu = null;
                screenState = 18;
            } else if (returnScreen == 120) {
                screenState = 120;
            } else if (returnScreen == 121) {
                screenState = 121;
            } else if (returnScreen == 19) {
                armorMenu = null;
                screenState = 19;
            } else {
                screenState = returnScreen;
            }
        }
    }

    private void loadSaveSummary(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore("sd2S" + slot, true);
            if (rs.getNumRecords() <= 0) {
                saveSummaries[slot] = slotLabels[slot] + "  " + "\u65e0";
                rs.closeRecordStore();
                return;
            }
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            DataInputStream fs = new DataInputStream(bi);
            // Most of the record is read past; only a few values are kept for the slot summary.
            short count = fs.readShort();
            for (int i = 0; i < count; i++) {
                fs.readInt();
            }

            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();
            count = fs.readShort();

            fs.readByte();

            count = fs.readByte();
            for (int i = 0; i < count; i++) {
                fs.readUTF();
            }

            count = fs.readByte();
            fs.read(new byte[count]);

            count = fs.readByte();
            fs.read(new byte[count]);

            fs.readInt();
            for (int i = 0; i < itemCounts.length; i++) {
                fs.readInt();
            }

            for (int i = 0; i < 3; i++) {

                for (int j = 0; j < 5; j++) {
                    fs.readByte();
                }

                for (int j = 0; j < 20; j++) {
                    fs.readByte();
                }

                for (int j = 0; j < 20; j++) {
                    fs.readByte();
                }

                count = fs.readByte();
                memberIds[i] = count;

                count = fs.readByte();

                long xp = fs.readLong();
                slotExp[i] = xp;

                xp = fs.readLong();
                xp = fs.readLong();

                count = fs.readByte();
                slotLevels[i] = count;

                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();

                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();
                count = (byte) fs.readInt();

                for (int j = 0; j < 16; j++) {
                    count = (byte) fs.readShort();
                }
            }

            fs.readInt();
            fs.readInt();
            fs.readInt();

            for (int i = 0; i < flags.length; i++) {
                fs.readBoolean();
            }

            savedPlaceName = fs.readUTF();
            saveSummaries[slot] = slotLabels[slot] + "  " + savedPlaceName;

            fs.readInt();

            fs.readByte();
            fs.readByte();

            fs.readBoolean();
            fs.readBoolean();

            fs.readInt();

            fs.close();
            rs.closeRecordStore();
            bi.close();
            fs.close();
            System.gc();
        } catch (Exception e) {
            return;
        }
    }

    public final void keyReleased(int k) {
        Math.abs(k);

        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;

        slideChosen = false;
        if (screenState == 18) {
            GameState.walking = false;
        }
    }

    private static Sprite getPartyMember(int index) {
        return (Sprite) partyList.elementAt(index);
    }

    private void refreshEquipment(int slot) {

        int creatureId = getPartyMember(slot).spriteType;

        for (int i = 0; i < 5; i++) {
            if (equipGrid[creatureId][i] >= 0 && equipGrid[creatureId][i] < itemCounts.length) {
                equipSlotMenu.data[i] = equippedSlots[i] = equipGrid[creatureId][i];
            } else {
                equipSlotMenu.data[i] = equippedSlots[i] = -1;
            }
        }
    }

    private static void recountItems() {
        int length = displayQuantities.length;
        for (int k = 0; k < length; k++) {
            displayQuantities[k] = itemCounts[k];
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                if (equipGrid[i][j] >= 0 && equipGrid[i][j] < 15) {
                    displayQuantities[equipGrid[i][j]]--;
                }
            }
        }
    }

    private boolean hasEquipableItem() {
        int cursor = equipSlotMenu.getCursor();
        int creatureId = getPartyMember(currentMember).spriteType;
        int num = 0;

        byte[] arrayIndex = new byte[5];
        recountItems();
        for (int i = 0; i < 15; i++) {
            if (displayQuantities[i] > 0
                    && armorStats[i][1] == cursor
                    && (armorStats[i][2] == creatureId || armorStats[i][2] == 9)) {
                arrayIndex[num++] = (byte) i;
            }
        }
        return !(num == 0);
    }

    public final void handleAction(Object source, int event, int index) {

        switch (event) {
            case 0:
                if (source == shopMenu) {
                    switch (index) {
                        case 0:
                            shopMode = 0;
                            buildShopList();
                            break;
                        case 1:
                            shopMode = 1;
                            buildShopList();
                            break;
                    }
                } else if (source == shopItemMenu) {
                    selectedItem = shopItemMenu.getCursor();
                    buildShopActionMenu();
                } else if (source == shopActionMenu) {
                    switch (index) {
                        case 0:
                            shopActionMenu = null;
                            screenState = 112;
                            if (shopMode == 0) {
                                if (gold - shopPrices[selectedItem] >= 0) {
                                    if (itemCounts[shopItemIds[selectedItem]] < 99) {
                                        gold -= shopPrices[selectedItem];
                                        ScriptRunner.setVariable("money", gold);
                                        GameState.script.addItem(shopItemIds[selectedItem], false);
                                        ScriptRunner.showMessage("\u8d2d\u4e70\u6210\u529f\uff01");
                                    } else {
                                        ScriptRunner.showMessage("\u6570\u91cf\u5df2\u6ee1\uff01");
                                    }
                                } else {
                                    ScriptRunner.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01");
                                }
                            } else {
                                if (itemCounts[shopItemIds[selectedItem]] > 0) {
                                    gold += shopPrices[selectedItem];
                                    ScriptRunner.setVariable("money", gold);
                                    itemCounts[shopItemIds[selectedItem]] -= 1;
                                    buildShopList();
                                    ScriptRunner.showMessage("\u5356\u51fa\u6210\u529f\uff01");
                                } else {
                                    ScriptRunner.showMessage("\u5df2\u7ecf\u5356\u5b8c\u5566\u3002");
                                }
                            }
                            break;
                        case 1:
                            ScriptRunner.showMessage(itemDescriptions[shopItemIds[selectedItem]]);
                            break;
                        case 2:
                            shopActionMenu = null;
                            screenState = 112;
                            break;
                    }
                } else if (source == null) {
                    switch (index) {

                        case 0:
                            {
                                screenState = 0;
                                battleRunning = true;
                                selectedMenu = null;
                                System.gc();
                            }
                            if (battleEnded) {
                                if (resultList != null) {
                                    break;
                                }
                            } else if ((screenState == 23 && heroTarget < 0)
                                    || screenState == 21 || screenState == 22) {
                            } else {
                                if (screenState == 15) {
                                    if (battleMenu != null && heroTarget < 0) {
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                } else if (source == loadMenu) {

                    if (hasSave(index)) {
                        screenState = 16;
                        closeMenus();
                        loadMenu = null;
                        systemMenu = null;

                        enterGame(true, index);
                    }
                } else if (source == saveMenu) {
                    if (partyList.size() == 1) {
                        memberIds[0] = 0;
                        memberIds[1] = memberIds[2] = -1;
                    } else if (partyList.size() == 2) {
                        memberIds[0] = 0;
                        memberIds[2] = -1;

                        for (int i = 0; i < 2; i++) {
                            Sprite unit = (Sprite) partyList.elementAt(i);
                            if (unit.inParty) {
                                memberIds[1] = unit.spriteType;
                            }
                        }
                    } else if (partyList.size() == 3) {
                        for (int i = 0; i < 3; i++) {
                            memberIds[i] = i;
                        }
                    }
                    saveGame(index);
                    closeMenus();
                    showSaveMenu();
                } else if (source == systemMenu) {
                    switch (index) {
                        case 0:
                            systemMenu = null;
                            closeMenus();
                            screenState = 18;
                            break;
                        case 1:
                            showSaveMenu();
                            break;
                        case 2:
                            returnScreen = 14;
                            showLoadMenu();
                            break;
                        case 3:
                            screenState = -1;
                            System.gc();
                            handleSceneChange(0);
                            break;
                    }
                } else if (source == battleMenu) {

                    switch (index) {
                        case 0:
                            battleMenu.enabled = false;
                            selectFirstEnemy();
                            break;
                        case 1:
                            showSkillMenu(heroQueue[0], 1);
                            break;
                        case 2:

                            selectedEntry = heroQueue[0];
                            tickBuffs(selectedEntry);
                            dequeueSlot();
                            closeMenus();

                            battleRunning = true;
                            startNextTurn();
                            break;
                        case 3:
                            {
                                if (menuImages[0] == null) {
                                    menuImages[0] = loadImage("/num1_1.png");
                                }

                                cursorIndex = 1;

                                if (hasAnyItem()) {
                                    buildItemMenu();
                                    showMessage(
                                            this.itemNameList[listItemIds[itemMenu.getCursor()]] + "\u00d7"
                                            + displayQuantities[listItemIds[itemMenu.getCursor()]] + "\n"
                                            + this.itemDescriptions[listItemIds[itemMenu.getCursor()]], 0);
                                } else {
                                    showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                                }

                                returnScreen = screenState;
                                screenState = 22;
                            }
                            break;
                        case 4:
                            {

                                int roll = Math.abs(GameState.random.nextInt() % 100);

                                if (roll > 50 && escapeAllowed) {

                                    resetForState();
                                    clampPartyHp();
                                    resetState();
                                    System.gc();
                                    screenState = 18;
                                } else {
                                    battleRunning = true;
                                    ScriptRunner.showMessage("\u64a4\u9000\u5931\u8d25\uff01");

                                    tickBuffs(heroQueue[0]);

                                    dequeueSlot();
                                    closeMenus();
                                    ScriptRunner.state = 1;
                                    screenState = 15;
                                }
                            }
                            startNextTurn();
                            break;
                    }

                } else if (source == equipActionMenu) {
                    switch (index) {
                        case 0:
                            if (hasEquipableItem()) {
                                equipActionMenu = null;
                                showEquipList();
                            } else {
                                ScriptRunner.showMessage("\u8fd8\u6ca1\u6709\u8fd9\u79cd\u88c5\u5907\uff01");
                            }
                            break;
                        case 1:
                            armorSlotIndex = equipSlotMenu.getCursor();
                            int creatureId = getPartyMember(currentMember).spriteType;
                            addStatBonus(creatureId, equipGrid[creatureId][armorSlotIndex], -1);
                            equipGrid[creatureId][armorSlotIndex] = -1;

                            equipActionMenu = null;
                            refreshEquipment(currentMember);
                            screenState = 19;
                            break;
                    }
                } else if (source == itemMenu) {
                    if (listItemIds[itemMenu.getCursor()] >= 0
                            && itemCounts[listItemIds[itemMenu.getCursor()]] > 0) {
                        if (getItemStat(listItemIds[itemMenu.getCursor()], 1) <= 4) {
                            ScriptRunner.showMessage("\u6b66\u5668\u88c5\u5907\u65e0\u6cd5\u5728\u6b64\u4f7f\u7528\uff01");
                        } else if (getItemStat(listItemIds[itemMenu.getCursor()], 1) == 25) {
                            ScriptRunner.showMessage("\u4efb\u52a1\u7269\u54c1\u65e0\u6cd5\u4f7f\u7528\uff01");
                        } else {
                            memberNames = new String[partyList.size()];
                            for (int i = 0; i < partyList.size(); i++) {
                                Sprite unit = (Sprite) partyList.elementAt(i);
                                memberNames[i] = unit.spriteName;
                            }
                            itemTargetMenu = new ItemGrid(memberNames, 0, 0, partyList.size(), 1, 63);
                            itemTargetMenu.cellHeight = 20;
                            itemTargetMenu.cellWidth = 63;
                            itemTargetMenu.originX = viewOffsetX + 30;
                            itemTargetMenu.originY = viewOffsetY + 50;
                            itemTargetMenu.centerVertically();
                            itemTargetMenu.centerHorizontally();
                            itemTargetMenu.resetCursor();
                            screenState = 21;
                        }
                    }
                } else if (source == itemTargetMenu) {
                    byte itemId = listItemIds[itemMenu.getCursor()];
                    int creatureId = itemTargetMenu.getCursor();

                    canUseItem = true;
                    int kind;

                    if (itemId >= 0 && (kind = getItemStat(itemId, 1)) >= 5 && kind <= 19) {
                        if (kind == 5) {
                            useHealItem(creatureId, itemId);
                        } else if (kind == 0x06) {
                            useMpItem(creatureId, itemId);
                        } else if (kind == 0x07) {
                            useHealItem(creatureId, itemId);
                            useMpItem(creatureId, itemId);
                        } else if (kind >= 0x08 && kind <= 0x0a) {
                            useBuffItem(creatureId, itemId, kind - 7);
                        } else if (kind >= 0x0b && kind <= 0x0f) {
                            applyItemBonus(creatureId, itemId, kind - 10);
                        } else if (kind == 0x10 || kind == 0x11) {
                            reviveCharacter(creatureId, getItemStat(itemId, 1) - 15);
                        } else if (kind == 0x12) {
                            rejectUse(creatureId);
                        } else if (kind == 19) {
                            rejectUseSlot(creatureId);
                        }

                        if (canUseItem) {
                            itemCounts[itemId]--;
                            if (itemCounts[itemId] <= 0) {
                                itemCounts[itemId] = 0;
                                listItemIds[itemMenu.getCursor()] = -1;
                                textBox = null;
                                itemMenu = null;

                                closeMenus();
                                showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                            } else {
                                buildItemMenu();
                                showMessage(
                                        this.itemNameList[listItemIds[itemMenu.getCursor()]] + "\u00d7"
                                        + displayQuantities[listItemIds[itemMenu.getCursor()]] + "\n"
                                        + this.itemDescriptions[listItemIds[itemMenu.getCursor()]],
                                        0);
                            }
                        }
                    }
                    if (canUseItem) {
                        if (battleFlag == -1) {
                            tickBuffs(heroQueue[0]);
                            dequeueSlot();
                            closeMenus();
                            battleRunning = true;
                            screenState = 15;
                            startNextTurn();
                        } else {
                            if (itemTargetMenu != null) {
                                itemTargetMenu = null;
                                System.gc();
                            }
                            screenState = 22;
                        }
                    }
                } else if (source == armorMenu) {
                    equipArmor();
                }
                break;

            case 1:
                System.out.println("\u4e0a\u4e0b\u5de6\u53f3\u89e6\u53d1");
                if (source == armorMenu) {
                    showArmorInfo();
                } else if (source == missionMenu) {
                    switch (index) {
                        case 0:
                            showMessage(missionText, 1);
                            break;
                    }
                } else if (source == itemMenu) {
                    if (listItemIds[itemMenu.getCursor()] >= 0) {
                        showMessage(
                                this.itemNameList[listItemIds[itemMenu.getCursor()]] + "\u00d7"
                                + displayQuantities[listItemIds[itemMenu.getCursor()]] + "\n"
                                + this.itemDescriptions[listItemIds[itemMenu.getCursor()]],
                                0);
                    } else {
                        textBox = null;
                        showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
                    }
                }
                break;
        }
    }

    private void showArmorInfo() {
        int cursor = armorMenu.getCursor();
        System.out.println("armTypeIndex = " + cursor);
        int creatureId = getPartyMember(currentMember).spriteType;
        byte typeId = armorTypes[cursor];
        short reqLevel = armorStats[typeId][6];
        String status;
        if (levels[creatureId] >= reqLevel) {
            status = "\u5df2\u7ecf\u53ef\u4ee5\u88c5\u5907";
        } else {
            status = "\u6682\u65f6\u65e0\u6cd5\u88c5\u5907";
        }
        recountItems();
        showMessage(
                this.itemNameList[armorTypes[cursor]] + "\u00d7" + displayQuantities[armorTypes[cursor]]
                + "\uff1a\n" + "\u7b49\u7ea7\u8981\u6c42\uff1a" + reqLevel + "\n"
                + this.itemDescriptions[armorTypes[cursor]] + "\n" + status, 2);
    }

    private void equipArmor() {
        armorSlotIndex = equipSlotMenu.getCursor();
        int cursor = armorMenu.getCursor();
        int creatureId = getPartyMember(currentMember).spriteType;
        byte typeId = armorTypes[cursor];
        short reqLevel = armorStats[typeId][6];
        byte oldType = equipGrid[creatureId][armorSlotIndex];

        if (levels[creatureId] >= reqLevel) {
            addStatBonus(creatureId, oldType, -1);
            equipGrid[creatureId][armorSlotIndex] = armorTypes[cursor];
            addStatBonus(creatureId, equipGrid[creatureId][armorSlotIndex], 1);
            refreshEquipment(currentMember);

            if (armorMenu != null) {
                armorMenu = null;
            }

            screenState = 19;
            ScriptRunner.showMessage("\u88c5\u5907\u6210\u529f\uff01");

        } else {
            ScriptRunner.showMessage("\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907");
        }
    }

    private void handleGameMenuKey(int keyCode) {
        switch (keyCode) {
            case 3: // 上一项
            case Canvas.KEY_NUM4:
            case 1:
            case Canvas.KEY_NUM2: {
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 4;
                }
                break;
            }
            case 4: // 下一项
            case Canvas.KEY_NUM6:
            case 2:
            case Canvas.KEY_NUM8: {
                cursorIndex++;
                if (cursorIndex > 4) {
                    cursorIndex = 0;
                }
                break;
            }
            case 5: // 确认
            case Canvas.KEY_NUM5:
            case 6: {
                if (menuImages[0] == null) {
                    menuImages[0] = loadImage("/num1_1.png");
                }
                if (menuImages[1] == null) {
                    menuImages[1] = loadImage("/num2_1.png");
                }
                if (menuImages[2] == null) {
                    menuImages[2] = loadImage("/num2_2.png");
                }
                if (menuImages[3] == null) {
                    menuImages[3] = loadImage("/num2_3.png");
                }
                switch (cursorIndex) {
                    case 0: {
                        equipSlotMenu = new ItemGrid(null, equippedSlots, 8, 10, 0, 0, 5, 1);
                        equipSlotMenu.setCellOffsets(equipCellOffsets, equipCellBase);
                        equipSlotMenu.visible = false;
                        refreshEquipment(0);
                        returnScreen = 18;
                        screenState = 19;
                        break;
                    }
                    case 1: {
                        showItemMenu();
                        break;
                    }
                    case 2: {
                        returnScreen = 18;
                        showSkillMenu(0, 0);
                        break;
                    }
                    case 3: {
                        String[] arrString = new String[missionCount];
                        arrString[0] = "\u5267\u60c5\u4efb\u52a1";
                        missionMenu = new ItemGrid(arrString, 0, 10, arrString.length >= 4 ? 4 : arrString.length, 1, 110);
                        missionMenu.centerHorizontally();
                        missionMenu.visible = false;
                        System.out.println(new StringBuffer().append("missionid[0] = ").append(missionIds[0]).toString());
                        showMessage(missionText, 1);
                        returnScreen = 18;
                        screenState = 20;
                        break;
                    }
                    case 4: {
                        showSystemMenu();
                        break;
                    }
                    default:
                        break;
                }
                frameDelay = 5;
                break;
            }
            case 7: // 返回
            case -11: {
                for (int i = 0; i < itemIcons.length; i++) {
                    itemIcons[i] = null;
                }
                for (int i = 0; i < skillIcons.length; i++) {
                    skillIcons[i] = null;
                }
                screenState = 18;
                break;
            }
        }
    }

    private void handleSkillListKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4: {
                descriptionScroll = 0;
                currentMember--;
                if (currentMember < 0) {
                    currentMember = partyList.size() - 1;
                }
                showSkillMenu(currentMember, 0);
                break;
            }
            case 4:
            case Canvas.KEY_NUM6: {
                descriptionScroll = 0;
                currentMember++;
                if (currentMember >= partyList.size()) {
                    currentMember = 0;
                }
                showSkillMenu(currentMember, 0);
                break;
            }
        }
        if (skillMenu != null) {
            skillMenu.handleKey(keyCode);

            switch (keyCode) {
                case 1:
                case 2:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM8: {
                    descriptionScroll = 0;
                    break;
                }
            }
            switch (keyCode) {
                case 7: // exit
                case -11: {
                    descriptionScroll = 0;
                    clearImageCache();
                    currentMember = 0;
                    skillMenu = null;
                    System.gc();
                    returnToMainState();
                    break;
                }
                case 5: // Select
                case Canvas.KEY_NUM5: {
                    if (skillMenu.getCursor() == -1) {
                        return;
                    }
                    currentSkill = skillIds[((Sprite) partyList.elementAt(currentMember)).spriteType][skillMenu.getCursor()];
                    if (getSkillStat(currentSkill, 1) != 1) {
                        break;
                    }
                    int targets = getSkillStat(currentSkill, 4);
                    if (targets == 1) {
                        String[] arrstring = new String[partyList.size() + 1];
                        for (int i = 0; i < partyList.size(); ++i) {
                            arrstring[i] = ((Sprite) partyList.elementAt(i)).spriteName;
                        }
                        arrstring[arrstring.length - 1] = "\u8fd4\u56de";
                        skillTargetMenu = new ItemGrid(arrstring, 0, 0, arrstring.length, 1, 63);
                    } else if (targets == 2) {
                        skillTargetMenu = new ItemGrid(new String[]{
                                "\u4f7f\u7528", "\u63cf\u8ff0", "\u8fd4\u56de"}, 0, 0, 3, 1, 63);
                    }
                    skillTargetMenu.centerVertically();
                    skillTargetMenu.centerHorizontally();
                    returnScreen = 12;
                    screenState = 119;
                    break;
                }
                default:
                    return;
            }
            currentSkill = -1;
        }
    }

    private void handleItemListKey(int keyCode) {
        if (itemMenu != null) {
            itemMenu.handleKey(keyCode);
            descriptionScroll = 0;
        }
        switch (keyCode) {
            case 7: // exit
            case -11: {
                descriptionScroll = 0;
                clearImageCache();
                if (itemMenu != null) {
                    itemMenu = null;
                }
                System.gc();
                if (battleFlag == 0) {
                    returnToMainState();
                } else {
                    screenState = 15;
                }
                if (screenState == 15) {
                    battleRunning = true;
                }
                break;
            }
        }
    }

    private void handleEquipKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM4:
            case 3: {
                currentMember--;
                if (currentMember < 0) {
                    currentMember = partyList.size() - 1;
                }
                refreshView();
                break;
            }
            case Canvas.KEY_NUM6:
            case 4: {
                currentMember++;
                if (currentMember >= partyList.size()) {
                    currentMember = 0;
                }
                refreshView();
                break;
            }
        }
        if (equipSlotMenu != null) {
            equipSlotMenu.handleKey(keyCode);
        }
        switch (keyCode) {
            case 7: // exit
            case -11: {
                clearImageCache();
                statusPanel = null;
                equipSlotMenu = null;
                currentMember = 0;
                textBox = null;
                System.gc();
                returnToMainState();
                break;
            }
            case 6:
            case 5: // Select
            case Canvas.KEY_NUM5: {
                armorSlotIndex = equipSlotMenu.getCursor();
                int n = getPartyMember(currentMember).spriteType;
                if (equipGrid[n][armorSlotIndex] == -1) {
                    if (hasEquipableItem()) {
                        showEquipList();
                        return;
                    }
                    ScriptRunner.showMessage("\u8fd8\u6ca1\u6709\u8fd9\u79cd\u88c5\u5907\uff01");
                    return;
                }
                String[] arrstring = new String[equipMenuItems.length];
                for (int i = 0; i < equipMenuItems.length; ++i) {
                    arrstring[i] = equipMenuItems[i];
                }
                equipActionMenu = new ItemGrid(arrstring, 0, 40, 2, 1, 100);
                equipActionMenu.centerHorizontally();
                equipActionMenu.centerVertically();
                screenState = 121;
                break;
            }
        }
    }

    private void showEquipList() {
        int slot = equipSlotMenu.getCursor();
        int heroType = getPartyMember(currentMember).spriteType;
        int size = 0;
        byte[] found = new byte[5];
        recountItems();
        for (int i = 0; i < 15; ++i) {
            if (displayQuantities[i] <= 0 || armorStats[i][1] != slot || armorStats[i][2] != heroType && armorStats[i][2] != 9) {
                continue;
            }
            found[size] = (byte) i;
            ++size;
        }
        byte[] types = new byte[size];
        for (int k = 0; k < size; ++k) {
            types[k] = found[k];
        }
        armorTypes = types;
        armorMenu = new ItemGrid(null, armorTypes, 8, 10, 62, 80, armorTypes.length, 1);
        armorMenu.cellWidth = 24;
        armorMenu.cellHeight = 24;
        armorMenu.visible = false;
        showArmorInfo();
        returnScreen = 19;

        screenState = 120;
    }

    private void showSaveMenu() {
        for (int f = 0; f < 3; ++f) {
            loadSaveSummary(f);
        }

        saveMenu = new ItemGrid(saveSummaries, 0, 0, 5, 1, 110);
        saveMenu.visible = false;
        saveMenu.clipText = true;
        saveMenu.centerVertically();
        saveMenu.centerHorizontally();
        returnScreen = 14;

        screenState = 34;
    }

    private void showSystemMenu() {
        String[] arrString = new String[systemMenuItems.length];
        for (int idx = 0; idx < systemMenuItems.length; ++idx) {
            arrString[idx] = systemMenuItems[idx];
        }
        systemMenu = new ItemGrid(arrString, 0, 0, 5, 1, 110);
        systemMenu.visible = false;
        systemMenu.centerVertically();
        systemMenu.centerHorizontally();
        returnScreen = 18;

        screenState = 14;
    }

    private void showItemMenu() {
        if (hasAnyItem()) {
            buildItemMenu();
            showMessage(new StringBuffer().append(itemNameList[listItemIds[itemMenu.getCursor()]]).append("\u00d7").append(displayQuantities[listItemIds[itemMenu.getCursor()]]).append("\n").append(itemDescriptions[listItemIds[itemMenu.getCursor()]]).toString(), 0);
        } else {
            showMessage("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 0);
        }
        returnScreen = 18;
        screenState = 22;
    }

    private static void returnToMainState() {
        returnScreen = 18;

        screenState = 7;
    }

    private void clearImageCache() {
        for (int idx = 0; idx < menuImages.length; ++idx) {
            menuImages[idx] = null;
        }
        for (int idx = 0; idx < icons.length; ++idx) {
            icons[idx] = null;
        }
        System.gc();
    }

    private void showLoadMenu() {
        for (int f = 0; f < 3; ++f) {
            loadSaveSummary(f);
        }
        if (returnScreen == 110) {
            loadMenu = new ItemGrid(saveSummaries, 0, 0, 5, 1, GameCanvas.clipWidth - 20);

        } else {
            loadMenu = new ItemGrid(saveSummaries, 0, 0, 5, 1, 110);
        }
        loadMenu.visible = false;
        loadMenu.clipText = true;
        loadMenu.centerVertically();
        loadMenu.centerHorizontally();

        screenState = 35;
    }

    private void useHealItem(int targetIdx, int itemId) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        currentHp[playIdx] += armorStats[itemId][7];
        if (currentHp[playIdx] > maxHp[playIdx]) {
            currentHp[playIdx] = maxHp[playIdx];
        }
    }

    private void useMpItem(int targetIdx, int itemId) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        currentMp[playIdx] += armorStats[itemId][8];
        if (currentMp[playIdx] > maxMp[playIdx]) {
            currentMp[playIdx] = maxMp[playIdx];
        }
    }

    private void useBuffItem(int targetIdx, int itemId, int buffType) {
        Sprite target = (Sprite) partyList.elementAt(targetIdx);
        if (GameCanvas.battleFlag == 0 || target.dead) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int playIdx = target.spriteType;
        if (buffType == 1) {
            attackBuff[playIdx] = armorStats[itemId][2];
            if (targetIdx == heroQueue[0]) {
                ++attackBuff[playIdx];
            }
            attack[playIdx] = baseAttack[playIdx];
            attack[playIdx] += attack[playIdx] * armorStats[itemId][9] / 100;
        }
        if (buffType == 2) {
            defenseBuff[playIdx] = armorStats[itemId][2];
            defense[playIdx] = baseDefense[playIdx];
            defense[playIdx] += defense[playIdx] * armorStats[itemId][10] / 100;
        }
        if (buffType == 3) {
            speedBuff[playIdx] = armorStats[itemId][2];
            speed[playIdx] = baseSpeed[playIdx];
            speed[playIdx] += armorStats[itemId][11];
        }
    }

    private void applyItemBonus(int targetIdx, int itemId, int statType) {
        if (GameCanvas.battleFlag == -1) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        int n2 = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
        if (statType == 1) {
            maxHp[n2] += armorStats[itemId][7];
            return;
        }
        if (statType == 2) {
            maxMp[n2] += armorStats[itemId][8];
            return;
        }
        if (statType == 3) {
            attack[n2] += armorStats[itemId][9];
            return;
        }
        if (statType == 4) {
            defense[n2] += armorStats[itemId][10];
            return;
        }
        if (statType == 5) {
            speed[n2] += armorStats[itemId][11];
        }
    }

    private void reviveCharacter(int targetIdx, int kind) {
        if (((Sprite) partyList.elementAt(targetIdx)).dead) {
            int playIdx = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
            ((Sprite) partyList.elementAt(targetIdx)).dead = false;
            // 战斗中才有存活成员索引表
            if (aliveHeroes != null) {
                ++aliveHeroes[0];
                // 重建存活成员索引表，aliveHeroes[0] 为存活数量
                int lastIndex = 0;
                for (int i = 1; i < aliveHeroes[0] + 1; ++i) {
                    for (int j = lastIndex; j < partyList.size(); ++j) {
                        if (((Sprite) partyList.elementAt(j)).dead) {
                            continue;
                        }
                        aliveHeroes[i] = j;
                        lastIndex = j + 1;
                        break;
                    }
                }
            }
            if (kind == 1) {
                currentHp[playIdx] += maxHp[playIdx] * 3 / 20;
                return;
            }
            if (kind == 2) {
                currentHp[playIdx] = maxHp[playIdx];
                return;
            }
            return;
        } else if (kind == 3) {
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void rejectUse(int targetIdx) {
        if (partyBuffs != null && partyBuffs[targetIdx] != null) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void rejectUseSlot(int targetIdx) {
        if (partyBuffs != null && partyBuffs[targetIdx] != null) {
            canUseItem = false;
            ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
            return;
        }
        canUseItem = false;
        ScriptRunner.showMessage("\u65e0\u6cd5\u4f7f\u7528\u8be5\u7269\u54c1\uff01");
    }

    private void computeAttack(int m) {
        if (m == 1) {
            if (enemyTarget < 0) {
                return;
            }
            System.out.println(new StringBuffer().append("\u654c\u4eba\u653b\u51fbm_nTargetProtagonistIdx= ").append(enemyTarget).toString());
            targetDefense = defense[playerUnits[enemyTarget].spriteType] * (95 + GameState.random.nextInt() % 6) / 100;
            if (enemyTarget == lastTarget) {
                targetDefense += targetDefense / 4;
            }
            if (enemyCasting) {
                hpLoss = enemySkillDamage + GameState.random.nextInt() % 11;
            } else {
                enemyDamage = enemyUnits[enemyQueue[0]].attackPower * (100 + GameState.random.nextInt() % 10) / 100;
                hpLoss = enemyDamage - targetDefense;
            }
            if (hpLoss <= 0) {
                hpLoss = (GameState.random.nextInt() >>> 1) % 10 + 1;
            }
            lastTarget = -1;
            return;
        }
        if (heroCasting) {
            damage2 = calculateStat(currentSkill, playerUnits[heroQueue[0]].spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
        } else {
            rawAttack = attack[playerUnits[heroQueue[0]].spriteType] * (100 + GameState.random.nextInt() % 10) / 100;
            enemyDef = enemyUnits[heroTarget].defense * (95 + GameState.random.nextInt() % 6) / 100;
            damage2 = rawAttack - enemyDef;
            if (damage2 <= 0) {
                damage2 = (GameState.random.nextInt() >>> 1) % 10 + 1;
            }
        }
        this.damage = damage2;
    }

    private void computeDamage(int skillId, boolean onParty) {
        int n = 0;
        if (onParty) {
            damage2 = calculateStat(skillId, playerUnits[heroQueue[0]].spriteType) * (100 + GameState.random.nextInt() % 5) / 100;
            return;
        }
        if (enemyCasting) {
            n = 1;
        }
        computeAttack(n);
    }

    private static boolean hasAnyItem() {
        boolean flag = false;
        recountItems();
        for (int idx = 0; idx < itemCounts.length; ++idx) {
            if (displayQuantities[idx] > 0) {
                flag = true;
            }
        }
        return flag;
    }

    private void updateSprite(Sprite s) {
        if (!ScriptRunner.isOnScreen(s)) {
            return;
        }
        if (GameState.script.canMoveTo(s)) {
            if (!s.hitPending) {
                moveUnit(s, s.stepDir);
            }

        } else {
            turnRandomly(s, 1);

        }
    }

    private static Sprite findActorByType(int itemId) {
        for (int j = 0; j < ScriptRunner.sprites.size(); ++j) {
            if (((Sprite) ScriptRunner.sprites.elementAt(j)).spriteType != itemId) {
                continue;
            }
            return (Sprite) ScriptRunner.sprites.elementAt(j);
        }
        return null;
    }

    public final void showChoiceMenu() {
        String[] arrString = new String[choiceCount];
        for (int idx = 0; idx < choiceCount; ++idx) {
            arrString[idx] = GameCanvas.choiceTexts[idx];
        }
        choiceMenu = new ItemGrid(arrString, 0, 20, choiceCount, 1, 100);
        choiceMenu.centerHorizontally();
        choiceMenu.clipText = true;

        screenState = 106;
    }

    private void tickBuffs(int targetIdx) {
        if (targetIdx == -1) {
            targetIdx = 0;
        }
        int playIdx = ((Sprite) partyList.elementAt(targetIdx)).spriteType;
        if (attackBuff[playIdx] > 0 && --attackBuff[playIdx] == 0) {
            attack[playIdx] = baseAttack[playIdx];
        }
        if (defenseBuff[playIdx] > 0 && --defenseBuff[playIdx] == 0) {
            defense[playIdx] = baseDefense[playIdx];
        }
        if (speedBuff[playIdx] > 0 && --speedBuff[playIdx] == 0) {
            speed[playIdx] = baseSpeed[playIdx];
        }
    }

    public final void onBattleEvent(int actionId) {
        battleEvent = actionId;

        eventStep = 0;
        battleRunning = true;
        switch (actionId) {
            case 25:
                heroHitsAll = false;
                heroAttacking = true;
                computeAttack(0);
                return;
            case 26:
                showingHeroNumbers = false;
                heroAttacking = false;
                enemyHitsAll = false;
                closeMenus();
                for (int i = 0; i < playerUnits.length; ++i) {
                    playerUnits[i].inParty = false;
                }

                screenState = 15;
                enemyAttacking = true;
                enemyTarget = aliveHeroes[Math.abs(GameState.random.nextInt() % aliveHeroes[0]) + 1];
                computeAttack(1);
                return;
            case 27:
                showingEnemyNumbers = true;
                break;
            case 28:
                showingHeroNumbers = true;
                return;
            case 30:
                heroCasting = true;
                return;
            case 31:
                currentSkill = enemySkill;
                enemyHitsAll = false;
                if (getSkillStat(currentSkill, 4) == 2) {
                    enemyHitsAll = true;
                }

                enemyCasting = true;
                closeMenus();
                screenState = 15;
                for (int idx = 0; idx < playerUnits.length; ++idx) {
                    playerUnits[idx].inParty = false;
                }
                enemyTarget = aliveHeroes[Math.abs(GameState.random.nextInt() % aliveHeroes[0]) + 1];
                computeDamage(currentSkill, false);
                return;
            default:
                break;
        }
    }

    private void sortTurnOrder() {
        if (playerUnits == null || enemyUnits == null) {
            return;
        }
        turnOrder[0] = new int[playerUnits.length + enemyUnits.length];
        turnOrder[1] = new int[playerUnits.length + enemyUnits.length];
        int pos = 0;
        for (int idx = 0; idx < playerUnits.length; ++idx) {
            turnOrder[0][pos] = idx;
            turnOrder[1][pos++] = speed[playerUnits[idx].spriteType];
        }
        // 敌方单位索引加 3，以区别于我方
        for (int i = 0; i < enemyUnits.length; ++i) {
            turnOrder[0][pos] = i + 3;
            turnOrder[1][pos++] = enemyUnits[i].speed;
        }
        // 按数值从大到小排序行动顺序
        for (int idx = 0; idx < turnOrder[1].length - 1; ++idx) {
            for (int j = idx + 1; j < turnOrder[1].length; ++j) {
                int temp = 0;
                if (turnOrder[1][idx] < turnOrder[1][j]) {
                    temp = turnOrder[1][idx];
                    turnOrder[1][idx] = turnOrder[1][j];
                    turnOrder[1][j] = temp;
                    temp = turnOrder[0][idx];
                    turnOrder[0][idx] = turnOrder[0][j];
                    turnOrder[0][j] = temp;
                }
            }
        }
        if (maxRounds > 0 && roundCounter == maxRounds && aliveHeroes[0] > 0) {
            changeState(32);
        }
        if (roundCounter == roundScriptAt) {
            ScriptRunner.load(mainPack, GameCanvas.roundScript);
        }
        ++roundCounter;
    }

    private void startNextTurn() {
        if (playerUnits == null || enemyUnits == null) {
            return;
        }
        do {
            advanceTurn();
        } while (currentUnit != null && currentUnit.dead);
        if (turnOrder[0][0] <= 2) {
            heroQueue[0] = turnOrder[0][0];
            enemyQueueLast = -1;
            heroQueueLast = 0;
            return;
        }
        enemyQueue[0] = turnOrder[0][0] - 3;
        enemyQueueLast = 0;
        heroQueueLast = -1;
    }

  private void advanceTurn() {
    int firstUnit = turnOrder[0][0];
    int firstValue = turnOrder[1][0];
    
    for (int index = 0; index < turnOrder[0].length - 1; index++) {
      turnOrder[0][index] = turnOrder[0][index + 1];
      turnOrder[1][index] = turnOrder[1][index + 1];
    }
    
    turnOrder[0][turnOrder[0].length - 1] = firstUnit;
    turnOrder[1][turnOrder[1].length - 1] = firstValue;
    
    turnIndex++;
    
    if (turnIndex == turnOrder[0].length) {
      turnIndex = 0;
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
    if (enemyQueueLast >= 0 && heroQueueLast == -1 && battleEvent != 28 && battleEvent != 25 && battleEvent != 30 && battleEvent != 31 && battleEvent != 26 && battleEvent != 27) {
      if (heroTarget != -1) {
        resetSelection(targetsParty);
      }
      
      int roll = (GameState.random.nextInt() >>> 1) % 100;
      boolean anyWeak = false;

      for (int index = 0; index < enemyUnits.length; index++) {
        if (!enemyUnits[index].dead && enemyUnits[index].hp < enemyUnits[index].maxHp / 3) {
          anyWeak = true;
        }
      }

      if (enemySkillRule == 1 && enemyUnits[enemyQueue[0]].hp < enemyUnits[enemyQueue[0]].maxHp / 3 && enemySkillRuleOn > 0 && enemySkillsUsed < maxEnemySkills) {
        enemySkillsUsed++;
        
        if ((battleState == 0 || battleState == 1) && !enemySkillScript.equals("")) {
          battleState = 2;
          enemySkillPending = true;
          ScriptRunner.load(mainPack, enemySkillScript);
          return;
        }

        onBattleEvent(31);
      } else if (enemySkillRule == 2 && anyWeak && enemySkillRuleOn > 0 && enemySkillsUsed < maxEnemySkills) {
        enemySkillsUsed++;
        onBattleEvent(31);
      } else {
        if (enemyQueue[0] == 0 && enemySkill >= 0 && roll < enemySkillChance) {
          if ((battleState == 0 || battleState == 1) && enemySkillScript != null && !enemySkillScript.equals("")) {
            battleState = 2;
            enemySkillPending = true;
            ScriptRunner.load(mainPack, enemySkillScript);
            return;
          }

          onBattleEvent(31);
        } else {
          onBattleEvent(26);
        }//敌人攻击
        
        int enemy = enemyQueue[0];
        if (enemyBuffs[enemy].attackTurns > 0) {
          enemyBuffs[enemy].attackTurns--;
          if (enemyBuffs[enemy].attackTurns == 0) {
            enemyUnits[enemy].attackPower = 0;
          }
        }
        
        if (enemyBuffs[enemy].defenseTurns > 0) {
          enemyBuffs[enemy].defenseTurns--;
          if (enemyBuffs[enemy].defenseTurns == 0) {
            enemyUnits[enemy].defense = 0;
          }
        }
        
        if (enemyBuffs[enemy].speedTurns > 0) {
          enemyBuffs[enemy].speedTurns--;
          if (enemyBuffs[enemy].speedTurns == 0) {
            enemyUnits[enemy].speed = 0;
          }
        }
      }
    }

    if (heroQueue != null && heroQueue[0] >= 0 && battleEvent != 28 && battleEvent != 25 && battleEvent != 30 && battleEvent != 31 && battleEvent != 26 && battleEvent != 27) {
      playerUnits[heroQueue[0]].targeted = true;
      
      if (!escapeAllowed && battleState == 0 && !heroTurnScript.equals("")) {//我方回合开始
        battleState = 1;
        ScriptRunner.load(mainPack, heroTurnScript);
      } else if (battleMenu == null) {
        createBattleMenu();
      }
    }

    eventStep++;
    switch (battleEvent) {
      case 24:
        if (eventStep == 10) {
          for (int index = 0; index < partyList.size(); index++) {
            Sprite member;
            log((member = (Sprite) partyList.elementAt(index)).imageName);
            member.image = null;
          }

          if (markerImage == null) {
            markerImage = loadImage("/fa.png");
          }
        }

        if (eventStep == 11) {
          for (int index = 0; index < 3; index++) {
            baseAttack[index] = attack[index];
            baseDefense[index] = defense[index];
            baseSpeed[index] = speed[index];
          }

          int slot = 0;
          Sprite[] heroes = new Sprite[3];
          if (battleEnemyIds[0] == 0) {
            battleDrop = -1;
            heroes[0] = GameState.script.getActor(facingActor);
          } else {
            heroes[0] = findActorByType(battleEnemyIds[0]);
            heroes[1] = findActorByType(battleEnemyIds[1]);
            if (battleEnemyIds[1] != -1) {
              extraEnemies++;
            }

            heroes[2] = findActorByType(battleEnemyIds[2]);
            if (battleEnemyIds[2] != -1) {
              extraEnemies++;
            }
          }

          if (heroes[0] != null && scriptedBattle) {
            int enemyCount;
            enemyUnits = new Sprite[enemyCount = extraEnemies + 1];
            enemyImages = new Image[enemyCount];

            for (int index = 0; index < enemyCount; index++) {
              if (heroes[index] != null && heroes[index].spriteType != -1) {
                enemyUnits[slot] = new Sprite(heroes[index].spriteType, index);
              } else {
                enemyUnits[slot] = new Sprite(enemyTypeIds[0], index);
              }

              enemyImages[index] = DrawUtil.loadImage("/" + imageBaseNames[enemyUnits[slot].spriteType] + ".png");
              enemyUnits[slot].maxHp = enemyUnits[slot].hp;
              enemyBuffs[slot] = new Equipment();
              slot++;
            }
          } else {
            int enemyCount;
            enemyUnits = new Sprite[enemyCount = Math.abs(GameState.random.nextInt() % 3) + 1];
            enemyImages = new Image[enemyCount];

            for (int index = 0; index < enemyCount; index++) {
              int typeIndex = Math.abs(GameState.random.nextInt() % enemyTypeIds.length);
              enemyUnits[slot] = new Sprite(enemyTypeIds[typeIndex], index);
              enemyUnits[slot].maxHp = enemyUnits[slot].hp;
              enemyImages[index] = DrawUtil.loadImage("/" + imageBaseNames[enemyUnits[slot].spriteType] + ".png");
              enemyBuffs[slot] = new Equipment();
              slot++;
            }
          }

          int partySize;
          heroQueue = new int[partySize = partyList.size()];
          playerUnits = new Sprite[partySize];
          enemyQueue = new int[enemyUnits.length];
          heroImages = new Image[partySize][3];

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
            heroQueue[index] = -1;
            playerUnits[index].targeted = false;
          }

          //伙伴动作
          for (int index = 0; index < partySize; index++) {
            heroImages[index][0] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "1.png");
            heroImages[index][1] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "2.png");
            heroImages[index][2] = DrawUtil.loadImage("/" + imageBaseNames[((Sprite) partyList.elementAt(index)).spriteType] + "3.png");
            partyBuffs[index] = new Equipment();
          }

          actionCounts = new int[enemyUnits.length];
          //敌人位置
          for (int index = 0; index < enemyUnits.length; index++) {
            enemyQueue[index] = -1;
            actionCounts[index] = 0;
            enemyUnits[index].targeted = false;
          }
          // [0] 为存活人数，其后为存活伙伴的下标
          aliveHeroes = new int[partySize + 1];
          int nextAlive = 1;

          for (int index = 0; index < aliveHeroes.length; index++) {
            if (index == 0) {
              aliveHeroes[index] = 0;
            } else {
              aliveHeroes[index] = -1;
              if (!((Sprite) partyList.elementAt(index - 1)).dead) {
                aliveHeroes[0]++;
                aliveHeroes[nextAlive] = index - 1;
                nextAlive++;
              }
            }
          }
          // [0] 为存活敌人数，其后为敌人下标
          aliveEnemies = new int[enemyUnits.length + 1];

          for (int index = 0; index < aliveEnemies.length; index++) {
            if (index == 0) {
              aliveEnemies[index] = enemyUnits.length;
            } else {
              aliveEnemies[index] = index - 1;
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
    battleEvent = -1;
    if (!heroCasting) {
      eventStep = 0;
    }

    switch (newState) {
      case 24: //进场
        inputLocked = false;

        screenState = 15;
        break;
      case 25: //拳头 点攻击后
        heroAttacking = false;
        playerUnits[heroQueue[0]].clearPending();
        enemyUnits[heroTarget].hp -= damage;
        if (enemyUnits[heroTarget].hp < 0) {
          enemyUnits[heroTarget].hp = 0;
        }

        onBattleEvent(28);
        break;
      case 26:
        enemyAttacking = false;

        onBattleEvent(27);
        break;
      case 27: { //受伤瞬间
        if (enemyUnits[enemyQueue[0]].mp < 0) {
          enemyUnits[enemyQueue[0]].mp = 0;
        }

        showingEnemyNumbers = false;
        int targetType = playerUnits[enemyTarget].spriteType;
        if (enemyHitsAll) {
          for (int index = 0; index < playerUnits.length; index++) {
            if (!playerUnits[index].dead) {
              int type = playerUnits[index].spriteType;
              currentHp[type] -= hpLoss;
              if (currentHp[type] < 0) {
                currentHp[type] = 0;
              }
            }
          }
        } else {
          currentHp[playerUnits[enemyTarget].spriteType] -= hpLoss;
          if (currentHp[playerUnits[enemyTarget].spriteType] < 0) {
            currentHp[playerUnits[enemyTarget].spriteType] = 0;
          }
        }

        currentSkill = -1;

        for (int index = 0; index < playerUnits.length; index++) {
          if (!playerUnits[index].dead) {
            if (enemyHitsAll) {
              enemyTarget = index;
            }

            if (currentHp[playerUnits[enemyTarget].spriteType] <= 0) {//死亡
              currentHp[playerUnits[enemyTarget].spriteType] = 0;
              playerUnits[enemyTarget].dead = true;
              aliveHeroes[0]--;
              inputLocked = true;
              closeMenus();
              inputLocked = false;
              if (aliveHeroes[0] <= 0) {
                aliveHeroes[0] = 0;
                changeState(32);
                return;
              }

              int queuePos = -1;
              for (int pos = 0; pos <= heroQueueLast; pos++) {
                if (heroQueue[pos] == enemyTarget) {
                  queuePos = pos;
                  break;
                }
              }

              if (queuePos >= 0) {
                for (int pos = queuePos; pos < heroQueueLast; pos++) {
                  heroQueue[pos] = heroQueue[pos + 1];
                }
              }

              int alivePos = -1;
              for (int pos = 1; pos <= aliveHeroes[0] + 1; pos++) {
                if (aliveHeroes[pos] == enemyTarget) {
                  alivePos = pos;
                  break;
                }
              }

              if (alivePos >= 0) {
                for (int pos = alivePos; pos < aliveHeroes[0] + 1; pos++) {
                  aliveHeroes[pos] = aliveHeroes[pos + 1];
                }
              }

              aliveHeroes[aliveHeroes[0] + 1] = -1;
            }

            if (!enemyHitsAll) {//如果不是群体攻击
              break;
            }
          }
        }

        if (currentHp[targetType] >= 0) {
          enemyUnits[enemyQueue[0]].targeted = false;
          actionCounts[enemyQueue[0]] = 0;

          for (int index = 0; index < enemyQueueLast; index++) {
            enemyQueue[index] = enemyQueue[index + 1];
          }
        }

        enemyTarget = -1;
        inputLocked = false;
        break;
      }
      case 28: {
        skillLanded = false;
        showingHeroNumbers = false;
        if (heroCasting) {
          heroCasting = false;
        }

        int removed = 0;
        Sprite[] targets = enemyUnits;
        int targetIndex = heroTarget;
        if (targetsParty) {//玩家
          targets = playerUnits;

          for (int index = 0; index < playerUnits.length; index++) {
            if (!playerUnits[index].dead) {
              if (getSkillStat(currentSkill, 4) == 1) {
                index = heroTarget;
              }

              int type = playerUnits[index].spriteType;
              currentHp[type] += damage2;
              if (currentHp[type] > maxHp[type]) {
                currentHp[type] = maxHp[type];
              }

              if (getSkillStat(currentSkill, 4) == 1) {
                break;
              }
            }
          }
        } else {//敌人
          for (int index = 0; index < enemyUnits.length; index++) {
            if (!enemyUnits[index].dead) {
              if (heroHitsAll) {
                heroTarget = index;
              }

              if (enemyUnits[heroTarget].hp <= 0) {//敌人死亡
                enemyUnits[heroTarget].dead = true;
                aliveEnemies[0]--;//存活减1
                if (aliveEnemies[0] <= 0) {//判断是否全灭，战斗结束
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
                for (int pos = 0; pos <= enemyQueueLast; pos++) {
                  if (enemyQueue[pos] == heroTarget) {
                    queuePos = pos;
                    break;
                  }
                }

                if (queuePos >= 0) {
                  for (int pos = queuePos; pos < enemyQueueLast; pos++) {
                    enemyQueue[pos] = enemyQueue[pos + 1];
                  }
                }

                int alivePos = -1;
                for (int pos = 1; pos <= aliveEnemies[0] + 1; pos++) {
                  if (aliveEnemies[pos] == heroTarget) {
                    alivePos = pos;
                    break;
                  }
                }

                if (alivePos >= 0) {
                  for (int pos = alivePos; pos < aliveEnemies[0] + 1; pos++) {
                    aliveEnemies[pos] = aliveEnemies[pos + 1];
                  }
                }

                aliveEnemies[aliveEnemies[0] + 1] = -1;
                removed = 1;
              }

              if (!heroHitsAll) {
                break;
              }
            }
          }
        }

        currentSkill = -1;
        heroHitsAll = false;
        if (targets[targetIndex].hp > 0 || removed != 0) {
          playerUnits[heroQueue[0]].targeted = false;

          for (int index = 0; index < heroQueueLast; index++) {
            heroQueue[index] = heroQueue[index + 1];
          }
        }

        heroTarget = -1;
        targetsParty = false;
        inputLocked = false;
        break;
      }
      case 29:
        showingEnemyNumbers = false;

        showingHeroNumbers = false;

        hasWon = true;
        escapeAllowed = true;

        if (aliveHeroes[0] > 0) {
          if (battleEnemyIds[0] >= 0 && victoryScript != null) {
            if (scriptedBattle) {
              ScriptRunner.load(mainPack, victoryScript);
            }

            battleEnemyIds[0] = -1;
          }

          scriptedBattle = false;
          screenState = 18;
          clampPartyHp();
          resetState();
          encounterSteps = 0;
          inputLocked = false;
        } else {
          battleEnemyIds[0] = -1;
          clampPartyHp();
          resetState();
          encounterSteps = 0;
          screenState = 18;
          inputLocked = false;

          ScriptRunner.load(commonPack, "/end.s");
        }
        break;
      case 30: {
        heroCasting = false;
        skillLanded = true;
        heroCasting = false;
        int effect;
        if ((effect = getSkillStat(currentSkill, 1)) == 0) {
          if (heroHitsAll) {
            for (int index = 0; index < enemyUnits.length; index++) {
              enemyUnits[index].hp -= damage;
              if (enemyUnits[index].hp < 0) {
                enemyUnits[index].hp = 0;
              }
            }
          } else {
            enemyUnits[heroTarget].hp -= damage;
            if (enemyUnits[heroTarget].hp < 0) {
              enemyUnits[heroTarget].hp = 0;
            }
          }
        } else if (effect == 2) {
          reviveCharacter(heroTarget, 3);
        }

        battleEvent = 28;
        onBattleEvent(28);
        break;
      }
      case 31: //敌人技能瞬间
        enemyCasting = false;
        onBattleEvent(27);
        break;
      case 32:
        heroHitsAll = false;
        showingEnemyNumbers = false;
        showingHeroNumbers = false;
        inputLocked = true;
        battleRunning = false;
        battleEnded = true;
        if (aliveHeroes[0] > 0) {//如果不是全灭
          int attackSum = 0;

          for (int index = 0; index < enemyUnits.length; index++) {
            attackSum += enemyUnits[index].attackPower;
          }

          int totalExp;
          if ((totalExp = attackSum * (100 + Math.abs(GameState.random.nextInt()) % 20) / 100) <= 0) {
            totalExp = (GameState.random.nextInt() >>> 1) % 20;
          }

          if (fixedExp > 0) {
            totalExp = fixedExp;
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
          addGold(gold = goldBase + (goldBase < 5 ? 0 : Math.abs(GameState.random.nextInt()) % (goldBase / 5)));
          int lineIndex = 0;
          if (battleDrop > 0) {
            rewardLines = new String[partyList.size() + 2];
            if (itemCounts[battleDrop] < 99) {
              itemCounts[battleDrop]++;
            }

            rewardLines[0] = "得到铜钱：" + gold;
            lineIndex++;
            rewardLines[1] = "得到：" + itemNameList[battleDrop];
            lineIndex++;
          } else {
            //掉落物品
            int dropId = pickDrop();
            System.out.println("掉落物品的ＩＤ　＝　" + dropId);
            if (dropId > 0) {
              rewardLines = new String[partyList.size() + 2];
              rewardLines[0] = "得到铜钱：" + gold;
              lineIndex++;

              if (itemCounts[dropId] < 99) {
                itemCounts[dropId]++;
              }

              rewardLines[1] = "得到：" + itemNameList[dropId];
              lineIndex++;
            } else {
              rewardLines = new String[partyList.size() + 1];

              rewardLines[0] = "得到铜钱：" + gold;
              lineIndex++;
            }
          }

          if (playerUnits.length != 1) {
            for (int index = 0; index < playerUnits.length; index++) {
              rewardLines[index + lineIndex] = playerUnits[index].spriteName + " " + "经验：" + "+" + totalExp;
            }
          } else {
            rewardLines[lineIndex] = "经验：+" + totalExp;
          }

          for (int index = 0; index < 3; index++) {
            attackBuff[index] = defenseBuff[index] = speedBuff[index] = 0;
            attack[index] = baseAttack[index];
            defense[index] = baseDefense[index];
            speed[index] = baseSpeed[index];
          }

          Vector lines;
          (lines = new Vector(10)).addElement("等级提升：");

          for (int index = 0; index < playerUnits.length; index++) {
            int type = playerUnits[index].spriteType;
            if (levels[type] < 50) {
              int oldLevel = levels[type];

              // 经验按每 500 一份逐步累加，以便连续升级
              for (int step = 0; step <= totalExp / 500; step++) {
                if (step == totalExp / 500) {
                  expProgress[type] += totalExp % 500;
                } else {
                  expProgress[type] += 500L;
                }

                if (expProgress[type] >= expThreshold[type] + expToNextLevel(type)) {
                  expThreshold[type] += expToNextLevel(type);
                  GameState.script.levelUp(type);
                }
              }

              String prefix = "";
              if (oldLevel < levels[type]) {
                if (playerUnits.length > 1) {
                  prefix = playerUnits[index].spriteName + " ";
                }

                lines.addElement(prefix + "升级至：" + levels[type]);
              }
            }
          }

          battleDelay = 10;
          if (lines.size() > 1) {
            levelUpLines = new String[lines.size()];

            for (int index = 0; index < lines.size(); index++) {
              levelUpLines[index] = (String) lines.elementAt(index);
            }

            battleDelay = 20;
          }
        } else {//战败
          hasWon = false;
          battleDelay = 10;
        }

        inputLocked = false;
        break;
    }

    switch (newState) {
      case 27:
      case 28:
        startNextTurn();
    }

    if (newState == 24) {
      sortTurnOrder();
      if (turnOrder[0][0] <= 2) {
        heroQueue[0] = turnOrder[0][0];
        enemyQueueLast = -1;
        heroQueueLast = 0;
      } else {
        enemyQueue[0] = turnOrder[0][0] - 3;
        enemyQueueLast = 0;
        heroQueueLast = -1;
      }
    }

    System.gc();
  }

    private void closeMenus() {
        skillMenu = null;
        itemMenu = null;
        itemTargetMenu = null;
        battleMenu = null;
        System.gc();
    }

    public static void log(String messageContent) {
    }

    private void resetState() {
        for (int i = 0; i < enemyUnits.length; i++) {
            String name = enemyUnits[i].imageName;
        }
        GameState.walking = false;
        battleEnded = false;
        inputLocked = false;
        heroTurnScript = null;
        victoryScript = null;
        enemySkillScript = null;
        menuImages[0] = null;
        markerImage = null;
        resultList = null;
        battleMenu = null;
        skillMenu = null;
        heroQueue = null;
        enemyQueue = null;
        aliveHeroes = null;
        aliveEnemies = null;
        memberNames = null;
        levelUpLines = null;
        enemyUnits = null;
        playerUnits = null;
        lastTarget = -1;
        heroQueueLast = -1;
        enemyQueueLast = -1;
        heroTarget = -1;
        enemyTarget = -1;
        enemySkillsUsed = 0;
        roundCounter = 0;
        roundScriptAt = -1;
        enemySkillChance = 0;
        maxRounds = -1;
        battleFlag = 0;
        fixedExp = 0;
        currentSkill = -1;
        turnIndex = 0;
        battleEnemyIds[0] = -1;
        battleEnemyIds[1] = -1;
        battleEnemyIds[2] = -1;
        System.gc();
        for (int i2 = 0; i2 < partyList.size(); i2++) {
            ((Sprite) partyList.elementAt(i2)).image = DrawUtil.loadImage("/" + ((Sprite) partyList.elementAt(i2)).imageName + ".png");
        }
        ScriptRunner.state = 1;
        System.gc();
        TileMap.firstInstance = true;
        eventStep = 0;
    }

    private static void clampPartyHp() {
        for (int i = 0; i < partyList.size(); i++) {
            int type = ((Sprite) partyList.elementAt(i)).spriteType;
            if (currentHp[type] <= 0) {
                currentHp[type] = 0;
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (initLevel < 1) {
            // decode one pending string per frame while the splash is shown
            if (checkIndex < 20) {
                checkStrings[checkIndex] = decodeString(checkStrings[checkIndex]);
                checkIndex++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splash != null) {
                graphics.drawImage(splash, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
        graphics.setFont(GameText.font);
        if (GameState.map != null) {
            GameState.map.setViewOffset(-GameState.cameraX, -GameState.cameraY);
        }
        switch (screenState) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 33:
            case 34:
            case 35:
            case 106:
            case 109:
            case 111:
            case 112:
            case 119:
            case 120:
            case 121:
                if ((screenState != 22 && screenState != 21 && screenState != 10 && screenState != 9) || battleFlag != -1) {
                    try {
                        if (GameState.map != null && screenState != 16) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, canvasWidth, clipHeight);
                            GameState.map.paint(graphics, 0, 0);
                            for (int i = 0; i < effectCount; i++) {
                                if (effectImages[i] != null) {
                                    int drawX = effectOffsetX[i] + GameState.cameraX;
                                    int drawY = effectOffsetY[i] + GameState.cameraY;
                                    if (effectDirs[i] == 1) {
                                        drawY -= 8;
                                    } else if (effectDirs[i] == 2) {
                                        drawX -= 8;
                                    } else if (effectDirs[i] == 3) {
                                        drawY += 8;
                                    } else if (effectDirs[i] == 4) {
                                        drawX += 8;
                                    }
                                    DrawUtil.drawImageFrame(graphics, effectImages[i], 0, 0, effectImages[i].getWidth(), effectImages[i].getHeight(), effectFrames[i], drawX + TileMap.shakeX, drawY + TileMap.shakeY);
                                }
                            }
                            // sort the sprites by their base line so that nearer ones are drawn last
                            int[] depths = new int[ScriptRunner.sprites.size()];
                            int[] order = new int[ScriptRunner.sprites.size()];
                            for (int i = 0; i < depths.length; i++) {
                                depths[i] = ((Sprite) ScriptRunner.sprites.elementAt(i)).y + ((Sprite) ScriptRunner.sprites.elementAt(i)).height;
                                order[i] = i;
                            }
                            for (int i = 0; i < ScriptRunner.sprites.size() - 1; i++) {
                                int minDepth = depths[i];
                                int minOrder = order[i];
                                int minIndex = i;
                                for (int j = i + 1; j < ScriptRunner.sprites.size(); j++) {
                                    if (depths[j] < minDepth) {
                                        minDepth = depths[j];
                                        minOrder = order[j];
                                        minIndex = j;
                                    }
                                }
                                depths[minIndex] = depths[i];
                                depths[i] = minDepth;
                                order[minIndex] = order[i];
                                order[i] = minOrder;
                            }
                            for (int i = 0; i < order.length; i++) {
                                Sprite sprite = (Sprite) ScriptRunner.sprites.elementAt(order[i]);
                                if (sprite.active && ScriptRunner.isOnScreen(sprite)) {
                                    sprite.draw(graphics, GameState.cameraX, GameState.cameraY);
                                    if ((sprite.spriteType == 0 && turnPhase == 2) || sprite.spriteType == 1 || sprite.spriteType == 2) {
                                        sprite.frameTick++;
                                    }
                                }
                            }
                            if (screenState == 8) {
                                for (int i = 0; i < ScriptRunner.sprites.size(); i++) {
                                    ((Sprite) ScriptRunner.sprites.elementAt(i)).drawEffect(graphics, GameState.cameraX, GameState.cameraY);
                                }
                            }
                        }
                        if (bottomOverlay != null && bottomOverlay.paintBox(graphics)) {
                            bottomOverlay = null;
                            inputLocked = false;
                            ScriptRunner.state = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (itemMenu != null) {
                        itemMenu.paint(graphics);
                    }
                    if (placeName != null) {
                        drawOutlinedText(graphics, placeName, (canvasWidth - GameText.font.stringWidth(placeName)) - 2, 2, 0, 16776960);
                    }
                    if (bottomOverlay != null && !bottomOverlay.finished) {
                        drawOutlinedText(graphics, "略过", (canvasWidth - GameText.font.stringWidth("略过")) - 2, (clipHeight - GameText.fontHeight) - 2, 0, 16777215);
                    }
                    if (screenState == 7) {
                        drawMenuItems(graphics);
                    }
                    break;
                }
                drawBackdrop(graphics);
                drawBattleUnits(graphics);
                if (battleMenu != null && screenState != 9) {
                    battleRunning = false;
                    battleMenu.paint(graphics);
                }
                if (itemMenu != null) {
                    itemMenu.paint(graphics);
                }
                break;
            case 105:
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, clipHeight);
                graphics.setColor(15790320);
                for (int i = 0; i < labels.length; i++) {
                    graphics.drawString(labels[i], canvasWidth >> 1, ((clipHeight - (labels.length * 22)) / 2) + (i * 22), Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 118: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, clipHeight);
                graphics.setColor(16777215);
                String prompt = "开启音乐？";
                graphics.drawString(prompt, (canvasWidth - GameText.font.stringWidth(prompt)) / 2, (clipHeight / 2) - 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("是", 3, (clipHeight - GameText.font.getHeight()) - 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("否", (canvasWidth - GameText.font.stringWidth("否")) - 3, (clipHeight - GameText.font.getHeight()) - 3, Graphics.TOP | Graphics.LEFT);
                break;
            }
            default:
                break;
        }
        switch (screenState) {
            case 8:
            case 9:
                drawBottomBar(graphics);
                break;
            case 10:
            case 12:
            case 19:
            case 21:
            case 119:
            case 120:
            case 121:
                if (equipSlotMenu != null) {
                    drawHud(graphics);
                    drawStatsPanel(graphics);
                    if (armorMenu != null) {
                        drawSidePanel(graphics);
                    }
                }
                if (equipActionMenu != null) {
                    equipActionMenu.paint(graphics);
                }
                if (itemMenu != null) {
                    drawHud(graphics);
                    drawItemPanel(graphics);
                }
                if (itemTargetMenu != null) {
                    itemTargetMenu.paint(graphics);
                }
                if (skillMenu != null) {
                    drawHud(graphics);
                    drawSkillPanel(graphics);
                }
                if (armorMenu != null) {
                    drawHud(graphics);
                    drawStatsPanel(graphics);
                    drawSidePanel(graphics);
                }
                break;
            case 13:
            case 15:
            case 23:
                if (screenState != 15 && screenState != 23 && screenState != 13 && (returnScreen != 15 || screenState != 22 && screenState != 21)) {
                    break;
                }
                drawBackdrop(graphics);
                drawBattleUnits(graphics);
                if (battleEnded && resultList != null) {
                    resultList.paint(graphics);
                }
                if (battleMenu != null) {
                    battleRunning = false;
                    battleMenu.paint(graphics);
                }
                if (skillMenu != null) {
                    skillMenu.paint(graphics);
                }
                break;
            case 14:
                drawHud(graphics);
                break;
            case 16:
                drawLoadingBar(graphics);
                break;
            case 20:
                drawHud(graphics);
                drawMissionPanel(graphics);
                break;
            case 22:
                drawHud(graphics);
                drawItemPanel(graphics);
                break;
            case 24:
                TileMap.cacheImage = null;
                graphics.setColor(0);
                for (int i2 = 0; i2 < 14; i2++) {
                    for (int i3 = 0; i3 < 12; i3++) {
                        graphics.fillRect(i3 << 4, i2 << 4, eventStep << 1, eventStep << 1);
                    }
                }
                break;
            case 33:
                if (returnScreen == 110) {
                    drawHud(graphics);
                    break;
                }
                if (systemMenu != null) {
                    drawHud(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.setColor(16777215);
                    graphics.drawString("返回", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            case 106:
                if (choiceMenu != null) {
                    choiceMenu.paint(graphics);
                }
                break;
            case 109:
                if (shopMenu != null) {
                    shopMenu.paint(graphics);
                }
                break;
            case 111:
            case 112: {
                if (shopItemMenu != null) {
                    shopItemMenu.paint(graphics);
                }
                if (shopActionMenu != null) {
                    shopActionMenu.paint(graphics);
                }
                graphics.setColor(yellowColor);
                String goldText = "当前持有" + gold + "文";
                drawOutlinedText(graphics, goldText, (canvasWidth - GameText.font.stringWidth(goldText)) - 4, (clipHeight - GameText.fontHeight) - 4, 0, 16776960);
                break;
            }
            default:
                break;
        }
        switch (screenState) {
            case 34:
                drawHud(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                if (saveMenu != null) {
                    saveMenu.paint(graphics);
                }
                graphics.setColor(16777215);
                logText += "OK";
                graphics.drawString("保存", 2, 218, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("返回", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 35:
                drawHud(graphics);
                if (systemMenu != null) {
                    systemMenu.paint(graphics);
                }
                if (screenState == 35 && returnScreen == 14) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                }
                if (loadMenu != null) {
                    loadMenu.paint(graphics);
                }
                graphics.setColor(16777215);
                graphics.drawString("返回", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 36:
                drawHelpScreen(graphics);
                break;
            case 100:
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, canvasWidth, clipHeight);
                if (logoImage != null) {
                    graphics.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, (clipHeight - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 110:
                drawTitleScreen(graphics);
                break;
            default:
                break;
        }
        if (messageBox.isShowing() && screenState != 105) {
            messageBox.paint(graphics);
        }
    }

    private static void drawBackdrop(Graphics graphics) {
        if (heroCasting || enemyCasting) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, 176, 220);
            return;
        }
        graphics.setColor(7829367);
        graphics.fillRect(0, 0, 176, 220);
    }

    private void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(16777215);
        graphics.fillRect(12, 110, barWidth, 6);
        graphics.setColor(0);
        graphics.fillRect(12, 55, barWidth, 4);
        graphics.setColor(16711680);
        graphics.setClip(12, 110, barWidth - 4, 6);
        graphics.fillRect(14, 112, (loadingStep * barWidth) / 10, 2);
        graphics.setClip(0, 0, 176, 220);
        if (++loadingStep > 10) {
            loadingStep = 0;
        }
    }

    public static void fillBox(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(16708245);
        graphics.drawRect(x, y, w, h);
    }

    private static void drawBottomBar(Graphics graphics) {
        fillBox(graphics, 0, clipHeight - 30, canvasWidth, 26, 0);
        drawOutlinedText(graphics, speakerName, 5, ((clipHeight - 30) - GameText.font.getHeight()) - 2, 0, bgColor);
        int height = (clipHeight - 30) + ((30 - GameText.fontHeight) / 2);
        graphics.setColor(16777215);
        graphics.drawString(dialogueLines[dialogueIndex], 2, height, 0);
    }

    private void drawSidePanel(Graphics graphics) {
        drawBox(graphics, 5, 30, canvasWidth - 10, (canvasHeight / 2) + 15);
        if (textBox != null) {
            textBox.paintText(graphics, 32);
        }
        if (armorMenu != null) {
            armorMenu.paint(graphics);
        }
    }

    private void drawStatsPanel(Graphics graphics) {
        graphics.setColor(16577434);
        graphics.setColor(16708245);
        graphics.fillRect(2, 22, 172, 1);
        int lineHeight = GameText.fontHeight;
        int val0 = 0 + 22;
        int val1 = val0 + lineHeight;
        int val2 = val1 + lineHeight;
        int val3 = val2 + lineHeight;
        int val4 = val3 + lineHeight;
        int val5 = val4 + lineHeight;
        String[] ranks = {"杨过", "小龙女", "程英"};
        String[] valueLabels = {"体：", "灵：", "经："};
        String[] statLabels = {"攻：", "防：", "敏："};
        Sprite heroUnit = (Sprite) partyList.elementAt(currentMember);
        int unitId = heroUnit.spriteType;
        String[] statValueTexts = {currentHp[unitId] + "/" + maxHp[unitId], currentMp[unitId] + "/" + maxMp[unitId],
                (expProgress[unitId] - expThreshold[unitId]) + "/" + expToNextLevel(unitId), attack[unitId] + "",
                defense[unitId] + "", speed[unitId] + ""};
        String[] equipSlotNames = {"头", "身", "武", "饰", "脚"};
        graphics.setColor(16777215);
        DrawUtil.drawMarqueeString(graphics, "<" + ranks[unitId] + "> 等级：" + levels[unitId], 3, 3, 172, 5, 20);
        graphics.drawString(valueLabels[0], 5, val0, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[0], 26, val0 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(valueLabels[1], 5, val1, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[1], 26, val1 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(valueLabels[2], 5, val2, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[2], 26, val2 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[0], 5, val3, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[3], 26, val3 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[1], 5, val4, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[4], 26, val4 + 5, menuImages[1], menuImages[2]);
        graphics.drawString(statLabels[2], 5, val5, Graphics.TOP | Graphics.LEFT);
        DrawUtil.drawNumberWithSlash(graphics, statValueTexts[5], 26, val5 + 5, menuImages[1], menuImages[2]);
        int slotCursorY = equipSlotMenu.getCursor();
        for (int i = 0; i < equipSlotNames.length; i++) {
            String slotName = equipSlotNames[i];
            graphics.setColor(4991015);
            graphics.fillRect(151, 25 + (i * 20), 20, 20);
            drawRectFrame(graphics, 151, 25 + (i * 20), 20, 20);
            graphics.setColor(16577434);
            graphics.drawString(slotName, 161, 25 + (i * 20) + 2, Graphics.TOP | Graphics.HCENTER);
            // name of the equipped item, scrolled left of the selected slot
            if (i == slotCursorY && equipGrid[unitId][i] != -1) {
                String itemText = itemNameList[equipGrid[unitId][i]];
                int statValueWidth = 26 + (statValueTexts[i].length() * (menuImages[1].getWidth() / 10)) + 2;
                graphics.setColor(16777215);
                graphics.setClip(statValueWidth, 25 + (i * 20), 151 - statValueWidth, GameText.fontHeight);
                DrawUtil.drawMarqueeString(graphics, itemText, 151, 25 + (i * 20), 151 - statValueWidth, 5, 24);
            }
        }
        graphics.setColor(16711680);
        graphics.drawRect(151, 25 + (slotCursorY * 20), 20, 20);
        if (blinkTimer == 20) {
            hintShown = false;
        }
    }

    private void drawSkillPanel(Graphics graphics) {
        if (frameDelay <= 5) {
            return;
        }
        String[] dirLabels = {"< 杨过 >", "< 小龙女 >", "< 程英 >"};
        graphics.setColor(16577434);
        graphics.drawString(dirLabels[((Sprite) partyList.elementAt(currentMember)).spriteType], 88, 3, Graphics.TOP | Graphics.HCENTER);
        skillMenu.paint(graphics);
        if (skillMenu.getCursor() == -1) {
            return;
        }
        byte statusIndex;
        if ((statusIndex = skillIds[((Sprite) partyList.elementAt(currentMember)).spriteType][skillMenu.getCursor()]) < 0) {
            return;
        }
        graphics.setColor(16777215);
        graphics.setClip(2, 190, 172, 30);
        graphics.drawString(skillDescriptions[statusIndex], 0 + descriptionScroll, 218, Graphics.BOTTOM | Graphics.LEFT);
        descriptionScroll -= 3;
        if (descriptionScroll < -GameText.font.stringWidth(skillDescriptions[statusIndex])) {
            descriptionScroll = 88;
        }
        graphics.setClip(0, 0, 176, 220);
        if (skillTargetMenu != null) {
            skillTargetMenu.paint(graphics);
        }
    }

    private void drawMissionPanel(Graphics graphics) {
        if (frameDelay <= 5) {
            return;
        }
        if (missionMenu != null) {
            missionMenu.paint(graphics);
        }
        if (textBox != null) {
            textBox.paintText(graphics, 40);
        }
    }

    private void drawItemPanel(Graphics graphics) {
        int digits;
        if (frameDelay <= 5) {
            return;
        }
        long goldValue = gold;
        for (digits = 0; goldValue > 9; digits++) {
            goldValue /= 10;
        }
        int digitCount = digits + 1;
        DrawUtil.drawDigits(graphics, menuImages[0], gold + "", 166 - digitCount * menuImages[0].getWidth() / 10 - 2, 10, digitCount, 8);
        graphics.setColor(16777215);
        graphics.drawString("金：", 166 - digitCount * menuImages[0].getWidth() / 10 - 2 - GameText.font.stringWidth("金："), 3, Graphics.TOP | Graphics.LEFT);
        if (itemMenu != null) {
            itemMenu.paint(graphics);
            graphics.setClip(2, 190, 172, 30);
            graphics.setColor(16777215);
            graphics.drawString(itemDescriptions[listItemIds[itemMenu.getCursor()]], 0 + descriptionScroll, 218, Graphics.BOTTOM | Graphics.LEFT);
            descriptionScroll -= 3;
            if (descriptionScroll < -GameText.font.stringWidth(itemDescriptions[listItemIds[itemMenu.getCursor()]])) {
                descriptionScroll = 88;
            }
            graphics.setClip(0, 0, 176, 220);
        }
    }

	private void drawMenuItems(Graphics graphics) {
		int rowHeight = GameText.fontHeight + 1;
		int panelHeight = (rowHeight + 3) * 5 + 10;
		int itemTextY = (220 - panelHeight >> 1) + 5;

		graphics.setColor(0x847257);
		graphics.fillRect(28, 220 - panelHeight >> 1, 120, panelHeight);
		drawRectFrame(graphics, 28, 220 - panelHeight >> 1, 120, panelHeight);

		for (int index = 0; index < 5; ++index) {
			graphics.setColor(0x4c2827);
			graphics.fillRect(50, itemTextY + index * (rowHeight + 3), 76, rowHeight);
			graphics.setColor(0);

			if (index == this.cursorIndex) {
				graphics.setColor(0xfcf39a);
			}

			graphics.drawRect(50, itemTextY + index * (rowHeight + 3), 76, rowHeight);
			graphics.setColor(0xfcf39a);
			graphics.drawString(this.gameMenuItems[index], 88, itemTextY + index * (rowHeight + 3) + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawHud(Graphics graphics) {

		if (frameDelay <= 5) {
			++frameDelay;
		}
		if (screenState != 35 && screenState != 33 || returnScreen != 110) {
			fillBox(graphics, 0, 0, canvasWidth - 1, canvasHeight - 1, 0);
		} 
		else {
			drawBox(graphics, 0, 0, canvasWidth, canvasHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("返回", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (frameDelay <= 5) {
			return;
		}
		if (returnScreen == 110) {
			return;
		}
		if (this.systemMenu != null) {
			this.systemMenu.paint(graphics);
			graphics.setColor(0xffffff);
			graphics.drawString("返回", 174, 218, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	private static void drawOutlinedNumber(Graphics graphics, int value, int x, int y, int color) {
		graphics.setColor(0);
		graphics.drawString(value + "", x, y, Graphics.TOP | Graphics.LEFT);

		graphics.setColor(color);
		graphics.drawString(value + "", x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBattleUnits(Graphics graphics) {
		for (int index = 0; index < playerUnits.length; ++index) {
			int type = playerUnits[index].spriteType;
			graphics.setColor(0);
			graphics.fillRect(140, rowY[index] - 5, 22, 5);

			graphics.setColor(0);
			graphics.fillRect(141, rowY[index] - 4, 20, 1);
			graphics.setColor(65280);
			graphics.fillRect(141, rowY[index] - 4, (currentHp[type] * 20) / maxHp[type], 1);

			graphics.setColor(0);
			graphics.fillRect(141, rowY[index] - 2, 20, 1);
			graphics.setColor(255);
			graphics.fillRect(141, rowY[index] - 2, (currentMp[type] * 20) / maxMp[type], 1);

			if (playerUnits[index].dead) {
				graphics.drawImage(this.heroImages[index][2], 141, rowY[index], 0);
			} else if (heroQueue[0] == index && (heroAttacking || heroCasting) && !this.targetsParty) {
				graphics.drawImage(this.heroImages[index][1], 141 - 30, rowY[index], 0);
			} else {
				graphics.drawImage(this.heroImages[index][0], 141, rowY[index], 0);
			}
		}

		for (int index = 0; index < enemyUnits.length; ++index) {
			if (!enemyUnits[index].dead) {
				graphics.setColor(0);
				graphics.fillRect(4, rowY[index] - 3, 22, 3);

				graphics.setColor(0);
				graphics.fillRect(4 + 1, rowY[index] - 2, 20, 1);
				graphics.setColor(65280);
				graphics.fillRect(4 + 1, rowY[index] - 2, (enemyUnits[index].hp * 20) / enemyUnits[index].maxHp, 1);

				if (enemyQueue[0] == index && (enemyAttacking || enemyCasting)) {
					graphics.drawImage(this.enemyImages[index], 5 + 20, rowY[index], 0);
				} else {
					graphics.drawImage(this.enemyImages[index], 5, rowY[index], 0);
				}
			}
		}

		for (int playerIndex = 0; playerIndex < playerUnits.length; ++playerIndex) {
			playerUnits[playerIndex].drawMarker(graphics, 141, rowY[playerIndex]);
		}
		for (int enemyIndex = 0; enemyIndex < enemyUnits.length; ++enemyIndex) {
			if (!enemyUnits[enemyIndex].dead) {
				enemyUnits[enemyIndex].drawMarker(graphics, 5, rowY[enemyIndex]);
			}
		}

		graphics.setFont(GameText.font);
		int playerDamageColor = 0xff0000;
		int enemyDamageColor = 0xa5de19;

		if (showingHeroNumbers) {
			Sprite[] defenders = enemyUnits;
			int originX = 5;
			int color = playerDamageColor;

			if (this.targetsParty) {
				defenders = playerUnits;
				originX = 136;
				color = enemyDamageColor;
			}
			if (this.skillLanded) {
				if (getSkillStat(this.currentSkill, 4) == 2) {
					for (int index = 0; index < defenders.length; ++index) {
						if (!defenders[index].dead) {
							drawOutlinedNumber(graphics, this.damage2, originX - 3, rowY[index] - 3 - this.eventStep * 3, color);
						}
					}
					return;
				}
				drawOutlinedNumber(graphics, this.damage2, originX - 3, rowY[heroTarget] - 3 - this.eventStep * 3, color);
				return;
			}

			drawOutlinedNumber(graphics, this.damage2, 2, rowY[heroTarget] - 3 - this.eventStep * 3, color);
			return;
		}
		if (showingEnemyNumbers) {
			for (int playerIndex = 0; playerIndex < playerUnits.length; ++playerIndex) {
				if (!playerUnits[playerIndex].dead) {
					if (this.enemyHitsAll) {
						enemyTarget = playerIndex;
					}
					drawOutlinedNumber(graphics, this.hpLoss, 138, rowY[enemyTarget] - 3 - this.eventStep * 3, playerDamageColor);
				}
			}
		}
	}

	private void movePlayer(int direction) {
		GameState.player.turn(direction);
		int centerX = GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2;
		int centerY = GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2;

		switch (direction) {
		case -2:
			if ((centerX -= GameState.player.stepSize) <= 0) {
				centerX = GameState.player.stepSize / 2;
			}
			break;
		case -1:
			if ((centerY -= GameState.player.stepSize) <= 0) {
				centerY = GameState.player.stepSize / 2;
			}
			break;
		case 1:
			if ((centerY += GameState.player.stepSize) >= GameState.map.mapHeight) {
				centerY = GameState.map.mapHeight - GameState.player.stepSize / 2;
			}
			break;
		case 2:
			if ((centerX += GameState.player.stepSize) >= GameState.map.mapWidth) {
				centerX = GameState.map.mapWidth - GameState.player.stepSize / 2;
			}
			break;
		default:
			break;
		}

		int targetTile = ScriptRunner.tileIndex(centerX, centerY);
		String eventName = GameState.map.getLabel(targetTile);
		if (lastTileIndex != targetTile && ScriptRunner.state == 0 && eventName != null) {
			ScriptRunner.load(mainPack, "/" + eventName);
			ScriptRunner.state = 1;
		}
		bumpedActor = false;
		lastTileIndex = targetTile;

		GameState.player.wantedDir = direction;
		this.moveSteps = 0;
		GameState.player.turn(GameState.player.stepDir);
		if (GameState.script.canMoveTo(GameState.player)) {
			slideChosen = false;
			GameState.script.movePlayer(GameState.player.stepDir);
			++this.moveSteps;
			facingActor = -1;
			GameState.player.setFacing(GameState.player.wantedDir);
		} else {
			if (eventName == null && !bumpedActor) {
				if (!slideChosen) {
					// 前方受阻时，检查两侧是否可以绕行
					int slideDir;
					if (GameState.player.animState != 1 && GameState.player.animState != -1) {
						if (GameState.player.animState != 2 && GameState.player.animState != -2) {
							slideDir = 0;
						} else {
							boolean aheadUp = GameState.map.isWalkable(
									(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 + (GameState.player.animState == -2 ? 16 : -16))
											/ GameState.map.tileWidth,
									(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 - 16) / GameState.map.tileHeight);
							boolean aheadDown = GameState.map.isWalkable(
									(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 + (GameState.player.animState == -2 ? 16 : -16))
											/ GameState.map.tileWidth,
									(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 + 16) / GameState.map.tileHeight);
							boolean hereUp = GameState.map.isWalkable(
									(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2) / GameState.map.tileWidth,
									(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 - 16) / GameState.map.tileHeight);
							boolean hereDown = GameState.map.isWalkable(
									(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2) / GameState.map.tileWidth,
									(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 + 16) / GameState.map.tileHeight);
							slideDir = aheadUp && hereUp ? -1 : aheadDown && hereDown ? 1 : 0;
						}
					} else {
						boolean aheadLeft = GameState.map.isWalkable(
								(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 - 16) / GameState.map.tileWidth,
								(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 - (GameState.player.animState == 1 ? 16 : -16))
										/ GameState.map.tileHeight);
						boolean aheadRight = GameState.map.isWalkable(
								(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 + 16) / GameState.map.tileWidth,
								(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2 - (GameState.player.animState == 1 ? 16 : -16))
										/ GameState.map.tileHeight);
						boolean hereLeft = GameState.map.isWalkable(
								(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 - 16) / GameState.map.tileWidth,
								(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2) / GameState.map.tileHeight);
						boolean hereRight = GameState.map.isWalkable(
								(GameState.player.x + GameState.player.hitX + GameState.player.hitW / 2 + 16) / GameState.map.tileWidth,
								(GameState.player.y + GameState.player.hitY + GameState.player.hitH / 2) / GameState.map.tileHeight);
						slideDir = aheadLeft && hereLeft ? -2 : aheadRight && hereRight ? 2 : 0;
					}
					moveDir = slideDir;
					slideChosen = true;
				}
			} else {
				moveDir = 0;
			}
			if (moveDir == 0) {
				GameState.walking = false;
				GameState.player.setFacing(GameState.player.wantedDir);
			} else {
				if (moveDir == 2) {
					GameState.player.animState = -2;
				} else if (moveDir == -2) {
					GameState.player.animState = 2;
				} else if (moveDir == 1) {
					GameState.player.animState = -1;
				} else if (moveDir == -1) {
					GameState.player.animState = 1;
				}
				if (GameState.script.canMoveTo(GameState.player)) {
					GameState.script.movePlayer(moveDir);
				} else {
					GameState.walking = false;
				}

				GameState.player.setFacing(moveDir);
			}
		}

		if (GameState.walking || scriptedMove) {
			ScriptRunner.shiftHistory();
		}

		for (int index = 1; index < partyList.size(); ++index) {
			Sprite follower = (Sprite) ScriptRunner.sprites.elementAt(index);
			if (GameState.script.canMoveTo(follower)) {
				moveUnit(follower, follower.stepDir);
			} else {
				turnRandomly(follower, 1);
			}
		}

		if (GameState.walking) {
			encounterSteps++;
		}
		if (eventName == null && encountersOn && encounterReady && encounterSteps > encounterBase + encounterExtra) {
			encounterExtra = GameState.random.nextInt() % encounterRange;
			ScriptRunner.startBattle(0);
		}
	}

	private void updateVolumeLabel() {
		volumeLabel[0] = "音量：";
		volumeMenu.items[0] = volumeLabel[0] + soundLevels[0];
	}

	private static void turnRandomly(Sprite unit, int preferredDir) {
		if (unit.spriteType < 3) {
			return;
		}

		int direction = 0;
		GameState.random.nextInt();
		direction = GameState.random.nextInt() % 3;

		switch (direction) {
		case -2:
			unit.setFacing(-2);
			return;
		case -1:
			unit.setFacing(-1);
			return;
		case 1:
			unit.setFacing(1);
			return;
		case 2:
			unit.setFacing(2);
			break;
		default:
			break;
		}
	}

	private static void moveUnit(Sprite unit, byte direction) {
		if (unit.id == 0) {
			switch (direction) {
			case 1:
				unit.offsetY -= unit.stepSize;
				break;
			case -1:
				unit.offsetY += unit.stepSize;
				break;
			case 2:
				unit.offsetX -= unit.stepSize;
				break;
			case -2:
				unit.offsetX += unit.stepSize;
				break;
			}
		}
		if (unit.movable && unit.active) {
			switch (direction) {
			case 1:
				unit.y -= unit.stepSize;
				break;
			case -1:
				unit.y += unit.stepSize;
				break;
			case 2:
				unit.x -= unit.stepSize;
				break;
			case -2:
				unit.x += unit.stepSize;
				break;
			}
			unit.frameTick++;
		}
	}

	public final void showMessage(String text, int position) {
		if (position == 0) {
			this.textBox = new ScrollText(text, 120, 40, 3, GameText.font, true);
		} else if (position == 1) {
			this.textBox = new ScrollText(text, 120, 100, 3, GameText.font, false);
		} else if (position == 2) {
			this.textBox = new ScrollText(text, 100, 70, 3, GameText.font, false);
		} else if (position == 3) {
			this.bottomOverlay = new ScrollText(text, 120, 170, 3, GameText.font, true);
		}
	}

	public final void handleSceneChange(int sceneType) {
		if (sceneType != 0 && sceneType != 1) {
			resetState();

			if (GameState.script.getActor(facingActor).movable) {
				if (GameState.script.getActor(facingActor).animState == GameState.player.animState) {
					GameState.script.getActor(facingActor).turn(GameState.player.animState);
				} else {
					GameState.script.getActor(facingActor).setFacing(GameState.player.animState);
				}
			}

			ScriptRunner.state = 0;
			screenState = 18;
			return;
		}

		this.choiceMenu = null;
		this.missionMenu = null;
		this.shopMenu = null;
		this.shopItemMenu = null;
		this.shopActionMenu = null;
		this.systemMenu = null;
		Keywords = null;
		salesmanImage = null;
		GameState.player.image = null;
		TileMap.cacheImage = null;
		for (int imageIndex = 0; imageIndex < GameState.map.tileImages.length; ++imageIndex) {
			GameState.map.tileImages[imageIndex] = null;
		}
		GameState.map = null;
		System.gc();
		if (sceneType == 0) {
			loadTitleScreen();
		} else {
			returnToMainState();
		}
		ScriptRunner.clearSprites();
		ScriptRunner.lines.removeAllElements();
		// 使可以正常读取
		ScriptRunner.lineIndex = 0;
		statusText = " ";
	}

	private static void addGold(int amount) {
		gold += amount;
		ScriptRunner.setVariable("money", gold);
	}

	private static void createBattleMenu() {
		battleMenu = new ItemGrid(battleMenuItems, 10, 90, 1, 1, 20);
		battleMenu.cellWidth = 36;
		battleMenu.cellHeight = 19;
		battleMenu.visible = false;
		battleMenu.originX = 8;
		battleMenu.tabMode = true;

	}

	public static void addStatBonus(int heroIndex, int itemIndex, int direction) {
		if (itemIndex >= 0 && itemIndex < itemCounts.length && levels[heroIndex] >= armorStats[itemIndex][6]) {
			maxHp[heroIndex] += direction * armorStats[itemIndex][7];
			maxMp[heroIndex] += direction * armorStats[itemIndex][8];
			attack[heroIndex] += direction * armorStats[itemIndex][9];
			defense[heroIndex] += direction * armorStats[itemIndex][10];
			speed[heroIndex] += direction * armorStats[itemIndex][11];
			if (currentHp[heroIndex] > maxHp[heroIndex]) {
				currentHp[heroIndex] = maxHp[heroIndex];
			}
			if (currentMp[heroIndex] > maxMp[heroIndex]) {
				currentMp[heroIndex] = maxMp[heroIndex];
			}
		}
	}

	public final void readBattleSetup(String str, int line) {
		battleDrop = GameState.script.getIntArg(str, line);
		heroTurnScript = GameState.script.getArg(str, line + 1);
		enemySkillScript = GameState.script.getArg(str, line + 2);
		victoryScript = GameState.script.getArg(str, line + 3);
		extraEnemies = GameState.script.getIntArg(str, line + 4);
		fixedExp = GameState.script.getIntArg(str, line + 5);
		enemySkill = GameState.script.getIntArg(str, line + 6);
		enemySkillDamage = GameState.script.getIntArg(str, line + 7);
		this.enemySkillChance = GameState.script.getIntArg(str, line + 8);
		this.enemySkillRule = GameState.script.getIntArg(str, line + 9);
		this.enemySkillRuleOn = GameState.script.getIntArg(str, line + 10);
		this.maxEnemySkills = GameState.script.getIntArg(str, line + 11);
		this.maxRounds = GameState.script.getIntArg(str, line + 12);
	}

	private static Image loadImage(String filename) {
		try {
			return Image.createImage(filename);
		}

		catch (Exception ex) {
			System.out.println("readImage()," + "path:" + filename);
			ex.printStackTrace();
			return Image.createImage(2, 2);
		}
	}

	private void buildShopList() {

		int totalItems = 0;
		String[] menuItems = null;
		int i;
		if (this.shopMode == 0) {
			for (i = 0; i < shopStock.length; i++) {
				shopItemIds[i] = (byte) shopStock[i];
				shopPrices[i] = getItemStat(shopStock[i],5);
				totalItems++;
			}
		}
		else {
			recountItems();

			for (i = 0; i < armorStats.length; i++) {
				if (displayQuantities[i] > 0) {
					shopItemIds[totalItems] = (byte) i;
					shopPrices[totalItems] = getItemStat(i,5) / 2;
					totalItems++;
				}
			}
		}
		if (totalItems > 0) {
			menuItems = new String[totalItems];
			for (i = 0; i < totalItems; i++) {
				if (this.shopMode == 1) {
					menuItems[i] = itemNameList[shopItemIds[i]] + "×" + displayQuantities[shopItemIds[i]] + " / "
							+ shopPrices[i] + "文";
				} else {
					menuItems[i] = itemNameList[shopItemIds[i]] + " / " + shopPrices[i] + "文";
				}
			}
		}

			if (menuItems == null) {
				this.shopMenu = null;
				screenState = 18;
				ScriptRunner.showMessage("没有任何物品");

				return;
			}

			this.shopItemMenu = new ItemGrid(menuItems, 0, 25, 4, 1, 110);
			this.shopItemMenu.centerHorizontally();
			screenState = 112;

	}

	private void buildShopActionMenu() {
		String[] menuItems;

		if (this.shopMode == 0) {
			menuItems = new String[buyMenuItems.length];
			for (int i = 0; i < buyMenuItems.length; i++) {
				menuItems[i] = buyMenuItems[i];
			}
		} else {
			menuItems = new String[sellMenuItems.length];
			for (int i = 0; i < sellMenuItems.length; i++) {
				menuItems[i] = sellMenuItems[i];
			}
		}

		this.shopActionMenu = new ItemGrid(menuItems, 0, 40, 3, 1, 78);
		this.shopActionMenu.centerHorizontally();
		screenState = 111;
	}

	public final void buildShopMenu() // 买卖选择菜单
	{
		String[] menuItems = new String[shopMenuItems.length];
		for (int i = 0; i < shopMenuItems.length; i++) {
			menuItems[i] = shopMenuItems[i];
		}
		this.shopMenu = new ItemGrid(menuItems, 0, 40, 2, 1, 78);
		this.shopMenu.centerHorizontally();

		screenState = 109;

	}

	private static void drawRectFrame(Graphics g, int startX, int startY, int width, int height) {
		g.setColor(0xfcf39a);
		g.drawRect(startX, startY, width, height);
	}

	public static void drawBox(Graphics g, int x, int y, int width, int height)//画框
	{
		DrawUtil.fillBlackRect(g, 0, x, y, width, height);
		g.setColor(0xfef295);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);

	}

	private static int getItemStat(int row, int column) {
		return armorStats[row][column];
	}
	



	private static int getSkillStat(int skillId, int column)
	{
		if(skillId == -1)
		{
			return -1;
		}
		return skillStats[skillId][column];
	}
		public static int getSpriteStat(int rowId, int columnId)
	{
		return spriteStats[rowId][columnId];
	}
	//Removes the target highlight from the selected unit, or from every unit when the option hits all of them
	private void resetSelection(boolean reset)
	{
		if(reset)
		{
			if(skillIds[playerUnits[heroQueue[0]].spriteType][skillMenu.getCursor()] == 1)
			{
				for(int i = 0 ; i < playerUnits.length ; i ++)
				{
					playerUnits[i].targeted = false;
				}
				
			}
			else
			{
				playerUnits[heroTarget].targeted = false;
			}

		}
		else
		{
			if(heroHitsAll)
			{
				for(int i = 0 ; i < enemyUnits.length ; i ++)
				{
					enemyUnits[i].targeted = false;
				}
			}
			else
			{
				 enemyUnits[heroTarget].targeted = false;
			}
		}		
		heroTarget = -1;
	}
	//Highlights the first living enemy when nothing is selected
	private static void selectFirstEnemy()
	{
		inputLocked = true;
		if(heroTarget == -1)
		{
			boolean flag = true;
			int j = 0;
			while(flag)
			{
				if(enemyUnits[j].dead == false)
				{
					enemyUnits[j].targeted = true;
					heroTarget = j;
					flag = false;
				}
				else
				{
					j++;
					if(j > enemyUnits.length - 1)
					{
						j = 0;
					}
				}
			}
			inputLocked = false;
		}
	}
	//Moves the highlight to the next selectable unit in the key's direction
	private void moveSelection(Sprite[] unitList, int direction) 
	{
		if(heroTarget >= 0)
		{
			switch (direction)
			{
			case Canvas.UP:
			case 4:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM6:
				if(unitList.length == 1)
				{
					return;
				}
				unitList[heroTarget].targeted = false;
				boolean flag = true;
				while(flag)
				{
					if(heroTarget == 0)
					{
						heroTarget = 1;
					}
					else
					{
						if(heroTarget == 1)
						{
							heroTarget = 2;
						}
						else
						{
							if(heroTarget == 2)
							{
								heroTarget = 0;
							}
						}
					}
					if(heroTarget > unitList.length - 1)
					{
						heroTarget = 0;
					}
					if(unitList[heroTarget].dead == false || getSkillStat(currentSkill, 1) == 2)
					{
						unitList[heroTarget].targeted = true;
						flag = false;
					}
				}
				return;

			case Canvas.LEFT:
			case 3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM8:
				if(unitList.length == 1)
				{
					return;
				}
				unitList[heroTarget].targeted = false;
				flag = true;
				while(flag)
				{
					if(heroTarget == 0)
					{
						heroTarget = 2;
					}
					else
					{
						if(heroTarget == 1)
						{
							heroTarget = 0;
						}
						else
						{
							if(heroTarget == 2)
							{
								heroTarget = 1;
							}
						}
					}
					if(heroTarget > unitList.length - 1)
					{
						heroTarget = 1;
					}
					if(unitList[heroTarget].dead == false || getSkillStat(currentSkill, 1) == 2)
					{
						unitList[heroTarget].targeted = true;
						flag = false;
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	/**
	 * Removes the first element from the action queue
	 */
	private void dequeueSlot()
	{	
		playerUnits[heroQueue[0]].targeted = false;
		
		for(int i = 0; i < heroQueueLast; i ++)
		{
			heroQueue[i] = heroQueue[i + 1];
		}
	}
	/**
	 * Builds the option menu of a party member (state 0) or of a unit in battle
	 */
	private void showSkillMenu(int member, int state)
	{
		int heroType;
		String[] optionLabels;
		
		if(state == 0)
		{
			heroType = ((Sprite)partyList.elementAt(member)).spriteType;
		}
		else
		{
			heroType = playerUnits[member].spriteType;
		}
		optionLabels = null;
		int max = lastSkillIndex[heroType];
		if(max >= 0)
		{
			optionLabels= new String[max + 1];
			for(int i = 0; i < max + 1; i++)
			{
				optionLabels[i] = skillNames[skillIds[heroType][i]];	
			}
		}
	
			if(state == 0)
			{
				skillMenu = new ItemGrid(optionLabels, 20, 20, 4, 1, 100);
			}
			else
			{
				skillMenu = new ItemGrid(optionLabels, 20, 50, 3, 1, 90);
			}
		skillMenu.centerHorizontally();
		screenState = 23;
		if(state == 0)
		{
			skillMenu.visible = false;
			skillMenu.centerHorizontally();
			this.currentMember = member;
			screenState = 12;
		}
	}
	//Builds the menu of items in stock with their quantities
	private void buildItemMenu()
	{
		int y = 0;
		byte unitTable[] = null;
		recountItems();
		for(int i = 0;i < itemCounts.length;i++)
		{
			listItemIds [i ] = -1 ;
			if ( displayQuantities [i ] > 0)
				listItemIds [y++ ]=( byte )i ;
		}
		if(y > 0)
		{
			unitTable = new byte[y];
			for(int i= 0;i<y;i++)
				
			{
				unitTable[i] = listItemIds[i];
			}
		}

		String selectedEquip[] = new String[unitTable.length];
		for(int i = 0 ; i < selectedEquip.length ; i++) {
			selectedEquip[i]= itemNameList[unitTable[i]] +  "×" + displayQuantities[unitTable[i]];
		}
		itemMenu = new ItemGrid(selectedEquip, 33 , 30, 3,  1, 110);
		screenState = 22;
	}
	private static ItemGrid createMenu(String items[]) {
		ItemGrid menu = new ItemGrid(items, 8, 20, items.length, 1, 110);
		menu.centerVertically();
		menu.centerHorizontally();
		menu.compact = true;
		menu.showCursor = false;
		return menu;
	}
	
    /**
     * Initializes the RC4 state with the given key
	 */
	private void initRc4(byte key[]) {
		int i, j, tmp;

		for(i = 0; i < 256; i++) {
			sbox[i] = (byte) i;
		}
		j = 0;
		for(i = 0; i < 256; i++) {
			j = (j + sbox[i] + key[i % key.length]) & 0xFF;
			tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = (byte) tmp;
				}
		lastFrameTime  = loopCount = 0;
	}
	/**
	 * Hashes the bytes of a string, last byte first
	 */
	private static final int hashString(String s) {
		byte[] m=s.getBytes();
		int h = 147, i = m.length;
		try {
			while (i-- > 0) {
				h = h * 147 ^ m[i];
			}
		}
		catch(Exception ignore)
		{
		}
		return h;
	}

 public static long timeMillis() {
		if (initLevel < 1)
			return 0;
		return System.currentTimeMillis();
	}

    public static InputStream getResource(Class R, String file) {
		if (initLevel < 1)
			return null;
		if (R != null)
			return R.getResourceAsStream(file);
		if(!file.startsWith("/"))
			file="/"+file;
		Object O="";
		R=O.getClass();
		return R.getResourceAsStream(file);
	}
  public static Displayable getCurrentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null
				: (initLevel < 1 ? null : Display.getDisplay(midlet).getCurrent());
	}

  //Decodes a string by subtracting 1 from each char and xoring it with its index
  private String decodeString(String s) {
	  char[] chars = new char[s.length()];
	  s.getChars(0, s.length(), chars, 0);
	  int k = (char) 0;
	  for (int i = 0; i < chars.length; i++) {
		  chars[i] = (char) (chars[i] - 1 ^ k++);
	  }
	  return new String(chars);
  }
  
  private void incrementLevel(){
	  initLevel++;
  }


	 private static int readInt(byte wr[], int o) {
			return (wr[o] & 0xFF) << 24 | 
				   (wr[o+1] & 0xFF) << 16 | 
				   (wr[o+2] & 0xFF) << 8 | 
				   (wr[o+3] & 0xFF);
		} 

	 private byte[] decryptData(byte key[], byte data[]) {
			byte hash1[], t[], p[];
			int originalSize, actualSize;

			actualSize = data.length;
			if (actualSize < 36 || data[0] != magic) throw new IllegalArgumentException();
			// RC4 key is the SHA-1 of the header bytes and the key
			initSha1();
			update(data, 1, 7);
			update(key, 0, key.length);
			initRc4(digest());
			t = new byte[actualSize - 8];
			rc4Crypt(data, 8, t, 0, actualSize - 8);
			// Hash of the header and the decrypted contents
			
			initSha1();
			update(data, 0, 8);
			update(t, 0, actualSize - 28);
			hash1 = digest();
			// Compare with the hash stored at the end to verify the decryption
			
			for(int i = 0; i < hash1.length; i++) {
				if(hash1[i] != t[actualSize - 28 + i]) throw new IllegalArgumentException();
			}
			originalSize = readInt(t, 0);
			actualSize = readInt(t, 4);
			p = new byte[originalSize];
			if(actualSize == -1) { // no compression
				System.arraycopy(t, 8, p, 0, data.length - 36);
				return p;
			} else throw new IllegalArgumentException();
		}

		private byte[] loadData()
		{
			
			byte[] key;
			try
			{
				 key = new byte[16]; //16-byte key
				 System.arraycopy(decodeString("1:g5c=6c").getBytes(), 0, key, 0, 8);
				 System.arraycopy(decodeString("141b621e").getBytes(), 0, key, 8, 8);
				return decryptData(key,data);	
			}
			catch (Exception e)
			{				
				return null;
			}
		}
		private void loadResources() 
		{
		try
		{
			data=loadData();
			int offset,i;
			offset = 0;						
			for(i = 0; i < checkStrings.length; i++) 
			{
				checkStrings[i] = ""+(((data[offset] & 0xFF)<<24) | 
									   ((data[offset+1] & 0xFF)<<16) | 
									   ((data[offset+2] & 0xFF)<<8) | 
									   (data[offset+3] & 0xFF));
				offset+=4;
			}			
			splash=Image.createImage(data,80,data.length-80);
			data = null;
			if(splash==null)
				midlet.notifyDestroyed();
		}
		catch(Exception e)
		{
			data=null;
			midlet.notifyDestroyed();
		}			
	}
    	
	/**
	 * Encrypts a whole block
	 */
	private void rc4Crypt(byte d[], int s, byte t[], int o, int n) {
		int i, j, j2, tmp;
		int k;

		i = lastFrameTime;
		j = loopCount;
		for(k = 0; k < n; k++) {
			i = (i + 1) & 0xFF;
			j = (j + sbox[i]) & 0xFF;
			tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = (byte) tmp;
			j2 = (sbox[i] + sbox[j]) & 0xFF;
			t[o + k] = (byte)(sbox[j2] ^ d[s + k]);
		}
		lastFrameTime  = i;
		loopCount = j;
	}


	/**
	 * Initializes the hash with default state
	 */
	private final void initSha1() {
		hash0 = 0x67452301;
		hash1 = 0xefcdab89;
		hash2 = 0x98badcfe;
		hash3 = 0x10325476;
		hash4 = 0;
		byteCount = 0;
		bufferLength = 0;
		hash4 = 0xc3d2e1f0;
		buffer = new byte[64];
		words = new int[80];
	}
	
	private static void writeInt(byte data[], int start, int value) {
		data[start] = (byte) (value >>> 24);
		
		data[start+1] = (byte) (value >>> 16);
		data[start+2] = (byte) (value >>> 8);
		data[start+3] = (byte) value; 
		
	}

	private void processBlock(byte data[], int start) {
		int a, b, c, d, e, t, i;
		/* The first 16 ints have the byte stream */
		for(i = 0; i < 16; i++, start += 4) {
			words[i] =  data[start] << 24 |
						(data[start + 1] & 0xFF) << 16 |
						(data[start + 2] & 0xFF) << 8 |
						(data[start + 3] & 0xFF);
		}
		
		/* The rest of the ints have the block added in */
		for (i = 16; i < 80; i++) {
			t = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
			words[i] = (t << 1) | (t >>> 31);
		}
		a = hash0;
		b = hash1;
		c = hash2;
		d = hash3;
		e = hash4;
		for (i = 0; i < 20; i++) 
		{
			t = (a << 5 | a >>> 27);
			
			t += ((b & c) | (~b & d)) +
			e + 1518500249 + words[i];
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		for (; i < 40; i++) 
		{
			t = (a << 5 | a >>> 27);
			t += (b ^ c ^ d) + e + 1859775393 + words[i];
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		for (; i < 60; i++) 
		{
			t = (a << 5 | a >>> 27);
			t += ((b & c) | (b & d) | (c & d)) +
			e - 1894007588 + words[i];
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		for (; i < 80; i++) 
		{
			t = (a << 5 | a >>> 27);
			t += (b ^ c ^ d) + e - 899497514 + words[i];
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}
		hash0 += a;
		hash1 += b;
		hash2 += c;
		hash3 += d;
		hash4 += e;
		byteCount += 512;
	}

	private final void finishDigest(byte result[], int off) {
		long totalBits;
		if(buffer != null) { // Not reset since last call to digest.
			totalBits = byteCount + bufferLength*8L;
			
			buffer[bufferLength++] = (byte) 0x80;
			if (bufferLength > 56) {
				while (bufferLength < 64) buffer[bufferLength++] = 0;
				processBlock(buffer, 0);
				bufferLength = 0;
			}
			
			while (bufferLength < 56) buffer[bufferLength++] = 0;

			writeInt(buffer, 56, (int)(totalBits >> 32));
			writeInt(buffer, 60, (int)totalBits);

			processBlock(buffer, 0);
			buffer = null;
			words = null;
		}

		writeInt(result, off, hash0);
		writeInt(result, off+4, hash1);
		writeInt(result, off+8, hash2);
		writeInt(result, off+12, hash3);
		writeInt(result, off+16, hash4);
	}

	
	private final byte[] digest() {
		byte result[] = new byte[20];
		finishDigest(result, 0);
		return result;
	}
	
	/**
	 * Continues processing with the given data
	 */
	private final void update(byte input[], int off, int len) {
		int size;
		if (bufferLength > 0) {
			size = 64 - bufferLength;
			if(len >= size)
			{
				System.arraycopy(input, off, buffer, bufferLength, size);
				processBlock(buffer, 0);
				bufferLength = 0;
				off += size;
				len -= size;
			}
		}
		while(len >= 64) {
			processBlock(input, off);
			off += 64;
			len -= 64;
		}
		System.arraycopy(input, off, buffer, bufferLength, len);
		bufferLength += len;
	}

	private void emptyHook() {
	}
	
	public GameCanvas(MIDlet m) 
	{ 
		blockSize = 64;
		endTime = 2048L;
		elapsedTime = 0L;
		midlet = m;
		loadResources();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void initGame()throws Exception
	{
		((CondorHeroMidlet) midlet).initApp();
		((CondorHeroMidlet) midlet).resumeGame();
	}
	public void startThread()
	{
		new Thread(this).start();	
	}
	//The checks return true when the stored value does not match the hash
	public static boolean checkChecksum11()
	{
		return checksum11 != hashString(checkStrings[11]) - elapsedTime;
	}
	public static boolean checkChecksum0()
	{
		return checksum0 != hashString(checkStrings[0]) - elapsedTime;
	}
	public static boolean checkChecksum7()
	{
		return checksum7 != hashString(checkStrings[7]) - elapsedTime;
	}
	//Draws white text with a black outline
	private static final void DrawEffect(Graphics g, String str, int x, int y) 
	{
		g.setColor(0x000000);
		g.drawString(str, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(str, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(str, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(str, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
