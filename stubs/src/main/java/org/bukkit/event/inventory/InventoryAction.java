// Stand-in for Bukkit 1.8.8's org.bukkit.event.inventory.InventoryAction.
package org.bukkit.event.inventory;

/**
 * Bukkit lists more actions.
 */
public enum InventoryAction {
	NOTHING, PICKUP_ALL, PICKUP_SOME, PICKUP_HALF, PICKUP_ONE, PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR,
	MOVE_TO_OTHER_INVENTORY
}
