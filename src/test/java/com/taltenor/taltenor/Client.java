package com.taltenor.taltenor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The client started as the README starts it, in the game directory given. */
public final class Client implements AutoCloseable {

    public final Path dir;
    private final Process process;
    private final BufferedReader out;

    /** A new, empty game directory under target/runs. */
    public static Path newDir(String name) throws IOException {
        return Files.createTempDirectory(Files.createDirectories(Path.of("runs")), name).toAbsolutePath();
    }

    public Client(Path dir, String... jvmOptions) throws IOException {
        this.dir = dir;
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(jvmOptions));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.Knot"));
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    public void send(String... lines) throws IOException {
        process.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** Reads on to the first line that contains the text, and returns it with the count - 1 lines after it. */
    public List<String> lines(String text, int count) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line; lines.size() < count && (line = out.readLine()) != null; ) {
            if (!lines.isEmpty() || line.contains(text)) lines.add(line);
        }
        if (lines.isEmpty()) throw new AssertionError("The client ended without printing " + text);
        return lines;
    }

    public String line(String text) throws IOException {
        return lines(text, 1).get(0);
    }

    @Override
    public void close() throws Exception {
        process.getOutputStream().close();
        process.waitFor();
    }
}
