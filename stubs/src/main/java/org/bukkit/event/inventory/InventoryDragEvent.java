// Stand-in for Bukkit 1.8.8's org.bukkit.event.inventory.InventoryDragEvent, with the members the plugin calls.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
	private final Set<Integer> rawSlots;

	public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
		super(view);
		this.rawSlots = rawSlots;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public Set<Integer> getRawSlots() {
		return rawSlots;
	}
}
