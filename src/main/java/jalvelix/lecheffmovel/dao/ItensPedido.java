/*
 * Keeps the order being built for the current sale in static fields shared across the app. These
 * hold its items, the pieces of a fractional item, the selected products, and the status and
 * message of the last database operation. Items are loaded from the sale's stored rows together
 * with their extras, changed in memory, totalled, and written back by lancaItens, which numbers
 * each new row after the ones already stored. A fractional item is a group of entries sharing one
 * nonzero fraction code, so removing one entry of the group removes all of them. The delivery list
 * is read on its own and filtered through LeCheffMovel.valNotiGarcom.
 */
package jalvelix.lecheffmovel.dao;

import android.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jalvelix.lecheffmovel.business.BuscaProduto;
import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.business.Opcional;
import jalvelix.lecheffmovel.db.DB;

public class ItensPedido {

    /**
     * Only lancaItens sets status to true. getListaItens(ListaMesa) sets it only to false, on an
     * exception, so after a successful load status keeps whatever value it had before.
     */
    private static String mensagem;
    private static ListaMesa mesa;
    private static boolean status;

    /**
     * listaItens starts as null. getListaItens() creates it on first use, limpa sets it back to
     * null, and getListaItens(ListaMesa) replaces it. removerItemPedido, totalItens and lancaItens
     * walk it directly, so a getter must have filled it first.
     */
    private static ArrayList<BuscaProduto> listaItens;
    private static ArrayList<BuscaProduto> listaItensFracionados;


    private static BuscaProduto produtoSelecionado, produtoFracionadoSelecionado;

    /**
     * qualItem is an index into listaItens. If the item at that index has a fraction code above
     * zero, every item with that code is removed; otherwise only that index is. Example: codes [0,
     * 2, 2, 0] with qualItem 1 leave [0, 0].
     */
    public static void removerItemPedido(int qualItem){
        int codFracionado = listaItens.get(qualItem).getItemFracionado();

        if(codFracionado>0){
            //remover todos os itens fracionados iguais
            Iterator<BuscaProduto> itPedido = listaItens.iterator();
            // Removal goes through the iterator's remove, which is how the list can shrink while
            // it is being walked.
            while (itPedido.hasNext()) {
                BuscaProduto itemPedido = itPedido.next();
                if(itemPedido.getItemFracionado()==codFracionado){
                    itPedido.remove();
                }
            }
        }
        else {
            // qualItem is an int, so this calls the remove-by-index overload, not
            // remove-by-object.
            listaItens.remove(qualItem);
        }
    }

    public static void setListaItensFracionados(ArrayList<BuscaProduto> l){
        listaItensFracionados = l;
    }

    public static int getQuantidadeFracionados(){
        // Gives 0 instead of failing when no fraction list has been set.
        return listaItensFracionados != null ? listaItensFracionados.size(): 0;
    }

    public static ListaMesa getMesa() {
        return mesa;
    }

    public static void setMesa(ListaMesa mesa) {
        ItensPedido.mesa = mesa;
    }

    public static String getMensagem() {
        return mensagem;
    }

    public static void setMensagem(String mensagem) {
        ItensPedido.mensagem = mensagem;
    }

    public static boolean getStatus() {
        return status;
    }

    public static void setStatus(boolean status) {
        ItensPedido.status = status;
    }
    public static BuscaProduto getProdutoSelecionado() {
        return produtoSelecionado;
    }

    public static void setProdutoSelecionado(BuscaProduto produtoSelecionado) {
        ItensPedido.produtoSelecionado = produtoSelecionado;
    }

    public static BuscaProduto getProdutoFracionadoSelecionado() {
        return produtoFracionadoSelecionado;
    }

    public static void setProdutoFracionadoSelecionado(BuscaProduto produtoFracionadoSelecionado) {
        ItensPedido.produtoFracionadoSelecionado = produtoFracionadoSelecionado;
    }

