// The stand-in for a Bukkit 1.8 server: the one world, the players, plugins and services, the event handlers and
// the tick scheduler, behind the Bukkit interfaces that the plugin calls.
package standin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, ScoreboardManager {
	final PrintStream out;
	final World world = new World() {
		public String getName() {
			return "world";
		}
	};
	final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>(); // by lower-case name
	final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	private final PriorityQueue<Task> tasks = new PriorityQueue<Task>();
	private long tick;
	private int lastTaskId;

	StandInServer(PrintStream out) {
		this.out = out;
	}

	/** Text as a player sees it in the console: the colour codes left out. */
	static String plain(String text) {
		return text.replaceAll("\u00A7.", "");
	}

	void report(String what, Throwable error) {
		out.println(what);
		error.printStackTrace(out);
	}

	/** A plugin's logger, which prints each line behind the plugin's name. */
	Logger logger(final String name) {
		return new Logger(name, null) {
			@Override
			public void log(LogRecord record) {
				out.println("[" + name + "] " + record.getMessage());
			}
		};
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ServicesManager getServicesManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public ScoreboardManager getScoreboardManager() {
		return this;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new StandInInventory(size, title);
	}

	public Scoreboard getNewScoreboard() {
		return new StandInScoreboard();
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		T provider = service.cast(services.get(service));
		return provider == null ? null : new RegisteredServiceProvider<T>(provider);
	}

	/**
	 * Registers every @EventHandler method of the listener, public or not. Reflection lists methods in no set order,
	 * so they are taken by name and parameter type; handlers then run by priority, and by registration within one.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		Method[] methods = listener.getClass().getDeclaredMethods();
		Arrays.sort(methods, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				return (a.getName() + Arrays.toString(a.getParameterTypes())).compareTo(b.getName() + Arrays.toString(b.getParameterTypes()));
			}
		});
		for (Method method : methods) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1) {
				method.setAccessible(true);
				handlers.add(new Handler(listener, method, annotation.priority()));
			}
		}
		Collections.sort(handlers, new Comparator<Handler>() {
			public int compare(Handler a, Handler b) {
				return a.priority.compareTo(b.priority);
			}
		});
	}

	public void unregisterAll(Listener listener) {
		for (Iterator<Handler> it = handlers.iterator(); it.hasNext();)
			if (it.next().listener == listener)
				it.remove();
	}

	/** Delivers the event to every handler of its handler list, cancelled or not, and returns it. */
	<T extends Event> T fire(T event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			Class<?> type = handler.method.getParameterTypes()[0];
			if (!type.isInstance(event) || handlerList(type) != handlerList(event.getClass()))
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			}
			catch (InvocationTargetException e) {
				report("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getName(), e.getCause());
			}
			catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return event;
	}

	/** The class whose handler list an event class uses: its own, but EntityDamageEvent's for EntityDamageByEntityEvent. */
	private static Class<?> handlerList(Class<?> type) {
		return type == EntityDamageByEntityEvent.class ? EntityDamageEvent.class : type;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + delay, ++lastTaskId, task));
		return lastTaskId;
	}

	/** Lets the ticks pass, running each task when it falls due, in the order they were scheduled. */
	void runTicks(long count) {
		for (long i = 0; i < count; i++) {
			tick++;
			while (!tasks.isEmpty() && tasks.peek().due <= tick) {
				Task task = tasks.poll();
				try {
					task.runnable.run();
				}
				catch (RuntimeException e) {
					report("Task #" + task.id + " threw an exception", e);
				}
			}
		}
	}

	private static class Handler {
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(Listener listener, Method method, EventPriority priority) {
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	private static class Task implements Comparable<Task> {
		final long due;
		final int id;
		final Runnable runnable;

		Task(long due, int id, Runnable runnable) {
			this.due = due;
			this.id = id;
			this.runnable = runnable;
		}

		public int compareTo(Task other) {
			return due != other.due ? Long.compare(due, other.due) : Integer.compare(id, other.id);
		}
	}
}
