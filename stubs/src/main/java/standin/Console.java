// The console of the stand-in server: it starts the server with the stand-in plugins Vault and WorldGuard, loads the
// plugin named by plugin.yml as a server does, and turns each typed line into what a player does (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Arrow;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

public final class Console {
	private static final String[] ARMOR_KINDS = { "_BOOTS", "_LEGGINGS", "_CHESTPLATE", "_HELMET" };

	private final StandInServer server;
	private final Bank bank = new Bank();
	private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
	private final Set<String> commands = new HashSet<String>();
	private final JavaPlugin plugin;

	/** Starts the console on standard input; the argument, if any, names the server folder. */
	public static void main(String[] args) throws IOException {
		run(new BufferedReader(new InputStreamReader(System.in)), System.out, new File(args.length > 0 ? args[0] : "server"));
	}

	/** Reads one action a line, echoing it and printing what follows, until stop or the end of input. */
	public static void run(BufferedReader in, PrintStream out, File folder) throws IOException {
		Console console = new Console(out, folder);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			out.println("> " + line);
			if (line.equals("stop")) {
				console.plugin.onDisable();
				return;
			}
			try {
				if (!console.perform(line.split("\\s+")))
					out.println("cancelled");
			}
			catch (RuntimeException e) {
				out.println("Error: " + e);
			}
		}
	}

	private Console(PrintStream out, File folder) {
		server = new StandInServer(out);
		Bukkit.setServer(server);
		File plugins = new File(folder, "plugins");
		// Vault and WorldGuard only get a folder and logger and go into the plugin map; neither is
		// ever enabled, as a server would enable them.
		load("Vault", new JavaPlugin() {
		}, plugins);
		server.services.put(Economy.class, bank);
		load("WorldGuard", worldGuard, plugins);

		Map<?, ?> description = (Map<?, ?>) new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		try {
			plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load plugin " + name, e);
		}
		// Only the names under commands are matched; aliases and the plugin:name form, which a
		// server also accepts, are not added.
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet())
			commands.add(command.toString().toLowerCase());
		load(name, plugin, plugins);
		// onLoad is never called before onEnable, unlike on a server.
		plugin.onEnable();
	}

	private void load(String name, JavaPlugin loaded, File plugins) {
		loaded.init(server, new File(plugins, name), server.logger(name));
		server.plugins.put(name, loaded);
	}

	private StandInPlayer player(String name) {
		StandInPlayer player = server.players.get(name.toLowerCase());
		if (player == null)
			throw new IllegalArgumentException("no player " + name);
		return player;
	}

	private Location location(String[] words, int from) {
		return new Location(server.world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
	}

	private static Vector vector(String[] words, int from) {
		return new Vector(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
	}

	/** Does one line; false where its event was cancelled. */
	private boolean perform(String[] w) {
		switch (w[0]) {
		case "join":
			StandInPlayer joined = new StandInPlayer(server, w[1], new Location(server.world, 0, 64, 0));
			for (int i = 2; i < w.length; i++)
				if (w[i].equals("op"))
					joined.op = true;
				else
					joined.permissions.add(w[i]);
			server.players.put(w[1].toLowerCase(), joined);
			// Only the login event fires, and its result is not read: a disallowed login still
			// leaves the player online, and no PlayerJoinEvent follows, unlike on a server.
			server.fire(new PlayerLoginEvent(joined));
			return true;
		case "quit":
			StandInPlayer leaving = player(w[1]);
			leaving.closeInventory();
			server.fire(new PlayerQuitEvent(leaving));
			leaving.online = false;
			server.players.remove(w[1].toLowerCase());
			return true;
		case "money":
			bank.setBalance(player(w[1]).name, Double.parseDouble(w[2]));
			return true;
		case "region":
			worldGuard.getRegionManager(server.world).addRegion(new ProtectedCuboidRegion(w[1], vector(w, 2), vector(w, 5)));
			return true;
		case "wait":
			server.runTicks(Long.parseLong(w[1]));
			return true;
		}
		final StandInPlayer p = player(w[0]);
		if (w[1].startsWith("/"))
			return command(p, join(w, 1));
		switch (w[1]) {
		case "give":
			p.inventory.addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1, w.length > 4 ? Short.parseShort(w[4]) : 0));
			return true;
		case "wear":
			ItemStack[] armor = p.inventory.getArmorContents();
			for (int i = 0; i < 4; i++)
				if (w[2].endsWith(ARMOR_KINDS[i]))
					armor[i] = new ItemStack(Material.valueOf(w[2]));
			p.inventory.setArmorContents(armor);
			return true;
		case "hold":
			p.heldSlot = Integer.parseInt(w[2]);
			return true;
		case "effect":
			p.addPotionEffects(Collections.singleton(new PotionEffect(PotionEffectType.getByName(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]))));
			return true;
		case "click":
		case "shift":
			return click(p, Integer.parseInt(w[2]), w[1].equals("shift"));
		case "drag":
			Set<Integer> slots = new LinkedHashSet<Integer>();
			for (int i = 2; i < w.length; i++)
				slots.add(Integer.parseInt(w[i]));
			InventoryView view = p.getOpenInventory();
			if (server.fire(new InventoryDragEvent(view, slots)).isCancelled())
				return false;
			if (p.cursor != null) {
				// The whole cursor stack lands in the first dragged slot, where a server spreads
				// it over the slots dragged across.
				view.setItem(slots.iterator().next(), p.cursor);
				p.cursor = null;
			}
			return true;
		case "close":
			p.closeInventory();
			return true;
		case "use":
			return !server.fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR)).isCancelled();
		case "place":
			final ItemStack hand = p.getItemInHand();
			Block block = new Block() {
				public Material getType() {
					return hand.getType();
				}
			};
			if (server.fire(new BlockPlaceEvent(block, p)).isCancelled())
				return false;
			// Only the held stack shrinks; no block is put into the world, as a server's placement
			// would do.
			hand.setAmount(hand.getAmount() - 1);
			if (hand.getAmount() <= 0)
				p.inventory.setItem(p.heldSlot, null);
			return true;
		case "break":
			return !server.fire(new BlockBreakEvent(p)).isCancelled();
		case "drop":
			if (server.fire(new PlayerDropItemEvent(p)).isCancelled())
				return false;
			p.inventory.setItem(p.heldSlot, null);
			return true;
		case "move":
			Location to = location(w, 2);
			int teleports = p.teleports;
			if (server.fire(new PlayerMoveEvent(p, p.getLocation(), to)).isCancelled())
				return false;
			if (p.teleports == teleports)
				p.location = to;
			return true;
		case "tp":
			return p.teleport(location(w, 2), TeleportCause.COMMAND);
		case "rightclick":
			return !server.fire(new PlayerInteractEntityEvent(p, player(w[2]))).isCancelled();
		case "hit":
			return damage(new EntityDamageByEntityEvent(p, player(w[2]), DamageCause.ENTITY_ATTACK, Double.parseDouble(w[3])));
		case "shoot":
			Arrow arrow = new Arrow() {
				public ProjectileSource getShooter() {
					return p;
				}
			};
			return damage(new EntityDamageByEntityEvent(arrow, player(w[2]), DamageCause.PROJECTILE, Double.parseDouble(w[3])));
		case "hurt":
			return damage(new EntityDamageEvent(p, DamageCause.valueOf(w[3]), Double.parseDouble(w[2])));
		case "show":
			show(p);
			return true;
		}
		throw new IllegalArgumentException("unknown line");
	}

	private static String join(String[] words, int from) {
		StringBuilder text = new StringBuilder(words[from]);
		for (int i = from + 1; i < words.length; i++)
			text.append(' ').append(words[i]);
		return text.toString();
	}

	private boolean command(StandInPlayer p, String message) {
		if (server.fire(new PlayerCommandPreprocessEvent(p, message)).isCancelled())
			return false;
		String[] words = message.substring(1).split(" ");
		if (!commands.contains(words[0].toLowerCase())) {
			p.sendMessage("Unknown command");
			return true;
		}
		try {
			// The command's permission from plugin.yml is not tested and the boolean result is
			// ignored, so no usage message is sent, unlike on a server.
			plugin.onCommand(p, new Command(words[0]) {
			}, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		catch (RuntimeException e) {
			server.report("Unhandled exception executing command " + message, e);
		}
		return true;
	}

	/** Fires the click before doing it, as a server does: the slot and the cursor swap their stacks. */
	private boolean click(StandInPlayer p, int raw, boolean shift) {
		InventoryView view = p.getOpenInventory();
		ItemStack current = view.getItem(raw);
		// Clicking an occupied slot while holding a cursor stack always swaps, even with a like
		// stack, where a server would pick a PLACE action and merge the two.
		InventoryAction action = shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY
				: p.cursor == null ? (current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL)
						: (current == null ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR);
		if (server.fire(new InventoryClickEvent(view, raw, action)).isCancelled())
			return false;
		if (shift) {
			// Shift-moving fills only empty slots and moves nothing unless the whole stack fits; a
			// server also tops up like stacks and moves what fits.
			Inventory other = raw < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
			if (current != null && other.addItem(current).isEmpty())
				view.setItem(raw, null);
		}
		else if (action != InventoryAction.NOTHING) {
			view.setItem(raw, p.cursor);
			p.cursor = current;
		}
		return true;
	}

	private boolean damage(EntityDamageEvent event) {
		if (server.fire(event).isCancelled())
			return false;
		StandInPlayer target = (StandInPlayer) event.getEntity();
		// The raw damage applies with no armor or effect reduction, and health stops at zero with
		// no death event, unlike on a server.
		target.health = Math.max(0, target.health - event.getDamage());
		return true;
	}

	private void show(StandInPlayer p) {
		Location l = p.location;
		print("location: " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ());
		print("health: " + p.health + "/" + p.maxHealth);
		print("food: " + p.food);
		print("balance: " + bank.getBalance(p.name));
		StringBuilder effects = new StringBuilder("effects:");
		for (PotionEffect effect : p.effects.values())
			effects.append(' ').append(effect.getType().getName()).append(' ').append(effect.getDuration()).append(' ').append(effect.getAmplifier());
		print(effects.toString());
		ItemStack[] armor = p.inventory.getArmorContents();
		print("armor: " + item(armor[3]) + ", " + item(armor[2]) + ", " + item(armor[1]) + ", " + item(armor[0]));
		print("inventory:" + slots(p.inventory));
		print("cursor: " + item(p.cursor));
		print("view: " + (p.open == null ? "none" : p.open.getTitle() + slots(p.open)));
		print("scoreboard: " + (p.scoreboard == null ? "none" : p.scoreboard));
	}

	private void print(String line) {
		server.out.println(StandInServer.plain(line));
	}

	private static String slots(Inventory inventory) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < inventory.getSize(); i++)
			if (inventory.getItem(i) != null)
				text.append(" [").append(i).append("] ").append(item(inventory.getItem(i)));
		return text.toString();
	}

	/** MATERIAL[:data] xAMOUNT, then the display name and lore in quotes where set. */
	private static String item(ItemStack item) {
		if (item == null)
			return "-";
		StringBuilder text = new StringBuilder(item.getType().name());
		if (item.getDurability() != 0)
			text.append(':').append(item.getDurability());
		text.append(" x").append(item.getAmount());
		ItemMeta meta = item.getItemMeta();
		if (meta.getDisplayName() != null)
			text.append(" \"").append(meta.getDisplayName()).append('"');
		if (meta.hasLore())
			for (String line : meta.getLore())
				text.append(" \"").append(line).append('"');
		return text.toString();
	}
}
