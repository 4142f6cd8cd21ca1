/*
 * OK action for the CustomDialog translation type. It opens an email chooser addressed to the mail
 * address from resources, with the app's email subject and translation help text. It then shows a
 * long toast with translation help and dismisses the dialog. It builds the same intent as
 * CreditDialogClickListener's translate button.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class TranslationMailListener implements View.OnClickListener {
    final CustomDialog dialog;

    TranslationMailListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:"+dialog.context.getResources().getString(R.string.cs_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT,AppUtils.getEmailSubject(dialog.context));
        intent.putExtra(Intent.EXTRA_TEXT, dialog.context.getString(R.string.translation_help_mail));
        dialog.context.startActivity(Intent.createChooser(intent,"Send email"));
        Toast.makeText(dialog.getContext(), R.string.translation_help, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
