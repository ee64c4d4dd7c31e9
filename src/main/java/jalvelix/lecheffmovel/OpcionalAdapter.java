/*
 * Renders each Opcional as a checkbox labeled with its description, plus a price line, and writes
 * checkbox clicks back into that object's checado flag. The list passed in is shared with
 * ArrayAdapter, so getOpcional and the base class read the same objects, and selections persist as
 * rows are redrawn.
 */
package jalvelix.lecheffmovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class OpcionalAdapter extends ArrayAdapter<Opcional> {

    private Context context;
    private ArrayList<Opcional> lista;

    public OpcionalAdapter(Context context, ArrayList<Opcional> lista){
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A fresh row is inflated on every call, and the view passed in for reuse is replaced.
        Opcional itemPosicao = lista.get(position);

        // infla o layout para podermos pegar os widgets
        view = LayoutInflater.from(context).inflate(R.layout.item_opcional, null);

        // através do layout pegamos cada widget e populamos
        CheckBox checkBoxDescricao =	view.findViewById(R.id.checkBoxItemOpcional);
        checkBoxDescricao.setText(itemPosicao.getDescricao());
        checkBoxDescricao.setChecked(itemPosicao.isChecado());
        // The tag carries the Opcional, so the click listener updates the item this row was bound
        // to instead of looking one up by position.
        checkBoxDescricao.setTag(itemPosicao);

        TextView textViewOpcional = view.findViewById(R.id.textViewValorOpcionalLista);
        // Two decimals, so 3.5 becomes "R$ 3.50"; the decimal separator follows the default
        // locale.
        textViewOpcional.setText(String.format("R$ %.2f", itemPosicao.getValor()));

        // Ao clicar no check altera a "checkagem" da lista para 'True/False'.
        checkBoxDescricao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox)v;
                Opcional item = (Opcional)check.getTag();
                item.setChecado(check.isChecked());
            }
        });


        // retorna a view populada para ser mostrada
        return view;
    }

    /**
     * Returns the same object the row displays, including its current checked state.
     */
    public Opcional getOpcional(int indice){
        return lista.get(indice);
    }

}
