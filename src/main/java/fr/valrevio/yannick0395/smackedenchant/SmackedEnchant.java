/*
 * Limits enchantments on players' items according to permission-selected groups read from the
 * plugin config. loadConfig reads the settings, builds the priority-ordered limits list and maps
 * each online player's UUID to a group through getEnchantLimit; the join and quit handlers and a
 * repeating task keep that map current. Event handlers and the armor and held-item tasks pass
 * items and the player's group to adjustItemStack, which clamps levels, drops surplus
 * enchantments, scales down oversized totals and notifies permitted players. Enchanting-table
 * offers can be rescaled into the group's range, and anvil results are rewritten from both inputs
 * via getCombinedEnchant. The player map is filled by loadConfig, which onEnable calls before any
 * task or listener is registered.
 */
package fr.valrevio.yannick0395.smackedenchant;

import fr.valrevio.yannick0395.smackedenchant.util.ArgsUtils;
import fr.valrevio.yannick0395.smackedenchant.util.NoArgumentException;
import fr.valrevio.yannick0395.smackedenchant.util.NoItemException;
import fr.valrevio.yannick0395.smackedenchant.util.NoPermissionException;
import fr.valrevio.yannick0395.smackedenchant.util.PermUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class SmackedEnchant extends JavaPlugin implements Listener {
    
	private static ChatColor colorMsgBracket = ChatColor.GRAY;
	private static ChatColor colorMsgPluginName = ChatColor.GOLD;
	private static ChatColor colorMsgInfoHeader = ChatColor.YELLOW;
	private static ChatColor colorMsgInfo1 = ChatColor.WHITE;
	private static ChatColor colorMsgInfo2 = ChatColor.GRAY;
	private static ChatColor colorMsgError = ChatColor.DARK_RED;
	private static ChatColor colorMsgWarning = ChatColor.RED;
	private static ChatColor colorMsgName = ChatColor.DARK_AQUA;
	private static ChatColor colorMsgSuccess = ChatColor.GREEN;
	private static ChatColor colorMsgFailed = ChatColor.RED;
	
	/**
	 * Built once at class initialisation from the static colours above, so later changes to those
	 * colours do not alter the prefix.
	 */
	private static final String strMsgPrefix = colorMsgBracket + "[" + colorMsgPluginName + "SmackedEnchant" + 
			colorMsgBracket + "] " + ChatColor.RESET;
	

	private static Logger LOGGER;
	
	/**
	 * Kept in ascending priority order by loadConfig; index 0 is the fallback group for players
	 * holding no group permission.
	 */
	private List<EnchantLimit> limits;
	/**
	 * A null value means the player has smackedenchant.disablecheck; adjustItemStack and the tasks
	 * then leave that player's items alone.
	 */
	private HashMap<UUID, EnchantLimit> playerEnchantLimit;
	
	/**
	 * Periods are in server ticks; a value of 0 or less stops the matching task from being
	 * scheduled.
	 */
	private long armorTaskDelay;
	private long heldItemTaskDelay;
	private long enchantLimitUpdateTaskDelay;
	private boolean adjustItem;
	private boolean scaleEnchant;
	private boolean checkFullInventory;
	private boolean anvilSupportEnabled;
	
	public void onEnable(){
		
		LOGGER = getLogger();
		
		loadConfig();
		
		// Both item tasks start after 100 ticks and only run when item adjustment is enabled in
		// the config.
		if (adjustItem && armorTaskDelay > 0){
			getServer().getScheduler().scheduleSyncRepeatingTask(this, new ArmorTask(), 100, armorTaskDelay);
		}
		
		if (adjustItem && heldItemTaskDelay > 0){
			getServer().getScheduler().scheduleSyncRepeatingTask(this, new HeldItemTask(), 100, heldItemTaskDelay);
		}
		
		// The group refresh always runs, with a period of at least 20 ticks, so a config value of
		// 5 still gives 20.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new EnchantLimitUpdateTask(), 100, 
				Math.max(20, enchantLimitUpdateTaskDelay));
		
		getServer().getPluginManager().registerEvents(this, this);
		
	}
	
	public void onDisable(){
	
	}
		
	
	/**
	 * Also used by the reload command, so it clears and rebuilds both collections instead of
	 * replacing references held elsewhere.
	 */
	public void loadConfig(){
		
		if (limits == null) limits = new ArrayList<EnchantLimit>();
		else limits.clear();
			
		// saveDefaultConfig writes the bundled config only when no file exists; reloadConfig then
		// rereads it from disk so reload picks up edits.
		saveDefaultConfig();
		reloadConfig();
		
		FileConfiguration config = getConfig();
		
		armorTaskDelay = config.getLong("armorTaskDelay");
		heldItemTaskDelay = config.getLong("heldItemTaskDelay");
		enchantLimitUpdateTaskDelay = config.getLong("enchantLimitUpdateTaskDelay");
		adjustItem = config.getBoolean("adjustItems");
		scaleEnchant = config.getBoolean("scaleEnchant");
		checkFullInventory = config.getBoolean("checkFullInventoryAndEnderchestOnPlayerJoin");
		anvilSupportEnabled = config.getBoolean("anvilSupport");
		
		{ // Populates limits, sorts by priority.
			ConfigurationSection limitSection = config.getConfigurationSection("limit");
			for (String key : limitSection.getKeys(false)){ // false because want just the name.
				EnchantLimit limit = new EnchantLimit(key, limitSection.getConfigurationSection(key));
				boolean added = false;
				// Compares the new group with entries from index 1 onward and inserts it before
				// the first one with a higher priority, otherwise appends; with an empty list or a
				// single entry it always appends.
				for (int i = 0; i < limits.size()-1; i++){
					if (limit.getPriority() < limits.get(i+1).getPriority()){
						limits.add(i+1, limit);
						added = true;
						break;
					}
				}
				if (!added) limits.add(limit);
			}
		}
		
		// Without any group getEnchantLimit has no fallback at index 0, so the plugin disables
		// itself instead of running.
		if (limits.isEmpty()){
			LOGGER.log(Level.SEVERE, strMsgPrefix + colorMsgError + "No enchant limit group defined in configuration, plugin disabled!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
	
		if (playerEnchantLimit == null) playerEnchantLimit = new HashMap<UUID, EnchantLimit>();
		else playerEnchantLimit.clear();
		
		// Players already online (for example after a reload) are assigned again, because the join
		// handler only covers new arrivals.
		for (HumanEntity player : getServer().getOnlinePlayers()){
			EnchantLimit limit = getEnchantLimit(player);
			playerEnchantLimit.put(player.getUniqueId(), limit);
		}
		
	}
	
	
	// Handle Commands
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		
		if (command.getName().equalsIgnoreCase("smackedenchant")){
			try {
				// Each subcommand checks its permission first; a failed check throws
				// NoPermissionException, which the outer catch turns into a message to the sender.
				if (ArgsUtils.has("addmax", 0, args)){
					PermUtils.checkPerm(sender, "smackedenchant.addmax", false);
					try {
						String group = ArgsUtils.tryGet(args, 1, strMsgPrefix + colorMsgFailed + "You need to specify a group");
						// The sender is cast to Player, so this subcommand is only meaningful for
						// players holding an item.
						ItemStack item = ((Player)sender).getItemInHand();
						if (item == null || item.getType() == Material.AIR) throw new NoItemException(
								strMsgPrefix + colorMsgFailed + "No item in hand.");
						boolean found = false;
						for (EnchantLimit limit : limits){
							if (limit.getName().equalsIgnoreCase(group)){
								found = true;
								// Every registered enchantment is added at the group's maximum,
								// unsafe so levels above vanilla limits and enchantments foreign
								// to the item type are accepted.
								for (Enchantment ench : Enchantment.values()){
									item.addUnsafeEnchantment(ench, limit.getMaxLevel(ench));
								}
								break;
							}
						}
						sender.sendMessage(strMsgPrefix + (found ? colorMsgSuccess + "Enchantments added!" : 
							colorMsgFailed + "Could not find group!"));
						return true;
					} catch (NoArgumentException | NoItemException e){
						sender.sendMessage(e.getMessage());
						return true;
					}
					
				} else if (ArgsUtils.has("reload", 0, args)){
					PermUtils.checkPerm(sender, "smackedenchant.reload");
					
					loadConfig();
				    sender.sendMessage(strMsgPrefix + colorMsgInfo1 + "Configuration reloaded.");
				    return true;
				    
				} else if (ArgsUtils.has("group", 0, args)){
					PermUtils.checkPerm(sender, "smackedenchant.group");
					
					// With no second argument the groups are listed in priority order; otherwise
					// the named group's per-enchantment maximums and totals are shown.
					String strGroup = ArgsUtils.get(args, 1);
					if (strGroup == null){
						sender.sendMessage(strMsgPrefix + colorMsgInfoHeader + "List of enchant group :");
						for (int i = 0; i < limits.size(); i++){
							sender.sendMessage((i%2==0 ? colorMsgInfo1 : colorMsgInfo2) + "  " + limits.get(i).getName());
						}
					} else {
						sender.sendMessage(strMsgPrefix + colorMsgInfoHeader + "Info of group " + colorMsgName + strGroup);
						EnchantLimit gr = getEnchantLimit(strGroup);
						if (gr != null){
							final Enchantment[] enchantments = Enchantment.values();
							for (int i = 0; i < enchantments.length; i++){
								sender.sendMessage((i%2==0 ? colorMsgInfo1 : colorMsgInfo2)
										+ enchantments[i].getName().toLowerCase() + ": " + gr.getMaxLevel(enchantments[i]));
							}
							sender.sendMessage(" ");
							sender.sendMessage(colorMsgInfo1 + "Maximum number of enchant : " + gr.getMaxNumberOfEnchant());
							sender.sendMessage(colorMsgInfo2 + "Maximum total number of enchant level : " + gr.getMaxNumberOfEnchantLevel());
						} else {
							sender.sendMessage(colorMsgWarning + "Group does not exist!");
						}
					}
					return true;
					
				} else if (ArgsUtils.has("mygroup", 0, args)){
					PermUtils.checkPerm(sender, "smackedenchant.mygroup", false);
					// Exempt players have a null map entry, so this check runs before the lookup
					// to avoid calling getName on null.
					if (sender.hasPermission("smackedenchant.disablecheck")){
						sender.sendMessage(strMsgPrefix + colorMsgInfo1 + "Item check is disabled for you with permission");
					} else {
						sender.sendMessage(strMsgPrefix + colorMsgInfo1 + "You are in group " + 
								colorMsgName + playerEnchantLimit.get(((Player)sender).getUniqueId()).getName());
					}
					return true;
						
				} else if (ArgsUtils.has("debug", 0, args)){
					PermUtils.checkPerm(sender, "smackedenchant.debug", false);
					ItemStack item = ((Player)sender).getItemInHand();
					LOGGER.log(Level.INFO, colorMsgInfoHeader + "Debug Info for item : " + colorMsgName + item.getType().name());
					LOGGER.log(Level.INFO, getServer().getBukkitVersion());
					if (item.hasItemMeta()){
						LOGGER.log(Level.INFO, "Enchant map : ");
						LOGGER.log(Level.INFO, item.getItemMeta().getEnchants().toString());
					} else {
						LOGGER.log(Level.INFO, "No item meta!");
					}
					LOGGER.log(Level.INFO, "Current enchant group : " + playerEnchantLimit.get(((Player)sender).getUniqueId()));
					LOGGER.log(Level.INFO, "EnchantLimit List : " + limits.toString());
					LOGGER.log(Level.INFO, colorMsgInfoHeader + "End of debug");
					sender.sendMessage(strMsgPrefix + colorMsgInfo1 + "Debug info printed on server console!");
					return true;
						
				} else if (ArgsUtils.has("printenchant", 0, args)){
					// Prints the vanilla maximum level of each enchantment, the range
					// onEnchantItem scales from.
					PermUtils.checkPerm(sender, "smackedenchant.debug");
					for (Enchantment ench : Enchantment.values()){
						sender.sendMessage(ench.getName().toLowerCase() + ": " + ench.getMaxLevel());
					}
					return true;
						
				} else {
					sender.sendMessage(strMsgPrefix + ChatColor.ITALIC + ChatColor.RED + "SmackedEnchant " 
							+ ChatColor.DARK_RED + getDescription().getVersion() + ChatColor.RED + " by " 
							+ ChatColor.DARK_AQUA + "Tobrin");
					// Returning false makes the server also show the command's usage text after
					// the version line.
					return false;
				}
			} catch (NoPermissionException e){
				sender.sendMessage(e.getMessage());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when the item's meta was changed; a null limit, a null item, an item without
	 * meta or disabled adjustment returns false untouched. When player is non-null the changes are
	 * collected into one broadcast to holders of smackedenchant.notify.
	 */
	public boolean adjustItemStack(EnchantLimit limit, ItemStack item, Player player){
		
		boolean adjusted = false;
		
		if (adjustItem && item != null && limit != null) {
			
			if (item.hasItemMeta()){
			
				ItemMeta meta = item.getItemMeta();
				Map<Enchantment,Integer> itemEnchant = meta.getEnchants();
				StringBuilder sbEnchant = (player == null ? null : new StringBuilder()); 
				// Counts from 1 in the map's iteration order, so with a maximum of 2 enchantments
				// the third and later ones are removed.
				int enchNumber = 1;
				int somme = 0;
	
				for (Enchantment ench : itemEnchant.keySet()) {
					
					if (enchNumber > limit.getMaxNumberOfEnchant()){	
						if (player != null){
							if (sbEnchant.length() > 0) sbEnchant.append(", ");
							sbEnchant.append(ench.getName().toLowerCase().replaceAll("_", " "));
							sbEnchant.append(' ');
							sbEnchant.append(itemEnchant.get(ench));
							sbEnchant.append(" (removed)");
						}
						meta.removeEnchant(ench);
						adjusted = true;									
					} else {
						int maxLevel = limit.getMaxLevel(ench);
						// Comparing the absolute value also clamps a negative level whose size
						// exceeds the maximum; it is then set to the positive maximum.
						if (Math.abs(itemEnchant.get(ench)) > maxLevel){
							if (player != null){
								if (sbEnchant.length() > 0) sbEnchant.append(", ");
								sbEnchant.append(ench.getName().toLowerCase().replaceAll("_", " "));
								sbEnchant.append(' ');
								sbEnchant.append(itemEnchant.get(ench));
								sbEnchant.append(" (");
								sbEnchant.append(maxLevel);
								sbEnchant.append(")");
							}
							meta.addEnchant(ench, maxLevel, true);
							adjusted = true;
						}
					}
					// Read back from meta so the sum uses the clamped level, and a removed
					// enchantment adds nothing.
					somme += meta.getEnchantLevel(ench);
					enchNumber++;
				}
				// Scales every level by the same factor and truncates: levels 5, 5, 5 against a
				// total maximum of 10 give 10/15 ≈ 0.667, so each becomes 3 (total 9), while a
				// level 1 would become 0 and be removed.
				if (somme > limit.getMaxNumberOfEnchantLevel()){
					float multiplier = (float)limit.getMaxNumberOfEnchantLevel() / somme;
					for (Enchantment ench : itemEnchant.keySet()){
						int oldLevel = meta.getEnchantLevel(ench);
						int newLevel = (int)(oldLevel * multiplier);
						if (oldLevel != newLevel){
							if (newLevel > 0) meta.addEnchant(ench, newLevel, true);
							else meta.removeEnchant(ench);
							adjusted = true;
						}
					}
					if (player != null) sbEnchant.append(" Total number of enchant is " + somme + ", enchant have been reduced.");
				}
				
				if (adjusted){
					item.setItemMeta(meta);
	
					if (player != null){
						// The item is only reported once its meta has been written back, so the
						// broadcast describes the change actually applied.
						getServer().broadcast(strMsgPrefix + 
								colorMsgName + player.getName() + colorMsgWarning + " had " + 
								colorMsgName + item.getType().name().toLowerCase().replaceAll("_", " ") + colorMsgWarning + " with enchants : "
								+ colorMsgInfo2 + sbEnchant.toString() + ".", "smackedenchant.notify"); 
					}
				}
			}

		}
		
		return adjusted;
	}
	
	public boolean adjustItemStack(EnchantLimit limit, ItemStack item){
		return adjustItemStack(limit, item, null);
	}
	
	public double getEnchantMultiplier(int initialLevel){
		// Decays from about 1 towards 0.3 as the level grows, plus random noise, clamped to (0, 1].
		double random = ((Math.random() - 0.5) * 0.7);
		// Before clamping, the noise ranges from -0.35 to just under 0.35; the curve part is about
		// 1.0 at level 0 and about 0.56 at level 100.
		double y = (Math.pow(1.01, -initialLevel - 35.843) + 0.3 + random);
		return (y > 1 ? 1 : (y <= 0 ? 0.001 : y));
	}
	
	public EnchantLimit getEnchantLimit(HumanEntity player){
		
		// Exempt players get null, which the map stores and every consumer treats as no limit.
		if (player.hasPermission("smackedenchant.disablecheck")) return null;
		// Walks from the highest priority down to index 1, so the highest-priority group whose
		// permission the player holds wins; index 0 needs no permission.
		for (int i = limits.size()-1; i > 0; i--){
			if (player.hasPermission("smackedenchant.limit." + limits.get(i).getName())) return limits.get(i);
		}
		return limits.get(0);
		
	}
	
	public EnchantLimit getEnchantLimit(String groupName){
		
		for (int i = 0; i < limits.size(); i++){
			if (limits.get(i).getName().equalsIgnoreCase(groupName)) return limits.get(i);
		}
		return null;
		
	}
	
	/** Returns the item's enchantments, or its stored enchantments for enchanted books. **/
	public Map<Enchantment, Integer> getEnchantments(ItemStack itemStack){
		
		// An empty new map lets callers iterate and copy the result without null checks.
		if (itemStack == null || !itemStack.hasItemMeta()) return new HashMap<>();
		
		ItemMeta meta = itemStack.getItemMeta();
		if (meta instanceof EnchantmentStorageMeta) return ((EnchantmentStorageMeta) meta).getStoredEnchants();
		else return meta.getEnchants();
		
	}
	
	public Map<Enchantment, Integer> getCombinedEnchant(ItemStack item1, ItemStack item2, EnchantLimit limit){
		
		Map<Enchantment, Integer> combined = new HashMap<>(getEnchantments(item1));  // copy of the first item's enchantments
		Map<Enchantment, Integer> enchants = getEnchantments(item2);
		Integer currentLevel, otherLevel;
		Short max;
		
		for (Enchantment ench : enchants.keySet()){
			max = (limit != null ? limit.getMaxLevel(ench) : null);
			currentLevel = combined.get(ench);
			otherLevel = enchants.get(ench);
			// Follows the anvil rule: an enchantment only on the second item is taken as is, equal
			// levels merge to one level higher unless already at the group maximum, and otherwise
			// the higher level stays; for example 3 and 3 under a maximum of 5 gives 4, under a
			// maximum of 3 gives 3, and 4 and 2 give 4.
			if (currentLevel == null){
				combined.put(ench, enchants.get(ench));
			} else if (currentLevel.equals(otherLevel) && (max == null || currentLevel < max)){
				combined.put(ench, currentLevel + 1);
			} else {
				combined.put(ench, Math.max(currentLevel, otherLevel));
			}
		}
		return combined;
		
	}
	
	
	// Handle Events
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerJoin (PlayerJoinEvent event){
		
	    Player player = event.getPlayer();
	    
		// The group is resolved on every join so permission changes made while offline take effect
		// immediately.
		EnchantLimit limit = getEnchantLimit(player);
		playerEnchantLimit.put(player.getUniqueId(), limit);
		
	    // Full inventory and ender chest scans run only when this option is set; otherwise items
	    // are checked as they are picked up, held, used or worn.
	    if (checkFullInventory){
		    for (ItemStack itemStack : player.getInventory().getContents()){
		    	adjustItemStack(limit, itemStack, player);
		    }
		    
		    for (ItemStack itemStack : player.getEnderChest().getContents()){
		    	adjustItemStack(limit, itemStack, player);
		    }
	    }
	    
	}
	
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerQuit (PlayerQuitEvent event){
		
		// Dropping the entry keeps the map limited to online players; the update task adds them
		// again only while they are online.
		playerEnchantLimit.remove(event.getPlayer().getUniqueId());
		
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerPickupItem(PlayerPickupItemEvent event){
		if (adjustItem){
			Player player = event.getPlayer();
			ItemStack itemStack = event.getItem().getItemStack();
			adjustItemStack(playerEnchantLimit.get(player.getUniqueId()), itemStack, player);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerItemHeld(PlayerItemHeldEvent event){
		if (adjustItem){
			Player player = event.getPlayer();
			// Checks the item in the slot being switched to, so an over-limit item is adjusted as
			// it becomes the held item.
			ItemStack itemStack = player.getInventory().getItem(event.getNewSlot());
			adjustItemStack(playerEnchantLimit.get(player.getUniqueId()), itemStack, player);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)  // Not ignoring cancelled events
	public void onEntityDamageByEntity (EntityDamageByEntityEvent event){
		if (adjustItem && event.getDamager() instanceof Player){
			Player player = (Player)event.getDamager();
			ItemStack itemStack = player.getItemInHand();
			adjustItemStack(playerEnchantLimit.get(player.getUniqueId()), itemStack, player);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)  // Not ignoring cancelled events
	public void onPlayerInteract (PlayerInteractEvent event){
		if (adjustItem){
			Player player = event.getPlayer();
			ItemStack itemStack = event.getItem();
			adjustItemStack(playerEnchantLimit.get(player.getUniqueId()), itemStack, player);
		}
	}
	
	
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onEnchantItem(EnchantItemEvent event){
		
		if (scaleEnchant && event.getEnchanter().hasPermission("smackedenchant.scale")){
			
			// Writing new levels into this map changes what the enchanting table applies to the
			// item.
			Map<Enchantment, Integer> enchants = event.getEnchantsToAdd();
			Player player = event.getEnchanter();
			EnchantLimit limit = playerEnchantLimit.get(player.getUniqueId());
			
			int limitMaxLevel;
			int currLevel;
			int newLevel;
			
			// Exempt players and the group named exactly "default" keep the vanilla offer.
			if (limit != null && !limit.getName().equals("default")){
				for (Enchantment ench : enchants.keySet()){
					currLevel = enchants.get(ench);
					limitMaxLevel = limit.getMaxLevel(ench);
					// if current level is over limit level, set current level to max.
					if (currLevel > limitMaxLevel) currLevel = limitMaxLevel;
					
					// scale the level from the enchantment's vanilla range to the group's range
					newLevel = (short)(currLevel / (double)ench.getMaxLevel() 
							* (limitMaxLevel >= Short.MAX_VALUE ? (Short.MAX_VALUE - 1) : limitMaxLevel)); // capped below Short.MAX_VALUE
					// Applies the random multiplier and rounds up; for example Sharpness level 3
					// of vanilla maximum 5 under a group maximum of 10 first scales to 6, and a
					// multiplier of about 0.61 to 1 then gives a final level between 4 and 6.
					newLevel = (short)Math.abs(Math.ceil(newLevel * getEnchantMultiplier(newLevel)));
					enchants.put(ench, newLevel);
				}
			}

		}
	}
	
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void onInventoryClick (InventoryClickEvent event){
		
		if (adjustItem && anvilSupportEnabled && event.getWhoClicked().hasPermission("smackedenchant.anvil")){
			EnchantLimit limit = playerEnchantLimit.get(event.getWhoClicked().getUniqueId());
			if (limit != null){
				InventoryView view = event.getView();
				Inventory inv = view.getTopInventory();
				if (inv != null && inv.getType() == InventoryType.ANVIL){
					int rawSlot = event.getRawSlot();
					// convertSlot leaves a raw slot unchanged only inside the top inventory, so
					// this selects the anvil's result slot and ignores slot 2 of the player's own
					// inventory.
					if (rawSlot == view.convertSlot(rawSlot) && rawSlot == 2){
						ItemStack result = inv.getItem(rawSlot);
						if (result != null && result.hasItemMeta()){
							ItemStack item1 = inv.getItem(0);
							ItemStack item2 = inv.getItem(1);
							// The result's enchantments are rebuilt from both input slots under
							// the clicker's group, replacing the levels the anvil computed.
							Map<Enchantment, Integer> combined = getCombinedEnchant(item1, item2, limit);
							ItemMeta meta = result.getItemMeta();
							// Enchanted books hold stored enchantments rather than applied ones,
							// so they are rewritten through the storage meta.
							if (meta instanceof EnchantmentStorageMeta){
								EnchantmentStorageMeta esm = (EnchantmentStorageMeta)meta;
								for (Enchantment ench : combined.keySet()){
									esm.removeStoredEnchant(ench);
									esm.addStoredEnchant(ench, combined.get(ench), true);
								}
							} else {
								for (Enchantment ench : combined.keySet()){
									meta.removeEnchant(ench);
									meta.addEnchant(ench, combined.get(ench), true);
								}
							}
							result.setItemMeta(meta);
						}
					}
				}
			}
		}
	}
	
	
	
	// Tasks
	
	private class ArmorTask implements Runnable {
		public void run(){
			for (Player player : getServer().getOnlinePlayers()){
				EnchantLimit limit = playerEnchantLimit.get(player.getUniqueId());
				if (limit != null){
					// Only worn armor is checked here; other items are handled by the held-item
					// task and the event handlers.
					ItemStack[] armors = player.getInventory().getArmorContents();
					for (ItemStack itemStack : armors){
						adjustItemStack(limit, itemStack, player);
					}
				}
			}
		}
	}
	
	private class HeldItemTask implements Runnable {
		public void run(){
			for (Player player : getServer().getOnlinePlayers()){
				EnchantLimit limit = playerEnchantLimit.get(player.getUniqueId());
				if (limit != null){
					// Checks the item in hand, the same item the command handlers use.
					ItemStack heldItem = player.getItemInHand();
					adjustItemStack(limit, heldItem, player);
				}
			}
		}
	}
	
	private class EnchantLimitUpdateTask implements Runnable {
		public void run(){
			for (HumanEntity player : getServer().getOnlinePlayers()){
				// Rerunning the permission lookup lets group permissions granted or removed at
				// runtime take effect within one period without a rejoin.
				EnchantLimit limit = getEnchantLimit(player);
				playerEnchantLimit.put(player.getUniqueId(), limit);
			}
		}
	}
	
}
