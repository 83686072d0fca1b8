// Stand-in for the ad SDKs' consent form: an Android dialog naming the publisher ids, with the
// privacy policy link, that asks for personalized or non-personalized ads and hands the answer back.
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.TextView;

import app.common.ResultHandler;

public class ConsentForm {

    public static void show(Activity activity, String[] pubIds, String privacyUrl, final ResultHandler<Boolean> onAnswer) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ads and your data")
                .setMessage("Our ad partners (" + String.join(", ", pubIds) + ") can show ads chosen for you."
                        + "\nPrivacy policy: " + privacyUrl)
                .setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onAnswer.accept(true);
                    }
                })
                .setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onAnswer.accept(false);
                    }
                })
                .setCancelable(false)
                .show();
        Linkify.addLinks((TextView) dialog.findViewById(android.R.id.message), Linkify.WEB_URLS);
    }
}
