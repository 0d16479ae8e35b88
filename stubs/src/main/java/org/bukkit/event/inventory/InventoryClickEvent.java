// Stand-in for Bukkit 1.8.8's org.bukkit.event.inventory.InventoryClickEvent, with the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
	private final int rawSlot;
	private final InventoryAction action;

	/**
	 * Bukkit's constructor also takes slot and click types; this one takes neither.
	 */
	public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action) {
		super(view);
		this.rawSlot = rawSlot;
		this.action = action;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public InventoryAction getAction() {
		return action;
	}

	public ItemStack getCurrentItem() {
		return view.getItem(rawSlot);
	}
}
