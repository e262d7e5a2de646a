package b;

/**
 * Registered with Static as id 7; it holds no static state yet.
 */
final class WindowManager{
   static{
      Static.regClass(7);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
