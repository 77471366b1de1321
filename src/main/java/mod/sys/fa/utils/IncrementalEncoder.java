/*
 * Writes file records in a compact, order-dependent form. Each path is stored as the change in
 * shared-prefix length against the previous path plus the differing suffix, followed by the
 * directory flag, size, owner index and three timestamps. Owner names are replaced by integers
 * handed out in first-seen order, and two caches hold both directions of that mapping. The
 * constructor opens the gzip record stream. encode is then called once per file, in the order the
 * decoder will read the records. Finally stop closes the stream, writes the index-to-name cache to
 * its own file and stores both files' sizes and modified times for IncrementalDecoder to check.
 */
package mod.sys.fa.utils;

import com.tektools.kernel.Module;

import data.sys.fa.FaModuleConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import mod.sys.fa.data.FileAnalysisConfigInfo;
import mod.sys.fa.data.FileDescription;
import mod.sys.fa.data.IncrementalEncoderInfo;
import mod.sys.fa.data.UserIndexInfo;
import mod.sys.fa.data.UserNameInfo;

import org.apache.log4j.Logger;

public class IncrementalEncoder
	implements FaModuleConstants
{
	private Logger						m_Logger			= Logger.getLogger(IncrementalEncoder.class.getName());

	// absolute file name of the previously encoded entry
	private String						m_PrevLine	= null;

	/**
	 * Holds the file names and, once stop has run, the sizes and modified times that the decoder
	 * validates against.
	 */
	private IncrementalEncoderInfo		m_IncEncInfo		= null;
	/**
	 * Maps a user name to its UserNameInfo during encoding; the next cache maps an Integer index
	 * to a UserIndexInfo and is the one serialized for decoding.
	 */
	private GenericCache				m_UserNameInfoCache	= null;
	private GenericCache				m_UserIndexInfoCache	= null;
	private File						m_IncEncFile		= null;
	private ObjectOutputStream			m_IncEncFileOos		= null;

	/**
	 * Prefix length of the previous record, kept so that each record can store its prefix length
	 * as a delta.
	 */
	private int							m_PrevIndex			= 0;
	/**
	 * Next user index to hand out; the first new owner gets 0.
	 */
	private int							m_MasterUserIndex	= 0;
	/**
	 * Records written since the last flush and reset.
	 */
	private int						m_Written = 0;
	private int						m_FlushRate = 0;
	
	public IncrementalEncoder(int fileAnalyzerManagerID, FileAnalysisConfigInfo faConfigInfo)
		throws IOException
	{
		super();

		m_FlushRate = faConfigInfo.getDpFlushRate();
		// Cache names include the manager ID, so each manager ID gets its own pair of cache names.
		m_UserNameInfoCache = new GenericCache(faConfigInfo.getUserInfoCacheMaxNumEntries(), "inc_enc_user_name_pf" + fileAnalyzerManagerID, faConfigInfo.getDpFlushRate());
		m_UserIndexInfoCache =
			new GenericCache(faConfigInfo.getUserInfoCacheMaxNumEntries(), "inc_enc_user_index_pf" + fileAnalyzerManagerID, faConfigInfo.getDpFlushRate());

		m_UserNameInfoCache.start();
		m_UserIndexInfoCache.start();

		m_IncEncInfo =
			new IncrementalEncoderInfo("inc_enc_file" + fileAnalyzerManagerID, "user_index_info_cache_file"
																				+ fileAnalyzerManagerID);

		try
		{
			File dir = Module.getPersistorProvider().getDataDirectory();

			// ".current" is appended before the file is created, so the name the decoder later
			// reads from the info is the name of the file actually written.
			m_IncEncInfo.setIncEncFileName(m_IncEncInfo.getIncEncFileName() + ".current");

			m_IncEncFile = new File(dir, m_IncEncInfo.getIncEncFileName());

			m_IncEncFileOos =
				new ObjectOutputStream(
					new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(m_IncEncFile))));
		}
		catch (IOException e)
		{
			m_Logger.error(e);
			throw e;
		}
	}

	public void encode(FileDescription tmpFD)
	{
		int currIndex = 0;

		// For the first record m_PrevLine is null, so currIndex stays 0 and the full path is
		// written.
		if (m_PrevLine != null)
		{
			int lineLen = m_PrevLine.length();
			int fileNameLen = tmpFD.getAbsoluteFileName().length();

			// calculate prefix length
			while (currIndex < lineLen && currIndex < fileNameLen
					&& tmpFD.getAbsoluteFileName().charAt(currIndex) == m_PrevLine.charAt(currIndex))
				currIndex++;

		}

		m_PrevLine = tmpFD.getAbsoluteFileName();
		int tmpIndex = m_PrevIndex;
		m_PrevIndex = currIndex;

		try
		{
			// Writes the delta from the previous prefix length, which the decoder adds to its
			// running total. Example: a previous prefix of 5 and a current prefix of 3 write -2.
			m_IncEncFileOos.writeInt(currIndex - tmpIndex);
			m_IncEncFileOos.writeUTF(tmpFD.getAbsoluteFileName().substring(currIndex));
			m_IncEncFileOos.writeByte(tmpFD.isDirectory() ? 1 : 0);
			m_IncEncFileOos.writeLong(tmpFD.getFileSizeInBytes());

			int userIndex = lookupUserIndex(tmpFD.getOwner());
			m_IncEncFileOos.writeInt(userIndex);

			m_IncEncFileOos.writeLong(tmpFD.getLastAccessedTime());
			m_IncEncFileOos.writeLong(tmpFD.getLastModifiedTime());
			m_IncEncFileOos.writeLong(tmpFD.getCreationTime());

			m_Written += 1;
			// Because the count must exceed the rate, a flush rate of 100 flushes and resets the
			// stream after every 101st record.
			if (m_Written > m_FlushRate)
			{
				m_IncEncFileOos.flush();
				/* Reset ObjectOutputStream as ObjectOutputStreams internally keep
				 * back-references to previously written objects.
				 */
				m_IncEncFileOos.reset();
				m_Written = 0;
			}
			
		}
		catch (InterruptedIOException e)
		{
			// Sets the thread's interrupt status again so that callers can see the interruption,
			// then passes the exception to the module.
			Thread.currentThread().interrupt();
			Module.redirectException(e);
		}
		catch (IOException e)
		{
			// Other write errors are only logged and the caller is not told; m_PrevLine and
			// m_PrevIndex already reflect this record.
			m_Logger.error(e);
		}
	}

	protected void encodeYourself()
	{
	}

	private int lookupUserIndex(String userName)
	{
		int retUserIndex = 0;

		// A name seen before reuses its index. A new name gets m_MasterUserIndex and is added to
		// both caches so the decoder can map the index back; for example, owners root, bob, root
		// get 0, 1, 0.
		UserNameInfo tmpUserNameInfo = (UserNameInfo) m_UserNameInfoCache.getEntry(userName);

		if (tmpUserNameInfo != null)
		{
			retUserIndex = tmpUserNameInfo.getUserIndex();
		}
		else
		{
			// couldn't find user name, add user to cache
			m_UserNameInfoCache.addEntry(userName, new UserNameInfo(userName, m_MasterUserIndex));
			m_UserIndexInfoCache.addEntry(new Integer(m_MasterUserIndex), new UserIndexInfo(m_MasterUserIndex, userName));

			retUserIndex = m_MasterUserIndex;

			m_MasterUserIndex++;
		}

		return retUserIndex;
	}

	public IncrementalEncoderInfo getIncEncInfo()
	{
		return m_IncEncInfo;
	}

	/**
	 * Call this after the last encode. The record stream is closed before its length and modified
	 * time are read, so the stored values describe the finished file, including the gzip trailer
	 * written on close.
	 */
	public void stop()
	{
		ObjectOutputStream uiicOos = null;

		try
		{
			m_UserNameInfoCache.stop();

			m_IncEncFileOos.close();
			m_IncEncInfo.setIncEncFileLastModTimeInMS(m_IncEncFile.lastModified());
			m_IncEncInfo.setIncEncFileSizeInBytes(m_IncEncFile.length());
			
			m_Logger.info("Inc user file name in enconder : " + m_IncEncInfo.getUserIndexInfoCacheFileName());
			
			File dir = Module.getPersistorProvider().getDataDirectory();

			m_IncEncInfo.setUserIndexInfoCacheFileName(m_IncEncInfo.getUserIndexInfoCacheFileName() + ".current");

			// write current user index info cache
			File uiicFile = new File(dir, m_IncEncInfo.getUserIndexInfoCacheFileName());

			uiicOos =
				new ObjectOutputStream(
					new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(uiicFile))));

			// The user index cache is serialized before it is stopped, and the file's size and
			// time are read only after uiicOos is closed, for the same reason as the record file.
			uiicOos.writeObject(m_UserIndexInfoCache);

			m_UserIndexInfoCache.stop();

			uiicOos.close();

			m_IncEncInfo.setUIICFileLastModTimeInMS(uiicFile.lastModified());
			m_IncEncInfo.setUIICFileSizeInBytes(uiicFile.length());
		}
		catch (IOException e)
		{
			m_Logger.error(e);
		}
		finally
		{
			// Closes the cache stream when an exception skipped the close above.
			if (uiicOos != null)
			{
				try
				{
					uiicOos.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
