// Stand-in for the host's database constants. No file reads a member of it: it stays empty.
package com.tektools.constants;

public interface DbConstants
{
}
