/*
 * Runs the game as a MIDlet and holds its shared static state: player preferences, high scores,
 * sound players, level tables and font images. startApp shows the GameScreen canvas, then loads
 * every MIDI sound into a prefetched Player that playSound starts by index. Saved data lives in a
 * record store: record 1 holds preferences, records 2 to 6 each hold the four high scores, and
 * record 7 holds the score. loadRecord rebuilds the store through saveRecord when it has fewer
 * than six records. resetGameData fills the level tables that getLevelInfo, getHelpText and
 * getEnemyCount read, and drawText renders strings from bitmap font strips.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * The Runnable and CommandListener methods have empty bodies. The rest of the game reaches this
 * class through the static instance field and its static members.
 */
public class GameMain extends MIDlet implements CommandListener, Runnable {

    /**
     * Name of the record store that saveRecord and loadRecord open, creating it when it does not
     * exist.
     */
    private static String recordStoreName = "StegStore";

    public GameMain() 
    {
        // instance is assigned before the canvas is built; loadMidi and loadRecord reach the
        // MIDlet through it.
        instance = this;
        canvas = new GameScreen();
    }

     /**
      * After loadRecord runs this holds the first two characters of the Billing-Model application
      * property; until then it is empty.
      */
     public static String billingModel = "";
    
    GameScreen canvas;
    
    static GameMain instance;

    static HttpRequestThread requestThread;

    // players
    static Player currentPlayer;

    /**
     * firstRun, playerName, password, unlockLevel and soundOn form record 1, and saveRecord and
     * loadRecord write and read them in that order.
     */
    static boolean firstRun = true;
    
    static String playerName = "";
    static String password = "";
    static String mobileNumber = "";
    static int levelIndex = 0;
    
    static int creditAvailable = 0;
    
    static String messageText = "";
    static String messageTitle = "";
    
    
    static int stageRank = 0;
    static int overallRank = 0;
    
    static int bestScore = 0;
    
    /**
     * When false, playSound returns without touching any player.
     */
    static boolean soundOn = true;
    
    /**
     * The highest level number that isUnlocked accepts; loadRecord sets it to 20 for some billing
     * models before writing a fresh store.
     */
    public static byte unlockLevel = 0;
    /**
     * Stored alone in record 7; loadRecord also derives it from the Billing-Model property when it
     * rebuilds the store.
     */
    public static int score = 0;

    public static StringBuffer requestBuffer = new StringBuffer();


    /**
     * Records 2 to 6 share these four scores. Loading any of them overwrites the whole array, so
     * only one set is in memory at a time.
     */
    static int[] highScores = new int[4];

    
    /**
     * resetGameData sets this back to 0.
     */
    public static int loadedStage = 0;
    
    ////////////////////          maps and gfx
    
    static byte currentStage = 1;
    static byte levelsPerStage = 4;
    
    /**
     * These tables stay null until resetGameData assigns them, and the getters below index them
     * without checks.
     */
    static byte[][] tileMap = null;
    static int[][] levelInfo = null;
    static int[][] pickupData = null;  
    static int[][] enemyData =  null;
    static String[][] helpTexts = null;
    
    /**
     * A cache of up to five font strips, filled lazily by drawText, one slot per font type.
     */
    static Image[] fontImages = null;
    static Image weaponItemImage = null;
    static Image bulletImage = null;
    static Image enemy3Image = null;
    static Image enemy45Image = null;

    ////////////////////          stage data
    
    static byte[] weaponData = null;
    static byte[] enemy3Data = null;
    static byte[] bossData = null;
    
    ///////

    
    static byte currentSound = 0;
    
    
    /**
     * This order fixes the sound ids passed to playSound: id 0 plays /die4.mid and id 10 plays
     * /Gameover.mid.
     */
    static String[] soundNames =
    {
        "die4",

        "EnemyHit",

        "GrappleFired",
        "itemRing",
        "LvlStart",
        "item1UP",

        "gotHit",
        "LevelComplete",
        "OPENING",
        "ENEMYDIE",
        "Gameover"
    };
    
    
    /**
     * Holds one player per name at the same index; the slots stay null until loadAllSounds runs.
     */
    static Player[] soundPlayers = new Player[ soundNames.length  ];
    
    
    static boolean extraLives = false;
    
    
      static boolean doubleDamage = false;
    static boolean fullHealthBar = false;
   
    static boolean invincible = false;
    
    public final void run() 
    {

    }
    
    protected final void startApp() 
    {
       
        
        // The canvas is shown before the sounds load. startApp can run again after a pause, which
        // closes every sound and loads it again.
        Display.getDisplay( this ).setCurrent( canvas );

        try 
        {
            loadAllSounds();
        } catch( IOException ex ) {
            ex.printStackTrace();
        } catch( MediaException ex ) {
            ex.printStackTrace();
        }
    }
    
    // =========================================================================
    
    
    static final Player loadMidi( String name ) throws IOException, MediaException
    {
        // Resources are read from the JAR root as the name plus .mid, so "die4" becomes /die4.mid.
        InputStream is = instance.getClass().getResourceAsStream( "/" + name + ".mid" );
        Player player = Manager.createPlayer( is, "audio/midi" );

        // A loop count of 1 plays the tune once per start. Prefetching here readies the player, so
        // playSound does not have to load it first.
        player.setLoopCount( 1 );
        player.prefetch();
        
        
        return player;
    }
    
    
    
      
    
