// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.event;

public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Bukkit declares this on Cancellable, not on Event.
	 */
	public void setCancelled(boolean cancelled) {
		if (!(this instanceof Cancellable)) throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be cancelled");
		this.cancelled = cancelled;
	}

}
