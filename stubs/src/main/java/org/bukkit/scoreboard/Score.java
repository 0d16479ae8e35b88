// Stand-in for Bukkit 1.8.8's org.bukkit.scoreboard.Score, with the members the plugin calls.
package org.bukkit.scoreboard;

public interface Score {
	void setScore(int score);
}
