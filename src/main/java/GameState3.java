/**
 * Holds the whole saved game as fixed-size boolean, short and int arrays, single values and arrays
 * of helper objects, and turns them into bytes and back. The constructor builds every array at its
 * final size, fills each object array with new instances and points the alias fields at those same
 * objects, so every name sees the same data. readState and writeState walk the fields in one
 * identical order; each takes a byte array and a start position and returns the position after the
 * last byte. Loop counts come from the array lengths, so resizing an array in the constructor
 * changes the stored layout.
 */
final class GameState3 {

    /**
     * This and the other arrays given initialisers below are replaced in the constructor, so the
     * objects in use are the ones made there.
     */
    boolean[] flags = new boolean[114];
    boolean soundEnabled;
    short level;
    /**
     * cellMarks, cellFlags, cellLayers, cellBits and mapData have no initialiser and stay null
     * until the constructor builds them.
     */
    boolean[][] cellMarks;
    boolean[] unlockFlags = new boolean[32];
    boolean paused;
    boolean[] towerFlags = new boolean[10];
    boolean[][] cellFlags;
    boolean[][][] cellLayers;
    boolean[][] cellBits;
    boolean[] bonusFlags = new boolean[14];
    boolean hasShield;
    boolean hasMagnet;
    boolean isBoss;
    boolean isFrozen;
    boolean isHidden;
    boolean isLocked;
    boolean isRunning;
    boolean isOver;
    boolean isReady;
    boolean isSilent;
    boolean isDirty;
    boolean isHardMode;
    boolean isWinner;
    byte lives;
    byte stage;
    byte difficulty;
    short playerX;
    short playerY;
    short chapter;
    short room;
    short bulletX;
    short bulletY;
    short enemyX;
    short enemyY;
    short timerA;
    short timerB;
    short scoreLow;
    short scoreHigh;
    short coins;
    short keyCount;
    /**
     * One short per entry, the same count of 114 as flags; readState moves 228 bytes for it.
     */
    short[] spriteIds = new short[114];
    boolean loaded;
    short reserve;
    short ammo;
    int elapsed;
    int gold;
    int xp;
    /**
     * Only its value is stored, as four bytes.
     */
    KeyEvent stageCursor = new KeyEvent(0);
    /**
     * 152 ints, which take 608 bytes in the stored layout.
     */
    int[] counters = new int[152];
    /**
     * Built as 10 by 10 by 10 ints, 1000 entries and 4000 bytes, the largest fixed block in the
     * layout.
     */
    int[][][] mapData;
    int mobCount;
    int selectedGroup;
    int waveNo;
    int spawnTimer;
    int cooldown;
    int projectileCount;
    int frame;
    int animFrame;
    int lastKey;
    int targetX;
    int targetY;
    int kills;
    int deaths;
    int combo;
    int resumeIndex;
    int storyStep;
    long startTime;
    /**
     * Each element reads and writes its own bytes; the constructor fills every slot because the
     * read and write loops call each element with no null check.
     */
    Enemy[] enemies;
    EntryTable tileSet;
    Channel[] bags;
    Camera[] hotkeys;
    Tile[] missions;
    EntitySlot[] items;
    Rect2[] particles;
    /**
     * Stored last, and it is handed bags when it is both read and written.
     */
    LevelData partner;
    // a run-time counter MainScreen clears when a new game starts from its confirm dialog (not saved)
    ItemEntry tracker = new ItemEntry();

