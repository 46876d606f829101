/**
 * The text table: every label, menu item and message, by key. get(key, args) puts args[i] in
 * place of %i. Items of one menu must differ, as the menus dispatch on string equality.
 */
final class Text {
	/**
	 * The position of an entry is its key, so adding or removing an entry shifts every later key,
	 * and callers such as the game screen use these keys as bare numbers. Some texts repeat under
	 * different keys (1 and 11, 23 and 38, 24 and 25, 28 and 34), so each use can keep its own
	 * entry.
	 */
	private static final String[] texts = {
		"Speed-up off",                      // 0
		"Options",                           // 1
		"On",                                // 2
		"OK",                                // 3
		"Off",                               // 4
		"Exit",                              // 5
		"Cancel",                            // 6
		"Back",                              // 7
		"Difficulty: easy",                  // 8
		"Difficulty: normal",                // 9
		"Difficulty: hard",                  // 10
		"Options",                           // 11
		"Level %0",                          // 12
		"Score %0",                          // 13
		"New high score!",                   // 14
		"Rank %0, %1 points. Your name:",    // 15
		"Sound on",                          // 16
		"Sound off",                         // 17
		"Lives %0",                          // 18
		"Pipeworks",                         // 19
		"Game over",                         // 20
		"Difficulty",                        // 21
		"Easy",                              // 22
		"New game",                          // 23
		"Sound",                             // 24
		"Sound",                             // 25
		"Normal",                            // 26
		"Hard",                              // 27
		"High scores",                       // 28
		"Help",                              // 29
		"Continue",                          // 30
		"Loading",                           // 31
		"Level cleared",                     // 32
		"Paused",                            // 33
		"High scores",                       // 34
		"Spill!",                            // 35
		"Next",                              // 36
		"---",                               // 37
		"New game",                          // 38
		"This will delete your saved game.", // 39
		"Lay pipes for the water: it starts after a while and runs through the joined pipes. "
			+ "Fill enough pipes to clear the level; a spill costs a life.\n"
			+ "Move the cursor with %0 %1 %2 %3. Press %4 to lay the next pipe (not on a filled one). "
			+ "Press %5 to start the water at once. The right soft key leaves the game.", // 40
	};

	/**
	 * There is no range check: a key outside the table throws ArrayIndexOutOfBoundsException, and
	 * any %digit placeholder is returned unreplaced.
	 */
	static String get(int key) {
		return texts[key];
	}

	/**
	 * Scans the text one character at a time. For example, key 12 with args {"3"} gives "Level 3".
	 */
	static String get(int key, String[] args) {
		String text = texts[key];
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only one digit is read after %, so %0 to %9 are the only placeholders: "%10" becomes
			// args[1] followed by "0". A % with no digit after it, or at the end, is copied as it
			// is.
			if (c == '%' && i + 1 < text.length() && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9') {
				// The ++i steps past the digit so it is not copied as well. A digit with no
				// matching args entry throws.
				out.append(args[text.charAt(++i) - '0']);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
