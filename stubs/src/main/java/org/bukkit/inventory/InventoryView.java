// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.InventoryView. Raw slots below the top inventory's size are
// its slots; from there on, slot (raw - size) of the player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
	public abstract Inventory getTopInventory();

	public abstract Inventory getBottomInventory();

	public abstract HumanEntity getPlayer();

	public ItemStack getItem(int rawSlot) {
		if (rawSlot < 0)
			return null;
		int size = getTopInventory().getSize();
		return rawSlot < size ? getTopInventory().getItem(rawSlot) : getBottomInventory().getItem(rawSlot - size);
	}

	public void setItem(int rawSlot, ItemStack item) {
		int size = getTopInventory().getSize();
		if (rawSlot < size)
			getTopInventory().setItem(rawSlot, item);
		else
			getBottomInventory().setItem(rawSlot - size, item);
	}
}
