package com.obmeren.qrcode.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obmeren.qrcode.R;
import com.obmeren.qrcode.adapter.GalleryAdapter;
import com.obmeren.qrcode.model.CodeFile;

import java.util.ArrayList;

public class AlbumFragment extends k {
    private GridView albumGrid;
    private ArrayList<CodeFile> photos = new ArrayList<>();

    /**
     * The list travels as a Serializable argument so the fragment can rebuild it when it is
     * re-created.
     */
    public static k newInstance(ArrayList<CodeFile> list) {
        k fr = new AlbumFragment();
        Bundle b = new Bundle();
        b.putSerializable("photos", list);
        fr.b(b);
        return fr;
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_album, null);
        // The photos field is replaced from the arguments on every view creation; the empty
        // initial list is only a placeholder.
        this.photos = (ArrayList) b().getSerializable("photos");
        this.albumGrid = (GridView) view.findViewById(R.id.albums);
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CodeFile file = (CodeFile) AlbumFragment.this.photos.get(i);
                Intent intent = new Intent();
                intent.setData(Uri.parse(file.getUri()));
                intent.putExtra("photo", file);
                // Result code -1 is the success result for the host activity's caller, carrying
                // the picked file's URI and the CodeFile itself.
                AlbumFragment.this.c().setResult(-1, intent);
                AlbumFragment.this.c().finish();
            }
        });
        return view;
    }

    @Override
    public void j() {
        super.j();
        // The adapter is set on each pass through j() rather than once in view creation.
        this.albumGrid.setAdapter(new GalleryAdapter(c(), this.photos));
    }
}
