/*
 * Holds the game's texts in one array indexed by id and fills the %n placeholders by plain text
 * replacement. get(id) returns a text as it is, and get(id, args) replaces %0, %1, and so on in
 * turn through replace. getString and format only forward to get.
 */
package unnamed;

/**
 * All texts shown by the game, by id. Texts taking arguments hold the placeholders %0, %1, ...
 * which get, getString and format fill from the argument array.
 */
public final class StringTable {

    /**
     * The id is the array index, shown in each row's comment, so inserting or removing a row
     * shifts every later id. Some texts appear under two ids (32 and 33, 36 and 37, 50 and 51),
     * and callers can use either one.
     */
    private static final String[] TEXTS = {
        /*   0 */ "Yes",
        /*   1 */ "Wrong! %0 is not the song.",
        /*   2 */ "WMA",
        /*   3 */ "Enter your name",
        /*   4 */ "Which song is this?",
        /*   5 */ "Edit last player",
        /*   6 */ "This file cannot be played.",
        /*   7 */ "Round %0",
        /*   8 */ "Select music",
        /*   9 */ "Open",
        /*  10 */ "Mark",
        /*  11 */ "Time is up.",
        /*  12 */ "Time",
        /*  13 */ "Music",
        /*  14 */ "Unmark",
        /*  15 */ "A team with this name already exists. Replace it?",
        /*  16 */ "%0 players",
        /*  17 */ "Teams",
        /*  18 */ "Team deleted.",
        /*  19 */ "Team %0",
        /*  20 */ "No room for more teams.",
        /*  21 */ "%0 with %1 players saved.",
        /*  22 */ "Team:",
        /*  23 */ "Search for:",
        /*  24 */ "Tracks",
        /*  25 */ "Play",
        /*  26 */ "Info",
        /*  27 */ "Start",
        /*  28 */ "Volume",
        /*  29 */ "Size",
        /*  30 */ "Single player",
        /*  31 */ "Vibration",
        /*  32 */ "Settings",
        /*  33 */ "Settings",
        /*  34 */ "Select",
        /*  35 */ "Search subfolders",
        /*  36 */ "Finding music",
        /*  37 */ "Finding music",
        /*  38 */ "Points",
        /*  39 */ "Easy",
        /*  40 */ "Ringtones",
        /*  41 */ "Selected folders",
        /*  42 */ "Music quiz",
        /*  43 */ "Quiz",
        /*  44 */ "Menu",
        /*  45 */ "Previous tracks",
        /*  46 */ "Search",
        /*  47 */ "Loading folders...",
        /*  48 */ "No folders selected.",
        /*  49 */ "%0's turn",
        /*  50 */ "How to play",
        /*  51 */ "How to play",
        /*  52 */ "You can store at most 10 teams.",
        /*  53 */ "This name is already in use.",
        /*  54 */ "Player %0",
        /*  55 */ "Delete this team?",
        /*  56 */ "A team needs at least two players.",
        /*  57 */ "Discard changes to %0?",
        /*  58 */ "Players",
        /*  59 */ "Player",
        /*  60 */ "Not enough music found (%0 of %1).",
        /*  61 */ "Folder",
        /*  62 */ "Could not access the saved data.",
        /*  63 */ "Folders",
        /*  64 */ "OK",
        /*  65 */ "No file type selected. Choose the file types in Settings.",
        /*  66 */ "Please wait...",
        /*  67 */ "Normal",
        /*  68 */ "No",
        /*  69 */ "Name",
        /*  70 */ "New game",
        /*  71 */ "Team",
        /*  72 */ "My music",
        /*  73 */ "Music Game",
        /*  74 */ "Multiplayer",
        /*  75 */ "Multiplayer",
        /*  76 */ "MP3",
        /*  77 */ "Moves",
        /*  78 */ "Listen",
        /*  79 */ "Team name",
        /*  80 */ "MIDI",
        /*  81 */ "Memory card not available.",
        /*  82 */ "Unknown",
        /*  83 */ "Medium",
        /*  84 */ "Memory",
        /*  85 */ "Memory game",
        /*  86 */ "Memory",
        /*  87 */ "Next",
        /*  88 */ "No music found.",
        /*  89 */ "Low",
        /*  90 */ "%0 KB",
        /*  91 */ "Please enter a name.",
        /*  92 */ "No usable music found. Songs must be at least 10 seconds long and have different titles.",
        /*  93 */ "The search failed.",
        /*  94 */ "Please enter a name.",
        /*  95 */ "Help",
        /*  96 */ "Help",
        /*  97 */ "Points: %0",
        /*  98 */ "High scores",
        /*  99 */ "High scores",
        /* 100 */ "High",
        /* 101 */ "General",
        /* 102 */ "mm:ss",
        /* 103 */ "Game over.",
        /* 104 */ "Options",
        /* 105 */ "Game type",
        /* 106 */ "Score: %0",
        /* 107 */ "This folder is already in the list.",
        /* 108 */ "Correct answers: %0 of %1",
        /* 109 */ "Not enough memory.",
        /* 110 */ "Search",
        /* 111 */ "Hard",
        /* 112 */ "Exit",
        /* 113 */ "Music playback is not supported.",
        /* 114 */ "Mark all",
        /* 115 */ "Name",
        /* 116 */ "Player name",
        /* 117 */ "Unmark all",
        /* 118 */ "New high score!",
        /* 119 */ "Rename",
        /* 120 */ "Difficulty",
        /* 121 */ "Results",
        /* 122 */ "Folder info",
        /* 123 */ "Add another player?",
        /* 124 */ "Delete",
        /* 125 */ "Edit",
        /* 126 */ "Correct! The song was:",
        /* 127 */ "Correct!",
        /* 128 */ "Correct answers",
        /* 129 */ "Main menu",
        /* 130 */ "Continue",
        /* 131 */ "Retry",
        /* 132 */ "Discard the tracks found so far?",
        /* 133 */ "Stop searching?",
        /* 134 */ ":",
        /* 135 */ "The saved game could not be continued.",
        /* 136 */ "Cancel",
        /* 137 */ "Game tracks",
        /* 138 */ "Back",
        /* 139 */ "All folders",
        /* 140 */ "Alert tones",
        /* 141 */ "Searching for music...",
        /* 142 */ "New team",
        /* 143 */ "AAC",
        /* 144 */ "0",
        /* 145 */ "More games",
        /* 146 */ "Quit",
        /* 147 */ "The game needs songs from your phone. Choose where they come from:\n"
                + "My music: the phone searches its music folders for you.\n"
                + "All folders: browse the folders, mark the ones with your music and search them.\n"
                + "Previous tracks: play again with the songs of your last game at this difficulty.\n"
                + "Songs must be at least 10 seconds long and have different titles. "
                + "The file types searched for are chosen in Settings.",
        /* 148 */ "Listen to a clip of each song and pick its title from the %0 titles offered. "
                + "While the clip plays the titles disappear one by one. "
                + "A right answer scores 4 points for every title still shown, so answer early: "
                + "at best all %1 titles are still there.",
        /* 149 */ "Choose New game and the music to play with. "
                + "First comes the music quiz: guess the title of each song from a short clip. "
                + "Then listen to the songs again in the song list. "
                + "Last comes the memory game: find the cards that hold the two halves of the same song. "
                + "Your points from the quiz and the memory game make your score.",
        /* 150 */ "Two to four players play on one phone, taking turns. "
                + "Make a team with the names of the players; up to %0 teams are kept. "
                + "Both the quiz and the memory game are played in 3 rounds, each player in turn. "
                + "In the memory game, press %1 to pass your turn to the next player.",
        /* 151 */ "Every card plays one half of a song clip, %4 seconds long. "
                + "Open two cards: when they are the two halves of the same song, the pair is removed. "
                + "Find all pairs before the time runs out. Each pair found gives a bonus of %2 (Easy), "
                + "%1 (Normal) or %3 (Hard) points, each miss costs up to %0 points, "
                + "and the time left adds to your score.",
    };

