/*
 * Builds each category row from item_categoria. Each row gets the description text and a category
 * picture, which Picasso loads from a path the application object builds from the category code.
 * getCategoria gives callers the Categoria at a clicked position, read from the same list the rows
 * are built from.
 */
package jalvelix.lecheffmovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.Categoria;
import jalvelix.lecheffmovel.business.LeCheffMovel;

/**
 *
 * Adaptador para lista de categorias
 *
 */
public class CategoriaAdapter extends ArrayAdapter<Categoria> {

    private Context context;
    private ArrayList<Categoria> lista;
    private LeCheffMovel app;

    public CategoriaAdapter(Context context, ArrayList<Categoria> lista) {
        super(context, R.layout.item_categoria, lista);
        this.context = context;
        this.lista = lista;
        // The application context must be a LeCheffMovel, or this cast throws ClassCastException.
        app = (LeCheffMovel) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {

        Categoria item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_categoria, null, true);
        TextView descCategoria = v.findViewById(R.id.textViewDescCategoria);
        descCategoria.setText(item.getDescricao());
        ImageView imageViewCategoria = v.findViewById(R.id.imageViewDesccategoria);
        // The code is turned into text with + "", so code 7 becomes "7". It is passed with the
        // id_categoria key to build the image location.
        String fileName = app.getCaminhoImagem("id_categoria", item.getCod() + "");
        // Picasso loads asynchronously and scales the image to a 50 by 50 square, cropping the
        // center so it fills the square without distortion.
        Picasso.with(context).load(fileName)
                .resize(50, 50)
                .centerCrop()
                .into(imageViewCategoria);

        return v;
    }

    public Categoria getCategoria(int position) {
        return lista.get(position);
    }
}
