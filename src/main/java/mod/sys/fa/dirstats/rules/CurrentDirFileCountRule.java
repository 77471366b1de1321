package mod.sys.fa.dirstats.rules;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.DirStatsInfo;

/**
 * Rule implementation for current directory file count rules.
 */
public class CurrentDirFileCountRule extends PrimitiveLongRule {

	/** 
	 * Constructor.
	 * 
	 * @param itsLow the lower bound of the rule
	 * @param itsHigh the upper bound of the rule
	 * @param isNegated whether the rule is negated
	 */
	public CurrentDirFileCountRule(long itsLow, long itsHigh, boolean isNegated) {
		super("CurrentDirFileCountRule", itsLow, itsHigh, isNegated);
	}
	
	
  /** 
   * Constructor.
   * 
   * @param itsLow the lower bound of the rule
   * @param itsHigh the upper bound of the rule
   */
  public CurrentDirFileCountRule(long itsLow, long itsHigh) {
    // The two-argument form always builds a rule that is not negated.
    this(itsLow, itsHigh, false);
  }
  
  
	
	/**
	 * Checks the record's value against the rule.
	 */
	public boolean isValid(Object theRecord) {
		boolean retVal = false;
 
		try {

 		  // A record that is not a DirStatsInfo fails here, and a null one fails on the getter
 		  // below; both end as false.
 		  DirStatsInfo dirStatsInfo = ( DirStatsInfo ) theRecord;
		  
		  // The count is boxed because the parent check takes an Object.
		  retVal = super.isValid(new Long(dirStatsInfo.getCurrentDirFileCount()));

		} catch (Exception e) {
			// Any failure counts as no match instead of reaching the caller.
			retVal = false;
		}	

		return retVal;
	 }

}
