// A player on the stand-in server, behind Bukkit's Player: location, health, food, potion effects, inventory,
// the open view and its cursor, and the scoreboard.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

class StandInPlayer implements Player {
	final StandInServer server;
	final String name;
	boolean op;
	final Set<String> permissions = new HashSet<String>();
	boolean online = true;
	Location location;
	int teleports; // counts the teleports done, so a move can tell that one came between
	double health = 20, maxHealth = 20;
	int food = 20;
	final Map<String, PotionEffect> effects = new LinkedHashMap<String, PotionEffect>();
	final StandInPlayerInventory inventory = new StandInPlayerInventory();
	final Inventory crafting = new StandInInventory(5, "container.crafting");
	Inventory open; // the top inventory of the open view, or null
	ItemStack cursor;
	int heldSlot;
	Scoreboard scoreboard;

	StandInPlayer(StandInServer server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + StandInServer.plain(message));
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public boolean isOnline() {
		return online;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
		if (server.fire(new PlayerTeleportEvent(this, getLocation(), to, cause)).isCancelled())
			return false;
		location = to.clone();
		teleports++;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	InventoryView view(final Inventory top) {
		return new InventoryView() {
			public Inventory getTopInventory() {
				return top;
			}

			public Inventory getBottomInventory() {
				return inventory;
			}

			public HumanEntity getPlayer() {
				return StandInPlayer.this;
			}
		};
	}

	/** With no view open, the player's own view, whose top inventory is the crafting grid. */
	public InventoryView getOpenInventory() {
		return view(open != null ? open : crafting);
	}

	public InventoryView openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
		return view(inventory);
	}

	/**
	 * Fires the close event while the view is still open, then closes it, unless a handler opened another; the
	 * cursor's stack goes back into the inventory.
	 */
	public void closeInventory() {
		Inventory top = open;
		if (top == null)
			return;
		server.fire(new InventoryCloseEvent(view(top)));
		if (open != top)
			return;
		open = null;
		if (cursor != null)
			inventory.addItem(cursor);
		cursor = null;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(heldSlot);
		return item != null ? item : new ItemStack(Material.AIR);
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		if (health < 0 || health > maxHealth)
			throw new IllegalArgumentException("Health must be between 0 and " + maxHealth);
		this.health = health;
	}

	public void setMaxHealth(double health) {
		maxHealth = health;
		this.health = Math.min(this.health, health);
	}

	public int getFoodLevel() {
		return food;
	}

	public void setFoodLevel(int value) {
		food = value;
	}

	/** The stand-in world has no fire. */
	public void setFireTicks(int ticks) {
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type.getName());
	}

	public boolean addPotionEffects(Collection<PotionEffect> add) {
		for (PotionEffect effect : add)
			effects.put(effect.getType().getName(), effect);
		return true;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	/** The console shows the inventory as it is; there is no client to send it to. */
	public void updateInventory() {
	}
}
