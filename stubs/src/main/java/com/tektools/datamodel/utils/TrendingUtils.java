// Stand-in for the server host's trending utilities: a least-squares line through (time, value)
// rows, and the date that line reaches a level.
package com.tektools.datamodel.utils;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TrendingUtils
{
    public TrendingUtils()
    {
    }

    /**
     * Fits value = intercept + slope * time over the rows of the query (column 1 the value,
     * column 2 the time). Returns {intercept, slope}; {0, 0} when fewer than two distinct times.
     */
    public double[] calculateLRCoeff(String query) throws SQLException
    {
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = null;
        double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
        try
        {
            con = dataMgr.getConnection();
            ResultSet rs = con.executeQuery(query);
            while(rs.next())
            {
                double y = rs.getDouble(1);
                double x = rs.getDouble(2);
                n++;
                sx += x;
                sy += y;
                sxx += x * x;
                sxy += x * y;
            }
        }
        finally
        {
            dataMgr.releaseConnection(con);
        }
        double d = n * sxx - sx * sx;
        if(n < 2 || d == 0)
        {
            return new double[] {0, 0};
        }
        double slope = (n * sxy - sx * sy) / d;
        return new double[] {(sy - slope * sx) / n, slope};
    }

    /**
     * The time at which intercept + slope * time reaches the level; 0 when the line is flat,
     * 1 when it is already reached, 2 when the line falls away from it.
     */
    public static long calculateLRDate(double intercept, double slope, int level)
    {
        if(slope == 0)
        {
            return 0;
        }
        if(slope < 0)
        {
            return 2;
        }
        double t = (level - intercept) / slope;
        return t <= System.currentTimeMillis() ? 1 : (long)t;
    }
}
