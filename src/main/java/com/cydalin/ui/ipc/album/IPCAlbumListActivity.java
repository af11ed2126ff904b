/*
 * Hosts the IPC album fragment inside the base album list activity. onCreate adds an AlbumFragment
 * for the inherited deviceId into layout_edit_content and makes that fragment the activity's
 * presenter.
 */
package com.cydalin.ui.ipc.album;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.album.list.AlbumListActivity;

public class IPCAlbumListActivity extends AlbumListActivity {

    private AlbumFragment fragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        fragment = AlbumFragment.newInstance(deviceId);
        ft.add(R.id.layout_edit_content, fragment);
        ft.show(fragment);
        ft.commit();

        // presenter is assigned straight after commit, which runs asynchronously, so it is set
        // before the fragment's view has been created.
        presenter = fragment;
    }

    @Override
    public void bindViews() {
        super.bindViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipcalbum;
    }

}
