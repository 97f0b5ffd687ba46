/*
 * Starts the camera to take a photo into Pictures/Locust on external storage, under a name built
 * from the current time in seconds. That name is saved in the CommonPrefs preferences under
 * IMAGE_NAME before launching.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

public class OnClickListenerImage implements View.OnClickListener {
    public Context context;
    public int requestCode;

    public OnClickListenerImage(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                File.separator + "Locust");
        folder.mkdirs();
        // Whole seconds, so two clicks within one second give the same file name, e.g.
        // locust_1700000000.jpg.
        long cdate = System.currentTimeMillis() / 1000L;
        String imgName = "locust_" + cdate + ".jpg";

        SharedPreferences preferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("IMAGE_NAME", imgName);
        editor.apply();

        File filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + imgName);
        // From Android M on, the file is passed as a content URI through the app's FileProvider;
        // older versions get a plain file URI.
        Uri path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                FileProvider.getUriForFile(context, "kz.obrirex.locust.provider", filelocation) :
                Uri.fromFile(filelocation);
        // The context must be an Activity, since the result is requested with
        // startActivityForResult using the stored requestCode.
        Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, path);
        imgIntent.putExtra(Intent.EXTRA_TITLE, imgName);
        ((Activity) context).startActivityForResult(imgIntent, requestCode);
    }
}
