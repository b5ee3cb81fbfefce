/*
 * Shows a grid of CodeFile items passed in through the fragment's arguments and returns the tapped
 * one to the caller of the host activity. newInstance() stores the list under the "photos" key.
 * onCreateView() reads it back and wires the tap handler, and onResume() attaches a GalleryAdapter
 * over that same list. A tap puts the file's URI in the intent data and the CodeFile in the
 * "photo" extra, then finishes the activity.
 */
package com.obmeren.qrcode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obmeren.qrcode.R;
import com.obmeren.qrcode.adapter.GalleryAdapter;
import com.obmeren.qrcode.model.CodeFile;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {
    private GridView albumGrid;
    private ArrayList<CodeFile> photos = new ArrayList<>();

    /**
     * Build the fragment through this method: onCreateView() reads the list only from the
     * arguments, so a fragment made with the plain constructor has no "photos" entry.
     */
    public static Fragment newInstance(ArrayList<CodeFile> list) {
        Fragment fr = new AlbumFragment();
        Bundle b = new Bundle();
        b.putSerializable("photos", list);
        fr.setArguments(b);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_album, null);
        // Replaces the empty starting list. Grid positions index straight into this list, so the
        // adapter and the tap handler must use the same instance.
        this.photos = (ArrayList) getArguments().getSerializable("photos");
        this.albumGrid = (GridView) view.findViewById(R.id.albums);
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position i is used directly as the list index, which holds because the
                // adapter is built over this same list.
                CodeFile file = AlbumFragment.this.photos.get(i);
                Intent intent = new Intent();
                intent.setData(Uri.parse(file.getUri()));
                intent.putExtra("photo", file);
                // RESULT_OK is the success result for the host activity's caller, carrying
                // the picked file's URI and the CodeFile itself.
                AlbumFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                AlbumFragment.this.getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set on each pass through onResume() rather than once in view creation.
        this.albumGrid.setAdapter(new GalleryAdapter(getActivity(), this.photos));
    }
}
