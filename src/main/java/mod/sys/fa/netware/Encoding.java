/*
 * Walks a directory tree and writes each entry to files.db as a prefix-compressed record; with -r,
 * it reads the file back and prints each rebuilt path with its size. walk calls encode once per
 * entry, and report calls decode, which reads until end of file. encode and decode must see
 * records in the same order, because each record only stores how its path differs from the one
 * before it.
 */
package mod.sys.fa.netware;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

public class Encoding {

	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	
	/**
	 * Path of the last record encoded, and the length of the prefix it shared with the record
	 * before it.
	 */
	private String prevLine = null;
	private int prevIndex = 0;
	
	public Encoding() {
		super();
	}

	private void encode(File f) throws Exception {
		String file = f.getPath();
		String prev = prevLine;
		String cur = file;

		int i = 0,len1 = 0,len2 = 0;

		// Compare with previous line
		if ((cur != null) && ((prev != null) && (cur != null))) {

			len1 = prev.length();
			len2 = cur.length();

			while ((i < len1) && (i < len2)) {
				char c1 = cur.charAt(i);
				char c2 = prev.charAt(i);
				if (c1 != c2) {
					break;
				}
				else {
					i++;
				}
			}
			
		}

		prevLine = file;
		// The old prefix length is read before it is overwritten, because the record stores the
		// change. Example: prev "/r/a/x", cur "/r/a/y", old prevIndex 3 gives i=5, so this writes
		// 2 and then "y".
		int prevIndex = this.prevIndex;
		this.prevIndex = i;

		dos.writeInt(i - prevIndex);
		
		file = file.substring(i);
		dos.writeUTF(file);
		
		dos.writeLong(f.length());

		dos.writeLong(f.lastModified());
	}
	
	private void decode() throws Exception {
		try {
			int index = this.dis.readInt();
			StringBuffer file = new StringBuffer (this.dis.readUTF());
			long len = this.dis.readLong();
			long time = this.dis.readLong();
			
			System.out.println (file + " [" + len + " bytes]");
			
			while (true) {
				index += this.dis.readInt();			
				String str = this.dis.readUTF();
				len = this.dis.readLong();
				time = this.dis.readLong();
				// StringBuffer clamps an end index past its length, so everything from index
				// onward is replaced. Example: index 3+2=5 turns "/r/a/x" into "/r/a/y".
				file.replace (index, index+file.length(), str);
				System.out.println (file + " [" + len + " bytes]");			
				prevLine = str;
			}
		} catch (EOFException e) {
			System.out.println ("EOF caught");
		}
	}
	
	private void walk(String strRoot) throws Exception {
		File root = null;
		File parentDir = null;
		File curFile = null;
		
		File[] fileList = null;
		
		int i = 0;

		System.out.println ("Walking file system: " + strRoot);

		// Initialize output file
		this.dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream ("files.db")));
		
		root = new File (strRoot).getCanonicalFile();
		parentDir = root;
		curFile = root;

		outer:
		while (true) {
			fileList = parentDir.listFiles();
			
			if (fileList == null) {
				// Nothing to walk below it: go up from it as from a finished directory.
				fileList = new File[0];
			}
			else {
				Arrays.sort (fileList);				
				// Find first file within current parent directory.
				i = Arrays.binarySearch (fileList, curFile);
				++i;
				while (i < fileList.length) {
					encode (fileList[i]);
					System.out.println (fileList[i]);
					// If next file is a directory.
					if ((fileList[i].canRead()) && (fileList[i].isDirectory()) && fileList[i].getCanonicalFile().equals(fileList[i])) {
						parentDir = fileList[i];
						continue outer;
					}
					++i;
				}
			}

			// Up one directory
			if (i>=fileList.length) {
				curFile = parentDir;
				parentDir = curFile.getParentFile();

				// The loop stops after climbing out of root itself.
				if (curFile.compareTo(root) == 0) {
					// Finished
					break outer;				
				}				
			}
		}

		System.out.println ("");		
		System.out.println ("Finished!");
		
		this.dos.close();
	}

	private void report() throws Exception {
		this.dis = new DataInputStream(new BufferedInputStream(new FileInputStream ("files.db")));
		this.decode();		
		this.dis.close();
	}

	public static void main(String[] args) throws Exception {

		Encoding fa = new Encoding();

		String strRoot;
		
		// One argument is required: either "-r" or the root to walk.
		if (args[0].equalsIgnoreCase("-r")) {
			System.out.println ("Report case.");
			fa.report();
		}
		else {
			// Walk
			strRoot = args[0];
			fa.walk(strRoot);
		}

	}
}
