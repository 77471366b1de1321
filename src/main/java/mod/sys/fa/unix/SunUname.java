/*
 * Runs an external command and flags the processor as SPARC or x86 from its output lines, keeping
 * the raw line.
 */
package mod.sys.fa.unix;

import com.tektools.utils.ExternalCommand;

public class SunUname extends ExternalCommand
{
    private String m_ProcessorType;
    private boolean m_IsSparc = false;
    private boolean m_IsX86 = false;

    public SunUname(String cmd, String[] params)
    {
        super(cmd, params);
    }

    public void parseStdin(String line)
    {
        // The last line read becomes the processor type; flags are never cleared once set, and a
        // line containing both words sets only m_IsSparc.
        m_ProcessorType = line;
        if ((line != null) && (line.trim().toLowerCase().indexOf("sparc") >= 0))
        {
            m_IsSparc = true;
        }
        else if ((line != null) && (line.trim().toLowerCase().indexOf("i386") >= 0))
        {
            m_IsX86 = true;
        }
    }

    public boolean isSparc()
    {
        return m_IsSparc;
    }
    
    public boolean isX86()
    {
        return m_IsX86;
    }

    public String getProcessorType()
    {
        return m_ProcessorType;
    }
}
