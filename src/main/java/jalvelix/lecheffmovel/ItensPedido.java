/*
 * Keeps the order being built on the device as static state that every screen shares: the list of
 * items to send, a separate list of the parts of one split item, the chosen table, the product
 * picked in the search screens, and a status/message pair for the last database operation. Screens
 * add products to the list from getListaItens(), totals are computed from it, and lancaItens
 * writes each item and its checked optionals to vendaitem and vendaitemopcional.
 * getListaItens(ListaMesa) instead replaces the list with items already stored for a sale. Because
 * the state is static there is one order at a time, and limpa() starts a new one. Callers read
 * getStatus() and getMensagem() afterwards to learn what failed.
 */
package jalvelix.lecheffmovel;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jalvelix.lecheffmovel.db.DB;

public class ItensPedido {
    /**
     * Null until getListaItens() creates it, after limpa(), or when getListaItens(ListaMesa) gets
     * no result set.
     */
    private static ArrayList<BuscaProduto> listaItens;
    /**
     * Parts that together form one split item; totalItensFracionados prices them as a group.
     */
    private static ArrayList<BuscaProduto> listaItensFracionados;
    private static ListaMesa mesa;
    private static BuscaProduto produtoSelecionado; // produto que deve ser adicionado a lista de Itens
    private static BuscaProduto produtoFracionadoSelecionado; // produto que será adicionado como item fracionado na lista de Itens
    /**
     * Outcome of the last database operation, paired with mensagem, which holds the error text
     * when it fails.
     */
    private static boolean status;
    private static String mensagem;

    /**
     * An item with item_fracionado > 0 belongs to a split group, so every item with the same group
     * number is removed together. Example: groups [0,2,2,0], removing position 1 drops positions 1
     * and 2 and leaves two items. Other items are removed by position only. posicao must be a
     * valid index, or get() throws.
     */
    public static void removerItemPedido(int posicao) {
        int fracionado = ItensPedido.listaItens.get(posicao).getItemFracionado();
        if (fracionado > 0) {
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is being walked.
            Iterator<BuscaProduto> iterator = ItensPedido.listaItens.iterator();
            while (iterator.hasNext()) {
                BuscaProduto prod = iterator.next();
                if (prod.getItemFracionado() == fracionado) {
                    iterator.remove();
                }
            }
        } else {
            ItensPedido.listaItens.remove(posicao);
        }
    }

    public static void setListaItensFracionados(ArrayList<BuscaProduto> listaItensFracionados) {
        ItensPedido.listaItensFracionados = listaItensFracionados;
    }

