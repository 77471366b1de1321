/*
 * Rebuilds the file records written by the incremental encoder and either hands each one to a file
 * analyzer manager or writes the rebuilt paths into a gzip listing. decode first asks
 * incEncFilesAreValid whether the inc-enc file and the user index cache file still have the sizes
 * and modified times recorded in the IncrementalEncoderInfo. It then loads the serialized user
 * index cache and streams records from the inc-enc file in order. Each record holds only the
 * change in shared-prefix length and the new path suffix, so every path is rebuilt from the one
 * before it. lookupUserName turns each stored user index back into a name through the loaded
 * cache.
 */
package mod.sys.fa.utils;

import com.tektools.kernel.Module;
import com.tektools.utils.ContextObjectInputStream;

import data.sys.fa.FaModuleConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import mod.sys.fa.analyzers.FileAnalyzerManager;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.data.UserIndexInfo;

import org.apache.log4j.Logger;

public class IncrementalDecoder
	implements FaModuleConstants
{
	private static final String	CLASS_NAME_PREFIX	= "IncrementalDecoder: ";

	private Logger				m_Logger	= Logger.getLogger(IncrementalDecoder.class.getName());

	public IncrementalDecoder()
	{
		super();
	}

	protected void decodeYourself()
	{
	}

	/**
	 * When analyzeFile is true, each record goes to the analyzer manager. Otherwise the rebuilt
	 * paths are written one per line to a gzip file named after the inc-enc file. Returns false
	 * only when the size or modified-time check fails or that gzip file cannot be created; other
	 * stream errors are logged and the method still returns true.
	 */
	public boolean decode(FileAnalyzerManager currentFileAnalyzerManager, IncrementalEncoderInfo incEncInfo,
						  boolean analyzeFile, boolean rulesOnlyAnalysis)
						  throws InterruptedException
	{
		boolean retStatusOk = true;
		GenericCache userIndexInfoCache = null;
		ContextObjectInputStream incEncFileCois = null;
		ContextObjectInputStream userIndexInfoCacheCois = null;
		GZIPOutputStream gzipOutputStream = null;

		ClassLoader contextClassloader = Thread.currentThread().getContextClassLoader();

		// Both input files are read from the persistor's data directory, the same directory the
		// encoder writes them to.
		File dir = Module.getPersistorProvider().getDataDirectory();

		File incEncFile = new File(dir, incEncInfo.getIncEncFileName());
		m_Logger.info(CLASS_NAME_PREFIX + " Inc-Enc file going to analyze : " + incEncFile.getName());

		File userIndexInfoCacheFile = new File(dir, incEncInfo.getUserIndexInfoCacheFileName());
		m_Logger.info(CLASS_NAME_PREFIX + " UserIndexInfo cache file going to analyze : " + userIndexInfoCacheFile.getName());

		try
		{
			// Both streams are opened before validation, so a missing file raises an IOException
			// here; it is logged below and the method still returns true.
			incEncFileCois = new ContextObjectInputStream(
								new GZIPInputStream(
									new BufferedInputStream(
										new FileInputStream(incEncFile))), contextClassloader);

			userIndexInfoCacheCois =
				new ContextObjectInputStream(
					new GZIPInputStream(
						new BufferedInputStream(
							new FileInputStream(userIndexInfoCacheFile))), contextClassloader);

			// This check runs before any read, so a file that changed after the encoder stopped is
			// rejected instead of being decoded.
			if (incEncFilesAreValid(incEncInfo, incEncFile, userIndexInfoCacheFile) == true)
			{
				// The cache maps Integer user indices to UserIndexInfo and must be loaded before
				// the first record, whose owner is looked up at once.
				userIndexInfoCache = (GenericCache) userIndexInfoCacheCois.readObject();
				userIndexInfoCacheCois.close();

				// The first record carries a prefix delta of 0 and its full path, so it seeds
				// prevLine and prevIndex. Field order must match IncrementalEncoder.encode: delta,
				// path suffix, directory byte, size, user index, then the accessed, modified and
				// created times.
				int prevIndex = incEncFileCois.readInt();
				StringBuffer prevLine = new StringBuffer(incEncFileCois.readUTF());
				boolean isDirectory = ((incEncFileCois.readByte() == 1) ? true : false);
				long fileSizeInBytes = incEncFileCois.readLong();
				int userIndex = incEncFileCois.readInt();
				String owner = lookupUserName(userIndexInfoCache, userIndex);
				long fileLastAccessed = incEncFileCois.readLong();
				long fileLastModified = incEncFileCois.readLong();
				long fileCreated = incEncFileCois.readLong();

				if (analyzeFile == true)
				{
					FileDescription tmpFD =
						new FileDescription(prevLine.toString(), isDirectory, owner, fileSizeInBytes, fileLastAccessed,
											fileLastModified, fileCreated);
					currentFileAnalyzerManager.analyzeFile(tmpFD);
				}
				else
				{
					try
					{
						// The listing goes to the module load record's data directory, named by
						// appending "_filesys_ls.gz" to the inc-enc file name, for example
						// inc_enc_file3.current_filesys_ls.gz.
						File gzipOutputFile = new File (Module.getLoader().getLoadRecord(Module.getType()).getDataDirectory(), (incEncInfo.getIncEncFileName()+"_"	+ "filesys_ls.gz"));

						FileOutputStream fos = new FileOutputStream(gzipOutputFile);
						gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(fos));
						// Paths are turned into bytes with the platform default charset, one path
						// per line.
						gzipOutputStream.write((prevLine.toString() + "\n").getBytes());
					}
					catch(Exception e)
					{
						m_Logger.error(CLASS_NAME_PREFIX + "Unexpected exception caught: " , e);
						return false;
					}
				}

				// The loop has no exit condition: it ends when a read reaches the end of the
				// stream and throws EOFException, which is caught below, so a fully read file
				// still returns true.
				while (true)
				{
					// The stored int is the change from the previous prefix length, so the running
					// sum is the number of leading characters shared with the previous path.
					// Example: after /a/b/c, the path /a/b/d is stored as 5 and "d", and a
					// following /a/x is stored as -2 and "x", giving a prefix of 3.
					prevIndex += incEncFileCois.readInt();
					String line = incEncFileCois.readUTF();
					isDirectory = ((incEncFileCois.readByte() == 1) ? true : false);
					fileSizeInBytes = incEncFileCois.readLong();
					userIndex = incEncFileCois.readInt();
					owner = lookupUserName(userIndexInfoCache, userIndex);
					fileLastAccessed = incEncFileCois.readLong();
					fileLastModified = incEncFileCois.readLong();
					fileCreated = incEncFileCois.readLong();

					// Everything from the shared prefix onward is replaced by the suffix;
					// StringBuffer clamps an end index past the length, so prevLine becomes the
					// full new path.
					prevLine.replace(prevIndex, prevIndex + prevLine.length(), line);

					if (analyzeFile == true)
					{
						FileDescription tmpFD =
							new FileDescription(prevLine.toString(), isDirectory, owner, fileSizeInBytes,
												fileLastAccessed, fileLastModified, fileCreated);
						currentFileAnalyzerManager.analyzeFile(tmpFD);
					}
					else
					{
						gzipOutputStream.write((prevLine.toString() + "\n").getBytes());
					}

					m_Logger.debug(CLASS_NAME_PREFIX + prevLine + " " + fileSizeInBytes + " "
									+ owner + " " + fileLastAccessed + " "
									+ fileLastModified + " " + isDirectory);
					
					// Yields after each record so that a long file gives other threads a chance to
					// run.
					Thread.yield();
				}
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX
								+ "At least one of the required inc-enc files was invalid, check previous log entries.");

				retStatusOk = false;
			}
		}
		catch (ClassNotFoundException e)
		{
			m_Logger.error(CLASS_NAME_PREFIX + "Could not resolve class", e);
		}
		catch (EOFException e)
		{
			// Every complete read ends here, because the record loop only stops on this exception;
			// retStatusOk stays true.
			m_Logger.error(CLASS_NAME_PREFIX + "End Of File");
		}
		catch (IOException e)
		{
			m_Logger.error("", e);
		}
		finally
		{
			// Cleanup in this block covers every exit, including the early return taken when the
			// listing file cannot be created.
			if (userIndexInfoCache != null)
			{
				userIndexInfoCache.stop();
			}
			if (incEncFileCois != null)
			{
				try
				{
					incEncFileCois.close();
				}
				catch (IOException e)
				{
				} // swallowed intentionally
			}
			if (userIndexInfoCacheCois != null)
			{
				try
				{
					userIndexInfoCacheCois.close();
				}
				catch (IOException e)
				{
				} // swallowed intentionally
			}
			if (gzipOutputStream != null)
			{
				try
				{
					gzipOutputStream.close();
				}
				catch (IOException e)
				{
				} // swallowed intentionally
			}
			
		}

		return retStatusOk;
	}

	/**
	 * Returns null when the index is not in the cache, after logging it; decode passes that null
	 * on as the record's owner.
	 */
	private String lookupUserName(GenericCache userIndexInfoCache, int userIndex)
	{
		String retUserName = null;

		UserIndexInfo tmpUserIndexInfo = (UserIndexInfo) userIndexInfoCache.getEntry(new Integer(userIndex));

		if (tmpUserIndexInfo != null)
		{
			retUserName = tmpUserIndexInfo.getUserName();
		}
		else
		{
			m_Logger
				.error(CLASS_NAME_PREFIX + "Did not find a user name for user index -> " + userIndex);
		}

		return retUserName;
	}

	/**
	 * Accepts the pair only if both files are non-empty and each file's length and last-modified
	 * time exactly equal the values the encoder stored in stop. The checks run in that order, and
	 * the first failure is logged with the current and expected values. File.length returns 0 for
	 * a missing file, so a missing file fails one of the first two checks.
	 */
	private boolean incEncFilesAreValid(IncrementalEncoderInfo incEncInfo, File incEncFile,
										File userIndexInfoCacheFile)
	{
		boolean retIncEncFilesValid = false;

		long incEncFileSizeInBytes = incEncFile.length();
		long uiicFileSizeInBytes = userIndexInfoCacheFile.length();

		if (incEncFileSizeInBytes > 0)
		{
			if (uiicFileSizeInBytes > 0)
			{
				if (incEncFileSizeInBytes == incEncInfo.getIncEncFileSizeInBytes())
				{
					if (uiicFileSizeInBytes == incEncInfo.getUIICFileSizeInBytes())
					{
						if (incEncFile.lastModified() == incEncInfo.getIncEncFileLastModTimeInMS())
						{
							if (userIndexInfoCacheFile.lastModified() == incEncInfo.getUIICFileLastModTimeInMS())
							{
								retIncEncFilesValid = true;
							}
							else
							{
								m_Logger
									.error(CLASS_NAME_PREFIX
											+ "The user index info cache file ("
											+ userIndexInfoCacheFile.getName()
											+ ") last modified time did not match the expected last modified time, "
											+ "current last modified time -> "
											+ new Date(userIndexInfoCacheFile.lastModified()) + ", "
											+ "expected last modified time -> "
											+ new Date(incEncInfo.getUIICFileLastModTimeInMS()) + ".");
							}
						}
						else
						{
							m_Logger
								.error(CLASS_NAME_PREFIX
										+ "The inc-enc file ("
										+ incEncFile.getName()
										+ ") last modified time did not match the expected last modified time, "
										+ "current last modified time -> "
										+ new Date(incEncFile.lastModified()) + ", "
										+ "expected last modified time -> "
										+ new Date(incEncInfo.getIncEncFileLastModTimeInMS()) + ".");
						}
					}
					else
					{
						m_Logger.error(CLASS_NAME_PREFIX + "The user index info cache file ("
										+ userIndexInfoCacheFile.getName() + ") size did not match the expected size, "
										+ "current size -> " + uiicFileSizeInBytes + " bytes, "
										+ "expected size -> " + incEncInfo.getUIICFileSizeInBytes()
										+ " bytes.");
					}
				}
				else
				{
					m_Logger.error(CLASS_NAME_PREFIX + "The inc-enc file (" + incEncFile.getName()
									+ ") size did not match the expected size, " + "current size -> "
									+ incEncFileSizeInBytes + " bytes, " + "expected size -> "
									+ incEncInfo.getIncEncFileSizeInBytes() + " bytes.");
				}
			}
			else
			{
				m_Logger.error(CLASS_NAME_PREFIX + "The user index info cache file ("
								+ userIndexInfoCacheFile.getName() + ") was empty or did not exist.");
			}
		}
		else
		{
			m_Logger.error(CLASS_NAME_PREFIX + "The inc-enc file (" + incEncFile.getName()
							+ ") was empty or did not exist.");
		}

		return retIncEncFilesValid;
	}
}
