/*
 * A LinearLayout holding one inflated page that shows a title, text and image from a
 * DeclareItemBean. setData must run before reload, since reload reads the stored bean; recycle
 * clears the image and reload sets it again from the bean's drawable id.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.ehouse.ui.device.bean.DeclareItemBean;
import com.cydalin.spotmau.R;

public class DeclareViewItem extends LinearLayout{

	private TextView tvTitle,tvDeclare;
	private ImageView ivDeclare;
	Context context ;
	private DeclareItemBean declare ;
	public DeclareViewItem(Context context) {
		super(context);
		this.context = context ;
		setViews();
	}	
	
	public void setData(DeclareItemBean declare) {
		this.declare = declare;
		tvTitle.setText(declare.getDeclareTitle());
		tvDeclare.setText(declare.getDeclareText());
		ivDeclare.setImageResource(declare.getDeclareDrawableId());
	}
	public void reload(){
		// Only the image is restored, because recycle clears nothing else.
		ivDeclare.setImageResource(declare.getDeclareDrawableId());
	}
	public void recycle(){
		ivDeclare.setImageBitmap(null);
	}
	public void setViews() {
		// Inflated without a parent and then added as the only child, so the inflater does not
		// apply the layout params of the inflated root.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_declare, null);
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvDeclare = (TextView)view.findViewById(R.id.tvMsg);
		ivDeclare = (ImageView)view.findViewById(R.id.ivMsg);
		addView(view);
	}
}
