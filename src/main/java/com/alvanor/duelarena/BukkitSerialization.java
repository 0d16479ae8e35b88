/*
 * Saves a player's state to a YAML file and later applies it back to the player. saveInventory
 * writes numbered Slot entries for the non-air items of a given inventory, plus ArmorSlot entries,
 * potion effects keyed by type name, health, food, a serialized location and a stake; saveStakes
 * writes only Slot entries. There are two restore paths. SafesetInventory applies everything,
 * items and stake included, while setInventory restores armor piece by piece according to the
 * DuelSettings values, along with effects, health, food and location. Each helper reloads the file
 * itself, so both restore paths delete the file only after their last read.
 */
package com.alvanor.duelarena;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class BukkitSerialization {

	/**
	 * With override true, an existing file is deleted first, so loadConfiguration starts from an
	 * empty config. With override false, new keys are merged into what the file already holds, and
	 * old Slot entries that are not overwritten stay.
	 */
	public static void saveInventory(Inventory inv, File file, boolean override,Double stake,Player p) {

		if (file == null)
			return;

		if (file.exists() && override)
			file.delete();

		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);

		if (inv != null) {
			ItemStack[] contents = inv.getContents();

			for (int i = 0; i < contents.length; i++) {
				ItemStack item = contents[i];
				// Air and empty slots are skipped, so the Slot section holds only indices that had
				// an item; for example, items only in slots 0 and 8 write Slot.0 and Slot.8.
				if (item != null && item.getType() != Material.AIR)
					conf.set("Slot." + i, item);
			}
		}

		for (PotionEffect pot : p.getActivePotionEffects()) {
			// Stored under the effect type's name, which getPotionEffects passes back to
			// PotionEffectType.getByName; level is the amplifier and duration is in ticks.
			conf.set("PotionEffects." + pot.getType().getName() + ".level",pot.getAmplifier());
			conf.set("PotionEffects." + pot.getType().getName() + ".duration",pot.getDuration());
		}

		conf.set("Health", p.getHealth());
		conf.set("Food", p.getFoodLevel());
		// Stored as the string from Main.serializeLoc; both restore paths read it back with
		// Main.deserializeLoc.
		conf.set("Location",Main.serializeLoc(p.getLocation()));
		conf.set("stake", stake);
		// Indices follow getArmorContents order, so ArmorSlot.0 is the boots and ArmorSlot.3 the
		// helmet.
		ItemStack[] armor = p.getInventory().getArmorContents();
		for (int i = 0; i < armor.length; i++) {
			ItemStack item = armor[i];
			if (item != null && item.getType() != Material.AIR)
				conf.set("ArmorSlot." + i, item);
		}

		// An IOException is caught here and is not passed on to the caller.
		try {
			conf.save(file);
		} catch (IOException e) {

		}
	}

	/**
	 * Unlike saveInventory, this always replaces the file and writes only the Slot entries, with
	 * no player state or stake.
	 */
	public static void saveStakes(Inventory inv, File file) {
		if (file.exists())
			file.delete();
		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (inv != null) {
			ItemStack[] contents = inv.getContents();
			for (int i = 0; i < contents.length; i++) {
				ItemStack item = contents[i];
				if (item != null && item.getType() != Material.AIR)
					conf.set("Slot." + i, item);
			}
		}
		try {
			conf.save(file);
		} catch (IOException e) {
		}
	}
	/**
	 * Returns null when the file is null or has no Slot section. Otherwise it returns a 36-element
	 * array in which indices missing from the file become AIR; for example, if only Slot.2 was
	 * saved, indices 0, 1 and 3 to 35 are AIR.
	 */
	private static ItemStack[] getInventory(File file) {
		if (file == null)
			return null;
		ItemStack[] items = null;

		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (conf.contains("Slot") && conf.isConfigurationSection("Slot")) {
			// Slot is a section, not a number, so getInt falls back to 36 and all the slots of a
			// player inventory are read.
			int size = conf.getInt("Slot", 36);
			items = new ItemStack[size];
			for (int i = 0; i < size; i++)
				if (conf.contains("Slot." + i))
					items[i] = conf.getItemStack("Slot." + i);
				else
					items[i] = new ItemStack(Material.AIR);

			return items;
		}

		return items;
	}

	/**
	 * For each index, the saved piece replaces the current one only when CheckArmor accepts it;
	 * otherwise current[i] is kept. The size falls back to 4, so current needs at least 4 entries.
	 */
	private static ItemStack[] getArmorContents(File file,DuelSettings GetS,ItemStack[] current) {
		if (file == null) {
			return null;
		}
		ItemStack[] items = null;
		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if ((!conf.contains("ArmorSlot")) || (!conf.isConfigurationSection("ArmorSlot"))) {
			return items;
		}
		int size = conf.getInt("ArmorSlot", 4);
		items = new ItemStack[size];
		
		for (int i = 0; i < size; i++) {
			if (conf.contains("ArmorSlot." + i)) {
				ItemStack saved = conf.getItemStack("ArmorSlot." + i);
				
				//check to see if we should replace with this armor
				if(CheckArmor(saved,GetS)) {
					items[i] = saved;
				} else {
					items[i] = current[i];
				}
			} else {
				//no saved armor in this slot, keep the current piece
				items[i] = current[i];
			}
		}
		return items;
	}

	/**
	 * Returns 1 for a helmet, 2 for a chestplate, 3 for leggings and 4 for boots, only for
	 * leather, gold, chainmail, iron and diamond; any other material gives 0.
	 */
	public static int CheckArmorType(ItemStack check) {
		Material GetMat = check.getType();
		if ((GetMat.equals(Material.LEATHER_HELMET)) || (GetMat.equals(Material.GOLD_HELMET)) || (GetMat.equals(Material.CHAINMAIL_HELMET)) || (GetMat.equals(Material.IRON_HELMET)) || (GetMat.equals(Material.DIAMOND_HELMET))) {
			return 1;
		}
		if ((GetMat.equals(Material.LEATHER_CHESTPLATE)) || (GetMat.equals(Material.GOLD_CHESTPLATE)) || (GetMat.equals(Material.CHAINMAIL_CHESTPLATE)) || (GetMat.equals(Material.IRON_CHESTPLATE)) || (GetMat.equals(Material.DIAMOND_CHESTPLATE))) {
			return 2;
		}
		if ((GetMat.equals(Material.LEATHER_LEGGINGS)) || (GetMat.equals(Material.GOLD_LEGGINGS)) || (GetMat.equals(Material.CHAINMAIL_LEGGINGS)) || (GetMat.equals(Material.IRON_LEGGINGS)) || (GetMat.equals(Material.DIAMOND_LEGGINGS))) {
			return 3;
		}
		if ((GetMat.equals(Material.LEATHER_BOOTS)) || (GetMat.equals(Material.GOLD_BOOTS)) || (GetMat.equals(Material.CHAINMAIL_BOOTS)) || (GetMat.equals(Material.IRON_BOOTS)) || (GetMat.equals(Material.DIAMOND_BOOTS))) {
			return 4;
		}
		return 0;
	}

	/**
	 * Returns true only when the item's piece type has its DuelSettings value equal to 0. Type 0
	 * never matches, so a non-armor item saved in an armor slot is not restored through
	 * getArmorContents.
	 */
	private static boolean CheckArmor(ItemStack item,DuelSettings GetS) {
		if ((CheckArmorType(item) == 1) && (GetS.Helm.equals(0))) {
			return true;
		}
		if ((CheckArmorType(item) == 2) && (GetS.Chestplate.equals(0))) {
			return true;
		}
		if ((CheckArmorType(item) == 3) && (GetS.Legs.equals(0))) {
			return true;
		}
		if ((CheckArmorType(item) == 4) && (GetS.Boots.equals(0))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null file and an empty set when there is no PotionEffects section;
	 * otherwise it returns one effect per saved type name, with the saved duration and amplifier.
	 */
	private static Collection<PotionEffect> getPotionEffects(File file) {
		if (file == null) {
			return null;
		}
		Collection<PotionEffect> pots = new HashSet<PotionEffect>();
		PotionEffect pot = null;
		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (!conf.contains("PotionEffects") || !conf.isConfigurationSection("PotionEffects")) {
			return pots;
		}

		for (String str : conf.getConfigurationSection("PotionEffects").getKeys(false)) {
			int level = conf.getInt("PotionEffects." + str + ".level");
			int duration = conf.getInt("PotionEffects." + str + ".duration");
			pot = new PotionEffect(PotionEffectType.getByName(str), duration, level);
			pots.add(pot);
		}
		return pots;
	}


	/**
	 * Returns getInventory's result without restoring anything: null, or a 36-slot array with AIR
	 * at empty indices.
	 */
	public static ItemStack[] GetItems(File file) {
		return getInventory(file);
	}

	/**
	 * Returns 0.0 when the file has no stake key.
	 */
	public static double GetCash(File file) {
		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (conf.contains("stake")) {
			return conf.getDouble("stake");
		}
		return 0.0D;
	}

	/**
	 * Restores the full snapshot, armor first, then the saved items and the stake are given back
	 * beside what the player holds, and deletes the file, so a snapshot is applied at most once.
	 */
	public static void SafesetInventory(Player player, File file) {
		if ((file == null) || (player == null)) {
			return;
		}
		PlayerInventory pi = player.getInventory();
		// Armor is set to exactly the saved pieces, with unsaved indices as AIR, whereas
		// setInventory keeps the player's current pieces where the settings say so.
		pi.setArmorContents(SafegetArmorContents(file));

		ItemStack[] RestoreInv = getInventory(file);
		if (RestoreInv != null) {
			// addItem fills free space and matching stacks in the current inventory rather than
			// putting items back at their saved slot numbers.
			pi.addItem(RestoreInv);
		}
		double stake = GetCash(file);
		if (stake != 0) {
			// A stake of 0, or a missing stake key, deposits nothing through Main.econ.
			Main.econ.depositPlayer(player.getName(), stake);
		}
		player.addPotionEffects(getPotionEffects(file));

		// Max health is reset to 20 before the saved health is applied, because setHealth rejects
		// values above the current maximum.
		player.setMaxHealth(20);

		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (conf.contains("Health")) {
			player.setHealth(conf.getDouble("Health"));
		}
		if (conf.contains("Food")) {
			player.setFoodLevel(conf.getInt("Food"));
		}
		if (conf.contains("Location")) {
			player.teleport(Main.deserializeLoc(conf.getString("Location")), PlayerTeleportEvent.TeleportCause.COMMAND);
		}
		player.setFireTicks(0);
		// Deleting comes last because every read above reloads this file; a later call on the same
		// path finds no saved entries.
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Works like getArmorContents but without the DuelSettings filter: each index gets its saved
	 * piece or AIR.
	 */
	private static ItemStack[] SafegetArmorContents(File file) {

		if (file == null) {
			return null;
		}
		ItemStack[] items = null;

		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (!conf.contains("ArmorSlot") || !conf.isConfigurationSection("ArmorSlot")) {
			return items;
		}
		int size = conf.getInt("ArmorSlot", 4);
		items = new ItemStack[size];

		for (int i = 0; i < size; i++) {
			if (conf.contains("ArmorSlot." + i)) {
				items[i] = conf.getItemStack("ArmorSlot." + i);
			} else {
				items[i] = new ItemStack(Material.AIR);
			}
		}

		return items;
	}

	/**
	 * Applies armor through the DuelSettings filter, plus effects, health, food and location. The
	 * file's Slot items and stake are not applied here and are removed along with the file at the
	 * end.
	 */
	public static void setInventory(Player player, File file, DuelSettings GetS) {

		if ((file == null) || (player == null)) {
			return;
		}
		PlayerInventory pi = player.getInventory();
		pi.setArmorContents(getArmorContents(file,GetS,pi.getArmorContents()));
		player.addPotionEffects(getPotionEffects(file));

		player.setMaxHealth(20);

		FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
		if (conf.contains("Health")) {
			player.setHealth(conf.getDouble("Health"));
		}
		if (conf.contains("Food")) {
			player.setFoodLevel(conf.getInt("Food"));
		}
		if (conf.contains("Location")) {
			player.teleport(Main.deserializeLoc(conf.getString("Location")), PlayerTeleportEvent.TeleportCause.COMMAND);
		}
		player.setFireTicks(0);
		if (file.exists()) {
			file.delete();
		}
	}
}
