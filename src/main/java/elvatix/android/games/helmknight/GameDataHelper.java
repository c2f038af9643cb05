package elvatix.android.games.helmknight;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 
 * 		This class serves the purpose of managing data through persistence.
 * 		There are three such 'sectors' of memory, one for managing player data, a 
 * 		second for managing level data and a third for the settings.
 * 		Responsible for communication between the game layer and the internal storage files
 * 
 */
public class GameDataHelper 
{	
	/**
	 * Created lazily by getInstance(). After releaseInstance() the next instance holds no data
	 * until initialize() runs again.
	 */
	private static GameDataHelper instance = null;
	
	/**
	 * 			Used to identify first time running application
	 */
	private boolean firstGameRun;
	
	/**
	 *			Level data contains the total level data. This represents the file object
	 * 			which is written to whenever the data is committed
	 */
	private LevelData[] levelData;
	public static class LevelData
	{
		/**
		 * 	Whether the level has been unlocked or not
		 */
		public boolean unlocked; 		//a flag to indicate whether this level has been unlocked or not
		/**
		 * Whether the level has been completed
		 */
		public boolean completed; 		//completed will be true/false depending on whether it has been completed or not
	}
	
	/**
	 * 			File name for level data file storage on internal storage
	 */
	public static final String LEVEL_DATA_FILE = "level_data.dat";
	
	/**
	 * 			Player data represents data about game progress and unlocked items
	 */
	private PlayerData playerData;
	public static class PlayerData
	{
		public static final int SPELL_FIRE = 0;
		public static final int SPELL_SNOW = 1;
		public static final int SPELL_POISON = 2;
		
		/**
		 * Sets the length of spellUnlocked and how many booleans player_data.dat holds. The SPELL_
		 * constants index that array, so they must stay below this value. Changing it shifts the
		 * fields stored after the spells, so files written with another count read back
		 * misaligned.
		 */
		public static final int TOTAL_SPELLS = 3;
		
		/**
		 * 			The number of coins collected
		 */
		public int coinsCollected;
		
		/**
		 * 			The spells unlocked
		 */
		public boolean[] spellUnlocked;
		
		/**
		 * 			Maximum number of health points
		 */
		public int maxHitPoints;
		
		/**
		 * 			Maximum number of magic power points
		 */
		public int maxMagicPoints;
		
		/**
		 * 			Game has been completed flag
		 */
		public boolean gameComplete;
		
		public PlayerData()
		{
			spellUnlocked = new boolean[TOTAL_SPELLS];
		}
		
	}
	
	public static final String PLAYER_DATA_FILE = "player_data.dat";
	
	private SettingsData settingsData;
	public static class SettingsData
	{
		/**
		 * Length of settings and the number of ints in settings.dat. SETTINGS_CONTROL indexes the
		 * array and holds CONTROL_TOUCH or CONTROL_TILT.
		 */
		public static final int TOTAL_SETTINGS = 1;
		
		public static final int SETTINGS_CONTROL = 0;
		
		public static final int CONTROL_TOUCH = 0;
		public static final int CONTROL_TILT = 1;
		
		public int[] settings;
		
		public SettingsData()
		{
			settings = new int[TOTAL_SETTINGS];
		}
	}
	
	public static final String SETTINGS_DATA_FILE = "settings.dat";
	
	//--------------------------------constants---------------------------------------------------------------------
	
	public static final int COINS_COLLECTED_CAP = 9999;
	
	/**
	 * Derived from LEVEL_RAWS, which gives 15 here. Adding a raw resource raises it, and
	 * writeUpdatedLevelData() then extends an existing level file to match.
	 */
	public static final int TOTAL_LEVELS;
	//Level list
	public static final int[] LEVEL_RAWS;
	
	static
	{
		LEVEL_RAWS = new int[]{
					R.raw.one, 		R.raw.two, 			R.raw.three, 	R.raw.four, 
					R.raw.five, 	R.raw.six,			R.raw.seven, 	R.raw.eight, 
					R.raw.nine, 	R.raw.ten,			R.raw.eleven, 	R.raw.twelve, 
					R.raw.thirteen, R.raw.fourteen,		R.raw.fifteen};
		
		TOTAL_LEVELS = LEVEL_RAWS.length;
	}
	
