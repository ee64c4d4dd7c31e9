/*
 * Shows each Categoria as one row of item_categoria with its description. It also hands back the
 * category at a given position.
 */
package jalvelix.lecheffmovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoriaAdapter extends ArrayAdapter<Categoria> {
    private Context context;
    private ArrayList<Categoria> lista;

    public CategoriaAdapter(Context context, ArrayList<Categoria> lista) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Categoria itemPosicao = lista.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_categoria,null);

        TextView textViewDescricao = view.findViewById(R.id.textViewDescCategoria);
        textViewDescricao.setText(itemPosicao.getDescricao());

        return view;
    }

    /**
     * Reads the list given to the constructor; an index outside it throws
     * IndexOutOfBoundsException.
     */
    public Categoria getCategoria(int indice) {
        return this.lista.get(indice);
    }
}
