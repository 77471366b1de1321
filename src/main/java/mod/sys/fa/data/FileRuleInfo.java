/*
 * Holds one file-matching rule: a limit type and count, size bounds in bytes, access, modify and
 * create age bounds in days, an optional path regex, and sets of file extensions and owners. One
 * constructor takes every value directly. The other parses a colon-separated rule string and
 * leaves each bound it cannot read at IGNORE_VALUE_LONG. Both constructors split the extension and
 * owner strings on "|" and store each piece lowercased, as both key and value, in types and
 * usersMap for lookup. Rules are equal and hash by ruleId alone. The new-rule and action-pending
 * flags and the condition identifier are only carried for callers.
 */
package mod.sys.fa.data;

import com.tektools.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *  A class built to encapsulate file rule information.
 */

public class FileRuleInfo {
    /**
     * These positions locate the five fixed leading fields of the colon-separated rule string. Any
     * optional fields start at position NUM_OF_MIN_REQUIRED_TOKENS.
     */
    private static final int	 RULE_ID_INDEX = 0;
    private static final int	 LIMIT_SIZE_INDEX = 1;
    private static final int	 LIMIT_TYPE_INDEX = 2;
    private static final int	 MIN_SIZE_IN_MB_INDEX = 3;
    private static final int	 MIN_AGE_IN_DAYS_ACCESS_TIME_INDEX = 4;
    private static final int	 NUM_OF_MIN_REQUIRED_TOKENS = 5;
    /**
     * Marks a size or age bound as unset. Both constructors and the getters use -1 for this.
     */
    public static final long	 IGNORE_VALUE_LONG = -1;
    public static final long     MAX_YEARS_IN_DAYS = (long)( 365 * 100 ); // This gives max number of days for 
                                                                          // numDaysModified or numDaysAccessed
    public static final int	 IGNORE_VALUE_INT = -1;
    /**
     * A token that contains this text anywhere carries the path regex, which is the text after it.
     */
    private static final String	 FILE_PATH_REGEX_INDICATOR = "ttfpregex=";
    /**
     * Once a token containing this text is seen, that token and every later token are treated as
     * owners.
     */
    private static final String	 OWNERS_INDICATOR = "owners=";
    // Instance members
    private String	         limitType;
    private String               filePathRegex;
    private int		         fileCount;
    private int		         ruleId;
    private long                 minSize;
    private long                 maxSize;
    private long                 minAgeAccessed;
    private long                 minAgeModified;
    private long                 maxAgeAccessed;
    private long                 maxAgeModified;
    private String               fileTypes; 
    private String		 fileOwners;
    private long                 minAgeCreated;
    private long                 maxAgeCreated;
    /**
     * Lowercased extension mapped to itself. The map is package-visible and replaceable through
     * setTypes.
     */
    Map 			 types;
    /**
     * Lowercased owner name mapped to itself, filled the same way as types.
     */
    Map 			 usersMap;
    private boolean              m_IsNewRule;
    private boolean              m_IsActionPending;
    private String		 m_condIdent = null;
    private Logger               m_Logger = Logger.getLogger( FileRuleInfo.class.getName() );

