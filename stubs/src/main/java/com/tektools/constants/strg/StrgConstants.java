// Stand-in for the host's storage constants. No file reads a member of it: it stays empty.
package com.tektools.constants.strg;

public interface StrgConstants
{
}
