// Stand-in for Confluence's step score function: holds its source and steps.
package com.atlassian.confluence.search.v2.score;

import java.util.Map;

public class StaircaseFunction {

    private final LongFieldValueSource source;
    private final Map<Number, Number> steps;

    public StaircaseFunction(LongFieldValueSource source, Map<Number, Number> steps) {
        this.source = source;
        this.steps = steps;
    }
}
