/*
 * Builds the list of directory statistics rule engines once, at construction, from the rule
 * strings held by DirStatsRulesStore. Each stored FARuleInfo string is split on colons into
 * positional fields, and there must be at least fifteen of them. A numeric first field yields one
 * DirStatsRulesEngine. The engine carries the rule ID, the FARuleInfo flags, the limit size and
 * type, any optional threshold rules and a directory path pattern. getConfiguredRules hands that
 * list to callers. Strings that fail the shape checks are dropped with no log line.
 */
package mod.sys.fa.dirstats;

import com.tektools.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import mod.sys.fa.data.FARuleInfo;
import mod.sys.fa.dirstats.data.DirStatsRulesStore;
import mod.sys.fa.dirstats.rules.CurrentDirFileCountRule;
import mod.sys.fa.dirstats.rules.CurrentDirFilesPercentOfParentSizeRule;
import mod.sys.fa.dirstats.rules.CurrentDirMostRecentlyAccessedRule;
import mod.sys.fa.dirstats.rules.CurrentDirMostRecentlyModifiedRule;
import mod.sys.fa.dirstats.rules.CurrentDirTotalFileSizeInBytesRule;
import mod.sys.fa.dirstats.rules.NestedDirCountRule;
import mod.sys.fa.dirstats.rules.NestedFileCountRule;
import mod.sys.fa.dirstats.rules.NestedFilesPercentOfParentSizeRule;
import mod.sys.fa.dirstats.rules.NestedMostRecentlyAccessedRule;
import mod.sys.fa.dirstats.rules.NestedMostRecentlyModifiedRule;
import mod.sys.fa.dirstats.rules.NestedTotalFileSizeInBytesRule;

import org.apache.log4j.Logger;

public class DirStatsRules {
	
	private static final String CLASS_NAME_PREFIX    = "DirStatsRules: ";
	private static final String RULE_FIELDS_DELIMITER = ":";
	/**
	 * Positions of the fields in a split rule string: in "7:100:...", field 0 is the rule ID 7 and
	 * field 1 is the limit size 100.
	 */
	private static final int RULE_ID_INDEX = 0;
	private static final int LIMIT_SIZE_INDEX = 1;
	private static final int LIMIT_TYPE_INDEX = 2;
	private static final int NESTED_DIR_COUNT_INDEX = 3;
	private static final int NESTED_FILE_COUNT_INDEX = 4;
	private static final int NESTED_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX = 5;
	private static final int NESTED_MOST_RECENTLY_ACCESSED_INDEX = 6;
	private static final int NESTED_MOST_RECENTLY_MODIFIED_INDEX = 7;
	private static final int NESTED_FILES_PERCENT_OF_PARENT_SIZE_INDEX = 8;
	private static final int CURRENT_DIR_FILE_COUNT_INDEX = 9;
	private static final int CURRENT_DIR_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX = 10;
	private static final int CURRENT_DIR_MOST_RECENTLY_ACCESSED_INDEX = 11;
	private static final int CURRENT_DIR_MOST_RECENTLY_MODIFIED_INDEX = 12;
	private static final int CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE_INDEX = 13;
	private static final int DIR_PATH_REGEX_INDEX = 14;
	/**
	 * Minimum field count a rule string must reach; fields past index 14 are read by nothing.
	 */
	private static final int MAX_NUM_INDICES = 15;
	
	private Logger m_Logger = null;
	/**
	 * Engines built by loadRules, in the order the store returns the rule strings; filled only in
	 * the constructor.
	 */
	private List m_ConfiguredRulesList = null;
	
	public DirStatsRules() {
		this.m_Logger = Logger.getLogger(DirStatsRules.class.getName());
		this.m_ConfiguredRulesList = new ArrayList();
		// Runs after the list is created, since loadRules appends to it.
		loadRules();
	}
	
	/**
	 * Returns the field itself, so a caller's changes to the list show here as well.
	 */
	public List getConfiguredRules() {
		return this.m_ConfiguredRulesList;
	}
	
