/*
 * Holds the process-wide list of file rules in one instance, created eagerly in the static block.
 * clone throws, so no second copy can be made.
 */
package mod.sys.fa;

import java.util.ArrayList;
import java.util.List;

import mod.sys.fa.data.FileRuleInfo;

public class FARulesStore {
    private List FARules = null;    
    private static FARulesStore m_Ref = null;    
    
    static 
    {
        m_Ref = new FARulesStore();
    }
    
    private FARulesStore(){
        FARules = new ArrayList();
    }
    
    public static FARulesStore getInstance() {
        return m_Ref;    
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); 
    }
    
    /**
     * Null rules are ignored.
     */
    public synchronized void add(FileRuleInfo faRule) {
        if (faRule != null) {
            FARules.add(faRule);
        }
    }
        
    public synchronized boolean IsEmpty() {
        return FARules.isEmpty();
    }
    
    public synchronized void refresh() {
        FARules.clear();
    }
    
    /**
     * Returns the backing list itself and takes no lock, unlike add, IsEmpty and refresh.
     */
    public List getFARules(){
        return FARules;
    }    
}
