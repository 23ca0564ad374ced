// Stand-in for the Bukkit API and a Minecraft server, written from the plug-in's calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final Logger logger = Logger.getLogger("Server");
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler(logger);
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final List<Player> players = new ArrayList<>();

	public Server(File folder) {
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	/**
	 * Returns a fixed string, where a real Bukkit server reports the version it runs.
	 */
	public String getBukkitVersion() {
		return "1.8-R0.1-standin";
	}

	/**
	 * Returns nothing, where Bukkit's broadcast returns how many recipients got the message.
	 */
	public void broadcast(String message, String permission) {
		for (Player player : players) {
			if (player.hasPermission(permission)) player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public void join(Player player) {
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
	}

	/**
	 * Matches only each command's declared name, not its aliases, and returns nothing, unlike
	 * Bukkit's dispatchCommand, which honours aliases and returns whether the command was found.
	 */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
				if (command.getKey().equalsIgnoreCase(words[0])) {
					try {
						if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getDescription().getName() + " is disabled");
						Object usage = command.getValue().get("usage");
						if (!plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length)) && usage != null) {
							sender.sendMessage(usage.toString().replace("<command>", words[0]));
						}
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "Unhandled exception executing '" + line + "' in " + plugin.getDescription().getName(), e);
						sender.sendMessage("An internal error occurred while performing this command.");
					}
					return;
				}
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
		File jar = new File(args[0]).getAbsoluteFile();
		Server server = new Server(new File(jar.getParentFile(), "server"));
		JavaPlugin plugin = server.getPluginManager().loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
		server.getPluginManager().enablePlugin(plugin);
		Player player = new Player(args[1], Arrays.copyOfRange(args, 2, args.length));
		player.getInventory().setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
		ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
		thread.execute(() -> server.join(player));
		thread.scheduleAtFixedRate(server.getScheduler()::tick, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			String typed = line;
			thread.execute(() -> server.dispatchCommand(typed.startsWith("/") ? player : server.getConsoleSender(), typed.replaceFirst("^/", "")));
		}
		thread.submit(() -> server.getPluginManager().disablePlugin(plugin)).get();
		thread.shutdownNow();
	}

}
