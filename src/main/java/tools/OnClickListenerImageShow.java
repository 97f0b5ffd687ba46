/*
 * Opens the photo named in an EditText with an external image viewer, looking in Pictures/Locust
 * on external storage.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;

public class OnClickListenerImageShow implements View.OnClickListener {
    public Context context;
    public EditText imageName;

    public OnClickListenerImageShow(Context context, EditText imageName) {
        this.context = context;
        this.imageName = imageName;
    }

    @Override
    public void onClick(View v) {
        File filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + imageName.getText().toString());
        // If the plain name does not exist, the same name prefixed with an underscore is tried;
        // when neither is a file, the click does nothing.
        if (!filelocation.isFile())
            filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + "_" + imageName.getText().toString());
        if (filelocation.isFile()) {
            Uri path = FileProvider.getUriForFile(context, "kz.obrirex.locust.provider", filelocation);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The viewer gets temporary read access to the content URI; the context must be an
            // Activity for the cast below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "image/jpg");
            ((Activity) context).startActivity(intent);
        }
    }
}
