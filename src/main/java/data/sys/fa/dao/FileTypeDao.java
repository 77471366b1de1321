package data.sys.fa.dao;

import java.util.List;
import java.util.Map;

/**
 * An interface defining operations for file type information.
 *
 */
public interface FileTypeDao {

    /**
     * Inserts the file type entries carried by the passed map.
     */
    public void insertFileTypeMap(Map fileTypeMap);

    /**
     * Inserts the passed file type list.
     */
    public void insertFileTypeList(List fileTypeList);
}
