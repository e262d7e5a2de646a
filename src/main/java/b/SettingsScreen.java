package b;

/**
 * Registered with Static as id 5; it holds no static state yet.
 */
final class SettingsScreen{
   static{
      Static.regClass(5);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
