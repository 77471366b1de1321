package mod.sys.fa.data;

/**
 * A path configuration that adds nothing beyond the fields of PathConfig.
 */
public class LocalPathConfig extends PathConfig
{
	
	/**
	 * Full Constructor
	 * 
	 * @param name
	 * @param basePath
	 * @param level
	 * @param fsType
	 */
	public LocalPathConfig( final String name, final String basePath, final int level , final int fsType)		
	{
		super( name, basePath, level, fsType);
	} // end constructor

}
