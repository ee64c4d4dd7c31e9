/*
 * Starts a small Python image server on port 8080 with the test pictures, then walks from a table
 * to its category list and checks that a category with a picture shows it while one without stays
 * empty. It then checks that a sale item in the sale's list keeps its delivery status icon after
 * Picasso has fetched that product's picture.
 */
package jalvelix.lecheffmovel;

import static jalvelix.lecheffmovel.GradeMesasTest.item;
import static jalvelix.lecheffmovel.GradeMesasTest.venda;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;

import com.squareup.picasso.Picasso;

import jalvelix.lecheffmovel.view.ItensPedidoActivity;
import jalvelix.lecheffmovel.view.ItensVendaActivity;
import jalvelix.lecheffmovel.view.ListaMesasActivity;
import jalvelix.lecheffmovel.view.MesaBuscaCategoriaActivity;

/** Category pictures come from the image service on port 8080 of the database host. */
public class ImagemTest extends BaseTeste {
    private Process servico;

    @After
    public void paraServico() {
        // Stops the Python server after each test so the port is free for the next one.
        servico.destroy();
    }

    @Test
    public void categoriaMostraSuaImagemEAsemImagemFicaVazia() throws Exception {
        // Picasso keeps one instance per process, bound to the loopers of the test that made it.
        Field instancia = Picasso.class.getDeclaredField("singleton");
        instancia.setAccessible(true);
        // With the field cleared, Picasso.with builds a new instance on this test's loopers.
        instancia.set(null, null);
        servico = new ProcessBuilder("python3", "stubs/imagens/ws.py", "src/test/resources/imagens", "8080").inheritIO().start();
        // Polls until a socket to port 8080 connects, meaning the server is up.
        espera(() -> {
            try (Socket s = new Socket("127.0.0.1", 8080)) { return true; } catch (Exception e) { return false; }
        });
        venda(1, 1, null, 8, 0);
        ListaMesasActivity grade = entra();
        grade(grade).performItemClick(null, 0, 0);
        ItensPedidoActivity pedido = abre(grade, ItensPedidoActivity.class);
        MesaBuscaCategoriaActivity categorias = abre(pedido, MesaBuscaCategoriaActivity.class);
        ListView lista = categorias.findViewById(R.id.listViewCategoria);
        ImageView bebidas = lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageViewDesccategoria);
        ImageView pizzas = lista.getAdapter().getView(1, null, lista).findViewById(R.id.imageViewDesccategoria);

        espera(() -> {
            // Picasso delivers results through the main looper, so the clock is advanced on each
            // poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return bebidas.getDrawable() != null;
        });
        // A further second of idle gives the second category's load time to end, so its null
        // drawable means no picture rather than a slow one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(pizzas.getDrawable());

        // a sale's item keeps its delivery icon once its product's picture has arrived
        item(1, 1, 10, 6, 1, true);
        VendaTest.menu(grade, 2, 0);
        ItensVendaActivity itens = abre(grade, ItensVendaActivity.class);
        ListView venda = itens.findViewById(R.id.listViewItensVenda);
        ImageView produto = venda.getAdapter().getView(0, null, venda).findViewById(R.id.imageViewProduto);
        ImageView mesmaImagem = new ImageView(app);
        // Loads the product's picture into a spare view and waits for it, so the picture is known
        // to have arrived.
        Picasso.with(app).load(app.getCaminhoImagem("id_produto", "10")).resize(50, 50).centerCrop().into(mesmaImagem);
        espera(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return mesmaImagem.getDrawable() != null;
        });
        // Five more short rounds leave room for any late delivery to the list's view before its
        // icon is checked.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(R.drawable.check_pendente, shadowOf(produto.getDrawable()).getCreatedFromResId());
    }
}
