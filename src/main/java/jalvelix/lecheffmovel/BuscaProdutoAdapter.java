/*
 * Binds a list of BuscaProduto to rows of item_produto, showing "codigoRef - descricao" and the
 * unit price. The quantity field is left blank.
 */
package jalvelix.lecheffmovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BuscaProdutoAdapter extends ArrayAdapter<BuscaProduto>{
    private Context context;
    private ArrayList<BuscaProduto> lista;

    public BuscaProdutoAdapter(Context context, ArrayList<BuscaProduto> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // lista is the same list handed to super, so positions match the adapter's own items.
        BuscaProduto itemPosicao = lista.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_produto,null);

        TextView textViewDescricao = view.findViewById(R.id.textViewDescricaoItem);
        textViewDescricao.setText(itemPosicao.getCodigoRef() + " - " + itemPosicao.getDescricao());

        TextView textViewQtdItem = view.findViewById(R.id.textViewQtdItem);
        textViewQtdItem.setText("");

        TextView textViewValorItem = view.findViewById(R.id.textViewValorItem);
        // Two decimals, formatted with the device's default locale, so the decimal separator
        // follows it.
        textViewValorItem.setText(String.format("%.2f", itemPosicao.getValorUnit()));

        return view;
    }
}
