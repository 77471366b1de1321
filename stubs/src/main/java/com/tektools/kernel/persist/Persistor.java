// Stand-in for the host kernel's persistor type: something a module stores its data through.
package com.tektools.kernel.persist;

public interface Persistor {
}
