/*
 * Base list adapter that shows each item from a subclass as a single TextView row. getView
 * inflates the row layout only when there is no recycled view, and caches its TextView in a
 * ViewHolder tag. On every call it runs the item through the formatter and applies the configured
 * text color and alignment. Subclasses supply the data through getItem and getCount.
 */
package com.cydalin.ui.view.spinner;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public abstract class TextSpinnerAdapter<T> extends BaseAdapter {
    private int textColor;
    private int backgroundRes;

    private final SpinnerAlignment gravity;

    private final TextFormatter formatter;
    /**
     * Written only by setPosition; getView uses its own position argument, not this field.
     */
    int position;

    TextSpinnerAdapter(Context context, int textColor, int backgroundRes,
                       TextFormatter formatter, SpinnerAlignment gravity) {
        this.formatter = formatter;
        this.backgroundRes = backgroundRes;
        this.textColor = textColor;
        this.gravity = gravity;
    }

    /**
     * Sets gravity for TextView.
     *
     * @param tv TextView to apply gravity
     */
    private void applyGravity(TextView tv) {
        switch (gravity) {
            case START:
                tv.setGravity(Gravity.START);
                break;

            case END:
                tv.setGravity(Gravity.END);
                break;

            case CENTER:
                tv.setGravity(Gravity.CENTER);
                break;
        }
    }

    void setPosition(int position) {
        this.position = position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so an item's id changes whenever its position does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        Context context = parent.getContext();

        // Only a freshly inflated row gets the background and a new holder. A recycled row already
        // carries its ViewHolder from an earlier call, so its TextView comes from the tag without
        // another lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_list_item, parent, false);
            tv = (TextView) convertView.findViewById(R.id.text_view_spinner);
            // The background resource is applied only on API 16 (Jelly Bean) and above; older
            // devices keep whatever the layout defines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tv.setBackgroundResource(backgroundRes);
            }
            convertView.setTag(new ViewHolder(tv));
        } else {
            tv = ((TextSpinnerAdapter.ViewHolder) convertView.getTag()).textView;
        }

        tv.setText(formatter.format(this.getItem(position))); // the formatter turns the item into display text
        // Color and gravity are reapplied on every bind, not just at inflation, so recycled rows
        // always match this adapter's settings.
        tv.setTextColor(textColor);

        applyGravity(tv);

        return convertView;
    }

    public abstract T getItem(int position);

    @Override
    public abstract int getCount();

    public abstract T getItemText(int p);

    static class ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
