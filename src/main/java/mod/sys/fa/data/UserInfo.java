/*
 * Holds one user's name, kept as the PageFileObject key, together with a numeric user index and a
 * GenericCache of that user's file type data. writeExternal and readExternal carry all three
 * through a stream in one fixed order. The lifecycle calls start, suspend and stop pass straight
 * to the cache.
 */
package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.GenericCache;
import mod.sys.fa.utils.PageFileObject;

public class UserInfo extends PageFileObject implements Externalizable {
   private static final long serialVersionUID = 6706538776571655946L;
   private int m_UserIndex;
   //Cache to store the information about the type of files the user owns
   private GenericCache m_UserFileTypeInfoCache = null;
   
   /**
    * Externalizable readers need this form; the cache stays null until readExternal fills it, so a
    * lifecycle call made before that would fail.
    */
   public UserInfo() {
   }
   
   public UserInfo(int fileAnalyzerManagerID, String userName, int userIndex, long maxNumEntries, int dpFlushRate) {
      super(userName);
      
      m_UserIndex = userIndex;
      // The cache name joins the user name, "_pf_" and the manager ID, so user u1 with ID 3 gives
      // u1_pf_3.
      this.m_UserFileTypeInfoCache = new GenericCache(maxNumEntries, userName+"_pf_"+fileAnalyzerManagerID, dpFlushRate);
   }
   
   public void start() {
      this.m_UserFileTypeInfoCache.start();
   }
   
   public void suspend() {
      this.m_UserFileTypeInfoCache.suspend();
   }
   
   public void stop() {
      this.m_UserFileTypeInfoCache.stop();
   }
   
   public void writeExternal(ObjectOutput outStream) throws IOException {
      super.writeExternal(outStream);
      outStream.writeInt(m_UserIndex);
      outStream.writeObject(this.m_UserFileTypeInfoCache);
   }
   
   /**
    * Reads the parent's fields, then the index, then the cache, which is the order writeExternal
    * wrote them.
    */
   public void readExternal(ObjectInput inStream) throws IOException, ClassNotFoundException {
      super.readExternal(inStream);
      m_UserIndex = inStream.readInt();
      this.m_UserFileTypeInfoCache = (GenericCache)inStream.readObject();
   }
   
   public String getUserName() {
      return super.getKey();
   }
   
   public int getUserIndex() {
      return m_UserIndex;
   }
   
   public GenericCache getUserFileTypeInfoCache() {
      return this.m_UserFileTypeInfoCache;
   }

}
