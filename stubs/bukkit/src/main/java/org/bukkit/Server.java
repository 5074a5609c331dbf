// Stand-in of the server that loads a Bukkit plug-in (the host program), not the real server.
// It loads each plugins/*.jar, then plays the host's part from lines typed on standard input:
// "join NAME ADDRESS", "op NAME", "chat NAME TEXT", "stop", and any other line is a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final File pluginsFolder;
	private final PrintStream out;
	private final CommandSender console;

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		this.console = new CommandSender("console", out);
		console.setOp(true);
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.disable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** Loads a plug-in jar or classes folder: reads its plugin.yml, registers its commands and enables its main class. */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			commands.put(command.getKey().toLowerCase(), new PluginCommand((String) command.getValue().get("usage")));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(pluginsFolder, name));
		// The plug-in is enabled right after construction with no onLoad call, unlike Bukkit,
		// which calls onLoad first.
		plugin.onEnable();
		plugins.add(plugin);
		out.println("Enabled " + name);
	}

	public void handle(String line) {
		String[] words = line.split(" ", 3);
		switch (words[0]) {
			case "join" -> players.put(words[1], new Player(words[1], words[2], out));
			case "op" -> players.get(words[1]).setOp(true);
			case "chat" -> chat(players.get(words[1]), words[2]);
			default -> dispatch(console, line);
		}
	}

	/** Text with a leading slash is a command: its event fires before the command runs. */
	private void chat(Player player, String text) {
		if (text.startsWith("/")) {
			pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text));
			// The command always runs after the event, unlike Bukkit, where a cancelled preprocess
			// event stops it.
			dispatch(player, text.substring(1));
		} else {
			// The chat event fires on the calling thread and the text reaches no player, unlike
			// Bukkit, which usually fires it off the main thread and then shows the message to its
			// recipients.
			pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
		}
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void disable() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}
}
