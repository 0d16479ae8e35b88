/*
 * Plays whole duels from fight start to end. At the start, each player's state is saved under
 * Inventories. Both players are held at the arena spawns through the countdown, and the chosen
 * rules refuse actions during the fight. A lethal hit, other lethal damage, a forfeit or a quit
 * ends the fight: the winner is paid the pot, both players are put back, and the staked items go
 * into a reward chest saved under Stakes. The last test stops the server mid-fight and checks that
 * the saved state comes back on the next join.
 */
package com.alvanor.duelarena;

import static com.alvanor.duelarena.Play.ARENA;
import static com.alvanor.duelarena.Play.FIGHT;
import static com.alvanor.duelarena.Play.PLAYERS;
import static com.alvanor.duelarena.Play.RULES;
import static com.alvanor.duelarena.Play.STAKES;
import static com.alvanor.duelarena.Play.after;
import static com.alvanor.duelarena.Play.has;
import static com.alvanor.duelarena.Play.hasNot;
import static com.alvanor.duelarena.Play.read;
import static com.alvanor.duelarena.Play.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fight, its rules, its end, the reward chest, and the state put back on joining after a restart. */
class FightTest {
	@TempDir
	File dir;

	private File file(String path) {
		return new File(dir, "plugins/DuelArena/" + path);
	}

	@Test
	void fightStartSavesEachPlayerAndHoldsThemAtTheSpawnsUntilFight() throws IOException {
		String out = run(dir, ARENA, PLAYERS, "alice wear DIAMOND_HELMET", "alice wear DIAMOND_BOOTS", "alice effect SPEED 600 1",
				"alice give GOLD_INGOT 3", RULES, "alice click 0", "alice click 39", STAKES, "alice click 37", "alice click 54", "alice click 0",
				"wait 1", "alice click 52", "bob click 52", "wait 100", "alice show", "wait 20", "alice hit bob 1", "alice move 1 64 1",
				"alice move 2 64 2", "alice show", "wait 40", "bob show", "wait 20");
		// The save is taken before the rules strip alice. It keeps where she stood, her $100 pot,
		// her helmet, the speed effect and the ingots.
		String saved = read(dir, "Inventories/alice.inv");
		has(saved, "type: GOLD_INGOT", "Location: world,0.0,64.0,0.0", "stake: 100.0", "ArmorSlot:", "type: DIAMOND_HELMET", "SPEED:");
		has(read(dir, "Inventories/bob.inv"), "stake: 0.0");
		has(after(out, "wait 100"), "Stakes have been set!");
		// During the fight she has no helmet, 40.0 of 40.0 health and no effects.
		has(out, "armor: -, -, -, DIAMOND_BOOTS x1\n", "health: 40.0/40.0", "effects:\n");
		// The hit comes before FIGHT!, so it is refused, marked cancelled, and nothing else is
		// printed.
		assertEquals("[alice] [Duel Arena] The fight has not started!\ncancelled\n", after(out, "alice hit bob 1"));
		// (?s) lets .* run over the rest, and \1 makes z equal x. So only a spawn at 10 or 20
		// passes, not the 2, 64, 2 she moved to.
		assertTrue(after(out, "alice show").matches("(?s)location: world (10|20)\\.0 64\\.0 \\1\\.0\n.*"), out);
		has(after(out, "wait 40"), "[alice] [Duel Arena] GAME STARTS IN 2 SECONDS!", "[alice] [Duel Arena] GAME STARTS IN 1 SECOND!");
		has(after(out, "bob show"), "scoreboard: >TARGET< {alice=20}");
		// The waits add up to 180 ticks after the stakes lock-in, the same wait the FIGHT script
		// uses to reach FIGHT!.
		has(after(out, "wait 20"), "[alice] [Duel Arena] FIGHT!", "[bob] [Duel Arena] FIGHT!");
	}