    static final void loadAllSounds() throws IOException, MediaException
    {
        // Each existing player is closed before it is replaced, which releases it when startApp
        // runs again. If a load throws, the loop stops: that slot keeps its closed player and
        // later slots are left untouched.
        for ( int i = 0; i < soundPlayers.length; i++ )
        {
            if ( soundPlayers[ i ] != null )
                soundPlayers[ i ].close();
            soundPlayers[ i ] = loadMidi( soundNames[ i ] );
        }
        
    }
    

    /**
     * Starts the prefetched player at index id and records it in currentPlayer and currentSound.
     * id must be 0 to 10. A MediaException is ignored, so the game goes on without that sound.
     */
    static final void playSound( byte id )
    {
        if (soundOn) 
        {

            currentPlayer = soundPlayers[ id ];
            currentSound=id;
             
            
            try {
                // Calling prefetch before start readies the player again if it has dropped back to
                // an earlier state.
                currentPlayer.prefetch();
                  currentPlayer.start();
            } catch (MediaException mediaException) {
                
            }
            
          
        }
    }
    
    // =========================================================================
    
    protected final void pauseApp() 
    {      
    }
    
    protected final void destroyApp( boolean unconditional )
    {
    }
    
    
    
    // =========================================================================
    
    public final void commandAction( Command c, Displayable d ) 
    {
    }
    
    
    /**
     * Serialises the part of the static state that belongs to record index and writes it to that
     * record. Returns false when the store is full or any step throws, and true otherwise. The
     * store is closed in every case.
     */
    public final boolean saveRecord( int index )
    {
       
        
        
        // rs stays null if opening fails, and the finally block checks for that before closing.
        RecordStore rs = null;
        try 
        {   
            // Open (and, if necessary, create) the record store
            rs = RecordStore.openRecordStore( recordStoreName, true );
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream( os );
            
            // An index outside 1 to 7 writes nothing, so that record becomes empty.
            switch( index )
            {
                // save preferences
                case 1:
                    dOut.writeBoolean( firstRun );
                    dOut.writeUTF( playerName );
                    dOut.writeUTF( password );
                    dOut.writeByte(unlockLevel);
                    dOut.writeBoolean( soundOn );
                    break;
                                      
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    
                    // Cases 2 to 6 write the same four ints, so these records differ only in when
                    // they were last saved.
                    for( int i=0; i<highScores.length; ++i )
                    {
                        dOut.writeInt( highScores[i] );
                    }
                    break;
                    
                    case 7:
                        dOut.writeInt( score );
                break;

            }

            // Flushing before toByteArray puts every buffered byte into the array.
            dOut.flush();
            byte[] bytes = os.toByteArray();
            try
            {
                try
                {
                    // addRecord takes the next free id rather than index. The fresh store keeps
                    // ids 1 to 7 only because loadRecord saves them in ascending order into an
                    // empty store, whose first id is 1.
                    rs.setRecord( index, bytes, 0, bytes.length );
                } catch( InvalidRecordIDException e ) {
                    rs.addRecord( bytes, 0, bytes.length );
                }
            } catch( RecordStoreFullException e ) {
                return false;
            }

            dOut.close();
            os.close();
        } catch( Exception e )
        {
            return false;
        } finally {
            try 
            {
            // clean up and close record store
                if( rs != null )
                    rs.closeRecordStore();
                
            } catch( Exception e ) {}
        }
        
        return true;
    }

// =========================================================================
    
    public final void loadRecord( int index )
    {
        // Reads record index back into the matching statics, in the same field order that
        // saveRecord writes. Errors are printed, and any fields read before the failure keep their
        // new values.
        RecordStore rs = null;
        try
        {
            // Opening with create set to true means a missing store appears with zero records and
            // goes through the rebuild below.
            rs = RecordStore.openRecordStore( recordStoreName, true );
            
            //Delete and create new record store if no of records less def.
            if( rs.getNumRecords() < 6 ) 
            {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore( recordStoreName );
                
                // The Billing-Model property is split in two: its first two characters give the
                // billing model and the rest is parsed as a number.
                billingModel = ((GameMain)instance).getAppProperty("Billing-Model");
                billingModel = billingModel.substring(0,2);
                
                String scorelimit = ((GameMain)instance).getAppProperty("Billing-Model");
                scorelimit = scorelimit.substring(2);
                
                
                // The digits after the first two become the starting score: subtract 0x3B82, shift
                // left by one to double, then divide by 8372 with integer division. A tail equal
                // to 0x3B82 gives 0. A tail that is not numeric throws NumberFormatException and
                // ends the load.
                score = Integer.parseInt(scorelimit);
                score = (score - 0x3B82) << 1;
                score = score / 8372;
                            
                
                
               // Only models starting with L1, S1 or U1 raise unlockLevel to 20 before it is
               // saved; any other model keeps the value already in memory.
               if ( billingModel.startsWith("L1")||billingModel.startsWith("S1")||billingModel.startsWith("U1") )
                    unlockLevel = 20;
               
                
							
                // Writes records 1 to 7 in order from the current statics, so each new record's id
                // matches its index.
                for( int i = 1; i < 8; i++ )
                    saveRecord( i );
                
                // Reopened because the store was closed and deleted above; the read below uses the
                // rebuilt store.
                rs = RecordStore.openRecordStore( recordStoreName, true );				
            }
            else  billingModel = ((GameMain)instance).getAppProperty("Billing-Model");
            // On the rebuild path billingModel is already two characters long, so this leaves it
            // unchanged.
            billingModel = billingModel.substring(0,2);
            

            // getRecord throws for an id that is not in the store, and the catch below only prints
            // it.
            ByteArrayInputStream iStream = new ByteArrayInputStream( rs.getRecord( index ) );
            DataInputStream dStream = new DataInputStream( iStream );
            
            
            
           
            switch( index )
            {

                case 1:
                    // Fields are read in the order saveRecord wrote them; changing either order
                    // makes stored records read wrongly.
                    firstRun = dStream.readBoolean();
                    playerName = dStream.readUTF();
                    password = dStream.readUTF();
                    unlockLevel = dStream.readByte();
                    soundOn =dStream.readBoolean();
                    break;
                    
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    
                    // Reads exactly four ints, matching the four that saveRecord writes.
                    for( int i=0; i<highScores.length; ++i )
                    {
                        highScores[i] = dStream.readInt();
                    }
                    
                    break;
                    
                    case 7:
                    score  =dStream.readInt();
                    break;
            }
                    
            dStream.close();
            iStream.close();
            rs.closeRecordStore();

        } catch( Exception e )
        {
            e.printStackTrace();
            // A failed load still closes the store it opened.
            try
            {
                if( rs != null )
                    rs.closeRecordStore();
            } catch( Exception ex ) {}
        }
    }
    
    
    // =========================================================================
    
    
    public final int getHighScore( int index )
    {
        // Loading record index replaces highScores, then the largest entry is returned: {120, 0,
        // 340, 90} gives 340. If every entry is 0 or negative, the result is 0.
        loadRecord( index );
        
        int best = 0;
        
        for( int i=0; i<highScores.length; ++i)
        {
            if( highScores[i] > best )
            {
                best = highScores[i];
            }
        }
        
        return best;
    }

