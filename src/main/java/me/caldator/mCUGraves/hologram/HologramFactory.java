/*
 * Supplies a fresh, independent hologram each time the manager needs one.
 */
package me.caldator.mCUGraves.hologram;

public interface HologramFactory {
    Hologram create();
}
