package com.alvanor.duelarena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import standin.Console;

/** Plays the plugin through the stand-in console, as the README starts it, and reads what comes back. */
final class Play {
	// arena 1, set up; then the first second passes, in which the plugin loads arenas.yml
	static final String ARENA = lines("join admin op", "admin /duel create", "admin tp 10 64 10", "admin /duel 1 pos1", "admin tp 20 64 20",
			"admin /duel 1 pos2", "wait 20");
	static final String PLAYERS = lines("join alice duelarena.player", "join bob duelarena.player", "money alice 500");
	static final String RULES = lines("alice /duel bob", "bob /duel alice"); // crossed requests open the rules menus
	static final String STAKES = lines("alice click 52", "bob click 52", "wait 100"); // both lock in the rules
	static final String FIGHT = lines("alice click 52", "bob click 52", "wait 180"); // both lock in the stakes, to "FIGHT!"

	static String lines(String... lines) {
		return String.join("\n", lines);
	}

	static String run(File folder, String... lines) throws IOException {
		return run(folder, new BufferedReader(new StringReader(lines(lines))));
	}

	/** What the console printed; no exception may show in it. */
	static String run(File folder, BufferedReader in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Console.run(in, new PrintStream(out, true, "UTF-8"), folder);
		String printed = out.toString("UTF-8");
		assertFalse(printed.contains("Exception"), printed);
		return printed;
	}

	/** What followed the last echo of the line, up to the next line's echo. */
	static String after(String out, String line) {
		int start = out.lastIndexOf("> " + line + "\n");
		assertTrue(start >= 0, line);
		start += line.length() + 3;
		int end = out.indexOf("\n> ", start - 1);
		return out.substring(start, end < 0 ? out.length() : end + 1);
	}

	static void has(String text, String... parts) {
		for (String part : parts)
			assertTrue(text.contains(part), "no " + part + " in:\n" + text);
	}

	static void hasNot(String text, String... parts) {
		for (String part : parts)
			assertFalse(text.contains(part), part + " in:\n" + text);
	}

	static void once(String text, String part) {
		assertEquals(1, text.split(java.util.regex.Pattern.quote(part), -1).length - 1, part + " in:\n" + text);
	}

	static String read(File folder, String path) throws IOException {
		return new String(Files.readAllBytes(new File(folder, "plugins/DuelArena/" + path).toPath()), "UTF-8");
	}
}
