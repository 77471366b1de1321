package parse.sys.fa;

import com.tektools.datamodel.utils.DataModelArchiveProcessor;
import com.tektools.utils.Collectible;
import com.tektools.utils.license.LicenseUtils;

public class FaDataModelArchiveProcessor
extends DataModelArchiveProcessor
{

    /**
     * Determines if the server license allows this data to be processed.
     * 
     * @param collectible the <code>Collectible</code> being processed.
     * @param signpost a signpost object.
     */
	public boolean isLicensed(Collectible collectible, Object signpost)
	{
		return LicenseUtils.getInstance().isServerLicensed();
	}

}
