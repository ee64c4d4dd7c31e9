/*
 * Holds one product together with the ordering details attached to it (quantity, chosen size,
 * notes, optionals, waiter id, table, location code, delivered flag) and derives its price and
 * display text from them. setTamanho can replace valorUnit with the chosen size's price, so
 * vendaTamanho and the size prices have to be set before the size. getValorTotalItem combines
 * valorUnit, quantidade and the checked entries of listaOpcionais. getLista turns each row of a
 * materials query joined to units into a new instance, filling it in the order setTamanho needs.
 */
package jalvelix.lecheffmovel.business;

import java.sql.ResultSet;
import java.util.ArrayList;

import jalvelix.lecheffmovel.db.DB;

public class BuscaCodProduto extends _Default {

    private int idProduto;
    private String codigoRef;
    private String descricao;
    private String unidade;
    private double valorUnit;
    private double valorTotal;
    /**
     * Set to 0 by the int constructor; in this class it is only stored and returned.
     */
    private int itemFracionado;

    /**
     * Multiplies both the unit price and the optionals total in getValorTotalItem; the int
     * constructor starts it at 1, while the no-arg constructor leaves it at 0, which gives a zero
     * total.
     */
    private double quantidade;
    /**
     * Size code; only P, M, G, GG and E, in any letter case, pick a size price in setTamanho and a
     * label in getDescricao.
     */
    private String tamanho;
    private String observacao;
    /**
     * May be null, which getTotalOpcionais and getListagemOpcional treat as no optionals; only
     * entries whose isChecado() is true are counted.
     */
    private ArrayList<Opcional> listaOpcionais;
    /**
     * Per-size prices read by setTamanho; a price of zero or less is skipped and leaves valorUnit
     * unchanged.
     */
    private double valorTamanhoP;
    private double valorTamanhoM;
    private double valorTamanhoG;
    private double valorTamanhoGG;
    private double valorTamanhoExtra;
    /**
     * When false, setTamanho only stores the size and getDescricao returns the plain description.
     */
    private boolean vendaTamanho;
    private int idEmpresa;
    private int idGarcom;
    /**
     * Location code that getDesLocalPedido turns into a name.
     */
    private int idLocalPedido;
    /**
     * Boxed Boolean: false after the int constructor, null after the no-arg one.
     */
    private Boolean Entregue;
    /**
     * Leaves every field at its Java default, so quantidade is 0 and Entregue is null, unlike the
     * int constructor.
     */
    public BuscaCodProduto()
    {

    }

    /**
     * Maps codes 1 to 5 to fixed Portuguese names; any other value, including the default 0, gives
     * "nenhum".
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
     * Stores the size and, for size-sold items, replaces valorUnit with that size's price when it
     * is above zero. With valorUnit 20, valorTamanhoG 25 and size "g", valorUnit becomes 25; with
     * valorTamanhoG 0 it stays 20, and an unknown code also leaves it unchanged. The size must be
     * non-null when vendaTamanho is true, because equalsIgnoreCase is called on it.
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
     * Starts an item at quantity 1, price 0, itemFracionado 0 and not delivered; getLista creates
     * each row's item through this constructor.
     */
    public BuscaCodProduto(int idEmpresa) {

        this.idEmpresa = idEmpresa;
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
     * For size-sold items, appends the LeCheffMovel label for the stored code in parentheses,
     * giving "X (label)". An unrecognised code gives "X ()". tamanho must be non-null here when
     * vendaTamanho is true.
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
     * Passing false returns the raw description even for size-sold items.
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
     * Adds getValor() of the checked optionals only, for a single unit; a null list gives 0.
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
     * Charges the optionals once per unit: valorUnit 10, quantidade 2 and checked optionals worth
     * 1.5 and 0.5 give 10*2 + 2*2 = 24. valorTotal is not read here.
     */
    public double getValorTotalItem()
    {
        return ((valorUnit * quantidade) + (getTotalOpcionais() * quantidade));
    }

    /**
     * Returns a new list of new items built from the query rows. This object only supplies
     * idEmpresa and is not filled itself.
     */
    public ArrayList<BuscaCodProduto> getLista(){

        DB db = new DB();

        ArrayList<BuscaCodProduto> retorno = new ArrayList<>();

        try
        {
            ResultSet rs = db.select(
                    String.format(" select  m.mat_001 as id_material, " +
                                   " m.mat_003 as descricao, " +
                                   " u.uni_003 as unidade , " +
                                   " m.tamanho_padrao, " +
                                   " m.b_venda_tamanho, " +
                                   " m.valor_tam_p, " +
                                   " m.valor_tam_m, " +
                                   " m.valor_tam_g, " +
                                   " m.valor_tam_gg, " +
                                   " m.valor_tam_extra, " +
                                   " mat_004 as cod_ref, " +
                                   " 1.00 as quantidade, " +
                                   " m.valor_tabela2 as valor_unit_prazo, " +
                                   " coalesce(m.mat_021, 0) as cod_impressora, " +
                                   " m.mat_008 as valor_unit " +
                                   " from materiais m join unidades u on m.uni_001 = u.uni_001 and m.emp_001 =u.emp_001 " +
                                   " where  m.emp_001=%d " +
                                   " and m.sit_001=4 " +
                                   " and ((m.mat_004 = eBuscaCodProduto.Text) or (m.mat_003 like %'eBuscaCodProduto.Text'%)) " +
                                   " order by " +
                                   " m.mat_003", idEmpresa));

            // A null result set leaves the returned list empty.
            if (rs != null)
            {
                while (rs.next())
                {
                   // Each row gets its own instance, starting from the int constructor's defaults.
                   BuscaCodProduto item = new BuscaCodProduto(idEmpresa);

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
                    item.setValorUnit(rs.getDouble("valor_unit"));
                    // vendaTamanho, the five size prices and the price are filled in before this
                    // call because setTamanho reads them and replaces the price with the default
                    // size's price.
                    item.setTamanho(rs.getString("tamanho_padrao"));
                    // Setting the description after the size does not change the text, since
                    // getDescricao adds the size label only when it is read.
                    item.setDescricao(rs.getString("descricao"));

                    retorno.add(item);
                }
            }
        }
        catch (Exception e)
        {
            // On any exception the message goes to _mensagem, _status becomes false and the rows
            // already read are still returned. Callers check _status to tell a failure from an
            // empty result.
            _mensagem = e.getMessage();
            _status = false;
        }
        return retorno;
    }

    /**
     * Builds one "Opc: <descricao>" line per checked optional, and trim drops the final newline.
     * Checked optionals A and B give "Opc: A\nOpc: B"; no checked optionals or a null list give an
     * empty string.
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
