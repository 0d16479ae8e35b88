// Stand-in for Bukkit 1.8.8's org.bukkit.event.player.PlayerTeleportEvent. As in Bukkit, it has a handler list of its
// own: PlayerMoveEvent handlers do not get it.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
	private final TeleportCause cause;

	public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
		super(player, from, to);
		this.cause = cause;
	}

	public TeleportCause getCause() {
		return cause;
	}

	public enum TeleportCause {
		COMMAND
	}
}
