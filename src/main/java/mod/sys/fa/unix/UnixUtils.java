package mod.sys.fa.unix;

import com.tektools.utils.ExternalCommand;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Mount and umount run as external commands with PATH limited to /usr/sbin and /usr/bin, so the
 * binaries must be found there.
 */
public class UnixUtils
{
	private static final String CLASS_NAME_PREFIX = "UnixUtils: ";
	private static final String MOUNT_CMD = "mount";
	private static final String UMOUNT_CMD = "umount";
	private static String[] m_EnvVariables = {"PATH=/usr/sbin:/usr/bin"};

    private static Logger m_Logger = Logger.getLogger(UnixUtils.class.getName());
	
    public static void mount(String ipAddress,
            					String mountPoint,
            					String localPath)
	{
        // The remote path is made absolute: share name data mounts ip:/data, as does /data.
        if (!mountPoint.startsWith(File.separator))
            mountPoint = File.separator + mountPoint;
        
	    String[] params = new String[]
	                               {
            						ipAddress + 
            						":" + mountPoint,
            						localPath
				        	    	};
	    
	    m_Logger.info(CLASS_NAME_PREFIX + "About to execute the " + MOUNT_CMD + " command, with params:");
	    for (int i = 0; i < params.length; i++)
	    {
	        m_Logger.info(CLASS_NAME_PREFIX + "params[" + i + "] -> " + params[i]);
	    }

	    ExternalCommand mount = new ExternalCommand
	    									(MOUNT_CMD, params, m_EnvVariables);

	    
	    
		mount.setReadStderr(true);
		mount.setCloseStdoutImmediately(true);
		// This method does not check the exit status of mount.
		mount.startExec();
	}
	
	private static void internal_umount(String[] params)
	{
	    m_Logger.info(CLASS_NAME_PREFIX + "About to execute the " + UMOUNT_CMD + " command, with params:");
	    for (int i = 0; i < params.length; i++)
	    {
	        m_Logger.info(CLASS_NAME_PREFIX + "params[" + i + "] -> " + params[i]);
	    }
	    
	    ExternalCommand umount = new ExternalCommand
								    (UMOUNT_CMD, params, m_EnvVariables);

		umount.setReadStderr(true);
		umount.setCloseStdoutImmediately(true);
		umount.startExec();
	}
	
	/**
	 * Run umount locally.
	 * @param localPath the local path to umount.
	 */
	public static void umount(String localPath)
	{
	    String[] params = new String[] {localPath};
	    internal_umount(params);
	}
	
	/**
	 * Run umount via the remote server and the exported share name.
	 * @param ipAddress the remote host IP address to umount.
	 * @param mountPoint the remote mount point.
	 */
	public static void umount(String ipAddress,
	                            String mountPoint)
	{
	    // As in mount, the remote path is made absolute, so it names the share that was mounted.
	    if (!mountPoint.startsWith(File.separator))
	        mountPoint = File.separator + mountPoint;
	    String[] params = new String[]
	                               {
	                                   ipAddress +
	                                   ":" + mountPoint
	                               };
	    
	    internal_umount(params);
	}
       
}