    // =========================================================================
    
   
    public final void quitGame()
    {
        // Preferences in record 1 are saved before the MIDlet tells the platform it has finished.
        saveRecord( 1 );
        notifyDestroyed();
    }
    
    // =========================================================================
    

    public final void setScreen( Displayable d )
    {
        
        // Shows d on this MIDlet's display in place of whatever was current.
        Display.getDisplay( this ).setCurrent( d );
    }
    
    // =========================================================================
   
    public static final int[] getLevelInfo( int id )
    {
        // id indexes the rows set by resetGameData; levelInfo has rows 0 to 3.
        return levelInfo[ id ];
    }
    
    public static final String[] getHelpText( int id )
    {
        // Only row 0 holds texts; rows 1 to 4 are empty arrays.
        return helpTexts[ id ];
    }
    
    public static final int getEnemyCount()
    {
        // Only the outer table is checked for being non-empty; the row for
        // GameScreen.selectedLevel is then walked group by group.
        if( enemyData.length > 0 )
        {
            // For level 0 the walk reads 6 at index 0 and jumps to 13, reads 3 and jumps to 20,
            // then steps over the trailing zeros one at a time, giving 9. An empty row gives 0.
            int count = 0;
            
            // each group is a count followed by that many coordinate pairs
            for( int n=0; n < enemyData[ GameScreen.selectedLevel ].length; n += enemyData[ GameScreen.selectedLevel ][ n ] * 2 + 1 )
            {
                count += enemyData[ GameScreen.selectedLevel ][n];
            }
            
            return count;
        }
        
        return 0;
    }
    
