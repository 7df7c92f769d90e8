package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable{
	private String[] mainMenuItems = {"初入武林", "重返江湖", "游戏帮助", "关于我们", "退隐山林"};
	private boolean isLoaded;
	private boolean keyPressed2;
	private String[] helpLines;
	private int scrollOffset;
	private int menuIndex;
	public static boolean paused;
	private String[] gameMenuItems;
	private int gameMenuIndex;
	private Sprite currentSprite;
	private int spriteCount;
	private Fighter[] heroUnits;
	private Fighter[] enemyFighters;
	private String[] labels;
	private static String logText;
	public static int TIME;
	private int panelHeight;
	private boolean freeze;
	public static boolean youwon;
	private int keyCount;
	public static int[] levelCounts;
	private ScrollText itemMenu;
	private ScrollText bottomOverlay;
	private Thread gameThread;
	public static ResourcePack mainDisplay;
	public static ResourcePack assetLoader;
	public static byte frameDelay;
	private Image icons[];
	private int refreshCounter;
	private byte[] blockRecord;
	private long lastSaveTime;
	public static int sceneId;
	public static int sceneStep;
	public static int menuWidth;
	public static int overHeight;
	private static int myBoxWidth;
	public static int canvasWidth;
	public static int canvasHeight;
	private static int viewOffsetX;
	private static int viewOffsetY;
	private static int statusX;
	private static int statusY;
	private static int[] columnX;
	private static int[] statValues;
	private static int[] levelStats;
	private static int[][] turnOrder;
	public static int focusPartner;
	private int step;
	private static int[] monsterIds;
	public static String playerName;
	private int[] mapRows;
	private int[][] mapGrid;
	public static int spriteIndex;
	public static int listIndex;
	public static int slotIndex;
	public static int labelCount;
	public static int[] selectedHeroIds;
	private int animCounter;
	private int selectedItem;
	public static int unitCount;
	private int menuCounter;
	private static int baseAttack;
	private static int pendingAction;
	public static int turnCounter;
	private int maxRoll;
	private int battleMode;
	private int reinforcements;
	private int maxTurns;
	private int turnsTaken;
	private int maxRounds;
	private static int roundCounter;
	public static int menuCursor;
	private int experience;
	private int cursorRow;
	private int animFrame;
	private static int comboScore;
	public static int keyCountStatic;
	private int[] baseSpeed;
	private int[] baseMagic;
	private int[] baseDefense;
	private int[] levels;
	private int lastTarget;
	private int queueIndexCount;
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
	private boolean canUseItem;
	public static boolean battleActive;
	private boolean showHint;
	private boolean updating;
	private boolean clearBuf;
	private boolean isEnemyPhase;
	public static boolean allowMenu;
	public static boolean newGameFlag;
	public static boolean hitsAll;
	private boolean gameOver;
	public static boolean autoBattle2;
	private boolean hasWon;
	private boolean battleEnded;
	static boolean canSave;
	private static boolean[] keyHeld;
	private static boolean[] keyPressed;
	private static boolean initialized;
	public static byte screenState;
	private byte[] flagBytes;
	private byte rank;
	private byte level;
	private byte subLevel;
	private byte savedScreenState;
	public static byte[] moraleBar;
	private String statusText;
	public static String titleMusicPath;
	private static String battleText;
	public static String defeatMusicPath;
	public static String equ_name;
	public static String choiceText;
	public static int focusIndex;
	public static String hintText;
	public static String playerTitle;
	private String[] menuLabels2;
	public static String[] textLines;
	private String[] menuItemsA;
	private String[] levelUpLines;
	public static String[] menuItems;
	private boolean hasSave;
	private static String[] saveMenuLabels;
	private static final String[] volumeLabels;
	private static String[] battleMenuItems;
	private static String[] archiveLabels;
	private static String[] archiveNames;
	private static String[] tradeLabels;
	private static String[] shopMenuLabels;
	private static String[] sellMenuLabels;
	private static String[] equipMenuLabels;
	private Image logoImage;
	private Image backgroundImage;
	private Image[] itemIcons;
	private Image[] skillIcons;
	private static Image[] menuImages;
	public static Image titleImage;
	public static Image boxImage;
	private static Image adImage;
	private static byte slotCount;
	public static int selectedSlot;
	public static Image[] slotImages;
	public static int[] slotWidths;
	public static int[] slotHeights;
	public static int[] slotOffsets;
	public static int[] slotFlags;
	private int armorSlotIndex;
	public static short[][] itemStats;
	private static short[][] armorStats;
	private static short[][] attributeTable;
	private int enemyDamage;
	private int enemyDef;
	private int hpLoss;
	private int damage2;
	private boolean needBossStage;
	private int rawAttack;
	private int critDamage;
	private int currentMode;
	public static boolean hasMonsters;
	private static boolean musicOn;
	public static boolean showHelp;
	public static boolean showInfo;
	public static boolean showStatus;
	public static boolean showEquip;
	static byte shopCursor;
	static byte listLimit;
	public static String[] itemLabels;
	public static Image[] panelImages;
	public static byte fadeLevel;
	static int battleFlag;
	private static int battleIndex;
	public static Vector messageList;
	private static Sprite[] playerUnits;
	private static Sprite[] enemyUnits;
	public static String name;
	public static boolean skipIntro;
	public static boolean inShop;
	public static boolean downPressed;
	public static boolean leftPressed;
	public static boolean inputLocked;
	private int eventStep;
	public static boolean isMapSelect;
	public static int initialStage;
	public static int sceneId2;
	public static boolean autoPlay;
	public static int stateCounter;
	public static String dialogTitle;
	private int dialogIndex;
	public static String heroName;
	public static String separator;
	public static int maxHeroes;
	public static int savedX;
	public static int savedY;
	public static int savedMapX;
	public static int savedMapY;
	public static int savedWidth;
	public static int savedHeight;
	public static byte savedDirection;
	public static String[] itemNameList;
	private static String[] itemDescriptions;
	public static String[] spriteLabels;
	public static String[] spriteNameList;
	private static String[] imageBaseNames;
	private static String[] labels2;
	private static String[] skillDescriptions;
	private static String[] skillTypes;
	static boolean battleActive2;
	public static boolean escapeAllowed;
	private static int whiteColor;
	private static int yellowColor;
	static int[] hpValues;
	static int[] mpValues;
	static int[] expValues;
	public static byte[] classIds;
	private int[] portraitIds;
	private long[] timestamps;
	public static int gold;
	private int currentMember;
	static byte[][] equipTable;
	private static byte[] levelBytes;
	static int[] portraitIndex;
	private static int[] unitCounts;
	private static byte[] rankBytes;
	private static int[] turnCounts;
	private static int[] lastHits;
	public static long[] expTotal;
	public static long[] expThreshold;
	public static long[] nextExp;
	public static int[] levels2;
	public static int[] currentHp;
	public static int[] maxHp;
	public static int[] currentMp;
	public static int[] attack;
	public static int[] atkStat;
	public static int[] agility;
	public static int[] defStat;
	public static int[] luck;
	private static byte[][] skillMap;
	public static byte[][] itemGrid;
	public static int heroCount;
	public static int enemyCount;
	public static boolean cheatMode;
	public static int shopPage;
	public static int shopCount;
	public static int pauseFrames;
	private static int dragX;
	private static int dragY;
	private ItemGrid itemMenu2;
	private ItemGrid helpMenu;
	private ItemGrid mainMenu;
	private ItemGrid confirmMenu;
	private ItemGrid buyOrSellMenu;
	private ItemGrid statusPanel;
	private ItemGrid battleMenu;
	private ItemGrid statusMenu;
	private ItemGrid itemActionMenu;
	private static ItemGrid keyMenu;
	public static ItemGrid activeMenu;
	private ItemGrid equipMenu;
	private ItemGrid confirmMenu2;
	private ItemGrid selectedMenu;
	private ItemGrid infoMenu;
	private ItemGrid equipMenu2;
	private ItemGrid menuPanel;
	private ItemGrid skillMenu;
	private ItemGrid currentDialog;
	private ItemGrid shopPanel;
	private ItemGrid armorMenu;
	private Image[] stageImages;
	private Image[][] unitSprites;
	public MessageBox messageBox;
	private static String[] stringTable;
	private static byte[] data;
	private int checkCounter = 0;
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

	static {
		stringTable = new String[20];
		data = new byte[3213];
		initLevel = 0;
		logText = "";
		TIME = 0;
		youwon = false;
		frameDelay = 6;
		int[][] layoutTable = {{0, 20, 4}, {0, 3, 6}, {0, 0, 0}};
		canvasWidth = 176;
		canvasHeight = 220;
		columnX = new int[]{95, 15, 175};
		turnOrder = new int[2][];
		focusPartner = -1;
		monsterIds = new int[50];
		playerName = new String();
		selectedHeroIds = new int[]{-1, -1, -1};
		keyCountStatic = 0;
		activeUnit = -1;
		attackTarget = -1;
		debugMode = false;
		battleActive = true;
		autoBattle2 = false;
		canSave = false;
		keyHeld = new boolean[3];
		keyPressed = new boolean[3];
		moraleBar = new byte[2];
		focusIndex = -1;
		textLines = new String[5];
		String[] travelHints = {"\u79bb\u5f00\u9152\u9986\u3002",
				"\u524d\u5f80\u65e0\u9521\u57ce\u5357\u8fb9\u7684\u674f\u5b50\u6797\u3002",
				"\u524d\u5f80\u65e0\u9521\u57ce\u5317\u8fb9\u7684\u5c11\u5ba4\u5c71\u3002",
				"\u901a\u8fc7\u5c11\u5ba4\u5c71\u5c0f\u8def\uff0c\u524d\u5f80\u5c11\u6797\u5bfa\u3002",
				"\u524d\u5f80\u5c11\u6797\u4e1c\u9762\u7684\u805a\u8d24\u5e84\u3002",
				"\u524d\u5f80\u8bb8\u5bb6\u96c6\u5357\u8fb9\u7684\u5c0f\u955c\u6e56\u3002"};
		saveMenuLabels = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f",
				"\u8fd4\u56de\u4e3b\u83dc\u5355"};
		volumeLabels = new String[]{"\u97f3\u91cf\uff1a"};
		battleMenuItems = new String[]{"\u653b\u51fb", "\u6280\u80fd", "\u9632\u5fa1", "\u7269\u54c1", "\u9003\u8dd1"};
		String[] onOffLabels = {"\u5f00", "\u5173"};
		archiveLabels = new String[3];
		archiveNames = new String[]{"\u5b58\u6863\u4e00\uff1a", "\u5b58\u6863\u4e8c\uff1a", "\u5b58\u6863\u4e09\uff1a",
				"\u5b58\u6863\u56db\uff1a", "\u5b58\u6863\u4e94\uff1a"};
		tradeLabels = new String[]{"\u8d2d\u4e70\u7269\u54c1", "\u51fa\u552e\u7269\u54c1"};
		shopMenuLabels = new String[]{"\u8d2d\u4e70", "\u8bf4\u660e", "\u53d6\u6d88"};
		sellMenuLabels = new String[]{"\u5356\u51fa", "\u8bf4\u660e", "\u53d6\u6d88"};
		equipMenuLabels = new String[]{"\u9009\u62e9\u88c5\u5907", "\u5378\u4e0b\u88c5\u5907"};
		menuImages = new Image[4];
		slotCount = 20;
		selectedSlot = 0;
		slotImages = new Image[slotCount];
		slotWidths = new int[slotCount];
		slotHeights = new int[slotCount];
		slotOffsets = new int[slotCount];
		slotFlags = new int[slotCount];
		listLimit = 20;
		itemLabels = new String[20];
		panelImages = new Image[listLimit];
		messageList = new Vector<>(3);
		dialogTitle = null;
		separator = new String(" ");
		escapeAllowed = true;
		whiteColor = 16777215;
		yellowColor = 16776960;
		hpValues = new int[3];
		mpValues = new int[3];
		expValues = new int[3];
		classIds = new byte[3];
		gold = 800;
		equipTable = new byte[3][5];
		expTotal = new long[3];
		expThreshold = new long[3];
		nextExp = new long[3];
		levels2 = new int[3];
		currentHp = new int[3];
		maxHp = new int[3];
		currentMp = new int[3];
		attack = new int[3];
		atkStat = new int[3];
		agility = new int[3];
		defStat = new int[3];
		luck = new int[3];
		skillMap = new byte[3][20];
		itemGrid = new byte[3][20];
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
		if (moraleBar[0] != 0) {
			GameState.music.rewind();
			GameState.music.release();
			GameState.music = null;
		}
		if (battleFlag == 0xffffffff){
			isLoaded = isMapSelect;
			isMapSelect = false;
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
        if (moraleBar[0] != 0) {
            GameState.music = new MidiPlayer("/main.mid", 0xffffffff);
            GameState.music.play();
        }
        screenState = savedScreenState;
        updating = true;
    } else {
        if (moraleBar[0] != 0) {
            GameState.music = new MidiPlayer("/main.mid", 0xffffffff);
            GameState.music.play();
        }
        screenState = savedScreenState;
        updating = true;
        isMapSelect = isLoaded;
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
	    menuIndex = 0;
	    gameMenuItems = new String[]{"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf"};
	    currentSprite = null;
	    heroUnits = new Fighter[3];
	    enemyFighters = new Fighter[3];
	    panelHeight = 152;
	    freeze = false;
	    icons = new Image[3];
	    mapRows = new int[]{120, 128};
	    mapGrid = new int[][]{{26, 0}, {26, 26}, {51, 48}, {16, 70}, {41, 91}};
	    menuCounter = 0;
	    baseSpeed = new int[3];
	    baseMagic = new int[3];
	    baseDefense = new int[3];
	    levels = new int[3];
	    lastTarget = -1;
	    countdown = 0;
	    lastQueueIndex = -1;
	    lastActiveIndex = -1;
	    canUseItem = true;
	    updating = true;
	    clearBuf = false;
	    isEnemyPhase = false;
	    hasWon = true;
	    battleEnded = false;
	    flagBytes = new byte[]{-1, -1, -1, -1, -1};
	    rank = 0;
	    level = 1;
	    statusText = "";
	    hasSave = false;
	    itemIcons = new Image[5];
	    skillIcons = new Image[5];
	    armorSlotIndex = 0;
	    currentMode = -1;
	    portraitIds = new int[3];
	    timestamps = new long[3];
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

	    menuWidth = canvasWidth;
	    overHeight = canvasHeight - 2;
	    
	    this.labels = DrawUtil.wrapText("\u6e38\u620f\u6682\u505c\n\u6309\u5de6\u8f6f\u952e\u8fd4\u56de\n\n\u5982\u679c\u60a8\u5728\u6253\u7535\u8bdd\uff0c\u8bf7\u5728\u6302\u65ad\u7535\u8bdd\u540e\u8fd4\u56de\u6e38\u620f\uff01\n",
	        canvasWidth - 10);
	    
	    this.mapRows[0] = this.mapRows[0];
	    this.mapRows[1] = this.mapRows[1];
	    
	    gameThread = new Thread(this);
	    System.out.println("*******152");
	    gameThread.start();
	    Object pending = null;
	    long startTime = 0L;
	    Object reserved = null;
	    lastSaveTime = timeMillis();
	    loadDataTables();
	  }
  
	  private void loadDataTables() {
	    mainDisplay = new ResourcePack("/ma.pak");
	    logoImage = DrawUtil.loadImage("/logo/logo1.png");
	    ByteArrayInputStream byteStream = null;
	    
	    DataInputStream dataStream = null;
	    try {
	      byteStream = new ByteArrayInputStream(mainDisplay.getResource("/arm.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      armorStats = new short[count][12];
	      itemNameList = new String[count];
	      itemDescriptions = new String[count];
	      portraitIndex = new int[count];
	      unitCounts = new int[count];
	      levelBytes = new byte[count];
	      rankBytes = new byte[count];
	      turnCounts = new int[count];
	      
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
	      byteStream = new ByteArrayInputStream(mainDisplay.getResource("/spr.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      itemStats = new short[count][20];
	      spriteLabels = new String[count];
	      spriteNameList = new String[count];
	      imageBaseNames = new String[count];
	      
	      for (int i = 0; i < count; i++) {
	        itemStats[i][0] = dataStream.readShort();
	        spriteLabels[i] = dataStream.readUTF();
	        
	        for (int k = 1; k < 20; k++) {
	          itemStats[i][k] = dataStream.readShort();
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
	      byteStream = new ByteArrayInputStream(mainDisplay.getResource("/skill.tbd"));
	      dataStream = new DataInputStream(byteStream);
	      int count = dataStream.readInt();
	      attributeTable = new short[count][12];
	      labels2 = new String[count];
	      
	      skillDescriptions = new String[count];
	      skillTypes = new String[count];
	      
	      for (int i = 0; i < count; i++) {
	        attributeTable[i][0] = dataStream.readShort();
	        labels2[i] = dataStream.readUTF();
	        
	        for (int k = 1; k < 12; k++) {
	          attributeTable[i][k] = dataStream.readShort();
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
	    assetLoader = new ResourcePack("/co.pak");
	    stateCounter = 0;
	    screenState = 100;
	  }

	  private void loadTitleScreen()
	  {
	    logoImage = null;
	    TileMap.firstInstance = true;
	    mainDisplay = new ResourcePack("/ma.pak");
	    if (backgroundImage == null)
	      backgroundImage = loadImage("/biaoti.png");
	    if (adImage == null)
	    	adImage = mainDisplay.getImage("/ad.png");
	    cursorRow = 0;
	    screenState = 110;
	    
	    if (GameState.music != null) {
	      GameState.music.release();
	      GameState.music = null;
	    }
	    if (moraleBar[0] != 0) {
	      GameState.music = new MidiPlayer("/main.mid", 0xFFFFFFFF);
	      GameState.music.play();
	    }
	  }

	  private void showLoadingScreen(boolean requiresBoxImage, int stage)
	  {
	    inputLocked = true;
	    backgroundImage = null;

	    if (boxImage == null) {
	    	boxImage = assetLoader.getImage("/biao.png");
	    }
	    System.gc();
	    
	    if (requiresBoxImage) {
	      initGame(requiresBoxImage, stage);
	    } else {
	      stateCounter = 0;
	      initGame(false, 0);
	    }
	    inputLocked = false;
	  }
}
