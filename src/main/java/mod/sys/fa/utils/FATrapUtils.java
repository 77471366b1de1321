package mod.sys.fa.utils;

import com.tektools.kernel.Module;
import com.tektools.kernel.trap.TrapProvider;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Sends file analysis SNMP traps.
 * 
 */
public class FATrapUtils {
	/** The trap enterprise oid */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID = "1.3.6.1.4.1.10089.5";
	
	/**
	 * The specific trap number is sent together with the enterprise OID below. A receiver
	 * identifies this trap by the pair, so the two values must change together.
	 */
	public static final int TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_TRAPNUMBER = 33;

	// FA trap varbinds
	
	/** The NAS IP Address the error was detected for */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_NAS_IP_ADDRESS_OID = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID + ".85";
	
	/** The IP address of the local host sending the trap */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_PROXY_IP_ADDRESS_OID = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID + ".86";

	/** The share name */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_SHARE_NAME_OID = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID + ".87";
	
	/** share error message */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_MSG_OID = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID + ".88";

	/** device identifier */
	public static final String TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_DEVICEIDENT_OID = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID + ".1000.10";


	/** class file prefix name for logging */
	private static final String CLASS_NAME_PREFIX = "FATrapUtils: ";
	
	/** The logger */
	private static Logger m_Logger = Logger.getLogger(FATrapUtils.class.getName());
	

	/**
	 * Sends the share access error trap.
	 * @param nasIPAddress the NAS IP Address that was shared
	 * @param shareName the name of the share
	 * @param errorMsg an error message associated with this trap
	 * @param deviceId the identification string of the file system device shared
	 */
	public static void sendFAShareAccessErrorTrap(String nasIPAddress, String shareName, String errorMsg, String deviceId) {
		
		// trap provider
		TrapProvider trapsender = Module.getTrapProvider();

		// static part of trap
		String enterpriseOID = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_ENTERPRISE_OID;
		int specificTrapType = TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_TRAPNUMBER;
		
		// varbind variables
		String[] varBindOIDArray = new String[5];
		// The three arrays are parallel. Index i of each array describes the same varbind, so all
		// three must keep the same length and the same order.
		byte[] varBindTypeArray = new byte[5];
		String[] varBindStrValArray = new String[5];

		try {

			m_Logger.error("A call to sendFAShareAccessErrorTrap was made.");
			
			// Dynamic part of the trap; every varbind is of type 4 (octet string)
			varBindOIDArray[0] = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_NAS_IP_ADDRESS_OID;
			varBindTypeArray[0] = 4;
			varBindStrValArray[0] = nasIPAddress;

			// If the local host cannot be resolved, this throws into the catch below, and no trap
			// is sent at all, not even one without this varbind.
			String proxyIPAddress = java.net.InetAddress.getLocalHost().getHostAddress();

			varBindOIDArray[1] = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_PROXY_IP_ADDRESS_OID;
			varBindTypeArray[1] = 4;
			varBindStrValArray[1] = proxyIPAddress;

			varBindOIDArray[2] = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_SHARE_NAME_OID;
			varBindTypeArray[2] = 4;
			varBindStrValArray[2] = shareName;
			
			varBindOIDArray[3] = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_MSG_OID;
			varBindTypeArray[3] = 4;
			varBindStrValArray[3] = errorMsg;

			varBindOIDArray[4] = FATrapUtils.TT_FILE_ANALYSIS_SHARE_ACCESS_ERROR_DEVICEIDENT_OID;
			varBindTypeArray[4] = 4;
			varBindStrValArray[4] = deviceId;

			trapsender.sendTrap(enterpriseOID, specificTrapType, varBindOIDArray, varBindTypeArray, varBindStrValArray);

			m_Logger.info(CLASS_NAME_PREFIX + " Share access error trap sent");

		} catch (Exception e) {
			// Every failure is logged here and swallowed. This includes a null trap provider,
			// which surfaces as a NullPointerException at sendTrap. Callers never learn whether
			// the trap went out.
			m_Logger.error(CLASS_NAME_PREFIX + "Unable to send share access error trap due to unexpected exception: ", e);
		} // end Global try/catch

	}
	
}
