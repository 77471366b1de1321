package mod.sys.fa.analyzers;

import data.sys.fa.FaModuleConstants;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import mod.sys.fa.data.ChildDirInfo;
import mod.sys.fa.data.DirStatsInfo;
import mod.sys.fa.data.DirToIndexInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.FileSystemInfo;
import mod.sys.fa.data.IndexToDirInfo;
import mod.sys.fa.data.ParentDirInfo;
import mod.sys.fa.dirstats.DirStatsRules;
import mod.sys.fa.dirstats.DirStatsRulesEngine;
import mod.sys.fa.utils.GenericCache;

import org.apache.log4j.Logger;

/**
 * Tracks per-directory statistics by a numeric index rather than by path. Each directory gets the
 * next value of m_MasterDirIndex, so the indexes in use are 0 to m_MasterDirIndex - 1 with no
 * gaps. writeResultsToXml relies on that to visit every directory.
 */
public class DirStatsAnalyzer implements FaModuleConstants
{
	// Class name prefix, used in all messages.
    private static final String   CLASS_NAME_PREFIX     = "DirStatsAnalyzer: ";

	// Instantiate the logger.
	private Logger                m_Logger              = Logger.getLogger(DirStatsAnalyzer.class.getName());

	/**
	 * Keyed by directory index (Long); holds the DirStatsInfo for every issued index.
	 */
	private GenericCache          m_DirStatsInfoCache;
	/**
	 * Keyed by directory index; each ParentDirInfo lists the indexes of that directory's direct
	 * children.
	 */
	private GenericCache          m_ParentDirsInfoCache;
	/**
	 * Keyed by the lower-cased path with a trailing separator, so lookups ignore case; maps the
	 * path to its index.
	 */
	private GenericCache          m_DirToIndexCache;
	/**
	 * Keyed by index; keeps the path in its original case.
	 */
	private GenericCache          m_IndexToDirCache;

	/**
	 * The DirStatsRulesEngine objects, in configured order.
	 */
	private List                  m_RulesEngines;

	private int                   m_FileAnalyzerManagerID;
	private int                   m_XmlFlushRate;
	private int                   m_DPFlushRate;
	private long                  m_DirStatsInfoCacheMaxNumEntries;
	private long                  m_DirsInfoCacheMaxNumEntries;
	
	// Holds the total number of directory entries.
	private long                  m_MasterDirIndex;


	/**
     * This constructor stores the unique FileAnalyzerManager objects ID and also saves the
     * cache object properties.
     *
     * @param fileAnalyzerManagerID The ID of the current FileAnalyzerManager object.
     * @param dirStatsInfoCacheMaxNumEntries The maximum number of entries for the DirStatsInfo object.
     * @param dirsInfoCacheMaxNumEntries The maximum number of entries for the ParentDirsInfo,
     *                                   DirToIndexInfo, and IndexToDirInfo objects.
     * @param xmlFlushRate The rate at which to flush the XML file.
     * @param dpFlushRate The rate at which to flush the disk cache entries.
     * @param faStartTimeInMs The start time, in ms, for the file analyzer module.
     */
	public DirStatsAnalyzer(int fileAnalyzerManagerID, long dirStatsInfoCacheMaxNumEntries,
			long dirsInfoCacheMaxNumEntries, int xmlFlushRate, int dpFlushRate, long faStartTimeInMs)
	{
        // Each cache name carries the manager ID, so several analyzers get distinct cache names.
        m_FileAnalyzerManagerID = fileAnalyzerManagerID;
        m_XmlFlushRate = xmlFlushRate;
        m_DPFlushRate = dpFlushRate;
		m_DirStatsInfoCacheMaxNumEntries = dirStatsInfoCacheMaxNumEntries;
		m_DirsInfoCacheMaxNumEntries = dirsInfoCacheMaxNumEntries;
		
        // Setup the directory stats info cache.
        m_DirStatsInfoCache = new
        	GenericCache(m_DirStatsInfoCacheMaxNumEntries,
        				 "dir_stats_pf_" + m_FileAnalyzerManagerID,
        				 m_DPFlushRate);
        // Setup the parent directories info cache.
        m_ParentDirsInfoCache = new
			GenericCache(m_DirsInfoCacheMaxNumEntries,
						 "parent_dir_pf_" + m_FileAnalyzerManagerID,
						 m_DPFlushRate);
        // Setup the directory to index cache.
        m_DirToIndexCache = new
			GenericCache(m_DirsInfoCacheMaxNumEntries,
						 "dir_to_index_pf_" + m_FileAnalyzerManagerID,
						 m_DPFlushRate);
        // Setup the index to directory cache.
        m_IndexToDirCache = new
			GenericCache(m_DirsInfoCacheMaxNumEntries,
						 "index_to_dir_pf_" + m_FileAnalyzerManagerID,
						 m_DPFlushRate);
        
        // Get the configured DirStats rule engine objects.
        m_RulesEngines = (new DirStatsRules()).getConfiguredRules();
    	// Now setup all the DirStatsRulesEngine objects to have the start time
    	// of the file analyzer module.
    	for (int index = 0; index < m_RulesEngines.size(); ++index)
			((DirStatsRulesEngine)m_RulesEngines.get(index)).setStartTime(faStartTimeInMs);
        
        // Startup all the GenericCache objects.
		m_DirStatsInfoCache.start();
		m_ParentDirsInfoCache.start();
		m_DirToIndexCache.start();
		m_IndexToDirCache.start();
	}
	