	@Test
	void fightRefusesWhatTheRulesTurnOffAndLetsThroughWhatIsOn() throws IOException {
		// Alice's rule clicks turn off melee, god apples and helmets, and food and potions too, as
		// the messages below show. She carries one item of each kind in slots 0 to 4.
		String out = run(dir, ARENA, PLAYERS, "join carol duelarena.player", "alice give DIAMOND_SWORD", "alice give DIAMOND_HELMET",
				"alice give COOKED_BEEF", "alice give GOLDEN_APPLE 2 1", "alice give POTION", RULES, "alice click 45", "alice click 12",
				"alice click 3", "alice click 21", "alice click 0", STAKES, FIGHT, "alice hit bob 5", "alice hold 8", "alice hit bob 1",
				"alice shoot bob 1", "alice hold 1", "alice use", "alice click 6", "alice hold 2", "alice use", "alice hold 3", "alice use",
				"alice hold 4", "alice use", "alice /spawn", "alice /rtp", "alice /msg bob hi", "alice drop", "alice break", "alice place",
				"carol hit bob 30", "alice hold 0", "alice hit bob 30", "bob show");
		has(after(out, "alice hit bob 5"), "You cannot use melee weapons in this fight!", "cancelled"); // with the sword
		has(after(out, "alice hit bob 30"), "You cannot use melee weapons in this fight!", "cancelled"); // a refused lethal hit
		hasNot(after(out, "alice hit bob 30"), "defeated");
		has(out, "That piece of armor is disabled for this fight!", "You cannot use food in this fight!",
				"You cannot use god apples in this fight!", "You cannot use potions in this fight!");
		// Each of these actions is refused, and so is carol's hit on bob from outside the duel.
		for (String refused : new String[] { "alice use", "alice click 6", "alice /rtp", "alice drop", "alice break", "alice place",
				"carol hit bob 30" })
			has(after(out, refused), "cancelled");
		// /spawn is blocked with a message, while /msg is let through, and the console answers it
		// as an unknown command.
		has(after(out, "alice /spawn"), "Command is not allowed while in a duel! To forfeit type /duel forfeit", "cancelled");
		has(after(out, "alice /msg bob hi"), "Unknown command");
		has(after(out, "bob show"), "health: 18.0/20.0"); // the unarmed hit and the arrow
	}

	@Test
	void fightRefusesRangedAndUnarmedWhereOffButNotAnOpsCommands() throws IOException {
		// Bob is an op, so his /spawn is not blocked. The axe hit of 3 is melee, which is still
		// allowed, and it leaves bob at 17.0.
		String out = run(dir, ARENA, "join alice duelarena.player", "join bob op", RULES, "alice click 36", "alice click 30", STAKES, FIGHT,
				"alice shoot bob 1", "alice hit bob 2", "alice give IRON_AXE", "alice hit bob 3", "bob /spawn", "bob show");
		has(after(out, "alice shoot bob 1"), "You cannot use ranged weapons in this fight!", "cancelled");
		has(after(out, "alice hit bob 2"), "You cannot use unarmed in this fight!", "cancelled");
		has(after(out, "bob /spawn"), "Unknown command");
		has(after(out, "bob show"), "health: 17.0/20.0");
	}

	@Test
	void lethalHitEndsTheFightPayingTheWinnerAndRestoringBoth() throws IOException {
		// Bob has $50 and stakes $10 with button 36 plus his nugget. Alice stakes $100 with button
		// 37, so the pot is $110.
		String out = run(dir, ARENA, PLAYERS, "money bob 50", "alice tp 3 64 3", "alice wear DIAMOND_HELMET", "bob wear DIAMOND_BOOTS",
				"bob give GOLD_NUGGET", RULES, "alice click 0", STAKES, "alice click 37", "bob click 36", "bob click 54", "bob click 0", "wait 1",
				FIGHT, "bob wear IRON_BOOTS", "bob hit alice 5", "alice hit bob 20", "wait 5", "bob show", "wait 40", "alice show",
				"alice /duel bob", "bob /duel alice");
		has(after(out, "alice hit bob 20"), "[bob] [Duel Arena] You have been defeated by alice!", "[alice] [Duel Arena] You defeated bob!");
		has(after(out, "wait 5"), "[alice] [Duel Arena] $110.0 has been added to your account!");
		// Alice's balance is 500 - 100 + 110 = 510. She is back where she stood, at full health
		// and with her helmet, and the winnings view holds bob's nugget.
		has(after(out, "alice show"), "location: world 3.0 64.0 3.0", "health: 20.0/20.0", "balance: 510.0",
				"armor: DIAMOND_HELMET x1, -, -, -", "[0] CHEST x1 \"Duel Arena Reward Chest\"", "\"Can only be opened by alice\"",
				"view: Winnings: alice [0] GOLD_NUGGET x1\n", "scoreboard: none");
		// Bob is back where he joined, with $40 left and an empty inventory, since the nugget was
		// staked.
		has(after(out, "bob show"), "location: world 0.0 64.0 0.0", "armor: -, -, -, IRON_BOOTS x1", "balance: 40.0", "inventory:\n");
		String[] stakes = file("Stakes").list();
		// One stake file, named after the winner followed by a dash, holds the winnings. The
		// inventory saves are gone once both players are restored.
		assertEquals(1, stakes.length);
		assertTrue(stakes[0].startsWith("alice-"));
		has(read(dir, "Stakes/" + stakes[0]), "type: GOLD_NUGGET");
		assertEquals(0, file("Inventories").list().length);
		has(after(out, "bob /duel alice"), "bob has accepted your duel request!"); // the arena is free again
	}