    /**
     * Drops the loaded stage data and rebuilds every level table as a new array on each call. The
     * tables are built in locals that shadow the statics and are published together at the end, so
     * tileMap and levelInfo stay null in between.
     */
    public static final void resetGameData()
    {
        enemy3Data = null;
        weaponData = null;
        bossData = null;
        
        loadedStage = 0;
        
        tileMap = null;
        levelInfo = null;
        
        
         // Four rows, the same count as levelInfo.
         byte[][] tileMap = new byte[][]{
{23, 20, 24, 0, 29, 30, 0, 0, 6, 0, 0, 17, 20, 23, 0, 0, 0, 18, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
0, 0, 0, 0, 40, 40, 40, 0, 0, 18, 24, 0, 0, 0, 0, 0, 0, 0, 29, 30, 26, 0, 0, 6, 0, 18, 24, 24, 0, 0, 0,
0, 0, 0, 0, 19, 16, 22, 37, 27, 28, 0, 0, 9, 0, 0, 19, 19, 22, 0, 0, 18, 17, 23, 0, 0, 0, 0, 0, 0, 0, 0,
0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 17, 23, 24, 0, 0, 0, 0, 0, 0, 27, 27, 28, 0, 0, 8, 0, 17, 22, 22, 0, 0,
0, 0, 0, 0, 0, 10, 14, 14, 14, 14, 10, 0, 0, 8, 0, 0, 10, 14, 10, 0, 0, 10, 14, 10, 0, 0, 24, 0, 24, 0,
0, 0, 0, 18, 18, 37, 21, 0, 0, 0, 0, 0, 21, 16, 16, 23, 0, 0, 0, 0, 0, 0, 10, 14, 10, 0, 0, 9, 0, 10,
14, 10, 0, 0, 0, 0, 0, 18, 24, 32, 33, 34, 31, 15, 15, 0, 0, 9, 0, 0, 32, 15, 15, 0, 0, 15, 15, 32, 0,
0, 10, 0, 23, 0, 0, 0, 0, 17, 10, 14, 11, 0, 0, 0, 0, 0, 12, 14, 13, 10, 0, 0, 0, 0, 0, 0, 15, 7, 34, 0,
18, 8, 0, 32, 15, 15, 0, 0, 18, 21, 24, 17, 23, 0, 0, 0, 0, 0, 18, 21, 24, 8, 0, 0, 0, 18, 21, 0, 18,
24, 0, 0, 0, 0, 15, 0, 19, 0, 0, 0, 0, 10, 3, 6, 6, 0, 0, 0, 0, 0, 6, 7, 6, 34, 0, 0, 0, 0, 0, 0, 0, 8,
0, 0, 17, 9, 0, 0, 0, 0, 0, 18, 17, 20, 10, 14, 10, 0, 0, 0, 24, 18, 17, 20, 23, 9, 0, 0, 0, 17, 20, 24,
17, 23, 0, 0, 0, 0, 18, 24, 10, 0, 0, 0, 0, 15, 8, 8, 9, 0, 0, 0, 0, 0, 9, 31, 31, 0, 18, 0, 18, 0, 18,
0, 41, 9, 0, 0, 10, 8, 0, 0, 0, 0, 0, 17, 10, 10, 3, 6, 6, 0, 0, 0, 10, 14, 14, 14, 10, 8, 0, 0, 0, 10,
14, 14, 14, 10, 0, 0, 0, 0, 17, 23, 15, 0, 24, 0, 24, 0, 8, 9, 8, 38, 38, 38, 38, 38, 9, 20, 24, 24, 17,
0, 17, 24, 17, 24, 41, 8, 0, 0, 33, 9, 0, 0, 0, 36, 18, 10, 3, 6, 4, 8, 8, 0, 0, 0, 15, 15, 32, 31, 33,
34, 0, 0, 0, 32, 15, 15, 33, 34, 0, 0, 0, 0, 17, 23, 21, 21, 23, 21, 23, 41, 9, 9, 8, 39, 39, 39, 39,
39, 4, 10, 13, 10, 19, 37, 19, 22, 19, 19, 10, 9, 0, 0, 0, 8, 0, 0, 0, 10, 10, 6, 4, 8, 4, 9, 9, 0, 0,
0, 18, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 24, 24, 0, 0, 0, 0, 17, 19, 20, 20, 19, 20, 23, 41, 8, 9, 8,
39, 39, 39, 39, 39, 9, 7, 7, 6, 10, 14, 14, 13, 14, 10, 3, 9, 21, 0, 0, 32, 18, 21, 24, 15, 15, 31, 33,
34, 32, 33, 8, 0, 29, 30, 17, 23, 18, 24, 18, 24, 41, 24, 0, 0, 37, 17, 23, 10, 0, 0, 0, 0, 10, 14, 14,
14, 10, 19, 22, 10, 8, 8, 8, 39, 39, 39, 39, 39, 8, 8, 8, 8, 7, 6, 7, 7, 7, 6, 8, 8, 10, 0, 0, 0, 17,
20, 23, 21, 24, 24, 18, 21, 24, 18, 9, 18, 27, 28, 16, 22, 17, 23, 16, 23, 41, 10, 0, 0, 10, 14, 10, 3,
38, 38, 38, 38, 6, 6, 6, 6, 6, 10, 10, 3, 9, 8, 9, 39, 39, 39, 39, 39, 9, 9, 9, 8, 8, 8, 8, 9, 8, 8, 9,
9, 34, 0, 0, 18, 16, 16, 19, 20, 23, 22, 17, 20, 23, 17, 8, 10, 14, 14, 14, 14, 14, 14, 14, 14, 10, 3,
38, 38, 6, 6, 6, 8, 39, 39, 39, 39, 8, 9, 8, 9, 8, 6, 6, 4, 9, 9, 8, 39, 39, 39, 39, 39, 8, 9, 8, 8, 9,
8, 8, 8, 8, 9, 4, 8, 0, 0, 0, 10, 14, 14, 14, 14, 14, 14, 14, 14, 14, 10, 9, 7, 6, 7, 7, 6, 7, 6, 6, 7,
6, 8, 39, 39, 2, 1, 2, 1, 39, 39, 39, 39, 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 39, 39, 39, 39, 39, 2, 1, 2,
1, 2, 1, 2, 2, 1, 2, 1, 2, 38, 38, 38, 6, 6, 7, 6, 6, 7, 7, 7, 6, 6, 7, 9},

{9, 18, 24, 18, 21, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 9, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
0, 0, 29, 30, 0, 0, 0, 18, 21, 21, 7, 7, 6, 6, 7, 0, 0, 0, 0, 0, 18, 21, 23, 21, 0, 18, 21, 24, 0, 0, 7,
8, 10, 10, 17, 20, 23, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 40, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0,
0, 0, 0, 27, 28, 0, 0, 0, 10, 20, 20, 8, 4, 9, 9, 34, 0, 0, 0, 0, 0, 17, 20, 19, 20, 24, 17, 20, 23, 0,
0, 8, 8, 7, 6, 10, 14, 10, 23, 21, 24, 24, 24, 0, 0, 0, 0, 0, 18, 21, 24, 0, 0, 0, 0, 0, 18, 24, 0, 0,
0, 0, 0, 0, 0, 0, 18, 10, 10, 24, 0, 0, 15, 10, 10, 9, 8, 8, 34, 18, 24, 18, 24, 21, 41, 10, 14, 14, 14,
14, 14, 14, 10, 0, 0, 9, 4, 8, 9, 7, 6, 7, 10, 14, 10, 22, 23, 0, 0, 0, 0, 0, 17, 20, 23, 0, 0, 0, 0, 0,
17, 23, 24, 0, 0, 0, 0, 0, 0, 0, 10, 3, 7, 10, 0, 0, 0, 7, 6, 8, 4, 34, 0, 17, 23, 17, 23, 10, 10, 3, 6,
7, 34, 15, 15, 15, 15, 0, 0, 8, 9, 9, 4, 9, 8, 8, 6, 6, 7, 10, 10, 0, 0, 0, 0, 0, 10, 13, 11, 0, 0, 0,
0, 18, 12, 14, 10, 0, 0, 0, 0, 0, 0, 0, 15, 9, 9, 15, 0, 0, 18, 8, 8, 9, 34, 0, 0, 16, 19, 10, 10, 3, 6,
34, 32, 31, 24, 0, 18, 24, 18, 21, 21, 9, 8, 8, 9, 8, 9, 4, 8, 8, 8, 6, 7, 0, 0, 0, 0, 0, 15, 15, 32, 0,
0, 0, 0, 17, 6, 15, 15, 0, 0, 0, 0, 0, 0, 0, 18, 4, 8, 24, 0, 0, 10, 8, 4, 8, 0, 0, 0, 10, 10, 7, 6, 8,
34, 0, 24, 41, 23, 18, 17, 23, 17, 20, 20, 4, 8, 4, 9, 8, 8, 8, 8, 34, 31, 32, 40, 18, 24, 0, 0, 18, 21,
24, 0, 0, 0, 0, 0, 10, 8, 18, 21, 24, 18, 24, 0, 0, 0, 0, 17, 9, 9, 23, 0, 0, 15, 9, 8, 34, 18, 24, 0,
15, 15, 9, 34, 32, 0, 0, 23, 41, 22, 10, 14, 14, 10, 19, 19, 9, 9, 8, 8, 34, 31, 32, 40, 18, 18, 21, 24,
17, 23, 0, 0, 17, 20, 23, 0, 0, 0, 0, 0, 6, 34, 17, 20, 23, 17, 23, 24, 0, 0, 0, 10, 8, 4, 22, 0, 0, 0,
32, 31, 24, 17, 23, 0, 18, 21, 4, 0, 0, 0, 0, 10, 14, 10, 3, 6, 7, 6, 10, 10, 8, 8, 34, 31, 18, 24, 18,
23, 17, 17, 20, 22, 16, 22, 0, 0, 19, 19, 19, 0, 0, 0, 0, 0, 9, 24, 16, 19, 19, 19, 19, 23, 18, 0, 0,
15, 9, 8, 10, 0, 0, 0, 0, 18, 23, 17, 23, 0, 17, 20, 8, 0, 0, 0, 0, 15, 15, 15, 33, 34, 40, 32, 31, 33,
34, 8, 18, 24, 17, 23, 17, 22, 16, 10, 14, 14, 14, 10, 0, 0, 10, 13, 10, 0, 0, 0, 0, 0, 4, 14, 13, 14,
14, 14, 10, 22, 17, 21, 21, 24, 8, 8, 15, 0, 0, 0, 18, 17, 19, 17, 23, 0, 17, 19, 9, 0, 0, 18, 21, 21,
24, 18, 0, 0, 18, 21, 24, 18, 24, 9, 17, 22, 17, 22, 10, 14, 10, 3, 7, 6, 7, 7, 38, 38, 7, 6, 7, 38, 38,
38, 38, 38, 9, 7, 7, 7, 7, 7, 7, 10, 17, 20, 20, 22, 9, 9, 0, 0, 0, 0, 10, 14, 10, 19, 22, 29, 10, 10,
9, 0, 0, 17, 20, 20, 23, 17, 24, 36, 17, 20, 23, 17, 23, 9, 10, 13, 14, 10, 3, 7, 7, 9, 8, 9, 4, 9, 39,
39, 9, 8, 9, 39, 39, 39, 39, 39, 8, 4, 8, 9, 9, 4, 9, 7, 10, 14, 13, 10, 4, 8, 38, 38, 38, 38, 7, 6, 7,
10, 14, 10, 3, 6, 4, 0, 0, 10, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 10, 8, 7, 6, 7, 7, 8, 9, 4, 9, 8,
8, 9, 9, 39, 39, 1, 2, 1, 39, 39, 39, 39, 39, 1, 2, 1, 2, 2, 1, 2, 1, 7, 7, 7, 7, 9, 9, 39, 39, 39, 39,
8, 9, 8, 7, 6, 7, 4, 9, 8, 38, 38, 6, 7, 6, 6, 7, 7, 6, 7, 6, 7, 6, 7},

{0, 17, 20, 23, 18, 21, 29, 30, 26, 21, 24, 18, 21, 24, 18, 24, 18, 21, 21, 24, 23, 0, 0, 0, 0, 7, 18,
16, 19, 22, 17, 20, 27, 27, 28, 20, 23, 17, 20, 23, 17, 23, 17, 20, 20, 23, 19, 24, 0, 0, 0, 8, 10, 14,
14, 14, 13, 14, 14, 14, 13, 14, 14, 14, 14, 14, 14, 14, 14, 14, 13, 14, 14, 10, 0, 0, 0, 9, 7, 34, 32,
40, 31, 32, 33, 34, 32, 31, 32, 31, 33, 34, 32, 40, 31, 32, 15, 15, 15, 15, 0, 0, 0, 8, 9, 29, 30, 26,
0, 24, 0, 0, 0, 18, 24, 24, 18, 24, 0, 0, 41, 21, 29, 30, 21, 24, 18, 24, 24, 9, 4, 27, 27, 28, 20, 23,
0, 0, 18, 17, 23, 23, 17, 23, 0, 0, 41, 20, 27, 28, 20, 23, 17, 19, 23, 9, 9, 10, 14, 14, 14, 10, 0, 0,
10, 14, 13, 14, 14, 10, 0, 0, 10, 14, 14, 14, 14, 13, 14, 14, 10, 8, 8, 34, 32, 31, 33, 7, 0, 0, 15, 7,
34, 31, 15, 15, 0, 0, 7, 34, 32, 31, 32, 31, 40, 31, 33, 9, 8, 21, 0, 0, 18, 4, 0, 0, 18, 4, 17, 20, 20,
23, 0, 0, 8, 18, 18, 24, 18, 24, 0, 0, 0, 8, 9, 10, 0, 0, 10, 9, 0, 0, 17, 9, 16, 16, 19, 19, 0, 0, 9,
17, 16, 23, 17, 23, 0, 0, 0, 9, 4, 15, 0, 0, 15, 8, 0, 0, 10, 8, 10, 14, 13, 10, 18, 24, 8, 10, 14, 14,
14, 10, 0, 0, 0, 8, 9, 18, 24, 0, 0, 32, 0, 0, 15, 9, 34, 31, 15, 15, 17, 23, 40, 31, 33, 34, 15, 15,
24, 18, 24, 8, 8, 17, 23, 0, 0, 41, 0, 18, 21, 8, 24, 18, 24, 0, 17, 23, 18, 18, 0, 18, 21, 21, 23, 17,
23, 9, 9, 17, 22, 0, 0, 41, 18, 17, 20, 9, 23, 17, 23, 18, 19, 22, 17, 17, 18, 17, 20, 20, 23, 16, 22,
9, 4, 10, 10, 0, 0, 10, 13, 14, 10, 4, 10, 14, 14, 14, 14, 13, 14, 14, 14, 14, 14, 13, 14, 14, 10, 8, 8,
15, 15, 0, 0, 15, 15, 15, 32, 40, 31, 32, 40, 32, 31, 31, 33, 34, 31, 32, 40, 31, 32, 31, 33, 4, 8, 20,
24, 18, 20, 24, 0, 0, 0, 18, 24, 18, 20, 41, 0, 0, 21, 18, 17, 20, 20, 23, 24, 18, 21, 9, 4, 10, 14, 13,
14, 10, 0, 0, 0, 10, 14, 13, 14, 10, 0, 0, 10, 14, 14, 14, 13, 14, 14, 14, 10, 8, 8, 15, 15, 15, 15, 15,
18, 24, 0, 15, 15, 7, 15, 15, 0, 24, 15, 15, 32, 31, 32, 31, 40, 32, 31, 40, 4, 24, 18, 24, 0, 24, 17,
23, 18, 24, 18, 9, 18, 24, 0, 23, 18, 24, 18, 24, 24, 24, 18, 18, 24, 18, 9, 23, 16, 23, 18, 23, 19, 22,
17, 23, 17, 4, 17, 23, 36, 19, 16, 22, 17, 22, 23, 23, 16, 16, 23, 17, 8, 10, 14, 14, 14, 14, 13, 14,
14, 14, 10, 8, 10, 14, 13, 14, 14, 14, 13, 14, 14, 14, 13, 14, 14, 10, 9, 7, 6, 7, 6, 7, 7, 7, 7, 6, 7,
9, 7, 6, 7, 6, 7, 7, 7, 6, 6, 7, 7, 7, 7, 6},

{0, 0, 0, 21, 21, 0, 0, 0, 0, 0, 0, 0, 21, 21, 0, 0, 0, 0, 0, 21, 21, 0, 0, 0, 0, 0, 0, 10, 10, 0, 0, 0,
0, 0, 0, 0, 10, 10, 0, 0, 0, 0, 0, 10, 10, 0, 0, 0, 0, 0, 0, 15, 15, 0, 0, 0, 0, 0, 0, 0, 15, 15, 0, 0,
0, 0, 0, 15, 15, 0, 0, 0, 0, 0, 18, 21, 24, 18, 24, 18, 21, 21, 24, 0, 0, 21, 24, 18, 21, 24, 18, 21,
21, 24, 0, 0, 0, 0, 17, 20, 23, 17, 23, 17, 20, 20, 23, 18, 18, 20, 23, 17, 20, 23, 17, 20, 20, 23, 0,
0, 0, 0, 16, 19, 22, 16, 22, 16, 19, 19, 22, 16, 19, 19, 22, 16, 19, 22, 16, 19, 19, 22, 0, 0, 0, 0, 10,
14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 10, 0, 0, 0, 0, 15, 15, 40, 31,
32, 40, 31, 15, 15, 40, 32, 32, 40, 15, 15, 40, 31, 33, 34, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, 24, 18, 24, 0, 0,
0, 0, 0, 0, 18, 24, 0, 0, 0, 0, 0, 18, 0, 18, 24, 24, 0, 0, 17, 23, 17, 23, 24, 0, 0, 18, 21, 24, 17,
23, 18, 24, 0, 0, 0, 17, 24, 17, 22, 23, 0, 0, 17, 19, 17, 23, 23, 0, 0, 17, 20, 23, 16, 23, 16, 23, 24,
0, 0, 17, 23, 10, 10, 22, 0, 0, 16, 10, 10, 22, 22, 0, 0, 16, 19, 22, 10, 14, 14, 14, 10, 0, 0, 10, 10,
3, 7, 10, 0, 0, 10, 3, 7, 10, 10, 0, 0, 10, 14, 10, 7, 6, 7, 6, 7, 38, 38, 7, 7, 6, 7, 6, 38, 38, 6, 7,
6, 7, 6, 38, 38, 6, 7, 6, 2, 1, 2, 1, 2, 39, 39, 2, 1, 2, 2, 1, 39, 39, 1, 2, 1, 2, 1, 39, 39, 1, 2, 2}
        
        }; 

        
         // Each row holds eight ints; 0xFFFFFFFF is -1 as an int.
         int[][] levelInfo = new int[][]{
        
         {64, 13, 0, 0, 0xFFFFFFFF,  0xFFFFFFFF,  0xFFFFFFFF, 1 },
         
         {64, 13, 3, 0, 0xFFFFFFFF,  0xFFFFFFFF,  0xFFFFFFFF, 2 },
         
        {26, 23, 0, 0, 0xFFFFFFFF,  0xFFFFFFFF,  0xFFFFFFFF , 3},
        
        {24, 16, 0, 11, 0xFFFFFFFF,  0xFFFFFFFF,  0xFFFFFFFF , 0xFFFFFFFF},
        
        };
        
        
         // pickupData and enemyData each have five rows, and the last row of each is empty.
         int[][] pickupData = new int[][] 
         {
            { 3, 21 , 8, 30 , 2, 49, 8, 0, 19, 5,	1, 6, 5,2,10, 6,10, 12,	1, 14, 5, 16, 8, 21, 2, 23, 4,	38, 6, 39, 6, 48, 1, 51, 4, 54, 10, 57, 6, 57, 10, 59, 4, 60, 10, 61, 3, 0, 1, 44
            ,7},
			
            { 5, 6, 9, 17, 3, 41, 1, 50, 3, 57, 5, 1, 42, 1, 23, 4,	1, 7, 2,10, 3,10, 8,25, 3,25, 8,28, 8,35, 1,36, 1,40, 4,	
            37, 7, 42, 9, 47, 9, 48, 4, 52, 2, 54, 1, 57, 1, 60, 1, 60, 5,	53, 10, 56, 10, 59, 10,62, 10, 1, 2, 10, 1, 16, 8 },
            
            { 6, 9, 5, 19, 5, 4, 8, 23, 13, 23, 16, 9, 20, 1, 1, 8, 30, 4, 1, 8, 1, 12, 1, 16, 1, 20, 1, 22, 5, 12,
            5, 4, 5, 2, 5, 10, 9, 12, 9, 19, 9, 20, 13, 17, 13, 14, 13, 11, 13, 7, 13, 2, 13, 2, 16, 4, 16, 10, 16,
            12, 16, 17, 16, 20, 16, 2, 20, 6, 20, 14, 20, 17, 20, 20, 20, 23, 20, 1, 17, 9, 2, 18, 1, 19, 13 },
			
        { 0, 0, 0, 0, 0},
        
        {}
         };
        
         int[][] enemyData = new int[][] 
        {
            { 6, 4, 4, 7, 9, 17, 0, 23, 7, 55, 9, 60, 9, 3, 12, 5, 40, 2, 54, 1, 0, 0, 0 },
            
            { 3, 24, 7, 27, 7, 45, 9, 7, 1, 10, 17, 8, 18, 3, 26, 3, 43, 9, 54, 6, 58, 5, 6, 11, 7, 33, 9, 56, 0, 59,
            0, 55, 9, 61, 9, 0, 0 },
            
            { 2, 10, 0, 14, 0, 9, 4, 8, 11, 9, 18, 9, 1, 16, 11, 16, 18, 16, 23, 16, 3, 20, 10, 20, 12, 18, 0, 3, 4,
            10, 4, 17, 4, 21, 4, 15, 12, 19, 12, 23, 12, 6, 19, 14, 19, 19, 19, 23, 19, 0, 0 },
            
            { 0, 0, 0, 0, 12, 5, 7, 6, 7, 7, 7, 8, 7, 11, 7, 12, 7, 13, 7, 14, 7, 17, 7, 18, 7, 19, 7, 20, 7 },
            
            { },
      };
        
        // Row 0 holds four help pages, each ending in an OK prompt; drawText returns the number of
        // newlines in a page.
        String[][] helpTexts = new String[][] {
        
        	{ 
"Use left and right\n" +
"joypad to move steg.\n" +
"press up to jump\n" +
"press down to burrow\n" +
"press fire to attack\n\n\n\n\n" +
"OK: Press 7 ",
        "On your right \n" +
"is a grapple point. \n"+
"Press 3 twice to \n"+
"grapple swing. \n"+
"Press 3 to let go.\n\n\n\n\n\n" +
"OK: Press 7",

                    "You can pick up \n"+
"weapons by \n"+
"pressing 1.\n\n\n\n\n\n\n\n"+
"OK: Press 7",                



                "Press 3 to look up. \n" +
"Press 3 again to \n" +
"grapple upwards. \n" +
"You can only grapple \n" +
"up to platform \n" +
"tiles.\n\n\n\n\n" +
"OK: Press 7", 
        },
        
        
        { }, { }, { }, { }
        };
        
        
        // Assigned only after every local table is built, so all the statics switch to the new
        // tables together.
        GameMain.tileMap = tileMap;
        GameMain.levelInfo = levelInfo;
        GameMain.pickupData = pickupData;
        GameMain.enemyData = enemyData;
        GameMain.helpTexts = helpTexts;
    
    }
    
