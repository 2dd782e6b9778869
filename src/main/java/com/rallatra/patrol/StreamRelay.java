/*
 * Copies bytes from an InputStream to an OutputStream on a thread of its own. The constructor adds
 * the relay to the shared running list and creates the thread. start launches the StreamCopier,
 * which reads byte by byte until end of input, then closes both streams and removes the relay from
 * running. A relay that is never started stays listed.
 */
package com.rallatra.patrol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StreamRelay {

    /**
     * Shared by every relay and guarded by synchronizing on the list itself.
     */
    public static ArrayList running = new ArrayList();
    public StreamRelay self = this;
    public InputStream input;
    public OutputStream output;
    public Thread thread;

    public static InputStream getInput(StreamRelay relay) {
        return relay.input;
    }

    public static OutputStream getOutput(StreamRelay relay) {
        return relay.output;
    }

    public static ArrayList getRunning() {
        return running;
    }

    public static StreamRelay getSelf(StreamRelay relay) {
        return relay.self;
    }

    public StreamRelay(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
        thread = new Thread(new StreamCopier());
        synchronized (running) {
            running.add(this);
        }
    }

    public void start() {
        thread.start();
    }

    public class StreamCopier
            implements Runnable {

        @Override
        public void run() {
            int b;
            // 写入失败后继续读完输入，但不再写出
            boolean eof = false;
            try {
                while ((b = StreamRelay.getInput(StreamRelay.this).read()) != -1) {
                    if (eof) {
                        continue;
                    }
                    try {
                        StreamRelay.getOutput(StreamRelay.this).write(b);
                    } catch (IOException ex) {
                        // Thread.interrupted clears the interrupt flag; errors are printed only
                        // when the thread was not interrupted.
                        if (!Thread.interrupted()) {
                            ex.printStackTrace();
                        }
                        eof = true;
                    }
                }
            } catch (IOException ex) {
                if (!Thread.interrupted()) {
                    ex.printStackTrace();
                }
            }
            // Each close is wrapped separately, so a failure closing the output still lets the
            // input close and the relay be removed from the list.
            try {
                StreamRelay.getOutput(StreamRelay.this).close();
            } catch (Throwable t) {
            }
            try {
                StreamRelay.getInput(StreamRelay.this).close();
            } catch (Throwable t) {
            }
            synchronized (getRunning()) {
                getRunning().remove(StreamRelay.getSelf(StreamRelay.this));
            }
        }
    }
}
