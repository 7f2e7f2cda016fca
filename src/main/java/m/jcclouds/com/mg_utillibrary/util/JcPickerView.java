/*
 * Wraps the pickerview library's date picker and linked options picker with one shared style and
 * shows each right away. Both use cancel and OK text from string resources, a grey cancel button,
 * AppManager.accentColor for the submit button and the centre text, and transparent dividers. A
 * choice reaches the caller only through the callback, which runs when the user confirms; this
 * code sends nothing on cancel.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.common.AppManager;

public class JcPickerView {
    public interface DateCallback {
        void callbackOK(Date date);
    }
    /**
     * type goes unchanged to setType, which picks the date and time columns shown; selectedDate is
     * the starting value and startDate to endDate bounds what can be chosen.
     */
    public static void datePicker(Context context, Calendar selectedDate, Calendar startDate, Calendar endDate, boolean[] type, final DateCallback callback){
        TimePickerBuilder builder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The library's view argument is dropped; only the date is passed on.
                callback.callbackOK(date);
            }
        }).setType(type).setCancelText(context.getString(R.string.cancel)).setCancelColor(0xFF404040)
        .setSubmitText(context.getString(R.string.ok)).setSubmitColor(AppManager.accentColor).setTextColorCenter(AppManager.accentColor).setDividerColor(Color.TRANSPARENT)
        .setGravity(Gravity.CENTER).setDate(selectedDate).setRangDate(startDate, endDate);
        TimePickerView pvTime = builder.build();
        pvTime.show();
    }

    public interface OptionsSelect{void onSelected(int option1, int option2, int option3);}
    /**
     * options2Items and options3Items are nested by the earlier indexes, so options2Items.get(i)
     * holds the second column for first choice i; selected1 to selected3 are the starting indexes.
     */
    public static void optionPicker(Context context, List<String> options1Items, List<List<String>> options2Items, List<List<List<String>>> options3Items, int selected1, int selected2, int selected3, final OptionsSelect callback){
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                callback.onSelected(options1,options2,options3);
            }
        }).setCancelText(context.getString(R.string.cancel)).setCancelColor(0xFF404040)
                .setSubmitText(context.getString(R.string.ok)).setSubmitColor(AppManager.accentColor).setTextColorCenter(AppManager.accentColor).setDividerColor(Color.TRANSPARENT)
                .setSelectOptions(selected1, selected2, selected3);
        OptionsPickerView pvOptions = builder.build();
        // Data must be in place before show so the columns have rows to display.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
}
