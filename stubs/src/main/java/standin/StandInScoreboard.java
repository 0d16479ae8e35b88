// The stand-in server's scoreboard behind Bukkit's Scoreboard and Objective: a board with the one objective that
// the plugin registers on it.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

class StandInScoreboard implements Scoreboard, Objective {
	private String displayName;
	private DisplaySlot slot;
	private final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

	public Objective registerNewObjective(String name, String criteria) {
		displayName = name;
		return this;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		this.slot = slot;
	}

	public Score getScore(final OfflinePlayer player) {
		return new Score() {
			public void setScore(int score) {
				scores.put(player.getName(), score);
			}
		};
	}

	/** What shows below the names: the display name and the scores, or none. */
	@Override
	public String toString() {
		return slot == DisplaySlot.BELOW_NAME ? displayName + " " + scores : "none";
	}
}
