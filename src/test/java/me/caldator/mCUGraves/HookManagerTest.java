package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import me.caldator.mCUGraves.protection.HookManager;
import me.caldator.mCUGraves.protection.ProtectionHook;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class HookManagerTest {

    static ProtectionHook hook(boolean enabled, Boolean verdict) {
        return new ProtectionHook() {
            public String getName() {
                return "Test";
            }

            public boolean isEnabled() {
                return enabled;
            }

            public Boolean canBuild(Player player, Location location) {
                return verdict;
            }
        };
    }

    static Boolean verdict(ProtectionHook... hooks) {
        HookManager manager = new HookManager();
        for (ProtectionHook hook : hooks) {
            manager.register(hook);
        }
        return manager.canBuild(null, null);
    }

    @Test
    void anyFalseVetoesTrueNeedsOneVerdictOnlyNullsGiveNull() {
        assertEquals(false, verdict(hook(true, true), hook(true, null), hook(true, false)));
        assertEquals(false, verdict(hook(true, false), hook(true, true)));
        assertEquals(true, verdict(hook(true, null), hook(true, true)));
        assertNull(verdict(hook(true, null), hook(true, null)));
        assertNull(verdict());
    }

    @Test
    void disabledHookIsNotRegistered() {
        HookManager manager = new HookManager();
        manager.register(hook(false, false));
        assertFalse(manager.isEnabled());
        assertNull(manager.canBuild(null, null));
        assertEquals(true, verdict(hook(false, false), hook(true, true)));
    }
}
