/*
 * Covers the rules and stakes menus that both players see during setup: shared rule toggles,
 * locking in with its countdown, money and item stakes, and each way a setup is cancelled with the
 * stakes handed back.
 */
package com.alvanor.duelarena;

import static com.alvanor.duelarena.Play.ARENA;
import static com.alvanor.duelarena.Play.PLAYERS;
import static com.alvanor.duelarena.Play.RULES;
import static com.alvanor.duelarena.Play.STAKES;
import static com.alvanor.duelarena.Play.after;
import static com.alvanor.duelarena.Play.has;
import static com.alvanor.duelarena.Play.hasNot;
import static com.alvanor.duelarena.Play.once;
import static com.alvanor.duelarena.Play.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and stakes menus, and what cancels them. */
class SetupMenusTest {
	@TempDir
	File dir;

	@Test
	void rulesToggleOnBothMenusAndOneKindOfCombatStaysOn() throws IOException {
		// Alice turns off the four armor rules, ranged and god apples. Bob turns off food, potions
		// and melee and doubles health, then switches god apples back on after his show.
		String out = run(dir, ARENA, PLAYERS, RULES, "alice click 0", "alice click 9", "alice click 18", "alice click 27", "alice click 36",
				"alice click 3", "bob click 13", "bob click 22", "bob click 40", "bob click 46", "alice click 30", "bob show", "bob click 4",
				"alice show");
		// With melee and ranged off, unarmed is the last kind of combat left, so turning it off is
		// refused.
		has(after(out, "alice click 30"), "Unable to turn off this rule!", "Please enable other combat rules!");
		for (String player : new String[] { "alice", "bob" })
			has(after(out, player + " show"), "\"No Helmets\"", "\"No Chestplates\"", "\"No Legs\"", "\"No Boots\"", "\"No Ranged\"",
					"\"No Food\"", "\"No Potions\"", "[40] WOOL:14 x1 \"2X Health\"", "[45] DIAMOND_SWORD x1 \"No Melee\"",
					"[31] WOOL:5 x1 \"Allow Unarmed\"");
		// A rule's icon and the wool beside it both toggle the rule: bob's click at 4 changes what
		// slot 3 reads.
		has(after(out, "bob show"), "[3] GOLDEN_APPLE:1 x1 \"No God Apples\"", "[4] WOOL:14 x1 \"No God Apples\"");
		has(after(out, "alice show"), "[3] GOLDEN_APPLE:1 x1 \"Allow God Apples\"", "[4] WOOL:5 x1 \"Allow God Apples\"");
	}

	@Test
	void lockInCountsDownToTheStakesMenuAndUnlockingStopsIt() throws IOException {
		// Alice locks in, then clicks a rule, which changes nothing. Bob locks in and the
		// countdown starts, then he unlocks, which stops it. He locks in again, and his rule click
		// 99 ticks later does not stop the second countdown.
		String out = run(dir, ARENA, PLAYERS, RULES, "alice click 52", "alice show", "bob show", "alice click 0", "bob click 52", "wait 20",
				"bob show", "bob click 52", "wait 100", "bob click 52", "wait 99", "bob click 0", "wait 1", "alice show");
		// The lock button's stack size shows the seconds left: 4 after 20 ticks of the 100-tick
		// countdown.
		has(out, "[52] WOOL:4 x1 \"Locked In\" \"Locked in - click to unlock\"", "[43] IRON_FENCE x1 \"You have locked in!\"",
				"[44] IRON_FENCE x1 \"alice has locked in!\"", "[52] WOOL:4 x4 \"Locked In\" \"Rules saved in 4 seconds... (click to cancel)\"");
		hasNot(out, "\"No Helmets\""); // alice was locked in
		hasNot(after(out, "wait 100"), "Rules have been set!"); // bob unlocked: the countdown stopped
		has(after(out, "wait 1"), "[bob] [Duel Arena] Rules have been set!", "[alice] [Duel Arena] Rules have been set!");
		has(after(out, "alice show"), "view: Stakes: bob", "[49] ENDER_CHEST x1 \"Bank: $500.0\"");
	}

	@Test
	void declineOrClosingTheRulesMenuCancelsTheDuelAndFreesTheArena() throws IOException {
		// Each RULES pair opens a new setup only because the cancel before it freed the arena. The
		// second cancel comes from bob closing the menu.
		String out = run(dir, ARENA, PLAYERS, RULES, "alice click 53", "alice show", RULES, "bob close", RULES, "bob show");
		has(after(out, "alice click 53"), "[alice] [Duel Arena] You have canceled the duel!", "[bob] [Duel Arena] Duel was canceled by alice!");
		has(after(out, "alice show"), "view: none");
		has(after(out, "bob close"), "[bob] [Duel Arena] You have canceled the duel!", "[alice] [Duel Arena] Duel was canceled by bob!");
		has(after(out, "bob show"), "view: Rules: alice");
	}

