/*
 * Holds the latest NMEA-derived state of one satellite, identified by its PRN, with plain getters.
 */
package com.eldatec.aars.gnss;

public final class SatelliteInfo {

    public int prn;
    public float elevation;
    public float azimuth;
    public float snr;
    /**
     * In the parsing code, hasElevation and tracked are only ever set to true, while inView and
     * usedInFix are cleared each cycle.
     */
    public boolean hasElevation;
    public boolean tracked;
    public boolean inView;
    public boolean usedInFix;

    public SatelliteInfo(int prn) {
        this.prn = prn;
    }

    public float getAzimuth() {
        return this.azimuth;
    }

    /**
     * Copies every field except prn. SatelliteSet.copyFrom pairs entries by index, so the PRNs
     * already match.
     */
    public void copyFrom(SatelliteInfo info) {
        this.inView = info.inView;
        this.hasElevation = info.hasElevation;
        this.tracked = info.tracked;
        this.usedInFix = info.usedInFix;
        this.snr = info.snr;
        this.elevation = info.elevation;
        this.azimuth = info.azimuth;
    }

    public float getElevation() {
        return this.elevation;
    }

    public int getPrn() {
        return this.prn;
    }

    public float getSnr() {
        return this.snr;
    }

    public boolean isUsedInFix() {
        return this.usedInFix;
    }
}
