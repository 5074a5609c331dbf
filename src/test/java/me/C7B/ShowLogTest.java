package me.C7B;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Loads the plug-in from target/classes into the stand-in server and feeds it console lines. */
class ShowLogTest {

	/**
	 * JUnit gives each test a new empty folder, so logs and config.yml never carry over from one
	 * test to the next.
	 */
	@TempDir
	Path plugins;
	/**
	 * Every sender prints here, and so does the server's "Enabled" line; run clears it first.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		server = new Server(plugins.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		// The "Enabled ShowLog" line is printed before this run, whose reset drops it, so tests
		// see only their own output.
		run("join alice 10.0.0.1", "join bob 10.0.0.2");
	}

	private List<String> run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// A trailing newline yields no empty last element, so the list size equals the number of
		// messages.
		return out.toString(StandardCharsets.UTF_8).lines().toList();
	}

	private Path file(String name) {
		return plugins.resolve("ShowLog").resolve(name);
	}

	private void edit(String from, String to) throws Exception {
		// This edits the file the plug-in wrote when it was enabled, so the change counts only
		// after a /ShowLog reload.
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace(from, to));
	}

	/** Each expected line is the whole line, or its start and end on both sides of a "*". */
	private static void assertLines(List<String> lines, String... expected) {
		assertEquals(expected.length, lines.size(), lines.toString());
		for (int i = 0; i < expected.length; i++) {
			// Splitting "[alice] §8[§6ShowLog§8]*§aFresh" on the star gives two parts, the prefix
			// and "§aFresh", and the text between them goes unchecked. With no star, both checks
			// use the whole expected text.
			String[] ends = expected[i].split("\\*");
			assertTrue(lines.get(i).startsWith(ends[0]) && lines.get(i).endsWith(ends[ends.length - 1]), lines.get(i));
		}
	}

	private void assertLogged(String log, String text) throws Exception {
		List<String> lines = Files.readAllLines(file(log));
		assertEquals(1, lines.size(), lines.toString());
		// The text is joined into the regex unquoted, so it works only while the text has no regex
		// metacharacters, as with "/spawn home". The middle field accepts any non-empty text.
		assertTrue(lines.get(0).matches("bob \\| .+ \\| 10\\.0\\.0\\.2 \\| " + text), lines.get(0));
	}

	@Test
	void enableWritesDefaultConfigAndCreatesBothLogs() throws Exception {
		try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
			// Comparing parsed YAML lets formatting and comments differ. The cast selects
			// assertEquals(Object, Object).
			assertEquals((Object) new Yaml().load(defaults), new Yaml().load(Files.readString(file("config.yml"))));
		}
		assertTrue(Files.exists(file("LogChat.yml")) && Files.exists(file("LogCommand.yml")));
	}

	@Test
	void commandIsLogged() throws Exception {
		run("chat bob /spawn home");
		assertLogged("LogCommand.yml", "/spawn home");
	}

	@Test
	void chatIsLogged() throws Exception {
		run("chat bob hello there");
		assertLogged("LogChat.yml", "hello there");
	}

	@Test
	void commandIsShownToOtherPermittedPlayers() {
		// Only alice, who is an operator and not the typer, gets the notice. Bob gets "Unknown
		// command" because no spawn command is registered.
		assertLines(run("op alice", "chat bob /spawn home"),
				"[alice] §8[§6ShowLog§8]*§ebob §7used §f/spawn home", "[bob] Unknown command: spawn");
	}

	@Test
	void reloadRereadsConfigAndAnswers() throws Exception {
		edit("The config has been reloaded.", "Fresh");
		assertLines(run("op alice", "chat alice /ShowLog reload"), "[alice] §8[§6ShowLog§8]*§aFresh");
	}

	@Test
	void typerUnpermittedAndBlockedCommandsAreShownToNobody() {
		assertLines(run("op alice", "chat alice /spawn", "chat bob /LOGIN secret"),
				"[alice] Unknown command: spawn", "[bob] Unknown command: LOGIN");
	}

	@Test
	void showLogCommandWithoutPermissionOrArgumentOrFromConsole() {
		// Label substitution in the usage text makes the reply echo the typed case, so "/showlog"
		// yields "/showlog reload". Bob sees no prefix for "other", only the usage.
		assertLines(run("chat bob /ShowLog reload", "chat bob /showlog", "chat bob /ShowLog other", "ShowLog reload"),
				"[bob] §8[§6ShowLog§8]*§cYou do not have permission to do that.", "[bob] /ShowLog reload",
				"[bob] §8[§6ShowLog§8]*§7Use /ShowLog reload to reload the config.", "[bob] /showlog reload",
				"[bob] /ShowLog reload",
				"[console] §8[§6ShowLog§8]*§cThis command can only be used by players.");
	}

	@Test
	void loggingStopsAfterSwitchOffAndReload() throws Exception {
		edit("ShowLog: true", "ShowLog: false");
		// The command event fires before the reload runs, so alice's "/ShowLog reload" is still
		// logged. That is the one line in LogCommand.yml, and bob's later lines are not logged.
		run("op alice", "chat alice /ShowLog reload", "chat bob /spawn", "chat bob hello");
		assertEquals(1, Files.readAllLines(file("LogCommand.yml")).size());
		assertEquals(0, Files.readAllLines(file("LogChat.yml")).size());
	}

	@Test
	void restartKeepsLogContents() throws Exception {
		run("chat bob hello");
		// @BeforeEach is not rerun inside a test, so start is called directly: it builds a new
		// server on the same folder and rejoins both players.
		server.disable();
		start();
		run("chat bob again");
		// Two lines mean the second enable appended to the existing log instead of truncating it.
		assertEquals(2, Files.readAllLines(file("LogChat.yml")).size());
	}
}
