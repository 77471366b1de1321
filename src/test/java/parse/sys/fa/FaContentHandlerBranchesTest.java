/*
 * Stores archives through FaServerDb.store and reads the tables back with SQL to cover the
 * branches of server-side storing. These include which device a result is stored for (found by IP
 * address, by remote_device_id, or left on the collecting device) and which file systems get
 * addToFS 1. They also cover what rules archives of unknown rules, duplicate files and directories
 * lacking attributes store, and how the delete of earlier user file types behaves when it fails or
 * runs on a caller's connection.
 */
package parse.sys.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tektools.utils.DataConnection;
import com.tektools.utils.DataManager;

import data.sys.fa.dao.impl.UserFileTypeInfoDaoImpl;

import java.sql.ResultSet;
import java.util.Arrays;

import org.xml.sax.SAXException;

import org.junit.Before;
import org.junit.Test;

/** The branches the server jobs rest on: targets, unknown rules, other categories, duplicates. */
public class FaContentHandlerBranchesTest
{
    @Before
    public void emptyTables() throws Exception
    {
        FaServerDb.rows(true);
        FaServerDb.exec("INSERT INTO devices (DeviceId, DeviceIPAddress, HostOS) VALUES (60, '127.0.0.1', 'NAS Device')",
            "INSERT INTO agent_types VALUES (9, 6)", "INSERT INTO device_to_agent_types VALUES (60, 9), (81, 9)",
            "INSERT INTO devices (DeviceId, HostOS, parentDeviceId) VALUES (80, 'VMware VM', 81), (81, 'ESX', 0)",
            "INSERT INTO remote_shares_assignment VALUES (60, 'vol1', 61), (80, 'vmdata', 61)");
    }

    /**
     * One file of 2097152 bytes falls in the first access and modify category; byte totals are
     * stored in megabytes, so accessCat1 reads 2097152 / 1048576 = 2.
     */
    static String fac(String attributes)
    {
        return "<file_age_cat " + attributes + " time=\"1000\"><directory count=\"2\"/>"
            + "<access_totals file_count_totals=\"1,0,0,0\" file_byte_totals=\"2097152,0,0,0\"/>"
            + "<modify_totals file_count_totals=\"1,0,0,0\" file_byte_totals=\"2097152,0,0,0\"/></file_age_cat>";
    }

    @Test
    public void fileAgeCategoriesOfARemoteShareAndOfOtherCategories() throws Exception
    {
        FaServerDb.store("fileagecat", 61, fac("fs_type=\"remote_share\" root_dir_name=\"vol1\" cats=\"30,90,365\""
            + " ip_address=\"127.0.0.1\" base_share_name=\"vol1\" share_path=\"/vol/vol1\" share_level=\"1\""));
        assertEquals("60 vol1 NAS Device 3 0 2", FaServerDb.value("SELECT CONCAT_WS(' ', DeviceId, FileSystemId, os, targetType,"
            + " addToFS, accessCat1) FROM ent_file_age_cat_current"));
        assertNotNull(FaServerDb.value("SELECT LastCollectTime FROM devices WHERE DeviceId = 60"));

        // With categories 7,30,90 instead of 30,90,365, device 11 gets no history row, while
        // collection_status gets two rows for it.
        FaServerDb.store("fileagecat", 11, fac("fs_type=\"local_fs\" root_dir_name=\"/data\" cats=\"7,30,90\""));
        assertEquals(0, FaServerDb.count("ent_file_age_cat WHERE DeviceId = 11"));
        assertEquals(2, FaServerDb.count("collection_status WHERE DeviceId = 11"));
    }

    /**
     * One owner, dave, with one type c of 7 bytes, and a file system summary of 7 bytes over one
     * user.
     */
    static String uft(String attributes)
    {
        return "<user_file_type " + attributes + " time=\"2000\"><owner domain=\"\" name=\"dave\">"
            + "<type bytes=\"7\" count=\"1\" name=\"c\"/><summary bytes=\"7\" count=\"1\" ext=\"1\"/></owner>"
            + "<summary bytes=\"7\" count=\"1\" ext=\"1\" users=\"1\"/></user_file_type>";
    }

