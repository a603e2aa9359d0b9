// Stand-in for Confluence's boosts of recently modified content: a boost for each age milestone.
package com.atlassian.confluence.search.v2.query;

import java.time.Duration;
import java.util.List;

public class BoostByDateMilestoneRules {

    private final long milestone;
    private final double boost;

    private BoostByDateMilestoneRules(Duration age, double boost) {
        this.milestone = System.currentTimeMillis() - age.toMillis();
        this.boost = boost;
    }

    /**
     * Milestones are points in time (epoch milliseconds): content modified after one gets its boost.
     */
    public static List<BoostByDateMilestoneRules> get() {
        return List.of(new BoostByDateMilestoneRules(Duration.ofDays(7), 1.5),
                new BoostByDateMilestoneRules(Duration.ofDays(30), 1.3),
                new BoostByDateMilestoneRules(Duration.ofDays(365), 1.1));
    }

    public long getMilestone() {
        return milestone;
    }

    public double getBoost() {
        return boost;
    }
}
