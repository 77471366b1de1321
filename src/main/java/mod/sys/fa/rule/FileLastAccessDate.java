/*
 * Applies a min/max bound, optionally negated, to a FileDescription's last-accessed time by boxing
 * it as a Long for the inherited range check.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.FileDescription;

public class FileLastAccessDate extends PrimitiveLongRule
{
   public static final String NAME = "FileLastAccessDate";

   public FileLastAccessDate(long minAge, long maxAge, boolean isNegated)
   {
      super(NAME, minAge, maxAge, isNegated);
   }

   public FileLastAccessDate(long minAge, long maxAge)
   {
      this(minAge, maxAge, false);
   }

   public boolean isValid(Object o)
   {
      FileDescription fd;
      boolean retVal = false;
      try
      {
         fd = (FileDescription)o;
         // Every exception, including a failed cast or a null argument, is swallowed and reported
         // as false.
         retVal = super.isValid(new Long(fd.getLastAccessedTime()));
      }
      catch (Exception e)
      {
         retVal = false;
      }
      return retVal;
   }
}
