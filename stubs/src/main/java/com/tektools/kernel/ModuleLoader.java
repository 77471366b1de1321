// Stand-in for the host kernel's module loader: the load record of the loaded module type.
package com.tektools.kernel;

public class ModuleLoader {

    public LoadRecord getLoadRecord(String moduleType) {
        if (!Module.getType().equals(moduleType)) {
            throw new IllegalArgumentException("module " + moduleType + " is not loaded");
        }
        return new LoadRecord();
    }
}
