/*
 * Runs the plugin end to end on a simulated server: each test writes a configuration into a fresh
 * temporary folder, loads and enables the plugin, and joins players with chosen permissions. It
 * then dispatches commands, fires events or advances the scheduler, and checks the chat replies,
 * the records logged under the SmackedEnchant logger and the enchantments left on item stacks.
 * start must come before join, run and tick, since they use the server it creates.
 */
package fr.valrevio.yannick0395.smackedenchant;

import static org.bukkit.enchantments.Enchantment.DAMAGE_ALL;
import static org.bukkit.enchantments.Enchantment.DIG_SPEED;
import static org.bukkit.enchantments.Enchantment.DURABILITY;
import static org.bukkit.enchantments.Enchantment.FIRE_ASPECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmackedEnchantTest {

	/**
	 * Three groups: default caps damage_all at 1; vip, priority 2, caps every enchantment at 10;
	 * low, priority 1, caps damage_all at 3 and the rest at 2, and allows at most 2 enchantments
	 * and 4 levels in total. Tests that rely on the 20-tick tasks advance 100 ticks.
	 */
	private static final String CONFIG = "adjustItems: true\nscaleEnchant: true\ncheckFullInventoryAndEnderchestOnPlayerJoin: true\n"
			+ "anvilSupport: true\narmorTaskDelay: 20\nheldItemTaskDelay: 20\nenchantLimitUpdateTaskDelay: 20\nlimit:\n"
			+ "  default: {damage_all: 1}\n"
			+ "  vip: {priority: 2, default: 10}\n"
			+ "  low: {priority: 1, default: 2, damage_all: 3, maxNumberOfEnchantment: 2, maxTotalOfEnchantmentLevel: 4}\n";

	@TempDir
	File folder;
	private File configFile;
	private Server server;
	private SmackedEnchant plugin;
	/**
	 * Holds only the message text of each captured record, so assertions match wording, not level.
	 */
	private final List<String> log = new ArrayList<>();
	private final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	/**
	 * The config is written before enabling so that enabling reads it; null leaves no file, so
	 * enabling must create it. The handler is attached first so that records logged while
	 * enabling, such as the no-group error, are caught.
	 */
	private void start(String config) throws Exception {
		server = new Server(folder);
		plugin = (SmackedEnchant) server.getPluginManager().loadPlugin(getClass().getClassLoader());
		configFile = new File(folder, "plugins/SmackedEnchant/config.yml");
		if (config != null) {
			// The empty temp folder lacks this directory, and Files.writeString fails without its
			// parent.
			configFile.getParentFile().mkdirs();
			Files.writeString(configFile.toPath(), config);
		}
		Logger.getLogger("SmackedEnchant").addHandler(logHandler);
		server.getPluginManager().enablePlugin(plugin);
	}

	@AfterEach
	void removeLogHandler() {
		// Logger.getLogger returns one shared logger per name in the JVM, so without this each
		// finished test's handler would stay attached and keep collecting.
		Logger.getLogger("SmackedEnchant").removeHandler(logHandler);
	}

	private Player join(String name, String... permissions) {
		Player player = new Player(name, permissions);
		server.join(player);
		return player;
	}

	/**
	 * Clearing first makes the result hold only this command's replies, joined by newlines with
	 * colors stripped; any sender that is not a Player is taken as the console.
	 */
	private String run(CommandSender sender, String line) {
		List<String> messages = (sender instanceof Player ? ((Player) sender).getMessages() : server.getConsoleSender().getMessages());
		messages.clear();
		server.dispatchCommand(sender, line);
		return ChatColor.stripColor(String.join("\n", messages));
	}

	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++) server.getScheduler().tick();
	}

	/**
	 * Enchantments come as alternating Enchantment, Integer pairs, e.g. item(DIAMOND_SWORD,
	 * DURABILITY, 3); an odd count or a wrong type throws. Books store them, other items carry
	 * them, and the true flag allows levels above the vanilla maximum.
	 */
	private static ItemStack item(Material type, Object... enchants) {
		ItemStack item = new ItemStack(type);
		ItemMeta meta = item.getItemMeta();
		for (int i = 0; i < enchants.length; i += 2) {
			if (meta instanceof EnchantmentStorageMeta) ((EnchantmentStorageMeta) meta).addStoredEnchant((Enchantment) enchants[i], (Integer) enchants[i + 1], true);
			else meta.addEnchant((Enchantment) enchants[i], (Integer) enchants[i + 1], true);
		}
		item.setItemMeta(meta);
		return item;
	}

	@Test
	void enableWritesTheBundledConfigAndReadsItsGroup() throws Exception {
		// No config is written, so the test expects a byte-identical copy of the bundled
		// /config.yml.
		start(null);
		assertTrue(plugin.isEnabled());
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(configFile.toPath()));
		assertEquals("[SmackedEnchant] List of enchant group :\n  default", run(server.getConsoleSender(), "smackedenchant group"));
	}

	@Test
	void enableWithoutAnyGroupLeavesThePluginDisabled() throws Exception {
		// Having no group at all must leave the plugin disabled, with the reason as the first log
		// record.
		start("limit: {}\n");
		assertFalse(plugin.isEnabled());
		assertTrue(log.get(0).endsWith("No enchant limit group defined in configuration, plugin disabled!"));
	}

	@Test
	void noSubCommandShowsTheBannerThenTheUsage() throws Exception {
		start(CONFIG);
		assertEquals("[SmackedEnchant] SmackedEnchant 1.0.0 by Tobrin\n"
				+ "/smackedenchant <addmax GROUP | reload | group [GROUP] | mygroup | debug | printenchant>", run(server.getConsoleSender(), "smackedenchant"));
	}

	@Test
	void reloadReadsTheEditedConfigAndRegroupsOnlinePlayers() throws Exception {
		start(CONFIG);
		Player player = join("Steve", "smackedenchant.mygroup", "smackedenchant.limit.gold");
		// Steve already holds gold's permission; after gold is appended with priority 3 and the
		// config is reloaded, he is in gold without rejoining.
		Files.writeString(configFile.toPath(), CONFIG + "  gold: {priority: 3}\n");
		assertEquals("[SmackedEnchant] Configuration reloaded.", run(server.getConsoleSender(), "smackedenchant reload"));
		assertEquals("[SmackedEnchant] You are in group gold", run(player, "smackedenchant mygroup"));
	}

	@Test
	void groupListsTheGroupsByPriorityAndShowsOneGroupsCaps() throws Exception {
		start(CONFIG);
		CommandSender console = server.getConsoleSender();
		assertEquals("[SmackedEnchant] List of enchant group :\n  default\n  low\n  vip", run(console, "smackedenchant group"));
		// low shows its explicit damage_all 3, its default 2 for every other enchantment, a blank
		// separator line, then both extra limits; an unknown group still prints the header.
		assertEquals("[SmackedEnchant] Info of group low\nprotection_environmental: 2\ndamage_all: 3\nfire_aspect: 2\ndig_speed: 2\n"
				+ "durability: 2\nloot_bonus_blocks: 2\narrow_infinite: 2\n \nMaximum number of enchant : 2\nMaximum total number of enchant level : 4",
				run(console, "smackedenchant group low"));
		assertEquals("[SmackedEnchant] Info of group gold\nGroup does not exist!", run(console, "smackedenchant group gold"));
	}

	@Test
	void myGroupNamesThePlayersGroupOrTheDisabledCheck() throws Exception {
		start(CONFIG);
		assertEquals("[SmackedEnchant] You are in group low", run(join("Steve", "smackedenchant.mygroup", "smackedenchant.limit.low"), "smackedenchant mygroup"));
		assertEquals("[SmackedEnchant] Item check is disabled for you with permission",
				run(join("Alex", "smackedenchant.mygroup", "smackedenchant.disablecheck"), "smackedenchant mygroup"));
	}

	@Test
	void addMaxEnchantsTheItemInHandAtTheGroupsCaps() throws Exception {
		start(CONFIG);
		Player player = join("Steve", "smackedenchant.addmax");
		// The calls cover a missing argument, an empty hand, an unknown group and success in turn;
		// the same sword is then read back, so the stack in hand must be changed in place.
		assertEquals("[SmackedEnchant] You need to specify a group", run(player, "smackedenchant addmax"));
		assertEquals("[SmackedEnchant] No item in hand.", run(player, "smackedenchant addmax vip"));
		ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
		player.getInventory().setItemInHand(sword);
		assertEquals("[SmackedEnchant] Could not find group!", run(player, "smackedenchant addmax gold"));
		assertEquals("[SmackedEnchant] Enchantments added!", run(player, "smackedenchant addmax vip"));
		for (Enchantment enchantment : Enchantment.values()) assertEquals(10, sword.getItemMeta().getEnchantLevel(enchantment));
	}

	@Test
	void debugLogsTheItemInHandAndTheGroups() throws Exception {
		start(CONFIG);
		Player player = join("Steve", "smackedenchant.debug");
		player.getInventory().setItemInHand(item(Material.DIAMOND_SWORD, DURABILITY, 1));
		// The reply only points to the console; the details are read from the captured log.
		assertEquals("[SmackedEnchant] Debug info printed on server console!", run(player, "smackedenchant debug"));
		String text = ChatColor.stripColor(String.join("\n", log));
		assertTrue(text.startsWith("Debug Info for item : DIAMOND_SWORD\n" + server.getBukkitVersion() + "\nEnchant map : \n{DURABILITY=1}\n"
				+ "Current enchant group : GroupName : default\t"), text);
		assertTrue(text.contains("EnchantLimit List : [GroupName : default\t"), text);
	}

	@Test
	void printEnchantListsEachEnchantmentsVanillaMaximum() throws Exception {
		start(CONFIG);
		String text = run(server.getConsoleSender(), "smackedenchant printenchant");
		assertTrue(text.startsWith("protection_environmental: 4\ndamage_all: 5\nfire_aspect: 2\n"), text);
		assertEquals(Enchantment.values().length, text.split("\n").length);
	}

	@Test
	void everySubCommandRefusesPlayersWithoutItsPermissionAndTheConsoleWhenPlayerOnly() throws Exception {
		start(CONFIG);
		Player player = join("Steve");
		// A player holding no permission is refused every subcommand. The console sender holds
		// every permission, so only the three subcommands that need an in-game player refuse it.
		for (String sub : new String[] { "addmax vip", "reload", "group", "mygroup", "debug", "printenchant" }) {
			assertEquals("You do not have permission to execute this command", run(player, "smackedenchant " + sub));
			boolean playerOnly = sub.equals("addmax vip") || sub.equals("mygroup") || sub.equals("debug");
			assertEquals(playerOnly, run(server.getConsoleSender(), "smackedenchant " + sub).equals("Only ingame player can use this command"), sub);
		}
	}

	@Test
	void overEnchantedItemsAreLoweredOnEveryTrigger() throws Exception {
		start(CONFIG);
		// Eight stacks with durability 3, against low's cap of 2, each take one route: 0 and 1 sit
		// in the inventory and ender chest before the join event, 2 is picked up, 3 is in slot 4
		// when that slot becomes held, 4 is in hand during a hit, and 5 is used. Items 6 and 7,
		// held and worn, meet no event, so only the ticks can lower them.
		ItemStack[] items = new ItemStack[8];
		for (int i = 0; i < items.length; i++) items[i] = item(i == 7 ? Material.DIAMOND_CHESTPLATE : Material.DIAMOND_SWORD, DURABILITY, 3);
		Player player = new Player("Steve", "smackedenchant.limit.low");
		player.getInventory().setItem(5, items[0]);
		player.getEnderChest().setItem(0, items[1]);
		server.join(player);
		server.getPluginManager().callEvent(new PlayerPickupItemEvent(player, new Item(items[2])));
		player.getInventory().setItem(4, items[3]);
		server.getPluginManager().callEvent(new PlayerItemHeldEvent(player, 4));
		player.getInventory().setItemInHand(items[4]);
		EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player);
		// Cancelled, so the check is expected even on damage events that are already cancelled.
		hit.setCancelled(true);
		server.getPluginManager().callEvent(hit);
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, items[5]));
		player.getInventory().setItemInHand(items[6]);
		player.getInventory().setArmorContents(new ItemStack[] { null, items[7], null, null });
		tick(100);
		for (int i = 0; i < items.length; i++) assertEquals(2, items[i].getItemMeta().getEnchantLevel(DURABILITY), "item " + i);
	}

	@Test
	void adjustingCapsLevelsDropsExtraEnchantmentsScalesTheTotalAndNotifies() throws Exception {
		start(CONFIG);
		Player watcher = join("Alex", "smackedenchant.notify");
		Player player = join("Steve", "smackedenchant.limit.low");
		// Under low, damage_all 5 falls to its cap of 3, durability is dropped as a third
		// enchantment, and the total 3 + 2 = 5 still exceeds 4, so damage_all 2 and fire_aspect 1
		// are expected.
		ItemStack item = item(Material.DIAMOND_SWORD, DAMAGE_ALL, 5, FIRE_ASPECT, 2, DURABILITY, 1);
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, item));
		assertEquals(Map.of(DAMAGE_ALL, 2, FIRE_ASPECT, 1), item.getItemMeta().getEnchants());
		assertEquals("[SmackedEnchant] Steve had diamond sword with enchants : damage all 5 (3), durability 1 (removed) "
				+ "Total number of enchant is 5, enchant have been reduced..", ChatColor.stripColor(String.join("\n", watcher.getMessages())));
		// Only the holder of the notify permission is told; the owner of the item gets no message.
		assertTrue(player.getMessages().isEmpty());
		ItemStack kept = item(Material.DIAMOND_SWORD, DAMAGE_ALL, 5);
		// disablecheck leaves the same over-cap level untouched.
		server.getPluginManager().callEvent(new PlayerInteractEvent(join("Bob", "smackedenchant.disablecheck", "smackedenchant.limit.low"), kept));
		assertEquals(5, kept.getItemMeta().getEnchantLevel(DAMAGE_ALL));
	}

	@Test
	void playersGetTheHighestGroupTheyHoldElseTheFirstAndPermissionChangesArePickedUp() throws Exception {
		start(CONFIG);
		Player player = join("Steve", "smackedenchant.mygroup");
		// With no group permission, Steve falls back to default; Alex holds vip and low and gets
		// vip, since its priority 2 beats 1.
		assertEquals("[SmackedEnchant] You are in group default", run(player, "smackedenchant mygroup"));
		assertEquals("[SmackedEnchant] You are in group vip",
				run(join("Alex", "smackedenchant.mygroup", "smackedenchant.limit.vip", "smackedenchant.limit.low"), "smackedenchant mygroup"));
		// The grant is picked up once 100 ticks pass, with no reload or rejoin.
		player.setPermission("smackedenchant.limit.low", true);
		tick(100);
		assertEquals("[SmackedEnchant] You are in group low", run(player, "smackedenchant mygroup"));
	}

	@Test
	void enchantingTableLevelsAreScaledToTheGroupButNotForDefault() throws Exception {
		start(CONFIG);
		Map<Enchantment, Integer> scaled = new HashMap<>(Map.of(DAMAGE_ALL, 5));
		server.getPluginManager().callEvent(new EnchantItemEvent(join("Steve", "smackedenchant.scale", "smackedenchant.limit.low"), scaled));
		// Only the range from 1 to low's cap of 3 is asserted.
		assertTrue(scaled.get(DAMAGE_ALL) >= 1 && scaled.get(DAMAGE_ALL) <= 3, scaled.toString());
		Map<Enchantment, Integer> unscaled = new HashMap<>(Map.of(DAMAGE_ALL, 5));
		server.getPluginManager().callEvent(new EnchantItemEvent(join("Alex", "smackedenchant.scale"), unscaled));
		// A player in default keeps level 5, although default caps damage_all at 1.
		assertEquals(5, unscaled.get(DAMAGE_ALL));
	}

	@Test
	void anvilResultGetsTheInputsCombinedUpToTheCap() throws Exception {
		start(CONFIG);
		Player player = join("Steve", "smackedenchant.anvil", "smackedenchant.limit.low");
		Inventory anvil = new Inventory(InventoryType.ANVIL, 3);
		anvil.setItem(0, item(Material.DIAMOND_SWORD, DAMAGE_ALL, 3, FIRE_ASPECT, 1, DIG_SPEED, 1));
		anvil.setItem(1, item(Material.ENCHANTED_BOOK, DAMAGE_ALL, 3, FIRE_ASPECT, 2, DIG_SPEED, 1, DURABILITY, 1));
		// Expected merge under low's caps: damage_all 3 and 3 stays 3, fire_aspect 1 and 2 gives
		// 2, dig_speed 1 and 1 gives 2, and durability comes from the book alone.
		Map<Enchantment, Integer> combined = Map.of(DAMAGE_ALL, 3, FIRE_ASPECT, 2, DIG_SPEED, 2, DURABILITY, 1);
		ItemStack sword = item(Material.DIAMOND_SWORD, DAMAGE_ALL, 1);
		// Slot 2 is the clicked result slot; its own damage_all 1 must be replaced.
		anvil.setItem(2, sword);
		server.getPluginManager().callEvent(new InventoryClickEvent(player, new InventoryView(anvil), 2));
		assertEquals(combined, sword.getItemMeta().getEnchants());
		ItemStack book = item(Material.ENCHANTED_BOOK, DAMAGE_ALL, 1);
		anvil.setItem(2, book);
		server.getPluginManager().callEvent(new InventoryClickEvent(player, new InventoryView(anvil), 2));
		assertEquals(combined, ((EnchantmentStorageMeta) book.getItemMeta()).getStoredEnchants());
	}

	@Test
	void aGroupMakesNegativeCapsPositiveClampsLargeOnesAndFallsBack() {
		// A negative cap becomes its absolute value (-4 gives 4), a cap above Short.MAX_VALUE is
		// clamped (40000 gives 32767), and an unlisted enchantment takes the section's default of
		// 7; a group built from a name alone gives fire_aspect 5.
		EnchantLimit limit = new EnchantLimit("g", new ConfigurationSection(Map.of("default", 7, "damage_all", -4, "durability", 40000)));
		assertEquals(4, limit.getMaxLevel(DAMAGE_ALL));
		assertEquals(Short.MAX_VALUE, limit.getMaxLevel(DURABILITY));
		assertEquals(7, limit.getMaxLevel(FIRE_ASPECT));
		assertEquals(5, new EnchantLimit("g").getMaxLevel(FIRE_ASPECT));
	}

}
