// Stand-in for Bukkit 1.8.8's org.bukkit.entity.HumanEntity, with the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

public interface HumanEntity extends Entity, InventoryHolder, ProjectileSource {
	String getName();

	@Override
	PlayerInventory getInventory();

	InventoryView getOpenInventory();

	InventoryView openInventory(Inventory inventory);

	void closeInventory();

	ItemStack getItemInHand();
}
