/*
 * Shows a numbered list of steps, each row a card with an ordinal, a background from
 * Temas.getGradiente and a text. The row count is textos.length, and fundos is indexed by the same
 * position, so it needs at least as many entries. Only when there are exactly five texts do rows
 * 2, 3 and 4 change. Row 2 becomes a button that opens the input method settings, row 3 uses
 * smaller text, and row 4 becomes a button that shows help on switching keyboards. The Activity is
 * used to start those screens and to build the dialog.
 */
package dalrazo.com.br.packdememes.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.CompatibilidadeActivity;
import dalrazo.com.br.packdememes.classe.Temas;

public class OrdemAdapter extends RecyclerView.Adapter<OrdemAdapter.PersonViewHolder> {
    private int[] fundos;
    private String[] textos;
    private Context context;
    private Activity activity;

    public OrdemAdapter(int[] fundos, String[] textos, Context context, Activity activity) {
        this.fundos = fundos;
        this.textos = textos;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list, parent, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {
        // The position is zero-based, so the first row reads "1º".
        final int index = position + 1;
        holder.orderText.setText(index + "º");
        holder.gradientView.setBackground(Temas.getGradiente(fundos[position]));
        holder.contentText.setText(textos[position]);
        // Each bind first restores the default look: hidden click view, primary color background,
        // visible content and 16sp text. This is needed because recycled holders may still carry a
        // special row's styling.
        holder.clickView.setVisibility(View.GONE);
        holder.clickView.setBackgroundResource(R.color.colorPrimary);
        holder.gradientView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // With five texts, row index 2 (the third row) shows its text in the click view instead of
        // the card content.
        if (textos.length == 5 && position == 2) {
            holder.clickView.setVisibility(View.VISIBLE);
            holder.clickText.setText(textos[position]);
            holder.gradientView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);

            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                }
            });
        }

        if (textos.length == 5 && position == 3) {
            // Row index 3 keeps the normal layout but drops to 12sp text.
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        if (textos.length == 5 && position==4) {
            holder.clickView.setVisibility(View.VISIBLE);
            holder.clickView.setBackground(Temas.getGradiente(39));
            holder.clickText.setText(textos[position]);
            holder.gradientView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AlertDialog.Builder.setView with a layout id exists from API 21, so older
                    // devices open CompatibilidadeActivity instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Como alternar entre teclados")
                                .setView(R.layout.dialog_alternando)
                                .setPositiveButton("OK", null);
                        AlertDialog ad = alertDialogBuilder.create();
                        ad.show();
                    } else {
                        Intent shareIntent = new Intent(activity, CompatibilidadeActivity.class);
                        activity.startActivity(shareIntent);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return textos.length;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        RelativeLayout gradientView;
        RelativeLayout contentView;
        RelativeLayout clickView;
        TextView orderText;
        TextView contentText;
        TextView clickText;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView =  itemView.findViewById(R.id.card_view);
            gradientView = itemView.findViewById(R.id.gradientView);
            contentView = itemView.findViewById(R.id.contentView);
            clickView = itemView.findViewById(R.id.clickView);
            orderText =  itemView.findViewById(R.id.orderText);
            contentText =  itemView.findViewById(R.id.contentText);
            clickText = itemView.findViewById(R.id.clickText);
        }
    }
}
