/*
 * Tests a FileDescription's owner common name against a map of names, optionally negated, via the
 * inherited string check.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.StringRule;

import java.util.Map;

import mod.sys.fa.data.FileDescription;

public class FileOwner extends StringRule
{
	public static final String NAME = "FileOwner";

    public FileOwner(Map owners, boolean isNegated)
    {
        super(NAME, owners, isNegated);
    }

    public FileOwner(Map owners)
    {
    	this(owners, false);
    }

    public boolean isValid(Object o)
    {
        FileDescription fd;
        boolean retVal = false;
        try
        {
            fd = (FileDescription)o;
            // Only a failed cast maps to false; a null argument's NullPointerException and any
            // exception from the check reach the caller.
            retVal = super.isValid(fd.getCommonName());
        }
        catch (ClassCastException cce)
        {
            retVal = false;
        }
        return retVal;
    }
}
