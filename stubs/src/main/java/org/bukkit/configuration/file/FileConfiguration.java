// Stand-in for the Bukkit API, written from the plug-in's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

	private FileConfiguration(Map<?, ?> values) {
		super(values);
	}

	/**
	 * Throws on a read failure, where Bukkit's YamlConfiguration.loadConfiguration logs it and
	 * returns an empty configuration.
	 */
	public static FileConfiguration load(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			Map<?, ?> values = new Yaml().load(reader);
			return new FileConfiguration(values == null ? Map.of() : values);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