    /**
     * The parameters are not in field order: minAge is the minimum access age, and it comes before
     * minModAge and maxSize. Values are stored as given, with no IGNORE_VALUE_LONG substitution.
     */
    public FileRuleInfo( int ruleId, int fileCount, String limitType, 
	    		long minSize, long minAge,long minModAge, long maxSize,long maxAccessedAge 
	    		, long maxModifiedAge, String filePathRegex
	    		, String fileTypes, String fileOwners, 
			boolean isNewRule, boolean isActionPending, String condIdent, long minCreatedAge, long maxCreatedAge ) {
       
        
	types = new HashMap();
	usersMap = new HashMap();
	
	this.ruleId		= ruleId;
	this.fileCount          = fileCount;
	this.limitType          = limitType;
	this.minSize            = minSize;
	this.maxSize            = maxSize;
	this.minAgeAccessed	= minAge;
	this.maxAgeAccessed 	= maxAccessedAge;
	this.minAgeModified  	= minModAge;
	this.maxAgeModified 	= maxModifiedAge;
	this.filePathRegex	= filePathRegex;
	this.fileTypes		= fileTypes;
	this.fileOwners		= fileOwners;
	this.minAgeCreated	= minCreatedAge;
	this.maxAgeCreated	= maxCreatedAge;

	
	// Get the fileTypes.....
	
	
	if ( this.fileTypes != null) {
			    
	    // For example, "TXT|Log" gives the keys "txt" and "log". The fileTypes string itself keeps
	    // its original case.
	    int tokenCount = StringUtils.getNumberOfTokens( this.fileTypes,"|" );
	    if ( tokenCount > 0 ) {
		    
		    String[] fieldTypesArray = StringUtils.getFieldSetFromString( this.fileTypes, tokenCount, "|" );
		    for(int m=0;m<fieldTypesArray.length;m++) {
			this.types.put( fieldTypesArray[m].toLowerCase(), fieldTypesArray[m].toLowerCase() );
		    }
	    }
	}
	
	// Get the fileOwners
	
	
	if ( this.fileOwners != null) {
			    
	    int tokenCount = StringUtils.getNumberOfTokens( this.fileOwners,"|" );
	    if ( tokenCount > 0 ) {
		    
		    String[] usersArray = StringUtils.getFieldSetFromString( this.fileOwners, tokenCount, "|" );
		    for(int m=0;m<usersArray.length;m++) {
			String userName = usersArray[m].toLowerCase();
			this.usersMap.put( userName, userName );
		    }
	    }
	}

	m_IsNewRule = isNewRule;
	m_IsActionPending = isActionPending;
	m_condIdent = condIdent;
	
	// printObj writes at info level but only runs when debug is enabled, so the rule is dumped
	// only in debug runs.
	if(m_Logger.isDebugEnabled()){
	  printObj(this);
        }    
    
      } 

    /**
      * 
      *  RuleID:Limit:[byFilesSizesByteCount | byUniqueFiles]:[minSizeInMb]:100        
      *                              
      */
    