	@Test
	void moneyButtonsMoveMoneyBetweenBankAndPotWithinWhatEachHolds() throws IOException {
		String out = run(dir, ARENA, PLAYERS, RULES, STAKES, "alice click 37", "alice show", "bob show", "alice click 38", "alice click 46",
				"alice click 46", "alice show");
		// Button 37 moves $100 from bank to pot, and the opponent is told.
		has(after(out, "alice click 37"), "[alice] [Duel Arena] You add $100 to your pot. Total: $100.0",
				"[bob] [Duel Arena] alice has added $100 to his pot. Total: $100.0");
		has(out, "balance: 400.0", "[21] CHEST x1 \"Your Pot: $100.0\"", "[49] ENDER_CHEST x1 \"Bank: $400.0\"",
				"[23] CHEST x1 \"alice's Pot: $100.0\"");
		// Button 38 asks for more than the $400 left in the bank, so it is refused.
		has(after(out, "alice click 38"), "You do not have enough money in your bank to bet this!");
		// Button 46 takes the $100 back once; the second press finds the pot empty.
		once(out, "You remove $100 from your pot. Total: $0.0");
		has(after(out, "alice click 46"), "You do not have enough money in your pot to remove this!");
		has(after(out, "alice show"), "balance: 500.0", "\"Your Pot: $0.0\"");
	}

	@Test
	void stakedItemsGoInTheOwnSlotsShowToTheOpponentAndComeBackOnDecline() throws IOException {
		// Alice moves her ingots and nuggets into stake slots 0 and 1. A click at 5, a drag into
		// 14 and a shift-click of the bow are each refused with nothing else printed.
		String out = run(dir, ARENA, PLAYERS, "alice give GOLD_INGOT 3", "alice give GOLD_NUGGET 2", "alice give BOW", RULES, STAKES,
				"alice click 54", "alice click 5", "alice click 0", "alice click 55", "alice drag 14", "alice drag 1", "alice shift 56",
				"alice click 37", "wait 1", "bob show", "bob click 53", "alice show");
		for (String refused : new String[] { "alice click 5", "alice drag 14", "alice shift 56" })
			assertEquals("cancelled\n", after(out, refused));
		// Alice's slots 0 and 1 show in bob's menu at 5 and 6.
		has(after(out, "bob show"), "[5] GOLD_INGOT x3 [6] GOLD_NUGGET x2 [13]");
		has(after(out, "bob click 53"), "[alice] [Duel Arena] Duel was canceled by bob!");
		has(after(out, "alice show"), "balance: 500.0", "view: none");
		// once() checks that each stack comes back a single time and is not duplicated.
		once(after(out, "alice show"), "GOLD_INGOT x3");
		once(after(out, "alice show"), "GOLD_NUGGET x2");
	}

	@Test
	void hitWhileInASetupCancelsItReturningTheStakesOnce() throws IOException {
		String out = run(dir, ARENA, PLAYERS, "join carol duelarena.player", "alice give GOLD_INGOT 3", RULES, STAKES, "alice click 37",
				"alice click 54", "alice click 0", "wait 1", "alice hit carol 1", "carol hit alice 1", "alice show", "bob show");
		// Alice's hit on carol is refused and cancels the setup. Carol's hit then lands, since
		// alice is no longer in a duel, leaving her at 19.0.
		has(after(out, "alice hit carol 1"), "You cannot attack this player who is in a duel!", "cancelled");
		once(out, "You have canceled the duel!");
		once(out, "Duel was canceled by alice!");
		has(after(out, "alice show"), "health: 19.0/20.0", "balance: 500.0", "view: none");
		once(after(out, "alice show"), "GOLD_INGOT x3");
		has(after(out, "bob show"), "view: none");
	}

	@Test
	void stopCancelsTheSetupOnce() throws IOException {
		// Stopping the server cancels the setup and prints each side's message only once.
		String out = run(dir, ARENA, PLAYERS, RULES, STAKES, "alice click 37", "stop");
		once(out, "You have canceled the duel!");
		once(out, "Duel was canceled by");
	}

	@Test
	void quitInASetupCancelsItAndReturnsTheOthersStake() throws IOException {
		// Bob stakes $10 of his $300 and gets it back when alice quits.
		String out = run(dir, ARENA, PLAYERS, "money bob 300", RULES, STAKES, "bob click 36", "quit alice", "bob show");
		has(after(out, "quit alice"), "[bob] [Duel Arena] Duel was canceled by alice!");
		has(after(out, "bob show"), "balance: 300.0", "view: none");
	}
}