    // The same objects under the names other files read them by (assigned wherever the real field gets a new object).
    // BattleScene's name for enemies (the worn pieces)
    Enemy[] gear;
    // SceneController's and CursorSet's name for items (the sub-weapon specialties and their levels)
    EntitySlot[] skills;
    // CraftingMenu's name for items
    EntitySlot[] subWeaponSkills;
    // DialogController's name for tileSet (the table of the 114 skills)
    EntryTable eventFlags;
    // SceneController's name for cellLayers (the events seen, by area, stage and room)
    boolean[][][] visitedRooms;
    // StageScreen's name for cellLayers
    boolean[][][] itemFlags;
    // StageScreen's and CombatController's name for cellFlags (the stages opened on the world map)
    boolean[][] visited;
    // StageScreen's and CombatController's name for cellBits (the stages cleared)
    boolean[][] cleared;
    // BattleScene's name for cellBits
    boolean[][] stageCleared;
    // BattleScene's second name for cellBits (all stages cleared wins achievement 109)
    boolean[][] stageVisited;
    // SceneController's name for cellBits (a cleared stage plays no more events)
    boolean[][] clearedRooms;
    // BattleScene's name for cellMarks (the stages whose missions were all done)
    boolean[][] stageCompleted;
    // StageScreen's name for towerFlags (the areas open on the world map)
    boolean[] unlocked;
    // SceneController's name for towerFlags
    boolean[] visitedAreas;
    // SceneController's name for stageCursor (the stage within the area)
    KeyEvent position;
    // CombatController's and CraftingMenu's name for counters (the recipes and books learned, ended by -1)
    int[] achievements;

    /**
     * Each array is built before its aliases are assigned, so every alias refers to the object
     * that readState later fills.
     */
    GameState3() {
        // Replaces the initialiser array with a new one of the same size; flags has no alias to
        // keep in step.
        flags = new boolean[114];
        soundEnabled = false;
        level = 0;
        // Each row gets its own ten-element array, giving 100 separate flags rather than ten
        // references to one shared row.
        cellMarks = new boolean[10][];
        for (int i = 0; i < 10; i++) {
            cellMarks[i] = new boolean[10];
        }
        // The alias has to be set after cellMarks is built; assigning it earlier would leave it
        // null.
        stageCompleted = cellMarks;
        unlockFlags = new boolean[32];
        paused = false;
        towerFlags = new boolean[10];
        // towerFlags has just been replaced, so the aliases are taken from the new array and not
        // the initialiser one.
        unlocked = towerFlags;
        visitedAreas = towerFlags;
        cellFlags = new boolean[10][];
        for (int i = 0; i < 10; i++) {
            cellFlags[i] = new boolean[10];
        }
        visited = cellFlags;
        cellLayers = new boolean[10][][];
        for (int i = 0; i < 10; i++) {
            cellLayers[i] = new boolean[10][];
            for (int j = 0; j < 10; j++) {
                cellLayers[i][j] = new boolean[10];
            }
        }
        // Both aliases share the 10 by 10 by 10 block, so a change through either shows up in
        // cellLayers and is saved.
        visitedRooms = cellLayers;
        itemFlags = cellLayers;
        cellBits = new boolean[10][];
        for (int i = 0; i < 10; i++) {
            cellBits[i] = new boolean[10];
        }
        // Four aliases point at cellBits; a change through any one of them changes them all.
        cleared = cellBits;
        stageCleared = cellBits;
        stageVisited = cellBits;
        clearedRooms = cellBits;
        bonusFlags = new boolean[14];
        hasShield = false;
        hasMagnet = false;
        isBoss = false;
        isFrozen = false;
        isHidden = false;
        isLocked = false;
        isRunning = false;
        isOver = false;
        isReady = false;
        isSilent = false;
        isDirty = false;
        isHardMode = false;
        isWinner = false;
        lives = 0;
        stage = 0;
        difficulty = 0;
        playerX = 0;
        playerY = 0;
        chapter = 0;
        room = 0;
        bulletX = 0;
        bulletY = 0;
        enemyX = 0;
        enemyY = 0;
        timerA = 0;
        timerB = 0;
        scoreLow = 0;
        scoreHigh = 0;
        coins = 0;
        keyCount = 0;
        spriteIds = new short[114];
        loaded = false;
        reserve = 0;
        ammo = 0;
        elapsed = 0;
        gold = 0;
        xp = 0;
        stageCursor = new KeyEvent(0);
        // position is the same KeyEvent as stageCursor, so setting position.value changes what
        // writeState stores.
        position = stageCursor;
        counters = new int[152];
        // achievements is the counters array itself, so writing through it changes the 152 stored
        // ints.
        achievements = counters;
        mapData = new int[10][][];
        for (int i = 0; i < 10; i++) {
            mapData[i] = new int[10][];
            for (int j = 0; j < 10; j++) {
                mapData[i][j] = new int[10];
            }
        }
        mobCount = 0;
        selectedGroup = 0;
        waveNo = 0;
        spawnTimer = 0;
        cooldown = 0;
        projectileCount = 0;
        frame = 0;
        animFrame = 0;
        lastKey = 0;
        targetX = 0;
        targetY = 0;
        kills = 0;
        deaths = 0;
        combo = 0;
        resumeIndex = 0;
        storyStep = 0;
        startTime = 0L;
        // Every slot gets a fresh Enemy, so readState and writeState never meet null here.
        enemies = new Enemy[10];
        for (int i = 0; i < 10; i++) {
            enemies[i] = new Enemy();
        }
        gear = enemies;
        tileSet = new EntryTable();
        eventFlags = tileSet;
        bags = new Channel[4];
        for (int i = 0; i < 4; i++) {
            bags[i] = new Channel();
        }
        hotkeys = new Camera[5];
        for (int i = 0; i < 5; i++) {
            hotkeys[i] = new Camera();
        }
        missions = new Tile[3];
        for (int i = 0; i < 3; i++) {
            missions[i] = new Tile();
        }
        // Fifteen slots, also reached as skills and subWeaponSkills.
        items = new EntitySlot[15];
        for (int i = 0; i < 15; i++) {
            items[i] = new EntitySlot();
        }
        skills = items;
        subWeaponSkills = items;
        particles = new Rect2[10];
        for (int i = 0; i < 10; i++) {
            particles[i] = new Rect2();
        }
        partner = new LevelData();
    }

