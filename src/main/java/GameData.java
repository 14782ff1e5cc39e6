/*
 * Loads the game's fixed tables (monsters, skills with ten tier lists, items, equipment, missions,
 * stages, quests and a few text tables) from GBK-encoded .pak text resources under /r/ and serves
 * their fields through index getters. Each loader reads the whole resource into a byte array,
 * decodes it into the shared rawText, indexes its characters into lineStarts and lineLengths, then
 * walks fixed-size records of newline-separated lines with a character cursor, parsing numbers
 * with Integer.parseInt and often narrowing them by cast. init must run after pool, effects,
 * systems and renderer are assigned, because it dereferences them, and before loadSkills, which
 * fills the tier arrays init allocates. Because rawText and the two index arrays are shared
 * fields, only one loader may be parsing at a time. Most loaders set a loaded flag and return at
 * once on a repeat call; the last methods are alternate names used by other screens.
 */
import java.io.DataInputStream;
import java.io.InputStream;

// Central game data container - holds all game content and state
public final class GameData {

    // Monster data
    private boolean loadingMonsters;
    /**
     * Only loadMonsters fills this, with 248 records; init never allocates it, so every monster
     * getter needs loadMonsters to have run first or it throws a NullPointerException.
     */
    public MapInfo[] monsters;

    // Skills data and tier definitions
    private boolean skillsLoaded;
    /**
     * init fills this with 114 empty records, and loadSkills swaps in a fresh 114-element array;
     * getSkill uses 114 as its upper bound and the tier entries' skillIndex values index into it.
     */
    private SkillData[] skills;
    /**
     * skillTier0 through skillTier9 are reached only through skillTiers once init links them;
     * loadSkills writes new entries into these same arrays in place rather than replacing them.
     */
    private SkillTierEntry[] skillTier0;
    private SkillTierEntry[] skillTier1;
    private SkillTierEntry[] skillTier2;
    private SkillTierEntry[] skillTier3;
    private SkillTierEntry[] skillTier4;
    private SkillTierEntry[] skillTier5;
    private SkillTierEntry[] skillTier6;
    private SkillTierEntry[] skillTier7;
    private SkillTierEntry[] skillTier8;
    private SkillTierEntry[] skillTier9;
    /**
     * init resets all ten to false; loadSkills sets entry t once tier file t has been parsed.
     */
    private boolean[] tierLoaded;
    /**
     * Indexed [tier][entry]; row t is the same array object as the skillTierN field with N equal
     * to t, so its length is whatever init allocated for that tier.
     */
    private SkillTierEntry[][] skillTiers;
    /**
     * Entry t must equal the length init allocates for skillTier t, because loadSkills writes
     * tierSizes[t] entries into skillTiers[t]; init uses its own literal lengths, so a change here
     * needs the matching change there. The ten sizes add up to 198 tier entries.
     */
    private int[] tierSizes = {24, 13, 12, 19, 38, 30, 21, 15, 17, 9};

    // Items
    private boolean itemsLoaded;
    /**
     * init fills this with 570 empty records and loadItems replaces it with 570 parsed ones.
     */
    public ItemData[] items;

    // Equipment
    private boolean equipsLoaded;
    /**
     * init fills 151 empty records; loadEquips replaces them with 151 parsed ones.
     */
    public EquipData[] equips;

    // Sub-equipment
    private boolean subEquipsLoaded;
    /**
     * init fills 267 empty records; loadSubEquips replaces them with 267 parsed ones.
     */
    public EquipItem[] subEquips;
    /**
     * 38 records, filled by init and then by loadSubBasics, which keeps no loaded flag and
     * rebuilds the array on every call.
     */
    private ShortHolder[] subBasics;

    // Missions
    private boolean missionsLoaded;
    /**
     * 37 records; loadMissions replaces the array init allocated.
     */
    public MissionData[] missions;

    // Dictionary entries
    private boolean dictionaryLoaded;
    /**
     * 114 records; loadDictionary replaces the array init allocated.
     */
    public DictionaryEntry[] dictionary;

    // Tutorial
    private boolean tutorialLoaded;
    /**
     * Created empty in the constructor and replaced by a new object when loadTutorial parses its
     * 14 entries.
     */
    public TutorialData tutorial;

    // Help text
    private boolean helpLoaded;
    /**
     * Created empty in the constructor and replaced when loadHelp parses its 16 entries; no getter
     * is shown, so other code reads the public field directly.
     */
    public StringTable help;

    // Stages
    public StageData[] stages;

    // Quests
    private boolean questsLoaded;
    /**
     * Created empty in the constructor and replaced when loadQuests parses its 32 entries; reached
     * only through the quest getters.
     */
    private QuestData quests;

    // Runtime state
    public GameScreen2 mode =GameScreen2.instance;
    /**
     * init writes 430 slots into pool.records and 128 actors into effects.actors, so both fields
     * must hold objects before init runs.
     */
    public AnimationPlayer pool;
    public ActorManager effects;
    /**
     * init assigns three subsystem objects on systems and a RenderState on renderer, so both must
     * also be set before init.
     */
    public CombatController systems;
    public Renderer renderer;

    // Constructor - resets load flags and creates the text tables
    public GameData() {
        // Every load flag starts false so the first call to each flagged loader actually reads its
        // resource.
        loadingMonsters = false;
        skillsLoaded = false;
        itemsLoaded = false;
        equipsLoaded = false;
        subEquipsLoaded = false;
        missionsLoaded = false;
        dictionaryLoaded = false;
        tutorialLoaded = false;
        // tutorial, help and quests get empty holders here so the fields are not null before
        // loading; their loaders build new holders rather than filling these.
        tutorial = new TutorialData();
        helpLoaded = false;
        help = new StringTable();
        questsLoaded = false;
        quests = new QuestData();
    }

