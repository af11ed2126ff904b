/*
 * Lays out one album row: an optional date header and four fixed AlbumItemView cells.
 * onFinishInflate sets the row height to about a quarter of the screen's short side and wires each
 * cell's click to report the row's current group and the cell index. bind shows the header only
 * for a group flagged first, and fills cells from the group's items. Unused cells are hidden with
 * INVISIBLE, so the filled ones keep their width.
 */
package com.cydalin.ui.ipc.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ScreenUtil;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.album.data.AlbumGroup;
import com.cydalin.ui.ipc.album.data.DefaultAlbumStore;

public class AlbumListItemView extends LinearLayout {

    private LinearLayout itemContainer;
    public interface ItemClickListener {
        void onItemClick(AlbumItemView view, AlbumGroup group, int position);
    }

    private ItemClickListener itemClickListener;
    private AlbumItemView[] itemViews = new AlbumItemView[4];
    private TextView timeText;
    private AlbumGroup group;


    public AlbumListItemView(Context context) {
        super(context);
    }


    /**
     * The cell height is the short side divided by 4, minus one dp in pixels. With a 1080 px short
     * side at density 3.0, that is 270 − 3 = 267 px.
     */
    private int getAlbumHeight() {
        return (int) (ScreenUtil.screenShortSide / itemViews.length - ScreenUtil.density * 1.0F);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeText = (TextView) findViewById(R.id.tv_ipcphoto_time);
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAlbumHeight()));
        itemViews[0] = (AlbumItemView) findViewById(R.id.album_item1);
        itemViews[1] = (AlbumItemView) findViewById(R.id.album_item2);
        itemViews[2] = (AlbumItemView) findViewById(R.id.album_item3);
        itemViews[3] = (AlbumItemView) findViewById(R.id.album_item4);


        // Each click reads group at click time, so the listener stays correct after the row is
        // rebound to another group.
        for (int i = 0; i < itemViews.length; i++) {
            final int index = i; //we should use a constant in anymous class
            itemViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemViews[index], group, index);
                    }
                }
            });
        }
    }

    public AlbumListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void bind(AlbumGroup group) {
        this.group = group;
        timeText.setVisibility(group.first ? View.VISIBLE : View.GONE);
        if (group.first) {
            timeText.setText(DefaultAlbumStore.formatDate(group.timestamp));
        }

        // A group with more than four items shows only its first four.
        for (int j = 0; j < itemViews.length; j++) {
            if (j < group.items.size()) {
                itemViews[j].setVisibility(View.VISIBLE);
                itemViews[j].bind(group.items.get(j));
            } else {
                itemViews[j].setVisibility(View.INVISIBLE);
            }
        }
    }
}
