/*
 * A single shared manager that cancels decoding by interrupting each thread in a set. Decoding
 * stops only where that code checks the interrupt.
 */
package com.seldenix.face.cropimage;

import java.util.HashSet;

/**
 * Cancels the bitmap decoding done on a set of threads.
 */
public class BitmapManager {

    /**
     * The threads whose decoding is cancelled together.
     */
    public static class ThreadSet extends HashSet<Thread> {
    }

    private static final BitmapManager sManager = new BitmapManager();

    public static BitmapManager instance() {
        return sManager;
    }

    /**
     * Interrupts each thread of the set, which stops its decoding.
     */
    public synchronized void cancelThreadDecoding(ThreadSet threads) {
        // synchronized serialises calls on the manager only; it does not lock the set being
        // iterated.
        for (Thread t : threads) {
            t.interrupt();
        }
    }
}
