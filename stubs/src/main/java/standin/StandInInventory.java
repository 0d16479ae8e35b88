// The stand-in server's inventory behind Bukkit's Inventory: a chest menu, a crafting grid or a player's slots.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

class StandInInventory implements Inventory {
	private final ItemStack[] items;
	private final String title;

	StandInInventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	/** What a slot keeps of a stack: nothing for air, else a copy, as a server does. */
	static ItemStack stored(ItemStack item) {
		return item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	public int getSize() {
		return items.length;
	}

	public String getTitle() {
		return title;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = stored(item);
	}

	/** Each stack goes to the first free slot; what finds none comes back. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		next: for (int n = 0; n < add.length; n++) {
			if (stored(add[n]) == null)
				continue;
			for (int i = 0; i < items.length; i++)
				if (items[i] == null) {
					setItem(i, add[n]);
					continue next;
				}
			left.put(n, add[n]);
		}
		return left;
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < items.length; i++)
			if (item.equals(items[i]))
				items[i] = null;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		for (int i = 0; i < items.length; i++)
			setItem(i, i < contents.length ? contents[i] : null);
	}
}