    /*
     * Draws text with a bitmap font and returns the number of line breaks
     */
    
    static final int drawText( Graphics g, String text, int tx, int ty, int fontType )
    {
        // Draws each character by clipping to one cell and drawing the whole font strip shifted
        // left by the glyph index times the cell width, so only that glyph shows. A space moves
        // the pen without drawing. A newline character returns x to tx, moves down one cell and
        // adds one to the returned count, so the text HI, newline, YOU returns 1.
        int lines = 0;
        int y = 0;
        int x = tx;

        int chW = 5;  // character width
        int chH = 8;  // character height
        int ycorr = 0; // y compensation
        int cxw = 0;  // extra spacing x
        
        // The cache array is created once, and each font strip loads on first use.
        if( fontImages == null )
            fontImages = new Image[ 5 ];
        
        if( fontType == 0 )
        {
            if( fontImages[ 0 ] == null )
                fontImages[ 0 ] = GameMain.loadImage( "font" );
            
        } else if ( fontType == 1 )
        {
            // Cells are 13 pixels wide, but each character moves the pen 13 + (-4) = 9 pixels.
            chW = 13; // charWidth
            chH = 13; // charHeight
            cxw = -4;
            
            if( fontImages[ 1 ] == null )
                fontImages[ 1 ] = GameMain.loadImage( "fonta" );
            
        } else if ( fontType == 2 )
        {
            chW = 11;
            chH = 11;
            cxw = -4;
            
            if( fontImages[ 2 ] == null )
                fontImages[ 2 ] = GameMain.loadImage( "fontb" );
            
        } else if ( fontType == 3 )
        {
            chW = 7;
            chH = 7;
            cxw = -1;
            
            if( fontImages[ 3 ] == null )
                fontImages[ 3 ] = GameMain.loadImage( "fontc" );
            
        } 
        else if (fontType == 4)
        {
            
           
            // Font 4 uses the fontc strip in its own cache slot but draws it 7 pixels higher. The
            // 7-pixel clip then shows the strip's rows 7 to 13 instead of rows 0 to 6.
            chW = 7;
            chH = 7;
            ycorr = 7;
            cxw = -1;
            
            if( fontImages[ 4 ] == null )
                fontImages[ 4 ] = GameMain.loadImage( "fontc" );
        }

        if( text != null )
        {
            // Uppercasing first lets lowercase letters use the uppercase glyphs.
            text = text.toUpperCase();
            y = ty;
            int i;

            for( i=0; i<text.length(); ++i )
            {
                int ch = text.charAt( i );

                if( ch == 32 )
                {
                    x += chW + cxw;

                    continue;
                } else if( ch == 10 )
                {
                    ++lines;
                    x = tx;
                    y += chH;

                    continue;
                }
                // Fonts 1 and 2 hold only A to Z and then 0 to 9, so 'A' (65) maps to glyph 0 and
                // '0' (48) to glyph 26. Any other character is skipped without moving the pen.
                if( fontType == 1 || fontType == 2 )
                {
                    if( ch >= 48 && ch <= 57 )
                    {
                        ch -= 48;
                        ch += 26;
                    } else if( ch >= 65 && ch <= 90 )
                    {
                        ch -= 65;
                    } else
                        continue;
                } else if( ch >= 32 && ch <= 96 )
                {
                    // Other fonts map codes 33 to 96 to glyphs 0 to 63. 'A' (65) is glyph 32 and
                    // is drawn with the strip shifted 32 * chW to the left; codes above 96 are
                    // skipped.
                    ch -= 33;
                } else
                    continue;

               g.setClip( x, y, chW, chH );

                if( fontImages != null )
                    g.drawImage( fontImages[ fontType ], x - ch * chW, y - ycorr, Graphics.LEFT | Graphics.TOP );

                x += chW + cxw;
            }
        }

        // Restores the full-screen clip in place of the last per-glyph clip.
        g.setClip( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );

        return lines;
    }
    
    
    /*
     * Loads image from the resources
     */
    