    public FileRuleInfo( String rule,boolean isNewRule,boolean isActionPending,String condIdent ) {
		    
	// java.util.StringTokenizer treats runs of ":" as one delimiter, so empty fields are not
	// counted. In "5::x" the count is 2.
	int tokenCount = new java.util.StringTokenizer( rule, ":" ).countTokens();

	types = new HashMap();
	usersMap = new HashMap();
	
	
	
	String[] fields = null;

	fields = StringUtils.getFieldSetFromString( rule, tokenCount, ":" );
	
	// If the split fails or the first field is not an integer, all parsing is skipped. The numeric
	// fields then stay at 0, not IGNORE_VALUE_LONG, and both maps stay empty.
	if ( fields != null && StringUtils.isInteger( fields[ RULE_ID_INDEX ] ) ) {
	    
	    this.ruleId         = Integer.parseInt( fields[ RULE_ID_INDEX ] );
	    
	    // A non-integer count field leaves fileCount at 0.
	    if( StringUtils.isInteger( fields[ LIMIT_SIZE_INDEX ] ) ) {
		this.fileCount = Integer.parseInt( fields[ LIMIT_SIZE_INDEX ] );
	    }
	    
	    this.limitType      = fields[ LIMIT_TYPE_INDEX ];
	    
	    this.minSize        = IGNORE_VALUE_LONG;
	    this.maxSize        = IGNORE_VALUE_LONG;
	    
	    this.minAgeAccessed = IGNORE_VALUE_LONG;
	    this.maxAgeAccessed = IGNORE_VALUE_LONG;
	    this.minAgeModified = IGNORE_VALUE_LONG;
	    this.maxAgeModified = IGNORE_VALUE_LONG;
	    // The string format has no field for creation age, so this constructor always leaves both
	    // creation bounds unset.
	    this.minAgeCreated = IGNORE_VALUE_LONG;
	    this.maxAgeCreated = IGNORE_VALUE_LONG;
	    
	    if( StringUtils.isInteger( fields[ MIN_SIZE_IN_MB_INDEX ] ) ) {
		// Megabytes are scaled by 1,048,576. For example, "10" gives minSize 10,485,760 and
		// maxSize Long.MAX_VALUE, while a negative value leaves both unset. Zero is kept as a real
		// lower bound of 0 bytes.
		long minSizeMB = Long.parseLong( fields[ MIN_SIZE_IN_MB_INDEX ] ) * 0x100000; // IEC bytes
		this.minSize = minSizeMB < 0 ? IGNORE_VALUE_LONG : minSizeMB;
		this.maxSize = minSizeMB < 0 ? IGNORE_VALUE_LONG : Long.MAX_VALUE;
	    }
	    
	    if( StringUtils.isInteger( fields[ MIN_AGE_IN_DAYS_ACCESS_TIME_INDEX ] ) ) {
		// For example, "30" gives minAgeAccessed 30 and maxAgeAccessed 36500, while "0" or any
		// negative value leaves both at -1. Unlike size, a zero age counts as unset.
		int minAgeDays = Integer.parseInt( fields[ MIN_AGE_IN_DAYS_ACCESS_TIME_INDEX ] );

		this.minAgeAccessed  = minAgeDays <= 0 ? IGNORE_VALUE_LONG : minAgeDays;
		this.maxAgeAccessed = minAgeDays  <= 0 ? IGNORE_VALUE_LONG : MAX_YEARS_IN_DAYS ; 
	    }
			
	    // The optional fields follow in a fixed order: an optional integer for modified age, then
	    // an optional regex token, then file types, and finally owners after the owners indicator.
	    // A rule with exactly five fields keeps fileTypes and fileOwners null and both maps empty.
	    if (tokenCount > NUM_OF_MIN_REQUIRED_TOKENS) {
		    
		    
		// If we are on this code block then we have some optional configration parameters...

		    int startIndex = NUM_OF_MIN_REQUIRED_TOKENS;

		    // The modified age is consumed only when it parses as an integer. Otherwise startIndex
		    // stays put and the same token is tried as the regex or a type.
		    if( StringUtils.isInteger( fields[startIndex] ) ) {
			
			int minAgeDays = Integer.parseInt( fields[ startIndex ] );
			this.minAgeModified  = minAgeDays <= 0 ? IGNORE_VALUE_LONG : minAgeDays;
			this.maxAgeModified = minAgeDays  <= 0 ? IGNORE_VALUE_LONG : MAX_YEARS_IN_DAYS ;
			startIndex++;
		    }
		    
		    // The startIndex bound check is needed because the modified-age field may have used up
		    // the last token. A regex that contains ":" is split across tokens, and its later
		    // pieces fall through to fileTypes.
		    if( startIndex < tokenCount &&
		    	fields[startIndex].indexOf( FILE_PATH_REGEX_INDICATOR ) != -1) {
			

			String tmpToken = fields[startIndex];

		    	filePathRegex = StringUtils.getStringBetweenStrings( tmpToken, FILE_PATH_REGEX_INDICATOR, null );
			startIndex++;
		    }
		    
		    boolean isFirstFileTypesToken  = true;
		    boolean isFirstFileOwnersToken = true;
		    boolean isOwnersStringSeen = false; 		    
		    // The tokens were split on ":", so consecutive type or owner tokens are joined back
		    // with ":". For example, "txt|log" followed by "owners=bob|amy" gives fileTypes
		    // "txt|log" and fileOwners "bob|amy".
		    for( int index = startIndex; index < tokenCount; index++ ) {
			
			String thisToken = fields[ index ];
			m_Logger.info( "Owner Token = " + thisToken );
			if (thisToken.indexOf( OWNERS_INDICATOR ) != -1) {
			        isOwnersStringSeen = true;
			        m_Logger.info( " isOwnersStringSeen = " + isOwnersStringSeen);
				thisToken = StringUtils.getStringBetweenStrings( thisToken, OWNERS_INDICATOR , null );
				m_Logger.info( "Owner Token after split = " + thisToken );
				
			}
			
			if (isOwnersStringSeen) {
			    
			    if( isFirstFileOwnersToken == true ) {
				
				this.fileOwners = thisToken;
				isFirstFileOwnersToken = false;
				
			    } else {
				
				this.fileOwners += ":" + thisToken;
				
			    }
			}  else {
			
			
			    if( isFirstFileTypesToken == true ) {

				this.fileTypes = thisToken;
				isFirstFileTypesToken = false;

			    } else {

				this.fileTypes += ":" + thisToken;

			    }
			}
		    }
		    
		    // tokenCount is reused here for the "|" count. It no longer refers to the colon
		    // fields, which are not touched again.
		    if (this.fileTypes != null) {
			    
			    tokenCount = StringUtils.getNumberOfTokens( this.fileTypes, "|" );
			    m_Logger.info( "Token count = " + tokenCount );
			    if ( tokenCount > 0 ) {
				    
				    String[] fieldTypesArray = StringUtils.getFieldSetFromString( this.fileTypes, tokenCount, "|" );
				    for(int m=0;m<fieldTypesArray.length;m++) {
					m_Logger.info( "Token " + fieldTypesArray[m].toLowerCase() + " added to map" );
					this.types.put( fieldTypesArray[m].toLowerCase(), fieldTypesArray[m].toLowerCase() );
				    }
			    }
			}
			
			// Get the fileOwners
			
			
			if (this.fileOwners != null) {
				    
				    tokenCount = StringUtils.getNumberOfTokens( this.fileOwners,"|" );
				    // For debugging
				    m_Logger.info( "Token count = " + tokenCount );
				    if ( tokenCount > 0) {
					    
					    String[] usersArray = StringUtils.getFieldSetFromString( this.fileOwners, tokenCount, "|" );
					    // For debugging
					    m_Logger.info( "Array Length = " + usersArray.length );
					    for ( int m=0;m<usersArray.length;m++ ) {
						String userName = usersArray[m].toLowerCase();
						m_Logger.info( "Token " + usersArray[m].toLowerCase() + " added to map" );
						this.usersMap.put( userName, userName );
					    }
				    }
			}				
		    }
	    }   // end if ( fields != null && StringUtils.isInteger( fields[ RULE_ID_INDEX ] ) ) 
	    
	    // The flags and condition identifier are stored even when parsing of the rule string was
	    // skipped.
	    m_IsNewRule = isNewRule;
	    m_IsActionPending = isActionPending;
	    m_condIdent = condIdent;
	
	    if(m_Logger.isDebugEnabled()){
	      printObj(this);
	    }    
 } // End FileRuleInfo constructor
    
