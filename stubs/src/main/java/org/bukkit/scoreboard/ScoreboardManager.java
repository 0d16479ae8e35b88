// Stand-in for Bukkit 1.8.8's org.bukkit.scoreboard.ScoreboardManager, with the members the plugin calls.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
	Scoreboard getNewScoreboard();
}
