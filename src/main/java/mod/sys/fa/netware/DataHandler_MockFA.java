package mod.sys.fa.netware;

import com.tektools.agent.parser.Callback;
import com.tektools.agent.parser.DataPath;
import com.tektools.agent.parser.GenericParserModule;
import com.tektools.agent.parser.ParserMgr;
import com.tektools.agent.parser.ParserNotFoundException;

import mod.sys.fa.DataHandler_FA;
import mod.sys.fa.OSFileAnalysis;

/**
 * Handler that hands parsed data to the base class and then empties the parser.
 */
public class DataHandler_MockFA extends DataHandler_FA {


	/**
	 * Creates a new <code>DataHandler_MockFA</code> instance.
	 *
	 * @param config the generic parser module.
	 * @param driver the parser manager.
	 * @param cb the callback.
	 * @param fa the file analysis instance to call back to.
	 * @exception ParserNotFoundException if an error occurs
	 */
	public DataHandler_MockFA(GenericParserModule config, ParserMgr driver, Callback cb,
	                          OSFileAnalysis fa)
		throws ParserNotFoundException {
		super(config, driver, cb, fa, "DataHandler_MockFA");


	}


protected void handleParsedData() {


		/**
		 * Put the mock data in the data store
		 */

		super.handleParsedData();
		
		// Cleared only after the base handler has run, so that call still sees this round's data
		// and the next parse starts empty.
		m_Parser.removeAllData();
}




	protected void encodeYourself() {

	}




	protected void decodeYourself() {

	}



	/**
	 * Directory-only lookups go through the base class; otherwise file_created is read straight
	 * from the parser, and null is returned when that path is absent.
	 */
	public String getFileCreated(String recordName, String primaryKeyName, boolean isDirectory){


		String retStr = null;
		
		if (isDirectory){

			retStr = super.getFileCreated(recordName, primaryKeyName, isDirectory);
		
		}else{

			DataPath fileCreated = m_Parser.getValue(recordName, primaryKeyName, 
						"file_created");

			if (fileCreated != null){
				retStr = fileCreated.getValue();
			}
		}
			
		return retStr;
	}


}
