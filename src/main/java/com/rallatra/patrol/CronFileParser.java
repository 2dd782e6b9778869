package com.rallatra.patrol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a cron file: one task a line, five pattern fields then the command line to run; blank
 * lines and lines starting with '#' are skipped.
 */
public class CronFileParser {
    public static PairStore parse(File file) throws IOException {
        PairStore table = new PairStore();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 6);
                if (parts.length < 6) throw new IOException("Invalid cron line: " + line);
                PatrolKey key = new PatrolKey(String.join(" ", parts[0], parts[1], parts[2], parts[3], parts[4]));
                String command = parts[5];
                table.addPair(key, new RunnableTask(() -> runCommand(command)));
            }
        }
        return table;
    }

    private static void runCommand(String command) {
        try {
            new ProcessBuilder(command.split("\\s+")).inheritIO().start().waitFor();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