    // Allocate all data arrays to capacity
    public final void init() {
        int i;

        // init gives every table empty records so index getters return default objects before the
        // loaders run; the loaders later replace each of these arrays, except the ten tier arrays,
        // which loadSkills fills in place.
        skills = new SkillData[114];
        for (i = 0; i < 114; i++)
            skills[i] = new SkillData();

        // These ten lengths (24, 13, 12, 19, 38, 30, 21, 15, 17, 9) match tierSizes entry for
        // entry.
        skillTier0 = new SkillTierEntry[24];
        for (i = 0; i < 24; i++)
            skillTier0[i] = new SkillTierEntry();
        skillTier1 = new SkillTierEntry[13];
        for (i = 0; i < 13; i++)
            skillTier1[i] = new SkillTierEntry();
        skillTier2 = new SkillTierEntry[12];
        for (i = 0; i < 12; i++)
            skillTier2[i] = new SkillTierEntry();
        skillTier3 = new SkillTierEntry[19];
        for (i = 0; i < 19; i++)
            skillTier3[i] = new SkillTierEntry();
        skillTier4 = new SkillTierEntry[38];
        for (i = 0; i < 38; i++)
            skillTier4[i] = new SkillTierEntry();
        skillTier5 = new SkillTierEntry[30];
        for (i = 0; i < 30; i++)
            skillTier5[i] = new SkillTierEntry();
        skillTier6 = new SkillTierEntry[21];
        for (i = 0; i < 21; i++)
            skillTier6[i] = new SkillTierEntry();
        skillTier7 = new SkillTierEntry[15];
        for (i = 0; i < 15; i++)
            skillTier7[i] = new SkillTierEntry();
        skillTier8 = new SkillTierEntry[17];
        for (i = 0; i < 17; i++)
            skillTier8[i] = new SkillTierEntry();
        skillTier9 = new SkillTierEntry[9];
        for (i = 0; i < 9; i++)
            skillTier9[i] = new SkillTierEntry();

        tierLoaded = new boolean[10];
        for (i = 0; i < 10; i++)
            tierLoaded[i] = false;

        // The rows alias the skillTierN arrays, so anything written through skillTiers[t] is
        // visible through skillTierN with the same number.
        skillTiers = new SkillTierEntry[10][];
        skillTiers[0] = skillTier0;
        skillTiers[1] = skillTier1;
        skillTiers[2] = skillTier2;
        skillTiers[3] = skillTier3;
        skillTiers[4] = skillTier4;
        skillTiers[5] = skillTier5;
        skillTiers[6] = skillTier6;
        skillTiers[7] = skillTier7;
        skillTiers[8] = skillTier8;
        skillTiers[9] = skillTier9;

        items = new ItemData[570];
        for (i = 0; i < 570; i++)
            items[i] = new ItemData();

        equips = new EquipData[151];
        for (i = 0; i < 151; i++)
            equips[i] = new EquipData();

        subEquips = new EquipItem[267];
        for (i = 0; i < 267; i++)
            subEquips[i] = new EquipItem();

        subBasics = new ShortHolder[38];
        for (i = 0; i < 38; i++)
            subBasics[i] = new ShortHolder();

        missions = new MissionData[37];
        for (i = 0; i < 37; i++)
            missions[i] = new MissionData();

        dictionary = new DictionaryEntry[114];
        for (i = 0; i < 114; i++)
            dictionary[i] = new DictionaryEntry();

        // 93 empty stages; loadStages replaces them, and findStageIndex scans exactly 93 entries.
        stages = new StageData[93];
        for (i = 0; i < 93; i++)
            stages[i] = new StageData();

        // Initialize item record pool (430 empty slots)
        pool.records = new ItemRecord[430];
        // A fresh array of references already holds nulls; the loop leaves every one of the 430
        // slots null.
        for (i = 0; i < pool.records.length; i++)
            pool.records[i] = null;

        // Initialize actor pool (128 slots)
        for (i = 0; i < 128; i++)
            effects.actors[i] = new Actor();

        // Initialize subsystem objects
        systems.session = new SoundManager();
        // player and gameState are assigned before linkProfile so that call runs with these new
        // objects in place.
        systems.player = new GameState3();
        systems.gameState = new Workspace();
        // the other names other files read the profile and the workspace under (CombatController)
        systems.linkProfile();
        // renderer must already be non-null here, or init ends with a NullPointerException after
        // every other step has run.
        renderer.renderState = new RenderState();
    }

    // String parsing state (shared across loading methods)
    private String rawText;
    /**
     * One entry per non-newline character of rawText, in text order: entry n holds the position of
     * the n-th such character. With a cursor j that counts the characters already consumed,
     * lineStarts[j] is where the next unread line begins.
     */
    private int[] lineStarts;
    /**
     * Length of each newline-terminated line, in line order; line f of record r sits at index r
     * times the record's line count plus f.
     */
    private int[] lineLengths;

