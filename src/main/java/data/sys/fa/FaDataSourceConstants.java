package data.sys.fa;

/**
 * A collection of data source constants (commands, scripts) for the FA app module.
 */
interface FaDataSourceConstants {

    /**
     * These are bare command names, with no path or arguments.
     */
    public final static String CMD_UNIX_FIND = "find";
    public final static String CMD_UNIX_LS = "ls";
    public final static String CMD_WIN_TTLFI = "ttlfi";

}
