// Stand-in for the server host's archive processor: what the host hands each received archive to.
package com.tektools.kernel.persist;

import com.tektools.utils.Collectible;

public interface ArchiveProcessor
{
    /** Whether the server licence lets this processor store the collectible's data. */
    boolean isLicensed(Collectible collectible, Object signpost);

    /** Stores the archive if this processor takes it; false when it does not (or is not licensed to). */
    boolean process(Collectible collectible) throws Exception;
}