	@Test
	void otherLethalDamageEndsTheFightToo() throws IOException {
		String out = run(dir, ARENA, PLAYERS, RULES, STAKES, FIGHT, "alice hurt 25 FALL", "wait 5", "alice show");
		has(after(out, "alice hurt 25 FALL"), "[alice] [Duel Arena] You have been defeated by bob!", "[bob] [Duel Arena] You defeated alice!");
		has(after(out, "alice show"), "health: 20.0/20.0", "location: world 0.0 64.0 0.0");
	}

	@Test
	void forfeitGivesTheOpponentTheWin() throws IOException {
		// Bob started with no money, so alice's $100 pot leaves him at 100.0.
		String out = run(dir, ARENA, PLAYERS, RULES, STAKES, "alice click 37", FIGHT, "alice /duel forfeit", "bob show");
		has(after(out, "alice /duel forfeit"), "[bob] [Duel Arena] alice has resigned! You are victorious!",
				"[bob] [Duel Arena] $100.0 has been added to your account!", "[alice] [Duel Arena] You forfeit and resign from the game!");
		has(after(out, "bob show"), "balance: 100.0");
	}

	@Test
	void forfeitBeforeTheFightStartsFreesBothWhereTheyWere() throws IOException {
		for (String wait : new String[] { "wait 100", "wait 150" }) { // before the teleport to the spawns, and after it
			// Each pass uses its own subfolder, so the two server runs share no files.
			String out = run(new File(dir, wait), ARENA, PLAYERS, RULES, STAKES, "alice click 52", "bob click 52", wait, "alice /duel forfeit",
					"wait 60", "bob move 1 64 1", "bob show", "alice show");
			has(after(out, "alice /duel forfeit"), "[bob] [Duel Arena] alice has resigned! You are victorious!");
			has(after(out, "bob show"), "location: world 1.0 64.0 1.0");
			has(after(out, "alice show"), "location: world 0.0 64.0 0.0");
		}
	}

	@Test
	void quitInAFightCountsAsForfeit() throws IOException {
		String out = run(dir, ARENA, PLAYERS, RULES, STAKES, FIGHT, "quit alice");
		has(after(out, "quit alice"), "[bob] [Duel Arena] alice has resigned! You are victorious!");
	}

	@Test
	void rewardChestOpensTheWinningsForItsOwnerUntilTheyAreTaken() throws IOException {
		String out = run(dir, ARENA, PLAYERS, "bob give GOLD_NUGGET", "bob give GOLD_INGOT 2", RULES, STAKES, "bob click 54", "bob click 0",
				"bob click 55", "bob click 1", "wait 1", FIGHT, "bob /duel forfeit", "wait 40", "alice click 0", "alice click 37", "alice close",
				"alice hold 0", "alice place", "wait 1", "alice show", "alice click 0", "alice click 36", "wait 1", "alice show");
		// Once the winnings are emptied, no stake file is left.
		String[] stakes = file("Stakes").list();
		assertEquals(0, stakes.length);
		// Placing the reward chest is refused.
		has(after(out, "alice place"), "cancelled");
		has(out, "view: Winnings: alice [0] GOLD_INGOT x2\n"); // the nugget taken before closing was saved
		// Emptying the winnings closes the view and removes the chest from her inventory.
		has(after(out, "alice show"), "inventory: [9] GOLD_INGOT x2 [10] GOLD_NUGGET x1\n", "view: none");
		hasNot(after(out, "alice show"), "CHEST");
	}

	@Test
	void stateSavedAtTheFightStartComesBackOnJoinAfterARestart() throws IOException {
		// Alice stakes her ingots and $100, and the server stops during the fight, so her save
		// stays on disk.
		run(dir, ARENA, PLAYERS, "alice tp 3 64 3", "alice wear DIAMOND_HELMET", "alice give GOLD_INGOT 2", RULES, "alice click 0", STAKES,
				"alice click 54", "alice click 0", "alice click 37", "wait 1", FIGHT, "stop");
		assertTrue(file("Inventories/alice.inv").exists());
		// In the new run she starts with no money and first receives 5 nuggets. Nine ticks after
		// joining she is still where she joined; the restore comes on the tenth.
		String out = run(dir, "join alice duelarena.player", "alice give GOLD_NUGGET 5", "wait 9", "alice show", "wait 1", "alice show");
		has(out, "location: world 0.0 64.0 0.0");
		has(after(out, "alice show"), "location: world 3.0 64.0 3.0", "armor: DIAMOND_HELMET x1", "balance: 100.0",
				"inventory: [0] GOLD_NUGGET x5 [1] GOLD_INGOT x2\n"); // the stake comes back beside what she holds
		assertFalse(file("Inventories/alice.inv").exists());
	}
}