    /**
     * Processes the current file handed to the DirStatsAnalyzer for analysis.
     *
     * @param tmpFD The current file to be analyzed.
     */
    public void analyzeFile(FileDescription tmpFD)
    {
        // The parent directory of tmpFD must already be registered, either by setRootFileSystem or
        // by an earlier call for that directory, so directories must be passed before their
        // contents. If the parent is unknown, nothing is recorded and no error is logged.
        DirStatsInfo   currentDirStatsInfo = null;
        ParentDirInfo  currentParentDirInfo = null;
        long           currentDirIndex = -1;

        String currentFileName = tmpFD.getAbsoluteFileName();
        File tmpFile = new File(currentFileName);
        String parentDirPath = tmpFile.getParent();
        tmpFile = null;
        
        // Make sure the directory ends with the platforms path delimiter character.
        if (!parentDirPath.endsWith(File.separator))
        {
            // This is the same normalization used by setRootFileSystem and for new directories, so
            // "C:\Data" and "C:\Data\" both look up "c:\data\".
            parentDirPath += File.separatorChar;
        }

        // Get the parent directory index from the directory to index cache.
        DirToIndexInfo tmpParentDirToIndexInfo = (DirToIndexInfo)m_DirToIndexCache.getEntry(parentDirPath.toLowerCase());
        if (m_Logger.isDebugEnabled())
    	{
    		m_Logger.debug(CLASS_NAME_PREFIX + "Looked up parentDirPath.toLowerCase -> " + parentDirPath.toLowerCase() + ", tmpParentDirToIndexInfo -> " + tmpParentDirToIndexInfo);
			if (tmpParentDirToIndexInfo != null)
			{
				m_Logger.debug(CLASS_NAME_PREFIX + "Parent directory index -> " + tmpParentDirToIndexInfo.getDirIndex());
			}
    	}
        
        // This stays null when the parent is unknown, which also skips the walk up the tree below.
        Long parentDirIndex = null;
    
        if (tmpParentDirToIndexInfo != null)
        {
			// Get the directory index and make sure it is not -1.
			parentDirIndex = new Long(tmpParentDirToIndexInfo.getDirIndex());
			// -1 marks the parent of a root; no registered directory is stored under it.
			if (parentDirIndex.longValue() != -1)
			{
				// If the current object is a directory ...
				if (tmpFD.isDirectory())
				{
					// Issue the next available unique index number.
					currentDirIndex = m_MasterDirIndex;
	
					// Increment the number of known directories.
					m_MasterDirIndex++;
	
					// Make sure the directory ends with the platforms path delimiter character.
					if (!currentFileName.endsWith(File.separator))
					{
						// The trailing separator must be added before this path is stored at the
						// end of the method, or children looking up their parent would not match
						// it.
						currentFileName += File.separatorChar;
					}
		
					if (m_Logger.isDebugEnabled())
					{
						m_Logger.debug(CLASS_NAME_PREFIX + "Creating DirStatsInfo object for -> " + currentFileName);
					}
											
					// Create a new DirStatsInfo object to hold all information available about this
					// directory. Pass in the currentDirIndex of this directory and also the
					// parentDirIndex that we we found from the directory to index cache,
					// this allows directories to be tracked by objects and not strings,
					// many operations become much simpler/faster this way.
					currentDirStatsInfo = new DirStatsInfo(currentDirIndex, parentDirIndex.longValue());
					
					// Create a new ParentDirInfo object for this directory.
					currentParentDirInfo = new ParentDirInfo(currentDirIndex, m_DirsInfoCacheMaxNumEntries,
															 m_DPFlushRate, m_FileAnalyzerManagerID);
					
					// Startup the ParentDirInfo cache.
					currentParentDirInfo.start();
	
					// Now update the parent directories ParentDirInfo binding by adding the
					// current directory's index to the parent's ChildDirInfo cache, this allows us
					// to later calculate all directory percentages within the file system.
					
					// Get the parent directory ParentDirInfo object with the parentDirIndex.
					ParentDirInfo tmpParentDirInfo = (ParentDirInfo)m_ParentDirsInfoCache.getEntry(parentDirIndex);
					// Make sure we got the ParentDirInfo object back (it should always be there).
					if (tmpParentDirInfo != null)
					{
						// Registers the new directory as a child of its parent, so
						// updateChildDirPercentages can later compute its share of the parent's
						// size.
						tmpParentDirInfo.getChildDirsInfoCache().addEntry(new Long(currentDirIndex),
																		  new ChildDirInfo(currentDirIndex));
					}
					else
					{
						m_Logger.error(CLASS_NAME_PREFIX + "Did not find parent directory path object in ParentDirInfo cache, this should NEVER occur.");
					}
				}
				else
				{
					// The current file is a file so ...
					
					// Get the parent directory DirStatsInfo object with the parentDirIndex.
					DirStatsInfo tmpDirStatsInfo = (DirStatsInfo)m_DirStatsInfoCache.getEntry(parentDirIndex);
					// Make sure we got the DirStatsInfo object back (it should always be there).
					if (tmpDirStatsInfo != null)
					{
						// File counts (current directory only)
						tmpDirStatsInfo.incCurDirFileCount();
						
						// Size values (current directory only)
						tmpDirStatsInfo.addToCurDirFileTotalSize(tmpFD.getFileSizeInBytes());
						
						// Time values (current directory only)
						tmpDirStatsInfo.checkAndUpdateCDMRATime(tmpFD.getLastAccessedTime());
						tmpDirStatsInfo.checkAndUpdateCDMRMTime(tmpFD.getLastModifiedTime());
						
						// Storing the object back under the same key keeps the cache holding the
						// updated counts.
						m_DirStatsInfoCache.addEntry(parentDirIndex, tmpDirStatsInfo);
					}
				}
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "Did not find parent directory index object in DirToIndex cache, this should NEVER occur.");
			}
        }