	//--------------------------------Methods------------------------------------------------------------------------------
	
	private GameDataHelper()
	{
	}
	
	public static GameDataHelper getInstance()
	{
		if(instance == null)
			instance = new GameDataHelper();
		return instance;
	}
	
	/**
	 * The first-run write must come first so that each file exists before it is read back.
	 */
	public void initialize()
	{
		firstRunDataWrite();
		levelData = readLevelData();
		playerData = readPlayerData();
		settingsData = readSettingsData();
	}
	
	/**
	 * Changes stay in memory until commitLevelData(). The value of which is a zero-based level
	 * index.
	 */
	public void setLevelData(int which, boolean completed, boolean unlocked)
	{
		levelData[which].completed = completed;
		levelData[which].unlocked = unlocked;
	}
	
	public void setSettingsData(int which, int val)
	{
		settingsData.settings[which] = val;
	}
	
	/**
	 * 
	 * 		This method is used to change the score by a certain number of coins
	 * 		The result is capped at COINS_COLLECTED_CAP
	 * 		
	 * @param by - amount to change score by
	 */
	public void changeCoinsCollectedBy(int by)
	{
		// Only the upper bound is enforced: 9990 plus 20 gives 9999, while a negative amount can
		// take the total below zero.
		playerData.coinsCollected+=by;
		if(playerData.coinsCollected > COINS_COLLECTED_CAP)
			playerData.coinsCollected = COINS_COLLECTED_CAP;
	}
	
	public void setGameComplete(boolean bool)
	{
		playerData.gameComplete = bool;
	}
	
	public void setMaxHitPoints(int val)
	{
		playerData.maxHitPoints = val;
	}
	
	public void setMaxMagicPoints(int val)
	{
		playerData.maxMagicPoints = val;
	}
	
	public void unlockSpell(int which)
	{
		playerData.spellUnlocked[which] = true;
	}
	
	public void commitLevelData()
	{
		writeLevelData(levelData);
	}
	
	public void commitPlayerData()
	{
		writePlayerData(playerData);
	}
	
	public void commitSettingsData()
	{
		writeSettingsData(settingsData);
	}
	
	public PlayerData getPlayerData()
	{
		return playerData;
	}
	
	/**
	 * Returns the stored entry itself, so changes made through it are written by the next
	 * commitLevelData().
	 */
	public LevelData getLevelData(int which)
	{
		return levelData[which];
	}
	
	public SettingsData getSettingsData()
	{
		return settingsData;
	}
	
	/**
	 * Only the player and level files are removed; settings.dat is kept.
	 */
	public void deleteGameData()
	{
		ResourceManager resourceManager = ResourceManager.getInstance();
		resourceManager.deleteInternalFile(PLAYER_DATA_FILE);
		resourceManager.deleteInternalFile(LEVEL_DATA_FILE);
	}
	
	/**
	 * 		This is where the checking for all data and files happens to check whether the game
	 * 		is yet to be run for the first time on that device or not.
	 */
	public void firstRunDataWrite()
	{
		// firstGameRun ends up true if any of the three files is missing. Files that exist are
		// left as they are, apart from the level-count update.
		String[] files = ResourceManager.getInstance().getInternalFilesList();
		
		boolean levelDataWritten = false;
		boolean playerDataWritten = false;
		boolean settingsDataWritten = false;
		for(String fileName : files)
		{		
			if(!levelDataWritten && fileName.compareTo(LEVEL_DATA_FILE) == 0)
				levelDataWritten = true;
			if(!playerDataWritten && fileName.compareTo(PLAYER_DATA_FILE) == 0)
				playerDataWritten = true;
			if(!settingsDataWritten && fileName.compareTo(SETTINGS_DATA_FILE) == 0)
				settingsDataWritten = true;
				
		}
		
		if(!levelDataWritten)
		{
			writeNewLevelData();				//Never written
			firstGameRun = true;
		}
		else
		{
			writeUpdatedLevelData();			//This is to populate any new levels added to the level data of a running game
		}
		if(!playerDataWritten)
		{
			writeNewPlayerData();				//Never written
			firstGameRun = true;
		}
		else
		{
			writeUpdatedPlayerData();			//Populate any new fields added to the player data
		}
		
		if(!settingsDataWritten)
		{
			writeNewSettingsData();
			firstGameRun = true;
		}
		else
		{
			writeUpdatedSettingsData();
		}
	}
	
