/*
 * Checks duel requests sent by /duel with a name and by right-clicking another player. It also
 * checks that two crossed requests open the rules menu for both players once an arena is ready.
 */
package com.alvanor.duelarena;

import static com.alvanor.duelarena.Play.ARENA;
import static com.alvanor.duelarena.Play.PLAYERS;
import static com.alvanor.duelarena.Play.after;
import static com.alvanor.duelarena.Play.has;
import static com.alvanor.duelarena.Play.once;
import static com.alvanor.duelarena.Play.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Challenges by command and by right-click. */
class ChallengeTest {
	@TempDir
	File dir;

	@Test
	void challengeSendsRequestsAndCrossedRequestsOpenTheRulesMenus() throws IOException {
		// The second identical request is refused, so once() finds each request message a single
		// time. Carol joined with no permission.
		String out = run(dir, ARENA, PLAYERS, "join carol", "alice /duel bob", "alice /duel bob", "alice /duel alice", "alice /duel nobody",
				"alice /duel carol", "bob /duel alice", "alice show", "bob show");
		once(out, "[bob] [Duel Arena] alice has requested to duel you!");
		once(out, "[alice] [Duel Arena] You have challenged bob to a duel!");
		has(after(out, "alice /duel bob"), "You have already sent a request to this player");
		has(after(out, "alice /duel alice"), "You cannot duel yourself!");
		has(after(out, "alice /duel nobody"), "Player not found!");
		has(after(out, "alice /duel carol"), "The player you are requesting does not have access to the Duel Arena!");
		has(after(out, "bob /duel alice"), "[alice] [Duel Arena] bob has accepted your duel request!", "[bob] [Duel Arena] You accept alice duel request!");
		// show prints the open menu; slot 0 of a new rules menu holds the helmet rule, allowed.
		has(after(out, "alice show"), "view: Rules: bob [0] DIAMOND_HELMET x1 \"Allow Helmets\"");
		has(after(out, "bob show"), "view: Rules: alice");
	}

	@Test
	void crossedRequestsWithNoArenaSetUpSayNoneIsOpenAndDropTheRequests() throws IOException {
		// Only spawn 1 is set, so arena 1 is not ready and no arena can open.
		String out = run(dir, "join admin op", PLAYERS, "admin /duel create", "admin /duel 1 pos1", "alice /duel bob", "bob /duel alice",
				"alice show", "alice /duel bob");
		has(after(out, "bob /duel alice"), "[alice] [Duel Arena] There are no arenas open at this time",
				"[bob] [Duel Arena] There are no arenas open at this time");
		has(after(out, "alice show"), "view: none");
		// The crossed requests were dropped, so this counts as a fresh challenge and not a repeat.
		has(after(out, "alice /duel bob"), "You have challenged bob to a duel!");
	}

	@Test
	void rightClickChallengesOnlyWithARegionSetAndBothInside() throws IOException {
		// Bob's first right-click comes before the region is saved, and his second comes after he
		// leaves it. Only alice's right-click, made with both players inside the region, sends a
		// request.
		String out = run(dir, ARENA, PLAYERS, "region arena 0 60 0 10 70 10", "alice tp 5 64 5", "bob tp 5 64 5", "bob rightclick alice",
				"admin /duel region arena", "alice rightclick bob", "bob tp 50 64 50", "bob rightclick alice");
		// after() takes bob's last right-click, and once() covers the first.
		assertEquals("", after(out, "bob rightclick alice"));
		once(out, "has requested to duel you!");
		has(after(out, "alice rightclick bob"), "[bob] [Duel Arena] alice has requested to duel you!");
	}
}
