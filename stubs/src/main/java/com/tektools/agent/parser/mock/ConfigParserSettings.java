// Stand-in for the host framework's parser settings: roll-up and aggregation of parsed values
// over time. The stand-in parsers hand on each record as it comes, which is what roll-up off and
// an aggregation period of 0 ask for.
package com.tektools.agent.parser.mock;

public class ConfigParserSettings {

    private boolean m_IsRollupOn = false;

    private long m_AggregationFreqInSecs = 0L;

    public void setIsRollupOn(boolean isRollupOn) {
        m_IsRollupOn = isRollupOn;
    }

    public void setAggregationFreqInSecs(long aggregationFreqInSecs) {
        m_AggregationFreqInSecs = aggregationFreqInSecs;
    }
}
