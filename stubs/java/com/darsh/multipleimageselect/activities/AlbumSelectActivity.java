// Replacement for the multiple-image-select library's picker, written from its callers (views built in
// code): lists the device's pictures (MediaStore), lets the user tick up to extra "limit" of them and
// returns them, on "Confirmar", as result extra "images" (ArrayList<Image>) with RESULT_OK.
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectActivity extends Activity {

    private final ArrayList<Image> imagens = new ArrayList<>();
    private final ArrayList<Image> selecionadas = new ArrayList<>();
    private int limite;
    private int tamanho;
    private TextView titulo;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limite = getIntent().getIntExtra("limit", 10);

        // Every picture on the device goes into one grid, newest first, unlike the library, which
        // lists albums first and opens each album in a separate image screen.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext())
                imagens.add(new Image(cursor.getString(1)));
            cursor.close();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titulo = new TextView(this);
        titulo.setTextColor(Color.WHITE);
        titulo.setTextSize(20);
        titulo.setPadding(padding, padding, padding, padding);
        titulo.setBackgroundColor(Color.DKGRAY);
        layout.addView(titulo);
        atualizaTitulo();

        tamanho = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagens.size();
            }

            @Override
            public Object getItem(int position) {
                return imagens.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(AlbumSelectActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(tamanho, tamanho));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Image image = imagens.get(position);
                boolean marcada = selecionadas.contains(image);
                int borda = marcada ? tamanho / 12 : 0;
                imageView.setPadding(borda, borda, borda, borda);
                imageView.setBackgroundColor(marcada ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
                Picasso.with(AlbumSelectActivity.this).load(new File(image.path))
                        .resize(tamanho, tamanho).centerCrop().into(imageView);
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = imagens.get(position);
                if (selecionadas.contains(image)) {
                    selecionadas.remove(image);
                } else if (selecionadas.size() >= limite) {
                    Toast.makeText(AlbumSelectActivity.this, "Você só pode selecionar " + limite + " imagem(ns)", Toast.LENGTH_SHORT).show();
                } else {
                    selecionadas.add(image);
                }
                atualizaTitulo();
                adapter.notifyDataSetChanged();
            }
        });
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button confirmar = new Button(this);
        confirmar.setText("Confirmar");
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selecionadas.isEmpty()) {
                    Toast.makeText(AlbumSelectActivity.this, "Selecione uma imagem", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("images", selecionadas);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(confirmar);
        setContentView(layout);
    }

    private void atualizaTitulo() {
        if (imagens.isEmpty())
            titulo.setText("Nenhuma imagem encontrada");
        else
            titulo.setText("Selecionadas: " + selecionadas.size() + " de " + limite);
    }
}
