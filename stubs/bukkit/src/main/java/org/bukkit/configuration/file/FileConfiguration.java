// Stand-in of the Bukkit API, written from the plug-in's calls: not the real Bukkit.
// A YAML file read and written with SnakeYAML; a key with dots is a path into nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final File file;
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	/** Loads the file when it exists; a key it lacks is read from the defaults. */
	public FileConfiguration(File file, URL defaults) {
		try {
			this.values = file.exists() ? read(new FileInputStream(file)) : new LinkedHashMap<>();
			this.defaults = defaults == null ? new LinkedHashMap<>() : read(defaults.openStream());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.file = file;
	}

	private static Map<String, Object> read(InputStream in) throws IOException {
		try (in) {
			Map<String, Object> map = new Yaml().load(in);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}

	public FileConfiguration options() {
		return this;
	}

	/** With true, save writes every default key that the file lacks. */
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		// A non-boolean value in the file gives false here, unlike Bukkit, which then falls back
		// to the default's boolean.
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> entries) {
			for (Object entry : entries) {
				// Every entry is kept, with a null or nested map turned into its String.valueOf
				// text, unlike Bukkit, which keeps only strings and primitive wrappers.
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map<?, ?> map)) {
				return null;
			}
			value = map.get(key);
		}
		return value;
	}

	public void save() {
		if (copyDefaults) {
			merge(defaults, values);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			Files.writeString(file.toPath(), new Yaml(options).dump(values), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = into.putIfAbsent(entry.getKey(), entry.getValue());
			if (have instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) have);
			}
		}
	}
}
