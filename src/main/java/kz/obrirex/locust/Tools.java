package kz.obrirex.locust;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: interface language, dates in the "yyyy-MM-dd HH:mm:ss" form the
 * date fields store, numbers, photos, spinners and list heights.
 */
public class Tools {
    /* Language code saved by saveLocale, e.g. "ru"; null until loadLocale finds one */
    private static String lang = null;

    /**
     * Applies the language saved in "CommonPrefs" under "lang" to the context's resources and the
     * default locale. Without a saved language the device language stays.
     */
    public static void loadLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String l = prefs.getString("lang", "");
        if (l.equals("")) return;
        lang = l;
        Locale locale = new Locale(l);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void saveLocale(Context context, String lang) {
        SharedPreferences.Editor editor = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.commit();
    }

    /* Code matched against _languages.short_name: the saved one, else the device language */
    public static String getLang() {
        if (lang != null) return lang;
        return Locale.getDefault().getLanguage();
    }

    /* Device time zone id, e.g. "Asia/Almaty" */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static Double getDouble(String str, Double def) {
        try {
            return Double.valueOf(str.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /* Scales so that the longer side becomes size, keeping the proportions */
    public static Bitmap getResizeBMP(Bitmap bmp, int size) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (w >= h) {
            h = Math.round((float) h * size / w);
            w = size;
        } else {
            w = Math.round((float) w * size / h);
            h = size;
        }
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    public static String getStringFromCursor(Cursor cursor, String field) {
        return cursor.getString(cursor.getColumnIndex(field));
    }

    public static String md5(String s) {
        return belrovio.Tools.md5(s);
    }

    public static String readInputStream(InputStream in) {
        return belrovio.Tools.readStringFromInputStream(in);
    }

    /* Selects the first item whose text equals val, ignoring case */
    public static void selSpinnerIC(Spinner spinner, String val) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(val)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /* Sets the list's height to that of all its items and dividers, for lists inside a ScrollView */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /* Null for null or text not in "yyyy-MM-dd HH:mm:ss" form */
    public static Date getDateFromStr(String str) {
        if (str == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static Date setHMS(Date date, int hour, int min, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        return calendar.getTime();
    }

    /* month is 1..12; a null date takes the current time of day */
    public static Date setYMD(Date date, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }
}
