// Stand-in for the host's data key constants. No file reads a member of it: it stays empty.
package com.tektools.datamodel.datakey;

public interface DkConstants
{
}
