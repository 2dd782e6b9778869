/*
 * Collects patrol key and task pairs in three parallel lists that share one index, each entry also
 * getting a generated id. addEntry appends to all three lists together and returns the id.
 * getSource copies the key/value pairs into a new PairStore and leaves the ids out.
 */
package com.rallatra.patrol;

import java.util.ArrayList;

public class RecordStore implements ItemSource {
    /**
     * Index i of ids, keys and values belongs to one entry, and addEntry keeps the three aligned.
     */
    public ArrayList ids = new ArrayList();
    public ArrayList keys = new ArrayList();
    public ArrayList values = new ArrayList();

    @Override
    public synchronized PairStore getSource() {
        PairStore pairStore;
        pairStore = new PairStore();
        int size = this.values.size();
        for (int i = 0; i < size; i++) {
            pairStore.addPair((PatrolKey) this.keys.get(i), (PatrolTask) this.values.get(i));
        }
        return pairStore;
    }

    public synchronized String addEntry(PatrolKey patrolKey, PatrolTask patrolPoint) {
        String generateUniqueId;
        generateUniqueId = DeviceIdentifier.generateUniqueId();
        this.keys.add(patrolKey);
        this.values.add(patrolPoint);
        this.ids.add(generateUniqueId);
        return generateUniqueId;
    }
}
