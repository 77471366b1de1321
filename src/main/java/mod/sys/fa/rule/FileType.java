/*
 * Matches a FileDescription's file type against a map of types, optionally negated, using the
 * rule's own case-sensitivity setting when fetching the type.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.StringRule;

import java.util.Map;

import mod.sys.fa.data.FileDescription;

public class FileType extends StringRule
{
    public static final String NAME = "FileType";

    public FileType(Map types, boolean isNegated)
    {
        super(NAME, types, isNegated);
    }

    public FileType(Map types)
    {
        this(types, false);
    }

    public boolean isValid(Object o)
    {
        FileDescription fd;
        boolean retVal = false;
        try
        {
            fd = (FileDescription)o;
            String ext = fd.getFileType(this.isCaseSensitive());
            // A file with no type never matches and the inherited check is skipped; only a failed
            // cast is mapped to false, other exceptions propagate.
            if (ext != null)
                retVal = super.isValid(ext);
        }
        catch (ClassCastException cce)
        {
            retVal = false;
        }
        return retVal;
    }
}
