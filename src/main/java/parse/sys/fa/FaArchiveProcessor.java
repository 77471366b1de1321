package parse.sys.fa;

import com.tektools.kernel.persist.ArchiveProcessor;
import com.tektools.kernel.persist.DelegatingArchiveProcessor;

/**
 * Delegates to the SAX and data model archive processors.
 */
public class FaArchiveProcessor
extends DelegatingArchiveProcessor
{

	/**
	 * Default constructor.
	 */
	public FaArchiveProcessor()
	{
        super(new ArchiveProcessor[] {
                new FaSaxArchiveProcessor(),
                new FaDataModelArchiveProcessor()});
	}

}
