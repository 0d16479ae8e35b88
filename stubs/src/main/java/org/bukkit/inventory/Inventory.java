// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.Inventory, with the members the plugin calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
	int getSize();

	String getTitle();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	void remove(ItemStack item);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);
}