    /**
     * Only static access is allowed, so no instance can be made.
     */
    private StringTable() {
    }

    public static String get(final int id) {
        // An id outside 0 to 151 throws ArrayIndexOutOfBoundsException.
        return TEXTS[id];
    }

    public static String get(final int id, final String[] args) {
        String text = TEXTS[id];
        // Placeholders are filled in index order. A placeholder without a matching argument stays
        // as literal text, so text 151 given three arguments keeps %3 and %4. A null args array
        // throws NullPointerException.
        for (int i = 0; i < args.length; i++) {
            // Every occurrence of the placeholder is replaced, so a text may use the same %n more
            // than once.
            text = replace(text, "%" + i, args[i]);
        }
        // For example, format(108, {"3", "6"}) gives "Correct answers: 3 of 6".
        return text;
    }

    public static String getString(final int id) {
        // Same result as get(id).
        return get(id);
    }

    public static String getString(final int id, final String[] args) {
        // Same result as get(id, args).
        return get(id, args);
    }

    public static String format(final int id, final String[] args) {
        // Same result as get(id, args), used for texts with arguments such as 106 and 108.
        return get(id, args);
    }

    /**
     * Replaces every occurrence of from in text by to.
     */
    public static String replace(final String text, final String from, final String to) {
        // Builds the result from the untouched runs of text between matches, each followed by to.
        final StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // Each search starts after the previous match, so text put in by to is never searched
        // again in this call.
        while ((found = text.indexOf(from, start)) >= 0) {
            result.append(text.substring(start, found)).append(to);
            // For example, replace("Round %0", "%0", "2") finds the match at 6, appends "Round "
            // and "2", and moves start to 8.
            start = found + from.length();
        }
        // Adds the tail after the last match, or the whole text when nothing matched.
        result.append(text.substring(start));
        return result.toString();
    }
}