        // Now walk up the directory tree and update all nested values.
        while ((parentDirIndex != null) &&
			   (parentDirIndex.longValue() != -1))
        {
        	// This loop starts at the direct parent and follows each parent index until it reaches
        	// the -1 of a root. A file therefore counts in the nested totals of its own directory
        	// and of every ancestor, and a new directory adds one to the nested directory count of
        	// each ancestor. For example, a file in root/a/b updates b, then a, then root. A new
        	// directory's own DirStatsInfo is only cached after this loop, so it is never counted
        	// in itself.
        	if (m_Logger.isDebugEnabled())
    		{
    			m_Logger.debug(CLASS_NAME_PREFIX + "Updating parent directory path -> " + parentDirPath);
    		}
    		
            // Get the parent directory DirStatsInfo object with the parentDirIndex.
        	DirStatsInfo tmpDirStatsInfo = (DirStatsInfo)m_DirStatsInfoCache.getEntry(parentDirIndex);
        	// Make sure we got the DirStatsInfo object back (it should always be there).
        	if (tmpDirStatsInfo != null)
			{
				// Directories add nothing to sizes or times; those come only from files.
				if (tmpFD.isDirectory())
				{
					// Directory counts (nested)
					tmpDirStatsInfo.incNestedDirCount();
				}
				else
				{
					// File counts (nested)
					tmpDirStatsInfo.incNestedFileCount();
					
					// Size values (nested)
					tmpDirStatsInfo.addToNestedTotalFileSize(tmpFD.getFileSizeInBytes());
					
					// Time values (nested)
					tmpDirStatsInfo.checkAndUpdateNMRATime(tmpFD.getLastAccessedTime());
					tmpDirStatsInfo.checkAndUpdateNMRMTime(tmpFD.getLastModifiedTime());
				}
				
				// Now add the updated DirStatsInfo object back into the cache for this parent directory.
				m_DirStatsInfoCache.addEntry(parentDirIndex, tmpDirStatsInfo);
	
	            // Set the current parent directory's parent directory.
	            parentDirIndex = new Long(tmpDirStatsInfo.getParentDirIndex());
			}
        	else
        	{
        		m_Logger.error(CLASS_NAME_PREFIX + "Did not find parent directory path object in DirStatsInfo cache, this should NEVER occur, index -> " + parentDirIndex);
        		// Ending the walk here stops the loop on the missing entry.
        		parentDirIndex = null;
        	}
        }
    
