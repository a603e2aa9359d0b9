// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.score.StaircaseFunction;

public class FunctionScoreQuery implements SearchQuery {

    /**
     * Only MULTIPLY is declared in this stub, whereas Confluence's BoostMode also offers other
     * ways to combine the function value with the query score.
     */
    public enum BoostMode {
        MULTIPLY
    }

    private final SearchQuery wrappedQuery;
    private final StaircaseFunction function;
    private final BoostMode boostMode;

    public FunctionScoreQuery(SearchQuery wrappedQuery, StaircaseFunction function, BoostMode boostMode) {
        this.wrappedQuery = wrappedQuery;
        this.function = function;
        this.boostMode = boostMode;
    }

    public SearchQuery getWrappedQuery() {
        return wrappedQuery;
    }
}
