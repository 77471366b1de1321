/*
 * Builds the platform-specific file analysis sub module and forwards start, stop, rule updates and
 * listing dumps to it. The constructor chooses by OS. Linux, Windows and NetWare get their sub
 * module directly. Other Unix flavors first copy a bundled find binary for the detected platform
 * to "find" in the module path, make it executable, and then use the Unix sub module. Any platform
 * left without a sub module makes the constructor throw UnsupportedPlatformException.
 * handleConditions and REMOTE_dumpIncEncListing cast the sub module to OSFileAnalysis, so each sub
 * module used must be one.
 */
package mod.sys.fa;

import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.GenericParserSubModule;
import com.tektools.kernel.Module;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.UnsupportedPlatformException;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import mod.sys.fa.netware.NetwareFileAnalysis;
import mod.sys.fa.unix.SunUname;
import mod.sys.fa.unix.UnixFileAnalysis;
import mod.sys.fa.utils.OnTheFlyFAWorker;
import mod.sys.fa.win.WinFileAnalysis;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FileAnalysis extends GenericParserModule {

    /**
     * Runs sizer -v and keeps its output to choose between the Tru64 find binaries.
     */
    private class Tru64Sizer extends ExternalCommand {

        private boolean mi_Is40f = false;

        private String mi_Version;

        public Tru64Sizer(String cmd, String[] params) {
            super(cmd, params);
        }

        /**
         * Each call overwrites mi_Version with the latest line, while mi_Is40f stays true once any
         * line contains "UNIX V4.0F".
         */
        public void parseStdin(String line) {
            mi_Version = line;

            if ((line != null) && (line.trim().indexOf("UNIX V4.0F") >= 0)) {
                mi_Is40f = true;
            }
        }

        boolean is40f() {
            return mi_Is40f;
        }

        String getVersion() {
            return mi_Version;
        }
    };

    private static final String CLASS_NAME_PREFIX = "FileAnalysis: ";

    private Logger m_Logger = Logger.getLogger(FileAnalysis.class.getName());

    private GenericParserSubModule m_GenericParserSubModule;

    /**
     * Lock that makes REMOTE_dumpIncEncListing calls run one at a time.
     */
    private Object m_IncEncListingLock = new Object();

    public FileAnalysis() throws Exception {
        if (OSUtils.isOSType("linux")) {
            m_GenericParserSubModule = new UnixFileAnalysis(this, this, m_ParserMgr);
        } else if (OSUtils.isOSUnix()) {
            try {
                // dest stays null for a Unix flavor not named below, so no sub module is made and
                // the check after the try throws UnsupportedPlatformException.
                File src, dest = null;
                if (OSUtils.isOSType("aix")) {
                    src = new File(getPath() + File.separator + "find.aix");
                    dest = new File(getPath() + File.separator + "find");
                    FileUtils.copyFile(src, dest);
                } else if (OSUtils.isOSType("hpux")) {
                    src = new File(getPath() + File.separator + "find.hpux");
                    dest = new File(getPath() + File.separator + "find");
                    FileUtils.copyFile(src, dest);
                } else if (OSUtils.isOSType("sun")) {
                    // uname -p reports the processor. Only SPARC and x86 have a find build; any
                    // other type aborts with an exception that the catch below logs.
                    SunUname uname = new SunUname("/usr/bin/uname", new String[]{"-p"});

                    uname.startExec();

                    if (uname.isSparc()) {
                        src = new File(getPath() + File.separator + "find.sunSparc");
                        dest = new File(getPath() + File.separator + "find");
                        FileUtils.copyFile(src, dest);
                    } else if (uname.isX86()) {
                        src = new File(getPath() + File.separator + "find.sunX86");
                        dest = new File(getPath() + File.separator + "find");
                        FileUtils.copyFile(src, dest);
                    } else {
                        throw new Exception(" file analysis not performed on sun (" + uname.getProcessorType() + ") system");
                    }
                } else if (OSUtils.isOSType("tru64")) {
                    Tru64Sizer sizer = new Tru64Sizer("/usr/sbin/sizer", new String[]{"-v"});
                    sizer.startExec();
                    // Any sizer output without "UNIX V4.0F", including no output at all, selects
                    // the 5.1b build.
                    if (sizer.is40f()) {
                        src = new File(getPath() + File.separator + "find.tru64_4.0f");
                        dest = new File(getPath() + File.separator + "find");
                        FileUtils.copyFile(src, dest);
                    } else {
                        src = new File(getPath() + File.separator + "find.tru64_5.1b");
                        dest = new File(getPath() + File.separator + "find");
                        FileUtils.copyFile(src, dest);
                    }
                }

                if (dest != null) {
                    // The copied binary is made executable (755) before the Unix sub module is
                    // created.
                    OSUtils.chmod(dest.getAbsolutePath(), "755");

                    m_GenericParserSubModule = new UnixFileAnalysis(this, this, m_ParserMgr);
                }
            } catch (Exception e) {
                // Failures while copying or probing are logged and passed to
                // Module.redirectException. If that call returns, the sub module is still null and
                // the constructor throws below.
                m_Logger.error(CLASS_NAME_PREFIX + "FA initialization failed (" + e.getMessage() + ")", e);
                Module.redirectException(e);
            }
        } else if (OSUtils.isOSType("win")) {
            m_GenericParserSubModule = new WinFileAnalysis(this, this, m_ParserMgr);
        } else if (OSUtils.isOSType("netware")) {
            m_GenericParserSubModule = new NetwareFileAnalysis(this, this, m_ParserMgr);
        }

        if (m_GenericParserSubModule == null) {
            UnsupportedPlatformException upe = new UnsupportedPlatformException();
            m_Logger.error(CLASS_NAME_PREFIX + "not starting File Analysis--> " + upe.getMessage());
            throw upe;
        }
    }

    public void startGenericParserModule() {
        if (m_GenericParserSubModule != null) {
            m_Logger.warn(CLASS_NAME_PREFIX + "module starting sub module in thread-->" + Thread.currentThread().getName());
            m_GenericParserSubModule.startSubModule();
            m_Logger.warn(CLASS_NAME_PREFIX + "module done starting sub module from thread-->" + Thread.currentThread().getName());
        }
    }

    public void stopGenericParserModule() {
        if (m_GenericParserSubModule != null) {
            m_GenericParserSubModule.stopSubModule();
        }
    }

    /**
     * Rules go to a new on-the-fly worker only when the list is non-empty and on-the-fly analysis
     * is enabled; a null or empty list is only logged.
     */
    protected void handleConditions(List newFARules) {
        if (newFARules != null) {
            if (!newFARules.isEmpty()) {
                OSFileAnalysis osFaInstance = (OSFileAnalysis) m_GenericParserSubModule;
                if (osFaInstance.isOTFEnabled()) {
                    OnTheFlyFAWorker tmpOTFWorker = new OnTheFlyFAWorker(osFaInstance, newFARules);
                    tmpOTFWorker.startOnTheFlyWorker();
                }
            } else {
                m_Logger.info(CLASS_NAME_PREFIX + "empty rules list!.");
            }
        } else {
            m_Logger.info(CLASS_NAME_PREFIX + "List of File Rules null!");
        }
    }

    /**
     * Fills a new Hashtable through the sub module's dumpIncEncListing while holding the lock, so
     * concurrent remote calls run one at a time. Each call is logged at error level.
     */
    public Map REMOTE_dumpIncEncListing() throws Exception {
        Map retFileSystemGZFileMap = new Hashtable();        
        synchronized (m_IncEncListingLock) {
            m_Logger.error(CLASS_NAME_PREFIX + "A call was made to REMOTE_dumpIncEncListing.");                
            ((OSFileAnalysis) m_GenericParserSubModule).dumpIncEncListing(retFileSystemGZFileMap);
        }
        return retFileSystemGZFileMap;
    }
}