        // If the current DirStatsInfo object was created ...
        if (currentDirStatsInfo != null)
        {
        	// Now add the current directory's DirStatsInfo object to the DirStatsInfo cache.
        	m_DirStatsInfoCache.addEntry(new Long(currentDirIndex), currentDirStatsInfo);
        }
        
        // If the current ParentDirInfo object was created ...
        if (currentParentDirInfo != null)
        {
        	// Now add the current directory's ParentDirInfo object to the cache.
        	m_ParentDirsInfoCache.addEntry(new Long(currentDirIndex), currentParentDirInfo);
        	
        	// Now add the current directory path to index mapping object to the cache.
        	m_DirToIndexCache.addEntry(currentFileName.toLowerCase(),
									   new DirToIndexInfo(currentFileName.toLowerCase(),
                                       					  currentDirIndex));
        	
        	// Now add the current directory index to path mapping object to the cache.
        	m_IndexToDirCache.addEntry(new Long(currentDirIndex),
									   new IndexToDirInfo(currentDirIndex,
									   					  currentFileName));
        }
    }
    
    /**
     * Writes results from all the DirStatsRulesEngine objects to the XML file
     * and returns a List of all the DirStatsRulesEngine objects.
     *
     * @param fileSysInfo The FileSystemInfo object from the file analyzer module,
     * 					  which has information about the overall scan.
     * @param faEndTimeInMs The end time in ms, for the file analyzer module.
     * @param faStartTimeInMs The start time in ms, for the file analyzer module.
     * @param rulesOnlyAnalysis Only run the new rules (used when re-running rules
     * 							from a previous scan).
     */
	public List writeResultsToXml(FileSystemInfo fileSysInfo, long faEndTimeInMs, long faStartTimeInMs, boolean rulesOnlyAnalysis)
	{
		// Iterate the ParentDirInfo cache and update all the child directory
		// percentages.
		Iterator parentDirInfoIter = m_ParentDirsInfoCache.iterator();
		// Percentages must be filled in before the rules below run, since the rules read these
		// DirStatsInfo objects. Each ParentDirInfo's child cache is stopped once it has been
		// processed.
		while (parentDirInfoIter.hasNext())
		{
			ParentDirInfo tmpParentDirInfo = (ParentDirInfo)parentDirInfoIter.next();
			
			updateChildDirPercentages(tmpParentDirInfo);
		}

		// Now write the DirStatRule results to the XML file ...
		for (long index = 0; index < m_MasterDirIndex; ++index)
		{
			// Now get the DirStatsInfo and IndexToDirInfo objects
			// for this directory index.
			DirStatsInfo tmpDirStatsInfo = (DirStatsInfo)m_DirStatsInfoCache.getEntry(new Long(index));
			
			// A missing entry for an issued index is logged and skipped.
			if (tmpDirStatsInfo != null)
			{
				IndexToDirInfo tmpIndexToDirInfo = (IndexToDirInfo)m_IndexToDirCache.getEntry(new Long(index));
				if (tmpIndexToDirInfo != null)
				{
		            // Run the rules for each defined DirStatsRulesEngine object.
		    		for (int ruleIndex = 0; ruleIndex < m_RulesEngines.size(); ++ruleIndex)
		    		{
		    			// In a rules-only run, only engines flagged as new are evaluated and
		    			// written; in a full run every engine is. The condition reduces to
		    			// !rulesOnlyAnalysis || isNewRulesEngine().
		    			DirStatsRulesEngine tmpDirStatsRE = (DirStatsRulesEngine)m_RulesEngines.get(ruleIndex);
		
		    			// Only check the new rules engines (we may have re-run a combination
		    			// that already exists in the XML).
		    			if (!rulesOnlyAnalysis ||
		    				(rulesOnlyAnalysis &&
		    				tmpDirStatsRE.isNewRulesEngine()))
		    			{
		        			// Now test if the rule has been matched.
		        			
		        			// isValid will store the matched object internally ...
							tmpDirStatsRE.isValid(tmpDirStatsInfo, tmpIndexToDirInfo.getDirPath());
		    			}
		    		}
				}
				else
				{
					m_Logger.error(CLASS_NAME_PREFIX + "No IndexToDirInfo object was found for index -> " + index + ", should NEVER happen.");
				}
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "No DirStatsInfo object was found for index -> " + index + ", should NEVER happen.");
			}
		}

		// Now write results to XML for each DirStatsRulesEngine object.
		for (int ruleIndex = 0; ruleIndex < m_RulesEngines.size(); ++ruleIndex)
		{
			DirStatsRulesEngine tmpDirStatsRE = (DirStatsRulesEngine)m_RulesEngines.get(ruleIndex);

			// Only save results for the new rules engines (we may have re-run a
			// combination that already exists in the XML).
			if (!rulesOnlyAnalysis ||
				(rulesOnlyAnalysis &&
				tmpDirStatsRE.isNewRulesEngine()))
			{
		        // Set the start and end times of the file analyzer module.
		        tmpDirStatsRE.setStartTime(faStartTimeInMs);
				// The times passed here replace the start time set in the constructor.
				tmpDirStatsRE.setEndTime(faEndTimeInMs);
				// Now write the file system information of this matched rule to XML.
				tmpDirStatsRE.writeResultsToXml(fileSysInfo, m_XmlFlushRate, m_IndexToDirCache);
			}
		}
		
		// This is the same list held by this object, including engines skipped in a rules-only
		// run.
		return m_RulesEngines;
	}

    /**
     * Manually sets the root file system for the DirStatsAnalyzer
     * object. This approach can be used to perform analysis on specific
     * directory paths, allowing the analysis to be done in smaller
     * increments. All DirStatsInfo objects for child directories will
     * roll up into the parent directory entered.
     *
     * @param rootFileSystem The root file system that the DirStatsInfo
     *						 class is to perform analysis on.
     **/
    public void setRootFileSystem(String rootFileSystem)
    {
        // Make sure the directory ends with the platforms path delimiter character.
        if (!rootFileSystem.endsWith(File.separator))
        {
            // This matches the normalization in analyzeFile, so files directly inside the root
            // find it under the lower-cased key, e.g. "/data" becomes "/data/".
            rootFileSystem += File.separatorChar;
        }

        // Issue the next available unique index number.
        long currentDirIndex = m_MasterDirIndex;

		// Increment the number of known directories.
		m_MasterDirIndex++;

        // First create a DirStatsInfo object for the file system.
        DirStatsInfo currentDirStatsInfo = new DirStatsInfo(currentDirIndex, -1);

        // Now add the root file system DirStatsInfo object to our cache.
        m_DirStatsInfoCache.addEntry(new Long(currentDirIndex), currentDirStatsInfo);

        // Create a new ParentDirInfo object for this directory.
		ParentDirInfo currentParentDirInfo = new ParentDirInfo(currentDirIndex, m_DirsInfoCacheMaxNumEntries,
				 							 			   	   m_DPFlushRate, m_FileAnalyzerManagerID);

		// Startup the ParentDirInfo cache.
		currentParentDirInfo.start();

        // Now add the root file system ParentDirInfo object to our cache.
        m_ParentDirsInfoCache.addEntry(new Long(currentDirIndex), currentParentDirInfo);

        // The root's DirStatsInfo has parent index -1, which ends the walk up the tree in
        // analyzeFile at this root. Each call issues a new index, so several roots can be
        // registered. It must happen before any file under the root is analyzed.
        m_Logger.info(CLASS_NAME_PREFIX + "Seeding cache with rootFileSystem -> " + rootFileSystem.toLowerCase());

        // Seed the directory path to index cache with the root file system.
        m_DirToIndexCache.addEntry(rootFileSystem.toLowerCase(),
								   new DirToIndexInfo(rootFileSystem.toLowerCase(),
                                      				  currentDirIndex));

        // Seed the index to directory path cache with the root file system.
        m_IndexToDirCache.addEntry(new Long(currentDirIndex),
								   new IndexToDirInfo(currentDirIndex,
								   					  rootFileSystem));
    }
    
    /**
     * Updates all child directory percentages of parent sizes for the passed
     * in ParentDirInfo object.
     *
     * @param parentDirInfo The parent directory to update the child percentages of.
     */
    private void updateChildDirPercentages(ParentDirInfo parentDirInfo)
    {
		// Get the parent directory DirStatsInfo object.
		long tmpParentDirStatsInfoKey = parentDirInfo.getParentDirIndex();
		
		// The key is the index of the directory this ParentDirInfo belongs to; its direct children
		// are in its child cache.
		DirStatsInfo tmpParentDirStatsInfo = (DirStatsInfo)m_DirStatsInfoCache.getEntry(new Long(tmpParentDirStatsInfoKey));
		if (tmpParentDirStatsInfo != null)
		{
			// Get the total file size of all files nested within the directory.
			long parentTotalFileSizeInBytes = tmpParentDirStatsInfo.getNestedTotalFileSizeInBytes();
			
			// A directory with no nested bytes is skipped, which avoids dividing by zero. Its own
			// and its children's percentages are not set here.
			if (parentTotalFileSizeInBytes > 0)
			{
				// Get the total file size of all files just in the parent directory.
				long currentDirTotalFileSizeInBytes = tmpParentDirStatsInfo.getCurrentDirTotalFileSizeInBytes();
				
				// Both percentages are truncated to two decimals, not rounded. Own files of 1000
				// bytes out of 3000 nested give 0.3333..., times 10000 is 3333, and divided by
				// 100.0 is 33.33. Likewise 2000 of 3000 gives 66.66, not 66.67.
				if (currentDirTotalFileSizeInBytes > 0)
				{
					// Now calculate the percent of the parent directory, this directories files occupy.
					double percentOfParentSize = (double)currentDirTotalFileSizeInBytes/parentTotalFileSizeInBytes;
					// Save the percentOfParentSize as a long, multply by 100 first to get the percentage,
					// and by another 100 to pick up to two decimal points in the double value.
					long longPercentOfParentSize = (long)(percentOfParentSize * 100 * 100);
					
					// Now store the percentOfParentSize converted to a double again, this
					// allows us to have two decimal places in the percentOfParentSize value.
					double normalizedPercentOfParentSize = longPercentOfParentSize/100.0;

					// This is only set when the directory holds files of its own.
					tmpParentDirStatsInfo.setCurrentDirFilesPercentOfParentSize(normalizedPercentOfParentSize);
				}
				
    			// Now loop and calculate the percent size of all the child
    			// directories in relation to the parent directory.
    			Iterator childDirInfoIter = parentDirInfo.getChildDirsInfoCache().iterator();
    			while (childDirInfoIter.hasNext())
    			{
    				ChildDirInfo tmpChildDirInfo = (ChildDirInfo)childDirInfoIter.next();
    
    				Long tmpChildDirStatsInfoKey = new Long(tmpChildDirInfo.getChildDirIndex());
    				
    				// Get the DirStatsInfo object for the current child directory.
    				DirStatsInfo tmpChildDirStatsInfo = (DirStatsInfo)m_DirStatsInfoCache.getEntry(tmpChildDirStatsInfoKey);
    				if (tmpChildDirStatsInfo != null)
    				{
    					// Now calculate the percent of the parent directory, this directories files occupy.
    					double percentOfParentSize = (double)tmpChildDirStatsInfo.getNestedTotalFileSizeInBytes()/parentTotalFileSizeInBytes;
    					// Save the percentOfParentSize as a long, multply by 100 first to get the percentage,
    					// and by another 100 to pick up to two decimal points in the double value.
    					long longPercentOfParentSize = (long)(percentOfParentSize * 100 * 100);
    					
    					// Now store the percentOfParentSize converted to a double again, this
    					// allows us to have two decimal places in the percentOfParentSize value.
    					double normalizedPercentOfParentSize = longPercentOfParentSize/100.0;

    					// A child's share is its nested total against the parent's nested total.
    					// The parent's nested total includes every child's, so the value is at
    					// most 100.
    					tmpChildDirStatsInfo.setNestedPercentOfParentSize(normalizedPercentOfParentSize);
    
    					// Store the change in the cache.
    					m_DirStatsInfoCache.addEntry(tmpChildDirStatsInfoKey, tmpChildDirStatsInfo);
    				}
    				else
    				{
    					// Should never happen.
    					m_Logger.error(CLASS_NAME_PREFIX + "No child directory found for directory index -> "
    								 + tmpChildDirStatsInfoKey + ", parent directory index -> " + tmpParentDirStatsInfo.getKey());
    				}
    			}
			}
			
			// Now add the parent directory back into the cache.
			m_DirStatsInfoCache.addEntry(new Long(tmpParentDirStatsInfoKey), tmpParentDirStatsInfo);
		}
		else
		{
			// Should never happen.
			m_Logger.error(CLASS_NAME_PREFIX + "No DirStatsInfo object found for parent directory index -> " + tmpParentDirStatsInfoKey);
		}
		
		// Now stop the ParentDirInfo cache.
		parentDirInfo.stop();
    }
    
    /**
     * Shuts down all the DirStatsAnalyzer's GenericCache objects.
     */
    public void closeDirStatsCaches()
    {
        // Only the four shared caches are stopped here; each ParentDirInfo child cache is stopped
        // in updateChildDirPercentages.
        if (m_DirStatsInfoCache != null)
        {
        	m_DirStatsInfoCache.stop();
        }

        if (m_ParentDirsInfoCache != null)
        {
        	m_ParentDirsInfoCache.stop();
        }
        
        if (m_DirToIndexCache != null)
        {
        	m_DirToIndexCache.stop();
        }

        if (m_IndexToDirCache != null)
        {
        	m_IndexToDirCache.stop();
        }
    }

    /**
     * Returns the m_DirStatsInfoCache value.
     *
     * @return The m_DirStatsInfoCache value.
     */
    public final GenericCache getDirStatsInfoCache()
    {
    	return m_DirStatsInfoCache;
    }

    /**
     * Returns the m_ParentDirsInfoCache value.
     *
     * @return The m_ParentDirsInfoCache value.
     */
    public final GenericCache getParentDirsInfoCache()
    {
    	return m_ParentDirsInfoCache;
    }

    /**
     * Returns the m_DirToIndexCache value.
     *
     * @return The m_DirToIndexCache value.
     */
    public final GenericCache getDirToIndexCache()
    {
    	return m_DirToIndexCache;
    }

    /**
     * Returns the m_IndexToDirCache value.
     *
     * @return The m_IndexToDirCache value.
     */
    public final GenericCache getIndexToDirCache()
    {
    	return m_IndexToDirCache;
    }
}
