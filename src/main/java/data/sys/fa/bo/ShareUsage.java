/*
 * Holds one share's usage snapshot as a bean of boxed fields: device, time, share name and path,
 * size, file type, file and user counts, OS name, file system type and an add-to-FS flag. Every
 * getter returns what its setter stored.
 */
package data.sys.fa.bo;

public class ShareUsage {
    /**
     * All fields are wrapper types, so each starts as null until set. Assigning an unset getter
     * result to a primitive variable, or using it in arithmetic, unboxes it and throws
     * NullPointerException.
     */
    private Integer deviceId;
    private Long time;
    private String shareName;
    private String sharePath;
    /**
     * Size is a Double while the counts are Long, so byte values beyond 2^53 lose exact precision.
     */
    private Double sizeBytes;
    private Long fileTypeCount;
    private Long totalFileCount;
    private Long userCount;
    private Boolean addToFS;
    private String os;
    private Integer fsType;

    public Boolean isAddToFS() {
        return addToFS;
    }

    public void setAddToFS(Boolean addToFS) {
        this.addToFS = addToFS;
    }

    public Long getFileTypeCount() {
        return fileTypeCount;
    }

    public void setFileTypeCount(Long fileTypeCount) {
        this.fileTypeCount = fileTypeCount;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    public Double getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(Double sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public Long getTotalFileCount() {
        return totalFileCount;
    }

    public void setTotalFileCount(Long totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    public Long getUserCount() {
        return userCount;
    }

    public void setUserCount(Long userCount) {
        this.userCount = userCount;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public Integer getFsType() {
        return fsType;
    }

    public void setFsType(Integer fsType) {
        this.fsType = fsType;
    }
}
