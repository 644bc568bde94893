/*
 * Decides whether the device looks rooted using two checks: whether any package from RootAppList
 * is installed, and whether a shell can run su and exit with status 0. checkRoot runs both checks
 * synchronously. asyncRootCheckAndDownAppIfNecessary runs them on a new thread and, on a positive
 * result, posts a non-cancelable dialog to the UI thread whose OK button ends the process. That
 * async path casts the stored Context to Activity, so it needs an Activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.co.jalmevik.android.plugin.R;

/*
ルート権限があるかどうかチェックするクラス。
一般的なルートチェック２種いずれかの条件を満たした時にtrueを返す。
*/
public class RootChecker {

    /**
     * Used both for the package manager lookups and as the dialog's context.
     */
    private  Context appContext;

    /**
     *
     * appContextを保持する
     */
    public RootChecker(Context appContext){
        this.appContext = appContext;
    }

    private Context getContext() {
        return appContext;
    }

    /**
     *
     * ルートチェックで引っかかった場合、強制終了する
     * 非同期でルートチェック＋ダイアログ表示＋終了処理
     * ダイアログ表示部分でUIスレッドを動かすためActivityクラスを使用
     *
     */
    public void asyncRootCheckAndDownAppIfNecessary(){
        // A plain thread with no lifecycle binding; the shell check blocks while waiting for a
        // process, so it is kept off the UI thread.
        Thread asyncRootCheck = new Thread(new RootCheckTask());
        asyncRootCheck.start();
    }

    private class RootCheckTask implements Runnable{

        /**
         * The || short-circuits, so the shell check runs only when no listed package is found; an
         * error result of -1 counts as not rooted.
         */
        @Override
        public void run(){

            //asyncRootCheckAndDownAppIfNecessary発行時にスレッドを生成する
            if (     rootCheckByApplication()     //パッケージ検索チェックの結果がtrue、または
                    ||rootCheckByCommand() == 1)  //コマンド実行チェックで1を返した場合 (0=rootなし, -1=エラー)
            {
                //trueだった場合にダイアログを表示し、
                //アプリを強制終了する

                final AlertDialog.Builder b =
                        new AlertDialog.Builder(appContext);

                // The builder is configured on this worker thread, while create and show run later
                // on the UI thread.
                b.setMessage(R.string.rooted_error_message);
                b.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Ends the whole process with status 0 without finishing any activity.
                        System.exit(0);
                    }
                });
                // Non-cancelable, so Back cannot dismiss it and OK is the only way out. The cast
                // that follows throws ClassCastException on this worker thread when the context is
                // not an Activity.
                b.setCancelable(false);

                ((Activity) getContext()).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        b.create().show();
                    }
                });
            }
        }
    }

    /**
     *
     * パッケージ検索チェックかコマンド実行チェックのいずれかでrootと判定された場合にtrueを返す
     */
    public boolean checkRoot(){
        // Runs on the calling thread, and the su check starts a process and waits for it, so a
        // call from the UI thread blocks it.
        return rootCheckByApplication()
                || rootCheckByCommand() == 1;
    }

    /**
     * 指定したルートアプリを持っているかどうかチェックし、ひとつでも持っていたらtrueを返す
     */
    public boolean rootCheckByApplication(){
        boolean isInstall = false;

        RootAppList rootAppList = new RootAppList();
        String pkgNm = new String();

        // Does not stop at the first hit: every listed package is queried, and any package found
        // leaves isInstall true.
        for (int i = 0; i < rootAppList.getCount(); i++){
            PackageManager pm = appContext.getPackageManager();

            pkgNm = rootAppList.getRootAppPack(i);
            // getApplicationInfo throws NameNotFoundException for an absent package, which is the
            // normal not-rooted case.
            try{
                //アプリ情報を取得
                pm.getApplicationInfo(pkgNm, 0);
                //取得できたらtrue
                isInstall = true;
            }
            catch (PackageManager.NameNotFoundException e) {
                //取得できなかったらfalse
            }
        }
        return isInstall;
    }

    /**
     * シェルでsuコマンド実行が可能か試す。
     * 実行結果が0だった場合はrootと判定して1を返し、それ以外は0、例外時は-1を返す。
     */
    public int rootCheckByCommand(){
        try {

            // A shell is fed "su" and then "exit", so its exit status reflects how the su attempt
            // ended.
            Process process = new ProcessBuilder().command("/system/bin/sh").start();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bw.write("su\n");
            bw.write("exit\n");
            bw.flush();

            // Closing stdin gives the shell end of input, which lets it terminate so waitFor can
            // return.
            bw.close();

            // Blocks with no timeout until the shell exits.
            int retval = process.waitFor();
            process.destroy();

            // For example, a device without a su binary makes the shell end with a non-zero
            // status, which yields 0.
            if (retval == 0){
                //suが成功した場合はrootとみなす
                retval = 1;
            }
            else{
                //上記以外はrootなし
                retval = 0;
            }
            return retval;

        } catch (IOException e) {
        	e.printStackTrace();
        	return -1;
        } catch (InterruptedException e){
        	e.printStackTrace();
        	return -1;
        }
    }
}
