// Stand-in for Bukkit 1.8.8's org.bukkit.scoreboard.DisplaySlot.
package org.bukkit.scoreboard;

public enum DisplaySlot {
	BELOW_NAME
}
