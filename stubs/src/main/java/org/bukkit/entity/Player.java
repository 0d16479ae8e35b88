// Stand-in for Bukkit 1.8.8's org.bukkit.entity.Player (with the Entity and Damageable members it inherits there),
// as the plugin calls it.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
	@Override
	String getName();

	@Override
	boolean isOp();

	Location getLocation();

	World getWorld();

	boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

	double getHealth();

	void setHealth(double health);

	void setMaxHealth(double health);

	int getFoodLevel();

	void setFoodLevel(int value);

	void setFireTicks(int ticks);

	Collection<PotionEffect> getActivePotionEffects();

	void removePotionEffect(PotionEffectType type);

	boolean addPotionEffects(Collection<PotionEffect> effects);

	void setScoreboard(Scoreboard scoreboard);

	void updateInventory();
}
