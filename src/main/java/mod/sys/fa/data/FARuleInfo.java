package mod.sys.fa.data;

/**
 *  The DTO to carry FA Rule related information
 *
 */
public class FARuleInfo
{
	/**
	 * Plain holder with no validation; the constructor and setters store the values as given,
	 * nulls included.
	 */
	private String m_Rule = null;
	private boolean m_IsNewRule = false;
	private boolean m_IsActionPending = false;
	//condition identifier of the rule
	private String m_condIdent = null;
	
	/**
	 * Constructor to pass all the parameters required for constructing the 
	 * DTO 
	 * @param rule
	 * @param isNewRule
	 * @param isActionPending
	 * @param condIdent
	 */
	public FARuleInfo(String rule, boolean isNewRule, boolean isActionPending, String condIdent)
	{
		m_Rule=rule;
		m_IsNewRule=isNewRule;
		m_IsActionPending=isActionPending;
		m_condIdent=condIdent;
	}//ctor(String, boolean, boolean, String)
	
	//////////////////////
	// GETTERS AND SETTERS
	//////////////////////
	public String getCondIdent()
	{
		return m_condIdent;
	}//end getCondIdent
	public void setCondIdent(String condIdent)
	{
		this.m_condIdent = condIdent;
	}//end setCondIdent
	public String getRule() 
	{
		return m_Rule;
	}
	public void setRule(String rule) 
	{
		this.m_Rule = rule;
	}
	/**
	 * The getter uses the is-prefix while the setter is setIsNewRule, so JavaBeans introspection
	 * sees them as two different properties.
	 */
	public boolean isNewRule() 
	{
		return m_IsNewRule;
	}
	public void setIsNewRule(boolean isNewRule) 
	{
		this.m_IsNewRule = isNewRule;
	}
	public boolean isActionPending() 
	{
		return m_IsActionPending;
	}
	public void setIsActionPending(boolean isActionPending) 
	{
		this.m_IsActionPending = isActionPending;
	}
}
