// Stand-in for PickerView (com.airsaid.pickerviewlibrary.OptionsPickerView), written from this app's calls: a bottom dialog with a NumberPicker.
package com.airsaid.pickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items = new ArrayList<>();
    private int cancelColor = 0xFF057DFF;
    private int submitColor = 0xFF057DFF;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) { this.context = context; }

    public void setPicker(ArrayList<T> optionsItems) { items = optionsItems; }

    public void setCancelTextColor(int color) { cancelColor = color; }

    public void setSubmitTextColor(int color) { submitColor = color; }

    public void setOnOptionsSelectListener(OnOptionsSelectListener l) { listener = l; }

    public void show() {
        final Dialog dialog = new Dialog(context);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(false);

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setPadding(pad, pad, pad, pad);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            // This stub shows one wheel only, so the second and third indexes are always 0,
            // whereas the library's OptionsPickerView can show up to three linked wheels and
            // reports the index chosen on each.
            if (listener != null) listener.onOptionsSelect(picker.getValue(), 0, 0);
        });

        LinearLayout bar = new LinearLayout(context);
        bar.addView(cancel);
        bar.addView(new android.view.View(context), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(submit);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(bar);
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
