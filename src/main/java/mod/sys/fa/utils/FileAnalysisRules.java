package mod.sys.fa.utils;

import com.tektools.agent.rule.Rule;
import com.tektools.utils.TimeConversions;
import com.tektools.utils.os.OSUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mod.sys.fa.FARulesStore;
import mod.sys.fa.data.FileRuleInfo;
import mod.sys.fa.rule.FileAnalysisRulesEngine;
import mod.sys.fa.rule.FileCreateDate;
import mod.sys.fa.rule.FileLastAccessDate;
import mod.sys.fa.rule.FileModDate;
import mod.sys.fa.rule.FileOwner;
import mod.sys.fa.rule.FileSize;
import mod.sys.fa.rule.FileType;

import org.apache.log4j.Logger;

/**
 * The list of configured rules
 *
 */
public class FileAnalysisRules {
	
	private Logger m_Logger = Logger.getLogger(FileAnalysisRules.class.getName());
		
	//A list of configured rules
	private List m_ConfiguredRulesList = new ArrayList();
	
	
	/**
	 * Rules are read from FARulesStore only once, here. Later changes to the store are not seen by
	 * this instance.
	 */
	public FileAnalysisRules() {
		loadRules();
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter this object's rules.
	 */
	public List getConfiguredRules() {
		return m_ConfiguredRulesList;
	}
	
		
	private void loadRules() {
		
		List rulesList = null;
		
		rulesList = FARulesStore.getInstance().getFARules();
		
		//return if there are no FA rules
		if (rulesList == null) {
			// A null list from the store leaves the configured list empty rather than failing.
			return;
		}
		
		Iterator rulesIterator = rulesList.iterator();

		while (rulesIterator.hasNext()) {

			FileRuleInfo tmpFARuleInfo = (FileRuleInfo)(rulesIterator.next());
			
			if(tmpFARuleInfo != null) {
				
				//create a new rules engine for this rule
				int ruleId = tmpFARuleInfo.getRuleId();
				FileAnalysisRulesEngine re = new FileAnalysisRulesEngine(ruleId, tmpFARuleInfo.isNewRule(), tmpFARuleInfo.isActionPending(),tmpFARuleInfo.getCondIdent());
				//set the limit type and size
				re.setLimitSize(tmpFARuleInfo.getFileCount());
				re.setLimitType(tmpFARuleInfo.getLimitType());
				
				
				//the rule being added
				Rule rule = null;
				
				//Add FILE_SIZE rule
				long minSizeBytes = tmpFARuleInfo.getMinSize();
				long maxSizeBytes = tmpFARuleInfo.getMaxSize();
				
				// A negative min or max disables the size filter. Both bounds must be zero or
				// greater for it to apply.
				if ((minSizeBytes >= 0) && (maxSizeBytes >= 0)) {
					rule = new FileSize(minSizeBytes, maxSizeBytes);
					re.addRule(rule);
				}
				
				// Add LAST_ACCESS_DATE rule
				long minAgeAccessDays = tmpFARuleInfo.getMinAgeAccessed();
				long maxAgeAccessDays = tmpFARuleInfo.getMaxAgeAccessed();

				// A date window is built only when the max age is above zero, so a min age on its
				// own is ignored. Example with min 7 and max 30 days: files accessed between now
				// minus 30 days and now minus 7 days match. Without a min age, the ceiling stays
				// at Long.MAX_VALUE.
				if (maxAgeAccessDays > 0) {

					Calendar calAccess = Calendar.getInstance();
					Date curDateAccess = calAccess.getTime();		
					
					long maxDateAccess = Long.MAX_VALUE;
					//if we're lower-bound searching dates then we need to set this ceiling value
					if (minAgeAccessDays > 0) {
						calAccess.add(Calendar.DAY_OF_MONTH, 0 - (int)minAgeAccessDays);
						maxDateAccess = calAccess.getTime().getTime();

					}
					
					// The calendar must be reset to now, because the min-age step already moved it
					// back. Without the reset, the max age would be counted from the ceiling
					// instead of from now.
					calAccess.setTime(curDateAccess);
					calAccess.add(Calendar.DAY_OF_MONTH, 0 - (int)maxAgeAccessDays);
					long minDateAccess = calAccess.getTime().getTime();
						
					rule = new FileLastAccessDate(minDateAccess, maxDateAccess);
					re.addRule(rule);
				}				


				// Add LAST_MOD_DATE rule
				long minAgeModifiedDays = tmpFARuleInfo.getMinAgeModified();
				long maxAgeModifiedDays = tmpFARuleInfo.getMaxAgeModified();

				if (maxAgeModifiedDays > 0) {
					
					Calendar calModified = Calendar.getInstance();
					Date curDateModified = calModified.getTime();		
											
					long maxDateModified = Long.MAX_VALUE;
					
					//if we're lower-bound searching dates then we need to set this ceiling value
					if (minAgeModifiedDays > 0) {
						calModified.add(Calendar.DAY_OF_MONTH, 0 - (int)minAgeModifiedDays);
						maxDateModified = calModified.getTime().getTime();
					}
					
					calModified.setTime(curDateModified);
					calModified.add(Calendar.DAY_OF_MONTH, 0 - (int)maxAgeModifiedDays);
					long minDateModified = calModified.getTime().getTime();
						
					rule = new FileModDate(minDateModified, maxDateModified);
					re.addRule(rule);
				}				


				// Windows specific create date
				if (OSUtils.isOSType("win")) {
					// Add FILE_CREATE_DATE rule
					long minAgeCreatedDays = tmpFARuleInfo.getMinAgeCreated();
					long maxAgeCreatedDays = tmpFARuleInfo.getMaxAgeCreated();

					if (maxAgeCreatedDays > 0) {

						Calendar calCreated = Calendar.getInstance();
						Date curDateCreated = calCreated.getTime();


						long maxCreateTime = Long.MAX_VALUE;

						//if we're lower-bound searching dates then we need to set this ceiling value
						if (minAgeCreatedDays > 0) {
							calCreated.add(Calendar.DAY_OF_MONTH, 0 - (int)minAgeCreatedDays);
							maxCreateTime = calCreated.getTime().getTime();
						}				

						calCreated.setTime(curDateCreated);
						calCreated.add(Calendar.DAY_OF_MONTH, 0 - (int)maxAgeCreatedDays);

						// Unlike the access and modify floors, the create floor is moved to the
						// start of its day, so the whole oldest day is included.
						long minCreateTime = TimeConversions.getStartOfDayInMs(calCreated.getTimeInMillis());

						rule = new FileCreateDate(minCreateTime, maxCreateTime);
						re.addRule(rule);
					}	
				
				} // End "if the OS is win" check
					
				String filePathRegex = tmpFARuleInfo.getFilePathRegex();
				
				if (filePathRegex != null) {
					re.setFilePathPattern(filePathRegex);
				}				
				
				Map types = tmpFARuleInfo.getTypes();
				
				//Add FILE_TYPE rule
				if (!types.isEmpty()) {
					rule = new FileType(types);
					re.addRule(rule);
					
				}
				
				//Add FILE_OWNER rule
				Map usersMap = tmpFARuleInfo.getUsersMap();
				if (!usersMap.isEmpty()) {
					rule = new FileOwner(usersMap);
					re.addRule(rule);	
				}
								
				// One engine per non-null rule, kept in the store's order.
				m_ConfiguredRulesList.add(re);
			}
		}
	}
}
