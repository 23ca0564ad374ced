// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private static class Task {
		private final JavaPlugin plugin;
		private final Runnable runnable;
		private final long period;
		private long nextRun;

		private Task(JavaPlugin plugin, Runnable runnable, long period, long nextRun) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.period = period;
			this.nextRun = nextRun;
		}
	}

	private final Logger logger;
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public BukkitScheduler(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Bukkit returns the task id here and throws IllegalPluginAccessException for a disabled
	 * plugin; this stub returns nothing and throws IllegalStateException.
	 */
	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getDescription().getName() + " is disabled and cannot schedule a task");
		tasks.add(new Task(plugin, runnable, period, currentTick + delay));
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.nextRun <= currentTick) {
				task.nextRun += task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, "A task of " + task.plugin.getDescription().getName() + " failed", e);
				}
			}
		}
	}

}
