/*
 * Routes taps on WeatherDialog's rows and button. OK dismisses the dialog, and the weather row
 * turns weather off. The refresh row retries, and the weather-off row turns weather back on, after
 * a location-permission check on newer versions. The remaining rows open the news, fortune,
 * app-review and articles screens without closing the dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class WeatherClickListener implements View.OnClickListener {

    final WeatherDialog dialog;

    WeatherClickListener(WeatherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                dialog.dismiss();
                break;
            // Tapping the weather area turns weather off and switches to the weather-off row.
            case R.id.rlWeather:
                AppUtils.setWeatherEnabled(dialog.context, false);
                dialog.showWeatherOrOff(false);
                break;
            // The refresh row ("Tap to try again") asks for the weather again.
            case R.id.rlRefresh:
                dialog.refreshWeather();
                break;
            case R.id.llWeatherOff:
                // On versions with runtime permissions, weather is enabled here only if coarse
                // location is already granted.
                if (AppUtils.isMarshmallowOrLater()) {
                // When the permission is not granted, the else branch asks for it, which needs the
                // dialog's context to be an Activity for the cast. It leaves the setting and the
                // rows unchanged.
                if (dialog.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.setWeatherEnabled(dialog.context, true);
                    // The weather-off row stays visible until showWeather runs; for a network
                    // request, that is when its response or error arrives.
                    dialog.refreshWeather();
                } else {
                    ((Activity)dialog.context).requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3123);
                }
                } else {
                    AppUtils.setWeatherEnabled(dialog.context, true);
                    dialog.refreshWeather();
                }
                break;
            case R.id.llNews:
                // Each of these rows starts its activity from the dialog's context and leaves the
                // dialog open behind it.
                Intent newsIntent = new Intent(dialog.context, NewsActivity.class);
                dialog.context.startActivity(newsIntent);
                break;

            case R.id.llFortuneCookie:
                Intent fortuneIntent = new Intent(dialog.context, FortuneActivity.class);
                dialog.context.startActivity(fortuneIntent);

                break;
            case R.id.llRecommApp:
                Intent appIntent = new Intent(dialog.activity, AppReviewActivity.class);
                dialog.context.startActivity(appIntent);
                break;
            case R.id.llArticles:
                Intent articlesIntent = new Intent(dialog.context, ArticlesActivity.class);
                dialog.context.startActivity(articlesIntent);
                break;
        }
    }
}