    public int getFileCount() {

        return this.fileCount;
    }
    
    public void setFileCount( int fileCount ) {
        this.fileCount = fileCount;
    }
    
    public String getLimitType() {
        return this.limitType;
    }

    public void setLimitType( String limitType ) {
        this.limitType = limitType;
    }
    
    
  
    public long getMinAgeAccessed() {
        return this.minAgeAccessed;
    }

    public void setMinAgeAccessed( long minAgeAccessed ) {
        this.minAgeAccessed = minAgeAccessed;
    }

   
    public long getMaxAgeAccessed() {
        return this.maxAgeAccessed;
    }

    public void setMaxAgeAccessed( long maxAgeAccessed ) {
        this.maxAgeAccessed = maxAgeAccessed;
    }
   
    public long getMinAgeModified() {
        return this.minAgeModified;
    }

    public void setMinAgeModified( long minAgeModified ) {
        this.minAgeModified = minAgeModified;
    }
   
    public long getMaxAgeModified() {
        return this.maxAgeModified;
    }

    public void setMaxAgeModified( long maxAgeModified ) {
        this.maxAgeModified = maxAgeModified;
    }
   
	public long getMinAgeCreated() {
		return minAgeCreated;
	}
	
	public void setMinAgeCreated( long minAgeCreated ) {
		this.minAgeCreated = minAgeCreated;
	}
	
	public long getMaxAgeCreated() {
		return maxAgeCreated;
	}
	
	public void setMaxAgeCreated( long maxAgeCreated ) {
		this.maxAgeCreated = maxAgeCreated;
	}

	public long getMinSize() {
        return this.minSize;
    }

