package mod.sys.fa.dirstats.rules;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.DirStatsInfo;

/**
 * Rule implementation for nested directory most recently accessed rules. 
 */
public class NestedMostRecentlyAccessedRule extends PrimitiveLongRule {


	/** 
	 * Constructor.
	 * 
	 * @param itsLow the lower bound of the rule
	 * @param itsHigh the upper bound of the rule
	 * @param isNegated whether the rule is negated
	 */
	public NestedMostRecentlyAccessedRule(long itsLow, long itsHigh, boolean isNegated) {
		super("NestedMostRecentlyAccessedRule", itsLow, itsHigh, isNegated);
	}
	
	
  /** 
   * Constructor.
   * 
   * @param itsLow the lower bound of the rule
   * @param itsHigh the upper bound of the rule
   */
  public NestedMostRecentlyAccessedRule(long itsLow, long itsHigh) {
    // The two-argument form always builds a rule that is not negated.
    this(itsLow, itsHigh, false);
  }
  
  
	
	/**
	 * Checks the record's value against the rule; only records with
	 * nested files can match.
	 */
	public boolean isValid(Object theRecord) {
		boolean retVal = false;
 
		try {

 		  // A null or non-DirStatsInfo record throws here or below and ends as false.
 		  DirStatsInfo dirStatsInfo = ( DirStatsInfo ) theRecord;
		  
		  // With no nested files the time is never checked, so the result is false even for a
		  // negated rule.
		  if (dirStatsInfo.getNestedFileCount() > 0){
	
		  	retVal = super.isValid(new Long(dirStatsInfo.getNestedMostRecentlyAccessed()));
		  }

		} catch (Exception e) {
			// Any failure counts as no match instead of reaching the caller.
			retVal = false;
		}	

		return retVal;
	 }

}
