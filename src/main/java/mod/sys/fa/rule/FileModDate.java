/*
 * Matches a FileDescription's last-modified time against a min/max range, optionally negated,
 * through the inherited long-range check; the rule registers under the name FileModifiedDate
 * rather than the class name.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.FileDescription;

public class FileModDate extends PrimitiveLongRule
{
	public static final String NAME = "FileModifiedDate";
	
    public FileModDate(long minAge, long maxAge, boolean isNegated)
    {
        super(NAME, minAge, maxAge, isNegated);
    }

    public FileModDate(long minAge, long maxAge)
    {
    	this(minAge, maxAge, false);
    }

    public boolean isValid(Object o)
    {
    	FileDescription fd;
    	boolean retVal = false;
    	
    	try
    	{
    		// Bad casts, null input and failures inside the check all end in false.
    		fd = (FileDescription)o;
    		retVal = super.isValid(new Long(fd.getLastModifiedTime()));
    	}
    	catch (Exception e)
    	{
    		retVal = false;
    	}
        return retVal;
    }
}
