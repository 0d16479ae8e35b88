// Stand-in for Bukkit 1.8.8's org.bukkit.scoreboard.Objective, with the members the plugin calls.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Objective {
	void setDisplayName(String displayName);

	void setDisplaySlot(DisplaySlot slot);

	Score getScore(OfflinePlayer player);
}
