/*
 * Merges several cron files into one PairStore by parsing each file in list order with
 * CronFileParser and appending its pairs in the order returned. A file that fails with IOException
 * is reported together with its path and then skipped, and the remaining files are still merged.
 * Each getSource call builds a new store.
 */
package com.rallatra.patrol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CronFileMerger implements ItemSource {
    public ArrayList files = new ArrayList<>();

    @Override
    public synchronized PairStore getSource() {
        PairStore table;
        table = new PairStore();
        int N = this.files.size();
        for (int x = 0; x < N; x++) {
            // The list is untyped, so every element must be a File, or this cast throws.
            File cronFile = (File) this.files.get(x);
            PairStore cronTable = null;
            try {
                cronTable = CronFileParser.parse(cronFile);
            } catch (IOException e) {
                new Exception("Cannot parse cron file: " + cronFile.getAbsolutePath(), e).printStackTrace();
            }
            if (cronTable != null) {
                int M = cronTable.getCount();
                for (int y = 0; y < M; y++) {
                    table.addPair(cronTable.getKey(y), cronTable.getValue(y));
                }
            }
        }
        return table;
    }
}
