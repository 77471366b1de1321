// Stand-in for the host kernel's load record of a module: where the module keeps its data.
package com.tektools.kernel;

import java.io.File;

public class LoadRecord {

    /** The same folder as the persistor provider's data directory. */
    public File getDataDirectory() {
        return Module.getPersistorProvider().getDataDirectory();
    }
}
