/*
 * Closes the owning articles activity when its dialog is cancelled, so cancelling that dialog also
 * leaves the screen.
 */
package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

class ArticlesCancelListener implements DialogInterface.OnCancelListener {
    final ArticlesActivity activity;

    ArticlesCancelListener(final ArticlesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
