/*
 * Mutable description of one network share: its name and path, type, the fs, qtree and vfiler
 * names it sits in, a base share name with a depth, an OS string, a list of child shares, three
 * int add-to flags, a CIFS or NFS share type and an analysis time. The four constructors each fill
 * a different subset of fields and leave the rest at their defaults.
 */
package parse.sys.fa.nas;

import java.util.List;

public class NASShare
{
	
	private String name;
	private String path;
	private String type;
	private String fsName;
	private String qTreeName;
	private String vFilerName;
	private String baseShareName;
	/**
	 * Raw List, null until setChildShares runs; the getter hands back the stored reference, so
	 * changes made through it show in this share.
	 */
	private List childShares;
	private String os;
	/**
	 * These int flags default to 0, as do shareDepth and timeOfAnalysis.
	 */
	private int addToFS = 0;
	private int addToQtree = 0;
	private int addToVfiler = 0;
	private int shareDepth = 0;
	/**
	 * Only setShareTypeCIFS and setShareTypeNFS assign this, so it always holds one of those two
	 * strings.
	 */
	private String shareType = "CIFS";
	private long timeOfAnalysis = 0L;

	/**
	 * Only this constructor sets name and path to empty strings; the others leave any string they
	 * do not take as null.
	 */
	public NASShare()
	{
		name = "";
		path = "";
	}
	
	public NASShare(String name, String path)
	{
		this.name = name;
		this.path = path;
	}
	
	public NASShare(String name, String path, String fsName, String qTreeName, String vFilerName)
	{
		this.name = name;
		this.path = path;
		this.fsName = fsName;
		this.qTreeName = qTreeName;
		this.vFilerName = vFilerName;
	}
	
	public NASShare(String shareName, String baseShareName, int shareDepth, String os) 
	{
		this.name = shareName;
		this.baseShareName = baseShareName;
		this.shareDepth = shareDepth;
		this.os = os;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List getChildShares()
	{
		return this.childShares;
	}
	
	public void setChildShares(List childShares)
	{
		this.childShares = childShares;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getQTreeName() 
	{
		return qTreeName;
	}

	public void setQTreeName(String qTreeName)
	{
		this.qTreeName = qTreeName;
	}

	public String getFsName()
	{
		return fsName;
	}

	public void setFsName(String fsName)
	{
		this.fsName = fsName;
	}

	public String getVFilerName()
	{
		return vFilerName;
	}

	public void setVFilerName(String filerName)
	{
		vFilerName = filerName;
	}

	public int getAddToFS() {
		return addToFS;
	}

	public void setAddToFS(int addToFS) {
		this.addToFS = addToFS;
	}

	public int getAddToQtree() {
		return addToQtree;
	}

	public void setAddToQtree(int addToQtree) {
		this.addToQtree = addToQtree;
	}
	
	public int getAddToVfiler() {
		return addToVfiler;
	}

	public void setAddToVfiler(int addToVfiler) {
		this.addToVfiler = addToVfiler;
	}

	public String getShareType() 
	{
		return shareType;
	}
	
	public void setShareTypeCIFS() 
	{
		shareType = "CIFS";
	}

	public void setShareTypeNFS() 
	{
		shareType = "NFS";
	}

	public int getShareDepth() 
	{
		return shareDepth;
	}

	public void setShareDepth(int shareDepth)
	{
		this.shareDepth = shareDepth;
	}

	public String getBaseShareName() 
	{
		return baseShareName;
	}

	public void setBaseShareName(String baseShareName)
	{
		this.baseShareName = baseShareName;
	}

	public String getOs()
	{
		return os;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public long getTimeOfAnalysis() 
	{
		return timeOfAnalysis;
	}

	public void setTimeOfAnalysis(long timeOfAnalysis) 
	{
		this.timeOfAnalysis = timeOfAnalysis;
	}

	/**
	 * getOption and getValue both return name, the same value as getName.
	 */
	public String getOption()
	{
		return name;
	}

	public String getValue() 
	{
		return name;
	}
	
}
