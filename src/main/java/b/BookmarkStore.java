package b;

/**
 * Registered with Static as id 2; it holds no static state yet.
 */
final class BookmarkStore{
   static{
      Static.regClass(2);
      // Registration with Static happens first, then cinitclone; clears resets what cinitclone
      // sets.
      cinitclone();
      }
   
   static void cinitclone(){}
   
   static void clears(){}
   }
