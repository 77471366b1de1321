/*
 * Carries one file type's name, file count, group id and total size, plus two flags that
 * UserFileTypeInfo.processFileTypes sets to mark which tables the entry goes into.
 */
package data.sys.fa.bo;

public class FileType {
    private String fileType = null;
    /**
     * Count is an int while size is a long, so a count summed into it wraps past 2147483647 files.
     */
    private int fileCount = 0;
    private int fileTypeGroupId = 0;
    private long fileSize = 0;
    private boolean insertIntoCurrentTable = false;
    private boolean insertIntoHistoryTable = false;

    /**
     * Leaves count, group id and size at 0 and both flags false, so when the unassigned group id
     * is 0, processFileTypes treats such an entry as unassigned.
     */
    public FileType(String fileType){
        this.fileType = fileType;
    }

    public FileType(String fileType, int fileCount, int fileTypeGroupId, long fileSize){
        this.fileType = fileType;
        this.fileCount = fileCount;
        this.fileTypeGroupId = fileTypeGroupId;
        this.fileSize = fileSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getFileTypeGroupId() {
        return fileTypeGroupId;
    }

    public void setFileTypeGroupId(int fileTypeGroupId) {
        this.fileTypeGroupId = fileTypeGroupId;
    }

	public boolean isInsertIntoCurrentTable() {
		return insertIntoCurrentTable;
	}

	public void setInsertIntoCurrentTable(boolean insertIntoCurrentTable) {
		this.insertIntoCurrentTable = insertIntoCurrentTable;
	}

	public boolean isInsertIntoHistoryTable() {
		return insertIntoHistoryTable;
	}

	public void setInsertIntoHistoryTable(boolean insertIntoHistoryTable) {
		this.insertIntoHistoryTable = insertIntoHistoryTable;
	}

}
