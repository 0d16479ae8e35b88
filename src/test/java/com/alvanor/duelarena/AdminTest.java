/*
 * Runs scripted console sessions against the plugin, each in its own temporary folder, and checks
 * both the chat it prints and the files it keeps under plugins/DuelArena. The tests cover the
 * first enable, help by permission, and the admin subcommands create, pos1 and pos2, list, delete
 * or remove, reload and region. after() takes the text that follows the last echo of a line, so a
 * command sent twice is judged by its second reply. Some tests run the server twice on one folder
 * to see what a restart keeps.
 */
package com.alvanor.duelarena;

import static com.alvanor.duelarena.Play.after;
import static com.alvanor.duelarena.Play.has;
import static com.alvanor.duelarena.Play.hasNot;
import static com.alvanor.duelarena.Play.lines;
import static com.alvanor.duelarena.Play.once;
import static com.alvanor.duelarena.Play.read;
import static com.alvanor.duelarena.Play.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enabling, help and the admin commands. */
class AdminTest {
	/**
	 * JUnit gives each test its own empty folder, so config.yml and arenas.yml start absent and
	 * arena IDs start at 1.
	 */
	@TempDir
	File dir;

	@Test
	void enableWritesConfigFoldersAndArenasFileAndLoadsArenas20TicksLater() throws IOException {
		// A run of just stop writes the default files and folders and creates no arena.
		run(dir, "stop");
		assertEquals("RegionName: none\n", read(dir, "config.yml"));
		assertEquals("", read(dir, "arenas.yml"));
		assertTrue(new File(dir, "plugins/DuelArena/Inventories").isDirectory() && new File(dir, "plugins/DuelArena/Stakes").isDirectory());

		run(dir, Play.ARENA, "stop");
		// After 19 ticks the list still counts 0 arenas. The next tick is the 20th after enabling,
		// when the file is loaded. So once() finds the 0 reply a single time, and the last list
		// reply counts 1.
		String out = run(dir, "join admin op", "wait 19", "admin /duel list", "wait 1", "admin /duel list");
		once(out, "There is a total of 0 arenas.");
		has(after(out, "admin /duel list"), "There is a total of 1 arenas.");
	}

	@Test
	void helpListsAdminOrPlayerCommandsAndRefusesOthers() throws IOException {
		String out = run(dir, "join op1 op", "join adm duelarena.admin", "join ply duelarena.player", "join nobody", "op1 /duel", "adm /duel",
				"ply /duel", "nobody /duel");
		has(after(out, "op1 /duel"), "-----Admin Commands----", "/duel create - adds a new arena", "/duel forfeit - resign");
		has(after(out, "adm /duel"), "-----Admin Commands----");
		has(after(out, "ply /duel"), "-----Command List-----", "/duel [player] - sends", "/duel forfeit - resign from current active duel");
		hasNot(after(out, "ply /duel"), "Admin", "/duel create");
		assertEquals("[nobody] [Duel Arena] You do not have permission to use the Duel Arena!\n", after(out, "nobody /duel"));
	}

	@Test
	void createTakesTheNextIdAndSavesItForAdminsOnly() throws IOException {
		String out = run(dir, "join admin op", "join ply duelarena.player", "admin /duel create", "admin /duel create", "ply /duel create");
		has(out, "New arena created with ID #1", "New arena created with ID #2");
		assertEquals("[ply] [Duel Arena] You do not have permissions to use this command!\n", after(out, "ply /duel create"));
		// Each arena is one line holding its ID, spawn 1 and spawn 2 joined by #, with null for a
		// spawn not yet set. The refused create adds no line.
		assertEquals("1#null#null\n2#null#null\n", read(dir, "arenas.yml"));
	}

	@Test
	void spawnsAreSetAtTheAdminsLocationAndBothMakeTheArenaReady() throws IOException {
		String out = run(dir, "join admin op", "join ply duelarena.player", "admin /duel create", "admin tp 10 64 10", "admin /duel 1 pos1",
				"admin tp 20 64 20", "admin /duel 1 pos2", "admin /duel one pos1", "ply /duel 1 pos1");
		// With only spawn 1 set, the reply is that line alone, without the setup message that pos2
		// brings.
		assertEquals("[admin] [Duel Arena] Arena #1 Postion 1 set!\n", after(out, "admin /duel 1 pos1"));
		has(after(out, "admin /duel 1 pos2"), "Arena #1 Postion 2 set!", "Arena #1 has been setup!");
		has(after(out, "admin /duel one pos1"), "Please enter a valid arena ID");
		has(after(out, "ply /duel 1 pos1"), "You do not have permissions to use this command!");
		// Each spawn is written as world, x, y, z and two angles, taken from where the admin
		// stood.
		assertEquals("1#world,10.0,64.0,10.0,0.0,0.0#world,20.0,64.0,20.0,0.0,0.0\n", read(dir, "arenas.yml"));
	}