    public void setMinSize( long minSize ) {
        this.minSize = minSize;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize( long maxSize ) {
        this.maxSize = maxSize;
    }
    
    
    
   
    public int getRuleId() {
	return this.ruleId;
    }

    public void setRuleId( int ruleId ) {
        this.ruleId = ruleId;
    }

    public String getFileOwners() {
	return this.fileOwners;
    }

    /**
     * Only the string changes; usersMap is not rebuilt, so owner lookups keep the old set.
     */
    public void setFileOwners( String fileOwners) {
	this.fileOwners = fileOwners;
    }

    public String getFileTypes() {
	return this.fileTypes;
    }

    /**
     * Only the string changes; types is not rebuilt, so extension lookups keep the old set.
     */
    public void setFileTypes( String fileTypes) {
	this.fileTypes = fileTypes;
    }
    
   
    
    /**
     * Gives the rule's identity as text, which is ruleId, matching equals and hashCode.
     */
    public String getValue() {

        return this.ruleId + "";

    }

    /**
     * Equality looks only at ruleId, so two rules with the same id but different bounds count as
     * equal. The argument is cast without a type check.
     */
    @Override
    public boolean equals( Object o ) {
	
	FileRuleInfo ruleB = ( FileRuleInfo ) o;

        if ( ruleB.getRuleId() == this.ruleId ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
	return this.ruleId;
    }

    public String getFilePathRegex() {
		return this.filePathRegex;
	}
    
    /**
     *  Purpose: Get cond ID associated with rule condition
     * 
     * @return String     Conditional identifier
     */
    
    public String getCondIdent() {
        return m_condIdent;
    }
    
    public void setCondIdent( String condIdent ) {
	m_condIdent = condIdent;
    }
    
    public boolean isNewRule() {
        return m_IsNewRule;
    }
    
    public void setIsNewRule( boolean isNewRule ) {
	m_IsNewRule = isNewRule;
    }
    
    public boolean isActionPending() {
        return m_IsActionPending;
    }
    
    public void setIsActionPending( boolean isActionPending ) {
	m_IsActionPending = isActionPending;
    }
    
    public Map getTypes() {
    	return this.types;
    }

    public void setTypes( Map types ) {
	this.types = types;
    }
    
    public Map getUsersMap() {
	return this.usersMap;
    }
    

    public void setUsersMap( Map usersMap) {
	this.usersMap = usersMap;
    }
    
    /**
     * Logs the given rule, which need not be this one, as tag-like lines at info level. The map
     * values are then numbered from 1 in HashMap iteration order, which is not insertion order.
     */
    public void printObj( FileRuleInfo fRuleInfo ) {
    	
	m_Logger.info("<ruleID>" +  fRuleInfo.getRuleId() + "</ruleID>");
	m_Logger.info("<limitType>" +  fRuleInfo.getLimitType() + "<limitType>");
	m_Logger.info("<fileCount>" +  fRuleInfo.getFileCount() + "<fileCount>");
	m_Logger.info("<filePathRegEx>" +  fRuleInfo.getFilePathRegex() + "<filePathRegEx>");
	m_Logger.info("<minSize>" +  fRuleInfo.getMinSize() + "</minSize>");
	m_Logger.info("<maxSize>" +  fRuleInfo.getMaxSize() + "</maxSize>");
	m_Logger.info("<minAccessAge>" +  fRuleInfo.getMinAgeAccessed() + "</minAccessAge>");
	m_Logger.info("<maxAccessAge>" +  fRuleInfo.getMaxAgeAccessed() + "</maxAccessAge>");
	m_Logger.info("<minModifyAge>" +  fRuleInfo.getMinAgeModified() + "</minModifyAge>");
	m_Logger.info("<maxModifyAge>" +  fRuleInfo.getMaxAgeModified() + "</maxModifyAge>");
	m_Logger.info("<minCreateAge>" +  fRuleInfo.getMinAgeCreated() + "</minCreateAge>");
	m_Logger.info("<maxCreateAge>" +  fRuleInfo.getMaxAgeCreated() + "</maxCreateAge>");
	m_Logger.info("<fileTypes>" +  fRuleInfo.fileTypes + "<fileTypes>");
	m_Logger.info("<fileOwners>" +  fRuleInfo.fileOwners + "<fileOwners>");
	
	m_Logger.info("Owners Map");
	Map fUsers = fRuleInfo.getUsersMap();
	
	Set set = fUsers.keySet();
	Iterator iter = set.iterator();
	int i = 1;
	while (iter.hasNext()){
	    m_Logger.info("User -  " + i + " - "+ fUsers.get(iter.next()));
	    i++;
	}
	
	m_Logger.info("FileTypes Map");
	Map fTypes = fRuleInfo.getTypes();
	Set set1 = fTypes.keySet();
	Iterator iter1 = set1.iterator();
	int j = 1;
	while (iter1.hasNext()){
	    m_Logger.info("Type -  " + j + " - " + fTypes.get(iter1.next()));
	    j++;
	}
    
    }
} // End class FileRuleInfo
