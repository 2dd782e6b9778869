/*
 * Runs a map data Producer as a background job and keeps the current ProducerTask in a Holder,
 * which the MapLifecycle calls replace and cancel. createProducer takes the map's tile cache and
 * projection and asks the subclass's newProducer for a Producer stamped with a boot-clock time,
 * then wraps that Producer in a ProducerTask. The task does one of two jobs. It can produce: loop
 * on the Producer, then filter the cache so stale items are recycled. Or it can drain: recycle
 * every item under the keys the Producer accepts. A synchronized running flag guards starting, and
 * cancel clears that flag.
 */
package com.apps.lifecycle;

import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseMapProducer implements MapLifecycle, ApiImplContextSetter {
    /**
     * Guarded by synchronizing on the holder itself. Swaps happen inside the lock, while
     * scheduling and cancelling run after it is released, so executor hand-off never happens while
     * the lock is held.
     */
    public final Holder<ProducerTask> producer = new Holder<>();
    public ApiImplContext apiContext;
    public MapController map;

    /**
     * Returns null when the map, the MapApi or the cache is missing, or when newProducer returns
     * null. Every caller then leaves the held task unchanged.
     */
    public ProducerTask createProducer() {
        if (map == null) {
            return null;
        }
        MapApi mapApi = map.getMap();
        if (mapApi == null) {
            return null;
        }
        final TileCache cache = mapApi.getCache();
        if (cache == null) {
            return null;
        }
        // Monotonic nanoseconds since boot; the task later keeps cached items whose getId() is at
        // least this value and recycles older ones.
        long timestamp = SystemClock.elapsedRealtimeNanos();
        final ApiImplContext ctx = apiContext;

        Projection2 projection = mapApi.getProjection();

        // startTime stays 0 when debug is off, which skips the timing check. Example: with debug
        // on and newProducer taking 150 ms, delta is 150, which exceeds 100, so a debug line is
        // logged.
        long startTime = ctx == null || !ctx.isDebugEnabled() ? 0 : System.currentTimeMillis();
        BaseMapProducer.Producer producer = newProducer(ctx, cache, projection, timestamp);
        if (startTime != 0 && ctx.isDebugEnabled()) {
            long delta = System.currentTimeMillis() - startTime;
            if (delta > 100) {
                ctx.debug(getClass() + ".getProducer has run a long time " + delta);
            }
        }
        if (producer == null) {
            return null;
        }

        return new ProducerTask(apiContext, cache, producer);
    }

    public abstract BaseMapProducer.Producer newProducer(final ApiImplContext apiContext, final TileCache cache, Projection2 projection, long timestamp);

    /**
     * Starts producing only when the holder is empty. A held task is kept even if it has already
     * finished running.
     */
    @Override
    public void load() {
        ProducerTask sync = null;
        synchronized (this.producer) {
            ProducerTask producer = this.producer.get();
            if (producer != null) {
                return;
            }
            sync = this.createProducer();
            if (sync != null) {
                this.producer.set(sync);
            }
        }
        if (sync != null) {
            sync.scheduleProduce();
        }
    }

    @Override
    public void attach(MapContainer map) {

    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
    }


    /**
     * Works like load but takes the caller's holder and a ready-made task. If the holder is
     * occupied, the given task is neither stored nor scheduled.
     */
    public void startIfIdle(Holder<ProducerTask> producerHolder, ProducerTask producer) {
        synchronized (producerHolder) {
            ProducerTask old = producerHolder.get();
            if (old != null) {
                return;
            }
            if (producer != null) {
                producerHolder.set(producer);
            }
        }
        if (producer != null) {
            producer.scheduleProduce();
        }
    }

    /**
     * Empties the holder and cancels the old task outside the lock, so the next load builds a
     * fresh task with a new timestamp.
     */
    @Override
    public void pause() {
        ProducerTask old = null;
        synchronized (this.producer) {
            old = producer.get();
            producer.set(null);
        }
        if (old != null) {
            old.cancel();
        }
    }

    /**
     * Replaces the held task with a new one that drains instead of producing. The old task is
     * cancelled before the drain is scheduled.
     */
    @Override
    public void recycle() {
        ProducerTask current = createProducer();
        if (current == null) {
            return;
        }
        ProducerTask old;
        synchronized (this.producer) {
            old = this.producer.get();
            if (current.equals(old)) {
                return;
            }
            this.producer.set(current);
        }
        if (old != null) {
            old.cancel();
        }
        current.scheduleDrain();
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
    }

    /**
     * Builds a new task whenever createProducer succeeds, even while one is running, so each start
     * restarts production with a fresh cutoff timestamp.
     */
    @Override
    public void start() {
        ProducerTask current = createProducer();
        if (current == null) {
            return;
        }
        ProducerTask old;
        synchronized (this.producer) {
            old = this.producer.get();
            if (current.equals(old)) {
                return;
            }
            this.producer.set(current);
        }
        if (old != null) {
            old.cancel();
        }
        current.scheduleProduce();
    }

    /**
     * Same as pause: the old task stops at its next isRunning check.
     */
    @Override
    public void stop() {
        ProducerTask old = null;
        synchronized (this.producer) {
            old = this.producer.get();
            this.producer.set(null);
        }
        if (old != null) {
            old.cancel();
        }
    }

    /**
     * Keeps the inputs handed to newProducer. Subclasses supply add, hasMore and accepts, and the
     * timestamp kept here becomes ProducerTask's recycling cutoff.
     */
    public static abstract class BaseProducer implements Producer {

        public final ApiImplContext apiContext;
        public final TileCache cache;
        public final Projection2 projection;
        public final long timestamp;

        public BaseProducer(final ApiImplContext apiContext, final TileCache cache, Projection2 projection, long timestamp) {
            this.apiContext = apiContext;
            this.cache = cache;
            this.projection = projection;
            this.timestamp = timestamp;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Copies every value of the array, nulls included, into a list and passes it to the cache
         * in one addItems call. The array itself is not modified.
         */
        public void flushItems(SparseArray<RecyclableItem> external) {
            Collection<RecyclableItem> data = new ArrayList<>();
            for (int i = 0, size = external.size(); i < size; i++) {
                RecyclableItem item = external.valueAt(i);
                data.add(item);
            }
            this.cache.addItems(data);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onEnd() {

        }
    }

    /**
     * One run of a Producer against a TileCache, with its timestamp copied from the producer at
     * construction. The methods of this class read and write running only while holding this
     * object's monitor.
     */
    public static class ProducerTask {
        public final ApiImplContext apiContext;
        public final TileCache cache;
        public final Producer producer;
        public final long timestamp;
        public boolean running = false;

        /**
         * Runs on the executor after scheduleProduce. It calls hasMore until hasMore returns true
         * or the task is cancelled. If hasMore throws, the exception is printed in debug mode and
         * treated as false, so the loop goes on. onEnd runs after the loop in both cases.
         */
        public void produce() {
            producer.onStart();
            while (isRunning()) {
                boolean finished = false;
                try {
                    finished = producer.hasMore();
                } catch (Exception e) {
                    if (apiContext.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
                if (finished) {
                    break;
                }
            }

            producer.onEnd();

            // Only a task that was not cancelled installs the freshness filter, so a superseded
            // task leaves the cache alone. The addItems call then passes whatever recycled items
            // remain in the holder.
            if (isRunning()) {
                final Holder<List<RecyclableItem>> recycled = new Holder<>(new ArrayList<>());
                cache.setFilter((key, inserts) -> keepFresh(recycled, key, inserts));
                cache.addItems(recycled.get());
            }

            // Clearing the flag lets scheduleProduce or scheduleDrain start this same task again.
            synchronized (this) {
                running = false;
            }

        }

        // Recycles and removes every item (and empty slot) older than this task's timestamp.
        private boolean keepFresh(Holder<List<RecyclableItem>> inserts, Object key, SparseArray<RecyclableItem> external) {
            // Keys the producer rejects are left untouched. Every return is the current running
            // flag, handed back to the cache.
            if (!producer.accepts(key)) {
                return isRunning();
            }
            List<RecyclableItem> recycled = inserts.get();
            for (int i = 0, size = external.size(); i < size; i++) {
                RecyclableItem item = external.valueAt(i);
                if (item != null) {
                    // Items stamped at or after the cutoff stay. With timestamp 5000, an item with
                    // id 5000 is kept, while one with id 4999 is recycled and its slot removed.
                    if (item.getId() >= timestamp) {
                        continue;
                    }
                    item.recycle();
                    recycled.add(item);
                    // Each batch of 100 is flushed to the cache and a new list is put in the
                    // holder, so produce's final addItems carries only the remainder.
                    if (recycled.size() >= 100) {
                        inserts.set(new ArrayList<>());
                        cache.addItems(recycled);
                        recycled = inserts.get();
                    }
                }
                // Null slots are removed as well. Because removeAt shifts later entries down by
                // one, i and size both step back so that no entry is skipped.
                external.removeAt(i);
                i--;
                size--;
            }
            return isRunning();
        }


        public ProducerTask(ApiImplContext apiContext, TileCache cache, Producer producer) {
            this.apiContext = apiContext;
            this.cache = cache;
            this.timestamp = producer.getTimestamp();
            this.producer = producer;
        }

        /**
         * Drain filter: for each accepted key it empties the array and recycles every non-null
         * item. Reading index 0 on each pass works because removeAt(0) moves the next entry to the
         * front, and this repeats size times.
         */
        private boolean recycleLoop(Holder<List<RecyclableItem>> inserts, Object key, SparseArray<RecyclableItem> external) {
            if (!producer.accepts(key)) {
                return isRunning();
            }
            List<RecyclableItem> recycled = inserts.get();
            for (int i = 0, size = external.size(); i < size; i++) {
                RecyclableItem item = external.valueAt(0);
                if (item != null) {
                    item.recycle();
                    recycled.add(item);
                }
                external.removeAt(0);
            }
            // Flushes at most once per key, after the loop, so a batch can exceed 100. Smaller
            // batches collect in the holder across keys until drain's addItems.
            if (recycled.size() >= 100) {
                inserts.set(new ArrayList<>());
                cache.addItems(recycled);
            }
            return isRunning();
        }

        /**
         * Unlike produce, it installs the recycling filter without first checking the running
         * flag. The filter still returns that flag for each key.
         */
        public void drain() {
            Holder<List<RecyclableItem>> recycled = new Holder<>(new ArrayList<>());
            cache.setFilter((key, external) -> recycleLoop(recycled, key, external));
            cache.addItems(recycled.get());

            synchronized (this) {
                running = false;
            }
        }

        /**
         * Yields before reading the flag, which gives other threads a chance to run during
         * produce's tight loop.
         */
        public boolean isRunning() {
            Thread.yield();
            synchronized (this) {
                return running;
            }
        }

        /**
         * The check-and-set under the monitor turns a second schedule call into a no-op while
         * running is true. scheduleProduce uses the same guard.
         */
        public void scheduleDrain() {
            synchronized (this) {
                if (running) {
                    return;
                }
                running = true;
            }
            apiContext.execute(this::drain);

        }

        public void scheduleProduce() {
            synchronized (this) {
                if (running) {
                    return;
                }
                running = true;
            }
            apiContext.execute(this::produce);
        }

        /**
         * Only clears the flag. produce and the filters notice it at their next isRunning call, so
         * a hasMore call already in progress finishes first.
         */
        public void cancel() {
            synchronized (this) {
                running = false;
            }
        }


    }

    public interface Producer {
        <T> void add(T item);

        /**
         * ProducerTask copies this as its cutoff, and keepFresh recycles cached items whose id is
         * below it.
         */
        long getTimestamp();

        void onEnd();

        void onStart();

        /**
         * produce stops calling this once it returns true.
         */
        boolean hasMore();

        /**
         * Keys rejected here are skipped by both cache filters, so their items are neither
         * recycled nor removed.
         */
        boolean accepts(Object key);
    }
}
