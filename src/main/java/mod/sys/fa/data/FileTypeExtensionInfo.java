/*
 * A paging entry that maps a numeric file type index to its extension. The index is kept as the
 * PageFileObject string key, and the extension is serialized after the superclass state.
 */
package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

public class FileTypeExtensionInfo extends PageFileObject implements Externalizable {
	private static final long serialVersionUID = -7002799163927437257L;

	private String m_FileTypeExt;
	
	/**
	 * Externalizable needs a public no-arg constructor. The fields are then filled by
	 * readExternal.
	 */
	public FileTypeExtensionInfo () {}
	
	public FileTypeExtensionInfo ( Integer fileTypeIndex, String fileTypeExt ) {
	    super( fileTypeIndex.toString() );
	    m_FileTypeExt = fileTypeExt;
	}
	
	@Override
	public void writeExternal (ObjectOutput outStream) throws IOException {
	  super.writeExternal(outStream);
	  // The extension is written after the superclass data, and readExternal reads it in the same
	  // order. DataOutput.writeUTF throws NullPointerException for a null extension.
	  outStream.writeUTF( m_FileTypeExt );
	}
	
	@Override
	public void readExternal (ObjectInput inStream) throws IOException, ClassNotFoundException {
	  super.readExternal(inStream);
	  m_FileTypeExt = inStream.readUTF();
	}
	
	public Integer getFileTypeIndex () {
	  // The key is parsed back from the string set in the constructor. A non-numeric key throws
	  // NumberFormatException.
	  return new Integer( super.getKey() );
	}
	
	public String getFileTypeExtension () {
	  return m_FileTypeExt;
	}

} // End class FileTypeExtensionInfo
