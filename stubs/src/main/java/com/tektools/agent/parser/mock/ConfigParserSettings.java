// Stand-in for the host framework's parser settings: roll-up and aggregation of parsed values
// over time. The stand-in parsers hand on each record as it comes, which is what roll-up off and
// an aggregation period of 0 (the only values the module sets) ask for: the setters keep nothing.
package com.tektools.agent.parser.mock;

public class ConfigParserSettings {

    public void setIsRollupOn(boolean isRollupOn) {
    }

    public void setAggregationFreqInSecs(long aggregationFreqInSecs) {
    }
}
