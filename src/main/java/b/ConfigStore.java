package b;

/**
 * Registered with Static as id 0; it holds no static state yet.
 */
final class ConfigStore{
   static{
      Static.regClass(0);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
