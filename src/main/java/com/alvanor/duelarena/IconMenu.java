/*
 * Shows a custom inventory menu to one owning player and routes that inventory's events. The
 * constructor registers the object as a listener, setOption fills labelled icons, and open builds
 * a fresh inventory titled with the menu name, which is how each handler recognises it. Owner
 * clicks and drags go to the OptionClickEventHandler; when the owner closes the menu, the
 * CloseHandler runs and then destroy unregisters the listener. With iconmode 2 and a Main.LockIn
 * value of 2, top slots 0-3, 9-12 and 18-20 and the player's own inventory stay usable, apart from
 * shift-moves. In every other case, clicks and drags on the menu are cancelled.
 */
package com.alvanor.duelarena;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class IconMenu implements Listener {

    private String name;
    private int size;
    private int iconmode;
    private OptionClickEventHandler handler;
    private CloseHandler closehandler;
    private Plugin plugin;
    /**
     * The owner. Only this player's clicks, drags and close reach the handlers, but the cancelling
     * in onInventoryClick applies to anyone viewing an inventory with the same title.
     */
    Player player = null;

    /**
     * Indexed by raw top-inventory slot; a null entry marks a slot with no option.
     */
    private String[] optionNames;
    private ItemStack[] optionIcons;

    public IconMenu(String name, int size, OptionClickEventHandler handler, CloseHandler closehandler, Plugin plugin, Player player,int iconmode) {
        this.name = name;
        this.size = size;
        this.handler = handler;
        this.closehandler = closehandler;
        this.plugin = plugin;
        this.player = player;
        this.iconmode = iconmode;
        // Both arrays have exactly size entries, so setOption positions must run from 0 to size-1.
        this.optionNames = new String[size];
        this.optionIcons = new ItemStack[size];

        // Only destroy unregisters the listener, so a menu its owner never closes keeps receiving
        // events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Changes the given ItemStack's meta and stores that same stack, then returns this so calls
     * can be chained.
     */
    public IconMenu setOption(int position, ItemStack icon, String name, String... info) {
        optionNames[position] = name;
        optionIcons[position] = setItemNameAndLore(icon, name, info);
        return this;
    }

    public void open(Player player) {
        // A new inventory is made on each call. Listeners match it by comparing its title to name,
        // so two menus with the same name would both react to it.
        Inventory inventory = Bukkit.createInventory(player, size, name);
        for (int i = 0; i < optionIcons.length; i++) {
            if (optionIcons != null) {
                inventory.setItem(i, optionIcons[i]);
            }
        }
        player.openInventory(inventory);
    }

    /**
     * After this, optionNames is null, which makes onInventoryClick return at once.
     */
    public void destroy() {
        HandlerList.unregisterAll(this);
        handler = null;
        closehandler = null;
        plugin = null;
        optionNames = null;
        optionIcons = null;
        name = null;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    void onInventoryClose(InventoryCloseEvent event) {
        // The close handler runs before destroy, while the menu's fields are still set.
        if (event.getInventory().getTitle().equals(name)) {
            if (event.getPlayer().equals(player)) {
                CloseHandlerEvent x = new CloseHandlerEvent((Player) event.getPlayer());
                closehandler.onClose(x);
                destroy();
            }
        }
    }
    
    
    
    @EventHandler(priority = EventPriority.MONITOR)
    void onInventoryDrag(InventoryDragEvent event) {
    	if (event.getInventory().getTitle().equals(name) && event.getWhoClicked().equals(player)) {
    		int lockstat = 0;
    		Player p = (Player)event.getWhoClicked();
    		// A player missing from Main.LockIn counts as lock state 0.
    		if((Main.LockIn.get(p))!=null) {
    			lockstat = Main.LockIn.get(p);
    		}
    		// The whole drag is cancelled if any top slot it touches is restricted. For example,
    		// with size 36, a drag over slots 10 and 6 is cancelled at 6, while one over 10 and 40
    		// passes.
    		if(iconmode==2&&lockstat==2) {
    			Set<Integer> x = event.getRawSlots();
    			for(Integer slot:x) {
    				// Raw slots from size up are the player's own inventory.
    				if(slot>=size) {//reserved for player inventory
    					continue;
    				}
    				if(slot>26||slot==4||slot==13||slot==22||slot==21||slot==23) {
    					//restricted slot in the top inventory
    					event.setCancelled(true);
    					break;
    				}
    				//am i restricted?
    				if(isBetween(slot,5,8)) {
    					event.setCancelled(true);
    					break;
    				}
    				if(isBetween(slot,14,17)) {
    					event.setCancelled(true);
    					break;
    				}
    				if(isBetween(slot,24,26)) {
    					event.setCancelled(true);
    					break;
    				}
    			}
        		// The handler is told next, with position 0 and a null name, whether or not the
        		// drag was cancelled.
        		OptionClickEvent e = new OptionClickEvent(p, 0, null);
                handler.onOptionClick(e);
    			return;
    		}
    		// With any other iconmode or lock state, drags on this menu are blocked entirely.
    		event.setCancelled(true);	
    	}
    }

    @EventHandler(priority = EventPriority.MONITOR)
    void onInventoryClick(InventoryClickEvent event) {
    	if (optionNames == null) {
            return;
        }
        if (event.getInventory().getTitle().equals(name)) {
        	if(iconmode==1) {
        		// Mode 1 cancels before the handler sees the click.
        		event.setCancelled(true);	
        	}
            int slot = event.getRawSlot();
    		int lockstat = 0;
    		Player p = (Player)event.getWhoClicked();
    		if((Main.LockIn.get(p))!=null) {
    			lockstat = Main.LockIn.get(p);
    		}
            
            // Only the owner's clicks reach the handler: on named options with that option's name.
            if (slot >= 0 && slot < size && optionNames[slot] != null && event.getWhoClicked().equals(player)) {
                OptionClickEvent e = new OptionClickEvent(p, slot, optionNames[slot]);
                handler.onOptionClick(e);
            }
            else if(iconmode==2&&lockstat==2&&event.getWhoClicked().equals(player)) {
            	//pvp mode
            	//slot within range
            	if(slot<optionNames.length && slot!=-999 && slot!=-1) {
            		// Reached for an owner click on a top slot with no option, so the name passed
            		// is null; for example, an empty slot 10 gives position 10 and a null name.
            		try {
            			
            			String slotname = "";
            			if(optionNames!=null) {
            			slotname = optionNames[slot];
            			}
	            		OptionClickEvent e = new OptionClickEvent(p, slot, slotname);
	            		handler.onOptionClick(e);
            		}catch(ArrayIndexOutOfBoundsException e) {
            			
            		}
            	}
            	else {
            		// Clicks outside the top inventory, such as raw slot -999 outside the window
            		// or raw slot 60 of a 54-slot menu, reach the handler with an empty name.
            		OptionClickEvent e = new OptionClickEvent(p, slot, "");
            		handler.onOptionClick(e);
            	}
            }
            // Same restricted top slots as in onInventoryDrag. Clicks in the player inventory are allowed,
            // but shift-click moves are cancelled.
            if(iconmode==2&&lockstat==2) {
            	//are we clicking a protected slot? set cancelled if protected
            	
            	//are we iterating the top inventory?
            	if(slot<size) {
            		//player is iterating top inventory
            		if(slot<=26&&slot!=4&&slot!=13&&slot!=22&&slot!=21&&slot!=23) {
                		//non-restricted slot in the top inventory
            		}
            		else {
            			// For example, slot 22 or slot 30 is cancelled here, while slot 10 passes
            			// this check and the ranges below.
            			event.setCancelled(true);
            		}
            		//am i restricted?
            		if(isBetween(slot,5,8)) {
            			event.setCancelled(true);
            		}
            		if(isBetween(slot,14,17)) {
            			event.setCancelled(true);
            		}
            		if(isBetween(slot,24,26)) {
            			event.setCancelled(true);
            		}
            	}else {
            		//iterating player inventory
            		if(event.getAction()==InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            			//disallow shift click moving slots
            			event.setCancelled(true);
            		}
            	}
            	
            	
            	
            }else {
            	// Outside mode 2 with lock state 2, every click on this title is cancelled, no
            	// matter who makes it.
            	event.setCancelled(true);
            }
            if(slot==52) {
            	//slot 52 can never be moved
            	event.setCancelled(true);
            }
        }
    }
    /**
     * Inclusive on both ends: isBetween(8, 5, 8) is true.
     */
    public static boolean isBetween(int x, int lower, int upper) {
    	  if(lower <= x && x <= upper) {
    	    return true;
    	  }
    	  return false;
    }
    public interface CloseHandler {
        void onClose(CloseHandlerEvent event);
    }
    public class CloseHandlerEvent {
        private Player player;

        public CloseHandlerEvent(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    public interface OptionClickEventHandler {
        void onOptionClick(OptionClickEvent event);
    }

    /**
     * close starts true and destroy false; a handler can change them through the setters.
     */
    public class OptionClickEvent {
        private Player player;
        private int position;
        private String name;
        private boolean close;
        private boolean destroy;

        public OptionClickEvent(Player player, int position, String name) {
            this.player = player;
            this.position = position;
            this.name = name;
            this.close = true;
            this.destroy = false;
        }

        public Player getPlayer() {
            return player;
        }

        public int getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }

        public boolean willClose() {
            return close;
        }

        public boolean willDestroy() {
            return destroy;
        }

        public void setWillClose(boolean close) {
            this.close = close;
        }

        public void setWillDestroy(boolean destroy) {
            this.destroy = destroy;
        }
    }

    /**
     * Needs at least one lore string, because lore[0] is read. The item passed in is changed and
     * returned, not copied.
     */
    private ItemStack setItemNameAndLore(ItemStack item, String name, String[] lore) {
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(name);
        //if the first lore line is empty, set no lore
        if(lore[0].length()!=0){
        im.setLore(Arrays.asList(lore));
        }
        item.setItemMeta(im);
        return item;
    }
}
