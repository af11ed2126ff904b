/*
 * Shows face categories as a grid of cells, each with a name and an icon loaded with a default
 * image. Clicking a cell reads the holder's current position and branches on the category name.
 * The entry named by the "select picture" string checks storage write permission: without it, it
 * requests the permission with request code 1; with it, it opens the gallery picker with request
 * code 2. Any other category opens MdbStrangeFaceActivity with the category's id and name as
 * extras. Results of both requests go to the hosting Activity's callbacks, not to this adapter.
 */
package com.cydalin.ui.mdb.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.mdb.activity.MdbStrangeFaceActivity;

import java.util.List;

public class FaceCategoryAdapter extends RecyclerView.Adapter<FaceCategoryAdapter.FaceCategoryViewHolder> {
    private LayoutInflater inflater;
    /**
     * The list is held by reference, and click and bind positions index straight into it.
     */
    private List<FaceCategoryInfo> categories;
    private Activity activity;

    public FaceCategoryAdapter(Activity activity, List<FaceCategoryInfo> categories) {
        inflater = LayoutInflater.from(activity);
        this.categories = categories;
        this.activity = activity;
    }

    private void onCategoryClick(int position) {
        int category_id = categories.get(position).getId();
        String category_name = categories.get(position).getName();
        // The branch compares display names, not ids, so any category whose name equals this
        // string takes the picker path.
        if(activity.getString(R.string.facerecog_msg_select_pic).equals(category_name)){
            // add  手动添加
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                // Request code 1 reports the grant result to the activity's
                // onRequestPermissionsResult; this path only requests permission and does not open
                // the picker.
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

            }else{
                openGalleryPicker();
            }
        }else {
            //add 陌生人
            Intent intent = new Intent(activity, MdbStrangeFaceActivity.class);
            // MdbStrangeFaceActivity receives the id under "face_category_id" and the name under
            // "face_category_name".
            intent.putExtra("face_category_id", category_id);
            intent.putExtra("face_category_name", category_name);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(FaceCategoryAdapter.FaceCategoryViewHolder holder, final int position) {
        FaceCategoryInfo faceCategoryInfo = categories.get(position);
        holder.title.setText(faceCategoryInfo.getName());

        // The same default drawable is used while loading, when the source is null and on load
        // errors.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.image_default)
                .fallback(R.drawable.image_default)
                .error(R.drawable.image_default)
                .build();
        ImageLoader.loadImage(activity, faceCategoryInfo.getIcon(), holder.icon, options);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at click time rather than captured at bind, so the
                // click maps to the row's index when it is tapped.
                final int threadPosition = holder.getLayoutPosition();
                onCategoryClick(threadPosition);
            }
        });
    }

    @Override
    public FaceCategoryAdapter.FaceCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FaceCategoryAdapter.FaceCategoryViewHolder holder = new FaceCategoryAdapter.FaceCategoryViewHolder(inflater.inflate(R.layout.face_category_item_grid, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * 打开相册选择
     */
    public void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 lets the activity's onActivityResult tell the chosen image apart from
        // other results.
        activity.startActivityForResult(intent, 2);
    }

    class FaceCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public FaceCategoryViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
        }
    }
}
