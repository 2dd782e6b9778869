/*
 * Keeps a fixed table of 255 satellites for one system, where entry i has PRN i + 1. The in-view
 * entries are exposed through an iterator that filters as it goes. GnssStatusManager writes into
 * the table while parsing and copies it out with copyFrom.
 */
package com.eldatec.aars.gnss;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SatelliteSet {
    /**
     * Indexed by PRN - 1, so only PRNs 1 to 255 fit.
     */
    public SatelliteInfo[] satelliteArray = new SatelliteInfo[255];
    public Iterable<SatelliteInfo> iterable;
    public int timeToFirstFix;

    public SatelliteSet() {
        // Each iterator walks the live array, so updates made during iteration can show up.
        this.iterable = new Iterable<SatelliteInfo>() {
            public Iterator<SatelliteInfo> iterator() {
                return new SatelliteIterator(SatelliteSet.this.satelliteArray);
            }
        };

        for (int i = 0; i < this.satelliteArray.length; ++i) {
            this.satelliteArray[i] = new SatelliteInfo(i + 1);
        }

    }

    public int getMaxSatellites() {
        return 255;
    }

    public void setTimeToFirstFix(int timeToFirstFix) {
        this.timeToFirstFix = timeToFirstFix;
    }

    /**
     * Assumes both arrays have 255 entries, as the constructor creates. Values are copied into the
     * existing SatelliteInfo objects rather than sharing them.
     */
    public void copyFrom(SatelliteSet other) {
        this.timeToFirstFix = other.getTimeToFirstFix();

        for (int i = 0; i < this.satelliteArray.length; ++i) {
            this.satelliteArray[i].copyFrom(other.satelliteArray[i]);
        }

    }

    public Iterable<SatelliteInfo> getVisibleSatellites() {
        return this.iterable;
    }

    public int getTimeToFirstFix() {
        return this.timeToFirstFix;
    }

    public final class SatelliteIterator implements Iterator {
        public int index = 0;
        public SatelliteInfo[] satellites;

        public SatelliteIterator(SatelliteInfo[] satellites) {
            this.satellites = satellites;
        }

        /**
         * Scans ahead from index without advancing it, and next then repeats the same skip.
         */
        public boolean hasNext() {
            for (int i = this.index; i < this.satellites.length; ++i) {
                if (this.satellites[i].inView) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Skips entries that are not in view and throws NoSuchElementException once the array is
         * exhausted. For example, with only PRN 5 in view, the first call returns entry 4 and
         * leaves index at 5.
         */
        public SatelliteInfo next() {
            do {
                if (this.index >= this.satellites.length) {
                    throw new NoSuchElementException();
                }

                SatelliteInfo[] satelliteInfos = this.satellites;
                int current = this.index++;
                SatelliteInfo next = satelliteInfos[current];
                if (next.inView) {
                    return next;
                }
            } while (true);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
