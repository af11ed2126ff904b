/*
 * Keeps an ordered list of EZMessage and shows each one as a MessageListItem row. Messages can be
 * added one at a time or as a batch at the end, or as a batch at the front, and getFirstItem and
 * getLastItem expose the two ends. None of the add methods calls notifyDataSetChanged, so the list
 * view sees a change only after the caller notifies it.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	private static final String TAG = "MessageListAdapter";
	private Context mContext;
    private final LayoutInflater mFactory;
    /**
     * May start null; the add methods create it when they first need it.
     */
    private List<EZMessage> mList;
	
    public MessageListAdapter(Context context,List<EZMessage> list){
		mContext = context;
		mFactory = LayoutInflater.from(context);
	
		mList = list;
	}
    
    public void bindView(View view, EZMessage msg) {
        if (!(view instanceof MessageListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
        } else {
            MessageListItem itemView = (MessageListItem) view;
            // reset clears the recycled row before the message is bound.
            itemView.reset();
            itemView.bind(msg,false);
        }
    }

    public View newView(ViewGroup parent) {
        Log.d(TAG, "inflating new view");
        View view = mFactory.inflate(R.layout.adapter_item_msg_list, parent, false);
        return view;
    }

	@Override
	public void onMovedToScrapHeap(View view) {
		MessageListItem headerView = (MessageListItem) view;
        headerView.unbind();
	}

	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int ctrl_position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView, mList.get(ctrl_position));
        return convertView;
    }

	public void addItem(EZMessage msg) {
		// A null message is ignored; a null list is created before adding.
		if(msg!=null){
			if(mList==null){
				mList=new ArrayList<EZMessage>();
			}
			mList.add(msg);
		}
	}

	public void addItemListToEnd(List<EZMessage> list) {
		// A null or empty batch is ignored and leaves mList as it was, even if it is null.
		if(list!=null && list.size()>0){
			if(mList==null){
				mList=new ArrayList<EZMessage>();
			}
			mList.addAll(list);
		}
	}
	
	public void addItemListToFirst(List<EZMessage> list) {
		if(list!=null && list.size()>0){
			// Builds a new list with the new batch first and the old items after, keeping both
			// orders. Example: old [c, d] plus prepended [a, b] gives [a, b, c, d]. Because the
			// reference is replaced, a list taken earlier from getAllItems no longer tracks the
			// adapter, while the append methods change the list in place.
			List<EZMessage> list_temp = new ArrayList<EZMessage>();
			list_temp.addAll(list);
			
			if(mList!=null && mList.size()>0){
				list_temp.addAll(mList);
			}
			
			mList = list_temp;
		}
	}
	
	public EZMessage getFirstItem() {
		EZMessage msg = null;
		// Returns null when the list is null or empty; getLastItem does the same.
		if(mList!=null && mList.size()>0){
			msg = mList.get(0);
		}
		return msg;
	}

	public EZMessage getLastItem() {
		EZMessage msg = null;
		if(mList!=null && mList.size()>0){
			msg = mList.get(mList.size()-1);
		}
		return msg;
	}
	
	public List<EZMessage> getAllItems(){
		// Returns the live list, not a copy, so changes to it show up in the adapter.
		return mList;
	}
	
}
