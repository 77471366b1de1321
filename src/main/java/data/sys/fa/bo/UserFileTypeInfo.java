/*
 * Holds per-user file type data for one share or directory and, through processFileTypes, decides
 * which file type entries go to the current and history tables. The map passed to setFileTypes is
 * keyed by type name and holds FileType values. processFileTypes folds every entry in the
 * unassigned group into an "other" bucket and sets flags on the entries in place, so it must run
 * after the map is set.
 */
package data.sys.fa.bo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserFileTypeInfo {
    private String userName = null;
    private String domainName = null;
    private String fileSystemName = null;
    private String dirName = null;
    private String osName = null;
    private String sharePath = null;

    private int deviceid;
    private long time;
    /**
     * Raw Map: processFileTypes casts keys to String and values to FileType, so any other type
     * stored here causes a ClassCastException.
     */
    private Map fileTypes;

    private double totalSizeMB;

    private int addToFS;

    private Integer targetType;

    /**
     * Needs fileTypes to be non-null, or keySet throws NullPointerException. Calling it twice with
     * unassignedGroupId 0 folds the previous "other" entry, whose group id is 0, into the new
     * bucket, doubling its totals.
     */
    public void processFileTypes(int unassignedGroupId, int ungroupedFTDetailsFlag){
        System.out.println( " Inside Process File Types..." );

        //iterate through the fileTypes map and add up count and total size of all unassigned file types into the "other" bucket
        FileType otherFileTypeObj = new FileType( "other" );
        otherFileTypeObj.setFileCount( 0 );
        otherFileTypeObj.setFileSize( 0 );

        Set keys = fileTypes.keySet();
        Iterator iter = keys.iterator();

        while( iter.hasNext() ){
            String fileTypeName = (String)iter.next();
            FileType fileTypeObject = (FileType)fileTypes.get( fileTypeName );

           if( fileTypeObject.getFileTypeGroupId() == unassignedGroupId ){//unassigned file types go into the "other" bucket

                // Example: unassigned types a (3 files, 100 bytes) and b (2 files, 50 bytes) leave
                // the bucket at 5 files and 150 bytes; the int count wraps if the sum passes
                // 2147483647.
                int newFileCount = otherFileTypeObj.getFileCount() + fileTypeObject.getFileCount();
                long newFileSize = otherFileTypeObj.getFileSize() + fileTypeObject.getFileSize();

                otherFileTypeObj.setFileCount( newFileCount );
                otherFileTypeObj.setFileSize( newFileSize );

                if( ungroupedFTDetailsFlag == 1 ) {
					//the file type is unassigned but ungrouped details are wanted,
					//so also put the file type into the current file type table
					fileTypeObject.setInsertIntoCurrentTable( true );
				}

            } else {
            	System.out.println( fileTypeName + " set all to true" );
            	fileTypeObject.setInsertIntoCurrentTable( true );
            	fileTypeObject.setInsertIntoHistoryTable( true );
            }
        }//end while

        // The bucket always goes to history. In the example, flag 1 sends a and b to the current
        // table one by one and the bucket only to history, flag 0 leaves a and b unflagged and
        // sends the bucket to both, and any other flag value keeps the bucket out of the current
        // table.
        otherFileTypeObj.setInsertIntoHistoryTable( true );
        if( ungroupedFTDetailsFlag == 0 ) {//the "other" bucket goes into the current table only when ungrouped details are not wanted
        	otherFileTypeObj.setInsertIntoCurrentTable( true );
        }
        // The put comes after the loop so the key set does not change during iteration. It
        // replaces any existing "other" entry, whose counts survive only if its group was the
        // unassigned one.
        fileTypes.put( "other", otherFileTypeObj );
    }

    /**
	 * @return Returns the addToFS.
	 */
	public int getAddToFS() {
		return addToFS;
	}

	/**
	 * @param addToFS
	 *            The addToFS to set.
	 */
	public void setAddToFS(int addToFS) {
		this.addToFS = addToFS;
	}

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public Map getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(Map fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getSharePath() {
		return sharePath;
	}

	public void setSharePath(String sharePath) {
		this.sharePath = sharePath;
	}

	public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

	public double getTotalSizeMB() {
		return totalSizeMB;
	}

	public void setTotalSizeMB(double totalSizeMB) {
		this.totalSizeMB = totalSizeMB;
	}

    public String getDirName() {
      return dirName;
    }

    public void setDirName(String directoryNameVal) {
      this.dirName = directoryNameVal;
    }

    public String getDomainName() {
      return domainName;
    }

    public void setDomainName(String domainNameVal) {
      this.domainName = domainNameVal;
    }

    public String getFileSystemName() {
      return fileSystemName;
    }

    public void setFileSystemName(String fileSystemNameVal) {
      this.fileSystemName = fileSystemNameVal;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userNameVal) {
        this.userName = userNameVal;
    }

	public Integer getTargetType() {
		return targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}

}
