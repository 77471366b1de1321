/*
 * Stores sample archives through FaServerDb.store and checks the rows written for each kind: file
 * age categories, user file types of local paths and remote shares, files of a file rule and
 * directories of a directory rule. Most archives are stored twice, and the assertions show that a
 * repeat leaves the same rows rather than adding more. addToFS 1 goes only to the outermost share
 * or path of a nested set, and siblings that merely share a name prefix both count as outermost.
 * Several static builders here are shared with FaContentHandlerBranchesTest.
 */
package parse.sys.fa;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** S1-S4 and S6: archives stored behind the licence check (preamble, content handler, postamble). */
public class FaSaxArchiveProcessorTest
{
    /**
     * Byte totals are stored in megabytes: access 1048576,3145728,0,5242880 becomes 1 3 0 5, and
     * modify 2097152,0,4194304,3145728 becomes 2 0 4 3; file counts are stored as given.
     */
    static final String FAC = "<file_age_cat fs_type=\"local_fs\" root_dir_name=\"/data\" cats=\"30,90,365\" time=\"1000\" offset=\"0\">"
        + "<directory count=\"4\"/>"
        + "<access_totals file_count_totals=\"1,2,0,3\" file_byte_totals=\"1048576,3145728,0,5242880\"/>"
        + "<modify_totals file_count_totals=\"3,0,2,1\" file_byte_totals=\"2097152,0,4194304,3145728\"/>"
        + "<last_access accessed=\"900\" name=\"/data/a\"/><last_modify modified=\"800\" name=\"/data/b\"/></file_age_cat>";

    /** a local path archive of two owners, each with its own summary, then the file system summary */
    static String uft(String path, int level)
    {
        // The file system summary of 2100652 bytes is alice's 3500 plus bob's 2097152, over 4
        // files and 2 users; alice's own summary covers txt's 3000 and ---'s 500.
        return "<user_file_type fs_type=\"local_path\" root_dir_name=\"" + path + "\" time=\"2000\" offset=\"0\" path=\""
            + path + "\" name=\"" + path + "\" level=\"" + level + "\">"
            + "<owner domain=\"\" name=\"alice\"><type bytes=\"3000\" count=\"2\" name=\"txt\"/><type bytes=\"500\" count=\"1\" name=\"---\"/>"
            + "<summary bytes=\"3500\" count=\"3\" ext=\"2\"><cache_stats name=\"alice_cache\" tot_ops=\"1\"/></summary></owner>"
            + "<owner domain=\"CORP\" name=\"bob\"><type bytes=\"2097152\" count=\"1\" name=\"pdf\"/>"
            + "<summary bytes=\"2097152\" count=\"1\" ext=\"1\"/></owner>"
            + "<summary bytes=\"2100652\" count=\"4\" ext=\"3\" users=\"2\"><fa_stats fa_time_ms=\"5\"/></summary></user_file_type>";
    }

    /**
     * rows(true) empties the tables before each test, so counts start at zero.
     */
    @Before
    public void emptyTables() throws Exception
    {
        FaServerDb.rows(true);
    }

    @Test
    public void s1FileAgeCategoriesStoredOncePerFileSystem() throws Exception
    {
        // Stored twice, the archive still leaves exactly one row in each table, with dirCount 4,
        // last access 900, last modify 800, addToFS 1 and targetType 0.
        FaServerDb.store("fileagecat", 11, FAC);
        FaServerDb.store("fileagecat", 11, FAC);
        for(String t : new String[] {"ent_file_age_cat", "ent_file_age_cat_current"})
        {
            assertEquals(t, "11 /data 4 900 800 1 0 1 3 0 5 2 0 4 3 | 1 2 0 3 3 0 2 1",
                FaServerDb.value("SELECT CONCAT_WS(' ', DeviceId, FileSystemId, dirCount, lastAccessed, lastModified, addToFS,"
                    + " targetType, accessCat1, accessCat2, accessCat3, accessCat4, modCat1, modCat2, modCat3, modCat4, '|',"
                    + " accessCount1, accessCount2, accessCount3, accessCount4, modCount1, modCount2, modCount3, modCount4)"
                    + " FROM " + t));
            assertEquals(t, 1, FaServerDb.count(t));
        }
    }

