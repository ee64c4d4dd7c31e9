/*
 * Lists the optional extras for a product, each as a checkbox with its price and a quantity
 * counter. The checkbox and both buttons carry the Opcional as their tag, so their clicks write
 * the checked state and quantity straight back into the item objects in the list. The quantity
 * label holds the working value: each click parses it, changes it and stores the result with
 * setQtde. getOpcional returns the item at a position.
 */
package jalvelix.lecheffmovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.Opcional;

/**
 *
 * Adaptador para lista de opcionais
 *
 */
public class OpcionalAdapter extends ArrayAdapter<Opcional> {

    private Context context;
    private ArrayList<Opcional> lista;

    public OpcionalAdapter(Context context, ArrayList<Opcional> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        Opcional item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_opcional, null);

        CheckBox cbOpcao = v.findViewById(R.id.checkBoxItemOpcional);
        cbOpcao.setText(item.getDescricao());
        cbOpcao.setChecked(item.isChecado());
        // The tag links the checkbox back to its item so the click handler can update it.
        cbOpcao.setTag(item);

        TextView txtValorOpcional = v.findViewById(R.id.textViewValorOpcionalLista);
        txtValorOpcional.setText(String.format("R$ %.2f", item.getValor()));

        Button btn_increase = v.findViewById(R.id.item_opcional_btn_inc);
        Button btn_decrease = v.findViewById(R.id.item_opcional_btn_dec);

        // two way relations
        btn_increase.setTag(item);
        btn_decrease.setTag(item);

        // passing textview to the listeners
        final TextView lblQtde = v.findViewById(R.id.item_opcional_lbl_qtde);
        // The label starts from the item's stored quantity, which keeps the counter right when a
        // row is rebuilt.
        lblQtde.setText("" + item.getQtde());

        btn_increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the current count from the label, so "2" becomes 3 after this click. There
                // is no upper limit.
                int qtde = Integer.parseInt(lblQtde.getText().toString());

                // increasing the counter
                qtde++;

                // refresh the view - number of quantity
                lblQtde.setText("" + qtde);

                Opcional opcional = (Opcional) v.getTag();
                opcional.setQtde(Integer.parseInt(lblQtde.getText().toString()));
            }
        });

        btn_decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The counter stops at 0: a label showing 0 stays 0.
                int qtde = Integer.parseInt(lblQtde.getText().toString());

                // decreasing the counter, down to 0
                if (qtde > 0)
                    qtde--;

                // refresh the view - number of quantity
                lblQtde.setText("" + qtde);

                Opcional opcional = (Opcional) v.getTag();
                opcional.setQtde(Integer.parseInt(lblQtde.getText().toString()));
            }
        });

        // procedure to handle with the click on checkbox
        cbOpcao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                Opcional dados = (Opcional) cb.getTag();
                // A click stores the checked flag and also the label's current quantity, so
                // unchecking keeps the count in the item.
                dados.setChecado(cb.isChecked());
                dados.setQtde(Integer.parseInt(lblQtde.getText().toString()));
            }
        });

        // return the view 
        return v;
    }

    public Opcional getOpcional(int position) {
        return lista.get(position);
    }
}
