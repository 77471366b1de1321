/*
 * The reverse of FileTypeExtensionInfo. The extension string is the PageFileObject key and the
 * numeric file type index is stored beside it, so entries can be looked up by extension.
 */
package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

/**
 *  This class represents the file type paging entry
 */
public class FileTypeInfo extends PageFileObject implements Externalizable {

    static final long serialVersionUID = -7668982889615139838L;

    private int     m_FileTypeIndex;

    /**
     * Externalizable needs a public no-arg constructor. m_FileTypeIndex stays 0 until readExternal
     * runs.
     */
    public FileTypeInfo () {}

    public FileTypeInfo( String fileTypeExt, int fileTypeIndex ) {
        super( fileTypeExt );
        m_FileTypeIndex = fileTypeIndex;
        
    }
    @Override
    public void writeExternal (ObjectOutput outStream) throws IOException {
      super.writeExternal(outStream);
      // The index is written after the superclass data. readExternal must read these values in the
      // same order.
      outStream.writeInt( m_FileTypeIndex );
    }

    @Override
    public void readExternal (ObjectInput inStream) throws IOException, ClassNotFoundException {
      super.readExternal(inStream);
      // The read order mirrors writeExternal: first the superclass state, then the int.
      m_FileTypeIndex = inStream.readInt();
    }

    public String getFileTypeExtension () {
      return super.getKey();
    }

    public int getFileTypeIndex () {
      return m_FileTypeIndex;
    }

} // End class FileTypeInfo
