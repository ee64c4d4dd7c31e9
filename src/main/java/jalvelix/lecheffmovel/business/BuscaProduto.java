/*
 * Represents a product with its ordering details and prices, and searches the materials catalogue
 * by company, optional category and an optional code or text. getLista builds the WHERE clause
 * from the values given to the four-argument constructor. In SQL it picks either the happy hour
 * price or the base price from TipoVenda and the current day and time, then maps each row into a
 * new instance. The size prices and vendaTamanho are set before setTamanho, which may replace
 * valorUnit with the default size's price. Price, quantity and checked optionals then feed
 * getValorTotalItem.
 */
package jalvelix.lecheffmovel.business;

import android.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class BuscaProduto extends _Default {

    /**
     * Search text taken from the constructor; null or empty means getLista adds no code or
     * description filter.
     */
    private String Codigo;
    private int idProduto;
    private String codigoRef;
    private String descricao;
    private String unidade;
    private double valorUnit;
    private double valorTotal;
    /**
     * Starts at 0 in the four-argument constructor; in this class it is only stored and returned.
     */
    private int itemFracionado;

    /**
     * Factor for both the unit price and the per-unit optionals in getValorTotalItem; it is 1
     * after the four-argument constructor and 0 after the no-arg one.
     */
    private double quantidade;
    private String tamanho;
    private String observacao;
    /**
     * A null list counts as having no optionals, and only checked entries are used.
     */
    private ArrayList<Opcional> listaOpcionais;
    /**
     * Per-size prices; setTamanho uses one only when it is greater than zero.
     */
    private double valorTamanhoP;
    private double valorTamanhoM;
    private double valorTamanhoG;
    private double valorTamanhoGG;
    private double valorTamanhoExtra;
    private boolean vendaTamanho;
    private int idEmpresa;
    private int idGarcom;
    /**
     * Category filter; only values above 0 add a cat_001 condition in getLista.
     */
    private int idCategoria;
    private int idLocalPedido;
    /**
     * false after the four-argument constructor, null after the no-arg one.
     */
    private Boolean Entregue;
    /**
     * Leaves all fields at Java defaults: Codigo null, so no text filter, quantidade 0 and
     * Entregue null.
     */
    public BuscaProduto()
    {

    }

    /**
     * Codes 1 to 5 map to fixed Portuguese names; every other value, including 0, yields "nenhum".
     */
    public String getDesLocalPedido()
    {
        switch (idLocalPedido)
        {
            case 1:
            {
                return "balcão";
            }
            case 2:
            {
                return "cozinha";
            }
            case 3:
            {
                return "bar";
            }
            case 4:
            {
                return "salão";
            }
            case 5:
            {
                return "ambiente";
            }
            default:
            {
                return "nenhum";
            }
        }
    }

    /**
     * Sale type compared with 'M' and 'C' in the happy hour CASE; any other value gets the base
     * price.
     */
    private String TipoVenda;



    public int getIdEmpresa()
    {
        return idEmpresa;
    }

    public int getIdGarcom()
    {
        return idGarcom;
    }

    public void setIdGarcom(int id)
    {
        idGarcom=id;
    }

    private int mesa;

    public int getIdLocalPedido()
    {
        return idLocalPedido;
    }

    public void setIdLocalPedido(int id)
    {
        idLocalPedido=id;
    }

    public int getMesa() { return mesa; }

    public void setMesa(int mesa) { this.mesa=mesa; }

    public String getUnidade()
    {
        return unidade;
    }
    public void setIdCategoria(int idCategoria){this.idCategoria=idCategoria;}

    public void setTipoVenda(String tipoVenda){this.TipoVenda=tipoVenda;}
    public double getValorTotal() {
        return valorTotal;
    }

    public double getValorTamanhoP() {
        return valorTamanhoP;
    }

    public double getValorTamanhoM() {
        return valorTamanhoM;
    }

    public double getValorTamanhoG() {
        return valorTamanhoG;
    }

    public double getValorTamanhoGG() {
        return valorTamanhoGG;
    }

    public double getValorTamanhoExtra() {
        return valorTamanhoExtra;
    }

    public void setVendaTamanho(boolean vendaTamanho) {
        this.vendaTamanho = vendaTamanho;
    }

    public boolean isVendaTamanho() {
        return vendaTamanho;
    }

    public void setValorTamanhoP(double valorTamanhoP) { this.valorTamanhoP = valorTamanhoP; }

    public void setValorTamanhoM(double valorTamanhoM) {
        this.valorTamanhoM = valorTamanhoM;
    }

    public void setValorTamanhoG(double valorTamanhoG) {
        this.valorTamanhoG = valorTamanhoG;
    }

    public void setValorTamanhoGG(double valorTamanhoGG) {
        this.valorTamanhoGG = valorTamanhoGG;
    }

    public void setValorTamanhoExtra(double valorTamanhoExtra) { this.valorTamanhoExtra = valorTamanhoExtra; }

    public int getItemFracionado() {return itemFracionado;}

    public void setItemFracionado(int item_fracionado) { this.itemFracionado=item_fracionado; }

    public ArrayList<Opcional> getListaOpcionais() { return listaOpcionais; }

    public void setListaOpcionais(ArrayList<Opcional> listaOpcionais) {
        this.listaOpcionais = listaOpcionais;
    }
    public int getIdCategoria() {
        return  idCategoria;
    }
    public String getTipoVenda() {
        return TipoVenda;
    }
    public String getTamanho()
    {
        return tamanho;
    }
    public Boolean getEntregue()
    {
        return Entregue;
    }
    public void setEntregue(Boolean entregue)
    {
        Entregue=entregue;
    }
    /**
     * For size-sold items, a positive price for the given code overwrites valorUnit. With
     * valorUnit 12 and valorTamanhoP 9, size "P" gives 9; a size price of 0 or an unknown code
     * keeps 12. tamanho must not be null when vendaTamanho is true, since equalsIgnoreCase is
     * called on it.
     */
    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;

        if (isVendaTamanho()) {
            if (tamanho.equalsIgnoreCase("P")) {
                if (getValorTamanhoP() > 0) {
                    setValorUnit(getValorTamanhoP());
                }
            } else if (tamanho.equalsIgnoreCase("M")) {
                if (getValorTamanhoM()>0){
                    setValorUnit(getValorTamanhoM());
                }
            } else if (tamanho.equalsIgnoreCase("G")) {
                if (getValorTamanhoG() > 0) {
                    setValorUnit(getValorTamanhoG());
                }
            } else if (tamanho.equalsIgnoreCase("GG")) {
                if (getValorTamanhoGG() > 0) {
                    setValorUnit(getValorTamanhoGG());
                }
            } else if (tamanho.equalsIgnoreCase("E")) {
                if (getValorTamanhoExtra() > 0) {
                    setValorUnit(getValorTamanhoExtra());
                }
            }
        }
    }

    private int codImpressora;

    public int getCodImpressora() { return codImpressora; }

    public void setCodImpressora(int codImpressora) {this.codImpressora = codImpressora; }

    /**
     * Only this constructor sets Codigo. getLista passes "" for it on each row it creates, so
     * result items carry no search text but keep the company, category and sale type.
     */
    public BuscaProduto(int idEmpresa, int categoria, String Tipo, String  Codigo) {

        this.Codigo=Codigo;
        this.idEmpresa = idEmpresa;
        this.idCategoria = categoria;
        this.TipoVenda=Tipo;
        this.valorUnit = 0;
        this.quantidade = 1;
        this.itemFracionado = 0;
        this.Entregue=false;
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

    /**
     * Size-sold items get " (label)" appended, using the LeCheffMovel text for the code, or empty
     * parentheses for an unknown code. A null tamanho here throws when vendaTamanho is true.
     */
    public String getDescricao() {

        String vDescricao = descricao;

        if (isVendaTamanho()) {
            vDescricao = String.format("%s (%s)",
                    descricao,
                    getTamanho().equalsIgnoreCase("P") ? LeCheffMovel.getDescTamanhoP(): (getTamanho().equalsIgnoreCase("M") ? LeCheffMovel.getDescTamanhoM(): (getTamanho().equalsIgnoreCase("G") ? LeCheffMovel.getDescTamanhoG(): (getTamanho().equalsIgnoreCase("GG") ? LeCheffMovel.getDescTamanhoGG(): (getTamanho().equalsIgnoreCase("E") ? LeCheffMovel.getDescTamanhoExtra() : "")))));
        }

        return vDescricao;
    }

    /**
     * false bypasses the size label and returns the stored description.
     */
    public String getDescricao(boolean comTamanho) {

        if (!comTamanho) {
            return descricao;
        }

        return getDescricao();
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

    public void setIdEmpresa(int idEmpresa)
    {
        this.idEmpresa=idEmpresa;
    }

    public void setUnidade(String unidade)
    {
        this.unidade=unidade;
    }

    public void setValorTotal(double valorTotal)
    {
        this.valorTotal=valorTotal;
    }

    /**
     * Sum of getValor() over checked optionals for one unit; 0 when the list is null or nothing is
     * checked.
     */
    public  double getTotalOpcionais(){

        double retorno = 0;

        if (listaOpcionais != null) {

            for (Opcional opcional : listaOpcionais) {

                if (opcional.isChecado())
                {
                    retorno += opcional.getValor();
                }
            }
        }
        return retorno;
    }

    /**
     * Optionals are multiplied by the quantity too: valorUnit 8, quantidade 3 and one checked
     * optional of 2 give 24 + 6 = 30.
     */
    public double getValorTotalItem()
    {
        return ((valorUnit * quantidade) + (getTotalOpcionais() * quantidade));
    }

    // doubles backslashes and single quotes so the value cannot end an E'' SQL string literal
    private static String escaparSql(String valor)
    {
        return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Uses this instance's fields as search criteria and returns new items. This object changes
     * only through _mensagem and _status on failure.
     */
    public ArrayList<BuscaProduto> getLista()
    {
        DB db = new DB();

        ArrayList<BuscaProduto> retorno = new ArrayList<>();

        String vWhere = "";

        try
        {
            // The company id and sit_001 = 4 always apply.
            vWhere = String.format(" where  m.emp_001=%d " ,idEmpresa) + " and m.sit_001=4 ";

            // A category of 0 or below searches every category.
            if(idCategoria > 0)
            {
                vWhere += String.format( " and m.cat_001=%d ",idCategoria);
            }
            // Codigo "coca" adds and ((m.mat_004= E'coca') or (upper(m.mat_003) like
            // upper(E'%coca%'))): an exact match on the reference code or a case-insensitive
            // substring match on the description.
            if(Codigo!= null && !Codigo.isEmpty())
            {
                // Escaping runs before the value goes into either E'' literal; O'Neil becomes
                // O''Neil.
                String vCodigo = escaparSql(Codigo);
                String vParametro = "upper(E'%" + vCodigo + "%')";
                vWhere += " and ((m.mat_004= E'"+ vCodigo +"') or (upper(m.mat_003) like " + vParametro+ ")) ";
                // Writes the composed filter to the Android debug log.
                Log.d("vWhere",vWhere);
            }
            // A null TipoVenda stays null and is concatenated as the text null, so neither 'M' nor
            // 'C' matches and valor_unit falls back to mat_008.
            String vTipoVenda = escaparSql(TipoVenda);
            // happy hour price applies when enabled for the sale type, weekday and time window
            String vSQL = " select                      m.mat_001 as id_material, " +
                          "  m.mat_003 as descricao, " +
                          "    u.uni_003 as unidade , " +
                          "     m.tamanho_padrao, " +
                          "          m.b_venda_tamanho, " +
                          "         m.valor_tam_p, " +
                          "             m.valor_tam_m, " +
                          "             m.valor_tam_g, " +
                          "            m.valor_tam_gg, " +
                          "            m.valor_tam_extra, " +
                          "         mat_004 as cod_ref, " +
                          "        1.00 as quantidade, " +
                          "         m.valor_tabela2 as valor_unit_prazo," +
                          " coalesce(m.mat_021, 0) as cod_impressora, " +
                          "       Case When (hh_Tipo_Mesa = true and  'M'= E'"+vTipoVenda+"'"+
                          "        or hh_Tipo_Comanda = true and  'C'= E'"+vTipoVenda+"')"+
                          "        and hh_ativar = true and current_time >= hh_inicial and current_time <= hh_final and "+
                          "        (Extract(dow from current_timestamp) = 0 and  hh_dia_dom = true or "+
                          "                Extract(dow from current_timestamp) = 1 and  hh_dia_seg = true or "+
                          "                Extract(dow from current_timestamp) = 2 and  hh_dia_ter = true or "+
                          "                Extract(dow from current_timestamp) = 3 and  hh_dia_qua = true or "+
                          "                Extract(dow from current_timestamp) = 4 and  hh_dia_qui = true or "+
                          "                Extract(dow from current_timestamp) = 5 and  hh_dia_sex = true or "+
                          "                Extract(dow from current_timestamp) = 6 and  hh_dia_sab = true)  then hh_valor else mat_008 end as valor_unit "+
                          " from materiais m join unidades u on m.uni_001 = u.uni_001 and m.emp_001 =u.emp_001 " +
                             vWhere +
                          " order by " +
                          " m.mat_003";

            // Logs the full statement, including the escaped search text.
            Log.d("vSQL",vSQL);
            ResultSet rs = db.select(vSQL);

            // A null result set yields an empty list.
            if (rs != null)
            {
                while (rs.next())
                {
                    // Every row becomes a fresh item carrying this search's company, category and
                    // sale type.
                    BuscaProduto item = new BuscaProduto(idEmpresa, idCategoria,TipoVenda, "");

                    item.setIdProduto(rs.getInt("id_material"));
                    item.setCodigoRef(rs.getString("cod_ref"));
                    item.setIdEmpresa(idEmpresa);
                    item.setUnidade(rs.getString("unidade"));
                    item.setCodImpressora(rs.getInt("cod_impressora"));
                    item.setVendaTamanho(rs.getBoolean("b_venda_tamanho"));
                    item.setValorTamanhoP(rs.getDouble("valor_tam_p"));
                    item.setValorTamanhoM(rs.getDouble("valor_tam_m"));
                    item.setValorTamanhoG(rs.getDouble("valor_tam_g"));
                    item.setValorTamanhoGG(rs.getDouble("valor_tam_gg"));
                    item.setValorTamanhoExtra(rs.getDouble("valor_tam_extra"));
                    // valor_unit already holds the price the CASE chose. With TipoVenda "C" and
                    // hh_Tipo_Comanda, hh_ativar and hh_dia_qua all true, on a Wednesday (dow 3)
                    // inside the hh_inicial to hh_final window, it is hh_valor. A positive size
                    // price applied by setTamanho below still replaces it.
                    item.setValorUnit(rs.getDouble("valor_unit"));
                    // vendaTamanho, the size prices and the price are set first because setTamanho
                    // reads them and replaces the price with the default size's price.
                    item.setTamanho(rs.getString("tamanho_padrao"));
                    // Order does not matter for the text, since the size label is added only when
                    // getDescricao is read.
                    item.setDescricao(rs.getString("descricao"));


                    retorno.add(item);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception stores its message in _mensagem and sets _status to false; items read
            // before the failure are still returned.
            _mensagem = e.getMessage();
            _status = false;
        }
        return retorno;
    }


    /**
     * One "Opc: <descricao>" line per checked optional, without the trailing newline. No checked
     * optionals or a null list give "".
     */
    public String getListagemOpcional(){

        String vOpcionais = "";

        if (listaOpcionais != null)
        {
            for (Opcional opcional : listaOpcionais) {
                if (opcional.isChecado())
                {
                    vOpcionais += String.format("Opc: %s\n", opcional.getDescricao());
                }
            }
        }

        return vOpcionais.trim();
    }
}
