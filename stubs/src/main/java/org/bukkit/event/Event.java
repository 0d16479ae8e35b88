// Stand-in for Bukkit 1.8.8's org.bukkit.event.Event. Here the base class also keeps the cancelled flag
// that Bukkit's Cancellable events each keep, so that the console can tell a cancelled action.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
