package fr.valrevio.yannick0395.smackedenchant.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permissible;

/**
 * Class to manage permissions checking.
 * 
 */
public class PermUtils {

	private PermUtils() {

	}

	/**
	 * Check permission for {@code cmdSender}.
	 * 
	 * @param cmdSender
	 *            The command sender.
	 * @param perm
	 *            The permission to check.
	 * @param allowConsole
	 *            Whether the command can be executed by the console.
	 * @throws NoPermissionException
	 *             If the sender is not allowed.
	 */
	public static void checkPerm(CommandSender cmdSender, String perm, boolean allowConsole) throws NoPermissionException {

		// Only players are checked against the permission; any other sender skips it and depends
		// only on allowConsole.
		if (cmdSender instanceof Player) {

			if (!cmdSender.hasPermission(perm))
				throw new NoPermissionException(ChatColor.DARK_RED + "You do not have permission to execute this command");

		} else if (!allowConsole)
			throw new NoPermissionException(ChatColor.DARK_RED + "Only ingame player can use this command");

	}

	/**
	 * Check permission for {@code cmdSender}.
	 * 
	 * @param cmdSender
	 *            The command sender.
	 * @param perm
	 *            The permission to check.
	 * @throws NoPermissionException
	 *             If the sender is not allowed.
	 */
	public static void checkPerm(CommandSender cmdSender, String perm)
			throws NoPermissionException {

		// Console and other non-player senders are allowed here without any permission check.
		checkPerm(cmdSender, perm, true);

	}

	/**
	 * Check permission for {@code p}.
	 * 
	 * @param p
	 *            The {@link Permissible} to test for.
	 * @param perm
	 *            The permission to check.
	 * @throws NoPermissionException
	 *             If the permissible lacks the permission.
	 */
	public static void checkPerm(Permissible p, String perm)
			throws NoPermissionException {

		// Unlike the CommandSender overloads, every permissible is checked here, including the
		// console.
		if (!p.hasPermission(perm))
			throw new NoPermissionException(ChatColor.DARK_RED + "You do not have permission to execute this command");

	}

}