    /**
     * Returns 0 when the split list was never set, without creating it.
     */
    public static int getQuantidadeFracionados() {
        int qtde;
        if (listaItensFracionados != null)
            qtde = listaItensFracionados.size();
        else
            qtde = 0;
        return qtde;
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

    public static void setProdutoSelecionado(BuscaProduto produto) {
        ItensPedido.produtoSelecionado = produto;
    }

    public static BuscaProduto getProdutoFracionadoSelecionado() {
        return produtoFracionadoSelecionado;
    }

    public static void setProdutoFracionadoSelecionado(BuscaProduto produtoFracionadoSelecionado) {
        ItensPedido.produtoFracionadoSelecionado = produtoFracionadoSelecionado;
    }

    /**
     * Creates the list on first use, so callers can add to it straight away.
     */
    public static ArrayList<BuscaProduto> getListaItens() {
        if (listaItens == null)
            listaItens = new ArrayList<>();
        return listaItens;
    }

    public static ArrayList<BuscaProduto> getListaItensFracionados() {
        if (listaItensFracionados == null)
            listaItensFracionados = new ArrayList<BuscaProduto>();
        return listaItensFracionados;
    }

    /**
     * Loads the items already stored for the table's sale, ordered by item number and skipping
     * status codes 0 to 3. The static list is replaced before the query runs, so unsent local
     * items are discarded. Status is set only on failure: an exception stores its message, sets
     * status false and returns whatever was read up to that point.
     */
    public static ArrayList<BuscaProduto> getListaItens(ListaMesa mesa) {
        try {
            listaItens = new ArrayList<>();
            DB db = new DB();
            String sql = String.format(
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
                            "ite.acrescimo\n" +
                            "from vendaitem ite\n" +
                            "join materiais mat on (mat.emp_001 = ite.emp_001) and (mat.mat_001 = ite.mat_001)\n" +
                            "where ite.ven_001=%d and ite.emp_001 = %d\n" +
                            "and not ite.sit_001 in (0,1,2,3)\n" +
                            "order by ite.ite_001",
                    mesa.getIdVenda(),
                    mesa.getIdEmpresa()
            );
            // A null result set makes the method return null, so callers must handle null.
            ResultSet resultSet = db.select(sql);
            if (resultSet != null) {
                while (resultSet.next()) {
                    BuscaProduto produto = new BuscaProduto(mesa.getIdEmpresa(), 0);
                    produto.setCodigoRef(resultSet.getString("cod_ref"));
                    produto.setDescricao(resultSet.getString("descricao"));
                    produto.setValorUnit(resultSet.getDouble("valor_unitario"));
                    produto.setValorTotal(resultSet.getDouble("valor_total"));
                    produto.setObservacao(resultSet.getString("observacao"));
                    produto.setQuantidade(resultSet.getDouble("quantidade"));
                    //Adicionando os opcional de cada Item
                    sql = String.format(
                            "select op.id_opcional, op.descricao, op.valor \n" +
                                    "from opcional op\n" +
                                    "join vendaitemopcional vio on vio.id_opcional = op.id_opcional and vio.id_empresa=op.id_empresa\n" +
                                    "where vio.id_vendaitem=%d and vio.id_venda=%d and vio.id_empresa=%d",
                            resultSet.getInt("item"),
                            mesa.getIdVenda(),
                            mesa.getIdEmpresa()
                    );
                    ResultSet resultSetOpcionais = db.select(sql);
                    if (resultSetOpcionais != null) {
                        ArrayList<Opcional> listaOpcionais = new ArrayList<>();
                        while (resultSetOpcionais.next()) {
                            Opcional opc = new Opcional(mesa.getIdEmpresa());
                            // Optionals loaded from the database are marked as checked, so
                            // lancaItens would insert them again if the item were resent.
                            opc.setChecado(true);
                            opc.setDescricao(resultSetOpcionais.getString("descricao"));
                            opc.setCod(resultSetOpcionais.getInt("id_opcional"));
                            opc.setValor(resultSetOpcionais.getDouble("valor"));
                            listaOpcionais.add(opc);
                        }
                        produto.setListaOpcionais(listaOpcionais);
                    }
                    listaItens.add(produto);
                }
            } else {
                listaItens = null;
            }
        } catch (Exception e) {
            setMensagem(e.getMessage());
            setStatus(false);
        }
        return listaItens;
    }

    public static void limpa() {
        listaItens = null;
    }

    /**
     * Sums getValorTotalItem over the order. listaItens must not be null; atualizaLista calls
     * getListaItens() first, which ensures this.
     */
    public static double totalItens() {
        double soma = 0.00;
        for (BuscaProduto produto : listaItens) {
            soma = soma + produto.getValorTotalItem();
        }
        return soma;
    }


    /**
     * Each part adds its total divided by the number of parts, so the sum is the average of the
     * totals. With consideraMaiorValor, the highest unit price is used instead. Example: parts
     * with totals 30 and 40 give 15 + 20 = 35; if their unit prices are also 30 and 40, the flag
     * gives 40. The optionals of the selected split product are added either way, so 5 in
     * optionals gives 40 or 45. An empty list gives 0 plus the optionals. listaItensFracionados
     * must not be null.
     */
    public static double totalItensFracionados(boolean consideraMaiorValor) {
        double soma = 0.00;
        double maiorValor = 0.00;
        for (BuscaProduto produto : listaItensFracionados) {
            if (maiorValor < produto.getValorUnit()) {
                maiorValor = produto.getValorUnit();
            }
            soma = soma + (produto.getValorTotalItem() / listaItensFracionados.size());
        }
        if (consideraMaiorValor) {
            soma = maiorValor;
        }

        if (produtoFracionadoSelecionado != null) {
            soma += produtoFracionadoSelecionado.getTotalOpcionais();
        }
        return soma;
    }

    // duplica aspas simples para uso seguro dentro de literais SQL
    private static String escapaAspas(String texto) {
        // Example: d'agua becomes d''agua; null is returned unchanged.
        return texto == null ? null : texto.replace("'", "''");
    }

    /**
     * Sends every local item of the order to the sale in one pass. A first query reads the next
     * order number, the next item number and the highest split group already stored. Each item is
     * then inserted with consecutive item numbers, followed by its checked optionals. Returns the
     * accumulated status.
     */
    public static boolean lancaItens(int idVenda, int idEmpresa, int idGarcom, DB db) {
        try {
            int numeroPedido;
            int itemFracionadoDB; //<-- consegue o maior numero de item fracionado da venda
            int item;   //<-- consegue o proximo numero de item da venda
            //Consegue o Proximo numero de pedido
            String sql = String.format(
                    " select coalesce(max(vi.numero_pedido),0)+1 as nro_pedido, " +
                            " coalesce(max(vi.ite_001), 0)+1 as prox_item, " +
                            " coalesce(max(vi.item_fracionado), 0) as item_fracionado" +
                            " from venda v " +
                            " left join vendaitem vi on vi.ven_001=v.ven_001 and vi.emp_001=v.emp_001 " +
                            " where v.ven_001=%d and v.emp_001=%d and v.sit_001=8 group by v.ven_001 ",
                    idVenda,
                    idEmpresa
            );
            ResultSet resultSet = db.select(sql);
            if (resultSet != null) {
                // No row means no sale with this id in status 8, which is reported as inactive.
                if (resultSet.isBeforeFirst()) {
                    resultSet.next();
                    numeroPedido = resultSet.getInt("nro_pedido");
                    item = resultSet.getInt("prox_item");
                    itemFracionadoDB = resultSet.getInt("item_fracionado");

                    // The constant columns ('N', 4, 'S', 'N', false) are written the same for
                    // every item. The quantity fills both ite_002 and quantidade_impressao.
                    String sqlInsert = "insert into vendaitem (ven_001, emp_001, mat_001, ite_002, ite_003,  ite_005, ite_006, data_hora_lancamento,  gar_001,  ite_001,  ite_013, ite_012, sit_001, ite_011, ite_008,  tamanho, b_venda_tamanho, item_fracionado,  quantidade_impressao, numero_pedido )" +
                            "values (%d, %d, %d, %s, %s,  %s, '%s', localtimestamp ,  %d,  %d , %d, 'N', 4, 'S', 'N',  '%s', false, %s,  %s, %d)";
                    String sqlInsertOpcionais = " insert into vendaitemopcional (id_venda, id_empresa, id_vendaitem, id_opcional) " +
                            " values(%d, %d, %d, %d)";


                    // Rows already inserted stay in place if a later row fails, because no
                    // transaction is opened here; the failure is still reported.
                    setStatus(true);
                    for (BuscaProduto produto : listaItens) {
                        sql = String.format(
                                sqlInsert,
                                idVenda,    //1
                                idEmpresa,  //2
                                produto.getIdProduto(), //3
                                String.format(Locale.ROOT, "%.3f", produto.getQuantidade()), // 4
                                String.format(Locale.ROOT, "%.2f", produto.getValorUnit()), //5
                                String.format(Locale.ROOT, "%.2f", produto.getValorTotalItem()), //6
                                escapaAspas(produto.getObservacao()), //7
                                idGarcom, //8
                                item, //9
                                produto.getCodImpressora(), //10
                                escapaAspas(String.valueOf(produto.getTamanho())),  //11
                                produto.getItemFracionado() > 0 ? String.valueOf(produto.getItemFracionado() + itemFracionadoDB) : "null", //12
                                String.format(Locale.ROOT, "%.3f", produto.getQuantidade()), //13
                                numeroPedido
                        );
                        try {
                            db.execute(sql);
                            // The flag starts true and is ANDed with each statement's result, so
                            // one failure keeps it false.
                            setStatus(getStatus() && db._status);
                            // Optionals are inserted only when the item row went in, and they use
                            // the same item number to point to it.
                            if (db._status) {
                                for (Opcional opcional : produto.getListaOpcionais()) {
                                    if (opcional.isChecado()) {
                                        sql = String.format(
                                                sqlInsertOpcionais,
                                                idVenda,
                                                idEmpresa,
                                                item,
                                                opcional.getCod()
                                        );
                                        db.execute(sql);
                                        // Once a statement fails the status stays false.
                                        setStatus(getStatus() && db._status);
                                    }
                                }
                            }
                            // Each item takes the next number, so rows of one order are
                            // consecutive: 5, 6, 7.
                            item++;
                        } catch (Exception e) {
                            setMensagem(e.getMessage());
                            setStatus(false);
                            // An exception stops the loop, so the items after it are not sent.
                            return false;
                        }
                    }
                    if (!getStatus())
                        setMensagem(db._mensagem);
                } else {
                    setMensagem("Impossível lançar. A venda não encontra-se ativa!");
                    setStatus(false);
                }
            } else {
                setMensagem("Não foi possível consultar a venda!");
                setStatus(false);
            }
        } catch (Exception e) {
            setMensagem(e.getMessage());
            setStatus(false);
            return false;
        }
        return getStatus();
    }

}
