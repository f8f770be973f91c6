package me.caldator.mCUGraves.util;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Utility class for calculating dynamic grave-claim costs.
 *
 * <p>Formula: {@code cost = base-cost × multiplier ^ successfulClaims}
 *
 * <p>The result is optionally capped at {@code cost-limit.max-amount} when
 * {@code cost-limit.enabled} is {@code true} in the given configuration.</p>
 */
public final class CostUtil {

    private CostUtil() {}

    /**
     * Calculates the grave-claim cost for the given player's successful-claim count.
     *
     * @param config          the cost configuration
     * @param successfulClaims number of successful claims the player has made
     * @return the calculated cost (never negative)
     */
    public static double calculate(FileConfiguration config, int successfulClaims) {
        double baseCost   = config.getDouble("base-cost",  1000.0);
        double multiplier = config.getDouble("multiplier", 1.5);

        // With the default values, two claims give 1000 × 1.5² = 2250.
        double cost = baseCost * Math.pow(multiplier, successfulClaims);
        // This floor runs before the cap, so a configured maximum is applied to an already
        // non-negative cost.
        cost = Math.max(0.0, cost);

        if (config.getBoolean("cost-limit.enabled", false)) {
            // With the defaults the cap first applies at eight claims: 1000 × 1.5⁸ ≈ 25629 becomes
            // 20000, while seven claims (≈ 17086) pass through unchanged.
            double max = config.getDouble("cost-limit.max-amount", 20000.0);
            cost = Math.min(cost, max);
        }

        return cost;
    }

    /**
     * Formats a cost value for display (e.g. {@code "1010.00"}).
     *
     * @param cost the raw cost value
     * @return formatted string with two decimal places
     */
    public static String format(double cost) {
        // String.format uses the default locale, so the decimal separator may be a comma instead
        // of a dot.
        return String.format("%.2f", cost);
    }
}
