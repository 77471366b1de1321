// Stand-in for the host kernel's SNMP trap sender: logs each trap with its OIDs, types and values.
package com.tektools.kernel.trap;

import org.apache.log4j.Logger;

public class TrapProvider {

    private static final String CLASS_NAME_PREFIX = "TrapProvider: ";

    private static Logger m_Logger = Logger.getLogger(TrapProvider.class.getName());

    public void sendTrap(String enterpriseOid, int specificTrapType, String[] varBindOids, byte[] varBindTypes, String[] varBindValues) {
        StringBuffer trap = new StringBuffer(CLASS_NAME_PREFIX + "trap enterprise=" + enterpriseOid + " specific=" + specificTrapType);
        for (int i = 0; i < varBindOids.length; i++) {
            trap.append("; ").append(varBindOids[i]).append(" (type ").append(varBindTypes[i]).append(") = ").append(varBindValues[i]);
        }
        m_Logger.warn(trap.toString());
    }
}
