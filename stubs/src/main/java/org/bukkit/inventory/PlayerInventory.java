// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.PlayerInventory, with the members the plugin calls.
// Armor contents are ordered boots, leggings, chestplate, helmet, as in Bukkit.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
	ItemStack[] getArmorContents();

	void setArmorContents(ItemStack[] items);

	void setHelmet(ItemStack helmet);

	void setChestplate(ItemStack chestplate);

	void setLeggings(ItemStack leggings);

	void setBoots(ItemStack boots);
}
