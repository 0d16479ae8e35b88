// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.InventoryHolder.
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