	@Test
	void listCountsTheArenas() throws IOException {
		String out = run(dir, "join admin op", "admin /duel create", "admin /duel create", "admin /duel list");
		assertEquals("[admin] [Duel Arena] There is a total of 2 arenas.\n", after(out, "admin /duel list"));
	}

	@Test
	void deleteOrRemoveDropsTheArenaAndRefusesAMissingOrNonNumberId() throws IOException {
		String out = run(dir, "join admin op", "admin /duel create", "admin /duel create", "admin /duel create", "admin /duel delete 1",
				"admin /duel remove 3", "admin /duel delete x", "admin /duel delete", "admin /duel list");
		has(out, "Arena #1 has been deleted!", "Arena #3 has been deleted!");
		has(after(out, "admin /duel delete x"), "Please enter a valid arena ID");
		// The echo is matched with its newline, so this picks the bare delete and not delete 1 or
		// delete x.
		has(after(out, "admin /duel delete"), "Please enter a valid arena ID");
		has(after(out, "admin /duel list"), "There is a total of 1 arenas.");
		// IDs are not renumbered: after 1 and 3 are deleted, arena 2 keeps its ID.
		assertEquals("2#null#null\n", read(dir, "arenas.yml"));
	}

	@Test
	void reloadReadsConfigAndArenasFromDiskAgain() throws IOException {
		String lines = lines("join admin op", "join alice duelarena.player", "join bob duelarena.player", "region arena 0 60 0 10 70 10",
				"alice tp 5 64 5", "bob tp 5 64 5", "wait 20", "alice rightclick bob", "admin /duel reload", "wait 20", "alice rightclick bob",
				"admin /duel list");
		String out = run(dir, new BufferedReader(new StringReader(lines)) {
			@Override
			public String readLine() throws IOException {
				// The files are rewritten when the reload line is handed to the console. That is
				// after the earlier lines were read and before the plugin can act on the reload.
				String line = super.readLine();
				if ("admin /duel reload".equals(line)) { // edited by hand while the server runs
					write("config.yml", "RegionName: arena\n");
					write("arenas.yml", "7#null#null\n");
				}
				return line;
			}
		});
		has(after(out, "admin /duel reload"), "Config and Arenas reloaded.");
		// The region is still none before the reload, so only the second right-click sends a
		// request; once() proves that the first sent none.
		once(out, "alice has requested to duel you!");
		has(after(out, "alice rightclick bob"), "alice has requested to duel you!");
		// The list now comes from the edited file, which holds a single arena, ID 7.
		has(after(out, "admin /duel list"), "There is a total of 1 arenas.");
	}

	@Test
	void reloadKeepsAnArenaInUseTaken() throws IOException {
		String out = run(dir, Play.ARENA, Play.PLAYERS, "join carol duelarena.player", "join dave duelarena.player", Play.RULES,
				"admin /duel reload", "wait 20", "carol /duel dave", "dave /duel carol");
		has(after(out, "dave /duel carol"), "There are no arenas open at this time");
	}

	@Test
	void anArenaInAWorldNotLoadedIsKeptButNotOpened() throws IOException {
		// The first run only creates the files, so the arena line can be replaced before the
		// second run loads it.
		run(dir, "stop");
		write("arenas.yml", "1#nether,1.0,64.0,1.0,0.0,0.0#nether,5.0,64.0,5.0,0.0,0.0\n");
		String out = run(dir, "join admin op", "wait 20", Play.PLAYERS, Play.RULES, "admin /duel create");
		has(after(out, "bob /duel alice"), "There are no arenas open at this time");
		// Arena 1 is still counted, so the new arena gets ID 2, but arena 1 is saved back with
		// both spawns null.
		assertEquals("1#null#null\n2#null#null\n", read(dir, "arenas.yml"));
	}

	/**
	 * Writes the text as UTF-8 into the plugin folder, replacing any file already there.
	 */
	private void write(String path, String text) throws IOException {
		Files.write(new File(dir, "plugins/DuelArena/" + path).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	void regionIsSavedOnlyWhenWorldGuardKnowsIt() throws IOException {
		String out = run(dir, "join admin op", "join ply duelarena.player", "admin /duel region arena", "region arena 0 60 0 10 70 10",
				"admin /duel region arena", "ply /duel region arena");
		// The first region command comes before the region exists and is refused; the exact match
		// below takes the second.
		has(out, "Unknown region! Please define your region with /region define [name]");
		assertEquals("[admin] [Duel Arena] Region saved under name: arena\n", after(out, "admin /duel region arena"));
		has(after(out, "ply /duel region arena"), "You do not have permissions to use this command!");
		assertEquals("RegionName: arena\n", read(dir, "config.yml"));
	}
}
