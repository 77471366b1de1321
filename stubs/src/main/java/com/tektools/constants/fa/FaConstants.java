// Stand-in for the host's file analysis constants. No file reads a member of it: it stays empty.
package com.tektools.constants.fa;

public interface FaConstants
{
}