    /**
     * Fills the existing objects in place rather than making new ones, so every alias sees the
     * loaded values. data must hold the whole record from pos onward, since no bounds are checked
     * here; the returned position lets a caller read whatever follows.
     */
    final int readState(byte[] data, int pos) {
        for (int i = 0; i < flags.length; i++) {
            int val = ByteIO.readUnsigned(data, pos, 1);
            pos++;
            // Any nonzero byte reads as true, so a stored 2 also sets the flag.
            flags[i] = val != 0;
        }

        int b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        soundEnabled = b != 0;

        // The (short) cast keeps the low 16 bits, so a read value of 65535 becomes -1.
        level = (short) ByteIO.readUnsigned(data, pos, 2);
        pos += 2;

        // Row by row: cellMarks[0][0..9] first, then cellMarks[1][0..9], 100 bytes in all.
        for (int i = 0; i < cellMarks.length; i++) {
            for (int j = 0; j < cellMarks[i].length; j++) {
                int val = ByteIO.readUnsigned(data, pos, 1);
                pos++;
                cellMarks[i][j] = val != 0;
            }
        }

        for (int i = 0; i < unlockFlags.length; i++) {
            int val = ByteIO.readUnsigned(data, pos, 1);
            pos++;
            unlockFlags[i] = val != 0;
        }

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        paused = b != 0;

        for (int i = 0; i < towerFlags.length; i++) {
            int val = ByteIO.readUnsigned(data, pos, 1);
            pos++;
            towerFlags[i] = val != 0;
        }

        for (int i = 0; i < cellFlags.length; i++) {
            for (int j = 0; j < cellFlags[i].length; j++) {
                int val = ByteIO.readUnsigned(data, pos, 1);
                pos++;
                cellFlags[i][j] = val != 0;
            }
        }

        // The last index changes fastest: cellLayers[0][0][0..9], then [0][1][0..9], for 1000
        // bytes.
        for (int i = 0; i < cellLayers.length; i++) {
            for (int j = 0; j < cellLayers[i].length; j++) {
                for (int k = 0; k < cellLayers[i][j].length; k++) {
                    int val = ByteIO.readUnsigned(data, pos, 1);
                    pos++;
                    cellLayers[i][j][k] = val != 0;
                }
            }
        }

        for (int i = 0; i < cellBits.length; i++) {
            for (int j = 0; j < cellBits[i].length; j++) {
                int val = ByteIO.readUnsigned(data, pos, 1);
                pos++;
                cellBits[i][j] = val != 0;
            }
        }

        for (int i = 0; i < bonusFlags.length; i++) {
            int val = ByteIO.readUnsigned(data, pos, 1);
            pos++;
            bonusFlags[i] = val != 0;
        }

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        hasShield = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        hasMagnet = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isBoss = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isFrozen = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isHidden = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isLocked = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isRunning = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isOver = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isReady = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isSilent = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isDirty = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isHardMode = b != 0;

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        isWinner = b != 0;

        // The (byte) cast keeps the low 8 bits, so a read value of 255 becomes -1.
        lives = (byte) ByteIO.readUnsigned(data, pos, 1);
        pos++;
        stage = (byte) ByteIO.readUnsigned(data, pos, 1);
        pos++;
        difficulty = (byte) ByteIO.readUnsigned(data, pos, 1);
        pos++;

        playerX = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        playerY = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;


        chapter = (short) ResourceLoader.readUnsigned(data, pos, 2);
        pos = pos + 2;
        room = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        bulletX = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        bulletY = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        enemyX = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        enemyY = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;


        timerA = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        timerB = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        scoreLow = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        scoreHigh = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        coins = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        keyCount = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;

        // Two bytes per entry: 114 entries take 228 bytes.
        for (int i = 0; i < spriteIds.length; i++) {
            spriteIds[i] = (short) ByteIO.readUnsigned(data, pos, 2);
            pos = pos + 2;
        }

        b = ByteIO.readUnsigned(data, pos, 1);
        pos++;
        loaded = b != 0;


        reserve = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;
        ammo = (short) ByteIO.readUnsigned(data, pos, 2);
        pos = pos + 2;


        // Four-byte fields keep the int that readUnsigned returns, with no cast.
        elapsed = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        gold = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        xp = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        // Only the KeyEvent's value is replaced; the object, shared with position, stays the same.
        stageCursor.value = ResourceLoader.readUnsigned(data, pos, 4);
        pos = pos + 4;

        for (int i = 0; i < counters.length; i++) {
            counters[i] = ByteIO.readUnsigned(data, pos, 4);
            pos = pos + 4;
        }

        // This block starts 2375 bytes after the record's start position and ends 6375 bytes after
        // it.
        for (int i = 0; i < mapData.length; i++) {
            for (int j = 0; j < mapData[i].length; j++) {
                for (int k = 0; k < mapData[i][j].length; k++) {
                    mapData[i][j][k] = ByteIO.readUnsigned(data, pos, 4);
                    pos = pos + 4;
                }
            }
        }

        mobCount = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        selectedGroup = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        waveNo = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        spawnTimer = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        cooldown = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        projectileCount = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        frame = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        animFrame = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        lastKey = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        targetX = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        targetY = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        kills = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        deaths = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;
        combo = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        resumeIndex = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        // Eight bytes sit between resumeIndex and storyStep; writeState uses the same spot, so
        // moving it in one method alone shifts every later field.
        startTime = ByteIO.readLong(data, pos);
        pos += 8;

        storyStep = ByteIO.readUnsigned(data, pos, 4);
        pos = pos + 4;

        // The fixed part ends here, 6447 bytes after the start; from now on each object's readFrom
        // decides its own length and returns where the next one begins.
        for (int i = 0; i < enemies.length; i++) {
            pos = enemies[i].readFrom(data, pos);
        }

        pos = tileSet.readFrom(data, pos);

        for (int i = 0; i < bags.length; i++) {
            pos = bags[i].readFrom(data, pos);
        }

        for (int i = 0; i < hotkeys.length; i++) {
            pos = hotkeys[i].readFrom(data, pos);
        }

        for (int i = 0; i < missions.length; i++) {
            pos = missions[i].readFrom(data, pos);
        }

        for (int i = 0; i < items.length; i++) {
            pos = items[i].readFrom(data, pos);
        }

        for (int i = 0; i < particles.length; i++) {
            pos = particles[i].readFrom(data, pos);
        }

        // partner is read last and is given bags, which the loop above has already filled from
        // this record.
        pos = partner.readFrom(data, pos, bags);
        return pos;
    }