    public static ArrayList<BuscaProduto> getListaItens(){
        if (listaItens == null)
            listaItens = new ArrayList<BuscaProduto>();

        return listaItens;
    }
    /**
     * Creates an empty list on first use, so callers never receive null from this getter.
     */
    public static ArrayList<BuscaProduto> getListaItensFracionados(){
        if (listaItensFracionados == null)
            listaItensFracionados = new ArrayList<BuscaProduto>();

        return listaItensFracionados;
    }
    /**
     * Discards the previous list and rebuilds it from the sale's stored rows. Rows whose sit_001
     * is 0, 1, 2 or 3 are skipped, and the rest come back ordered by item number ite_001. The sale
     * and company ids from the ListaMesa are put into the SQL with %d.
     */
    public static ArrayList<BuscaProduto> getListaItens(ListaMesa mesa){
        try {
            listaItens = new ArrayList<BuscaProduto>();
            DB oBanco = new DB();
            ResultSet oReco;

            oReco =
                    oBanco.select(
                            String.format(
                                    "select \n" +
                                            "ite.mat_001 as id_material,\n" +
                                            "ite.ite_001 as item,    \n" +
                                            "ite.ite_002 as quantidade,\n" +
                                            "ite.ite_003 as valor_unitario,\n" +
                                            "mat.mat_003 as descricao,\n" +
                                            "mat.mat_004 as cod_ref,\n" +
                                            "ite.ite_005 as valor_total,   \n" +
                                            "ite.ite_006 as observacao,\n" +
                                            "data_hora_lancamento,\n" +
                                            "ite.sit_001 as cod_status,\n" +
                                            "ite.desconto,\n" +
                                            "ite.item_fracionado,\n" +
                                            "ite.acrescimo, ite.b_venda_tamanho, ite.tamanho, ite.b_Entregue from vendaitem ite\n" +
                                            "join materiais mat on (mat.emp_001 = ite.emp_001) and (mat.mat_001 = ite.mat_001)\n" +
                                            "where ite.ven_001=%d and ite.emp_001 = %d\n" +
                                            "and not ite.sit_001 in (0,1,2,3)\n" +
                                            "order by ite.ite_001" , mesa.getIdVenda() , mesa.getIdEmpresa()));

            if (oReco != null) {
                while (oReco.next()) {

                    // The company id goes into the constructor, and each column is then copied
                    // into its matching property.
                    BuscaProduto item = new BuscaProduto(mesa.getIdEmpresa(), 0, "", "");
                    item.setIdProduto(oReco.getInt("id_material"));
                    item.setCodigoRef(oReco.getString("cod_ref"));
                    item.setDescricao(oReco.getString("descricao"));
                    item.setValorUnit(oReco.getDouble("valor_unitario"));
                    item.setValorTotal(oReco.getDouble("valor_total"));
                    item.setObservacao(oReco.getString("observacao"));
                    item.setQuantidade(oReco.getDouble("quantidade"));
                    item.setVendaTamanho(oReco.getBoolean("b_venda_tamanho"));
                    item.setTamanho(oReco.getString("tamanho"));
                    item.setEntregue(oReco.getBoolean("b_Entregue"));

                    // A second query runs for each item. It fetches the extras linked to this
                    // row's ite_001 within the same sale and company.
                    ResultSet oRecoOpc = oBanco.select
                            (
                                    String.format(
                                            "select op.id_opcional, op.descricao, op.valor \n" +
                                                    "from opcional op\n" +
                                                    "join vendaitemopcional vio on vio.id_opcional = op.id_opcional and vio.id_empresa=op.id_empresa\n" +
                                                    "where vio.id_vendaitem=%d and vio.id_venda=%d and vio.id_empresa=%d",
                                            oReco.getInt("item"),
                                            mesa.getIdVenda(),
                                            mesa.getIdEmpresa()));

                    if (oRecoOpc != null)
                    {
                        ArrayList<Opcional> listaOpcionais = new ArrayList<Opcional>();
                        while (oRecoOpc.next())
                        {
                            Opcional oOpcional = new Opcional(mesa.getIdEmpresa());
                            oOpcional.setCodProduto(item.getIdProduto());
                            // Extras read back from the database were already posted with the
                            // item, so each one is marked as checked.
                            oOpcional.setChecado(true);
                            oOpcional.setDescricao(oRecoOpc.getString("descricao"));
                            oOpcional.setCod(oRecoOpc.getInt("id_opcional"));
                            oOpcional.setValor(oRecoOpc.getDouble("valor"));
                            listaOpcionais.add(oOpcional);
                        }
                        item.setListaOpcionais(listaOpcionais);
                    }

                    listaItens.add(item);
                }
            }
            else {
                // When select returns no result set, listaItens becomes null and null is returned.
                // The no-argument getter will later replace it with an empty list.
                listaItens = null;
            }
        }
        catch (Exception e){
            // On an exception, the rows read so far stay in listaItens and are returned, with the
            // error text in mensagem and status set to false.
            setMensagem(e.getMessage());
            setStatus(false);
        }
        return listaItens;
    }

