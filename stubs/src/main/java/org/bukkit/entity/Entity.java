// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {

	UUID getUniqueId();

}
