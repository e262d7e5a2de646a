package b;

/**
 * Registered with Static as id 8; it holds no static state yet.
 */
final class ShortcutMap{
   static{
      Static.regClass(8);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
