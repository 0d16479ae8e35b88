// The stand-in server's player inventory behind Bukkit's PlayerInventory: 36 slots and the armor, which is
// ordered boots, leggings, chestplate, helmet.
package standin;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
	private final ItemStack[] armor = new ItemStack[4];

	StandInPlayerInventory() {
		super(36, "container.inventory");
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	/** null empties all four slots, as on a server. */
	public void setArmorContents(ItemStack[] items) {
		for (int i = 0; i < 4; i++)
			armor[i] = items == null ? null : stored(items[i]);
	}

	public void setHelmet(ItemStack helmet) {
		armor[3] = stored(helmet);
	}

	public void setChestplate(ItemStack chestplate) {
		armor[2] = stored(chestplate);
	}

	public void setLeggings(ItemStack leggings) {
		armor[1] = stored(leggings);
	}

	public void setBoots(ItemStack boots) {
		armor[0] = stored(boots);
	}
}