	private static void writeNewSettingsData()
	{
		SettingsData sd = new SettingsData();
		// A new install starts with touch controls.
		sd.settings[SettingsData.SETTINGS_CONTROL] = SettingsData.CONTROL_TOUCH;
		
		writeSettingsData(sd);
	}
	private static void writeUpdatedSettingsData()
	{
		//This needs a non-destructive modifier, not necessary here yet
	}
	
	public boolean isFirstRun()
	{
		return firstGameRun;
	}
	private static void writeNewPlayerData()
	{
		PlayerData pd = new PlayerData();
		pd.coinsCollected = 0;
		pd.maxHitPoints = 4;
		pd.maxMagicPoints = 4;
		pd.gameComplete = false;
		for(int i = 0; i < PlayerData.TOTAL_SPELLS; i++)
			pd.spellUnlocked[i] = false;
		writePlayerData(pd);
	}
	private static void writeUpdatedPlayerData()
	{
		//Method to modify as required
	}
	
	/**
	 * Only grows the file. Example: with 12 stored levels and TOTAL_LEVELS of 15, entries 0-11 are
	 * copied and 12-14 are added locked. Level 12 is unlocked if level 11 was completed. A file
	 * holding as many levels as TOTAL_LEVELS, or more, is not rewritten.
	 */
	private static void writeUpdatedLevelData()
	{
		LevelData[] lDataFile = readLevelData();
		int numLevels = lDataFile.length;
		if(numLevels < TOTAL_LEVELS)			//If # levels in game has increased now
		{
			LevelData[] newLevels = new LevelData[TOTAL_LEVELS];
			for(int i = 0; i < numLevels; i++)		//To ensure that already completed levels are not reset
			{
				newLevels[i] = new LevelData();
				newLevels[i].unlocked = lDataFile[i].unlocked;
				newLevels[i].completed = lDataFile[i].completed;
			}
			
			for(int i = numLevels; i < TOTAL_LEVELS; i++)	//Now for the updated level tags on storage
			{
				newLevels[i] = new LevelData();
				newLevels[i].unlocked = false;
				newLevels[i].completed = false;
			}
			
			if(numLevels > 0 && lDataFile[numLevels-1].completed)	//If the level right above is completed, then unlock this new level
			{
				newLevels[numLevels].unlocked = true;
			}
			
			writeLevelData(newLevels);
		}
	}
	/**
	 * Only level 0 starts unlocked; every level starts not completed.
	 */
	private static void writeNewLevelData()
	{
		LevelData[] levelDataFile = new LevelData[TOTAL_LEVELS];
		for(int i = 0; i < TOTAL_LEVELS; i++)
			levelDataFile[i] = new LevelData();
		
		//The first level MUST ALWAYS BE AVAILABLE
		levelDataFile[0].unlocked = true;
		levelDataFile[0].completed = false;
		for(int i = 1; i < TOTAL_LEVELS; i++)
		{//All levels have to start as false to ensure the integrity of the data otherwise all levels might be
			//available due to a corrupt saved data file.
			levelDataFile[i].unlocked = false;
			levelDataFile[i].completed = false;
		}
		writeLevelData(levelDataFile);
	}
	
	
	/**
	 * Layout is an int for coins, then TOTAL_SPELLS booleans, then ints for max hit points and max
	 * magic points, then a boolean for game complete. That is 16 bytes with three spells.
	 * readPlayerData() must read in the same order. MODE_PRIVATE replaces earlier content, and
	 * errors are only printed.
	 */
	private static void writePlayerData(PlayerData pData)
	{
		try 
		{
			FileOutputStream fos = ResourceManager.getInstance().getInternalOutputFile(PLAYER_DATA_FILE, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			
			dos.writeInt(pData.coinsCollected);
			for(int i = 0; i < PlayerData.TOTAL_SPELLS; i++)
				dos.writeBoolean(pData.spellUnlocked[i]);
			dos.writeInt(pData.maxHitPoints);
			dos.writeInt(pData.maxMagicPoints);
			dos.writeBoolean(pData.gameComplete);
			
			dos.close();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	/**
	 * Returns a new PlayerData even when reading fails. It keeps the fields read so far and leaves
	 * 0 or false for the rest.
	 */
	private static PlayerData readPlayerData()
	{
		PlayerData pData = null;
		try 
		{
			pData = new PlayerData();
			FileInputStream fis = ResourceManager.getInstance().getInternalInputFile(PLAYER_DATA_FILE);
			DataInputStream dis = new DataInputStream(fis);
			
			pData.coinsCollected = dis.readInt();
			for(int i = 0; i < PlayerData.TOTAL_SPELLS; i++)
				pData.spellUnlocked[i] = dis.readBoolean();
			pData.maxHitPoints = dis.readInt();
			pData.maxMagicPoints = dis.readInt();
			pData.gameComplete = dis.readBoolean();
			
			dis.close();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		return pData;
	}
	
	/**
	 * Layout is an int count, then an unlocked and a completed boolean per level. Fifteen levels
	 * take 4 + 30 = 34 bytes. The stored count lets readLevelData() size its array.
	 */
	private static void writeLevelData(LevelData[] levelDataFile)
	{
		try 
		{
			FileOutputStream fos = ResourceManager.getInstance().getInternalOutputFile(LEVEL_DATA_FILE, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			
			int numLevels = levelDataFile.length;
			LevelData lData;
			dos.writeInt(numLevels);		//Number of levels
			for(int i = 0; i < numLevels; i++)
			{
				lData = levelDataFile[i];
				dos.writeBoolean(lData.unlocked);
				dos.writeBoolean(lData.completed);
			}
			
			dos.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns null if the file cannot be opened. The array length follows the stored count, not
	 * TOTAL_LEVELS.
	 */
	private static LevelData[] readLevelData()
	{
		LevelData[] levelDataFile = null;
		try
		{
			FileInputStream fis = ResourceManager.getInstance().getInternalInputFile(LEVEL_DATA_FILE);
			DataInputStream dis = new DataInputStream(fis);
			
			int numLevels = dis.readInt();		//Number of levels
			levelDataFile = new LevelData[numLevels];
			for(int i = 0; i < numLevels; i++)
			{
				levelDataFile[i] = new LevelData();
				levelDataFile[i].unlocked = dis.readBoolean();
				levelDataFile[i].completed = dis.readBoolean();
			}
			
			dis.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return levelDataFile;
	}
	private static void writeSettingsData(SettingsData sets)
	{
		try
		{
			FileOutputStream fos = ResourceManager.getInstance().getInternalOutputFile(SETTINGS_DATA_FILE, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			
			for(int i = 0; i < SettingsData.TOTAL_SETTINGS; i++)
			 dos.writeInt(sets.settings[i]);
			
			dos.close();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the file cannot be opened, because the object is created only after
	 * opening succeeds. A short read leaves the remaining settings at 0.
	 */
	private static SettingsData readSettingsData()
	{
		SettingsData sets = null;
		try
		{
			FileInputStream fis = ResourceManager.getInstance().getInternalInputFile(SETTINGS_DATA_FILE);
			DataInputStream dis = new DataInputStream(fis);
			
			sets = new SettingsData();
			
			for(int i = 0; i < SettingsData.TOTAL_SETTINGS; i++)
			 sets.settings[i] = dis.readInt();
			
			dis.close();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sets;
	}
	
	public static void releaseInstance()
	{
		instance = null;
	}
}