    public static void limpa(){
        listaItens = null;
    }

    /**
     * Adds getValorTotalItem over every item; an empty list gives 0.
     */
    public static double totalItens(){
        double valor = 0;
        for(BuscaProduto it : listaItens){
            valor += it.getValorTotalItem();
        }
        return valor;
    }
    // isMaior: usa o maior valor unitário em vez da média das frações
    public static double totalItensFracionados(boolean isMaior){
        double valor = 0;
        double maiorValor = 0;
        // Each fraction's total is divided by the number of fractions, so the loop adds up to
        // their average. Example: totals 30 and 40 give 15 + 20 = 35. The largest unit price is
        // tracked at the same time for the isMaior case.
        for(BuscaProduto it : listaItensFracionados){
            if (maiorValor<it.getValorUnit()) maiorValor = it.getValorUnit();
            valor +=
                    it.getValorTotalItem() / listaItensFracionados.size();
        }
        // With isMaior, the average is replaced by the largest unit price: unit prices 30 and 40
        // give 40. An empty list skips the loop and gives 0 either way.
        if (isMaior) valor = maiorValor;

        // The selected fractional product's extras are added once on top of the average or the
        // maximum. Example: 35 plus extras of 5 gives 40.
        if(produtoFracionadoSelecionado!= null) valor+=produtoFracionadoSelecionado.getTotalOpcionais();

        return valor;
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal: d'água becomes
     * d''água. A null input comes back as null.
     */
    private static String escapaSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Posts every item in listaItens as new vendaitem rows of the sale, along with their checked
     * extras, using the caller's DB connection. The method returns the combined status. Any
     * exception returns false at once, with its message stored.
     */
    public static boolean lancaItens(int idVenda, int codEmpresa, int codColaborador, DB oBanco){
        int proximoItem;
        int proximoPedido;
        int controleFracionado;
        try {
            // Reads the next order number and the next item number, each the stored maximum plus
            // 1, and the highest fraction code, for a sale with sit_001 8 only. The left join with
            // group by gives one row for such a sale even when it has no items: values 1, 1 and 0.
            ResultSet oReco =
                    oBanco.select(
                            String.format(
                                    " select coalesce(max(vi.numero_pedido),0)+1 as nro_pedido, " +
                                            " coalesce(max(vi.ite_001), 0)+1 as prox_item, " +
                                            " coalesce(max(vi.item_fracionado), 0) as item_fracionado from venda v " +
                                            " left join vendaitem vi on vi.ven_001=v.ven_001 and vi.emp_001=v.emp_001 " +
                                            " where v.ven_001=%d and v.emp_001=%d and v.sit_001=8 group by v.ven_001 ",
                                    idVenda, codEmpresa ));
            if (oReco != null) {
                // An empty result means no sale with that id and company has sit_001 8.
                if (!oReco.isBeforeFirst()){
                    setMensagem("Impossível lançar. A venda não encontra-se ativa!");
                    setStatus(false);
                }
                else {
                    oReco.next();
                    proximoPedido = oReco.getInt("nro_pedido");
                    proximoItem = oReco.getInt("prox_item");
                    controleFracionado = oReco.getInt("item_fracionado");

                    // Once a statement fails the status stays false, and its message is reported.
                    setStatus(true);
                    for (BuscaProduto it : listaItens) {
                        String controleFracionadoSql = "null";

                        // Fraction codes are shifted by the highest stored code, so new groups do
                        // not clash with groups already posted. Example: stored maximum 3 and
                        // in-memory code 1 are written as 4. Items without a fraction code write
                        // SQL null.
                        if (it.getItemFracionado()>0) controleFracionadoSql = String.format("%d", it.getItemFracionado()+controleFracionado);
                        // Decimals are formatted with Locale.ROOT so the separator is always a
                        // dot, whatever the device locale. Text values pass through escapaSql.
                        // Each row is inserted with ite_008 'P', which the update after the loop
                        // turns into 'N'.
                        String sql =
                                String.format("insert into vendaitem (ven_001, emp_001, mat_001, ite_002, ite_003, "+
                                                " ite_005, ite_006, data_hora_lancamento, "+
                                                " gar_001, "+
                                                " ite_001, "+
                                                " ite_013, ite_012, sit_001, ite_011, ite_008, "+
                                                " tamanho, b_venda_tamanho, item_fracionado, "+
                                                " quantidade_impressao, numero_pedido )" +
                                                "values (%d, %d, %d, %s, %s, " +
                                                " %s, '%s', localtimestamp , " +
                                                " %d, " +
                                                " %d , %d, 'N', 4, 'S', 'P', " +
                                                " '%s', %s, %s, " +
                                                " %s, %d)",
                                        idVenda,
                                        codEmpresa,
                                        it.getIdProduto(),
                                        String.format(Locale.ROOT, "%.3f", it.getQuantidade()),
                                        String.format(Locale.ROOT, "%.2f", it.getValorUnit()),
                                        String.format(Locale.ROOT, "%.2f", it.getValorTotalItem()),
                                        escapaSql(it.getObservacao()),
                                        codColaborador,
                                        proximoItem,
                                        it.getCodImpressora(),
                                        escapaSql(it.getTamanho()),
                                        String.valueOf(it.isVendaTamanho()),
                                        controleFracionadoSql,
                                        String.format(Locale.ROOT, "%.3f", it.getQuantidade()),
                                        proximoPedido

                                        );
                        try {
                            oBanco.execute(sql);

                            // Status is combined with AND after each statement, so one failed
                            // statement keeps it false until the end of the method.
                            setStatus(getStatus() && oBanco._status);

                            if (oBanco._status) {
                                // Extras are inserted only when the item insert reported success.
                                // They reference proximoItem, which has not been incremented yet,
                                // so they point at the row just inserted.
                                for (Opcional opc : it.getListaOpcionais()) {
                                    if (opc.isChecado()) {
                                        String sqlOpc =
                                                String.format(" insert into vendaitemopcional (id_venda, id_empresa, id_vendaitem, id_opcional, qtde) " +
                                                                " values(%d, %d, %d, %d, %d)",
                                                        idVenda,
                                                        codEmpresa,
                                                        proximoItem,
                                                        opc.getCod(),
                                                        opc.getQtde()
                                                );
                                        Log.e("JPO", "Quantidade de opcionais = " + opc.getQtde());
                                        oBanco.execute(sqlOpc);
                                        setStatus(getStatus() && oBanco._status);
                                    }
                                }
                            }

                            //lançar opcionais se houver

                        } catch (Exception e) {
                            setMensagem(e.getMessage());
                            setStatus(false);
                            return false;
                        }
                        // The item number advances even when an insert reported failure, so each
                        // item in this batch gets its own number.
                        proximoItem++;
                    }

                    // Once all inserts are done, every row of this sale still marked 'P' is set to
                    // 'N'. That includes 'P' rows left by earlier calls.
                    String sql = String.format(
                            "update vendaitem set ite_008 = 'N' where ven_001 = %d and emp_001 = %d and ite_008 = 'P' ",
                            idVenda,
                            codEmpresa
                    );

                    try {
                        oBanco.execute(sql);
                        setStatus(getStatus() && oBanco._status);
                        // Only here is the connection's own message copied into mensagem. A failed
                        // item insert alone leaves mensagem as it was, unless this update fails
                        // too.
                        if (!getStatus())
                            setMensagem(oBanco._mensagem);
                    } catch (Exception e) {
                        setMensagem(e.getMessage());
                        setStatus(false);
                        return false;
                    }

                }
            }
            else {
                // A null result set from the first query is reported as a failure to look up the
                // sale.
                setMensagem("Não foi possível consultar a venda!");
                setStatus(false);
            }
        }
        catch (Exception e){
            setMensagem(e.getMessage());
            setStatus(false);

            return false;
        }
        return getStatus();
    }

    /**
     * Reads every row of lista_entrega and keeps only those whose garcom passes
     * LeCheffMovel.valNotiGarcom. Each row kept becomes a BuscaProduto with waiter, table, product
     * text and order location.
     */
    public static ArrayList<BuscaProduto> getListaItensEntrega() {
        DB oBanco = new DB();
        ArrayList<BuscaProduto> listaItensEntrega = new ArrayList<>();
        try {
            ResultSet oReco = oBanco.select("select * from lista_entrega");

            if (oReco!=null) {
                while (oReco.next()) {
                    if (LeCheffMovel.valNotiGarcom(oReco.getInt("garcom"))){
                        BuscaProduto item = new BuscaProduto();
                        item.setIdGarcom(oReco.getInt("garcom"));
                        item.setMesa(oReco.getInt("mesa"));
                        item.setDescricao(oReco.getString("produto"));
                        item.setIdLocalPedido(oReco.getInt("local_pedido"));
                        listaItensEntrega.add(item);
                    }

                }

            }
        }
        catch (Exception e) {

        }
        return listaItensEntrega;
    }
}