	/**
	 * Appends one engine per valid rule string; a null list from the store leaves the configured
	 * list empty.
	 */
	private void loadRules() {
		List rulesList = null;
		
		rulesList = DirStatsRulesStore.getInstance().getDirStatsRules();
		if(rulesList != null) {
			FARuleInfo tmpFARuleInfo = null;
			DirStatsRulesEngine tmpDirStatsRE = null;
			String ruleString = null;
			String[] fields = null;
			
			// Working values shared across loop passes; each branch assigns its values before
			// using them, so nothing from an earlier rule string carries over.
			long minDirCount = 0;
			long minFileCount = 0;
			long minTotalFileSizeInMB = 0;
			long minTotalFileSizeInBytes = 0;
			int minAgeDays = 0;
			long minDate = 0;
			long maxDate = 0;
			Date curDate = null;
			Calendar cal = null;
			double minPercentOfParentSize = 0;
			long minCurrentDirFileCount = 0;
			long minCurrentDirTotalFileSizeInMB = 0;
			long minCurrentDirTotalFileSizeInBytes = 0;
			double minCurrentDirFilesPercentOfParentSize = 0;
			
			Iterator rulesIterator = rulesList.iterator();
			while(rulesIterator.hasNext()) {
				tmpFARuleInfo = (FARuleInfo)rulesIterator.next();
				ruleString = tmpFARuleInfo.getRule();
				
				// Empty fields are kept, so adjacent colons leave an optional criterion empty.
				fields = ruleString.split(RULE_FIELDS_DELIMITER, -1);
				// Shorter strings are skipped without logging, so "7:100" with two fields adds no
				// engine.
				if(fields != null && fields.length >= MAX_NUM_INDICES) {
					// A non-integer rule ID drops the whole string, and none of its criteria are
					// read.
					if(StringUtils.isInteger(fields[RULE_ID_INDEX])) {
						this.m_Logger.info(CLASS_NAME_PREFIX+"Setting rule ID -> "+Integer.parseInt(fields[RULE_ID_INDEX]));
						// Apart from the ID, the engine takes its new-rule, action-pending and
						// getCondIdent values from the FARuleInfo, not from the string.
						tmpDirStatsRE = new DirStatsRulesEngine(Integer.parseInt(fields[RULE_ID_INDEX]), tmpFARuleInfo.isNewRule(), tmpFARuleInfo.isActionPending(), tmpFARuleInfo.getCondIdent());
						// A non-integer limit size leaves the engine's limit size unset, while the
						// limit type below is passed as it stands, even when empty.
						if(StringUtils.isInteger(fields[LIMIT_SIZE_INDEX])) {
							this.m_Logger.info(CLASS_NAME_PREFIX+"Setting limit size -> "+fields[LIMIT_SIZE_INDEX]);
							tmpDirStatsRE.setLimitSize(Integer.parseInt(fields[LIMIT_SIZE_INDEX]));
						}
						this.m_Logger.info(CLASS_NAME_PREFIX+"Setting limit type -> "+fields[LIMIT_TYPE_INDEX]);
						tmpDirStatsRE.setLimitType(fields[LIMIT_TYPE_INDEX]);
						
						// Each criterion is optional. A field that is not an integer (a plain
						// decimal for the percents), or is negative, adds no rule. Each rule has
						// an open upper bound of Long.MAX_VALUE.
						if(StringUtils.isInteger(fields[NESTED_DIR_COUNT_INDEX])) {
							minDirCount = Long.parseLong(fields[NESTED_DIR_COUNT_INDEX]);
							// Zero still adds a rule, with a lower bound of 0.
							if(minDirCount >= 0) {
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedDirCountRule with -> "+minDirCount);
								tmpDirStatsRE.addRule(new NestedDirCountRule(minDirCount, Long.MAX_VALUE));
							}
						}
						
						if(StringUtils.isInteger(fields[NESTED_FILE_COUNT_INDEX])) {
							minFileCount = Long.parseLong(fields[NESTED_FILE_COUNT_INDEX]);
							if(minFileCount >= 0) {
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedFileCountRule with -> "+minFileCount);
								tmpDirStatsRE.addRule(new NestedFileCountRule(minFileCount, Long.MAX_VALUE));
							}
						}
						
						if(StringUtils.isInteger(fields[NESTED_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX])) {
							minTotalFileSizeInMB = Long.parseLong(fields[NESTED_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX]);
							if(minTotalFileSizeInMB >= 0) {
								// Example: 5 megabytes gives 5 * 1024 * 1024 = 5242880 bytes as
								// the lower bound.
								minTotalFileSizeInBytes = minTotalFileSizeInMB * 1024 * 1024; //Converting the megabytes to bytes
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedTotalFileSizeInBytesRule with -> "+minTotalFileSizeInBytes);
								tmpDirStatsRE.addRule(new NestedTotalFileSizeInBytesRule(minTotalFileSizeInBytes, Long.MAX_VALUE));
							}
						}
						
						if(StringUtils.isInteger(fields[NESTED_MOST_RECENTLY_ACCESSED_INDEX])) {
							// The field is an age in days, turned into a window of epoch
							// milliseconds.
							minAgeDays = Integer.parseInt(fields[NESTED_MOST_RECENTLY_ACCESSED_INDEX]);
							if(minAgeDays >= 0) {
								// A new Calendar at the current time for each criterion keeps this
								// window apart from the ones built before it.
								cal = Calendar.getInstance();
								curDate = cal.getTime();
								cal.add(Calendar.DATE, -minAgeDays);
								maxDate = cal.getTimeInMillis();
								// Going back to the saved current time before subtracting years
								// puts minDate 100 years before now, not 100 years before maxDate.
								cal.setTime(curDate);
								cal.add(Calendar.YEAR, -100);
								minDate = cal.getTimeInMillis();
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedMostRecentlyAccessedRule with maxDate -> "+maxDate);
								// Example: 30 days gives a window from 100 years ago up to 30 days
								// ago.
								tmpDirStatsRE.addRule(new NestedMostRecentlyAccessedRule(minDate, maxDate));
							}
						}
						
						if(StringUtils.isInteger(fields[NESTED_MOST_RECENTLY_MODIFIED_INDEX])) {
							// Builds the same kind of window as the access rule above, here for
							// modification times.
							minAgeDays = Integer.parseInt(fields[NESTED_MOST_RECENTLY_MODIFIED_INDEX]);
							if(minAgeDays >= 0) {
								cal = Calendar.getInstance();
								curDate = cal.getTime();
								cal.add(Calendar.DATE, -minAgeDays);
								maxDate = cal.getTimeInMillis();
								cal.setTime(curDate);
								cal.add(Calendar.YEAR, -100);
								minDate = cal.getTimeInMillis();
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedMostRecentlyModifiedRule with maxDate -> "+maxDate);
								tmpDirStatsRE.addRule(new NestedMostRecentlyModifiedRule(minDate, maxDate));
							}
						}
						
						// Percents use a decimal pattern instead of the integer check: "12" and
						// "12.5" pass, while "-1", ".5" and "5." add no rule.
						if(fields[NESTED_FILES_PERCENT_OF_PARENT_SIZE_INDEX].matches("\\d+(\\.\\d+)?")) {
							minPercentOfParentSize = Double.parseDouble(fields[NESTED_FILES_PERCENT_OF_PARENT_SIZE_INDEX]);
							if(minPercentOfParentSize >= 0) {
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating NestedFilesPercentOfParentSizeRule with -> "+minPercentOfParentSize);
								// The open upper bound is Double.MAX_VALUE, matching this rule's
								// double bounds.
								tmpDirStatsRE.addRule(new NestedFilesPercentOfParentSizeRule(minPercentOfParentSize, Double.MAX_VALUE));
							}
						}
						
						// The current-directory criteria below use the same parsing and bounds as
						// the nested ones above.
						if(StringUtils.isInteger(fields[CURRENT_DIR_FILE_COUNT_INDEX])) {
							minCurrentDirFileCount = Long.parseLong(fields[CURRENT_DIR_FILE_COUNT_INDEX]);
							if(minCurrentDirFileCount >= 0) {
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating CurrentDirFileCountRule with -> "+minCurrentDirFileCount);
								tmpDirStatsRE.addRule(new CurrentDirFileCountRule(minCurrentDirFileCount, Long.MAX_VALUE));
							}
						}
						
						if(StringUtils.isInteger(fields[CURRENT_DIR_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX])) {
							minCurrentDirTotalFileSizeInMB = Long.parseLong(fields[CURRENT_DIR_TOTAL_FILE_SIZE_IN_MEGABYTES_INDEX]);
							if(minCurrentDirTotalFileSizeInMB >= 0) {
								// Same megabyte to byte conversion as the nested total size, so 2
								// gives 2097152 bytes.
								minCurrentDirTotalFileSizeInBytes = minCurrentDirTotalFileSizeInMB * 1024 * 1024; //Converting the megabytes to bytes
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating CurrentDirTotalFileSizeInBytesRule with -> "+minCurrentDirTotalFileSizeInBytes);
								tmpDirStatsRE.addRule(new CurrentDirTotalFileSizeInBytesRule(minCurrentDirTotalFileSizeInBytes, Long.MAX_VALUE));
							}
						}
						
						if(StringUtils.isInteger(fields[CURRENT_DIR_MOST_RECENTLY_ACCESSED_INDEX])) {
							// Same window as before: 7 days spans from 100 years ago up to 7 days
							// ago.
							minAgeDays = Integer.parseInt(fields[CURRENT_DIR_MOST_RECENTLY_ACCESSED_INDEX]);
							if(minAgeDays >= 0) {
								cal = Calendar.getInstance();
								curDate = cal.getTime();
								cal.add(Calendar.DATE, -minAgeDays);
								maxDate = cal.getTimeInMillis();
								cal.setTime(curDate);
								cal.add(Calendar.YEAR, -100);
								minDate = cal.getTimeInMillis();
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating CurrentDirMostRecentlyAccessedRule with maxDate -> "+maxDate);
								tmpDirStatsRE.addRule(new CurrentDirMostRecentlyAccessedRule(minDate, maxDate));
							}
						}
						
						if(StringUtils.isInteger(fields[CURRENT_DIR_MOST_RECENTLY_MODIFIED_INDEX])) {
							// Same window build again, for the current directory's modification
							// times.
							minAgeDays = Integer.parseInt(fields[CURRENT_DIR_MOST_RECENTLY_MODIFIED_INDEX]);
							if(minAgeDays >= 0) {
								cal = Calendar.getInstance();
								curDate = cal.getTime();
								cal.add(Calendar.DATE, -minAgeDays);
								maxDate = cal.getTimeInMillis();
								cal.setTime(curDate);
								cal.add(Calendar.YEAR, -100);
								minDate = cal.getTimeInMillis();
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating CurrentDirMostRecentlyModifiedRule with maxDate -> "+maxDate);
								tmpDirStatsRE.addRule(new CurrentDirMostRecentlyModifiedRule(minDate, maxDate));
							}
						}
						
						// Same decimal pattern as the nested percent field, so a negative or
						// sign-prefixed value is skipped.
						if(fields[CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE_INDEX].matches("\\d+(\\.\\d+)?")) {
							minCurrentDirFilesPercentOfParentSize = Double.parseDouble(fields[CURRENT_DIR_FILES_PERCENT_OF_PARENT_SIZE_INDEX]);
							if(minCurrentDirFilesPercentOfParentSize >= 0) {
								this.m_Logger.info(CLASS_NAME_PREFIX+"Creating CurrentDirFilesPercentOfParentSizeRule with -> "+minCurrentDirFilesPercentOfParentSize);
								tmpDirStatsRE.addRule(new CurrentDirFilesPercentOfParentSizeRule(minCurrentDirFilesPercentOfParentSize, Double.MAX_VALUE));
							}
						}
						
						// An empty path pattern field, like ttnull, leaves every path valid.
						tmpDirStatsRE.setDirPathPattern(fields[DIR_PATH_REGEX_INDEX]);
						
						// Every engine that passed the rule ID check is added, even when no
						// optional criterion produced a rule, so an engine may hold no rules.
						this.m_ConfiguredRulesList.add(tmpDirStatsRE);
					}
				}
			}
		}
	}
}
