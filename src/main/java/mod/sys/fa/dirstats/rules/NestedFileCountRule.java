package mod.sys.fa.dirstats.rules;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.DirStatsInfo;

/**
 * Rule implementation for nested file count rules.
 */
public class NestedFileCountRule extends PrimitiveLongRule {

	/** 
	 * Constructor.
	 * 
	 * @param itsLow the lower bound of the rule
	 * @param itsHigh the upper bound of the rule
	 * @param isNegated whether the rule is negated
	 */
	public NestedFileCountRule(long itsLow, long itsHigh, boolean isNegated) {
		super("NestedFileCountRule", itsLow, itsHigh, isNegated);
	}
	
	
  /** 
   * Constructor.
   * 
   * @param itsLow the lower bound of the rule
   * @param itsHigh the upper bound of the rule
   */
  public NestedFileCountRule(long itsLow, long itsHigh) {
    // The two-argument form always builds a rule that is not negated.
    this(itsLow, itsHigh, false);
  }

  
	
	/**
	 * Checks the record's value against the rule.
	 */
	public boolean isValid(Object theRecord) {
		boolean retVal = false;
 
		try {

 		  // A null or non-DirStatsInfo record throws here or below and ends as false.
 		  DirStatsInfo dirStatsInfo = ( DirStatsInfo ) theRecord;
		  
		  // The count is boxed because the parent check takes an Object.
		  retVal = super.isValid(new Long(dirStatsInfo.getNestedFileCount()));

		} catch (Exception e) {
			// Any failure counts as no match instead of reaching the caller.
			retVal = false;
		}	

		return retVal;
	 }

}
