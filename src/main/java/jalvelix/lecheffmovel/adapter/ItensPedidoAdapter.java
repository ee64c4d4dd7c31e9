/*
 * Lists the items of an order as item_pedido rows with reference code, description, quantity,
 * total, note and optional list. The picture slot holds a delivered or pending icon. Removal goes
 * through ItensPedido.removerItemPedido with the row position, and a confirmed removal asks the
 * hosting ItensPedidoActivity to refresh through atualizaLista. In the listViewItensVenda list the
 * row is read-only, with no remove button. The constructor stores the table and command numbers.
 */
package jalvelix.lecheffmovel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.dao.ItensPedido;
import jalvelix.lecheffmovel.view.ItensPedidoActivity;

/**
 *
 * Adaptador para lista de itens do pedido
 *
 */
public class ItensPedidoAdapter extends ArrayAdapter<BuscaProduto> {

    private Context context;
    private ArrayList<BuscaProduto> lista;
    private LeCheffMovel app;
    /**
     * These view fields are overwritten on every getView and point only at the last row built.
     */
    private TextView textViewValorItem;
    private TextView textViewDescricao;
    private TextView textViewQtdItem;
    private TextView textViewObsItem;
    private ImageButton buttonRemoveItem;
    private int mesa;
    /**
     * Set only when the constructor's isComanda flag is true; otherwise it keeps the default 0.
     */
    private int comanda;

    public ItensPedidoAdapter(Context context, ArrayList<BuscaProduto> lista, int mesa, boolean isComanda, int comanda) {
        super(context, 0, lista);
        this.context = context;
        this.lista = lista;
        // The application must be a LeCheffMovel; any other Application type makes this cast
        // throw.
        app = (LeCheffMovel) context.getApplicationContext();
        this.mesa = mesa;
        if (isComanda) {
            this.comanda = comanda;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        final BuscaProduto item = lista.get(position);

        View v = LayoutInflater.from(context).inflate(R.layout.item_pedido, null, true);

        ImageView imageViewProduto = v.findViewById(R.id.imageViewProduto);
        // The product id is turned into text and sent with the id_produto key to get the picture
        // location.
        String fileName = app.getCaminhoImagem("id_produto", item.getIdProduto() + "");
        Picasso.with(context).load(fileName)
                .resize(50, 50)
                .centerCrop()
                .into(imageViewProduto);

        this.textViewDescricao = v.findViewById(R.id.textViewDescricaoItem);
        this.textViewDescricao.setText(item.getCodigoRef() + " - " + item.getDescricao());

        this.textViewQtdItem = v.findViewById(R.id.textViewQtdItem);
        // The quantity is shown as stored with three decimals, so 2 becomes 2.000, or 2,000 under
        // a locale with a comma separator.
        this.textViewQtdItem.setText(String.format("%.3f", item.getQuantidade()));

        this.textViewValorItem = v.findViewById(R.id.textViewValorItem);
        this.textViewValorItem.setText(String.format("%.2f", item.getValorTotalItem()));

        this.textViewObsItem = v.findViewById(R.id.textViewObsItem);
        // Note and optional list go into one view. "Obs.: note" comes first, with the optional
        // list on the next line, or the optional list alone if the note is blank.
        String obs = item.getObservacao();
        String listaOpcional = item.getListagemOpcional();
        if (!obs.trim().equalsIgnoreCase("")) {
            this.textViewObsItem.setText(String.format("Obs.: %s", item.getObservacao()));
        }
        if (!listaOpcional.trim().equalsIgnoreCase("")) {
            if (!obs.trim().equalsIgnoreCase("")) {
                this.textViewObsItem.setText(String.format("%s\n%s", this.textViewObsItem.getText(), listaOpcional));
            } else {
                this.textViewObsItem.setText(String.format("%s", listaOpcional));
            }
        }

        if (item != null) {

            // The delivery status icon replaces the product picture, so the picture's load is
            // cancelled first and cannot overwrite it later.
            Picasso.with(context).cancelRequest(imageViewProduto);
            // getEntregue picks the icon: delivered items show check_entregue, all others
            // check_pendente.
            if (item.getEntregue()) {
                // Context.getDrawable needs API 21 or later.
                imageViewProduto.setImageDrawable(context.getDrawable(R.drawable.check_entregue));
            } else {
                imageViewProduto.setImageDrawable(context.getDrawable(R.drawable.check_pendente));
            }
        }
        
        this.buttonRemoveItem = v.findViewById(R.id.buttonRemoveItem);
        // For the sale list the remove button is hidden, and the note view collapses when both
        // note and optional list are empty strings.
        if ( group.getId() == R.id.listViewItensVenda ) {
            this.buttonRemoveItem.setVisibility(View.GONE);
            if ( obs.equalsIgnoreCase("") && listaOpcional.equalsIgnoreCase("") ) {
                this.textViewObsItem.setVisibility(View.GONE);
            } else {
                this.textViewObsItem.setVisibility(View.VISIBLE);
            }
        }

        // Deletion waits for confirmation, and Não closes the dialog without changes.
        this.buttonRemoveItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Atenção");
                dialog.setMessage("Confirma a exclusão deste item?");
                dialog.setPositiveButton("Sim", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removerItemPedido receives the position captured when the row was built.
                        // The activity refresh follows only if the context is an
                        // ItensPedidoActivity.
                        ItensPedido.removerItemPedido(position);
                        if (context instanceof ItensPedidoActivity) {
                            ((ItensPedidoActivity) context).atualizaLista();
                        }
                    }
                });
                dialog.setNegativeButton("Não", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialog.create().show();

            }
        });

        return v;
    }
}
