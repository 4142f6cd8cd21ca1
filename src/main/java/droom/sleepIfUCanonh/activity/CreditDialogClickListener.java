/*
 * Handles both CreditDialog buttons by view id. Cancel dismisses the dialog. Translate opens an
 * email chooser addressed to the mail address from resources, with a prepared subject and
 * translation help text. Any other id does nothing.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class CreditDialogClickListener implements View.OnClickListener {
    final CreditDialog dialog;

    CreditDialogClickListener(CreditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            case R.id.btnTranslate:
                // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; setData after
                // setType clears the type, so the mailto URI is what selects the targets.
                Intent intent=new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:"+dialog.context.getResources().getString(R.string.cs_mail)));
                intent.putExtra(Intent.EXTRA_SUBJECT,AppUtils.getEmailSubject(dialog.context));
                intent.putExtra(Intent.EXTRA_TEXT,dialog.context.getString(R.string.translation_help_mail));
                // The dialog stays open after the chooser starts, unlike in the cancel branch.
                dialog.context.startActivity(Intent.createChooser(intent,"Send email"));
                break;
        }
    }
}
