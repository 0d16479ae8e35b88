/*
 * Runs one-on-one player duels as a Bukkit plugin. Two players challenge each other by command or
 * by right-click inside a configured region, agree on rules and then on stakes in shared chest
 * menus, and fight in a numbered arena; the winner receives both money pots and a reward chest
 * holding the staked items. Duel state sits in the maps on this class, keyed by Player or arena
 * ID, and moves in order: PlayerRequest, then PlayerSetup with LockIn and Rules during the menus,
 * then PlayerActive, PlayerLock and ArenaCountdown during the fight, then PlayerReward while a
 * winnings inventory is open. Arena spawns persist in arenas.yml, the region name in config.yml,
 * and per-player fight and winnings files under Inventories and Stakes. Timed steps are chained
 * delayed scheduler tasks, mostly 20 ticks apart, and many of them re-check the maps before
 * acting.
 */
package com.alvanor.duelarena;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Main extends JavaPlugin implements Listener {
	/**
	 * Holds both duelists from the moment a mutual request is accepted until the stakes countdown
	 * finishes or the setup is cancelled; FindOtherPlayerInArena searches it first to pair players
	 * by arena ID.
	 */
	HashMap<Player, Integer>						PlayerSetup		= new HashMap<Player, Integer>();			// who is set up in which arena
	/**
	 * Spawn each player is pinned to by onPlayerMove between StartGame and the FIGHT message;
	 * onEntityDamage also cancels lethal damage to anyone listed here.
	 */
	HashMap<Player, Location>						PlayerLock		= new HashMap<Player, Location>();			// players held in place before the fight starts
	HashMap<Player, Integer>						PlayerActive	= new HashMap<Player, Integer>();			// who is active fighting in which arena
	/**
	 * Keyed by the challenged player with the challenger as value, so a player holds at most one
	 * incoming request and a newer challenge replaces the older one.
	 */
	ConcurrentHashMap<Player, Player>				PlayerRequest	= new ConcurrentHashMap<Player, Player>();	// list of pending requests
	/**
	 * Value 0 means fully set up and free, so GetOpenArena may hand the arena out; 1 means taken
	 * by a setup or fight, or still missing a spawn.
	 */
	HashMap<Integer, Integer>						Arenas			= new HashMap<Integer, Integer>();			// arenas in use or not in use
	/**
	 * One DuelSettings per arena being set up or fought in, holding rule flags, both bets and both
	 * staked inventories; LoadArenas treats its presence as the arena being in use.
	 */
	HashMap<Integer, DuelSettings>					Rules			= new HashMap<Integer, DuelSettings>();		// settings for arenas in use
	HashMap<Integer, ArenaSettings>					ArenaSet		= new HashMap<Integer, ArenaSettings>();	// spawn locations for each arena
	/**
	 * Seconds left before FIGHT, counted down from 3 by CheckGameStart; DelayTeleport and
	 * CheckGameStart stop once the entry has vanished because ResetGame already ran.
	 */
	HashMap<Integer, Integer>						ArenaCountdown	= new HashMap<Integer, Integer>();			// countdowns for each arena
	/**
	 * The value is the timestamp that names the player's Stakes file, so SaveStakeInventory knows
	 * which file the open winnings inventory belongs to.
	 */
	HashMap<Player, Long>							PlayerReward	= new HashMap<Player, Long>();				// players viewing a reward inventory
	/**
	 * Players whose fight has just been decided; player-versus-player hits to or from them are
	 * cancelled until their next teleport (onTele) or logout.
	 */
	HashMap<Player, Integer>						TempGod			= new HashMap<Player, Integer>();			// temp god
	/**
	 * The rules phase uses 0 (unlocked) and 1 (locked in); the rules countdown then sets both
	 * players to 2, and the stakes phase uses 2 (unlocked) and 3 (locked in).
	 */
	public static HashMap<Player, Integer>			LockIn			= new HashMap<Player, Integer>();			// who has locked in
	public static Economy							econ			= null;
	/**
	 * The literal "none" turns right-click challenges off in RightClick.
	 */
	public static String							RegionName		= "none";									// region name to allow right clicking

	@Override
	public void onEnable() { // plugin startup

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);

		// The return value is ignored; if no provider is found econ stays null, and
		// CreateStakeMenu calls setupEconomy again before it first reads a balance.
		setupEconomy(); // hook into vault plugin

		File filec = new File(getDataFolder() + File.separator + "config.yml");

		// Only on first start: writes the default RegionName so that LoadConfig reads "none" and
		// right-click duels stay off until /duel region sets a name.
		if (!filec.exists()) {
			getLogger().info("Generating config...");
			getConfig().addDefault("RegionName", "none");
			getConfig().options().copyDefaults(true);
			saveConfig();
		}

		// Inventories holds the per-player fight files written by SavePlayerData; Stakes holds the
		// winnings files written by ResetGame and SaveStakeInventory.
		File dir = new File(getDataFolder() + File.separator + "Inventories");
		if (!dir.exists()) {
			if (dir.mkdir())
				getLogger().info("Created Inventory Directory");
		}

		File dir2 = new File(getDataFolder() + File.separator + "Stakes");
		if (!dir2.exists()) {
			if (dir2.mkdir())
				getLogger().info("Created Stakes Directory");
		}

		File file = new File(getDataFolder() + File.separator + "arenas.yml");

		// SaveArenas writes only when arenas.yml already exists, so an empty file is created here
		// so that the first /duel create can be saved.
		if (!file.exists()) {

			try {
				BufferedWriter output = new BufferedWriter(new FileWriter(file));
				output.close();
			}
			catch (IOException e) {

				e.printStackTrace();
			}
		}
		// LoadArenas itself reads the file 20 ticks later, so the arena maps are empty for the
		// first second after enabling.
		LoadConfig(); // load config settings on startup
		LoadArenas(); // load arenas on startup
	}

	// region settings saved to config
	protected void LoadConfig() {
		// Called at enable and by /duel reload, which calls reloadConfig() first so that edits to
		// config.yml are seen.
		RegionName = getConfig().getString("RegionName");
	}

	/**
	 * Stores the current RegionName and writes config.yml at once; used after /duel region accepts
	 * a name.
	 */
	protected void SaveConfig() {
		getConfig().set("RegionName", RegionName);
		saveConfig();
	}

	@Override
	public void onDisable() {
		// Iterates over a copy because ForceQuitSetup, through QuitSetup, removes both players of
		// a pair from PlayerSetup while the loop runs; the second player of each pair is then
		// skipped by ForceQuitSetup's own null check. Cancelling this way refunds bets and returns
		// staked items before the maps are cleared.
		for (Map.Entry<Player, Integer> entry : new HashMap<Player, Integer>(PlayerSetup).entrySet()) {
			if (entry.getValue() != null) {
				ForceQuitSetup(entry.getKey(), -1);
			}
		}
		PlayerSetup.clear();
		PlayerRequest.clear();
		Arenas.clear();
		Rules.clear();
		LockIn.clear();
		PlayerActive.clear();
		ArenaSet.clear();
		PlayerReward.clear();
		TempGod.clear();
	}

	// check if player has admin perms
	protected boolean hasAdminPermission(Player p) {
		// Ops pass without the permission node. On refusal the player has already been told, so
		// callers only need to return.
		if (p.isOp())
			return true;
		if (p.hasPermission("duelarena.admin"))
			return true;
		MessagePlayer(p, "You do not have permissions to use this command!", 1);
		return false;
	}

	// load arenas from arenas.yml
	protected void LoadArenas() {
		// Reading runs in a task 20 ticks after the call. Each non-blank line has the form
		// id#pos1#pos2, each position either null or world,x,y,z,yaw,pitch as written by
		// SaveArenas; e.g. 3#world,10.5,64.0,-2.5,90.0,0.0#null loads arena 3 with only spawn 1
		// and marks it 1, so it is never handed out. Entries are added or overwritten, never
		// removed, so arenas absent from the file stay in memory.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				File file = new File(getDataFolder() + File.separator + "arenas.yml");
				if (file.exists()) {
					try (BufferedReader in = new BufferedReader(new FileReader(file))) {
						String line = " ";
						while (line != null) {
							line = in.readLine();
							if (line != null && !line.trim().isEmpty()) {
								String[] parts = line.split("#");
								// A non-numeric id throws NumberFormatException, which the catch
								// below does not handle, and the remaining lines are then not
								// read.
								int theid = Integer.parseInt(parts[0]);
								Location pos1 = null;
								Location pos2 = null;
								if (!parts[1].equals("null"))
									pos1 = deserializeLoc(parts[1]);
								if (!parts[2].equals("null"))
									pos2 = deserializeLoc(parts[2]);
								// Bukkit.getWorld returns null for a world that is not loaded, and
								// deserializeLoc passes that null into the Location.
								if ((pos1 != null && pos1.getWorld() == null) || (pos2 != null && pos2.getWorld() == null)) {
									ArenaSet.put(theid, new ArenaSettings(null, null));
									Arenas.put(theid, 1); // world does not exist: kept, but not set up
								}
								else {
									ArenaSettings NewA = new ArenaSettings(pos1, pos2);
									ArenaSet.put(theid, NewA);
									if (!parts[1].equals("null") && !parts[2].equals("null")) {
										Arenas.put(theid, Rules.containsKey(theid) ? 1 : 0); // an arena in use (it has rules) stays taken
									}
									else {
										Arenas.put(theid, 1);
									}
								}
							}
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, 20L);
	}

	/**
	 * Produces the world,x,y,z,yaw,pitch text that deserializeLoc splits back apart; the location
	 * must have a world.
	 */
	public static String serializeLoc(Location loc) {
		return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ() + "," + loc.getYaw() + "," + loc.getPitch();
	}

	/**
	 * Expects exactly the six fields from serializeLoc; the world is looked up by name, so it is
	 * null if that world is not loaded at the time of the call.
	 */
	public static Location deserializeLoc(String str) {
		String[] loc = str.split(",");
		return new Location(Bukkit.getWorld(loc[0]), Double.parseDouble(loc[1]), Double.parseDouble(loc[2]), Double.parseDouble(loc[3]), Float.parseFloat(loc[4]), Float.parseFloat(loc[5]));
	}

	/**
	 * Rewrites the whole file from Arenas, one line per arena in HashMap order, taking spawns from
	 * ArenaSet; every key in Arenas needs an ArenaSet entry, which create, delete and LoadArenas
	 * keep paired. Nothing is written if arenas.yml is missing, which onEnable prevents by
	 * creating it.
	 */
	protected void SaveArenas() {
		File file = new File(getDataFolder() + File.separator + "arenas.yml");
		if (file.exists()) {
			try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
				for (Map.Entry<Integer, Integer> x : Arenas.entrySet()) {
					String loc1 = "null";
					String loc2 = "null";

					ArenaSettings GetS = ArenaSet.get(x.getKey());
					if (GetS.pos1 != null)
						loc1 = serializeLoc(GetS.pos1);
					if (GetS.pos2 != null)
						loc2 = serializeLoc(GetS.pos2);

					output.write(x.getKey() + "#" + loc1 + "#" + loc2);
					output.newLine();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles /duel only. Subcommands are matched on args[0] in this order: region, create, list,
	 * forfeit, reload, then delete or remove; next, a second word of pos1 or pos2 sets a spawn for
	 * the arena ID in args[0]; any other single argument is taken as a player name to challenge. A
	 * two-word command whose second word is not pos1 or pos2 does nothing.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
		if (commandlabel.equalsIgnoreCase("duel")) {
			if (!(sender instanceof Player))
				return false; // only players duel
			Player p = (Player) sender;

			// The same three-way check of admin node, op and player node gates every path below;
			// the admin-only subcommands call hasAdminPermission on top of it.
			if (!p.hasPermission("duelarena.admin") && !p.isOp() && !p.hasPermission("duelarena.player")) {
				MessagePlayer(p, "You do not have permission to use the Duel Arena!", 1);
				return false;
			}
			else {
				// With no arguments only help is printed; anyone who passed the check above
				// matches one of the two branches, so both return and args[0] is never read on an
				// empty array.
				if (args.length == 0) {
					if (p.hasPermission("duelarena.admin") || p.isOp()) {
						MessagePlayer(p, "-----Admin Commands----", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel create " + ChatColor.AQUA + "- adds a new arena and gives you the ID", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel [ARENAID] pos1 " + ChatColor.AQUA + "- adds 1st spawn to the arena", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel [ARENAID] pos2 " + ChatColor.AQUA + "- adds 2nd spawn to the arena", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel delete [ARENAID] " + ChatColor.AQUA + "- removes an arena", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel reload " + ChatColor.AQUA + "- reloads the config", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel region [name] " + ChatColor.AQUA + "- set the region for right click duels", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel list " + ChatColor.AQUA + "- list number of arenas", 0);
						MessagePlayer(p, "", 0);
						MessagePlayer(p, "-----Player Commands----", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel [player] " + ChatColor.AQUA + "- sends a duel request to another player", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel forfeit " + ChatColor.AQUA + "- resign from current active duel", 0);
						return true;
					}
					if (p.hasPermission("duelarena.player")) {
						MessagePlayer(p, "-----Command List-----", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel [player] " + ChatColor.AQUA + "- sends a duel request to another player", 0);
						MessagePlayer(p, ChatColor.YELLOW + "/duel forfeit " + ChatColor.AQUA + "- resign from current active duel", 0);
						return true;
					}
				}
				if (args[0].equalsIgnoreCase("region")) {
					if (!hasAdminPermission(p))
						return false;
					if (args.length > 1) {
						// Looks the name up only in the sender's current world, so the region must
						// exist in the world the admin stands in.
						ProtectedRegion region = getWorldGuard().getRegionManager(p.getWorld()).getRegion(args[1]);
						if (region != null) {
							RegionName = args[1];
							SaveConfig();
							MessagePlayer(p, "Region saved under name: " + args[1], 0);
						}
						else {
							MessagePlayer(p, "Unknown region! Please define your region with /region define [name]", 1);
							MessagePlayer(p, "Please define your region with /region define [name]", 1);
						}
					}
					else {
						MessagePlayer(p, "Unknown region! Please use /duel region [name", 1);
					}
				}
				else if (args[0].equalsIgnoreCase("create")) { // command /duel create
					if (!hasAdminPermission(p))
						return false;

					// Starts at size+1 and walks past used IDs; e.g. with arenas 1 and 3 left
					// after a delete, size 2 gives 3, which is taken, so the new arena is 4. The
					// result is never 0, the value GetOpenArena uses for none free.
					int newid = Arenas.size() + 1;
					while (Arenas.containsKey(newid))
						newid++;
					// A new arena has no spawns, so it stays at 1 and is never handed out until
					// both pos1 and pos2 are set.
					Arenas.put(newid, 1);
					ArenaSettings NewA = new ArenaSettings(null, null);
					ArenaSet.put(newid, NewA);

					MessagePlayer(p, "New arena created with ID #" + newid, 0);
					SaveArenas();
				}
				else if (args[0].equalsIgnoreCase("list")) { // command /duel list
					if (!hasAdminPermission(p))
						return false;

					int total = Arenas.size();
					MessagePlayer(p, "There is a total of " + total + " arenas.", 0);

				}
				else if (args[0].equalsIgnoreCase("forfeit")) {
					// Only a player in a running fight can forfeit; in the menus or outside a duel
					// the command is silently ignored.
					if (PlayerActive.get(p) != null) {
						EndGame(p); // end game for player
						MessagePlayer(p, "You forfeit and resign from the game!", 1);
					}
				}
				else if (args[0].equalsIgnoreCase("reload")) {
					if (!hasAdminPermission(p))
						return false;
					reloadConfig(); // getConfig() keeps what it read first; this reads config.yml again
					LoadConfig();
					// LoadArenas re-reads arenas.yml 20 ticks later; the confirmation below is
					// sent before that happens.
					LoadArenas();
					MessagePlayer(p, "Config and Arenas reloaded.", 0);

				}
				else if (args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("remove")) {
					if (!hasAdminPermission(p))
						return false;
					if (args.length > 1) {
						if (isInteger(args[1])) {
							int theid = Integer.parseInt(args[1]);
							// Removes the ID from both maps without checking that it exists or is
							// in use, then rewrites arenas.yml.
							Arenas.remove(theid);
							ArenaSet.remove(theid);
							MessagePlayer(p, "Arena #" + theid + " has been deleted!", 0);
							SaveArenas();
						}
						else {
							MessagePlayer(p, "Please enter a valid arena ID", 1);
						}
					}
					else {
						MessagePlayer(p, "Please enter a valid arena ID", 1);
					}

				}
				else if (args.length > 1) {
					if (args[1].equalsIgnoreCase("pos1") || args[1].equalsIgnoreCase("pos2")) {
						if (!hasAdminPermission(p))
							return false;
						// The ID must already be in ArenaSet, i.e. come from /duel create or from
						// arenas.yml.
						if (isInteger(args[0]) && ArenaSet.containsKey(Integer.parseInt(args[0]))) {
							int pos = 1;
							if (args[1].equalsIgnoreCase("pos2")) {
								pos = 2;
							}
							int theid = Integer.parseInt(args[0]);
							ArenaSettings NewA = ArenaSet.get(theid);

							// Takes the admin's full location including yaw and pitch, which are
							// saved and used as the facing when players are teleported there.
							if (pos == 1)
								NewA.pos1 = p.getLocation();
							if (pos == 2)
								NewA.pos2 = p.getLocation();

							ArenaSet.put(theid, NewA);

							MessagePlayer(p, "Arena #" + theid + " Postion " + pos + " set!", 0);

							// Once both spawns are known the arena becomes free (0); e.g. /duel 3
							// pos1 followed by /duel 3 pos2 makes arena 3 available to
							// GetOpenArena.
							if (NewA.pos1 != null && NewA.pos2 != null) {
								Arenas.put(theid, 0);
								MessagePlayer(p, "Arena #" + theid + " has been setup!", 0);
							}
							SaveArenas();
						}
						else {
							MessagePlayer(p, "Please enter a valid arena ID", 1);
						}
					}
				}
				else {// command /duel [player]
					if (!p.hasPermission("duelarena.player") && !p.hasPermission("duelarena.admin") && !p.isOp()) {
						MessagePlayer(p, "You do not have permission to use this command!", 1);
					}
					else {
						// Resolves the name to an online player; null means nobody online matched.
						Player target = Bukkit.getPlayer(args[0]);
						if (target != null) {
							if (!target.hasPermission("duelarena.player") && !target.hasPermission("duelarena.admin") && !target.isOp()) {
								MessagePlayer(p, "The player you are requesting does not have access to the Duel Arena!", 1);
							}
							else {
								if (p == target) {
									MessagePlayer(p, "You cannot duel yourself!", 1);
								}
								else {
									// Arguments go target first, then the challenger.
									CheckDuel(target, p);
								}
							}
						}
						else {
							MessagePlayer(p, "Player not found!", 1);
						}
					}
				}
			}
		}
		return true;
	}

	// set the display name and lore of an item
	private ItemStack setItemNameAndLore(ItemStack item, String name, String[] lore) {
		// Changes the given stack in place and returns it for chaining; each lore string becomes
		// one lore line.
		ItemMeta im = item.getItemMeta();
		im.setDisplayName(name);
		im.setLore(Arrays.asList(lore));
		item.setItemMeta(im);
		return item;
	}

	// check if is a valid integer
	public static boolean isInteger(String s) {
		// Accepts anything Integer.parseInt accepts, including a sign such as -4; values outside
		// the int range are rejected.
		try {
			Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	// return the correct wool block
	protected ItemStack GetColoredBlock(int color, String Name, String... Lore) {
		// Colour 1 gives green wool, 3 yellow and any other value red; ProcessMenuClick passes 2
		// for a disabled rule. The colour code is written into Lore[0] of the caller's own array,
		// so an empty lore array throws, and in UpdateMenu the coloured first line also appears on
		// the icon item set afterwards.
		ItemStack wool;
		if (color == 1) {
			// green
			Lore[0] = ChatColor.GREEN + Lore[0];
			wool = new ItemStack(Material.WOOL, 1, (short) 5);
			return setItemNameAndLore(wool, Name, Lore);
		}
		else if (color == 3) {
			// yellow
			Lore[0] = ChatColor.YELLOW + Lore[0];
			wool = new ItemStack(Material.WOOL, 1, (short) 4);
			return setItemNameAndLore(wool, Name, Lore);
		}
		else {
			// red
			Lore[0] = ChatColor.RED + Lore[0];
			wool = new ItemStack(Material.WOOL, 1, (short) 14);
			return setItemNameAndLore(wool, Name, Lore);
		}
	}

	// update menus for both players
	protected void UpdateMenu(Player p1, Player p2, String ItemName, Integer Color, Integer Loc1, Integer Loc2, ItemStack item, String... Lore) {
		// Writes the same icon at Loc1 and status wool at Loc2 into both players' open top
		// inventories so both menus always show the shared rule; e.g. the helmet rule uses slots 0
		// and 1, food 12 and 13.
		Inventory GetInv1 = p1.getOpenInventory().getTopInventory();
		Inventory GetInv2 = p2.getOpenInventory().getTopInventory();
		ItemStack wool = GetColoredBlock(Color, ItemName, Lore);
		GetInv1.setItem(Loc1, setItemNameAndLore(item, ItemName, Lore));
		GetInv2.setItem(Loc1, setItemNameAndLore(item, ItemName, Lore));
		GetInv1.setItem(Loc2, wool);
		GetInv2.setItem(Loc2, wool);

	}

	// update 1 item in players menu
	protected void UpdateOneMenu(Player p1, String ItemName, Integer Loc1, ItemStack item, String... Lore) {
		// A slot past the end of whatever top inventory the player has open throws
		// ArrayIndexOutOfBoundsException, which is swallowed, so such an update is silently
		// skipped.
		try {
			Inventory GetInv1 = p1.getOpenInventory().getTopInventory();
			if (GetInv1 != null) {
				GetInv1.setItem(Loc1, setItemNameAndLore(item, ItemName, Lore));
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Same as UpdateOneMenu but places the item as given without setting name or lore; used to
	 * clear slots with AIR and to mirror staked items.
	 */
	protected void UpdateOneMenuSimple(Player p1, Integer Loc1, ItemStack item) {
		try {
			Inventory GetInv1 = p1.getOpenInventory().getTopInventory();
			if (GetInv1 != null) {
				GetInv1.setItem(Loc1, item);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	// process menu clicks
	protected void ProcessMenuClick(Player p, String GetName) {
		// Called for each click on a rules-menu option with the option's name. Each rule toggles
		// one DuelSettings flag between 1 (allowed) and 0 (off) and redraws it in both menus with
		// status colour 1 (green) or 2 (red); health instead uses 1 for regular and 0 for 2X. A
		// player locked in at 1 can only use Decline or Lock In.
		int ArenaID = PlayerSetup.get(p);
		DuelSettings NewS = Rules.get(ArenaID);

		Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

		if (LockIn.get(p) != null) {
			if (GetName != "Decline" && GetName != "Lock In") // allow people to decline menu even after lock in
				if (LockIn.get(p) == 1)
					return;
		}
		if (GetName == "Decline") {
			// Acts only while the arena is held by this setup; after QuitSetup has already freed
			// it the click does nothing.
			if (Arenas.get(ArenaID) == 1) {
				LockIn.remove(p);
				// Freeing the arena before ForceQuitSetup closes the menus makes the close handler
				// in CreateRulesMenu see 0 and skip a second cancel.
				Arenas.put(ArenaID, 0);
				ForceQuitSetup(p, ArenaID);
			}

		}
		else if (GetName == "Allow Helmets") {
			if (NewS.Helm == 1) {
				NewS.Helm = 0;
				UpdateMenu(p, otherplayer, "No Helmets", 2, 0, 1, new ItemStack(Material.DIAMOND_HELMET, 1), "Toggle to enable all Helmets");
			}
			else {
				NewS.Helm = 1;
				UpdateMenu(p, otherplayer, "Allow Helmets", 1, 0, 1, new ItemStack(Material.DIAMOND_HELMET, 1), "Toggle to disable all Helmets");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Chestplates") {
			if (NewS.Chestplate == 1) {
				NewS.Chestplate = 0;
				UpdateMenu(p, otherplayer, "No Chestplates", 2, 9, 10, new ItemStack(Material.DIAMOND_CHESTPLATE, 1), "Toggle to enable all Chestplates");
			}
			else {
				NewS.Chestplate = 1;
				UpdateMenu(p, otherplayer, "Allow Chestplates", 1, 9, 10, new ItemStack(Material.DIAMOND_CHESTPLATE, 1), "Toggle to disable all Chestplates");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Legs") {
			if (NewS.Legs == 1) {
				NewS.Legs = 0;
				UpdateMenu(p, otherplayer, "No Legs", 2, 18, 19, new ItemStack(Material.DIAMOND_LEGGINGS, 1), "Toggle to enable all Legs");
			}
			else {
				NewS.Legs = 1;
				UpdateMenu(p, otherplayer, "Allow Legs", 1, 18, 19, new ItemStack(Material.DIAMOND_LEGGINGS, 1), "Toggle to disable all Legs");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Boots") {
			if (NewS.Boots == 1) {
				NewS.Boots = 0;
				UpdateMenu(p, otherplayer, "No Boots", 2, 27, 28, new ItemStack(Material.DIAMOND_BOOTS, 1), "Toggle to enable all Boots");
			}
			else {
				NewS.Boots = 1;
				UpdateMenu(p, otherplayer, "Allow Boots", 1, 27, 28, new ItemStack(Material.DIAMOND_BOOTS, 1), "Toggle to disable all Boots");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Ranged") {

			if (NewS.Bows == 1) {
				// Refuses to switch off the last allowed combat type, so at least one of ranged,
				// melee and unarmed stays on.
				if (!checkCombat(NewS, p))
					return;
				NewS.Bows = 0;
				UpdateMenu(p, otherplayer, "No Ranged", 2, 36, 37, new ItemStack(Material.BOW, 1), "Toggle to enable all ranged weapons");
			}
			else {
				NewS.Bows = 1;
				UpdateMenu(p, otherplayer, "Allow Ranged", 1, 36, 37, new ItemStack(Material.BOW, 1), "Toggle to disable all ranged weapons");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Melee") {
			if (NewS.Swords == 1) {
				if (!checkCombat(NewS, p))
					return;
				NewS.Swords = 0;
				UpdateMenu(p, otherplayer, "No Melee", 2, 45, 46, new ItemStack(Material.DIAMOND_SWORD, 1), "Toggle to enable all melee weapons");
			}
			else {
				NewS.Swords = 1;
				UpdateMenu(p, otherplayer, "Allow Melee", 1, 45, 46, new ItemStack(Material.DIAMOND_SWORD, 1), "Toggle to disable all melee weapons");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow God Apples") {
			if (NewS.Godapples == 1) {
				NewS.Godapples = 0;
				UpdateMenu(p, otherplayer, "No God Apples", 2, 3, 4, new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1), "Toggle to enable all God Apples");
			}
			else {
				NewS.Godapples = 1;
				UpdateMenu(p, otherplayer, "Allow God Apples", 1, 3, 4, new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1), "Toggle to disable all God Apples");

			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Food") {
			if (NewS.Food == 1) {
				NewS.Food = 0;
				UpdateMenu(p, otherplayer, "No Food", 2, 12, 13, new ItemStack(Material.COOKED_BEEF, 1), "Toggle to enable all food");
			}
			else {
				NewS.Food = 1;
				UpdateMenu(p, otherplayer, "Allow Food", 1, 12, 13, new ItemStack(Material.COOKED_BEEF, 1), "Toggle to disable all food");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Potions") {
			if (NewS.Potion == 1) {
				NewS.Potion = 0;
				UpdateMenu(p, otherplayer, "No Potions", 2, 21, 22, new ItemStack(Material.POTION, 1), "Toggle to enable all potions");
			}
			else {
				NewS.Potion = 1;
				UpdateMenu(p, otherplayer, "Allow Potions", 1, 21, 22, new ItemStack(Material.POTION, 1), "Toggle to disable all potions");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Allow Unarmed") {
			if (NewS.unarmed == 1) {
				if (!checkCombat(NewS, p))
					return;
				NewS.unarmed = 0;
				UpdateMenu(p, otherplayer, "No Unarmed", 2, 30, 31, new ItemStack(Material.COCOA, 1), "Toggle to enable all unarmed combat");
			}
			else {
				NewS.unarmed = 1;
				UpdateMenu(p, otherplayer, "Allow Unarmed", 1, 30, 31, new ItemStack(Material.COCOA, 1), "Toggle to disable all unarmed combat");
			}
			Rules.put(ArenaID, NewS);
		}
		else if (GetName == "Regular Health") {
			// health 1 means regular 20 health and 0 means 2X (40), as applied in SavePlayerData;
			// the icon label names the current mode.
			if (NewS.health == 1) {
				NewS.health = 0;
				UpdateMenu(p, otherplayer, "2X Health", 2, 39, 40, new ItemStack(Material.RED_MUSHROOM, 1), ChatColor.GREEN + "Toggle to enable regular health");
			}
			else {
				NewS.health = 1;
				UpdateMenu(p, otherplayer, "Regular Health", 1, 39, 40, new ItemStack(Material.RED_MUSHROOM, 1), ChatColor.GREEN + "Toggle to enable 2X health for longer fight");
			}
			Rules.put(ArenaID, NewS);
		}

		// Lock In toggles this player between 0 and 1; a first click, with no LockIn entry yet,
		// locks in.
		if (GetName == "Lock In") {
			if (LockIn.get(p) != null) {
				if (LockIn.get(p) == 1) {
					SetLockIn(p, otherplayer, 0); // set lockin state
				}
				else {
					SetLockIn(p, otherplayer, 1); // set lockin state
				}
			}
			else {
				SetLockIn(p, otherplayer, 1); // set lockin state
			}

			// When both players are now locked in, slot 52 in both menus becomes a yellow stack of
			// 5 whose amount is the seconds left; CheckCountdown starts reading it 20 ticks later.
			if (LockIn.get(p) != null && LockIn.get(otherplayer) != null)
				if (LockIn.get(p) != 0 && LockIn.get(otherplayer) != 0) // both players are locked in
				{
					UpdateOneMenu(p, "Locked In", 52, new ItemStack(Material.WOOL, 5, (short) 4), ChatColor.GREEN + "Rules saved in 5 seconds... (click to cancel)");
					UpdateOneMenu(otherplayer, "Locked In", 52, new ItemStack(Material.WOOL, 5, (short) 4), ChatColor.GREEN + "Rules saved in 5 seconds... (click to cancel)");
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							CheckCountdown(p, otherplayer, 1); // type = 1 for rules else 2 for stakes
						}
					}, 20L);
				}
		}

	}

	// run a 1 second countdown
	protected void Countdown(Player p, Player otherplayer, int type) {
		// Schedules the next second of the lock-in countdown, 20 ticks from now.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				CheckCountdown(p, otherplayer, type);
			}
		}, 20L);
	}

	// check if countdown is finished - if not then call countdown again
	protected void CheckCountdown(Player p, Player otherplayer, int type) {
		// Each call is one second of the countdown. It stops and redraws both lock-in buttons if
		// either player unlocked (0 during rules, 2 during stakes); otherwise it reads the stack
		// size in p's slot 52, lowers any amount above 1 by one in both menus and schedules
		// another call, and on amount 1 ends the phase. From the 5 set at lock-in this reads 5, 4,
		// 3, 2, then 1 and finishes, about five seconds.
		String name = "";

		// If either entry is gone the setup was cancelled or has already moved on, so the chain
		// ends silently.
		if (LockIn.get(p) != null && LockIn.get(otherplayer) != null) {
			if (type == 1) {
				name = "Rules";
				if (LockIn.get(p) == 0 || LockIn.get(otherplayer) == 0) {
					SetLockIn(p, otherplayer, LockIn.get(p));
					SetLockIn(otherplayer, p, LockIn.get(otherplayer));
					return;
				}
			}
			else {
				name = "Stakes";
				if (LockIn.get(p) == 2 || LockIn.get(otherplayer) == 2) {
					SetLockIn(p, otherplayer, LockIn.get(p));
					SetLockIn(otherplayer, p, LockIn.get(otherplayer));
					return;
				}
			}
			Inventory GetInv1 = p.getOpenInventory().getTopInventory();
			Inventory GetInv2 = otherplayer.getOpenInventory().getTopInventory();
			if (GetInv1 != null && GetInv2 != null) {
				ItemStack Check1 = GetInv1.getItem(52);
				if (Check1 != null) {
					if (Check1.getAmount() == 1) // 1 second left..proceed
					{
						if (type == 1) {
							// Both must be 2 before the menus close: the rules menu's close
							// handler returns early only when both players are at 2, otherwise
							// closing would cancel the duel.
							LockIn.put(p, 2);
							LockIn.put(otherplayer, 2);
							p.closeInventory();
							otherplayer.closeInventory();
							CreateStakeMenu(p, otherplayer.getName());
							CreateStakeMenu(otherplayer, p.getName());
							MessageBothPlayers(p, otherplayer, "Rules have been set!", 1);
						}
						else {
							// The arena ID is read first because StartGame needs it; PlayerSetup
							// is removed before closing so the stakes menu's close handler finds
							// no entry and returns without cancelling.
							int ArenaID = PlayerSetup.get(p);
							PlayerSetup.remove(p);
							PlayerSetup.remove(otherplayer);
							p.closeInventory();
							otherplayer.closeInventory();
							LockIn.remove(p); // remove lockin state
							LockIn.remove(otherplayer); // remove lockin state
							MessageBothPlayers(p, otherplayer, "Stakes have been set!", 1);
							StartGame(p, otherplayer, ArenaID);
						}
					}
					else {
						UpdateOneMenu(p, "Locked In", 52, new ItemStack(Material.WOOL, Check1.getAmount() - 1, (short) 4), ChatColor.GREEN + name + " saved in " + Integer.toString(Check1.getAmount() - 1) + " seconds... (click to cancel)");
						UpdateOneMenu(otherplayer, "Locked In", 52, new ItemStack(Material.WOOL, Check1.getAmount() - 1, (short) 4), ChatColor.GREEN + name + " saved in " + Integer.toString(Check1.getAmount() - 1) + " seconds... (click to cancel)");
						Countdown(p, otherplayer, type);
					}
				}
			}
		}
	}

	// check to make sure 1 combat type is at least set
	protected boolean checkCombat(DuelSettings GetS, Player p) {
		// Counts how many of unarmed, melee and ranged are already off. It is called only before
		// switching one more off, so a count of 2 means the requested one is the last allowed:
		// e.g. with ranged and melee off and unarmed on, clicking Allow Unarmed is refused.
		int count = 0;
		if (GetS.unarmed == 0) {
			count += 1;
		}
		if (GetS.Swords == 0) {
			count += 1;
		}
		if (GetS.Bows == 0) {
			count += 1;
		}
		if (count == 2) {
			MessagePlayer(p, "Unable to turn off this rule!", 1);
			MessagePlayer(p, "Please enable other combat rules!", 1);
			return false;
		}
		return true;
	}

	// start the game - do teleports etc
	protected void StartGame(Player p1, Player p2, int ArenaID) {
		// Moves the pair from setup to active, saves their stakes and applies the rules through
		// SavePlayerData, and sets a 3-second fight countdown. Teleport, countdown and locking
		// then follow through DelayTeleport, PostTeleport and CheckGameStart.
		ArenaSettings GetS = ArenaSet.get(ArenaID);
		Location Spawn1 = GetS.pos1;
		Location Spawn2 = GetS.pos2;

		if (Spawn1 != null && Spawn2 != null) {
			PlayerSetup.remove(p1);
			PlayerSetup.remove(p2);
			LockIn.remove(p1);
			LockIn.remove(p2);
			PlayerActive.put(p1, ArenaID);
			PlayerActive.put(p2, ArenaID);
			SavePlayerData(p1, p2, ArenaID);
			ArenaCountdown.put(ArenaID, 3);

			// nextInt(2) gives 0 or 1, so each player is equally likely to get either spawn;
			// PlayerLock always holds the same spawn the player is sent to.
			Random r = new Random();
			int side = r.nextInt(2);
			if (side == 1) {
				DelayTeleport(p1, p2, Spawn1, Spawn2, ArenaID);
				PlayerLock.put(p1, Spawn1);
				PlayerLock.put(p2, Spawn2);
			}
			else {
				DelayTeleport(p1, p2, Spawn2, Spawn1, ArenaID);
				PlayerLock.put(p1, Spawn2);
				PlayerLock.put(p2, Spawn1);
			}
		}
		else {
			MessageBothPlayers(p1, p2, "Error starting fight! Arena Locations not set!", 1);
			ForceQuitSetup(p1, -1);
		}
	}

	// show the opponent's health below their name, toggling the marker every second
	@SuppressWarnings("deprecation")
	protected void LoopTarget(final Player p1, final Player p2, final int count) {
		// Re-runs every 20 ticks until either player leaves PlayerActive. Each run gives both
		// players a fresh scoreboard showing the opponent's health halved below their name, e.g.
		// 40 health in a 2X fight shows 20, and the label flips between >TARGET< and TARGET
		// according to count.
		if (PlayerActive.get(p1) == null || PlayerActive.get(p2) == null)
			return;
		ScoreboardManager manager = Bukkit.getScoreboardManager();
		Scoreboard board1 = manager.getNewScoreboard();
		Objective objective = board1.registerNewObjective("lives", "dummy");
		objective.setDisplaySlot(DisplaySlot.BELOW_NAME);
		if (count == 1)
			objective.setDisplayName(ChatColor.RED + ">TARGET<");
		else
			objective.setDisplayName(ChatColor.RED + "TARGET");

		Score score = objective.getScore(p2);
		score.setScore((int) (p2.getHealth() / 2));
		p1.setScoreboard(board1);

		Scoreboard board2 = manager.getNewScoreboard();
		Objective objective2 = board2.registerNewObjective("lives", "dummy");
		objective2.setDisplaySlot(DisplaySlot.BELOW_NAME);
		if (count == 1)
			objective2.setDisplayName(ChatColor.RED + ">TARGET<");
		else
			objective2.setDisplayName(ChatColor.RED + "TARGET");

		Score score2 = objective2.getScore(p1);
		score2.setScore((int) (p1.getHealth() / 2));
		p2.setScoreboard(board2);

		// count alternates 1, 0, 1, ... on successive runs.
		int rst = count;
		if (rst == 1) {
			rst = 0;
		}
		else
			rst = 1;

		final int finalrst = rst;
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				LoopTarget(p1, p2, finalrst);
			}
		}, 20L);
	}

	/**
	 * Rules stores stakes under the players as SetupDuel paired them, DuelSettings.p1 being its
	 * first argument, while StartGame may receive them in either order, so inventories and bets
	 * are swapped when p1 here is not DuelSettings.p1.
	 */
	protected void SavePlayerData(Player p1, Player p2, int ArenaID) {
		DuelSettings GetS = Rules.get(ArenaID);

		Inventory p1inv = null;
		Inventory p2inv = null;
		Double P1Bet = null;
		Double P2Bet = null;
		if (GetS.p1.equals(p1)) {
			p1inv = GetS.p1inv;
			P1Bet = GetS.P1Bet;
			p2inv = GetS.p2inv;
			P2Bet = GetS.P2Bet;
		}
		else {
			p2inv = GetS.p1inv;
			P2Bet = GetS.P1Bet;
			p1inv = GetS.p2inv;
			P1Bet = GetS.P2Bet;
		}

		// Any existing file for the player is deleted first, so each fight starts with a fresh
		// Inventories file, which ResetGame and Login read later.
		File saveTo = new File(getDataFolder() + File.separator + "Inventories" + File.separator + p1.getName() + ".inv");

		if (saveTo.exists())
			saveTo.delete();

		BukkitSerialization.saveInventory(p1inv, saveTo, true, P1Bet, p1); // save p1 inventory

		File saveTo2 = new File(getDataFolder() + File.separator + "Inventories" + File.separator + p2.getName() + ".inv");
		if (saveTo2.exists())
			saveTo2.delete();

		BukkitSerialization.saveInventory(p2inv, saveTo2, true, P2Bet, p2); // save p2 inventory

		// Each disabled armour type is cleared from both players' armour slots at once, so the
		// fight starts without it.
		if (GetS.Helm == 0) {
			p1.getInventory().setHelmet(new ItemStack(Material.AIR));
			p2.getInventory().setHelmet(new ItemStack(Material.AIR));
		}
		if (GetS.Chestplate == 0) {
			p1.getInventory().setChestplate(new ItemStack(Material.AIR));
			p2.getInventory().setChestplate(new ItemStack(Material.AIR));
		}
		if (GetS.Boots == 0) {
			p1.getInventory().setBoots(new ItemStack(Material.AIR));
			p2.getInventory().setBoots(new ItemStack(Material.AIR));
		}

		if (GetS.Legs == 0) {
			p1.getInventory().setLeggings(new ItemStack(Material.AIR));
			p2.getInventory().setLeggings(new ItemStack(Material.AIR));
		}

		// Regular health refills to 20; 2X raises the maximum to 40 and fills it.
		if (GetS.health == 1) {
			p1.setHealth(20.0);
			p2.setHealth(20.0);
		}
		else {
			p1.setMaxHealth(40.0);
			p2.setMaxHealth(40.0);
			p1.setHealth(40.0);
			p2.setHealth(40.0);
		}

		p1.setFoodLevel(20);
		p1.setFireTicks(0);
		p2.setFoodLevel(20);
		p2.setFireTicks(0);

		for (PotionEffect effect : p1.getActivePotionEffects())
			p1.removePotionEffect(effect.getType());

		for (PotionEffect effect : p2.getActivePotionEffects())
			p2.removePotionEffect(effect.getType());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		// Ops are never restricted.
		Player p = event.getPlayer();
		if (p.isOp())
			return; // dont do this for ops

		if (PlayerActive.get(p) == null)
			return; // not in battle - do nothing

		// Lower-cased and padded with a space, so a bare /msg becomes "/msg " and is allowed while
		// /msgall is not; every other command is cancelled during a fight.
		String command = event.getMessage().toLowerCase() + " "; // a command's name ends at a space
		if (command.startsWith("/duel forfeit") || command.startsWith("/msg ") || command.startsWith("/r ")) {
			return;
		}
		MessagePlayer(p, "Command is not allowed while in a duel! To forfeit type /duel forfeit", 1);
		event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerDrop(PlayerDropItemEvent event) {
		// Drops, block breaks and block placing are all cancelled for players in a running fight,
		// including the countdown before FIGHT.
		Player p = event.getPlayer();
		if (PlayerActive.get(p) == null)
			return;
		event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerBreak(BlockBreakEvent event) {
		Player p = event.getPlayer();
		if (PlayerActive.get(p) == null)
			return;
		event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerPlace(BlockPlaceEvent event) {
		Player p = event.getPlayer();
		if (PlayerActive.get(p) == null)
			return;
		event.setCancelled(true);
	}

	/**
	 * Runs every 20 ticks, starting from PostTeleport. From 3 it announces 2 seconds, then 1
	 * second, then FIGHT, when PlayerLock is cleared so the players can move and be hit.
	 */
	protected void CheckGameStart(final Player p1, final Player p2, final int ArenaID) {
		if (ArenaCountdown.get(ArenaID) == null)
			return; // the game ended before the fight started
		int num = ArenaCountdown.get(ArenaID);
		num -= 1;

		if (num == 0) {
			MessageBothPlayers(p1, p2, "FIGHT!", 1);
			PlayerLock.remove(p1);
			PlayerLock.remove(p2);
			ArenaCountdown.remove(ArenaID);
		}
		else {
			if (num > 1)
				MessageBothPlayers(p1, p2, "GAME STARTS IN " + num + " SECONDS!", 1);
			else
				MessageBothPlayers(p1, p2, "GAME STARTS IN " + num + " SECOND!", 1);

			ArenaCountdown.put(ArenaID, num);
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					CheckGameStart(p1, p2, ArenaID);
				}
			}, 20L);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent event) {
		// Only players pinned before FIGHT are affected.
		Player p = event.getPlayer();
		if (PlayerLock.get(p) == null)
			return;

		Location GetL = p.getLocation();
		Location lock = PlayerLock.get(p);

		// Positions are compared as truncated whole coordinates, so turning and moving within the
		// block are allowed while stepping into another block sends the player back to the exact
		// spawn. Casting truncates toward zero, so x values of -0.5 and 0.5 both count as 0.
		int xx = (int) GetL.getX();
		int yy = (int) GetL.getY();
		int zz = (int) GetL.getZ();

		if (((int) lock.getX() != xx) || ((int) lock.getY() != yy) || ((int) lock.getZ() != zz)) {
			if (lock != null)
				p.teleport(lock, PlayerTeleportEvent.TeleportCause.COMMAND);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onTele(PlayerTeleportEvent event) {
		Player p = event.getPlayer();
		// Any teleport of the player ends TempGod, so the post-fight protection lasts until then.
		if (TempGod.get(p) == null)
			return;
		else
			TempGod.remove(p);
	}

	/**
	 * Handles only damage that would bring a player to 0 or below, e.g. health 4 and damage 6.
	 * Protected players (TempGod, PlayerLock) lose nothing; in a fight, a hit by another player or
	 * by an arrow from one is left to the EntityDamageByEntityEvent handler, while any other
	 * lethal cause, such as a mob, falling or fire, ends the duel with the opponent as winner.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player p = (Player) event.getEntity();

			if (p.getHealth() - event.getDamage() <= 0) {
				if (TempGod.get(p) != null) {
					event.setCancelled(true);
					return;
				}
				if (PlayerLock.get(p) != null) {
					event.setCancelled(true);
					return;
				}
				if (PlayerActive.get(p) != null) {
					final int ArenaID = PlayerActive.get(p);
					final Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

					if (event instanceof EntityDamageByEntityEvent) {
						EntityDamageByEntityEvent edbeEvent = (EntityDamageByEntityEvent) event;
						Entity damager = edbeEvent.getDamager();
						if (damager instanceof Player) {
							Player attacker = (Player) damager;
							// A player outside this duel cannot land the killing blow; the damage
							// is cancelled.
							if (attacker != otherplayer) {
								event.setCancelled(true);
								return;
							}
							return; // the opponent's hit: onEntityDamage(EntityDamageByEntityEvent) checks the rules and ends the fight
						}
						if (damager instanceof Arrow) {
							Arrow arrow = (Arrow) damager;
							if (arrow.getShooter() instanceof Player) {
								Player attacker = (Player) arrow.getShooter();
								if (attacker != otherplayer) {
									event.setCancelled(true);
									return;
								}
								return;
							}
						}
					}

					// Both become protected and leave PlayerActive at once, so further hits are
					// cancelled and LoopTarget stops, and the lethal damage itself is cancelled.
					TempGod.put(otherplayer, 1);
					TempGod.put(p, 1);
					PlayerActive.remove(otherplayer);
					PlayerActive.remove(p);

					MessagePlayer(p, "You have been defeated by " + otherplayer.getName() + "!", 1);
					MessagePlayer(otherplayer, "You defeated " + p.getName() + "!", 0);

					event.setCancelled(true);

					// ResetGame runs 5 ticks later with the opponent as winner.
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							ResetGame(otherplayer, p, ArenaID);
						}
					}, 5L);
				}
			}
		}
	}

	/**
	 * Checks each hit on a player, direct or by arrow. Hitting a player who is in the duel menus
	 * cancels that setup for both. In a fight both must be in the same arena, the fight must have
	 * started and the rules must allow the attack; a hit that would be lethal ends the fight with
	 * the attacker as winner instead of killing. Players fighting in different arenas cannot hurt
	 * each other.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		// stop duel request damage
		if (event.getEntity() instanceof Player) {
			Player defender = (Player) event.getEntity();
			// This runs before the rule checks and for any damaging entity, a mob included.
			if (PlayerSetup.get(defender) != null) {
				ForceQuitSetup(defender, -1); // cancel the duel
			}
		}

		if (event.getEntity() instanceof Player)
			if (event.getDamager() instanceof Player || event.getDamager() instanceof Arrow) {
				Object damager = event.getDamager();
				Entity defenderentity = event.getEntity();

				if (event.getDamager() instanceof Arrow) {
					if (event.getEntity() instanceof Player) {
						Arrow arrow = (Arrow) event.getDamager();
						// The shooter replaces the arrow as damager, so an arrow from a non-player
						// fails the Player checks below.
						damager = arrow.getShooter();
					}
				}

				if (damager instanceof Player) {
					if (defenderentity instanceof Player) {
						Player attacker = (Player) damager;
						Player defender = (Player) defenderentity;

						if (TempGod.get(attacker) != null || TempGod.get(defender) != null) {
							event.setCancelled(true);
							return;
						}

						if (PlayerActive.get(attacker) != null) {
							if (PlayerActive.get(defender) != null) {
								final int ArenaID = PlayerActive.get(attacker);

								if (PlayerActive.get(defender) == ArenaID) {
									if (PlayerLock.get(defender) != null) {
										MessagePlayer(attacker, "The fight has not started!", 0);
										event.setCancelled(true);
										return;
									}

									// The cause decides the rule: ENTITY_ATTACK counts as melee or
									// unarmed depending on the attacker's held item, PROJECTILE as
									// ranged.
									if (!CheckRules(ArenaID, attacker, event.getCause())) {
										event.setCancelled(true);
										return;
									}

									if (defender.getHealth() - event.getDamage() <= 0) {
										TempGod.put(attacker, 1);
										TempGod.put(defender, 1);

										PlayerActive.remove(attacker);
										PlayerActive.remove(defender);

										MessagePlayer(defender, "You have been defeated by " + attacker.getName() + "!", 1);
										MessagePlayer(attacker, "You defeated " + defender.getName() + "!", 0);

										event.setCancelled(true);

										Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
											public void run() {
												ResetGame(attacker, defender, ArenaID);
											}
										}, 5L);
									}
								}
								else
									event.setCancelled(true);
							}
						}

						// Outside a fight, a hit between one player in setup and one not in setup
						// is blocked.
						if (PlayerSetup.get(attacker) != null && PlayerSetup.get(defender) == null || PlayerSetup.get(defender) != null && PlayerSetup.get(attacker) == null) {
							MessagePlayer(attacker, "You cannot attack this player who is in a duel!", 1);
							event.setCancelled(true);
						}
					}
				}
			}
	}

	/**
	 * Ends p's fight as a loss: the opponent is told and ResetGame runs at once with them as
	 * winner. If no opponent is found nothing changes and p stays in PlayerActive.
	 */
	protected void EndGame(Player p) {
		if (PlayerActive.get(p) == null)
			return;

		final int ArenaID = PlayerActive.get(p);
		Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

		if (otherplayer != null) {
			MessagePlayer(otherplayer, p.getName() + " has resigned! You are victorious!", 0);
			ResetGame(otherplayer, p, ArenaID);
		}
	}

	/**
	 * p1 is the winner and p2 the loser. Both players' Inventories files, written by
	 * SavePlayerData, are read for staked items and cash; the sum of both bets goes to the winner,
	 * e.g. bets of 100 and 250 pay 350. If either file yields items, they are gathered into a
	 * winnings inventory and a reward chest is given; finally both inventories are restored and
	 * the arena is freed.
	 */
	protected void ResetGame(Player p1, Player p2, final int ArenaID) {

		PlayerActive.remove(p1);
		PlayerActive.remove(p2);

		DuelSettings GetS = Rules.get(ArenaID);

		File GetF = new File(getDataFolder() + File.separator + "Inventories" + File.separator + p1.getName() + ".inv");
		File GetF2 = new File(getDataFolder() + File.separator + "Inventories" + File.separator + p2.getName() + ".inv");

		ItemStack[] Stake1 = BukkitSerialization.GetItems(GetF);
		ItemStack[] Stake2 = BukkitSerialization.GetItems(GetF2);
		Double p1cash = BukkitSerialization.GetCash(GetF);
		Double p2cash = BukkitSerialization.GetCash(GetF2);
		double outcash = p1cash + p2cash;
		if (outcash != 0) {
			econ.depositPlayer(p1.getName(), outcash);
			MessagePlayer(p1, "$" + outcash + " has been added to your account!", 0);
		}

		// save winnings to file
		if (Stake1 != null || Stake2 != null) {

			Date now = new Date();
			// The millisecond timestamp ties together the Stakes file name, the PlayerReward entry
			// and the hidden first lore line of the chest.
			long time = now.getTime();

			File stakefile = new File(getDataFolder() + File.separator + "Stakes" + File.separator + p1.getName() + "-" + time + ".inv");

			// The title prefix "Winnings: " is what StakeClick, StakeDrag and onInventoryClose
			// look for.
			Inventory inv = getServer().createInventory(null, 27, "Winnings: " + p1.getName());

			int size = 0;
			if (Stake1 != null) {
				size = Stake1.length;
				// Items that do not fit into the 27 slots are not added, since the leftovers
				// addItem returns are ignored.
				for (int i = 0; i < size; i++) {
					if (Stake1[i] != null)
						inv.addItem(Stake1[i]);
				}
			}
			if (Stake2 != null) {
				size = Stake2.length;
				for (int i = 0; i < size; i++) {
					if (Stake2[i] != null)
						inv.addItem(Stake2[i]);
				}
			}
			BukkitSerialization.saveStakes(inv, stakefile);
			// The winnings open 40 ticks later, and the Stakes file just written lets the chest
			// reopen them afterwards.
			ShowReward(p1, inv, time, 40L); // 2 seconds after end show reward inventory

			ItemStack Reward = new ItemStack(Material.CHEST, 1);
			ItemMeta meta = Reward.getItemMeta();

			meta.setDisplayName(ChatColor.GREEN + "Duel Arena Reward Chest");
			ArrayList<String> Lore = new ArrayList<>();

			// hide the timestamp in the lore by prefixing each digit with a color code
			String hiddentime = "";
			String s = Long.toString(time);
			for (int i = 0; i < s.length(); i++) {
				final char c = s.charAt(i);
				// Each digit gets a § prefix, e.g. 123 becomes §1§2§3; RemoveChest and
				// onChestPlace strip the § characters to read the number back.
				hiddentime += "\u00A7" + c;
			}

			Lore.add(hiddentime);
			Lore.add(ChatColor.YELLOW + "Right click to open");
			Lore.add(ChatColor.YELLOW + "Reward for defeating " + p2.getName());
			// onChestPlace checks for this exact line to let only the winner open the chest, and
			// expects exactly these four lore lines.
			Lore.add(ChatColor.YELLOW + "Can only be opened by " + p1.getName());

			meta.setLore(Lore);

			Reward.setItemMeta(meta);
			p1.getInventory().addItem(Reward);
		}

		// Rules for the arena is removed only after this, so GetS still holds this fight's
		// settings here.
		BukkitSerialization.setInventory(p1, GetF, GetS); // reset to old inventory
		BukkitSerialization.setInventory(p2, GetF2, GetS); // reset to old inventory

		ArenaCountdown.remove(ArenaID);
		PlayerLock.remove(p1);
		PlayerLock.remove(p2);
		Rules.remove(ArenaID);
		// Frees the arena for GetOpenArena.
		Arenas.put(ArenaID, 0);

		PlayerActive.remove(p1);
		PlayerActive.remove(p2);
		ScoreboardManager manager = Bukkit.getScoreboardManager();
		// A new empty scoreboard removes the TARGET display; LoopTarget stops on its next run
		// because neither player is in PlayerActive any more.
		p1.setScoreboard(manager.getNewScoreboard());
		p2.setScoreboard(manager.getNewScoreboard());
	}

	/**
	 * Opens the given inventory after the given delay in ticks and only then records the timestamp
	 * in PlayerReward, so the winnings click handlers start acting once it is open.
	 */
	protected void ShowReward(final Player p, final Inventory inv, final Long l, Long time) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				p.openInventory(inv); // show reward
				PlayerReward.put(p, l); // set reward inv.
			}
		}, time);
	}

	/**
	 * Returns false after telling the attacker which rule forbids the hit. POISON and MAGIC count
	 * as potion damage; a melee hit counts as a weapon when CheckSword accepts the held item and
	 * as unarmed otherwise, e.g. a stick is unarmed.
	 */
	protected boolean CheckRules(int ArenaID, Player p1, EntityDamageEvent.DamageCause c) {
		DuelSettings GetS = Rules.get(ArenaID);

		if (GetS.Potion == 0 && (c.equals(EntityDamageEvent.DamageCause.POISON) || c.equals(EntityDamageEvent.DamageCause.MAGIC))) {
			MessagePlayer(p1, "You cannot use potions in this fight!", 1);
			return false;
		}
		if (GetS.Swords == 0 && c.equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK) && CheckSword(p1.getItemInHand())) {
			MessagePlayer(p1, "You cannot use melee weapons in this fight!", 1);
			return false;
		}

		if (GetS.unarmed == 0 && c.equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK) && !CheckSword(p1.getItemInHand())) {
			MessagePlayer(p1, "You cannot use unarmed in this fight!", 1);
			return false;
		}

		if (GetS.Bows == 0 && c.equals(EntityDamageEvent.DamageCause.PROJECTILE)) {
			MessagePlayer(p1, "You cannot use ranged weapons in this fight!", 1);
			return false;
		}
		return true;
	}

	/**
	 * Stone, iron, gold and diamond swords, axes and pickaxes count as melee weapons; every other
	 * item, wooden tools included, is treated as unarmed.
	 */
	protected boolean CheckSword(ItemStack input) {

		if (input.getType().equals(org.bukkit.Material.DIAMOND_SWORD)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.GOLD_SWORD)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.IRON_SWORD)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.STONE_SWORD)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.DIAMOND_AXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.IRON_AXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.STONE_AXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.GOLD_AXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.DIAMOND_PICKAXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.GOLD_PICKAXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.STONE_PICKAXE)) {
			return true;
		}

		if (input.getType().equals(org.bukkit.Material.IRON_PICKAXE)) {
			return true;
		}
		return false;
	}

	/**
	 * Draws a player's lock state and stores it: 1 (rules) and 3 (stakes) show the yellow Locked
	 * In button at 52 and an iron fence at 43 in the player's menu and at 44 in the opponent's; 0
	 * and 2 restore the green Lock In button and clear both fence slots. Slot 52 is written
	 * without UpdateOneMenu's catch, so the player's menu must be open.
	 */
	protected void SetLockIn(Player p, Player otherplayer, Integer state) {

		if (state == 1 || state == 3) {
			ItemStack wool = GetColoredBlock(3, "Locked In", ChatColor.RED + "Locked in - click to unlock");
			UpdateOneMenu(p, "You have locked in!", 43, new ItemStack(Material.IRON_FENCE, 1), ChatColor.GREEN + "You are ready to go!");
			UpdateOneMenu(otherplayer, p.getName() + " has locked in!", 44, new ItemStack(Material.IRON_FENCE, 1), ChatColor.RED + "Player has locked in and is ready to go!");
			Inventory GetInv1 = p.getOpenInventory().getTopInventory();
			GetInv1.setItem(52, wool);
			LockIn.put(p, state);
		}
		else {
			ItemStack wool = GetColoredBlock(1, "Lock In", ChatColor.YELLOW + "Lock In all changes");
			UpdateOneMenuSimple(p, 43, new ItemStack(Material.AIR, 1));
			UpdateOneMenuSimple(otherplayer, 44, new ItemStack(Material.AIR, 1));
			Inventory GetInv1 = p.getOpenInventory().getTopInventory();
			LockIn.put(p, state);
			GetInv1.setItem(52, wool);
		}
	}

	/**
	 * Right-clicks during a fight are checked for disabled armour, food, god apples and potions;
	 * each forbidden use is cancelled with a message.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();

		if (PlayerActive.get(p) == null)
			return;

		final int ArenaID = PlayerActive.get(p);
		DuelSettings GetS = Rules.get(ArenaID);

		if (e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_AIR) {
			// CheckArmor has already messaged the player when it returns true.
			if (CheckArmor(p, p.getItemInHand()))
				e.setCancelled(true);
			if (e.getPlayer().getItemInHand().getType().isEdible() && GetS.Food == 0) {
				MessagePlayer(p, "You cannot use food in this fight!", 1);
				e.setCancelled(true);
			}
			if (p.getItemInHand().isSimilar(new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1)) && GetS.Godapples == 0) {
				MessagePlayer(p, "You cannot use god apples in this fight!", 1);
				e.setCancelled(true);
			}

			if (e.getPlayer().getItemInHand().getType().equals(org.bukkit.Material.POTION) && GetS.Potion == 0) {
				MessagePlayer(p, "You cannot use potions in this fight!", 1);
				e.setCancelled(true);
			}
		}
	}

	/**
	 * Thrown potions are stopped at launch when potions are off; drinking is handled by
	 * onInteract.
	 */
	@EventHandler
	public void onPotion(ProjectileLaunchEvent e) {
		if (e.getEntity().getShooter() instanceof Player) {
			Player p = (Player) e.getEntity().getShooter();
			if (e.getEntity() instanceof ThrownPotion) {
				if (PlayerActive.get(p) != null) {
					final int ArenaID = PlayerActive.get(p);
					DuelSettings GetS = Rules.get(ArenaID);
					if (GetS.Potion == 0) {
						e.setCancelled(true);
						MessagePlayer(p, "You cannot use potions in this fight!", 1);
					}
				}
			}
		}
	}

	// teleport both players to their spawns after a second
	protected void DelayTeleport(final Player p1, final Player p2, final Location Spawn1, final Location Spawn2, final int ArenaID) {
		// Teleports both players 20 ticks after StartGame; the ArenaCountdown check skips the
		// teleport if ResetGame already ran, e.g. after a forfeit within that second.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				if (ArenaCountdown.get(ArenaID) == null)
					return; // the game ended before the fight started
				p1.teleport(Spawn1, PlayerTeleportEvent.TeleportCause.COMMAND);
				p2.teleport(Spawn2, PlayerTeleportEvent.TeleportCause.COMMAND);
				PostTeleport(p1, p2, ArenaID);
			}
		}, 20L);
	}

	// start the fight countdown and the target display
	protected void PostTeleport(final Player p1, final Player p2, final int ArenaID) {
		// The first CheckGameStart runs 20 ticks after the teleport, while LoopTarget starts at
		// once with the >TARGET< label.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				CheckGameStart(p1, p2, ArenaID);
			}
		}, 20L);
		LoopTarget(p1, p2, 1);
	}

	/**
	 * Returns true, after messaging the player, when the item is a piece of armour whose type is
	 * off in the player's current fight; CheckArmorType codes 1 to 4 are matched with the helmet,
	 * chestplate, legs and boots rules. Players not in a fight get false.
	 */
	protected boolean CheckArmor(Player p, ItemStack item) {
		if (PlayerActive.get(p) != null) {
			if (item != null) {
				if (!item.equals(Material.AIR)) {
					int ArenaID = PlayerActive.get(p);
					DuelSettings GetS = Rules.get(ArenaID);
					boolean isGood = true;
					if (GetS.Helm == 0) {
						if (BukkitSerialization.CheckArmorType(item) == 1) {
							isGood = false;
						}
					}
					if (GetS.Chestplate == 0) {
						if (BukkitSerialization.CheckArmorType(item) == 2) {
							isGood = false;
						}
					}
					if (GetS.Legs == 0) {
						if (BukkitSerialization.CheckArmorType(item) == 3) {
							isGood = false;
						}
					}
					if (GetS.Boots == 0) {
						if (BukkitSerialization.CheckArmorType(item) == 4) {
							isGood = false;
						}
					}

					if (isGood == false) {
						MessagePlayer(p, "That piece of armor is disabled for this fight!", 1);
						return true;
					}
				}
			}
		}
		return false;
	}

	// right clicking another player inside the duel region sends a duel request
	@EventHandler(priority = EventPriority.HIGHEST)
	public void RightClick(PlayerInteractEntityEvent event) {
		// Right-click challenges are off while RegionName is "none". Both players must stand in
		// the region and have duel access; the click then acts like /duel with the clicked
		// player's name.
		if ("none".equals(RegionName))
			return;

		if (event.getRightClicked() instanceof Player) {
			Player target = (Player) event.getRightClicked();
			Player user = event.getPlayer();
			if (target instanceof Player && IsinRegion(user, RegionName) && IsinRegion(target, RegionName) && (target.hasPermission("duelarena.player") || target.hasPermission("duelarena.admin") || target.isOp()) && (user.hasPermission("duelarena.player") || user.hasPermission("duelarena.admin") || user.isOp())) {
				CheckDuel(target, user);
			}
		}
	}

	/**
	 * During a fight, a click on an item of a disabled armour type is cancelled wherever that item
	 * is clicked.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onArmorSlot(InventoryClickEvent event) {
		Player p = (Player) event.getWhoClicked();
		if (CheckArmor(p, event.getCurrentItem())) {
			event.setCancelled(true);
		}
	}

	/**
	 * SavePlayerData writes this file when a fight starts; if it still exists when the player logs
	 * in, it is handed to SafesetInventory 10 ticks later, once the player has joined.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void Login(PlayerLoginEvent event) {
		final Player p = event.getPlayer();
		final File GetF = new File(getDataFolder() + File.separator + "Inventories" + File.separator + p.getName() + ".inv");
		if (GetF.exists()) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					BukkitSerialization.SafesetInventory(p, GetF);
				}
			}, 10);
		}
	}

	/**
	 * Cleans up after a leaving player: the request they received is dropped, an ongoing setup is
	 * cancelled for both with stakes handed back, a running fight is lost to the opponent, and
	 * reward and protection entries are forgotten.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void LogOut(PlayerQuitEvent event) {
		Player p = event.getPlayer();

		RemoveAllSingleRequests(p);

		if (PlayerSetup.get(p) != null) {
			ForceQuitSetup(p, -1); // remove other player from setup too
		}
		if (PlayerActive.get(p) != null) {
			EndGame(p);
		}
		if (PlayerReward.get(p) != null)
			PlayerReward.remove(p);

		if (TempGod.get(p) != null)
			TempGod.remove(p);
	}

	/**
	 * Validates a challenge from user to target. Players already fighting are ignored silently, a
	 * target in setup is reported busy, and repeating the same pending challenge is refused;
	 * otherwise RequestDuel either records it or starts the duel.
	 */
	protected void CheckDuel(Player target, Player user) {
		if (PlayerActive.get(target) != null || PlayerActive.get(user) != null) {
			return;
		}
		else if (PlayerSetup.get(target) != null) {
			MessagePlayer(user, "User is currently busy setting up another duel!", 1);
			return;
		}
		else if (PlayerRequest.get(target) != null) {
			if (PlayerRequest.get(target) == user) {
				MessagePlayer(user, "You have already sent a request to this player", 1);
				return;
			}
			else {
				RequestDuel(target, user);
			}
		}
		else {
			RequestDuel(target, user);
		}
	}

	/**
	 * Acceptance is detected by the reverse entry: e.g. A challenges B, storing PlayerRequest[B] =
	 * A; when B then challenges A, the lookup for B finds A, so all requests of both are cleared
	 * and SetupDuel(A, B) runs.
	 */
	protected void RequestDuel(Player target, Player user) {
		if (PlayerRequest.get(user) != null) {
			if (PlayerRequest.get(user) == target) {// both users have sent requests to eatch other
				RemoveAllRequests(user, target); // remove all requests for these players
				SetupDuel(target, user);
			}
			else {
				AddDuel(target, user);
			}
		}
		else {
			AddDuel(target, user);
		}
	}

	/**
	 * Overwrites any earlier challenger of target.
	 */
	protected void AddDuel(Player target, Player user) {
		PlayerRequest.put(target, user);
		MessagePlayer(target, user.getName() + " has requested to duel you!", 0);
		MessagePlayer(user, "You have challenged " + target.getName() + " to a duel!", 0);
	}

	protected void SetupDuel(Player p1, Player p2) {// both users accepted for each other
		// Takes the first free arena, marks it taken and opens both rules menus; with no free
		// arena both players are told and all their requests are dropped, so they have to
		// challenge again.
		int arena = GetOpenArena();
		if (arena != 0) {
			MessagePlayer(p1, p2.getName() + " has accepted your duel request!", 0);
			MessagePlayer(p2, "You accept " + p1.getName() + " duel request!", 0);

			Arenas.put(arena, 1);
			PlayerSetup.put(p1, arena);
			PlayerSetup.put(p2, arena);

			CreateRulesMenu(p1, p2.getName());
			CreateRulesMenu(p2, p1.getName());
			// The player order here fixes DuelSettings.p1 and p2, which later decide whose bet and
			// stake fields each player uses.
			DuelSettings NewS = new DuelSettings(p1, p2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0.0, 0.0, null, null, 1, 1);
			Rules.put(arena, NewS);
		}
		else {
			MessageBothPlayers(p1, p2, "There are no arenas open at this time - please wait and try again in a minute!", 1);
			RemoveAllRequests(p1, p2);
		}
	}

	/**
	 * Returns the first other player found with the same arena ID, looking in PlayerSetup before
	 * PlayerActive, or null if the player is alone there; players are compared by identity.
	 */
	protected Player FindOtherPlayerInArena(int ArenaID, Player currentplayer) {
		for (Map.Entry<Player, Integer> x : PlayerSetup.entrySet()) {
			if (x.getValue() == ArenaID) {
				if (x.getKey() != currentplayer) {
					return x.getKey();
				}
			}
		}

		for (Map.Entry<Player, Integer> x : PlayerActive.entrySet()) {
			if (x.getValue() == ArenaID) {
				if (x.getKey() != currentplayer) {
					return x.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Cancels p's setup. -1 means use p's own arena, any other value is used instead; nothing
	 * happens if p is not in setup or no partner is found in that arena.
	 */
	public void ForceQuitSetup(Player p, int OptionalArenaID) {

		if (PlayerSetup.get(p) == null)
			return;

		int ArenaID = PlayerSetup.get(p); // get arenaid associated with player
		if (OptionalArenaID != -1)
			ArenaID = OptionalArenaID;

		if (PlayerSetup.get(p) == null)
			return;

		Player otherplayer = FindOtherPlayerInArena(ArenaID, p); // find other player in arena

		if (otherplayer != null) {
			QuitSetup(p, otherplayer, ArenaID); // quit arena setup
		}
	}

	/**
	 * p1 is reported as the one who cancelled. Stakes and bets are handed back before the menus
	 * close and the maps are cleared.
	 */
	protected void QuitSetup(Player p1, Player p2, int Arena) {
		Arenas.put(Arena, 0); // first, so that the menus' close handlers do not cancel the duel a second time

		RestoreInventories(p1, p2, Arena);

		p1.closeInventory();
		p2.closeInventory();

		PlayerSetup.remove(p1);
		PlayerSetup.remove(p2);
		LockIn.remove(p1);
		LockIn.remove(p2);
		Rules.remove(Arena);

		MessagePlayer(p1, "You have canceled the duel!", 1);
		MessagePlayer(p2, "Duel was canceled by " + p1.getName() + "!", 1);
	}

	/**
	 * Refunds each player's bet through the economy and adds their staked items back to their own
	 * inventory, swapping fields when p1 is DuelSettings.p2. Returns early once Rules for the
	 * arena has been removed, so a later call for the same setup cannot refund twice; items that
	 * do not fit a player's inventory are not added.
	 */
	protected void RestoreInventories(Player p1, Player p2, int Arena) {
		Double p1Amount = 0.0;
		Double p2Amount = 0.0;

		if (Rules.get(Arena) == null)
			return;

		DuelSettings NewS = Rules.get(Arena);
		Inventory SaveInv1 = getServer().createInventory(null, 27, "Temp inv");
		Inventory SaveInv2 = getServer().createInventory(null, 27, "Temp inv");

		if (NewS == null)
			return;

		if (NewS.p1.equals(p1)) {
			p1Amount = NewS.P1Bet;
			p2Amount = NewS.P2Bet;
			SaveInv1 = NewS.p1inv;
			SaveInv2 = NewS.p2inv;

		}
		else {
			p1Amount = NewS.P2Bet;
			p2Amount = NewS.P1Bet;
			SaveInv1 = NewS.p2inv;
			SaveInv2 = NewS.p1inv;
		}

		if (p1Amount != 0) {
			econ.depositPlayer(p1.getName(), p1Amount);
		}
		if (p2Amount != 0) {
			econ.depositPlayer(p2.getName(), p2Amount);
		}

		if (SaveInv1 != null) {
			for (int i = 0; i < SaveInv1.getSize(); i++) {
				if (SaveInv1.getItem(i) != null)
					p1.getInventory().addItem(SaveInv1.getItem(i));
			}
		}
		if (SaveInv2 != null) {
			for (int i = 0; i < SaveInv2.getSize(); i++) {
				if (SaveInv2.getItem(i) != null)
					p2.getInventory().addItem(SaveInv2.getItem(i));
			}
		}
	}

	/**
	 * Returns the first free arena in HashMap iteration order, which is no priority order; 0 means
	 * none is free, which is why arena IDs start at 1.
	 */
	protected int GetOpenArena() {

		for (Map.Entry<Integer, Integer> x : Arenas.entrySet()) {
			if (x.getValue() == 0)
				return x.getKey();
		}
		return 0; // no open arenas
	}

	/**
	 * col 1 gives a red message and any other value green, after a gold [Duel Arena] prefix.
	 */
	protected void MessagePlayer(Player p, String msg, Integer col) {
		ChatColor chatc = ChatColor.GREEN;
		if (col == 1)
			chatc = ChatColor.RED;
		p.sendMessage(ChatColor.GOLD + "[Duel Arena] " + chatc + msg); // send message to player
	}

	protected void MessageBothPlayers(Player p1, Player p2, String msg, Integer col) {
		ChatColor chatc = ChatColor.GREEN;
		if (col == 1)
			chatc = ChatColor.RED;
		p1.sendMessage(ChatColor.GOLD + "[Duel Arena] " + chatc + msg); // send message to player
		p2.sendMessage(ChatColor.GOLD + "[Duel Arena] " + chatc + msg); // send message to player

	}

	/**
	 * Drops every request sent to or by either player; removing during the loop is allowed because
	 * ConcurrentHashMap iterators do not throw ConcurrentModificationException.
	 */
	protected void RemoveAllRequests(Player p1, Player p2) {
		for (Map.Entry<Player, Player> x : PlayerRequest.entrySet()) {
			if (x.getKey() == p1 || x.getValue() == p1 || x.getKey() == p2 || x.getValue() == p2)
				PlayerRequest.remove(x.getKey());
		}
	}

	/**
	 * Drops only the request sent to p1; requests p1 sent to others stay pending.
	 */
	protected void RemoveAllSingleRequests(Player p1) {
		for (Map.Entry<Player, Player> x : PlayerRequest.entrySet()) {
			if (x.getKey() == p1)
				PlayerRequest.remove(x.getKey());
		}
	}

	/**
	 * Looks the region up in the player's own world and tests the exact position, as a WorldEdit
	 * Vector, against it; an unknown region name gives false.
	 */
	protected boolean IsinRegion(Player p, String RegionName) {
		Location location = p.getLocation();
		ProtectedRegion region = getWorldGuard().getRegionManager(p.getWorld()).getRegion(RegionName);
		if (region == null)
			return false;
		Vector v = new Vector(location.getX(), location.getY(), location.getZ());
		if (region.contains(v))
			return true;

		return false;
	}

	/**
	 * Returns null when no WorldGuard plugin is loaded.
	 */
	private WorldGuardPlugin getWorldGuard() {
		Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");

		if (plugin != null && plugin instanceof WorldGuardPlugin)
			return (WorldGuardPlugin) plugin;
		else
			return null;
	}

	/**
	 * Fetches the economy provider registered through Vault into the static econ; returns false if
	 * Vault or a provider is missing.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return (econ != null);
	}

	// clicks in the winnings inventory
	@EventHandler(priority = EventPriority.MONITOR)
	void StakeClick(InventoryClickEvent event) {
		// might have done something, save inventory
		Player p = (Player) event.getWhoClicked();
		// Raw slots 0-26 are the winnings and 27 and up the player's own inventory: picking up
		// from their own side and placing into the winnings are cancelled, so items can only leave
		// the winnings; other clicks rewrite the stake file through SaveStakeInventory.
		if (PlayerReward.get(p) == null) { // if this player is not claiming a reward then exit
			return;
		}

		if (event.getInventory().getTitle().contains("Winnings: ")) {
			int slot = event.getRawSlot();

			if (event.getAction().equals(InventoryAction.PICKUP_ALL) || event.getAction().equals(InventoryAction.PICKUP_SOME) || event.getAction().equals(InventoryAction.PICKUP_HALF) || event.getAction().equals(InventoryAction.PICKUP_ONE) || event.getAction().equals(InventoryAction.MOVE_TO_OTHER_INVENTORY)) {
				if (slot > 26) {
					event.setCancelled(true);
				}
				else {
					SaveStakeInventory(p);
				}

			}
			else if (event.getAction().equals(InventoryAction.PLACE_ALL) || event.getAction().equals(InventoryAction.PLACE_ONE) || event.getAction().equals(InventoryAction.PLACE_SOME)) {
				if (slot < 27) {
					event.setCancelled(true);
				}
				else {
					SaveStakeInventory(p);
				}
			}
			else {
				SaveStakeInventory(p);
			}
		}
	}

	/**
	 * A drag touching any of the 27 winnings slots is cancelled; drags only within the player's
	 * own inventory still save.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	void StakeDrag(InventoryDragEvent event) {

		Player p = (Player) event.getWhoClicked();
		if (PlayerReward.get(p) == null) { // if this player is not claiming a reward then exit
			return;
		}

		if (event.getInventory().getTitle().contains("Winnings: ")) {
			boolean save = true;
			Set<Integer> x = event.getRawSlots();
			for (Integer slot : x) {
				if (slot < 27) {
					event.setCancelled(true);
					save = false;
					break;
				}
			}
			if (save)
				SaveStakeInventory(p);
		}
	}

	/**
	 * Rewrites the player's Stakes file with the current winnings. When they are empty the claim
	 * is finished: PlayerReward is cleared at once, and one tick later, outside the click event,
	 * the inventory closes, the file is deleted and the matching reward chest is taken back.
	 */
	protected void SaveStakeInventory(final Player p) {

		if (PlayerReward.get(p) != null) {
			final Inventory OpenInv = p.getOpenInventory().getTopInventory();
			final Long time = PlayerReward.get(p);
			final File stakefile = new File(getDataFolder() + File.separator + "Stakes" + File.separator + p.getName() + "-" + time + ".inv");
			if (stakefile.exists()) {
				if (!isInvEmpty(OpenInv)) {
					BukkitSerialization.saveStakes(OpenInv, stakefile);
				}
				else {
					PlayerReward.remove(p);
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							p.closeInventory();
							stakefile.delete();
							RemoveChest(p, time);
						}
					}, 1);
				}
			}
		}
	}

	/**
	 * Finds the first reward chest whose hidden first lore line, with § stripped, equals time, and
	 * removes it; Inventory.remove(ItemStack) takes every stack equal to it.
	 */
	protected void RemoveChest(Player p, Long time) {
		Inventory i = p.getInventory();

		for (ItemStack item : i.getContents()) {
			if (item == null)
				continue;
			if (item.getType().equals(Material.CHEST) && item.hasItemMeta()) {
				ItemMeta meta = item.getItemMeta();
				if (meta.getDisplayName().equals(ChatColor.GREEN + "Duel Arena Reward Chest")) {
					if (meta.hasLore()) {
						String s = Long.toString(time);
						if (meta.getLore() != null) {
							List<String> Lore = meta.getLore();
							String rl = removeChr(Lore.get(0), '\u00A7').trim();
							if (rl.trim().equals(s)) {
								p.getInventory().remove(item);
								p.updateInventory();
								return;
							}
						}
					}
				}

			}
		}
	}

	public static String removeChr(String str, char x) { // Remove a specified Character from a specified String
		// e.g. removeChr("§1§2", '§') returns "12".
		final StringBuilder strBuilder = new StringBuilder();
		final char[] rmString = str.toCharArray();
		for (int i = 0; i < rmString.length; i++) {
			if (rmString[i] != x) {
				strBuilder.append(rmString[i]);
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Placing a reward chest never places a block: the event is cancelled and, for its owner, the
	 * saved winnings reopen. The owner is recognised by the "Can only be opened by" line with
	 * their name; with exactly four lore lines the first is read back as the timestamp naming the
	 * Stakes file, and if that file is gone the chest is taken from the player.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChestPlace(BlockPlaceEvent e) {
		if (e.getBlockPlaced().getType().equals(Material.CHEST)) {
			Player p = e.getPlayer();
			ItemStack item = p.getItemInHand();
			ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				List<String> list = meta.getLore();
				if (meta.getDisplayName().equals(ChatColor.GREEN + "Duel Arena Reward Chest")) {
					if (list.contains(ChatColor.YELLOW + "Can only be opened by " + p.getName())) {
						List<String> Lore = meta.getLore();
						if (meta.getLore().size() == 4) { // found reward
							String rl = removeChr(Lore.get(0), '\u00A7').trim();
							// Long.parseLong throws if the first lore line holds anything but
							// digits once the § characters are stripped.
							Long time = Long.parseLong(rl);

							File stakefile = new File(getDataFolder() + File.separator + "Stakes" + File.separator + p.getName() + "-" + time + ".inv");
							if (stakefile.exists()) {
								Inventory inv = getServer().createInventory(null, 27, "Winnings: " + p.getName());
								ItemStack[] Stake1 = BukkitSerialization.GetItems(stakefile);
								int size = 0;
								if (Stake1 != null) {
									size = Stake1.length;
									for (int i = 0; i < size; i++) {
										if (Stake1[i] != null)
											inv.addItem(Stake1[i]);
									}
								}
								// ShowReward also sets PlayerReward, so the click handlers and
								// onInventoryClose keep this file up to date.
								ShowReward(p, inv, time, 1L); // show reward inventory on the next tick
							}
							else {
								p.getInventory().remove(item);
							}
						}
					}
					else {
						MessagePlayer(p, "You cannot open this chest as it does not belong to you!", 1);
					}
					e.setCancelled(true);
					p.updateInventory();
				}
			}
		}
	}

	/**
	 * Closing the winnings saves what is left and ends the claim; the chest stays so the rest can
	 * be collected later, unless SaveStakeInventory found the winnings empty and took it back.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	void onInventoryClose(InventoryCloseEvent event) {
		Player p = (Player) event.getPlayer();

		if (PlayerReward.get(p) == null) { // if this player is not claiming a reward then exit
			return;
		}
		if (event.getInventory().getTitle().contains("Winnings: ")) {
			SaveStakeInventory(p);
			PlayerReward.remove(p);
		}
	}

	/**
	 * Any non-null slot counts as content.
	 */
	public boolean isInvEmpty(Inventory inv) {
		for (ItemStack item : inv.getContents())
			if (item != null)
				return false;
		return true;
	}

	/**
	 * Opens the 54-slot rules menu titled with the opponent's name. Rule icons sit in columns 0
	 * and 3 with their status wool just right of each, Lock In is at 52 and Decline at 53. Option
	 * clicks go to ProcessMenuClick; closing the menu for any other reason cancels the duel.
	 */
	protected void CreateRulesMenu(Player p, String OtherName) {
		IconMenu menu = new IconMenu("Rules: " + OtherName, 54, new IconMenu.OptionClickEventHandler() {
			@Override
			public void onOptionClick(IconMenu.OptionClickEvent event) {
				ProcessMenuClick(event.getPlayer(), event.getName());
			}
		}, new IconMenu.CloseHandler() {
			@Override
			public void onClose(IconMenu.CloseHandlerEvent event) {
				Player p = event.getPlayer();
				int ArenaID = PlayerSetup.get(p);

				Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

				if (LockIn.get(p) != null && LockIn.get(otherplayer) != null) {
					if (LockIn.get(p) == 2 && LockIn.get(otherplayer) == 2) // on to stakes menu - dont cancel duel
						return;
				}

				if (!p.isOnline())
					return;

				if (ArenaID == 0)
					return;

				// The Arenas check keeps the cancel from running twice: QuitSetup frees the arena
				// before closing both menus, so the second close handler sees 0.
				if (Arenas.get(ArenaID) == 1) {
					Arenas.put(ArenaID, 0);
					ForceQuitSetup(p, ArenaID);
				}
			}
		}, this, p, 1);

		menu.setOption(0, new ItemStack(Material.DIAMOND_HELMET, 1), "Allow Helmets", ChatColor.GREEN + "Toggle to disable all Helmets");
		menu.setOption(9, new ItemStack(Material.DIAMOND_CHESTPLATE, 1), "Allow Chestplates", ChatColor.GREEN + "Toggle to disable all Chestplates");
		menu.setOption(18, new ItemStack(Material.DIAMOND_LEGGINGS, 1), "Allow Legs", ChatColor.GREEN + "Toggle to disable all Legs");
		menu.setOption(27, new ItemStack(Material.DIAMOND_BOOTS, 1), "Allow Boots", ChatColor.GREEN + "Toggle to disable all Boots");
		menu.setOption(36, new ItemStack(Material.BOW, 1), "Allow Ranged", ChatColor.GREEN + "Toggle to disable all ranged weapons");
		menu.setOption(45, new ItemStack(Material.DIAMOND_SWORD, 1), "Allow Melee", ChatColor.GREEN + "Toggle to disable all melee weapons");

		menu.setOption(3, new ItemStack(Material.GOLDEN_APPLE, 1, (short) 1), "Allow God Apples", ChatColor.GREEN + "Toggle to disable God Apples");
		menu.setOption(12, new ItemStack(Material.COOKED_BEEF, 1), "Allow Food", ChatColor.GREEN + "Toggle to disable food");
		menu.setOption(21, new ItemStack(Material.POTION, 1), "Allow Potions", ChatColor.GREEN + "Toggle to disable all potions");
		menu.setOption(30, new ItemStack(Material.COCOA, 1), "Allow Unarmed", ChatColor.GREEN + "Toggle to disable all unarmed combat");
		menu.setOption(39, new ItemStack(Material.RED_MUSHROOM, 1), "Regular Health", ChatColor.GREEN + "Toggle to enable 2X health for longer fight");

		// Status wool starts with the green data value used by GetColoredBlock, matching every
		// rule starting as allowed.
		menu.setOption(1, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Helmets", ChatColor.GREEN + "Toggle to disable all Helmets");
		menu.setOption(10, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Chestplates", ChatColor.GREEN + "Toggle to disable all Chestplates");
		menu.setOption(19, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Legs", ChatColor.GREEN + "Toggle to disable all Legs");
		menu.setOption(28, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Boots", ChatColor.GREEN + "Toggle to disable all Boots");
		menu.setOption(37, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Ranged", ChatColor.GREEN + "Toggle to disable all ranged weapons");
		menu.setOption(46, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Melee", ChatColor.GREEN + "Toggle to disable all melee weapons");

		menu.setOption(4, new ItemStack(Material.WOOL, 1, (short) 5), "Allow God Apples", ChatColor.GREEN + "Toggle to disable God Apples");
		menu.setOption(13, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Food", ChatColor.GREEN + "Toggle to disable food");
		menu.setOption(22, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Potions", ChatColor.GREEN + "Toggle to disable all potions");
		menu.setOption(31, new ItemStack(Material.WOOL, 1, (short) 5), "Allow Unarmed", ChatColor.GREEN + "Toggle to disable all unarmed combat");
		menu.setOption(40, new ItemStack(Material.WOOL, 1, (short) 5), "Regular Health", ChatColor.GREEN + "Toggle to enable 2X health for longer fight");

		menu.setOption(52, new ItemStack(Material.WOOL, 1, (short) 5), "Lock In", ChatColor.YELLOW + "Lock In All changes");
		menu.setOption(53, new ItemStack(Material.WOOL, 1, (short) 14), "Decline", ChatColor.RED + "Exit Duel Arena");
		menu.open(p);
	}

	/**
	 * Opens the 54-slot stakes menu. Rows 0-2 hold the player's own staked items on the left
	 * (columns 0-3, with slot 21 showing their pot) and a mirror of the opponent's on the right
	 * (columns 5-8, with slot 23 for the opponent's pot), split by divider column 4; row 3 is a
	 * separator, rows 4 and 5 hold the add and remove buttons, the bank at 49, Lock In at 52 and
	 * Decline at 53.
	 */
	protected void CreateStakeMenu(Player p, String othername) {
		IconMenu menu = new IconMenu("Stakes: " + othername, 54, new IconMenu.OptionClickEventHandler() {
			@Override
			public void onOptionClick(IconMenu.OptionClickEvent event) {
				ProcessMenuStakesClick(event.getPlayer(), event.getName(), event.getPosition());
			}
		}, new IconMenu.CloseHandler() {
			@Override
			public void onClose(IconMenu.CloseHandlerEvent event) {
				Player p = event.getPlayer();

				if (PlayerSetup.get(p) == null) {
					return;
				}
				int ArenaID = PlayerSetup.get(p);

				Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

				if (LockIn.get(p) != null && LockIn.get(otherplayer) != null) {
					// Closing counts as moving on only when both players are locked in at 3; in
					// any other state the close cancels the duel.
					if (LockIn.get(p) != 2 && LockIn.get(otherplayer) != 2) {
						if (LockIn.get(p) == 3 && LockIn.get(otherplayer) == 3) // on to game - dont cancel duel
							return;
					}
				}

				if (!p.isOnline())
					return;

				if (ArenaID == 0)
					return;

				if (Arenas.get(ArenaID) == 1) {
					Arenas.put(ArenaID, 0);
					ForceQuitSetup(p, ArenaID);
				}
			}
		}, this, p, 2);

		final String currency = "$"; // a constant, so that the option names below are the literals ProcessMenuStakesClick compares with ==
		setupEconomy();
		// The bank line shows the balance when the menu opens; AddCash and RemoveCash redraw it.
		double total = econ.getBalance(p.getName());
		menu.setOption(36, new ItemStack(Material.GOLD_NUGGET, 1), "+" + currency + "10", ChatColor.GREEN + "Add " + currency + "10 to the pot");
		menu.setOption(37, new ItemStack(Material.GOLD_INGOT, 1), "+" + currency + "100", ChatColor.GREEN + "Add " + currency + "100 to the pot");
		menu.setOption(38, new ItemStack(Material.GOLD_BLOCK, 1), "+" + currency + "1000", ChatColor.GREEN + "Add " + currency + "1000 to the pot");
		menu.setOption(39, new ItemStack(Material.GOLDEN_CARROT, 1), "+" + currency + "10000", ChatColor.GREEN + "Add " + currency + "10000 to the pot");

		menu.setOption(45, new ItemStack(Material.GOLD_NUGGET, 1), "-" + currency + "10", ChatColor.RED + "Remove " + currency + "10 from the pot");
		menu.setOption(46, new ItemStack(Material.GOLD_INGOT, 1), "-" + currency + "100", ChatColor.RED + "Remove " + currency + "100 from the pot");
		menu.setOption(47, new ItemStack(Material.GOLD_BLOCK, 1), "-" + currency + "1000", ChatColor.RED + "Remove " + currency + "1000 from the pot");
		menu.setOption(48, new ItemStack(Material.GOLDEN_CARROT, 1), "-" + currency + "10000", ChatColor.GREEN + "Remove " + currency + "10000 from the pot");

		menu.setOption(21, new ItemStack(Material.CHEST, 1), "Your Pot: " + currency + "0", ChatColor.GREEN + "The amount you have bet");
		menu.setOption(49, new ItemStack(Material.ENDER_CHEST, 1), "Bank: " + currency + "" + Double.toString(total), ChatColor.GREEN + "Your money in the bank");
		menu.setOption(23, new ItemStack(Material.CHEST, 1), othername + "'s Pot: " + currency + "0", ChatColor.RED + "The amount the enemy has bet");

		// separator row
		menu.setOption(27, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(28, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(29, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(30, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(31, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(32, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(33, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(34, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");
		menu.setOption(35, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5), " ", "");

		// divider column between the two players' staked items
		menu.setOption(4, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14), ChatColor.GREEN + "<- Your Staked Items", ChatColor.RED + othername + "'s Staked Items ->");
		menu.setOption(13, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14), ChatColor.GREEN + "<- Your Staked Items", ChatColor.RED + othername + "'s Staked Items ->");
		menu.setOption(22, new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 14), ChatColor.GREEN + "<- Your Staked Items", ChatColor.RED + othername + "'s Staked Items ->");

		menu.setOption(52, new ItemStack(Material.WOOL, 1, (short) 5), "Lock In", ChatColor.YELLOW + "Lock In all changes");
		menu.setOption(53, new ItemStack(Material.WOOL, 1, (short) 14), "Decline", "");
		menu.open(p);
	}

	/**
	 * Dispatches a stakes-menu click by option name: money buttons call AddCash or RemoveCash,
	 * Decline cancels the setup, and Lock In toggles between 2 and 3 and starts the 5-second
	 * countdown once both players are at 3. Any other click, such as putting an item into the
	 * menu, rescans the staked items one tick later.
	 */
	protected void ProcessMenuStakesClick(final Player p, String GetName, int pos) {
		if (PlayerSetup.get(p) == null)
			return;

		int ArenaID = PlayerSetup.get(p);
		DuelSettings NewS = Rules.get(ArenaID);

		Player otherplayer = FindOtherPlayerInArena(ArenaID, p);

		if (GetName != "Decline" && GetName != "Lock In") // allow people to decline even after lock in
			if (LockIn.get(p) == 3) {
				return;
			}

		if (GetName == "+$10") {
			AddCash(10, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "+$100") {
			AddCash(100, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "+$1000") {
			AddCash(1000, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "+$10000") {
			AddCash(10000, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "-$10") {
			RemoveCash(10, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "-$100") {
			RemoveCash(100, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "-$1000") {
			RemoveCash(1000, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "-$10000") {
			RemoveCash(10000, p, otherplayer, ArenaID, NewS);
		}
		else if (GetName == "Decline") {
			if (Arenas.get(ArenaID) == 1) {
				LockIn.remove(p);
				Arenas.put(ArenaID, 0);
				ForceQuitSetup(p, ArenaID);
			}
			return;
		}
		else if (GetName == "Lock In") {
			if (LockIn.get(p) == 3) {
				SetLockIn(p, otherplayer, 2); // set lockin state
			}
			else {
				SetLockIn(p, otherplayer, 3); // set lockin state
			}

			if (LockIn.get(p) == 3 && LockIn.get(otherplayer) == 3) {
				if (LockIn.get(p) != 2 && LockIn.get(otherplayer) != 2) // both players are locked in
				{
					UpdateOneMenu(p, "Locked In", 52, new ItemStack(Material.WOOL, 5, (short) 4), ChatColor.GREEN + "Stakes saved in 5 seconds... (click to cancel)");
					UpdateOneMenu(otherplayer, "Locked In", 52, new ItemStack(Material.WOOL, 5, (short) 4), ChatColor.GREEN + "Stakes saved in 5 seconds... (click to cancel)");
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							CheckCountdown(p, otherplayer, 2); // type = 1 for rules else 2 for stakes
						}
					}, 20L);
				}
			}
		}
		else {
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					UpdateStakeInventory(p, otherplayer);
				}
			}, 1); // wait a tick so the click has been applied
		}
	}

	/**
	 * Copies the player's staked item slots into the opponent's mirror area and stores them as the
	 * player's stake in DuelSettings, which RestoreInventories and SavePlayerData later read.
	 */
	protected void UpdateStakeInventory(Player p, Player otherplayer) {
		Inventory GetInv = p.getOpenInventory().getTopInventory();
		Inventory SaveInv = getServer().createInventory(null, 27, "Temp inv");
		boolean moveon;
		// slot < 21 bounds the scan; the exclusions below drop the divider column and the mirror
		// slots, leaving 0-3, 9-12 and 18-20.
		for (int slot = 0; slot < 21; slot++) {
			moveon = true;
			if (slot > 26 || slot == 4 || slot == 13 || slot == 22 || slot == 21 || slot == 23)
				moveon = false;
			if (isBetween(slot, 5, 8))
				moveon = false;
			if (isBetween(slot, 14, 17))
				moveon = false;
			if (isBetween(slot, 24, 26))
				moveon = false;
			if (moveon) {
				ItemStack z = GetInv.getItem(slot);
				if (z != null) {
					UpdateOneMenuSimple(otherplayer, GetNewSlot(slot), z);
					SaveInv.addItem(z);
				}
				else {
					UpdateOneMenuSimple(otherplayer, GetNewSlot(slot), new ItemStack(Material.AIR, 1));
				}
			}
		}

		// getSize() is the inventory's capacity of 27, so the scan result is stored every time, an
		// empty one included, replacing the previous stake.
		if (SaveInv.getSize() != 0) {
			int ArenaID = PlayerSetup.get(p);
			DuelSettings NewS = Rules.get(ArenaID);
			if (NewS.p1.equals(p)) {
				NewS.p1inv = SaveInv;
			}
			else {
				NewS.p2inv = SaveInv;
			}

			Rules.put(ArenaID, NewS);
		}
	}

	/**
	 * Moves an own-stake slot to its mirror across the divider: rows 0 and 1 shift by 5 (slot 2
	 * goes to 7, slot 10 to 15), while row 2 shifts by 6 to pass the opponent's pot at 23 (slot 19
	 * goes to 25).
	 */
	protected int GetNewSlot(int slot) {
		if (isBetween(slot, 18, 20))
			return slot + 6;
		else
			return slot + 5;
	}

	/**
	 * Inclusive at both ends.
	 */
	public static boolean isBetween(int x, int lower, int upper) {
		if (lower <= x && x <= upper)
			return true;

		return false;
	}

	/**
	 * Money leaves the account as soon as it joins the pot and is held in DuelSettings until
	 * RestoreInventories refunds it or ResetGame pays both pots to the winner through the
	 * Inventories files. A bet above the balance is refused: e.g. a balance of 150 allows +$100,
	 * leaving 50, but not +$1000.
	 */
	protected void AddCash(int amount, Player p, Player otherplayer, Integer ArenaID, DuelSettings NewS) {
		double Current = 0.0;
		double total = econ.getBalance(p.getName());
		double calculate = total - amount;
		if (calculate < 0) {
			MessagePlayer(p, "You do not have enough money in your bank to bet this!", 1);
			return;
		}
		else {
			if (NewS.p1.equals(p)) {
				Current = NewS.P1Bet;
				Current += amount;
				NewS.P1Bet = Current;
			}
			else {
				Current = NewS.P2Bet;
				Current += amount;
				NewS.P2Bet = Current;
			}
			econ.withdrawPlayer(p.getName(), amount);
		}
		// The messages and pot display use the new pot total; the bank line uses the balance
		// computed before the withdrawal.
		MessagePlayer(p, "You add $" + Integer.toString(amount) + " to your pot. Total: $" + Double.toString(Current), 0);
		MessagePlayer(p, "Remaining Balance: $" + Double.toString(calculate), 0);
		MessagePlayer(otherplayer, p.getName() + " has added $" + Integer.toString(amount) + " to his pot. Total: $" + Double.toString(Current), 1);

		UpdateOneMenu(p, "Your Pot: $" + Double.toString(Current), 21, new ItemStack(Material.CHEST, 1), ChatColor.GREEN + "The amount you have bet");
		UpdateOneMenu(p, "Bank: $" + Double.toString(calculate), 49, new ItemStack(Material.ENDER_CHEST, 1), ChatColor.GREEN + "Your money in the bank");
		UpdateOneMenu(otherplayer, p.getName() + "'s Pot: $" + Double.toString(Current), 23, new ItemStack(Material.CHEST, 1), ChatColor.RED + "The amount the enemy has bet");
		Rules.put(ArenaID, NewS);
	}

	/**
	 * Returns money from the pot to the account; a removal larger than the pot is refused, e.g. a
	 * pot of 100 allows -$10 or -$100 but not -$1000. The bank line is read back from the economy
	 * after the deposit.
	 */
	protected void RemoveCash(int amount, Player p, Player otherplayer, Integer ArenaID, DuelSettings NewS) {
		double Current = 0.0;
		if (NewS.p1.equals(p)) {
			Current = NewS.P1Bet;
		}
		else {
			Current = NewS.P2Bet;
		}
		double calculate = Current - amount;
		if (calculate < 0) {
			MessagePlayer(p, "You do not have enough money in your pot to remove this!", 1);
			return;
		}
		else {
			if (NewS.p1.equals(p)) {
				Current -= amount;
				NewS.P1Bet = Current;
			}
			else {
				Current -= amount;
				NewS.P2Bet = Current;
			}
			econ.depositPlayer(p.getName(), amount);
		}

		double total = econ.getBalance(p.getName());

		MessagePlayer(p, "You remove $" + Integer.toString(amount) + " from your pot. Total: $" + Double.toString(Current), 0);
		MessagePlayer(p, "Remaining Balance: $" + Double.toString(total), 0);
		MessagePlayer(otherplayer, p.getName() + " has removed $" + Integer.toString(amount) + " from his pot. Total: $" + Double.toString(Current), 1);
		UpdateOneMenu(p, "Your Pot: $" + Double.toString(Current), 21, new ItemStack(Material.CHEST, 1), ChatColor.GREEN + "The amount you have bet");
		UpdateOneMenu(p, "Bank: $" + Double.toString(total), 49, new ItemStack(Material.ENDER_CHEST, 1), ChatColor.GREEN + "Your money in the bank");
		UpdateOneMenu(otherplayer, p.getName() + "'s Pot: $" + Double.toString(Current), 23, new ItemStack(Material.CHEST, 1), ChatColor.RED + "The amount the enemy has bet");
		Rules.put(ArenaID, NewS);
	}

}
