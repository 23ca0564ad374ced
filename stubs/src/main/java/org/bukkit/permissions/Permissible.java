// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.permissions;

public interface Permissible {

	boolean hasPermission(String permission);

}
