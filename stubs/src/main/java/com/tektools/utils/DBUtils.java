// Stand-in for the host's database utilities: the SET clause of an UPDATE built from a column map.
package com.tektools.utils;

import java.util.Iterator;
import java.util.Map;

public class DBUtils
{
    /**
     * "col = value,..." for the non-null entries; strings quoted as given (already escaped by the
     * caller), booleans as 1/0, numbers bare.
     */
    public static String getUpdateSet(Map columns)
    {
        StringBuffer sb = new StringBuffer();
        for(Iterator it = columns.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            Object v = e.getValue();
            if(v == null)
            {
                continue;
            }
            if(sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(e.getKey()).append(" = ");
            if(v instanceof String)
            {
                sb.append("'").append(v).append("'");
            }
            else if(v instanceof Boolean)
            {
                sb.append(((Boolean)v).booleanValue() ? 1 : 0);
            }
            else
            {
                sb.append(v);
            }
        }
        return sb.toString();
    }
}
