// Stand-in for the host's external command runner: runs a program synchronously, hands each line of
// its output to parseStdin, optionally logs its error output; an environment given replaces the
// inherited one; a bare command name is looked up on this JVM's PATH (as ProcessBuilder does), so a
// stand-in put first on the PATH the agent runs with is the one run.
package com.tektools.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExternalCommand {

    private static final String CLASS_NAME_PREFIX = "ExternalCommand: ";

    private static Logger m_Logger = Logger.getLogger(ExternalCommand.class.getName());

    private final String m_Command;

    private final String[] m_Params;

    private final String[] m_Environment;

    private boolean m_ReadStderr = false;

    private boolean m_CloseStdoutImmediately = false;

    public ExternalCommand(String cmd, String[] params) {
        this(cmd, params, null);
    }

    public ExternalCommand(String cmd, String[] params, String[] envp) {
        m_Command = cmd;
        m_Params = params;
        m_Environment = envp;
    }

    /** Read the program's error output (and log it); otherwise it is discarded. */
    public void setReadStderr(boolean readStderr) {
        m_ReadStderr = readStderr;
    }

    /** Close the program's input at once (seen from the program: its stdin). */
    public void setCloseStdoutImmediately(boolean close) {
        m_CloseStdoutImmediately = close;
    }

    /** Called with each line the program writes to its output. */
    public void parseStdin(String line) {
    }

    public void startExec() {
        List argv = new ArrayList();
        argv.add(m_Command);
        for (int i = 0; m_Params != null && i < m_Params.length; i++) {
            argv.add(m_Params[i]);
        }
        ProcessBuilder pb = new ProcessBuilder(argv);
        if (m_Environment != null) {
            Map env = pb.environment();
            env.clear();
            for (int i = 0; i < m_Environment.length; i++) {
                int eq = m_Environment[i].indexOf('=');
                if (eq > 0) {
                    env.put(m_Environment[i].substring(0, eq), m_Environment[i].substring(eq + 1));
                }
            }
        }
        if (!m_ReadStderr) {
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        Process process = null;
        Thread stderrReader = null;
        try {
            process = pb.start();
            if (m_CloseStdoutImmediately) {
                process.getOutputStream().close();
            }
            if (m_ReadStderr) {
                final BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                stderrReader = new Thread(new Runnable() {
                    public void run() {
                        try {
                            String line;
                            while ((line = err.readLine()) != null) {
                                m_Logger.warn(CLASS_NAME_PREFIX + m_Command + " stderr-->" + line);
                            }
                        } catch (IOException ioe) {
                            m_Logger.debug(CLASS_NAME_PREFIX + m_Command + " stderr closed", ioe);
                        }
                    }
                }, "ExternalCommand_stderr_" + m_Command);
                stderrReader.start();
            }
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                parseStdin(line);
            }
            int exit = process.waitFor();
            if (stderrReader != null) {
                stderrReader.join();
            }
            m_Logger.info(CLASS_NAME_PREFIX + argv + " exited with " + exit);
        } catch (IOException ioe) {
            m_Logger.error(CLASS_NAME_PREFIX + "cannot run " + argv, ioe);
        } catch (InterruptedException ie) {
            process.destroy();
            Thread.currentThread().interrupt();
            m_Logger.warn(CLASS_NAME_PREFIX + argv + " interrupted");
        }
    }
}
