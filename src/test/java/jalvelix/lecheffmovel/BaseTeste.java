package jalvelix.lecheffmovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalvelix.lecheffmovel.business.LeCheffMovel;
import jalvelix.lecheffmovel.view.ListaMesasActivity;

/**
 * Loads a fresh database eprato on 127.0.0.1 with the schema and the back-office stand-in's data,
 * points the app's settings at it, and walks the app's screens the way a waiter does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTeste {
    /**
     * Every test uses a local PostgreSQL on port 5432 as postgres with an empty password.
     */
    static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
    private final Map<Activity, Intent> pedidos = new HashMap<>();
    private final Map<Activity, Activity> origens = new HashMap<>();
    private final List<ActivityController<?>> telas = new ArrayList<>();
    protected LeCheffMovel app;

    /**
     * Runs before each test, so no test sees rows left by another.
     */
    @Before
    public void preparaBanco() throws Exception {
        carregaBanco();
        app = (LeCheffMovel) RuntimeEnvironment.getApplication();
        // commit writes the settings before returning, so the app's first read already finds the
        // test host and company 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pg_host", "127.0.0.1").putString("id_empresa", "1").commit();
    }

    /**
     * Leaves every screen the test started, as the waiter would, so that no grid timer outlives it,
     * and lets a grid load still running end before the next test drops the database.
     */
    @After
    public void fechaTelas() throws Exception {
        // th is ListaMesasActivity's private field holding the thread of the grid load, and it is
        // read here by reflection.
        Field carga = ListaMesasActivity.class.getDeclaredField("th");
        carga.setAccessible(true);
        // Screens close newest first, the way the back stack unwinds.
        for (int i = telas.size() - 1; i >= 0; i--) {
            Activity tela = telas.get(i).get();
            telas.get(i).close();
            if (tela instanceof ListaMesasActivity) {
                synchronized (tela) {
                    // a timer tick inside atualizaLista has started its load once this lock is had
                }
                Thread th = (Thread) carga.get(tela);
                // Joining makes the load finish before the next test's carregaBanco drops the
                // database it is querying.
                if (th != null)
                    th.join();
            }
        }
        // Runs the work that closing the screens posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void carregaBanco() throws Exception {
        try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", "postgres", "")) {
            // with (force) ends sessions still connected to eprato, so the drop does not fail on
            // them.
            c.createStatement().execute("drop database if exists eprato with (force)");
            c.createStatement().execute("create database eprato");
        }
        try (Connection c = DriverManager.getConnection(SERVIDOR + "eprato", "postgres", "")) {
            // The schema must go first because the back-office data fills its tables. Both paths
            // are relative to the directory the tests run in.
            c.createStatement().execute(Files.readString(Paths.get("src/main/sql/schema.sql")));
            c.createStatement().execute(Files.readString(Paths.get("stubs/backoffice.sql")));
        }
    }

    /**
     * Parameters bind by position from 1. Each call commits on its own connection, so the row is
     * visible to the app at once.
     */
    protected static void sql(String sql, Object... parametros) throws Exception {
        try (Connection c = DriverManager.getConnection(SERVIDOR + "eprato", "postgres", "")) {
            prepara(c, sql, parametros).execute();
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows. count(*) comes
     * back as a Long, which is why the asserts use 1L.
     */
    protected static Object valor(String sql, Object... parametros) throws Exception {
        try (Connection c = DriverManager.getConnection(SERVIDOR + "eprato", "postgres", "")) {
            ResultSet rs = prepara(c, sql, parametros).executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    private static PreparedStatement prepara(Connection c, String sql, Object... parametros) throws Exception {
        PreparedStatement st = c.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++)
            st.setObject(i + 1, parametros[i]);
        return st;
    }

    /** A transaction of another terminal holding the lock that sql takes, until it is closed. */
    protected static Connection trava(String sql) throws Exception {
        Connection c = DriverManager.getConnection(SERVIDOR + "eprato", "postgres", "");
        // With autocommit off, the lock taken by sql lasts until the caller closes the returned
        // connection, and the caller owns that connection.
        c.setAutoCommit(false);
        c.createStatement().execute(sql);
        return c;
    }

    /** Leaves a screen the test started, as Android does when it is closed. */
    protected void fecha(Activity tela) {
        // Only screens started through inicia are closed; any other screen is ignored.
        for (ActivityController<?> c : telas)
            if (c.get() == tela)
                c.close();
    }

    protected MainActivity abreApp() {
        return inicia(MainActivity.class, null);
    }

    /** Starts a screen with the given intent; the test leaves it at its end. */
    protected <T extends Activity> T inicia(Class<T> tipo, Intent it) {
        // setup drives the screen through create, start and resume. The controller is kept so
        // fechaTelas can close the screen after the test.
        ActivityController<T> tela = Robolectric.buildActivity(tipo, it).setup();
        telas.add(tela);
        return tela.get();
    }

    protected void digitaLogin(MainActivity main, String usuario, String senha) {
        ((EditText) main.findViewById(R.id.editTextUser)).setText(usuario);
        ((EditText) main.findViewById(R.id.editTextPassw)).setText(senha);
        main.doLogin(null);
    }

    /** Logs the stub waiter in and waits for the grid's first load. */
    protected ListaMesasActivity entra() {
        // Needs the stub waiter carlos/1234 from backoffice.sql. abre fails unless the login
        // started ListaMesasActivity.
        MainActivity main = abreApp();
        digitaLogin(main, "carlos", "1234");
        ListaMesasActivity grade = abre(main, ListaMesasActivity.class);
        espera(() -> grade(grade).getAdapter() != null);
        return grade;
    }

    protected static GridView grade(ListaMesasActivity grade) {
        return grade.findViewById(R.id.gridViewMesa);
    }

    /** Waits for the grid to be loaded again after an action that reloads it. */
    protected static GridView recarrega(ListaMesasActivity grade, Runnable acao) {
        GridView grid = grade(grade);
        Object antes = grid.getAdapter();
        acao.run();
        // The check compares adapters by identity, so it relies on every load installing a new
        // adapter; an action that triggers no load times out after 15 s.
        espera(() -> grid.getAdapter() != antes);
        return grid;
    }

    /** Builds the screen that origem started last, as Android would. */
    protected <T extends Activity> T abre(Activity origem, Class<T> tipo) {
        Intent it = shadowOf(origem).getNextStartedActivity();
        // Clearing the started intents means a later abre on the same origin sees only newer ones.
        shadowOf(origem).clearNextStartedActivities();
        assertEquals(tipo.getName(), it.getComponent().getClassName());
        T tela = inicia(tipo, it);
        // The intent and the origin are kept so that volta can deliver the result to the right
        // screen with the original request.
        pedidos.put(tela, it);
        origens.put(tela, origem);
        return tela;
    }

    /** Hands the result of a finished screen back to the screen that opened it. */
    protected void volta(Activity tela) {
        // The screen must already have called finish.
        assertTrue(tela.isFinishing());
        shadowOf(origens.get(tela)).receiveResult(pedidos.get(tela), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
    }

    protected static void clica(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms and runs main-looper tasks on each pass, because background loads post
     * their results there. Fails after 15 s.
     */
    protected static void espera(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
