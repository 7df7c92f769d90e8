package unnamed;

import com.fenroto.client.CondorHeroMidlet;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** Main Game Class **/
public final class GameCanvas extends Canvas implements Runnable
{
	/* Game MIDlet */
	private static MIDlet midlet;
	public static boolean paused;
	
	public static Store mainDisplay;
	//Image decoded from the decrypted resource data
	private Image splash,
				icons[];
	//Decimal forms of the integers at the start of the decrypted data
	private static String 
		 checkStrings[];

	private int[] itemPrices;
	private int[] itemValues;
	public static short[][] itemStats;

	private static byte[] equipIndexes;
	static int itemCounts[];
	private static int displayQuantities[];
	
	public static byte[][] itemGrid;

	//Highest option index of each sprite type, -1 for none
	public static byte[] classIds;
		
	private static short[][] attributeTable;

	public static Vector partyList;
	/** Unit Handling **/
	private static Unit playerUnits[],enemyUnits[];
	
	//Set while a target is being picked
	public static boolean  inputLocked;
	
	public static boolean  battleActive;
	public static int battleTick;	
	public static String itemNameList[];
	
	private String[] checkMessage;
	private int currentMode;
	private Menu itemMenuList;
	private Menu skillMenu;	
	public static int fleeCount;
	private static byte[] data;
	//First byte expected in the encrypted data
	private byte magic = 2 ;
	private final byte sbox[] = new byte[256];
	// RC4 state indices
	private int lastFrameTime, loopCount;
	private int blockSize;
	private long endTime;
	private static long elapsedTime;
	
	private int hash0, hash1, hash2, hash3, hash4;
	private long byteCount; // bits
	private int bufferLength;
	private byte buffer[]; // 64 bytes
	private int words[]; // 80 32-bit words
	private static  String labels2[];
	private boolean isEnemyPhase;
	private boolean gameOver;
	public static byte screenState;	
	private int lastQueueIndex;
	//Action queue and the selected target
	private static int activeUnitIds[], activeUnit;
	private int currentMember;

	private static int initLevel;

	private static int checksum0 = -1867857405;
	private static long checksum7 = 1204128796  ;
	private static long checksum11 = -779149751;
	



	private static int getAttribute(int unitId, int attributeId)
	{
		if(unitId == -1)
		{
			return -1;
		}
		return attributeTable[unitId][attributeId];
	}
		public static int getTableValue(int rowId, int columnId)
	{
		return itemStats[rowId][columnId];
	}
	//Removes the target highlight from the selected unit, or from every unit when the option hits all of them
	private void resetSelection(boolean reset)
	{
		if(reset)
		{
			if(itemGrid[playerUnits[activeUnitIds[0]].spriteType][skillMenu.getCursor()] == 1)
			{
				for(int i = 0 ; i < playerUnits.length ; i ++)
				{
					playerUnits[i].hasShadow = false;
				}
				
			}
			else
			{
				playerUnits[activeUnit].hasShadow = false;
			}

		}
		else
		{
			if(isEnemyPhase)
			{
				for(int i = 0 ; i < enemyUnits.length ; i ++)
				{
					enemyUnits[i].hasShadow = false;
				}
			}
			else
			{
				 enemyUnits[activeUnit].hasShadow = false;
			}
		}		
		activeUnit = -1;
	}
	//Highlights the first living enemy when nothing is selected
	private static void selectFreeItem()
	{
		inputLocked = true;
		if(activeUnit == -1)
		{
			boolean flag = true;
			int j = 0;
			while(flag)
			{
				if(enemyUnits[j].dead == false)
				{
					enemyUnits[j].hasShadow = true;
					activeUnit = j;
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
	private void moveSelection(Unit[] unitList, int direction) 
	{
		if(activeUnit >= 0)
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
				unitList[activeUnit].hasShadow = false;
				boolean flag = true;
				while(flag)
				{
					if(activeUnit == 0)
					{
						activeUnit = 1;
					}
					else
					{
						if(activeUnit == 1)
						{
							activeUnit = 2;
						}
						else
						{
							if(activeUnit == 2)
							{
								activeUnit = 0;
							}
						}
					}
					if(activeUnit > unitList.length - 1)
					{
						activeUnit = 0;
					}
					if(unitList[activeUnit].dead == false || getAttribute(currentMode, 1) == 2)
					{
						unitList[activeUnit].hasShadow = true;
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
				unitList[activeUnit].hasShadow = false;
				flag = true;
				while(flag)
				{
					if(activeUnit == 0)
					{
						activeUnit = 2;
					}
					else
					{
						if(activeUnit == 1)
						{
							activeUnit = 0;
						}
						else
						{
							if(activeUnit == 2)
							{
								activeUnit = 1;
							}
						}
					}
					if(activeUnit > unitList.length - 1)
					{
						activeUnit = 1;
					}
					if(unitList[activeUnit].dead == false || getAttribute(currentMode, 1) == 2)
					{
						unitList[activeUnit].hasShadow = true;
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
		playerUnits[activeUnitIds[0]].hasShadow = false;
		
		for(int i = 0; i < lastQueueIndex; i ++)
		{
			activeUnitIds[i] = activeUnitIds[i + 1];
		}
	}
	/**
	 * Builds the option menu of a party member (state 0) or of a unit in battle
	 */
	private void showMenu(int currentMember, int state)
	{
		int maxIndex;
		String[] optionLabels;
		int partyMemberId = currentMember;
		
		if(state == 0)
		{
			maxIndex = ((Unit)partyList.elementAt(partyMemberId)).spriteType;
		}
		else
		{
			maxIndex = playerUnits[partyMemberId].spriteType;
		}
		optionLabels = null;
		int max = classIds[maxIndex];
		if(max >= 0)
		{
			optionLabels= new String[max + 1];
			for(int i = 0; i < max + 1; i++)
			{
				optionLabels[i] = labels2[itemGrid[maxIndex][i]];	
			}
		}
	
			if(state == 0)
			{
				skillMenu = new Menu(optionLabels, 20, 20, 4, 1, 100);
			}
			else
			{
				skillMenu = new Menu(optionLabels, 20, 50, 3, 1, 90);
			}
		skillMenu.centerHorizontally();
		screenState = 23;
		if(state == 0)
		{
			skillMenu.visible = false;
			skillMenu.centerHorizontally();
			this.currentMember = partyMemberId;
			screenState = 12;
		}
	}
	//Builds the menu of items in stock with their quantities
	private void buildSelectionMenu()
	{
		int y = 0;
		byte unitTable[] = null;
		getItemList();
		for(int i = 0;i < itemCounts.length;i++)
		{
			equipIndexes [i ] = -1 ;
			if ( displayQuantities [i ] > 0)
				equipIndexes [y++ ]=( byte )i ;
		}
		if(y > 0)
		{
			unitTable = new byte[y];
			for(int i= 0;i<y;i++)
				
			{
				unitTable[i] = equipIndexes[i];
			}
		}

		String selectedEquip[] = new String[unitTable.length];
		for(int i = 0 ; i < selectedEquip.length ; i++) {
			selectedEquip[i]= itemNameList[unitTable[i]] +  "×" + displayQuantities[unitTable[i]];
		}
		itemMenuList = new Menu(selectedEquip, 33 , 30, 3,  1, 110);
		screenState = 22;
	}
	private static Menu createMenu(String items[]) {
		Menu menu = new Menu(items, 8, 20, items.length, 1, 110);
		menu.centerVertically();
		menu.centerHorizontally();
		menu.thin = true;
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
		((CondorHeroMidlet) midlet).prepareGame();
		((CondorHeroMidlet) midlet).launchGame();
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
