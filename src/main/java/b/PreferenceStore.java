package b;

/**
 * Registered with Static as id 9; it holds no static state yet.
 */
final class PreferenceStore{
   static{
      Static.regClass(9);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
