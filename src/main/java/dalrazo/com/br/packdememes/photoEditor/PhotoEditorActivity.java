/*
 * Lets the user draw freehand strokes and place movable texts over the image file named by the
 * "selectedImagePath" extra, then save. onCreate decodes the file into an EditorView and wires
 * four buttons: switch between drawing and moving text, add a text through a dialog, pick the
 * color for later items, and undo the last item. The Salvar action flattens the items onto a copy
 * of the image, passes it through ManageBitmap.adjustSize, and hands it with the same path to
 * SaveBitmapTask. When that task reports completion, it calls CreateSticker.saveSticker with the
 * path and pack id.
 */
package dalrazo.com.br.packdememes.photoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.ManageBitmap;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.OnTaskCompleted;
import dalrazo.com.br.packdememes.layout.CreateSticker;
import dalrazo.com.br.packdememes.task.SaveBitmapTask;

//edita a figurinha com textos (emojis também) e desenhos à mão livre, depois salva no pack
public class PhotoEditorActivity extends AppCompatActivity {

    /**
     * Keeps this activity as the Context for the anonymous listeners, the dialogs and the task
     * callback.
     */
    Activity activity;
    String path;
    /**
     * Set to -1 when the extra is absent and passed unchanged to CreateSticker.saveSticker.
     */
    int idPack;
    EditorView editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        activity = this;

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackground(Temas.getGradiente(PreferenceManager.getDefaultSharedPreferences(this).getInt("temaID", 1)));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Editar Figurinha");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        path = getIntent().getStringExtra("selectedImagePath");
        idPack = getIntent().getIntExtra("idPack", -1);

        // The path must decode to an image: decodeFile gives null otherwise, and EditorView reads
        // the bitmap's size when drawing, adding text and handling touches.
        editor = new EditorView(this, BitmapFactory.decodeFile(path));
        ((FrameLayout) findViewById(R.id.editor)).addView(editor);

