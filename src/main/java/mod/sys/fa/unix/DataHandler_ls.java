package mod.sys.fa.unix;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataHandler;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;
import com.tektools.utils.TimeConversions;

import data.sys.fa.FaModuleConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Extracts owner, size and file time from one parsed ls record at a time. The values stay in
 * fields until initialize runs or the next record overwrites them.
 */
public class DataHandler_ls extends DataHandler implements FaModuleConstants
{
    private static final String CLASS_NAME_PREFIX = "DataHandler_ls: ";
    private static final String SEP_COLON_DATESTR = ":";
    private static final String CONST_DATEFORMAT_SOLARIS_SIXMNTHS_LESS = "MMM dd HH:mm";
    private static final String CONST_DATEFORMAT_SOLARIS_SIXMNTHS_GRT = "MMM dd yy";
    
    private Logger m_Logger = Logger.getLogger(DataHandler_ls.class.getName());
    
    private String m_Owner;
    
    private String m_SizeInBytes;
    private String m_FileTime;
    public DataHandler_ls(
        GenericParserModule gpm,
        ParserMgr parserMgr,
        Callback cb)
        throws ParserNotFoundException
    {
        super(gpm, parserMgr, cb, "DataHandler_ls");
    }

    /**
     * Without an owner field nothing is read and earlier values stay. Size and time are looked up
     * in the same record and key as the owner.
     */
    protected void handleParsedData()
    {
        DataPath owner = m_Parser.getValue("owner");
        if (owner == null)
        {
            return;
        }
        if (owner.getValue() != null)
        {
            m_Owner = owner.getValue();
        }
        DataPath size =
            m_Parser.getValue(
                owner.getRecordName(),
                owner.getPrimaryKeyName(),
                "file_size_in_bytes");
        if (size != null && size.getValue() != null)
        {
            m_SizeInBytes = size.getValue();
        }
        String dateStr = "0";
        DataPath fileTime = m_Parser.getValue(
                owner.getRecordName(),
                owner.getPrimaryKeyName(),
                "file_time");
        
        // m_FileTime is only overwritten when file_time has a value; initialize clears it, so a
        // record without one reports no time.
        if (fileTime != null && fileTime.getValue() != null)
        {
            dateStr = fileTime.getValue();
            m_Logger.info(CLASS_NAME_PREFIX + ".handleParsedData():File time date String-->" + dateStr);
            m_FileTime = convertDateStringToUTC(dateStr);
            m_Logger.info(CLASS_NAME_PREFIX + ".handleParsedData():File time date String after converting to UTC-->" +
                        m_FileTime);
        }
    }

    public final String getOwner()
    {
        return m_Owner;
    }

    public final String getSizeInBytes()
    {
        return m_SizeInBytes;
    }
    
    
    public String getFileTime()
    {
        return(m_FileTime);
    }
    
    
    
    /**
     * Turns an ls date into epoch seconds as a string, or null when the millisecond result is not
     * positive. Recent entries carry a time of day, older ones a year.
     */
    protected String convertDateStringToUTC(String dateStr)
    {
        //Sample date string passed   ++Oct 19 13:19
        String retVal = null;
        long retValInMsLong = 0;
        String dateFormat = "";
        String logPrefix = CLASS_NAME_PREFIX + ".convertDateStringToUTC(): ";
        Date newDate = null;
        // assume the year of file creation was the same as current year. If it is determined later on
        // that this assumption was wrong, this will be updated accordingly.
        // We will use this Calendar object to get the current year
        Date date = new Date(System.currentTimeMillis());
        // Parsing and this calendar both use the default time zone, so the result is an absolute
        // instant despite the local fields.
        Calendar curTime = Calendar.getInstance(); //calendar with local time
        curTime.setTime(date);
           
        int pos = dateStr.indexOf(SEP_COLON_DATESTR);
        
        if (pos != -1)
        {//date string is less than six months. so includes the colon time character in it.
            m_Logger.info(logPrefix + "Found " + SEP_COLON_DATESTR + " in the date string");
            dateFormat = CONST_DATEFORMAT_SOLARIS_SIXMNTHS_LESS;
            
            SimpleDateFormat simDateFormat = new SimpleDateFormat(dateFormat);
            
            try
            {
                
                newDate = simDateFormat.parse(dateStr);
                
            }
            catch (ParseException pe)
            {
                m_Logger.error(logPrefix,pe);
            }
            
            m_Logger.info(logPrefix + "newDate after parsing-->" + newDate);
            
            //now I have to assign the year value to the calculated date. The assumption is current year
            //but if this assumption is wrong I will deduct 1 from the year passed
            Calendar timeToCheck = Calendar.getInstance();
            timeToCheck.setTime(newDate);
            // The pattern has no year, so the parsed date starts in 1970; the current year is put
            // in its place.
            timeToCheck.set(Calendar.YEAR, curTime.get(Calendar.YEAR));
            
            
            long timeInLong = timeToCheck.getTimeInMillis();
            m_Logger.info(logPrefix + "timeToCheck after year is set-->" + timeToCheck.getTime());
            m_Logger.info(logPrefix + "curTime is -->" + curTime.getTime());
    
            // A file time cannot lie in the future. Run in March, "Oct 19 13:19" lands in October
            // of this year, so it moves to last year.
            if (timeToCheck.after(curTime))
            {
                //this is not right. We got the date from an old file. So lets deduct 1 from the year
                timeToCheck.set(Calendar.YEAR, curTime.get(Calendar.YEAR)-1);

                timeInLong = timeToCheck.getTimeInMillis();
                m_Logger.info(logPrefix + "timeToCheck after year is set-->" + timeToCheck.getTime());
                m_Logger.info(logPrefix + "timeToCheck in millis -->" + timeToCheck.getTimeInMillis());
                retValInMsLong = timeToCheck.getTimeInMillis();
            }  
            else
            {
                m_Logger.info(logPrefix + "timeToCheck after year is set-->" + timeToCheck.getTime());
                retValInMsLong = timeToCheck.getTimeInMillis();
            }
        }
        else
        {
            retValInMsLong = TimeConversions.parseDate(dateStr, CONST_DATEFORMAT_SOLARIS_SIXMNTHS_GRT);
        }

        // For example, 1700000000123 ms becomes "1700000000"; integer division drops the
        // milliseconds.
        if (retValInMsLong > 0)
        {
            //convert milliseconds to seconds
            //
            retVal = String.valueOf(retValInMsLong / 1000);
            m_Logger.info(logPrefix + "Last accessed date in seconds-->" + retVal);
        }

        return retVal;
    }

    public final void initialize()
    {
        m_SizeInBytes = null;
        m_Owner = null;
        m_FileTime = null;
    }
}
