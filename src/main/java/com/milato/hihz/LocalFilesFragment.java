/*
 * Lists the names of the files in the DVR directory and opens a tapped file in ShowImgActivity,
 * passing its absolute path as the "fileurl" extra. The folder is read once, when the view is
 * built, so files added later appear only after the view is built again.
 */
package com.milato.hihz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milato.hihz.util.AppUtils;

import java.io.File;

/**
 * Local tab: the files in the DVR directory. A tapped file opens in the image screen.
 */
public class LocalFilesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array is final so the click listener can map a list position back to the same File,
        // since names[i] and files[i] always share an index.
        final File[] files = AppUtils.getDvrDirectory().listFiles();
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowImgActivity.class);
                intent.putExtra("fileurl", files[position].getAbsolutePath());
                startActivity(intent);
            }
        });
        return listView;
    }
}
