/*
 * Launches standin.Launcher in a new JVM with the mod's agent jar, writes the script lines to its
 * standard input and returns everything it printed, error output included.
 */
package dev.evneno;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in game as the README does, feeds it input lines and returns all it printed. */
final class Game {
    private Game() {}

    /**
     * The extra properties go before -cp so they reach the JVM as options; the relative target
     * paths need the tests to run from the project folder after a build has written the agent jar
     * and classpath.txt.
     */
    static String play(Path gameDir, List<String> properties, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:target/evneno-1.0.0-agent.jar"));
        command.addAll(properties);
        command.addAll(List.of("-cp", "target/classes" + java.io.File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim(),
                "standin.Launcher", "--gameDir", gameDir.toString()));
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing standard input after the last line marks the end of the script for the game.
        try (var input = game.getOutputStream()) {
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // readAllBytes returns only once the process has closed its output, so the 60-second wait
        // starts after all output is in.
        if (!game.waitFor(60, TimeUnit.SECONDS)) game.destroyForcibly();
        return output;
    }

    static String play(Path gameDir, String... lines) throws IOException, InterruptedException {
        return play(gameDir, List.of(), lines);
    }
}
