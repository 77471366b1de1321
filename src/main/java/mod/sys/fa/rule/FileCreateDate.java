/*
 * Checks a FileDescription's creation time against a min/max bound, optionally negated, by boxing
 * it as a Long for the inherited long-range check.
 */
package mod.sys.fa.rule;

import com.tektools.agent.rule.PrimitiveLongRule;

import mod.sys.fa.data.FileDescription;

public class FileCreateDate extends PrimitiveLongRule
{
   public static final String NAME = "FileCreateDate";

   public FileCreateDate(long minAge, long maxAge, boolean isNegated)
   {
      super(NAME, minAge, maxAge, isNegated);
   }

   public FileCreateDate(long minAge, long maxAge)
   {
      this(minAge, maxAge, false);
   }

   public boolean isValid(Object o)
   {
      FileDescription fd;
      boolean retVal = false;
      try
      {
         // A null or non-FileDescription argument throws here and, like any other exception, is
         // caught so the rule answers false.
         fd = (FileDescription)o;
         retVal = super.isValid(new Long(fd.getCreationTime()));
      }
      catch (Exception e)
      {
         retVal = false;
      }
      return retVal;
   }
}