    // Load monster data from Monster.pak
    // 14 fields per monster
    public final void loadMonsters() {
        byte[] data;
        InputStream stream;
        data = null;

        // Read the file
        try {
            // The path is resolved from the classpath root. If the resource is absent the stream
            // is null, the NullPointerException is caught and printed, data stays null, and the
            // decode step below then throws a NullPointerException out of this method.
            stream = getClass().getResourceAsStream(
                    "/r/Monster.pak");
            // The buffer is sized from available(), taken here as the whole resource length;
            // readFully then blocks until it has that many bytes or throws EOFException, which the
            // catch prints.
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Convert to string
        try {
            // Decoding as GBK turns multi-byte characters into single chars, so every offset below
            // counts chars, not bytes.
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        // Sized to the text length, enough because each character adds at most one entry to either
        // array.
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                // A length is stored only when a newline arrives, so characters after the last
                // newline land in lineStarts but add no entry to lineLengths.
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse monster records (14 fields each)
        int j = 0;
        // A new array and new MapInfo objects on each call; loadMonsters has no loaded check, so
        // every call re-reads Monster.pak.
        monsters = new MapInfo[248];
        for (int i = 0; i < 248; i++) {
            monsters[i] = new MapInfo();

            // Field 0: name
            j += lineLengths[i * 14];
            monsters[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 14 + 1]);
            j += lineLengths[i * 14 + 1];

            // Field 1: type
            monsters[i].kind = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 2]));
            j += lineLengths[i * 14 + 2];