    @Test
    public void s2UserFileTypesOfALocalPath() throws Exception
    {
        FaServerDb.store("userfiletype", 21, uft("/srv/docs", 1));
        FaServerDb.store("userfiletype", 21, uft("/srv/docs", 1));
        // The current table keeps one row per owner and type, e.g. alice:txt:2:3000, and the
        // repeat store adds none.
        assertEquals("alice:---:1:500 alice:txt:2:3000 bob:pdf:1:2097152",
            FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(':', o.dkValue, t.dkValue, fileTypeCount, sizeBytes)"
                + " ORDER BY o.dkValue, t.dkValue SEPARATOR ' ') FROM ent_user_file_analysis_current a"
                + " JOIN sys_dk_values o ON o.dkId = a.dkCommonName JOIN sys_dk_values t ON t.dkId = a.dkFileTypeName"
                + " WHERE a.DeviceId = 21 AND a.sharePath = '/srv/docs'"));
        // The history table keeps one row per owner under the type other, holding the owner's
        // summary: alice has 3 files and 3500 bytes.
        assertEquals("alice:other:3:3500 bob:other:1:2097152",
            FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(':', o.dkValue, t.dkValue, fileTypeCount, sizeBytes)"
                + " ORDER BY o.dkValue SEPARATOR ' ') FROM ent_user_file_analysis a"
                + " JOIN sys_dk_values o ON o.dkId = a.dkCommonName JOIN sys_dk_values t ON t.dkId = a.dkFileTypeName"));
        // The usage row takes the file system summary: 2 users, 4 files and 2100652 bytes.
        assertEquals("2 4 2100652", FaServerDb.value("SELECT CONCAT_WS(' ', userCount, totalFileCount, sizeBytes)"
            + " FROM ent_nas_shares_usage_current WHERE deviceId = 21"));
        assertEquals(1, FaServerDb.count("ent_nas_shares_usage"));
        // One sample is not enough for an lr_coeff row.
        assertEquals(0, FaServerDb.count("lr_coeff"));
        // A second archive 86400000 ms (one day) later, with 4197804 bytes, 2097152 more than
        // 2100652, gives /srv/docs a positive slope.
        FaServerDb.store("userfiletype", 21, uft("/srv/docs", 1).replace("time=\"2000\"", "time=\"86402000\"")
            .replace("2100652", "4197804"));
        assertEquals("1 /srv/docs", FaServerDb.value("SELECT CONCAT_WS(' ', Slope > 0, FieldValue) FROM lr_coeff WHERE DeviceId = 21"));
        assertEquals("/srv/docs 1", FaServerDb.value("SELECT CONCAT_WS(' ', relativePath, level) FROM ent_fa_local_paths_analysis"));
        // Every type name seen, --- included, is entered in file_type_assignment.
        assertEquals("---,pdf,txt", FaServerDb.value("SELECT GROUP_CONCAT(fileType ORDER BY fileType) FROM file_type_assignment"));
    }

    /**
     * A file rule archive with two files over 3000 to 3500: a.log with action 0 and b.tmp with
     * action 1.
     */
    static String fileRules(int ruleId)
    {
        return "<FileAnalysis fs_type=\"local_fs\" rule_id=\"" + ruleId + "\" root_dir_name=\"/data\" offset=\"0\" time=\"3000\">"
            + "<summary><duration><begin>3000</begin><end>3500</end></duration><sizing><filesfound>2</filesfound>"
            + "<fileswritten>2</fileswritten><filestrimmed>0</filestrimmed><filesfoundbytes>300</filesfoundbytes>"
            + "<fileswrittenbytes>300</fileswrittenbytes></sizing></summary>"
            + "<file name=\"a.log\" ext=\"log\" owner=\"alice\" domain=\"\" size=\"100\" modified=\"10\" accessed=\"20\""
            + " created=\"5\" abslink=\"/data/a.log\" fileIdent=\"aaaa\" rellink=\"a.log\" action=\"0\"/>"
            + "<file name=\"b.tmp\" ext=\"tmp\" owner=\"bob\" domain=\"CORP\" size=\"200\" modified=\"11\" accessed=\"21\""
            + " created=\"6\" abslink=\"/data/b.tmp\" fileIdent=\"bbbb\" rellink=\"b.tmp\" action=\"1\"/></FileAnalysis>";
    }

    @Test
    public void s3FilesOfAFileRule() throws Exception
    {
        // A rules archive is stored only when its rule id has a row in file_rules; the branches
        // test shows rule 99 storing nothing.
        FaServerDb.exec("INSERT INTO file_rules VALUES (5)");
        FaServerDb.store("filerules", 31, fileRules(5));
        FaServerDb.store("filerules", 31, fileRules(5));
        // Action 0 gives showCheckBox 1 and no actionStartTime; action 1 gives showCheckBox 0,
        // actionStartTime 3000 and the only ent_rules_fileActions row, bbbb with result 1.
        assertEquals("a.log:log:alice:100:1:- b.tmp:tmp:bob:200:0:3000",
            FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(':', fileName, t.dkValue, o.dkValue, sizeBytes, showCheckBox,"
                + " IFNULL(actionStartTime, '-')) ORDER BY fileName SEPARATOR ' ') FROM ent_rules_files a"
                + " JOIN sys_dk_values o ON o.dkId = a.dkCommonName JOIN sys_dk_values t ON t.dkId = a.dkFileTypeName"
                + " WHERE DeviceId = 31 AND RuleId = 5 AND addToFS = 1 AND targetType = 0"));
        assertEquals("bbbb 1", FaServerDb.value("SELECT CONCAT_WS(' ', fileIdent, actionResult) FROM ent_rules_fileActions"));
        assertEquals(1, FaServerDb.count("ent_rules_fileActions"));
        // begin and end become startTime 3000 and endTime 3500, the sizing values are copied, and
        // the repeat store leaves one stats row.
        assertEquals("/data 3000 3500 2 2 0 300 300 Linux", FaServerDb.value("SELECT CONCAT_WS(' ', dkValue, startTime, endTime,"
            + " filesfound, fileswritten, filestrimmed, filesfoundbytes, fileswrittenbytes, os) FROM ent_rules_fa_stats"
            + " JOIN sys_dk_values ON dkId = dkFileSystemId WHERE DeviceId = 31 AND RuleId = 5"));
        assertEquals(1, FaServerDb.count("ent_rules_fa_stats"));
    }

    /**
     * Two directories with identical statistics, /data/x and /data/x/y below it, both with action
     * 1, in an archive of time 4000.
     */
    static String dirStats(int ruleId)
    {
        String dir = "<dir nestedDirCount=\"1\" nestedFileCount=\"3\" nestedTotalFileSizeInBytes=\"900\""
            + " nestedFilesPercentOfParentSize=\"100.0\" nestedMostRecentlyAccessed=\"50\" nestedMostRecentlyModified=\"40\""
            + " curDirFileCount=\"1\" curDirTotalFileSizeInBytes=\"300\" curDirFilesPercentOfParentSize=\"33.3\""
            + " curDirMostRecentlyAccessed=\"50\" curDirMostRecentlyModified=\"40\"";
        return "<dir_stats fs_type=\"local_fs\" rule_id=\"" + ruleId + "\" root_dir_name=\"/data\" time=\"4000\" offset=\"0\">"
            + "<summary><duration><begin>4000</begin><end>4100</end></duration><sizing><dirsfound>2</dirsfound>"
            + "<dirswritten>2</dirswritten><dirstrimmed>0</dirstrimmed><dirsfoundbytes>900</dirsfoundbytes>"
            + "<dirswrittenbytes>900</dirswrittenbytes></sizing></summary>"
            + dir + " name=\"/data/x\" dirNameIdentity=\"dddd\" action=\"1\"/>"
            + dir + " name=\"/data/x/y\" dirNameIdentity=\"eeee\" action=\"1\"/></dir_stats>";
    }

    @Test
    public void s4DirectoriesOfADirectoryRule() throws Exception
    {
        FaServerDb.exec("INSERT INTO directory_rules VALUES (6)");
        FaServerDb.store("dirstatsrules", 41, dirStats(6));
        FaServerDb.store("dirstatsrules", 41, dirStats(6));
        for(String t : new String[] {"ent_rules_directory_current", "ent_rules_directory_history"})
        {
            // Both directories get actionStartTime 4000, and after the repeat store each table
            // holds just these two rows.
            assertEquals(t, "/data/x:3:900:33.3:4000 /data/x/y:3:900:33.3:4000",
                FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(':', name, nestedFileCount, nestedTotalFileSizeInBytes,"
                    + " curDirFilesPercentOfParentSize, actionStartTime) ORDER BY name SEPARATOR ' ') FROM " + t
                    + " WHERE DeviceId = 41 AND RuleId = 6 AND rootDirName = '/data' AND targetType = 0"));
        }
        assertEquals("4000 4100 2 2 0 900 900", FaServerDb.value("SELECT CONCAT_WS(' ', startTime, endTime, dirsfound,"
            + " dirswritten, dirstrimmed, dirsfoundbytes, dirswrittenbytes) FROM ent_rules_da_stats"));
        assertEquals(1, FaServerDb.count("ent_rules_da_stats"));
    }

    /** a remote share archive of one owner, for the share root on the device at ip with that path */
    static String remoteUft(String root, String ip, String path, int level)
    {
        // One owner, carol, with one doc file of 10 bytes; root serves as both root_dir_name and
        // base_share_name.
        return "<user_file_type fs_type=\"remote_share\" root_dir_name=\"" + root + "\" time=\"6000\" offset=\"0\" share_path=\""
            + path + "\" base_share_name=\"" + root + "\" share_level=\"" + level + "\" ip_address=\"" + ip + "\">"
            + "<owner domain=\"\" name=\"carol\"><type bytes=\"10\" count=\"1\" name=\"doc\"/>"
            + "<summary bytes=\"10\" count=\"1\" ext=\"1\"/></owner>"
            + "<summary bytes=\"10\" count=\"1\" ext=\"1\" users=\"1\"/></user_file_type>";
    }

    static String addToFS(String table, int deviceId) throws Exception
    {
        // Lists each distinct file system name with its addToFS flag for one device, e.g.
        // sub=0,vol1=1, by joining the name through sys_dk_values.
        return FaServerDb.value("SELECT GROUP_CONCAT(DISTINCT CONCAT(dkValue, '=', addToFS) ORDER BY dkValue) FROM " + table
            + " JOIN sys_dk_values ON dkId = dkFileSystemId WHERE DeviceId = " + deviceId);
    }

    @Test
    public void s6OnlyTheOutermostSharesAreAddedToTheFileSystem() throws Exception
    {
        FaServerDb.exec("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS) VALUES (60, '127.0.0.1', 'NAS Device')",
            "INSERT INTO agent_types VALUES (9, 6)", "INSERT INTO device_to_agent_types VALUES (60, 9)",
            "INSERT INTO remote_shares_assignment VALUES (60, 'vol1', 61), (60, 'sub', 61)");
        FaServerDb.store("userfiletype", 61, remoteUft("vol1", "127.0.0.1", "/vol/vol1", 1));
        // /vol/vol1/sub lies under /vol/vol1, so only vol1 is outermost and gets addToFS 1, in
        // current, history and nas_shares_analysis_current alike.
        FaServerDb.store("userfiletype", 61, remoteUft("sub", "127.0.0.1", "/vol/vol1/sub", 2));
        assertEquals("sub=0,vol1=1", addToFS("ent_user_file_analysis_current", 60));
        assertEquals("sub=0,vol1=1", addToFS("ent_user_file_analysis", 60));
        assertEquals("sub /vol/vol1/sub 0,vol1 /vol/vol1 1", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', FileSystemId,"
            + " sharePath, addToFS) ORDER BY FileSystemId) FROM nas_shares_analysis_current WHERE DeviceId = 60"));

        // Local paths follow the same rule on device 71: /srv/a/b under /srv/a gets 0.
        FaServerDb.store("userfiletype", 71, uft("/srv/a", 1));
        FaServerDb.store("userfiletype", 71, uft("/srv/a/b", 2));
        assertEquals("/srv/a=1,/srv/a/b=0", addToFS("ent_user_file_analysis_current", 71));
    }

    /** a remote NAS device 60 of that OS at 127.0.0.1 whose shares device 61 analyses */
    static void nasDevice(String os, String... shares) throws Exception
    {
        // Adds one remote_shares_assignment row per share name, each pairing device 60 with 61.
        FaServerDb.exec("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS) VALUES (60, '127.0.0.1', '" + os + "')",
            "INSERT INTO agent_types VALUES (9, 6)", "INSERT INTO device_to_agent_types VALUES (60, 9)");
        for(String share : shares)
        {
            FaServerDb.exec("INSERT INTO remote_shares_assignment VALUES (60, '" + share + "', 61)");
        }
    }

    @Test
    public void s6SiblingSharesOfOneNamePrefixAreBothOutermostAndAnOlderArchiveKeepsTheNewerShares() throws Exception
    {
        nasDevice("NAS Device", "v1", "v10", "q");
        FaServerDb.store("userfiletype", 61, remoteUft("v1", "127.0.0.1", "/vol/v1", 1));
        FaServerDb.store("userfiletype", 61, remoteUft("v10", "127.0.0.1", "/vol/v10", 1));
        // /vol/v10 starts with the string /vol/v1 but is not inside it, so both get 1.
        assertEquals("v1=1,v10=1", addToFS("ent_user_file_analysis_current", 60));
        // q lies under /vol/v1, with an archive time of 5000, older than the others' 6000; q gets
        // 0, and v1 and v10 keep 1.
        FaServerDb.store("userfiletype", 61, remoteUft("q", "127.0.0.1", "/vol/v1/q", 2).replace("time=\"6000\"", "time=\"5000\""));
        assertEquals("q=0,v1=1,v10=1", addToFS("ent_user_file_analysis_current", 60));
    }

    @Test
    public void s6SiblingSharesOfOneNamePrefixAreBothOutermostInTheirFileSystem() throws Exception
    {
        nasDevice("NetApp", "home", "home2");
        // Both shares lie in the storage path /vol/vol0 recorded for device 60; home2 only starts
        // with home's name, so both get addToFS 1.
        FaServerDb.exec("INSERT INTO nas_storagepath_usage VALUES (60, 1, 'vol0', '/vol/vol0', 'FS')");
        FaServerDb.store("userfiletype", 61, remoteUft("home", "127.0.0.1", "/vol/vol0/home", 1));
        FaServerDb.store("userfiletype", 61, remoteUft("home2", "127.0.0.1", "/vol/vol0/home2", 1));
        assertEquals("home=1,home2=1", addToFS("ent_user_file_analysis_current", 60));
    }
}
