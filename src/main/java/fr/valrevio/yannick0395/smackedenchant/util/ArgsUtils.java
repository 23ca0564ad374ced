/*
 * Reads command arguments by position. get returns the default, or null, when the index is past
 * the end. tryGet turns that null into a NoArgumentException. has compares case-insensitively and
 * is false when the argument is absent.
 */
package fr.valrevio.yannick0395.smackedenchant.util;

public class ArgsUtils {

	private ArgsUtils() {

	}

	public static String get(String[] args, int index, String defaultValue) {
		return args.length > index ? args[index] : defaultValue;
	}

	public static String get(String[] args, int index) {
		return get(args, index, null);
	}

	public static String tryGet(String[] args, int index, String noArgMessage)
			throws NoArgumentException {
		String value = get(args, index);
		if (value == null)
			throw new NoArgumentException(noArgMessage);
		return value;
	}

	public static boolean has(String arg, int at, String[] args) {
		return arg.equalsIgnoreCase(get(args, at));
	}

}
