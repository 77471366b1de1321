// Stand-in for the server host's start: hands each archive in an agent's outbox, as a Collectible
// (archive name from the file name, device id and OS type from the command line), to the module's
// archive processor parse.sys.fa.FaArchiveProcessor.
// Usage: ServerHost <outbox folder> <device id> <OS type>
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class ServerHost
{
    private static final String CLASS_NAME_PREFIX = "ServerHost: ";

    private static Logger m_Logger = Logger.getLogger(ServerHost.class.getName());

    public static void main(String[] args) throws Exception
    {
        if(args.length != 3)
        {
            System.err.println("usage: ServerHost <outbox folder> <device id> <OS type>");
            System.exit(2);
        }
        File[] archives = new File(args[0]).listFiles();
        if(archives == null)
        {
            System.err.println("no such folder: " + args[0]);
            System.exit(2);
        }
        // in the order the agent wrote them (<archive name>_<time>_<sequence>.<type>): its status
        // archives must arrive in that order
        Arrays.sort(archives, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                String na = ((File)a).getName(), nb = ((File)b).getName();
                return na.substring(archiveName(na).length()).compareTo(nb.substring(archiveName(nb).length()));
            }
        });
        ArchiveProcessor processor =
            (ArchiveProcessor)Class.forName("parse.sys.fa.FaArchiveProcessor").getDeclaredConstructor().newInstance();
        int deviceId = Integer.parseInt(args[1]);
        for(int i = 0; i < archives.length; i++)
        {
            // a name starting with a dot is an archive the agent is still writing
            if(!archives[i].isFile() || archives[i].getName().startsWith("."))
            {
                continue;
            }
            Collectible c = new Collectible(archiveName(archives[i].getName()), deviceId, args[2], archives[i]);
            String result;
            if(processor.process(c))
            {
                result = "stored";
            }
            else
            {
                result = processor.isLicensed(c, null) ? "taken by no processor" : "refused by the licence check";
            }
            m_Logger.info(CLASS_NAME_PREFIX + archives[i] + ": " + result);
            System.out.println(archives[i].getName() + " (" + c.getArchiveName() + "): " + result);
        }
    }

    /** The archive name the agent wrote the file under: the file name up to its first non-letter. */
    private static String archiveName(String n)
    {
        int i = 0;
        while(i < n.length() && Character.isLetter(n.charAt(i)))
        {
            i++;
        }
        return n.substring(0, i);
    }
}