            // Field 2: level
            monsters[i].level = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 3]));
            j += lineLengths[i * 14 + 3];

            // Field 3: HP
            monsters[i].hp = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 4]));
            j += lineLengths[i * 14 + 4];

            // Field 4: sprite ID
            monsters[i].sprite = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 5]));
            j += lineLengths[i * 14 + 5];

            // Field 5: defense
            monsters[i].defense = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 6]));
            j += lineLengths[i * 14 + 6];

            // Field 6: attack
            monsters[i].attack = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 7]));
            j += lineLengths[i * 14 + 7];

            // Field 7: height
            monsters[i].height = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 8]));
            j += lineLengths[i * 14 + 8];

            // Field 8: armor level
            monsters[i].armor = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 9]));
            j += lineLengths[i * 14 + 9];

            // Field 9: experience
            monsters[i].exp = Integer.parseInt(rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 14 + 10]));
            j += lineLengths[i * 14 + 10];

            // Field 10: speed
            monsters[i].speed = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 11]));
            j += lineLengths[i * 14 + 11];

            // Field 11: gold
            monsters[i].gold = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 14 + 12]));
            j += lineLengths[i * 14 + 12];
        }

        // Dropping rawText releases the decoded text; lineStarts and lineLengths are kept until
        // the next loader replaces them.
        rawText = null;
        loadingMonsters = false;
    }

    // Get monster name by ID
    public final String get(int id) {
        // id must be 0 to 247 after loadMonsters; other values throw
        // ArrayIndexOutOfBoundsException, and before loading the null array throws
        // NullPointerException.
        return monsters[id].name;
    }

    // Get monster level by ID
    public final int getMonsterLevel(int id) {
        // The byte widens to int with its sign, so a level that wrapped on load stays negative
        // here.
        return monsters[id].level;
    }

    // Get monster HP by ID
    public final int getMonsterHp(int id) {
        return monsters[id].hp;
    }

    // Get monster defense by ID
    public final int getMonsterDefense(int id) {
        return monsters[id].defense;
    }

    // Get monster experience by ID
    public final long getMonsterExp(int id) {
        // The int field widens to long with no change in value.
        return monsters[id].exp;
    }

    // Get monster speed by ID
    public final int getMonsterSpeed(int id) {
        return monsters[id].speed;
    }

    // Load skill data from skill.pak and tier files
    // Each mntmGcskilltitle_<tier>.pak contains ordered skill entries for that tier
    // 7 fields per tier entry
    public final void loadSkills() {
        byte[] data;
        InputStream stream;
        data = null;

        // Skip if already loaded
        if (skillsLoaded) {
            // skillsLoaded also guards the tier files, since it is set before they are read.
            return;
        }

        // One cursor serves skill.pak and then each tier file; it is reset to 0 before every tier
        // file because each file's characters are counted from its own start.
        int j = 0;

        // Read skill.pak
        try {
            stream = getClass().getResourceAsStream(
                    "/r/skill.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Convert to string
        try {
            // Same GBK decode as the other loaders; offsets below are char counts.
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as in loadMonsters, rebuilt for skill.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse skill records (10 fields each)
        skills = new SkillData[114];
        // 114 skill records of 10 lines each, so skill i starts at line i * 10.
        for (int i = 0; i < 114; i++) {
            skills[i] = new SkillData();

            // Field 0: name
            j += lineLengths[i * 10];
            skills[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 10 + 1]);
            j += lineLengths[i * 10 + 1];

            // Field 1: MP cost
            skills[i].cost = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 2]));
            j += lineLengths[i * 10 + 2];

            // Field 2: level
            skills[i].count = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 3]));
            j += lineLengths[i * 10 + 3];

            // Field 4: description
            j += lineLengths[i * 10 + 4];
            skills[i].description = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 10 + 5]);
            j += lineLengths[i * 10 + 5];

            // Field 6: power
            skills[i].power = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 6]));
            j += lineLengths[i * 10 + 6];

            // Field 7-8: values
            skills[i].values[0] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 7]));
            j += lineLengths[i * 10 + 7];
            skills[i].values[1] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 8]));
            j += lineLengths[i * 10 + 8];
        }

        rawText = null;
        // Set before the tier files load, so a repeat call returns at once even if a tier file
        // failed.
        skillsLoaded = true;

        // Load tier files (10 tiers)
        for (int t = 0; t < 10; t++) {
            // Each tier file starts its own character count, so the cursor restarts at 0.
            j = 0;

            // Read tier file
            try {
                // For t = 3 the name built is "/r/mntmGcskilltitle_3.pak"; the same
                // missing-resource behavior as skill.pak applies.
                stream = getClass().getResourceAsStream(
                        new StringBuffer()
                                .append("/r/mntmGcskilltitle_")
                                .append(t).append(".pak")
                                .toString());
                data = new byte[stream.available()];
                new DataInputStream(stream).readFully(data);
                stream.close();
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }

            // Convert to string
            try {
                rawText = new String(data, 0, data.length, "gbk");
            } catch (java.io.UnsupportedEncodingException unsupportedencodingexception2) {
                unsupportedencodingexception2.printStackTrace();
            }
            // The byte buffer is released once decoded; the next iteration allocates its own.
            data = null;

            // Split into lines
            pos = 0;
            rec = 0;
            writePos = 0;
            lineStarts = new int[rawText.length()];
            lineLengths = new int[rawText.length()];

            // The character index is rebuilt for each tier file, replacing the one built for
            // skill.pak or the previous tier.
            for (int i = 0; i < rawText.length(); i++) {
                if (!rawText.substring(i, i + 1).equals("\n")) {
                    lineStarts[pos] = i;
                    pos++;
                    rec++;
                } else {
                    lineLengths[writePos] = rec;
                    rec = 0;
                    writePos++;
                }
            }

            // Parse tier entries (7 fields each)
            for (int i = 0; i < tierSizes[t]; i++) {
                skillTiers[t][i] = new SkillTierEntry();

                // Field 0: skill index reference
                skillTiers[t][i].skillIndex = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7]));
                j += lineLengths[i * 7];

                // Field 1: range
                skillTiers[t][i].range = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7 + 1]));
                j += lineLengths[i * 7 + 1];

                // Field 2: duration
                skillTiers[t][i].duration = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7 + 2]));
                j += lineLengths[i * 7 + 2];

                // Field 3: delay
                skillTiers[t][i].delay = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7 + 3]));
                j += lineLengths[i * 7 + 3];

                // Field 4: targets
                skillTiers[t][i].targets = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7 + 4]));
                j += lineLengths[i * 7 + 4];

                // Field 5: rate
                skillTiers[t][i].rate = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 7 + 5]));
                j += lineLengths[i * 7 + 5];
            }

            rawText = null;
            // Marks tier t parsed; a failure partway leaves this tier and every later one
            // unmarked.
            tierLoaded[t] = true;
        }
    }

    // Get skill count for a tier
    public final int getSkillTierCount(int tier) {
        // A negative tier gives 0; a tier of 10 or more indexes past tierSizes and throws
        // ArrayIndexOutOfBoundsException.
        if (tier < 0) {
            return 0;
        }
        return tierSizes[tier];
    }

    // Get skill data by index
    public final SkillData getSkill(int id) {
        // id 114 or above gives null; a negative id still reaches the array and throws.
        if (id >= 114) {
            return null;
        }
        return skills[id];
    }

    // Get skill by tier and entry index
    public final SkillData getSkillEntry(int tier, int i) {
        // Two steps: the tier entry supplies skillIndex, which then picks from skills; if
        // skillTiers[2][5].skillIndex is 40 the result is skills[40]. The guard rejects only
        // negative values and i above 114, so callers must keep i below getSkillTierCount(tier).
        if (tier < 0 || i < 0 || i > 114) {
            return null;
        }
        return skills[skillTiers[tier][i].skillIndex];
    }

    // Get skill name
    public final String getSkillName(int tier, int i) {
        // Returns null for input the guard rejects, the same way getSkillEntry does.
        if (tier < 0 || i < 0 || i > 114) {
            return null;
        }
        return skills[skillTiers[tier][i].skillIndex].name;
    }

    // Get skill MP cost
    public final int getSkillCost(int tier, int i) {
        // Returns 0 for rejected input, which callers cannot tell apart from a real cost of 0.
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skills[skillTiers[tier][i].skillIndex].cost;
    }

    // Get skill power
    public final int getSkillPower(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skills[skillTiers[tier][i].skillIndex].power;
    }

    // Get skill index reference
    public final int getSkillIndex(int tier, int i) {
        // Unlike the getters above, this returns the tier entry's own field, without a lookup in
        // skills.
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].skillIndex;
    }

    // Get skill range
    public final short getSkillRange(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].range;
    }

    // Get skill duration
    public final short cooldownOf(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].duration;
    }

    // Get skill delay
    public final short getSkillDelay(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].delay;
    }

    // Get skill targets
    public final short getSkillTargets(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].targets;
    }

    // Get skill rate
    public final int getSkillRate(int tier, int i) {
        // The short rate field widens to int on return.
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skillTiers[tier][i].rate;
    }

    // Get skill level requirement
    public final short getSkillLevel(int tier, int i) {
        if (tier < 0 || i < 0 || i > 114) {
            return 0;
        }
        return skills[skillTiers[tier][i].skillIndex].count;
    }

    // Load item data from item.pak
    // 15 fields per item
    public final void loadItems() {
        byte[] data;
        InputStream stream;
        data = null;

        // itemsLoaded makes every call after the first successful one return at once.
        if (itemsLoaded) {
            return;
        }

        int j = 0;

        try {
            // Same missing-resource behavior as the other loaders: a null stream leaves data null
            // and the decode below throws.
            stream = getClass().getResourceAsStream(
                    "/r/item.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for item.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse item records (15 fields each)
        items = new ItemData[570];
        // 570 item records of 15 lines each, so item i starts at line i * 15.
        for (int i = 0; i < 570; i++) {
            items[i] = new ItemData();

            // Field 0: ID
            items[i].id = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15]));
            j += lineLengths[i * 15];

            // Field 2: description (field 1 is skipped)
            j += lineLengths[15 * i + 1];
            items[i].description = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 15 + 2]);
            j += lineLengths[i * 15 + 2];

            // Field 3: price
            items[i].price = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 3]));
            // price is narrowed to byte, so a file value of 300 is stored as 44.
            j += lineLengths[i * 15 + 3];

            // Field 4-9: stat values and bonuses
            items[i].value0 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 4]));
            j += lineLengths[i * 15 + 4];

            items[i].bonus0 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 5]));
            j += lineLengths[i * 15 + 5];

            items[i].limit0 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 6]));
            j += lineLengths[i * 15 + 6];

            items[i].value1 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 7]));
            j += lineLengths[i * 15 + 7];

            items[i].bonus1 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 8]));
            j += lineLengths[i * 15 + 8];

            items[i].limit1 = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 9]));
            j += lineLengths[i * 15 + 9];

            // Field 10: category
            items[i].category = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 10]));
            j += lineLengths[i * 15 + 10];

            // Field 11: level
            items[i].level = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 15 + 11]));
            j += lineLengths[i * 15 + 11];

            // Field 13: extra text (field 12 is skipped)
            j += lineLengths[i * 15 + 12];
            items[i].extraText = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 15 + 13]);
            j += lineLengths[i * 15 + 13];
        }

        rawText = null;
        itemsLoaded = true;
    }

    // Get item ID by index
    public final int getItemId(int i) {
        // i must be 0 to 569; the short field widens to int.
        return items[i].id;
    }

    // Get item description
    public final String getItemDescription(int i) {
        return items[i].description;
    }

    // Get item price
    public final int getItemPrice(int i) {
        return items[i].price;
    }

    // Get item value (type 0 or 1)
    public final int getItemValue(int i, int type) {
        // Only type 0 selects value0; any other type, 2 for example, returns value1.
        if (type == 0) {
            return items[i].value0;
        }
        return items[i].value1;
    }

    // Get item bonus (type 0 or 1)
    public final int getItemBonus(int i, int type) {
        // Same choice as getItemValue: type 0 gives bonus0 and every other type gives bonus1.
        if (type == 0) {
            return items[i].bonus0;
        }
        return items[i].bonus1;
    }

    // Get item limit (type 0 or 1)
    public final int getItemLimit(int i, int type) {
        // Same choice again: type 0 gives limit0 and every other type gives limit1.
        if (type == 0) {
            return items[i].limit0;
        }
        return items[i].limit1;
    }

    // Get item category
    public final int getItemCategory(int i) {
        return items[i].category;
    }

    // Get item level requirement
    public final int getItemLevel(int i) {
        return items[i].level;
    }

    // Load equipment data from equip.pak
    // 16 fields per equip
    public final void loadEquips() {
        byte[] data;
        InputStream stream;
        data = null;

        // equipsLoaded makes every call after the first successful one return at once.
        if (equipsLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/equip.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for equip.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse equip records (16 fields each, indexed as i << 4)
        equips = new EquipData[151];
        for (int i = 0; i < 151; i++) {
            equips[i] = new EquipData();

            // Field 0: ID
            equips[i].id = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i << 4]));
            j += lineLengths[i << 4];

            // Field 1: name
            j += lineLengths[(i << 4) + 1];
            equips[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[(i << 4) + 2]);
            j += lineLengths[(i << 4) + 2];

            // Field 2: slot
            equips[i].slot = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 3]));
            j += lineLengths[(i << 4) + 3];

            // Field 3: attack
            equips[i].attack = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 4]));
            j += lineLengths[(i << 4) + 4];

            // Field 4: defense
            equips[i].defense = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 5]));
            j += lineLengths[(i << 4) + 5];

            // Field 5: weight
            equips[i].weight = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 6]));
            j += lineLengths[(i << 4) + 6];

            // Field 6: rank
            equips[i].rank = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 7]));
            j += lineLengths[(i << 4) + 7];

            // Field 7: level
            equips[i].level = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 8]));
            j += lineLengths[(i << 4) + 8];

            // Field 8: extra
            equips[i].extra = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 9]));
            j += lineLengths[(i << 4) + 9];

            // Field 9: type
            equips[i].type = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 10]));
            j += lineLengths[(i << 4) + 10];

            // Field 10: class
            equips[i].equipClass = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 11]));
            j += lineLengths[(i << 4) + 11];

            // Field 11: extra short
            equips[i].extraShort = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[(i << 4) + 12]));
            j += lineLengths[(i << 4) + 12];

            // Field 13: description (field 12 is skipped)
            j += lineLengths[(i << 4) + 13];
            equips[i].description = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[(i << 4) + 14]);
            j += lineLengths[(i << 4) + 14];
        }

        rawText = null;
        equipsLoaded = true;
    }

    // Get equip ID by index
    public final int getEquipId(int i) {
        // i must be 0 to 150 once loaded.
        return equips[i].id;
    }

    // Get equip name
    public final String getEquipName(int i) {
        return equips[i].name;
    }

    // Get equip slot
    public final int getEquipSlot(int i) {
        return equips[i].slot;
    }

    // Get equip attack bonus
    public final int getEquipAttack(int i) {
        return equips[i].attack;
    }

    // Get equip defense bonus
    public final int getEquipDefense(int i) {
        return equips[i].defense;
    }

    // Get equip weight
    public final int getEquipWeight(int i) {
        return equips[i].weight;
    }

    // Get equip rank
    public final int getEquipRank(int i) {
        return equips[i].rank;
    }

    // Get equip level requirement
    public final int getEquipLevel(int i) {
        return equips[i].level;
    }

    // Get equip type
    public final int getEquipType(int i) {
        return equips[i].type;
    }

    // Get equip class requirement
    public final int getEquipClass(int i) {
        return equips[i].equipClass;
    }

    // Load sub-equipment data from subequip.pak
    // 22 fields per sub-equipment item
    // Format: (skipped), name, cost, weight, slot, 4 basicStats, 3 stats, value, level, type,
    //         rarity, bonus, extraA, extraB, (skipped), description
    public final void loadSubEquips() {
        byte[] data;
        InputStream stream;
        data = null;

        // subEquipsLoaded makes every call after the first successful one return at once.
        if (subEquipsLoaded) {
            return;
        }

        int j = 0;

        // Read subequip.pak
        try {
            stream = getClass().getResourceAsStream(
                    "/r/subequip.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Convert to string
        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for subequip.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse sub-equipment records (22 fields each)
        subEquips = new EquipItem[267];
        // 267 records of 22 lines each, so item i starts at line i * 22.
        for (int i = 0; i < 267; i++) {
            subEquips[i] = new EquipItem();

            // Field 1: name (field 0 is skipped)
            j += lineLengths[i * 22];
            subEquips[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 22 + 1]);
            j += lineLengths[i * 22 + 1];

            // Field 2: cost
            subEquips[i].cost = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 2]));
            j += lineLengths[i * 22 + 2];

            // Field 3: weight
            subEquips[i].weight = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 3]));
            j += lineLengths[i * 22 + 3];

            // Field 4: slot
            subEquips[i].slot = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 4]));
            j += lineLengths[i * 22 + 4];

            // Field 5-8: basic stats (4 values)
            for (int k = 0; k < 4; k++) {
                subEquips[i].basicStats[k] = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 22 + 5 + k]));
                j += lineLengths[i * 22 + 5 + k];
            }

            // Field 9-11: stats (3 values)
            for (int k = 0; k < 3; k++) {
                subEquips[i].stats[k] = (short) Integer.parseInt(rawText
                        .substring(lineStarts[j],
                                lineStarts[j] + lineLengths[i * 22 + 9 + k]));
                j += lineLengths[i * 22 + 9 + k];
            }

            // Field 12: value
            subEquips[i].value = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 12]));
            j += lineLengths[i * 22 + 12];

            // Field 13: level
            subEquips[i].level = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 13]));
            j += lineLengths[i * 22 + 13];

            // Field 14: type
            subEquips[i].type = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 14]));
            j += lineLengths[i * 22 + 14];

            // Field 15: rarity
            subEquips[i].rarity = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 15]));
            j += lineLengths[i * 22 + 15];

            // Field 16: bonus
            subEquips[i].bonus = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 16]));
            j += lineLengths[i * 22 + 16];

            // Field 17: extraA
            subEquips[i].extraA = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 17]));
            j += lineLengths[i * 22 + 17];

            // Field 18: extraB
            subEquips[i].extraB = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 22 + 18]));
            j += lineLengths[i * 22 + 18];

            // Field 20: description (field 19 is skipped)
            j += lineLengths[i * 22 + 19];
            subEquips[i].extraText = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 22 + 20]);
            j += lineLengths[i * 22 + 20];
        }

        rawText = null;
        subEquipsLoaded = true;
    }

    // Get sub-equipment name
    public final String getSubEquipName(int i) {
        return subEquips[i].name;
    }

    // Get sub-equipment stat value
    public final short getSubEquipStat(int i, int statIndex) {
        return subEquips[i].stats[statIndex];
    }

    // Get sub-equipment cost
    public final int getSubEquipCost(int i) {
        return subEquips[i].cost;
    }

    // Get sub-equipment weight
    public final int getSubEquipWeight(int i) {
        return subEquips[i].weight;
    }

    // Get sub-equipment slot
    public final int getSubEquipSlot(int i) {
        return subEquips[i].slot;
    }

    // Get sub-equipment value
    public final int getSubEquipValue(int i) {
        return subEquips[i].value;
    }

    // Get sub-equipment level requirement
    public final int getRequiredLevel(int i) {
        return subEquips[i].level;
    }

    // Get sub-equipment type
    public final int getSubEquipType(int i) {
        return subEquips[i].type;
    }

    // Get sub-equipment rarity
    public final int getSubEquipRarity(int i) {
        return subEquips[i].rarity;
    }

    // Get sub-equipment bonus
    public final int getSubEquipBonus(int i) {
        return subEquips[i].bonus;
    }

    // Load sub-basic data from subbasic.pak
    // 3 fields per record (only first field is used)
    public final void loadSubBasics() {
        byte[] data;
        InputStream stream;
        data = null;

        // No loaded flag here, so each call re-reads subbasic.pak and replaces subBasics.
        int j = 0;

        // Read subbasic.pak
        try {
            stream = getClass().getResourceAsStream(
                    "/r/subbasic.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Convert to string
        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for subbasic.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse sub-basic records (3 fields each)
        subBasics = new ShortHolder[38];
        // 38 records of 3 lines each, so record i starts at line i * 3.
        for (int i = 0; i < 38; i++) {
            subBasics[i] = new ShortHolder();

            // Field 0: value
            subBasics[i].value = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 3]));
            j += lineLengths[i * 3];

            // Field 1: parsed but not stored
            Integer.parseInt(
                    rawText.substring(
                            lineStarts[j],
                            lineStarts[j] + lineLengths[i * 3 + 1]));
            j += lineLengths[i * 3 + 1];
        }

        rawText = null;
    }

    // Get sub-basic value
    public final int getSubBasicValue(int i) {
        // i must be 0 to 37; the short widens to int.
        return subBasics[i].value;
    }

    // Load mission data from mission.pak
    // 5 fields per mission
    public final void loadMissions() {
        byte[] data;
        InputStream stream;
        data = null;

        // missionsLoaded makes every call after the first successful one return at once.
        if (missionsLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/mission.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for mission.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse mission records (5 fields each)
        missions = new MissionData[37];
        // 37 records of 5 lines each, so mission i starts at line i * 5.
        for (int i = 0; i < 37; i++) {
            missions[i] = new MissionData();

            // Field 0: name
            j += lineLengths[i * 5];
            missions[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 5 + 1]);
            j += lineLengths[i * 5 + 1];

            // Field 1: reward
            missions[i].reward = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 5 + 2]));
            j += lineLengths[i * 5 + 2];

            // Field 2: category
            missions[i].category = (byte) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 5 + 3]));
            j += lineLengths[i * 5 + 3];
        }

        rawText = null;
        missionsLoaded = true;
    }

    // Get mission name
    public final String getMissionName(int id) {
        // id must be 0 to 36 once loaded.
        return missions[id].name;
    }

    // Get mission reward
    public final short getMissionReward(int id) {
        return missions[id].reward;
    }

    // Minutes a timed mission allows (mission.pak field 3); BattleScene counts the stage time down from it
    public final int timeLimit(int id) {
        // The byte widens to int with its sign.
        return missions[id].category;
    }

    // Load dictionary data from dictionary.pak
    // 13 fields per entry
    public final void loadDictionary() {
        byte[] data;
        InputStream stream;
        data = null;

        // dictionaryLoaded makes every call after the first successful one return at once.
        if (dictionaryLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/dictionary.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for dictionary.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse dictionary records (13 fields each)
        dictionary = new DictionaryEntry[114];
        // 114 records of 13 lines each, so entry i starts at line i * 13.
        for (int i = 0; i < 114; i++) {
            dictionary[i] = new DictionaryEntry();

            // Field 0: ID
            dictionary[i].id = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13]));
            j += lineLengths[i * 13];

            // Field 1: term
            j += lineLengths[i * 13 + 1];
            dictionary[i].term = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 13 + 2]);
            j += lineLengths[i * 13 + 2];

            // Field 2: definition
            j += lineLengths[i * 13 + 3];
            dictionary[i].definition = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 13 + 4]);
            j += lineLengths[i * 13 + 4];

            // Field 3: note
            j += lineLengths[i * 13 + 5];
            dictionary[i].note = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 13 + 6]);
            j += lineLengths[i * 13 + 6];

            // Field 4: type
            dictionary[i].type = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13 + 7]));
            j += lineLengths[i * 13 + 7];

            // Field 5: value
            dictionary[i].value = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13 + 8]));
            j += lineLengths[i * 13 + 8];

            // Field 6: rank
            dictionary[i].rank = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13 + 9]));
            j += lineLengths[i * 13 + 9];

            // Field 7: weight
            dictionary[i].weight = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13 + 10]));
            j += lineLengths[i * 13 + 10];

            // Field 8: count
            dictionary[i].count = Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 13 + 11]));
            j += lineLengths[i * 13 + 11];
        }

        // rawText is left set here; it stays until the next loader replaces it.
        dictionaryLoaded = true;
    }

    // Get dictionary entry type
    public final int getEntryType(int i) {
        // i must be 0 to 113 once loaded; the short widens to int.
        return dictionary[i].type;
    }

    // Get dictionary entry value
    public final int getEntryValue(int i) {
        return dictionary[i].value;
    }

    // Get dictionary entry rank
    public final int getEntryRank(int i) {
        return dictionary[i].rank;
    }

    // Get dictionary entry count
    public final int getEntryCount(int i) {
        return dictionary[i].count;
    }

    // Get dictionary entry weight
    public final int getEntryWeight(int i) {
        return dictionary[i].weight;
    }

    // Load tutorial data from tutorial.pak
    // 4 fields per entry
    public final void loadTutorial() {
        byte[] data;
        InputStream stream;
        data = null;

        // tutorialLoaded makes every call after the first successful one return at once.
        if (tutorialLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/tutorial.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for tutorial.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse tutorial records (4 fields each)
        tutorial = new TutorialData();
        for (int i = 0; i < 14; i++) {
            // Field 0: value
            tutorial.values[i] = Integer.parseInt(rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i << 2]));
            j += lineLengths[i << 2];

            // Field 2: text (field 1 is skipped)
            j += lineLengths[(i << 2) + 1];
            tutorial.texts[i] = rawText.substring(lineStarts[j],
                    lineStarts[j] + lineLengths[(i << 2) + 2]);
            j += lineLengths[(i << 2) + 2];
        }

        tutorialLoaded = true;
    }

    // Get tutorial text by index
    public final String getTutorialText(int i) {
        // i must be 0 to 13.
        return tutorial.texts[i];
    }

    // Load help text from help.pak
    // 5 fields per entry
    public final void loadHelp() {
        byte[] data;
        InputStream stream;
        data = null;

        // helpLoaded makes every call after the first successful one return at once.
        if (helpLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/help.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for help.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse help records (5 fields each)
        help = new StringTable();
        // 16 entries of 5 lines each, so entry i starts at line i * 5.
        for (int i = 0; i < 16; i++) {
            // Field 1: name (field 0 is skipped)
            j += lineLengths[i * 5];
            help.names[i] = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 5 + 1]);
            j += lineLengths[i * 5 + 1];

            // Field 3: value (field 2 is skipped)
            j += lineLengths[i * 5 + 2];
            help.values[i] = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 5 + 3]);
            j += lineLengths[i * 5 + 3];
        }

        helpLoaded = true;
    }

    // Load stage data from stage.pak
    // 10 fields per stage
    public final void loadStages() {
        byte[] data;
        InputStream stream;
        data = null;

        // No loaded flag here, so each call re-reads stage.pak and replaces stages.
        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/stage.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for stage.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse stage records (10 fields each)
        stages = new StageData[93];
        // 93 records of 10 lines each, so stage i starts at line i * 10.
        for (int i = 0; i < 93; i++) {
            stages[i] = new StageData();

            // Field 0: name
            j += lineLengths[i * 10];
            stages[i].name = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 10 + 1]);
            j += lineLengths[i * 10 + 1];

            // Field 1: id
            stages[i].id = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 2]));
            j += lineLengths[i * 10 + 2];

            // Field 2-4: values
            stages[i].values[0] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 3]));
            j += lineLengths[i * 10 + 3];
            stages[i].values[1] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 4]));
            j += lineLengths[i * 10 + 4];
            stages[i].values[2] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 5]));
            j += lineLengths[i * 10 + 5];

            // Field 5: score limit
            stages[i].scoreLimit = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 6]));
            j += lineLengths[i * 10 + 6];

            // Field 6: boss ID
            stages[i].bossId = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 7]));
            j += lineLengths[i * 10 + 7];

            // Field 7: flags
            stages[i].flags = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 10 + 8]));
            j += lineLengths[i * 10 + 8];
        }
    }

    // Find stage index by ID
    public final int findStageIndex(int id) {
        // Linear scan of all 93 stages; the first stage whose id matches wins if ids repeat.
        for (int i = 0; i < 93; i++) {
            if (id == stages[i].id) {
                return i;
            }
        }
        // An id that is not found gives 0, the same result as a match at index 0, so callers
        // cannot tell the two apart.
        return 0;
    }

    // Load quest data from quest.pak
    // 6 fields per quest
    public final void loadQuests() {
        byte[] data;
        InputStream stream;
        data = null;

        // questsLoaded makes every call after the first successful one return at once.
        if (questsLoaded) {
            return;
        }

        int j = 0;

        try {
            stream = getClass().getResourceAsStream(
                    "/r/quest.pak");
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            rawText = new String(data, 0, data.length, "gbk");
        } catch (java.io.UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }

        // Split into lines
        int pos = 0;
        int rec = 0;
        int writePos = 0;
        lineStarts = new int[rawText.length()];
        lineLengths = new int[rawText.length()];

        // Same character index as the other loaders, rebuilt for quest.pak.
        for (int i = 0; i < rawText.length(); i++) {
            if (!rawText.substring(i, i + 1).equals("\n")) {
                lineStarts[pos] = i;
                pos++;
                rec++;
            } else {
                lineLengths[writePos] = rec;
                rec = 0;
                writePos++;
            }
        }

        // Parse quest records (6 fields each)
        quests = new QuestData();
        // 32 records of 6 lines each; titles, descriptions and rewards come from QuestData and
        // must hold at least 32 slots.
        for (int i = 0; i < 32; i++) {
            // Field 1: title (field 0 is skipped)
            j += lineLengths[i * 6];
            quests.titles[i] = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 6 + 1]);
            j += lineLengths[i * 6 + 1];

            // Field 3: description (field 2 is skipped)
            j += lineLengths[i * 6 + 2];
            quests.descriptions[i] = rawText.substring(
                    lineStarts[j],
                    lineStarts[j] + lineLengths[i * 6 + 3]);
            j += lineLengths[i * 6 + 3];

            // Field 4: reward
            quests.rewards[i] = (short) Integer.parseInt(rawText
                    .substring(lineStarts[j],
                            lineStarts[j] + lineLengths[i * 6 + 4]));
            j += lineLengths[i * 6 + 4];
        }

        questsLoaded = true;
    }

    // Get quest title
    public final String getQuestTitle(int id) {
        // id must be 0 to 31 once loaded.
        return quests.titles[id];
    }

    // Get quest description
    public final String getQuestDescription(int id) {
        return quests.descriptions[id];
    }

    // Get quest reward
    public final short getQuestReward(int id) {
        return quests.rewards[id];
    }

    // GameScreen3's name for get (the name of monster id, ids 0..247 of an event script's actor)
    public final String unitName(int id) {
        // Delegates to get, so the same 0 to 247 bound and the need for loadMonsters apply.
        return get(id);
    }

    // GameScreen3's name for getItemDescription (the name of item row i, global id 1000 + i)
    public final String npcName(int i) {
        // i must be 0 to 569, the bound of items.
        return getItemDescription(i);
    }

    // GameScreen3's name for getEquipName (equipment row i, global id 2000 + i)
    public final String enemyName(int i) {
        // i must be 0 to 150, the bound of equips.
        return getEquipName(i);
    }

    // GameScreen3's name for getSubEquipName (sub-equipment row i, global id 3000 + i)
    public final String objectName(int i) {
        // i must be 0 to 266, the bound of subEquips.
        return getSubEquipName(i);
    }

    // SceneController's name for getSkillTierCount (the skills of group tier on the skill page)
    public final int groupSize(int tier) {
        // A negative tier gives 0, so that group lists no skills.
        return getSkillTierCount(tier);
    }

    // SceneController's name for getSkillLevel (a skill whose level is below 0 is not listed)
    public final short entryLevel(int tier, int i) {
        // Input rejected by the guard in getSkillLevel returns 0, not a negative level.
        return getSkillLevel(tier, i);
    }

    // SceneController's name for getItemDescription (the name of item row i)
    public final String itemName(int i) {
        return getItemDescription(i);
    }

    // SceneController's name for getItemValue (of a skill book: the sub-weapon specialty it teaches)
    public final int skillIndex(int i, int type) {
        // type 0 returns value0 and any other type returns value1, as in getItemValue.
        return getItemValue(i, type);
    }
}