    // Writes what readState reads, in the same order; returns the position after the last byte.
    final int writeState(byte[] data, int pos) {
        for (int i = 0; i < flags.length; i++) {
            // Each boolean goes out as one byte, 1 or 0.
            pos = ResourceLoader.writeByte(data, pos, flags[i] ? 1 : 0);
        }
        pos = ResourceLoader.writeByte(data, pos, soundEnabled ? 1 : 0);
        pos = ResourceLoader.writeShort(data, pos, level);
        // Same order as readState: the outer index changes slowest and the last index fastest.
        for (int i = 0; i < cellMarks.length; i++) {
            for (int j = 0; j < cellMarks[i].length; j++) {
                pos = ResourceLoader.writeByte(data, pos, cellMarks[i][j] ? 1 : 0);
            }
        }
        for (int i = 0; i < unlockFlags.length; i++) {
            pos = ResourceLoader.writeByte(data, pos, unlockFlags[i] ? 1 : 0);
        }
        pos = ResourceLoader.writeByte(data, pos, paused ? 1 : 0);
        for (int i = 0; i < towerFlags.length; i++) {
            pos = ResourceLoader.writeByte(data, pos, towerFlags[i] ? 1 : 0);
        }
        for (int i = 0; i < cellFlags.length; i++) {
            for (int j = 0; j < cellFlags[i].length; j++) {
                pos = ResourceLoader.writeByte(data, pos, cellFlags[i][j] ? 1 : 0);
            }
        }
        for (int i = 0; i < cellLayers.length; i++) {
            for (int j = 0; j < cellLayers[i].length; j++) {
                for (int k = 0; k < cellLayers[i][j].length; k++) {
                    pos = ResourceLoader.writeByte(data, pos, cellLayers[i][j][k] ? 1 : 0);
                }
            }
        }
        for (int i = 0; i < cellBits.length; i++) {
            for (int j = 0; j < cellBits[i].length; j++) {
                pos = ResourceLoader.writeByte(data, pos, cellBits[i][j] ? 1 : 0);
            }
        }
        for (int i = 0; i < bonusFlags.length; i++) {
            pos = ResourceLoader.writeByte(data, pos, bonusFlags[i] ? 1 : 0);
        }
        pos = ResourceLoader.writeByte(data, pos, hasShield ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, hasMagnet ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isBoss ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isFrozen ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isHidden ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isLocked ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isRunning ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isOver ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isReady ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isSilent ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isDirty ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isHardMode ? 1 : 0);
        pos = ResourceLoader.writeByte(data, pos, isWinner ? 1 : 0);
        // lives, stage and difficulty go out as single bytes after the thirteen single flags.
        pos = ResourceLoader.writeByte(data, pos, lives);
        pos = ResourceLoader.writeByte(data, pos, stage);
        pos = ResourceLoader.writeByte(data, pos, difficulty);
        pos = ResourceLoader.writeShort(data, pos, playerX);
        pos = ResourceLoader.writeShort(data, pos, playerY);
        pos = ResourceLoader.writeShort(data, pos, chapter);
        pos = ResourceLoader.writeShort(data, pos, room);
        pos = ResourceLoader.writeShort(data, pos, bulletX);
        pos = ResourceLoader.writeShort(data, pos, bulletY);
        pos = ResourceLoader.writeShort(data, pos, enemyX);
        pos = ResourceLoader.writeShort(data, pos, enemyY);
        pos = ResourceLoader.writeShort(data, pos, timerA);
        pos = ResourceLoader.writeShort(data, pos, timerB);
        pos = ResourceLoader.writeShort(data, pos, scoreLow);
        pos = ResourceLoader.writeShort(data, pos, scoreHigh);
        pos = ResourceLoader.writeShort(data, pos, coins);
        pos = ResourceLoader.writeShort(data, pos, keyCount);
        for (int i = 0; i < spriteIds.length; i++) {
            pos = ResourceLoader.writeShort(data, pos, spriteIds[i]);
        }
        pos = ResourceLoader.writeByte(data, pos, loaded ? 1 : 0);
        pos = ResourceLoader.writeShort(data, pos, reserve);
        pos = ResourceLoader.writeShort(data, pos, ammo);
        pos = ResourceLoader.writeInt(data, pos, elapsed);
        pos = ResourceLoader.writeInt(data, pos, gold);
        pos = ResourceLoader.writeInt(data, pos, xp);
        // Only stageCursor.value is written; position shares the same object.
        pos = ResourceLoader.writeInt(data, pos, stageCursor.value);
        for (int i = 0; i < counters.length; i++) {
            pos = ResourceLoader.writeInt(data, pos, counters[i]);
        }
        for (int i = 0; i < mapData.length; i++) {
            for (int j = 0; j < mapData[i].length; j++) {
                for (int k = 0; k < mapData[i][j].length; k++) {
                    pos = ResourceLoader.writeInt(data, pos, mapData[i][j][k]);
                }
            }
        }
        pos = ResourceLoader.writeInt(data, pos, mobCount);
        pos = ResourceLoader.writeInt(data, pos, selectedGroup);
        pos = ResourceLoader.writeInt(data, pos, waveNo);
        pos = ResourceLoader.writeInt(data, pos, spawnTimer);
        pos = ResourceLoader.writeInt(data, pos, cooldown);
        pos = ResourceLoader.writeInt(data, pos, projectileCount);
        pos = ResourceLoader.writeInt(data, pos, frame);
        pos = ResourceLoader.writeInt(data, pos, animFrame);
        pos = ResourceLoader.writeInt(data, pos, lastKey);
        pos = ResourceLoader.writeInt(data, pos, targetX);
        pos = ResourceLoader.writeInt(data, pos, targetY);
        pos = ResourceLoader.writeInt(data, pos, kills);
        pos = ResourceLoader.writeInt(data, pos, deaths);
        pos = ResourceLoader.writeInt(data, pos, combo);
        pos = ResourceLoader.writeInt(data, pos, resumeIndex);
        // startTime goes between resumeIndex and storyStep, the same spot readState reads it from.
        pos = ResourceLoader.writeLong(data, pos, startTime);
        pos = ResourceLoader.writeInt(data, pos, storyStep);
        // Each object writes its own bytes and returns the next position, in the order readState
        // reads them back.
        for (int i = 0; i < enemies.length; i++) {
            pos = enemies[i].writeTo(data, pos);
        }
        pos = tileSet.writeTo(data, pos);
        for (int i = 0; i < bags.length; i++) {
            pos = bags[i].writeTo(data, pos);
        }
        for (int i = 0; i < hotkeys.length; i++) {
            pos = hotkeys[i].writeTo(data, pos);
        }
        for (int i = 0; i < missions.length; i++) {
            pos = missions[i].writeTo(data, pos);
        }
        for (int i = 0; i < items.length; i++) {
            pos = items[i].writeTo(data, pos);
        }
        for (int i = 0; i < particles.length; i++) {
            pos = particles[i].writeTo(data, pos);
        }
        // partner is given bags here as well, matching the call readState makes.
        pos = partner.writeTo(data, pos, bags);
        return pos;
    }
}
