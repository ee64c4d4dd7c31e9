/*
 * Shows the five size options of the product stored in ItensPedido, each with a label from
 * LeCheffMovel and its price formatted as reais, and records the tapped size on that product
 * before closing. Rows whose price is zero or negative are hidden, so only priced sizes can be
 * chosen. Back is disabled, so the only way to leave is to tap a size row. No result is set: the
 * caller reads the chosen size from ItensPedido.
 */
package jalvelix.lecheffmovel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.TextView;

import jalvelix.lecheffmovel.R;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.dao.ItensPedido;

public class MesaBuscaPrecoTamanhoActivity extends Activity {
	/**
	 * Size labels, filled from the static descriptions held by LeCheffMovel.
	 */
	private TextView txDescricaoP;
	private TextView txDescricaoM;
	private TextView txDescricaoG;
	private TextView txDescricaoGG;
	private TextView txDescricaoExtra;
	
	/**
	 * Price text for each size, read from the selected product.
	 */
	private TextView txPrecoP;
	private TextView txPrecoM;
	private TextView txPrecoG;
	private TextView txPrecoGG;
	private TextView txPrecoExtra;
	
	private TextView txDescricaoProduto;
	/**
	 * One row per size; rows are hidden when their price is not positive, and their ids tell
	 * cliqueTamanho which size was tapped.
	 */
	private TableRow trTamanhoP;
	private TableRow trTamanhoM;
	private TableRow trTamanhoG;
	private TableRow trTamanhoGG;
	private TableRow trTamanhoExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mesa_busca_preco_tamanho);
        txDescricaoP = findViewById(R.id.textViewDescTamanhoP);
        txDescricaoM = findViewById(R.id.textViewDescTamanhoM);
        txDescricaoG = findViewById(R.id.textViewDescTamanhoG);
        txDescricaoGG = findViewById(R.id.textViewDescTamanhoGG);
        txDescricaoExtra = findViewById(R.id.textViewDescTamanhoExtra);
        
        txPrecoP = findViewById(R.id.textViewPrecoP);
        txPrecoM = findViewById(R.id.textViewPrecoM);
        txPrecoG = findViewById(R.id.textViewPrecoG);
        txPrecoGG = findViewById(R.id.textViewPrecoGG);
        txPrecoExtra = findViewById(R.id.textViewPrecoExtra);
        
        trTamanhoP = findViewById(R.id.tableRowTamanhoP);
        trTamanhoM = findViewById(R.id.tableRowTamanhoM);
        trTamanhoG = findViewById(R.id.tableRowTamanhoG);
        trTamanhoGG = findViewById(R.id.tableRowTamanhoGG);
        trTamanhoExtra = findViewById(R.id.tableRowTamanhoExtra);

        txDescricaoProduto = findViewById(R.id.textViewDescricaoProdutoBuscaTamanho);
	        
        Intent intent = getIntent();
        if(intent == null){
        	finish();
        }else{
            Bundle extras = intent.getExtras();
            if(extras != null){
                // The product name comes only from the descricao_produto extra; without extras the
                // header is left unset.
                txDescricaoProduto.setText(extras.getString("descricao_produto"));
            }
        }
        
        txDescricaoP.setText(LeCheffMovel.getDescTamanhoP());
        txDescricaoM.setText(LeCheffMovel.getDescTamanhoM());
        txDescricaoG.setText(LeCheffMovel.getDescTamanhoG());
        txDescricaoGG.setText(LeCheffMovel.getDescTamanhoGG());
        txDescricaoExtra.setText(LeCheffMovel.getDescTamanhoExtra());
        
        
        // String.format uses the device's default locale, so 12.5 shows as "R$ 12,50" under
        // Brazilian Portuguese and "R$ 12.50" under US English.
        txPrecoP.setText(String.format("R$ %.2f", ItensPedido.getProdutoSelecionado().getValorTamanhoP()));
        txPrecoM.setText(String.format("R$ %.2f", ItensPedido.getProdutoSelecionado().getValorTamanhoM()));
        txPrecoG.setText(String.format("R$ %.2f", ItensPedido.getProdutoSelecionado().getValorTamanhoG()));
        txPrecoGG.setText(String.format("R$ %.2f", ItensPedido.getProdutoSelecionado().getValorTamanhoGG()));
        txPrecoExtra.setText(String.format("R$ %.2f", ItensPedido.getProdutoSelecionado().getValorTamanhoExtra()));
        
        // sizes without a price are hidden
        if(ItensPedido.getProdutoSelecionado().getValorTamanhoP() <= 0){
        	trTamanhoP.setVisibility(View.GONE);
        }
        if(ItensPedido.getProdutoSelecionado().getValorTamanhoM() <= 0){
        	trTamanhoM.setVisibility(View.GONE);
        }
        if(ItensPedido.getProdutoSelecionado().getValorTamanhoG() <= 0){
        	trTamanhoG.setVisibility(View.GONE);
        }
        if(ItensPedido.getProdutoSelecionado().getValorTamanhoGG() <= 0){
        	trTamanhoGG.setVisibility(View.GONE);
        }
        if(ItensPedido.getProdutoSelecionado().getValorTamanhoExtra() <= 0){
        	trTamanhoExtra.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
    }

	/**
	 * Maps the tapped row's id to a size code, for example the GG row stores "GG". A view matching
	 * no row still finishes, leaving the product's size unchanged.
	 */
	public void cliqueTamanho(View view) {
        if(view.getId() == R.id.tableRowTamanhoP){
        	ItensPedido.getProdutoSelecionado().setTamanho("P");
        }else if(view.getId() == R.id.tableRowTamanhoM){
        	ItensPedido.getProdutoSelecionado().setTamanho("M");
        }else if(view.getId() == R.id.tableRowTamanhoG){
        	ItensPedido.getProdutoSelecionado().setTamanho("G");
        }else if(view.getId() == R.id.tableRowTamanhoGG){
        	ItensPedido.getProdutoSelecionado().setTamanho("GG");
        }else if(view.getId() == R.id.tableRowTamanhoExtra){
        	// The extra size is stored as the single letter "E".
        	ItensPedido.getProdutoSelecionado().setTamanho("E");
        }
        finish();
	}

}
