/*
 * Builds a styled dialog from the custom_alert_dialog layout. The Builder collects the title,
 * backgrounds, message, buttons and optional choice items; create() inflates the layout, applies
 * only the settings that were given and wires the buttons. When choice items are set, a
 * MyListAdapter draws the rows and handles row taps, keeping the checked positions in the shared
 * Params list. The dialog keeps that adapter so reset() can clear the checks. In list mode the
 * main button passes the checked list out through setData before calling its listener.
 */
package com.cydalin.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的AlertDialog
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Set by create() only when choice items are used; reset() acts only when this is a
	 * MyListAdapter.
	 */
	private BaseAdapter adapter;

	/**
	 * In list mode this holds the adapter's own checked-index list, so later row taps or reset()
	 * change what getData returns.
	 */
	private Object data;

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomAlertDialog(Context context) {
		this(context, 0);
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Clears every checked row and redraws the list; for message-only or custom-view dialogs no
	 * adapter was set, so this does nothing.
	 */
	public void reset() {
		if (adapter instanceof MyListAdapter) {
			((MyListAdapter) adapter).resetChecked();
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * create() treats only Right specially; Left and Center both make the left button the main
	 * one.
	 */
	public enum ButtonPostion {

		/**
		 * 左侧显示的按钮
		 */
		Left,

		/**
		 * 中间显示的按钮（暂不使用）
		 */
		Center,
		/**
		 * 右侧显示的按钮
		 */
		Right
	}

	/**
	 * Builder class for {@link CustomAlertDialog}
	 */
	public static class Builder {
		private Context context;
		/**
		 * Passed to Dialog.setCancelable in create(); true unless changed.
		 */
		private boolean isCancelable = true;

		private String title;
		/**
		 * Zero keeps the layout's text size; any other value goes to TextView.setTextSize, which
		 * reads it as scaled pixels.
		 */
		private int titleSize;
		/**
		 * Drawable resource IDs; 0 leaves the layout's own image or background untouched in
		 * create().
		 */
		private int headerLine = 0, headerBg = 0;
		private int contentBg = 0;
		private int footerBg = 0;
		private String message;
		private View contentView;
		/**
		 * Non-null only after a set...ChoiceItems call; it switches create() into list mode, which
		 * takes precedence over contentView.
		 */
		private Params params;

		private String leftButtonText;
		private String rightButtonText;

		private DialogInterface.OnClickListener leftButtonClickListener;

		private DialogInterface.OnClickListener rightButtonClickListener;

		/**
		 * In list mode, picks which button dismisses the dialog and reports the checked indexes.
		 */
		private ButtonPostion mainButton = ButtonPostion.Left;

		public Builder(Context context) {
			this.context = context;
		}

		public CustomAlertDialog.Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		/**
		 * Set the message from a String.
		 * 
		 * @param message
		 *            String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the message using the given resource id. it only support string .
		 * 
		 * @param message
		 *            int
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the title using the given resource id. it only support string .
		 * 
		 * @param title
		 *            int
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the title from a String.
		 * 
		 * @param title
		 *            String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置标题字体大小
		 * 
		 * @param size
		 *            int
		 * @return Builder
		 */
		public Builder setTitleSize(int size) {
			this.titleSize = size;
			return this;
		}

		/**
		 * 设置对话框分隔栏logo
		 * 
		 * @param headerLine
		 *            int
		 * @return Builder
		 */
		public Builder setHeaderLine(int headerLine) {
			this.headerLine = headerLine;
			return this;
		}

		/**
		 * 标题的背景
		 * 
		 * @param headerbg
		 *            int
		 * @return Builder
		 */
		public Builder setHeaderBg(int headerbg) {
			this.headerBg = headerbg;
			return this;
		}

		/**
		 * 内容的背景
		 * 
		 * @param bg
		 *            int
		 * @return Builder
		 */
		public Builder setContentBg(int bg) {
			this.contentBg = bg;
			return this;
		}

		public Builder setFooterBg(int bg) {
			this.footerBg = bg;
			return this;
		}

		/**
		 * Set the Dialog content view (不能与setChioceItem同时使用)
		 * 
		 * @param v
		 * @return Builder
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}


		public Builder setMainButtonPos(ButtonPostion pos) {
			this.mainButton = pos;
			return this;
		}
		
		/**
		 * Set the text resource and listener for left button
		 * 
		 * @param positiveButtonText
		 *            int
		 * @param listener
		 *            DialogInterface.OnClickListener
		 * @return Builder
		 */
		public Builder setLeftButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.leftButtonText = (String) context.getText(positiveButtonText);
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the text and listener for left button
		 * 
		 * @param positiveButtonText
		 *            String
		 * @param listener
		 *            DialogInterface.OnClickListener
		 * @return Builder
		 */
		public Builder setLeftButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.leftButtonText = positiveButtonText;
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the text resource and listener for right button
		 * 
		 * @param negativeButtonText
		 *            int
		 * @param listener
		 *            DialogInterface.OnClickListener
		 * @return Builder
		 */
		public Builder setRightButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = (String) context.getText(negativeButtonText);
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the text and listener for right button
		 * 
		 * @param negativeButtonText
		 *            String
		 * @param listener
		 *            DialogInterface.OnClickListener
		 * @return Builder
		 */
		public Builder setRightButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = negativeButtonText;
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call replaces any earlier Params, so only the last choice setup counts. The initial
		 * checks are copied into a new list: for example {1, 3} marks rows 1 and 3, and null
		 * starts with none checked.
		 */
		public Builder setMultiChoiceItems(CharSequence[] items, int[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			this.params = new Params();
			this.params.checkedIndexes = new ArrayList<Integer>();
			if (checkedItems != null) {
				for (int i = 0; i < checkedItems.length; i++) {
					this.params.checkedIndexes.add(checkedItems[i]);
				}
			}
			this.params.isMultiChoices = true;
			this.params.itemValues = items;
			this.params.itemMultiChoiceClickListener = listener;
			return this;
		}

		/**
		 * The given index becomes the only checked one; a value such as -1 matches no row, so no
		 * row shows as selected.
		 */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedIdx, DialogInterface.OnClickListener listener) {
			this.params = new Params();
			this.params.checkedIndexes = new ArrayList<Integer>();
			this.params.checkedIndexes.add(checkedIdx);
			this.params.isMultiChoices = false;
			this.params.itemValues = items;
			this.params.itemSingleChoiceListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		@SuppressWarnings("deprecation")
		public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Kept final so the click listeners below can hand this same dialog to the callbacks.
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.Dialog);
			dialog.setCancelable(isCancelable);
			View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
			dialog.setContentView(layout);
			// set the title
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			// Set even when null, which leaves the title view empty.
			titleView.setText(title);
			if (titleSize != 0) {
				titleView.setTextSize(titleSize);
			}
			// set the header's bg
			if (headerLine != 0) {
				ImageView headerLineView = (ImageView) layout.findViewById(R.id.custom_dialog_header_line);
				headerLineView.setImageResource(headerLine);
			}
			if (headerBg != 0) {
				ViewGroup headerBgView = (ViewGroup) layout.findViewById(R.id.custom_dialog_header);
				headerBgView.setBackgroundResource(headerBg);
			}
			if (contentBg != 0) {
				ViewGroup contentView = (ViewGroup) layout.findViewById(R.id.custom_dialog_content);
				contentView.setBackgroundResource(contentBg);
			}
			if (footerBg != 0) {
				ViewGroup footView = (ViewGroup) layout.findViewById(R.id.custom_dialog_footer);
				footView.setBackgroundResource(footerBg);
			}
			// set the left button
			Button btnLeft = (Button) layout.findViewById(R.id.custom_dialog_btnleft);
			// Without text the button is hidden; with text but no listener it is shown, but no
			// click handler is attached here.
			if (leftButtonText != null) {
				btnLeft.setText(leftButtonText);
				if (leftButtonClickListener != null) {
					btnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Left clicks report BUTTON_POSITIVE and right clicks report
							// BUTTON_NEGATIVE to the listener.
							leftButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				btnLeft.setVisibility(View.GONE);
			}
			// set the right button
			Button btnRight = (Button) layout.findViewById(R.id.custom_dialog_btnright);
			if (rightButtonText != null) {
				btnRight.setText(rightButtonText);
				if (rightButtonClickListener != null) {
					btnRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rightButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				btnRight.setVisibility(View.GONE);
			}
			TextView msg = (TextView) layout.findViewById(R.id.custom_dialog_message);
			// The message view is made visible only when a message was given; otherwise it keeps
			// its layout visibility.
			if (message != null) {
				msg.setVisibility(View.VISIBLE);
				msg.setText(message);
			}
			// List mode hides the message, shows the list and uses one adapter as both the row
			// source and the item click handler.
			if (params != null) {
				msg.setVisibility(View.GONE);
				ListView lv = (ListView) layout.findViewById(R.id.custom_dialog_listview);
				lv.setVisibility(View.VISIBLE);
				final MyListAdapter adapter = new MyListAdapter(dialog, params);
				lv.setOnItemClickListener(adapter);
				lv.setAdapter(adapter);
				dialog.setAdapter(adapter);
				final Button btn;
				// Any position other than Right, including Center, selects the left button.
				if (ButtonPostion.Right.equals(mainButton)) {
					btn = btnRight;
				} else {
					btn = btnLeft;
				}
				final DialogInterface.OnClickListener dl = ButtonPostion.Right.equals(mainButton) ? rightButtonClickListener
						: leftButtonClickListener;
				// Replaces the listener attached above for that button. It dismisses first and
				// then, only if a listener exists, stores the checked indexes with setData and
				// calls the listener with 0 as the button code.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (dl != null) {
							dialog.setData(adapter.getCheckedIndexes());
							dl.onClick(dialog, 0);
						}
					}
				});
			} else if (contentView != null) {
				// Used only without choice items; it removes all existing children of the content
				// container and adds the view with wrapped width and height.
				ViewGroup content = (LinearLayout) layout.findViewById(R.id.custom_dialog_content);
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * State shared by Builder and MyListAdapter. Row taps and resetChecked change
		 * checkedIndexes in place.
		 */
		public static class Params {
			public CharSequence[] itemValues;
			public boolean isMultiChoices = true;
			public ArrayList<Integer> checkedIndexes;
			public OnMultiChoiceClickListener itemMultiChoiceClickListener;
			public OnClickListener itemSingleChoiceListener;
		}

	}

	/**
	 * Draws the choice rows and changes the checked positions on tap, then calls
	 * notifyDataSetChanged so getView redraws the selection.
	 */
	public static class MyListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
		public Builder.Params p;
		public CustomAlertDialog dialog;
		public LayoutInflater inflater;

		public MyListAdapter(CustomAlertDialog dialog, Builder.Params p) {
			this.dialog = dialog;
			this.p = p;
			inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Requires itemValues to be non-null.
			return p.itemValues.length;
		}

		@Override
		public Object getItem(int position) {
			return p.itemValues[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHoler {
			TextView view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row layout is inflated only when no convertView is given, and
			// its TextView is cached in the tag. isMultiChoices picks which row layout is used.
			ViewHoler vHoler;
			if (convertView == null) {
				int i = p.isMultiChoices ? R.layout.custom_alert_dialog_item_multichoice
						: R.layout.custom_alert_dialog_item_singlechoice;
				convertView = inflater.inflate(i, parent, false);
				vHoler = new ViewHoler();
				vHoler.view = (TextView) convertView.findViewById(R.id.tv_dialog_item);
				convertView.setTag(vHoler);
			} else {
				vHoler = (ViewHoler) convertView.getTag();
			}
			vHoler.view.setText(p.itemValues[position]);
			// The checked state is shown through the selected state of the row text, so the row
			// layout decides how it looks.
			vHoler.view.setSelected(p.checkedIndexes.contains(position));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Multi-choice toggles the tapped position. With checks [0, 2], tapping row 2 finds it
			// at list index 1 and remove(int) deletes that entry, leaving [0]. Tapping row 1
			// instead appends it, giving [0, 2, 1].
			if (p.isMultiChoices) {
				int idx = p.checkedIndexes.indexOf(position);
				if (idx < 0) {
					p.checkedIndexes.add(position);
					if (p.itemMultiChoiceClickListener != null) {
						p.itemMultiChoiceClickListener.onClick(dialog, position, true);
					}
				} else {
					p.checkedIndexes.remove(idx);
					if (p.itemMultiChoiceClickListener != null) {
						p.itemMultiChoiceClickListener.onClick(dialog, position, false);
					}
				}
				notifyDataSetChanged();
			} else {
				// Single choice keeps exactly one checked position, closes the dialog, then calls
				// the listener with the tapped position.
				p.checkedIndexes.clear();
				p.checkedIndexes.add(position);
				notifyDataSetChanged();
				dialog.dismiss();
				if (p.itemSingleChoiceListener != null) {
					p.itemSingleChoiceListener.onClick(dialog, position);
				}
			}
		}

		public void resetChecked() {
			p.checkedIndexes.clear();
			notifyDataSetChanged();
		}

		public List<Integer> getCheckedIndexes() {
			return p.checkedIndexes;
		}

	}

}