    public static final Image loadImage( String filename )
    {
        try {
            // Any failure, such as a missing /name.png, yields null instead of an exception.
            return Image.createImage( "/" + filename + ".png" );
        } catch( Exception e ) {
            return null;
        }
    }
    
    
    /*
     * Returns whether the specific level is unlocked
     */
    
    public static final boolean isUnlocked( byte world, byte stage )
    {
        // Levels are numbered world * 4 + stage, so world 1 stage 2 is level 6 and is unlocked
        // once unlockLevel reaches 6. With unlockLevel 20, every pair up to world 5 stage 0
        // passes.
        if( (world * 4 + stage) <=  unlockLevel )
            return true;
        
        return false;
    }
    
    
    
    /*
     * Returns whether the specified code contains only letters and digits
     */
    
    public static final boolean isValidCode( String code )
    {
        // After uppercasing, only 0-9 and A-Z pass. An empty code returns true because the loop
        // never runs.
        code = code.toUpperCase();
        
        for( int i=0; i < code.length(); ++i )
        {
            char c = code.charAt( i );
            
            if( c < 0x30 || c > 0x39 && c < 0x41 || c > 0x5A )
                return false;
        }
        
        return true;
    }
    
    
    public static final String scoresToString()
    {
        StringBuffer sb = new StringBuffer();
        int sz = highScores.length;
        
        // Every score but the last gets a trailing comma, so {10, 20, 30, 40} becomes 10,20,30,40.
        for( int i=0; i < sz - 1; ++i )
        {
            sb.append( highScores[i] ).append( "," );
        }
        
        sb.append( highScores[ sz - 1 ] );
        
        return sb.toString();
    }
    
    
    public static final int sumHighScores()
    {
        // Adds up the four scores last loaded; this local name hides the static score field.
        int score = 0;
        
        for( int i=0; i < highScores.length; ++i )
        {
            score += highScores[i];
        }
        
        return score;
    }
    
    
}
