/*
 * Holds a fixed, static list of five su-manager package names and gives index-based access to it.
 * The list is filled once in the static initializer, and every instance reads that same list.
 */
package unnamed;

import java.util.ArrayList;

public class RootAppList  {
    //ルート権限が必要な代表的なアプリ
    private static ArrayList<String> rootAppPackages = new ArrayList<String>();
    static {
        rootAppPackages.add("com.noshufou.android.su");
        rootAppPackages.add("com.noshufou.android.su.elite");
        rootAppPackages.add("eu.chainfire.supersu.pro");
        rootAppPackages.add("eu.chainfire.newsupersu");
        rootAppPackages.add("eu.chainfire.supersu");
    }

    /**
     *
     * 保持しているアプリの数を返す
     */
    public int getCount(){
        return rootAppPackages.size();
    }

    /**
     *
     * 指定位置のアプリ名を返す
     */
    public String getRootAppPack(int pos){
        // An out-of-range index returns "" instead of throwing, so a loop bounded by getCount
        // never reaches that case.
        if (pos >= 0 && getCount() > pos){
            return rootAppPackages.get(pos);
        }
        return"";
    }
}