        final Button desenhar = findViewById(R.id.desenhar);
        desenhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label names the mode the next press switches to, not the current one.
                editor.desenhando = !editor.desenhando;
                desenhar.setText(editor.desenhando ? "Mover texto" : "Desenhar");
            }
        });

        findViewById(R.id.texto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(activity);
                new AlertDialog.Builder(activity)
                        .setTitle("Digite o texto:")
                        .setView(editText)
                        .setNegativeButton("Cancelar", null)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Blank or whitespace-only input is ignored, but accepted text is
                                // added untrimmed.
                                if (!editText.getText().toString().trim().equals("")) {
                                    editor.addTexto(editText.getText().toString());
                                    // addTexto switches the editor to move mode, so the label is
                                    // reset to offer drawing again.
                                    desenhar.setText("Desenhar");
                                }
                            }
                        }).show();
            }
        });

        findViewById(R.id.cor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two arrays are parallel: the index picked from the names selects the color
                // at the same index. Only items created afterwards use it, since each item copies
                // the color into its own Paint.
                final int[] cores = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
                String[] nomes = {"Branco", "Preto", "Vermelho", "Amarelo", "Verde", "Azul"};
                new AlertDialog.Builder(activity)
                        .setTitle("Escolha a cor:")
                        .setItems(nomes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.cor = cores[which];
                            }
                        }).show();
            }
        });

        findViewById(R.id.desfazer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the most recent item, whether a stroke or a text.
                editor.desfaz();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected checks to start saving.
        menu.add(Menu.NONE, 1, Menu.NONE, "Salvar").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else if (item.getItemId() == 1) {
            salvar();
        }
        return super.onOptionsItemSelected(item);
    }

    //grava por cima do arquivo, no tamanho de figurinha, e adiciona ao pack
    private void salvar() {
        // The result is flattened at the image's own resolution, independent of the on-screen
        // scale.
        Bitmap figurinha = ManageBitmap.adjustSize(editor.getResultado());
        new SaveBitmapTask(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted() {
                // Runs only after the task's completion callback, so CreateSticker works with
                // whatever the task has written to path.
                CreateSticker.saveSticker(activity, path, true, idPack);
            }
        }, this, figurinha, path, true).execute();
    }

    //desenha a imagem e, por cima, os traços e textos (guardados em coordenadas da imagem)
    static class EditorView extends View {

        /**
         * One layer over the image. A stroke has path set and texto null; a text has texto and a
         * baseline center at x, y. Each layer keeps the Paint it was created with.
         */
        static class Item {
            Path path;
            String texto;
            float x, y;
            Paint paint;
        }

        Bitmap imagem;
        List<Item> itens = new ArrayList<>();
        /**
         * When true, a new touch starts a stroke; when false, it picks up the text under the
         * finger.
         */
        boolean desenhando = true;
        int cor = Color.WHITE;
        /**
         * The stroke being drawn or the text being dragged during the current gesture; null when
         * the touch hit nothing.
         */
        Item arrastado;
        /**
         * escala, dx and dy map image coordinates to the view; onDraw sets them and onTouchEvent
         * inverts them. ultimoX and ultimoY hold the previous touch in image coordinates.
         */
        float escala = 1, dx, dy, ultimoX, ultimoY;

        EditorView(Context context, Bitmap imagem) {
            super(context);
            this.imagem = imagem;
        }

        void addTexto(String texto) {
            Item item = new Item();
            item.texto = texto;
            // Text starts at the image center. For an 800 px wide image the text size is 100 px
            // and the shadow radius 800/100+1 = 9, black unless the text is black, in which case
            // white.
            item.x = imagem.getWidth() / 2f;
            item.y = imagem.getHeight() / 2f;
            item.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            item.paint.setColor(cor);
            item.paint.setTextSize(imagem.getWidth() / 8f);
            item.paint.setTextAlign(Paint.Align.CENTER);
            item.paint.setShadowLayer(imagem.getWidth() / 100f + 1, 0, 0, cor == Color.BLACK ? Color.WHITE : Color.BLACK);
            itens.add(item);
            desenhando = false;
            invalidate();
        }

        void desfaz() {
            if (!itens.isEmpty()) {
                // Undo pops only the last layer; there is no redo.
                itens.remove(itens.size() - 1);
                invalidate();
            }
        }

        Bitmap getResultado() {
            // Draws on a mutable ARGB_8888 copy, so the on-screen image stays unchanged and
            // editing can continue.
            Bitmap resultado = imagem.copy(Bitmap.Config.ARGB_8888, true);
            desenhaItens(new Canvas(resultado));
            return resultado;
        }

        void desenhaItens(Canvas canvas) {
            for (Item item : itens) {
                // Whether path is set decides if the layer is a stroke or a text.
                if (item.path != null)
                    canvas.drawPath(item.path, item.paint);
                else
                    canvas.drawText(item.texto, item.x, item.y, item.paint);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fit-center: a 1000x1500 view and a 500x500 image give escala min(2, 3) = 2, a
            // 1000x1000 drawing, dx 0 and dy 250.
            escala = Math.min((float) getWidth() / imagem.getWidth(), (float) getHeight() / imagem.getHeight());
            dx = (getWidth() - imagem.getWidth() * escala) / 2;
            dy = (getHeight() - imagem.getHeight() * escala) / 2;
            // save and restore keep the translate and scale from affecting anything drawn later on
            // this canvas.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(escala, escala);
            canvas.drawBitmap(imagem, 0, 0, null);
            desenhaItens(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Inverse of onDraw's transform: with the numbers above, a touch at (500, 750) maps to
            // (250, 250), the image center. Before the first draw, escala 1 and offsets 0 are
            // used.
            float x = (event.getX() - dx) / escala;
            float y = (event.getY() - dy) / escala;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cleared first, so a touch in move mode that misses every text moves nothing.
                arrastado = null;
                if (desenhando) {
                    arrastado = new Item();
                    arrastado.path = new Path();
                    arrastado.path.moveTo(x, y);
                    arrastado.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    arrastado.paint.setColor(cor);
                    arrastado.paint.setStyle(Paint.Style.STROKE);
                    // Stroke width is 1/40 of the image width, for example 20 px for an 800 px
                    // image.
                    arrastado.paint.setStrokeWidth(imagem.getWidth() / 40f);
                    arrastado.paint.setStrokeCap(Paint.Cap.ROUND);
                    arrastado.paint.setStrokeJoin(Paint.Join.ROUND);
                    itens.add(arrastado);
                } else {
                    //o texto de cima sob o dedo
                    for (Item item : itens) {
                        // The hit box spans half the measured width on each side of the centered
                        // x, from one text size above the baseline to a quarter of it below.
                        if (item.texto != null && Math.abs(x - item.x) < item.paint.measureText(item.texto) / 2
                                && y > item.y - item.paint.getTextSize() && y < item.y + item.paint.getTextSize() / 4)
                            arrastado = item;
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && arrastado != null) {
                if (desenhando) {
                    arrastado.path.lineTo(x, y);
                } else {
                    // The text moves by the change since the previous event. ultimoX and ultimoY
                    // are updated for every event, including ACTION_DOWN, so the first move is
                    // measured from the press point.
                    arrastado.x += x - ultimoX;
                    arrastado.y += y - ultimoY;
                }
            }
            ultimoX = x;
            ultimoY = y;
            invalidate();
            // Returning true for ACTION_DOWN is what makes the later MOVE events arrive here.
            return true;
        }
    }
}