    @Test
    public void userFileTypesOfALocalShareAndOfAVirtualMachineShareByDeviceId() throws Exception
    {
        FaServerDb.store("userfiletype", 61, uft("fs_type=\"local_share\" root_dir_name=\"pub\" path=\"/srv/pub\" name=\"pub\""
            + " level=\"0\""));
        // No IP here: the share is stored for device 80 named by remote_device_id, while the local
        // share stays on collector 61. Both get targetType 1 and addToFS 1, and each device's
        // usage row takes the summary's 7 bytes.
        FaServerDb.store("userfiletype", 61, uft("fs_type=\"remote_share\" access_type=\"share\" remote_device_id=\"80\""
            + " root_dir_name=\"vmdata\" base_share_name=\"vmdata\" share_path=\"/vmdata\" share_level=\"0\""));
        assertEquals("61 pub /srv/pub 1 1,80 vmdata /vmdata 1 1", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DeviceId,"
            + " dkValue, sharePath, targetType, addToFS) ORDER BY DeviceId) FROM ent_user_file_analysis_current"
            + " JOIN sys_dk_values ON dkId = dkFileSystemId"));
        assertEquals("61 7,80 7", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', deviceId, sizeBytes) ORDER BY deviceId)"
            + " FROM ent_nas_shares_usage_current"));
    }

    @Test
    public void rulesArchivesOfARemoteShareAreStoredForTheDeviceFoundByIp() throws Exception
    {
        FaServerDb.exec("INSERT INTO file_rules VALUES (5)", "INSERT INTO directory_rules VALUES (6)");
        // remote_device_id -1 names no device, so the IP picks device 60 and collector 61 is kept
        // as ProxyDeviceId. Each of the two files and two directories gives one row with
        // targetType 3.
        String remote = "fs_type=\"remote_share\" ip_address=\"127.0.0.1\" remote_device_id=\"-1\" base_share_name=\"vol1\"";
        FaServerDb.store("filerules", 61, FaSaxArchiveProcessorTest.fileRules(5).replace("fs_type=\"local_fs\"", remote));
        FaServerDb.store("dirstatsrules", 61, FaSaxArchiveProcessorTest.dirStats(6).replace("fs_type=\"local_fs\"", remote));
        assertEquals("60 61 3,60 61 3", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DeviceId, ProxyDeviceId, targetType))"
            + " FROM ent_rules_files"));
        assertEquals("60 3,60 3", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DeviceId, targetType))"
            + " FROM ent_rules_directory_current"));
    }

    @Test
    public void rulesArchivesOfUnknownRulesStoreNoRuleData() throws Exception
    {
        // Rules 99 and 98 have no row in file_rules or directory_rules, so no rule table gets
        // data, yet collection_status still records ent_rules_files for device 31.
        FaServerDb.store("filerules", 31, FaSaxArchiveProcessorTest.fileRules(99));
        FaServerDb.store("dirstatsrules", 41, FaSaxArchiveProcessorTest.dirStats(98));
        assertEquals(0, FaServerDb.count("ent_rules_files") + FaServerDb.count("ent_rules_fileActions")
            + FaServerDb.count("ent_rules_fa_stats") + FaServerDb.count("ent_rules_directory_current")
            + FaServerDb.count("ent_rules_directory_history") + FaServerDb.count("ent_rules_da_stats"));
        assertEquals(1, FaServerDb.count("collection_status WHERE DeviceId = 31 AND TableName = 'ent_rules_files'"));
    }

    @Test
    public void aDuplicateFileIsCountedAndTheRestStored() throws Exception
    {
        FaServerDb.exec("INSERT INTO file_rules VALUES (5)");
        String file = "<file name=\"a.log\" ext=\"log\" owner=\"alice\" domain=\"\" size=\"100\" fileIdent=\"aaaa\" action=\"0\"/>";
        // The second aaaa file is dropped, leaving one row per fileIdent.
        FaServerDb.store("filerules", 31, "<FileAnalysis fs_type=\"local_fs\" rule_id=\"5\" root_dir_name=\"/data\" time=\"3000\">"
            + file + file + file.replace("aaaa", "cccc") + "</FileAnalysis>");
        assertEquals("aaaa,cccc", FaServerDb.value("SELECT GROUP_CONCAT(fileIdent ORDER BY fileIdent) FROM ent_rules_files"));
    }

    @Test
    public void aDirWithoutNameOrActionTakesNoneFromTheDirBefore() throws Exception
    {
        FaServerDb.exec("INSERT INTO directory_rules VALUES (6)");
        // The second directory loses its name and action: eeee must get NULL for both rather than
        // dddd's /data/x and 4000.
        FaServerDb.store("dirstatsrules", 41, FaSaxArchiveProcessorTest.dirStats(6).replace(" name=\"/data/x/y\"", "")
            .replace("\"eeee\" action=\"1\"", "\"eeee\""));
        assertEquals("dddd /data/x 4000,eeee - -", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', dirNameIdentity,"
            + " IFNULL(name, '-'), IFNULL(actionStartTime, '-')) ORDER BY dirNameIdentity) FROM ent_rules_directory_current"));
    }

    @Test
    public void aShareFoundByIpAloneAndATypeWithoutBytes() throws Exception
    {
        // Found by IP alone, the share goes to device 60; type h has no bytes attribute and is
        // stored with sizeBytes 0.
        FaServerDb.store("userfiletype", 61, uft("fs_type=\"remote_share\" access_type=\"share\" ip_address=\"127.0.0.1\""
            + " root_dir_name=\"vol1\" base_share_name=\"vol1\" share_path=\"/vol/vol1\" share_level=\"1\"")
            .replace("name=\"c\"/>", "name=\"c\"/><type count=\"1\" name=\"h\"/>"));
        assertEquals("60 c 7,60 h 0", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DeviceId, dkValue, sizeBytes)"
            + " ORDER BY dkValue) FROM ent_user_file_analysis_current JOIN sys_dk_values ON dkId = dkFileTypeName"));
    }

    @Test
    public void rulesAndAgeCategoriesOfNoKnownDeviceAreStoredForTheCollectingDevice() throws Exception
    {
        FaServerDb.exec("INSERT INTO file_rules VALUES (5)");
        String rules = FaSaxArchiveProcessorTest.fileRules(5);
        String remote = rules.replace("fs_type=\"local_fs\"", "fs_type=\"remote_share\" ip_address=\"127.0.0.1\" base_share_name=\"vol1\"");
        FaServerDb.store("filerules", 61, "<all>" + remote + remote.replace("127.0.0.1", "10.0.0.9") + "</all>");
        // An unknown remote_device_id 99 leaves the rows on collector 62 with targetType 1.
        FaServerDb.store("filerules", 62, remote.replace("ip_address=\"127.0.0.1\"", "access_type=\"share\" remote_device_id=\"99\""));
        // Without fs_type the IP is not used: both the rules and the age categories stay on device
        // 11 with targetType 3.
        FaServerDb.store("filerules", 11, rules.replace("fs_type=\"local_fs\"", "ip_address=\"127.0.0.1\""));
        FaServerDb.store("fileagecat", 11, fac("root_dir_name=\"/data\" cats=\"30,90,365\" ip_address=\"127.0.0.1\""));
        assertEquals("11 3,11 3,60 3,60 3,61 3,61 3,62 1,62 1", FaServerDb.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DeviceId,"
            + " targetType) ORDER BY DeviceId) FROM ent_rules_files"));
        assertEquals("11 3", FaServerDb.value("SELECT CONCAT_WS(' ', DeviceId, targetType) FROM ent_file_age_cat_current"));
    }

    @Test
    public void siblingLocalPathsSharingAPrefixAreBothAddedToTheFileSystem() throws Exception
    {
        // Only /srv/vol1/sub lies inside another path; /srv/vol1.old and /srv/vol10 merely share
        // the string /srv/vol1, so they keep addToFS 1.
        for(String p : new String[] {"/srv/vol1", "/srv/vol1.old", "/srv/vol10", "/srv/vol1/sub"})
        {
            FaServerDb.store("userfiletype", 71, uft("fs_type=\"local_path\" root_dir_name=\"" + p + "\" path=\"" + p + "\""
                + " name=\"" + p + "\" level=\"1\""));
        }
        assertEquals("/srv/vol1=1,/srv/vol1.old=1,/srv/vol1/sub=0,/srv/vol10=1",
            FaSaxArchiveProcessorTest.addToFS("ent_user_file_analysis_current", 71));
    }

    @Test
    public void twoLocalShareAnalysesOfOneDocumentAreBothAddedToTheFileSystem() throws Exception
    {
        FaServerDb.exec("INSERT INTO file_rules VALUES (5)");
        String rules = "";
        for(String s : new String[] {"a", "b"})
        {
            String share = "fs_type=\"local_share\" root_dir_name=\"" + s + "\" path=\"/srv/" + s + "\"";
            FaServerDb.store("userfiletype", 31, uft(share + " name=\"" + s + "\" level=\"0\""));
            // Each share's rules take its attributes in place of the /data root, time 2000 instead
            // of 3000, and fileIdents prefixed with the share name, so the two shares' files are
            // not dropped as duplicates.
            rules += FaSaxArchiveProcessorTest.fileRules(5).replace("fs_type=\"local_fs\" rule_id=\"5\" root_dir_name=\"/data\"",
                share + " rule_id=\"5\"").replace("3000", "2000").replace("Ident=\"", "Ident=\"" + s);
        }
        FaServerDb.store("filerules", 31, "<all>" + rules + "</all>");
        assertEquals("a=1,b=1", FaSaxArchiveProcessorTest.addToFS("ent_rules_files", 31));
    }

    @Test
    public void aFailedDeleteOfTheEarlierUserFileTypesStopsTheArchive() throws Exception
    {
        String xml = FaSaxArchiveProcessorTest.uft("/srv/docs", 1);
        // The first store leaves three rows: alice's txt and --- and bob's pdf.
        FaServerDb.store("userfiletype", 21, xml);
        FaServerDb.exec("CREATE TRIGGER refuse_delete BEFORE DELETE ON ent_user_file_analysis_current FOR EACH ROW"
            + " SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'delete refused'");
        try
        {
            // With deletes refused, this store fails; the count must stay at 3, so it adds no
            // second copy, and any SAXException it throws is ignored.
            FaServerDb.store("userfiletype", 21, xml);
        }
        catch(SAXException e)
        {
        }
        finally
        {
            // Dropped in finally so the trigger does not outlive the test.
            FaServerDb.exec("DROP TRIGGER refuse_delete");
        }
        assertEquals(3, FaServerDb.count("ent_user_file_analysis_current"));
    }

    @Test
    public void theDeleteForAFileSystemListRunsOnTheCallersConnection() throws Exception
    {
        FaServerDb.store("userfiletype", 21, FaSaxArchiveProcessorTest.uft("/srv/docs", 1));
        DataManager dataMgr = DataManager.getInstance();
        DataConnection con = dataMgr.getConnection();
        try
        {
            // The delete runs inside a transaction on con, and con sees 0 rows. After ROLLBACK the
            // table holds 3 again, which is only possible if the delete used con and not a
            // connection of its own.
            con.executeUpdate("START TRANSACTION");
            new UserFileTypeInfoDaoImpl().deleteUserFileTypeInfoForFSList(21,
                Arrays.asList("/srv/docs"), con);
            ResultSet rs = con.executeQuery("SELECT COUNT(*) FROM ent_user_file_analysis_current");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
        finally
        {
            // Rolls back and returns the connection even when an assertion fails.
            con.executeUpdate("ROLLBACK");
            dataMgr.releaseConnection(con);
        }
        assertEquals(3, FaServerDb.count("ent_user_file_analysis_current"));
    }
}
