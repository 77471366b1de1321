// Stand-in for the host framework's CommandParser: runs a command (ProcessBuilder) to its end,
// each stdout line parsed and handed on, each stderr line handed to the error handler, all on
// the calling thread, so a handler may run another command parser (re-entrant).
package com.tektools.agent.parser.cmd;

import com.tektools.agent.parser.Parser;
import com.tektools.kernel.Module;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class CommandParser extends Parser {

    private static final String CLASS_NAME_PREFIX = "CommandParser: ";

    private static final String EOF = new String("EOF");

    private Logger m_Logger = Logger.getLogger(CommandParser.class.getName());

    private String m_FileName;

    private String[] m_Params = new String[0];

    private volatile Process m_Process;

    private volatile boolean m_Stopped;

    public void setFileName(String fileName) {
        m_FileName = fileName;
    }

    public void setParams(String[] params) {
        m_Params = params;
    }

    /** The executable set, else the definition's; a bare name in the module directory runs from there. */
    private String getExecutable() {
        String exe = (m_FileName != null) ? m_FileName : getDefinedExecutable();
        if (exe != null && exe.indexOf(File.separatorChar) < 0) {
            File inModule = new File(Module.getPath(), exe);
            if (inModule.exists()) {
                exe = inModule.getAbsolutePath();
            }
        }
        return exe;
    }

    protected void start() {
        List<String> cmd = new ArrayList<>();
        cmd.add(getExecutable());
        cmd.addAll(Arrays.asList(m_Params));
        m_Stopped = false;
        setIsParserFinished(false);
        removeAllData();
        BlockingQueue<Object[]> lines = new LinkedBlockingQueue<>();
        Process p = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.environment().putAll(getDefinedEnvironment());
            m_Logger.info(CLASS_NAME_PREFIX + getCallbackName() + " runs " + cmd);
            p = pb.start();
            m_Process = p;
            p.getOutputStream().close();
            read(p.getInputStream(), Boolean.TRUE, lines);
            read(p.getErrorStream(), Boolean.FALSE, lines);
            int open = 2;
            while (open > 0) {
                Object[] next = lines.take();
                if (next[1] == EOF) {
                    open--;
                } else if (!m_Stopped) {
                    try {
                        if (next[0] == Boolean.TRUE) {
                            parseLine((String) next[1]);
                        } else {
                            dispatchError((String) next[1], null);
                        }
                    } catch (RuntimeException re) {
                        m_Logger.error(CLASS_NAME_PREFIX + getCallbackName() + " failed on line-->" + next[1], re);
                    }
                }
            }
            m_Logger.info(CLASS_NAME_PREFIX + getCallbackName() + " ended, exit value " + p.waitFor()
                    + (m_Stopped ? " (stopped)" : ""));
        } catch (IOException ioe) {
            m_Logger.error(CLASS_NAME_PREFIX + getCallbackName() + " cannot run " + cmd, ioe);
            dispatchError(null, ioe);
        } catch (InterruptedException ie) {
            kill(p);
            Thread.currentThread().interrupt();
        } finally {
            m_Process = null;
            finishRun();
        }
    }

    protected void stop() {
        m_Stopped = true;
        kill(m_Process);
    }

    private static void kill(Process p) {
        if (p != null) {
            p.descendants().forEach(ProcessHandle::destroy);
            p.destroy();
        }
    }

    private void read(InputStream in, Boolean isStdout, BlockingQueue<Object[]> lines) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = r.readLine()) != null) {
                    lines.add(new Object[]{isStdout, line});
                }
            } catch (IOException e) {
                m_Logger.debug(CLASS_NAME_PREFIX + "read ended: " + e);
            } finally {
                lines.add(new Object[]{isStdout, EOF});
            }
        }, getCallbackName() + (isStdout ? "_stdout" : "_stderr"));
        t.setDaemon(true);
        t.start();
    }
}
