// Stand-in for Bukkit 1.8.8's org.bukkit.event.player.PlayerInteractEntityEvent, with the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractEntityEvent extends PlayerEvent {
	private final Entity clicked;

	public PlayerInteractEntityEvent(Player who, Entity clickedEntity) {
		super(who);
		this.clicked = clickedEntity;
	}

	public Entity getRightClicked() {
		return clicked;
	}
}
