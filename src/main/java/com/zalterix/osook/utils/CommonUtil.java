package com.zalterix.osook.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zalterix.osook.activity.MediaPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Some public methods can be used by other classes.
 */

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * @param context  Context of Android
     * @param target   the class name of  the start activity
     * @param bundle   the bundle parameter of start activity
     */
    public static void startActivity(Context context, Class target, Bundle bundle) {
        if (context == null || target == null) {
            return;
        }

        Intent intent = new Intent(context, target);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * start application, whose package and class name are specified by 'component'.
     * package and component name should be connected with char '/'.
     *
     * @param context context of android
     * @param component the package and class name
     */
    public static void startApp(Context context, String component) {

        // Only ActivityNotFoundException is caught. Any other exception propagates to the caller.
        try {
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(component));
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "Can't start app: component=" + component + ", exception: " + exception);
        }
    }

    /***
     * Start app by the Package Name
     *
     * @param context context of android
     * @param pk      package name of the app
     */
    public static void startAppByPackage(Context context, String pk) {
        try {
            PackageManager manager = context.getPackageManager();
            Intent startIntent = manager.getLaunchIntentForPackage(pk);
            // Null here means the package is not installed or has no launch activity; in both
            // cases the user sees a toast.
            if (startIntent == null) {
                Toast.makeText(context, "App is not installed", Toast.LENGTH_LONG).show();
            } else {
                context.startActivity(startIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't start app: pk=" + pk + ", exception: " + e);
        }
    }


    /**
     * @param context   context of android
     * @param videoPath the playing video path
     * @param list      the video list which will be played
     */

    public static void skipToMediaPlayerActivity(Context context, String videoPath, ArrayList<String> list) {
        if (context != null) {
            Intent skipIntent = new Intent(context, MediaPlayerActivity.class);
            skipIntent.putExtra("url", videoPath);
            skipIntent.putStringArrayListExtra("videoList", list);
            context.startActivity(skipIntent);
        }
    }

    /**
     * @param path remove the folder path
     */
    public static void removeVideoPath(String path) {
        Log.d(TAG, "RemoveVideoPath: path=" + path);
        if (path == null) {
            return;
        }
        if (new File(path).exists()) {
            // Single-quote the path so the shell treats it as one literal argument
            String command = "rm -r '" + path.replace("'", "'\\''") + "'\n";
            // For the path a'b the command becomes rm -r 'a'\''b', and rm -r deletes directories
            // recursively.
            try {
                // The command runs through su, so it only works on a rooted device. The command is
                // written to the shell's stdin. Its errors share the output stream, which is read to
                // the end before waitFor, so a shell writing more than a pipe holds cannot block.
                Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
                DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
                dataOutputStream
                        .writeBytes(command);
                dataOutputStream.flush();
                // "exit" ends the su shell. Without it, waitFor would not return.
                dataOutputStream.writeBytes("exit\n");
                dataOutputStream.flush();
                BufferedReader successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String result;
                StringBuilder msg = new StringBuilder();
                while ((result = successResult.readLine()) != null) {
                    msg.append(result);
                }
                StringBuilder errMsg = new StringBuilder();
                while ((result = errorResult.readLine()) != null) {
                    errMsg.append(result);
                }
                int exitCode = process.waitFor();
                Log.d(TAG, " exitCode=" + exitCode);
                Log.d(TAG, "msg=" + msg);
                Log.d(TAG, "errMsg=" + errMsg);
                dataOutputStream.close();
                errorResult.close();
                successResult.close();

            } catch (IOException e) {
                Log.d(TAG, "IOException: " + e);
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException:" + e);
                e.printStackTrace();
            }
        }
    }

}
