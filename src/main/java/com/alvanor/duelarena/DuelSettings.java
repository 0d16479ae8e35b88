/*
 * Bundles the data for a match between p1 and p2: Integer values Helm, Chestplate, Legs, Boots,
 * Bows, Swords, Godapples, Food, Potion, unarmed and health, plus each player's bet and inventory,
 * all set once by the constructor. BukkitSerialization.getArmorContents restores a saved armor
 * piece only when its Helm, Chestplate, Legs or Boots value equals 0.
 */
package com.alvanor.duelarena;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

class DuelSettings {
	Player p1;
	Player p2;
	Integer Helm;
	Integer Chestplate;
	Integer Legs;
	Integer Boots;
	Integer Bows;
	Integer Swords;
	Integer Godapples;
	Integer Food;
	Integer Potion;
	Double P1Bet;
	Double P2Bet;
	Inventory p1inv;
	Inventory p2inv;
	Integer unarmed;
	Integer health;

	DuelSettings(Player p1,Player p2, Integer Helm,Integer Chestplate,Integer Legs,Integer Boots,
			Integer Bows, Integer Swords, Integer Godapples,Integer Food,Integer Potion,Double P1Bet,Double P2Bet,Inventory p1inv,Inventory p2inv,Integer unarmed,Integer health) {
		this.p1 = p1;
		this.p2 = p2;
		this.Helm = Helm;
		this.Chestplate = Chestplate;
		this.Legs = Legs;
		this.Boots = Boots;
		this.Bows = Bows;
		this.Swords = Swords;
		this.Godapples = Godapples;
		this.Food = Food;
		this.Potion = Potion;
		this.P1Bet = P1Bet;
		this.P2Bet = P2Bet;
		this.p1inv = p1inv;
		this.p2inv = p2inv;
		this.unarmed = unarmed;
		this.health = health;
	}
}
