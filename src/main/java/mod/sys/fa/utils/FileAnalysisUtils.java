package mod.sys.fa.utils;

/**
 * Helper class for file analysis.
 * 
 */
public class FileAnalysisUtils {
	
	/** A backslash character, for convenience */
	private static final char BACKSLASH_CHAR = '\\';

	/**
	 * Returns a string that gives more detail about the type of the file system
	 * whose type constant is type.
	 * 
	 * @param type -
	 *            The type of filesystem (0 local file system, 1 local share,
	 *            2 local path, 3 remote share)
	 * @return The string that contains the type of the file system
	 */
	public static String getFSTypeString(int type) {
		//the return value
		String retFSType = "unknown";
		//the switch block
		switch (type) {
			// These codes must stay in step with getFSTypeInt. Then every value from 0 to 3
			// survives a round trip, and anything else gives "unknown".
			case 0 :
				retFSType = "local_fs";
				break;
			case 1 :
				retFSType = "local_share";
				break;
			case 2 :
				retFSType = "local_path";
				break;
			case 3 :
				retFSType = "remote_share";
				break;
			default :
				break;
		}
		return retFSType;
	}

	/**
	 * Returns an integer that represents the type of the file system whose
	 * string is type.
	 * 
	 * @param type -
	 *            The string that defines what type of filesystem we have.
	 * @return The integer that is the signature of the type of file system,
	 *         or -1 if unknown
	 */
	public static int getFSTypeInt(String type) {
		//the return value
		int retFSType = -1;
		//check for the value of type and assign, accordingly
		if (type.equalsIgnoreCase("local_fs")) {
			// Matching ignores case. An unrecognised string, including "unknown", gives -1, and a
			// null type throws.
			retFSType = 0;
		} else if (type.equalsIgnoreCase("local_share")) {
			retFSType = 1;
		} else if (type.equalsIgnoreCase("local_path")) {
			retFSType = 2;
		} else if (type.equalsIgnoreCase("remote_share")) {
			retFSType = 3;
		}
		return retFSType;
	}

	/** Parses out the domain name from the name, and returns it
	 * 
	 * @param completeName The full name of the user (one of the usernames)
	 * @return the domain's name
	 */	
	public static String parseOutDomain(String completeName){
		//the return value
		String retStr = "";
		//stores the index of "\\"
		int backslashPos = completeName.indexOf(BACKSLASH_CHAR);

		//Makes sure the backslashPos is valid, before acting on it
		if(backslashPos!=-1){			
			//the preceding substring is the domain name
			retStr = completeName.substring(0, backslashPos);
		}

		return retStr;
		
	}//end "parseOutDomain" method
	
	/** Parses out the common name (without the domain) from the name, and returns it
	 * 
	 * @param completeName The full name of the user (one of the usernames)
	 * @return the common name
	 */	
	public static String parseOutCommonName(String completeName){
		//the return value
		String retStr = completeName;
		//stores the index of "\\"
		int backslashPos = completeName.indexOf(BACKSLASH_CHAR);

		//Makes sure the backslashPos is valid, before acting on it
		if(backslashPos!=-1){			
			//the subsequent substring is the common name
			retStr = completeName.substring(backslashPos+1);
		}

		return retStr;
		
	}//end "parseOutCommonName" method


}
