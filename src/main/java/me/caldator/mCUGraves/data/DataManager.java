/*
 * Declares storage for graves keyed by LocationKey, per-player claim counts, per-player settings
 * and one global last-cost-reset timestamp. YamlDataManager keeps these in YAML files, and its
 * getters return fallback values until load has run.
 */
package me.caldator.mCUGraves.data;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.caldator.mCUGraves.model.Grave;
import me.caldator.mCUGraves.util.LocationKey;

public interface DataManager {
    void load();

    void save();

    void saveGraves(Map<LocationKey, Grave> graves);

    void saveClaims(Map<UUID, Integer> claims);

    Optional<Grave> getGrave(LocationKey key);

    List<Grave> getGraves(UUID owner);

    Map<LocationKey, Grave> getAllGraves();

    int getClaims(UUID uuid);

    void setClaims(UUID uuid, int claims);

    boolean isGravesEnabled(UUID uuid);

    void setGravesEnabled(UUID uuid, boolean enabled);

    boolean hasGravesSetting(UUID uuid);

    String getClaimEffect(UUID uuid);

    void setClaimEffect(UUID uuid, String effectName);

    long getLastCostReset();

    void setLastCostReset(long epochMillis);

    void removeGrave(LocationKey key);
}
