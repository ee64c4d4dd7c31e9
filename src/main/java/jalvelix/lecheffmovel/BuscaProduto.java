/*
 * Models one product line of an order: catalog data loaded from the database plus per-sale state
 * such as quantity, default size, observation, selected optionals and a split-group number.
 * getLista creates one instance per matching product for the company and category passed to the
 * constructor, and copies both ids into every result. In SQL, the unit price follows the product's
 * default size when the product is sold by size. The optional totals and the optional listing
 * count only optionals whose isChecado is true. Query errors are written to the _mensagem and
 * _status fields, and the list returned may then be empty or only partly filled.
 */
package jalvelix.lecheffmovel;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;
import jalvelix.lecheffmovel.business._Default;

public class BuscaProduto extends _Default{
    private int idProduto;
    private String descricao;
    private double valorUnit;
    private String codigoRef;
    private double quantidade;
    private int idEmpresa;
    private int idCategoria;
    private String unidade;
    private double valorTotal;
    private String tamanho;
    private boolean vendaTamanho;
    /**
     * May be null; the totals and the listing treat null as having no optionals.
     */
    private ArrayList<Opcional> listaOpcionais;
    private String observacao;
    private int codImpressora;
    /**
     * Zero after construction; ItensFracionadosActivity gives every item of one split the same
     * number above zero.
     */
    private int itemFracionado; // código do item fracionado

    public int getItemFracionado() {
        return itemFracionado;
    }

    public void setItemFracionado(int itemFracionado) {
        this.itemFracionado = itemFracionado;
    }

    public ArrayList<Opcional> getListaOpcionais() {
        return listaOpcionais;
    }

    public void setListaOpcionais(ArrayList<Opcional> listaOpcionais) {
        this.listaOpcionais = listaOpcionais;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public String getTamanho() {
        return tamanho;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public int getCodImpressora() {
        return codImpressora;
    }

    public void setCodImpressora(int codImpressora) {
        this.codImpressora = codImpressora;
    }

    /**
     * Quantity starts at 1 and the unit price at 0; strings stay null until getLista or the
     * setters fill them.
     */
    public BuscaProduto(int idEmpresa, int idCategoria) {
        this.idEmpresa = idEmpresa;
        this.idCategoria = idCategoria;
        this.valorUnit = 0;
        this.quantidade = 1;
        this.itemFracionado = 0;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCodigoRef() {
        return codigoRef;
    }

    public void setCodigoRef(String codigoRef) {
        this.codigoRef = codigoRef;
    }

    public double getValorUnit() {
        return valorUnit;
    }

    public void setValorUnit(double valorUnit) {
        this.valorUnit = valorUnit;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    /**
     * Stored only as given; it is not kept in step with getValorTotalItem.
     */
    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * Adds only checked optionals, e.g. 2.00 checked and 3.50 unchecked gives 2.00; a null list
     * gives 0.
     */
    public double getTotalOpcionais() {
        double totalOpcionais = 0d;
        if (listaOpcionais != null) {
            for (Opcional opcional: listaOpcionais) {
                if (opcional.isChecado()) {
                    totalOpcionais += opcional.getValor();
                }
            }
        }
        return totalOpcionais;
    }

    /**
     * Optionals are charged per unit as well: unit 10.00, checked optionals 2.00 and quantity 0.5
     * give 5.00 + 1.00 = 6.00.
     */
    public double getValorTotalItem() {
        return (valorUnit * quantidade) + (getTotalOpcionais() * quantidade);
    }

    public ArrayList<BuscaProduto> getLista() {
        DB db = new DB();
        ArrayList<BuscaProduto> lista = new ArrayList<>();
        try {
            // valor_unit takes the price column for tamanho_padrao when b_venda_tamanho is true
            // (e.g. 'M' uses valor_tam_m). It falls back to mat_008 for any other size or for
            // products not sold by size. Rows whose mat_008 is not above zero are left out even if
            // they have size prices. Results are ordered by description.
            String sql = String.format("select  m.mat_001 as id_material, " +

                    " m.mat_003 as descricao, u.uni_003 as unidade ,  m.tamanho_padrao, m.b_venda_tamanho, m.valor_tam_p, " +
                    "m.valor_tam_m, m.valor_tam_g, m.valor_tam_gg, m.valor_tam_extra, " +
                    "mat_004 as cod_ref, 1.00 as quantidade, " +
                    "m.valor_tabela2 as valor_unit_prazo, " +

                    "coalesce(m.mat_021, 0) as cod_impressora, case when m.b_venda_tamanho then " +
                    " case m.tamanho_padrao " +
                    "   when 'P' then m.valor_tam_p " +
                    "   when 'M' then m.valor_tam_m " +
                    "   when 'G' then m.valor_tam_g " +
                    "   when 'GG' then m.valor_tam_gg " +
                    "   when 'E' then m.valor_tam_extra " +
                    "   else m.mat_008 " +
                    "  end " +
                    " else " +
                    "  m.mat_008 end as valor_unit from materiais m join unidades u on m.uni_001 = u.uni_001 and m.emp_001 =u.emp_001 " +
                    " where  m.emp_001=%d and m.cat_001=%d and m.sit_001=4 and m.mat_008>0.0  order by m.mat_003", idEmpresa, idCategoria);

            ResultSet resultSet = db.select(sql);

            // A null result set gives an empty list.
            if (resultSet != null) {
                while (resultSet.next()) {
                    BuscaProduto obj = new BuscaProduto(idEmpresa, idCategoria);
                    obj.setIdProduto(resultSet.getInt("id_material"));
                    obj.setDescricao(resultSet.getString("descricao"));
                    obj.setCodigoRef(resultSet.getString("cod_ref"));
                    obj.setValorUnit(resultSet.getDouble("valor_unit"));
                    obj.setIdEmpresa(idEmpresa);
                    obj.setUnidade(resultSet.getString("unidade"));
                    obj.setCodImpressora(resultSet.getInt("cod_impressora"));
                    obj.setTamanho(resultSet.getString("tamanho_padrao"));
                    lista.add(obj);
                }
            }
        }
        catch (Exception e){
            // Rows read before the failure remain in the returned list.
            _mensagem = e.getMessage();
            _status = false;
        }

        return lista;
    }

    /**
     * Builds one "Opc: description" line per checked optional; trim drops the trailing newline, so
     * no checked optional gives an empty string.
     */
    public String getListagemOpcional () {
        String listagem = "";
        if (listaOpcionais != null) {
            for (Opcional opcional : listaOpcionais) {
                if (opcional.isChecado()) {
                    listagem += String.format("Opc: %s\n", opcional.getDescricao());
                }
            }
        }
        return listagem.trim();
    }
}
