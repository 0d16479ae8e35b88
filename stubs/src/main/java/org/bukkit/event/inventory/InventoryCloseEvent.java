// Stand-in for Bukkit 1.8.8's org.bukkit.event.inventory.InventoryCloseEvent, with the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
	public InventoryCloseEvent(InventoryView view) {
		super(view);
	}

	public HumanEntity getPlayer() {
		return view.getPlayer();
	}
}
