/*
 * Path-matching rule over a map of paths, optionally negated.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.StringRule;

import java.util.Map;

/**
 * Unlike the other file rules it overrides no isValid, so the argument reaches StringRule
 * unconverted.
 */
public class FilePath extends StringRule
{
	public static final String NAME = "FilePath";
	
    public FilePath(Map paths, boolean isNegated)
    {
        super(NAME, paths, isNegated);
    }

    public FilePath(Map paths)
    {
    	this(paths, false);
    }
}
