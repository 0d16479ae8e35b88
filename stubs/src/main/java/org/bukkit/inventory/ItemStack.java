// Stand-in for Bukkit 1.8.8's org.bukkit.inventory.ItemStack: type, amount, data and the meta's name and lore.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private final Material type;
	private int amount;
	/**
	 * Final here, where Bukkit's stack also has setDurability.
	 */
	private final short durability;
	private String displayName;
	private List<String> lore;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public boolean hasItemMeta() {
		return displayName != null || lore != null;
	}

	/** A copy: changes reach the stack through setItemMeta. */
	public ItemMeta getItemMeta() {
		// Always gives a meta here, even for AIR, where Bukkit gives null.
		Meta meta = new Meta();
		meta.displayName = displayName;
		meta.setLore(lore);
		return meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		// A null meta is not checked here, where Bukkit clears the stack's meta and returns true.
		displayName = meta.getDisplayName();
		lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : null;
		return true;
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type, amount, durability);
		copy.setItemMeta(getItemMeta());
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ItemStack))
			return false;
		return isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
	}

	/** As equals, but for the amount. */
	public boolean isSimilar(ItemStack o) {
		return o != null && type == o.type && durability == o.durability && Objects.equals(displayName, o.displayName)
				&& Objects.equals(lore, o.lore);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, durability, displayName, lore);
	}

	private static class Meta implements ItemMeta {
		String displayName;
		List<String> lore;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String name) {
			displayName = name;
		}

		public boolean hasLore() {
			return lore != null;
		}

		public List<String> getLore() {
			return lore == null ? null : new ArrayList<String>(lore);
		}

		public void setLore(List<String> lore) {
			this.lore = lore == null ? null : new ArrayList<String>(lore);
		}
	}
}
