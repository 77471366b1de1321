/*
 * Pairs a user name, kept as the PageFileObject key, with a numeric user index. It carries both
 * through externalization: the parent's fields first, then the index as one int, read back in the
 * same order.
 */
package mod.sys.fa.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import mod.sys.fa.utils.PageFileObject;

public class UserNameInfo extends PageFileObject
implements Externalizable {
   private static final long serialVersionUID = -1475724727618128443L;
   
   private int m_UserIndex;
   
   /**
    * This form leaves the name and index for readExternal to fill.
    */
   public UserNameInfo() {
   }
   
   public UserNameInfo(String userName, int userIndex) {
      super(userName);
      m_UserIndex = userIndex;
   }
   
   public void writeExternal(ObjectOutput outStream) throws IOException {
      super.writeExternal(outStream);
      outStream.writeInt(m_UserIndex);
   }
   
   public void readExternal(ObjectInput inStream) throws IOException, ClassNotFoundException {
      super.readExternal(inStream);
      m_UserIndex = inStream.readInt();
   }
   
   public String getUserName() {
      return super.getKey();
   }
   
   public int getUserIndex() {
      return m_UserIndex;
   }
}
