package mod.sys.fa.dirstats.data;

import java.util.ArrayList;
import java.util.List;

import mod.sys.fa.data.FARuleInfo;

/**
 * Storage class for holding the directory statistics rules.  Implemented as
 * a singleton that contains a List of rules.
 */
public class DirStatsRulesStore {

	  /**
	   * The single instance is built when the class loads, so getInstance never returns null and
	   * needs no locking of its own.
	   */
	  private static DirStatsRulesStore m_Ref = null;
	  private List m_DirStatsRules = null;
	  
	  static {
		  m_Ref = new DirStatsRulesStore();
	  }
	  

	  /**
	   * Creates a new <code>DirStatsRulesStore</code> instance.
	   */
	  private DirStatsRulesStore() {
		  m_DirStatsRules = new ArrayList();
	  }
	  
	  
	  /**
	   * Retrieves the <code>DirStatsRulesStore</code> instance.
	   * 
	   * @return the <code>DirStatsRulesStore</code> instance
	   */
	  public static DirStatsRulesStore getInstance() { 
		return m_Ref;
	  }



	  /**
	   * Cloning is forbidden. 
	   * 
	   */  
	  public Object clone() throws CloneNotSupportedException { 
	    // Always throws, so no second store can be made by cloning the singleton.
	    throw new CloneNotSupportedException(); 
	  }	  
	  

	  /**
	   * Add a rule to the list.
	   *
	   * @param rule the new rule.
	   * @param isNewRule specify if the rule is a new rule or a reinit.
	   * @param isActionPending specify if there is an action pending for the rule
	   * 
	   */
	  public synchronized void add(String rule, boolean isNewRule, boolean isActionPending, String condIdent) {
		  if (rule != null) {
		  	// A null rule is dropped silently; a repeated rule is kept as a separate entry.
		  	m_DirStatsRules.add(new FARuleInfo(rule, isNewRule, isActionPending, condIdent));
		  }
	  }
	  
	  /**
	   * Returns true if the rule list is empty.
	   * 
	   * @return true if the m_DirStatsRules list is empty.
	   */
	  public synchronized boolean IsEmpty() {
	  	return m_DirStatsRules.isEmpty();
	  }
	  
	  
	  /**
	   * Clears the rule list.
	   *
	   */
	  public synchronized void refresh() {
	    m_DirStatsRules.clear();
	  }


	  /**
	   * Retrieves all of the rules.
	   *
	   * @return the list of m_DirStatsRules.
	   */
	  public List getDirStatsRules() {
	    // Returns the live list, not a copy, and without synchronization, so callers must not
	    // iterate it while add or refresh may run.
	    return m_DirStatsRules;
	  }

}
