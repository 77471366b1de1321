/*
 * Holds one directory-statistics record as a plain mutable bean. It keeps identifying values
 * (time, root directory name, rule id, target type, name, dirNameIdentity, action) and two
 * parallel sets of figures, one for the directory's nested contents and one for the files directly
 * in it. Each getter returns exactly what its setter stored, with no checks or derivation, so
 * keeping the nested and current-directory values consistent is up to the caller.
 */
package data.sys.fa.bo;

public class DirStatsRuleInfo
{
	/**
	 * Primitive fields start at 0 or 0.0 and String fields at null until set, so an unset record
	 * looks the same as one whose figures really are zero.
	 */
	private long m_Time;

	private String m_RootDirName;

	private long m_RuleID;

	private int m_TargetType;

	private String m_Name;

	private long m_NestedDirCount;

	private long m_NestedFileCount;

	private long m_NestedTotalFileSizeInBytes;

	private long m_NestedMostRecentlyAccessed;

	private long m_NestedMostRecentlyModified;

	private long m_CurrentDirFileCount;

	private long m_CurrentDirTotalFileSizeInBytes;

	private long m_CurrentDirMostRecentlyAccessed;

	private long m_CurrentDirMostRecentlyModified;

	/**
	 * The two percent fields are doubles with no range enforced; any value, including a negative
	 * one, is stored as given.
	 */
	private double m_NestedFilesPercentOfParentSize;

	private double m_CurrentDirFilesPercentOfParentSize;

	private String m_DirNameIdentity;

	private String m_Action;

	/**
	 * Unlike most accessors in this class, the action and dirNameIdentity getters and setters are
	 * not final, so a subclass can override them.
	 */
	public String getAction()
	{
		return m_Action;
	}

	public void setAction(String action)
	{
		this.m_Action = action;
	}

	public String getDirNameIdentity()
	{
		return m_DirNameIdentity;
	}

	public void setDirNameIdentity(String dirNameIdentity)
	{
		this.m_DirNameIdentity = dirNameIdentity;
	}

    /**
     * Accessors for the current-directory figures use the CurDir spelling, matching the curDir
     * attribute names, while the fields behind them are spelled CurrentDir.
     */
    public final long getCurDirFileCount() {
        return m_CurrentDirFileCount;
    }

    public final void setCurDirFileCount(long currentDirFileCount) {
        this.m_CurrentDirFileCount = currentDirFileCount;
    }

    public final double getCurDirFilesPercentOfParentSize() {
        return m_CurrentDirFilesPercentOfParentSize;
    }

    public final void setCurDirFilesPercentOfParentSize(
            double currentDirFilesPercentOfParentSize) {
        this.m_CurrentDirFilesPercentOfParentSize = currentDirFilesPercentOfParentSize;
    }

    public final long getCurDirMostRecentlyAccessed() {
        return m_CurrentDirMostRecentlyAccessed;
    }

    public final void setCurDirMostRecentlyAccessed(
            long currentDirMostRecentlyAccessed) {
        this.m_CurrentDirMostRecentlyAccessed = currentDirMostRecentlyAccessed;
    }

    public final long getCurDirMostRecentlyModified() {
        return m_CurrentDirMostRecentlyModified;
    }

    public final void setCurDirMostRecentlyModified(long currentDirMostRecentlyModified) {
        this.m_CurrentDirMostRecentlyModified = currentDirMostRecentlyModified;
    }

    public final long getCurDirTotalFileSizeInBytes() {
        return m_CurrentDirTotalFileSizeInBytes;
    }

    public final void setCurDirTotalFileSizeInBytes(
            long currentDirTotalFileSizeInBytes) {
        this.m_CurrentDirTotalFileSizeInBytes = currentDirTotalFileSizeInBytes;
    }

    /**
     * Target type is a bare int; this class gives its values no meaning and accepts any number.
     */
    public final int getTargetType() {
        return m_TargetType;
    }

    public final void setTargetType(int targetType) {
        this.m_TargetType = targetType;
    }

    public final String getName() {
        return m_Name;
    }

    public final void setName(String name) {
        this.m_Name = name;
    }

    /**
     * Nested directory count has no current-directory counterpart among the fields.
     */
    public final long getNestedDirCount() {
        return m_NestedDirCount;
    }

    public final void setNestedDirCount(long nestedDirCount) {
        this.m_NestedDirCount = nestedDirCount;
    }

    public final long getNestedFileCount() {
        return m_NestedFileCount;
    }

    public final void setNestedFileCount(long nestedFileCount) {
        this.m_NestedFileCount = nestedFileCount;
    }

    public final double getNestedFilesPercentOfParentSize() {
        return m_NestedFilesPercentOfParentSize;
    }

    public final void setNestedFilesPercentOfParentSize(
            double nestedFilesPercentOfParentSize) {
        this.m_NestedFilesPercentOfParentSize = nestedFilesPercentOfParentSize;
    }

    /**
     * Timestamps are stored as longs in whatever unit the caller supplies; no conversion happens
     * here.
     */
    public final long getNestedMostRecentlyAccessed() {
        return m_NestedMostRecentlyAccessed;
    }

    public final void setNestedMostRecentlyAccessed(long nestedMostRecentlyAccessed) {
        this.m_NestedMostRecentlyAccessed = nestedMostRecentlyAccessed;
    }

    public final long getNestedMostRecentlyModified() {
        return m_NestedMostRecentlyModified;
    }

    public final void setNestedMostRecentlyModified(long nestedMostRecentlyModified) {
        this.m_NestedMostRecentlyModified = nestedMostRecentlyModified;
    }

    public final long getNestedTotalFileSizeInBytes() {
        return m_NestedTotalFileSizeInBytes;
    }

    public final void setNestedTotalFileSizeInBytes(
            long nestedTotalFileSizeInBytes) {
        this.m_NestedTotalFileSizeInBytes = nestedTotalFileSizeInBytes;
    }

    public final String getRootDirName() {
        return m_RootDirName;
    }

    public final void setRootDirName(String rootDirName) {
        this.m_RootDirName = rootDirName;
    }

    public final long getRuleID() {
        return m_RuleID;
    }

    public final void setRuleID(long ruleID) {
        this.m_RuleID = ruleID;
    }

    public final long getTime() {
        return m_Time;
    }

    public final void setTime(long time) {
        this.m_Time = time;
    }
}
