/*
 * Checks the cost formula on a bare config, with no server running.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.caldator.mCUGraves.util.CostUtil;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CostRulesTest {

    @Test
    void costIsBaseTimesMultiplierToTheClaimsCappedOnlyWhenLimitEnabled() {
        YamlConfiguration config = new YamlConfiguration();
        config.set("base-cost", 100.0);
        config.set("multiplier", 2.0);
        config.set("cost-limit.max-amount", 500.0);
        // 100 × 2⁰ = 100 and 100 × 2³ = 800; max-amount is ignored while the limit is off.
        assertEquals(100.0, CostUtil.calculate(config, 0));
        assertEquals(800.0, CostUtil.calculate(config, 3));

        config.set("cost-limit.enabled", true);
        assertEquals(400.0, CostUtil.calculate(config, 2));
        // Once the limit is on, 400 stays under the 500 cap, while 800 is cut down to 500.
        assertEquals(500.0, CostUtil.calculate(config, 3));
    }
}
