/*
 * Checks a FileDescription's size in bytes against a min/max range, optionally negated, by boxing
 * it as a Long for the inherited long-range check.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.FileDescription;

public class FileSize extends PrimitiveLongRule
{
	public static final String NAME = "FileSize";
	
    public FileSize(long minSize, long maxSize, boolean isNegated)
    {
        super(NAME, minSize, maxSize, isNegated);
    }

    public FileSize(long minSize, long maxSize)
    {
    	this(minSize, maxSize, false);
    }

    public boolean isValid(Object o)
    {
    	FileDescription fd;
    	boolean retVal = false;
    	
    	try
    	{
    		// A wrong type, null input or any exception from the check is caught and reported as
    		// false.
    		fd = (FileDescription)o;
    		retVal = super.isValid(new Long(fd.getFileSizeInBytes()));
    	}
    	catch (Exception e)
    	{
    		retVal = false;
    	}
        return retVal;
    }
}
