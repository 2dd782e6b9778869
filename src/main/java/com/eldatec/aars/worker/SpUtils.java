/*
 * Static wrapper around one SharedPreferences file named "sp" in private mode, opened lazily and
 * then shared by every call.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {
    public static SharedPreferences sharedPreferences = null;

    /**
     * Must run before any getter or putter, because they use the cached field; later calls ignore
     * their context and return the first instance.
     */
    public static SharedPreferences getPreferences(Context context){
        if(sharedPreferences == null){
          sharedPreferences =   context.getSharedPreferences("sp",Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static String getString(String key ,String defValue){
        return sharedPreferences.getString(key,defValue);
    }
    public static boolean getBoolean(String key ,boolean defValue){
        return sharedPreferences.getBoolean(key,defValue);
    }

    public static boolean putString(String key ,String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
       // commit writes synchronously and returns whether the write succeeded.
       return editor.commit() ;
    }
    public static boolean putBoolean(String key ,boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        return editor.commit() ;

    }

}
