/*
 * Tests for Instancia, which keeps all its state in static fields: random instance generation, how
 * an instance is categorized by movement sum and coefficient of variation, battery levels, the
 * instance and meta files written under the instancias folder, and the per-category counters that
 * decide versions and when generation ends. Every test reads and writes that shared static state
 * directly, so the @Before method resets the counters and both categories before each test.
 * Helpers copy movements in, check battery levels and read the generated files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

// Corre con target/ como directorio de trabajo (ver pom.xml), así ./instancias queda en target/instancias
public class InstanciaTest {

    /**
     * Relative path, so it resolves against the working directory, where Instancia writes its
     * files.
     */
    static final Path carpeta = Paths.get("instancias");
    /**
     * The same three letters name the movement and the distribution categories, in the file names
     * and in the counter field names.
     */
    static final String[] categorias = {"B", "M", "A"};

    /**
     * Counters start at zero and categories empty in every test; otherwise counts left by an
     * earlier test would shift the version numbers asserted below.
     */
    @Before
    public void reiniciar() throws Exception {
        contadores(0);
        Instancia.categoriaMovimientos = "";
        Instancia.categoriaDistribucion = "";
    } // fin reiniciar

    // Pone los nueve contadores en el mismo valor
    static void contadores(int valor) throws Exception {
        // setInt(null, ...) only works because these counters are static int fields reachable from
        // this package.
        for (Field f : Instancia.class.getDeclaredFields())
            if (f.getName().startsWith("contador_"))
                f.setInt(null, valor);
    } // fin contadores

    /**
     * Only the first cant_moviles values are copied, so callers must pass at least that many;
     * every test passes four, matching the four phones.
     */
    static void categorizar(int... movimientos) throws Exception {
        System.arraycopy(movimientos, 0, Instancia.movimientos, 0, Instancia.cant_moviles);
        Instancia.categorizarInstancia();
    } // fin categorizar

    // Niveles en 0..100 que difieren en los movimientos
    static void comprobarNiveles(int movimientos, int act, int obj) {
        // The failure message shows both levels.
        assertTrue(act + " " + obj, act >= 0 && act <= 100 && obj >= 0 && obj <= 100);
        // Charging or discharging are both accepted: only the absolute gap must equal the movement
        // count.
        assertEquals(movimientos, Math.abs(obj - act));
    } // fin comprobarNiveles

    static List<String> leer(String nombre) throws Exception {
        // ISO-8859-1 maps every byte to a character, so reading never fails on malformed input.
        return Files.readAllLines(carpeta.resolve(nombre), StandardCharsets.ISO_8859_1);
    } // fin leer

    @Test
    public void mainEscribeLasTresSeriesDeDistribucionB() throws Exception {
        // Files are deleted before the folder because Files.deleteIfExists fails on a non-empty
        // directory; this forces main to recreate everything.
        File[] viejos = carpeta.toFile().listFiles();
        if (viejos != null)
            for (File f : viejos)
                f.delete();
        Files.deleteIfExists(carpeta);

        Instancia.main(new String[0]);

        // Ten versions for each movement category, all with distribution B.
        for (String mov : categorias)
            for (int v = 1; v <= 10; v++) {
                assertTrue(Files.exists(carpeta.resolve("M4_CM" + mov + "_CDB_V" + v + ".txt")));
                assertTrue(Files.exists(carpeta.resolve("M4_CM" + mov + "_CDB_V" + v + "_Meta.txt")));
            }
        // Only instance files are listed; each is paired with its meta file by name.
        for (File f : carpeta.toFile().listFiles((d, n) -> !n.endsWith("_Meta.txt"))) {
            List<String> lineas = leer(f.getName());
            List<String> meta = leer(f.getName().replace(".txt", "_Meta.txt"));
            assertEquals(4, lineas.size());
            // The meta file begins with the same four instance lines.
            assertEquals(lineas, meta.subList(0, 4));
            for (int m = 0; m < 4; m++) {
                String[] campos = lineas.get(m).split(" ");
                // Each line is "index model current target", with a 1-based index.
                assertEquals((m + 1) + " " + Instancia.modelosPosibles[m], campos[0] + " " + campos[1]);
                int movimientos = Integer.parseInt(meta.get(6 + m).split(" ")[1]);
                comprobarNiveles(movimientos, Integer.parseInt(campos[2]), Integer.parseInt(campos[3]));
            }
        }
    } // fin mainEscribeLasTresSeriesDeDistribucionB

    @Test
    public void generarInstanciaAzarCDBRepartePorIgualEnElRangoDeLaCategoria() throws Exception {
        // Sum bounds per category; for example, a sum of 166 is M.
        int[][] rangos = {{4, 160}, {164, 280}, {284, 400}};
        for (int c = 0; c < 3; c++)
            for (int n = 0; n < 200; n++) {
                Instancia.generarInstanciaAzarCDB(categorias[c]);
                int suma = Instancia.cant_movimientos_final;
                assertTrue(suma + "", suma >= rangos[c][0] && suma <= rangos[c][1]);
                assertEquals(categorias[c], Instancia.categoriaMovimientos);
                for (int m = 0; m < 4; m++) {
                    // Even split with the remainder going to the first phones: 166 gives 166/4 =
                    // 41, remainder 2, so 42, 42, 41, 41.
                    assertEquals(suma / 4 + (m < suma % 4 ? 1 : 0), Instancia.movimientos[m]);
                    comprobarNiveles(Instancia.movimientos[m], Instancia.nivel_bat_act[m], Instancia.nivel_bat_obj[m]);
                }
            }
    } // fin generarInstanciaAzarCDBRepartePorIgualEnElRangoDeLaCategoria

    @Test
    public void generarInstanciaAzarSorteaCadaMovilEntre1y100() throws Exception {
        // Repeated because the draw is random.
        for (int n = 0; n < 200; n++) {
            Instancia.generarInstanciaAzar();
            int suma = 0;
            for (int m = 0; m < 4; m++) {
                int movimientos = Instancia.movimientos[m];
                assertTrue(movimientos >= 1 && movimientos <= 100);
                comprobarNiveles(movimientos, Instancia.nivel_bat_act[m], Instancia.nivel_bat_obj[m]);
                suma += movimientos;
            }
            assertEquals(suma, Instancia.cant_movimientos_final);
            assertArrayEquals(Instancia.modelosPosibles, Instancia.modelos);
        }
    } // fin generarInstanciaAzarSorteaCadaMovilEntre1y100

    @Test
    public void categorizarInstanciaFijaCategoriasYValoresFinales() throws Exception {
        // Sum 161 is just above the B band. Mean 40.25, population variance (0.5625 + 3 × 0.0625)
        // / 4 = 0.1875, deviation 0.4330, so CV = 0.4330 / 40.25 × 100 ≈ 1.0758 %, which gives
        // distribution B.
        categorizar(41, 40, 40, 40);
        assertEquals("M", Instancia.categoriaMovimientos);
        assertEquals("B", Instancia.categoriaDistribucion);
        assertEquals(161, Instancia.cant_movimientos_final);
        assertEquals(40.25, Instancia.promedio_final, 1e-9);
        assertEquals(Math.sqrt(0.1875), Instancia.desviacion_final, 1e-9);
        assertEquals(1.0758, Instancia.coeficienteVariacionFinal, 1e-4);
    } // fin categorizarInstanciaFijaCategoriasYValoresFinales

    @Test
    public void categoriasEnLosBordesDeCadaBanda() throws Exception {
        // Band edges: sum 160 is B, 280 is M, 281 is A.
        int[][] casos = {{40, 40, 40, 40}, {70, 70, 70, 70}, {71, 70, 70, 70}};
        String[] esperadas = {"B", "M", "A"};
        for (int c = 0; c < 3; c++) {
            categorizar(casos[c]);
            assertEquals(esperadas[c], Instancia.categoriaMovimientos);
        }
        // Mean 1.25, deviation 0.433, CV 34.64 %, which is M.
        categorizar(2, 1, 1, 1);
        assertEquals("M", Instancia.categoriaDistribucion);
        assertEquals(34.64, Instancia.coeficienteVariacionFinal, 0.01);
        // Mean 75.25, variance 1837.69, deviation 42.87, CV 56.97 %, which is A.
        categorizar(100, 100, 100, 1);
        assertEquals("A", Instancia.categoriaDistribucion);
        assertEquals(56.97, Instancia.coeficienteVariacionFinal, 0.01);
    } // fin categoriasEnLosBordesDeCadaBanda

    @Test
    public void sumaCeroDejaLasCategoriasPrevias() throws Exception {
        // With a sum of zero the mean is zero; the test pins that the categories set beforehand
        // stay untouched.
        Instancia.categoriaMovimientos = "A";
        Instancia.categoriaDistribucion = "M";
        categorizar(0, 0, 0, 0);
        assertEquals("A", Instancia.categoriaMovimientos);
        assertEquals("M", Instancia.categoriaDistribucion);
        assertEquals(0, Instancia.cant_movimientos_final);
    } // fin sumaCeroDejaLasCategoriasPrevias

    @Test
    public void generarNivelesBateriaYModelos() throws Exception {
        // 0 and 100 are the edges; 100 forces the levels to be 0 and 100.
        for (int movimientos : new int[] {30, 100, 0})
            for (int n = 0; n < 100; n++) {
                Instancia.movimientos[2] = movimientos;
                Instancia.generarNivelesBateria(2);
                comprobarNiveles(movimientos, Instancia.nivel_bat_act[2], Instancia.nivel_bat_obj[2]);
            }
        // 101 cannot fit inside 0..100, and the method marks both levels with -1.
        Instancia.movimientos[2] = 101;
        Instancia.generarNivelesBateria(2);
        assertEquals(-1, Instancia.nivel_bat_act[2]);
        assertEquals(-1, Instancia.nivel_bat_obj[2]);
        Instancia.generarModelos();
        assertArrayEquals(Instancia.modelosPosibles, Instancia.modelos);
    } // fin generarNivelesBateriaYModelos

    @Test
    public void generarArchivosDeLaInstanciaActual() throws Exception {
        // Sum 281 gives category A with distribution B; the levels below are chosen by hand so
        // each gap equals its phone's movements (|0-71| = 71, |100-30| = 70, and so on).
        categorizar(71, 70, 70, 70);
        Instancia.generarModelos();
        Instancia.nivel_bat_act = new int[] {0, 100, 10, 80};
        Instancia.nivel_bat_obj = new int[] {71, 30, 80, 10};
        // The A/B counter supplies the version, hence the V3 in the file names.
        Instancia.contador_MovA_DisB = 3;

        Instancia.generarArchivoInstancia();
        Instancia.generarMetaArchivoInstancia();

        // Name pattern: M4_CM<movement>_CD<distribution>_V<version>.
        List<String> lineas = leer("M4_CMA_CDB_V3.txt");
        assertEquals(List.of("1 motorola_moto_g6 0 71", "2 samsung_SM_A305G 100 30",
                "3 Xiaomi_Mi_A2_Lite 10 80", "4 Xiaomi_Redmi_Note_7 80 10"), lineas);
        List<String> meta = leer("M4_CMA_CDB_V3_Meta.txt");
        assertEquals(lineas, meta.subList(0, 4));
        assertEquals(List.of("Movimientos", "1 71", "2 70", "3 70", "4 70"), meta.subList(5, 10));
        assertEquals("A 281 (Suma Total de Movimientos)", meta.get(13));
        assertTrue(meta.get(17).startsWith("B " + Instancia.coeficienteVariacionFinal + " % ("));
        assertEquals("Promedio: 70.25", meta.get(21));
    } // fin generarArchivosDeLaInstanciaActual

    @Test
    public void contadorVersionYArchivoNecesarioDeCadaPar() throws Exception {
        for (String mov : categorias)
            for (String dis : categorias) {
                // Each pair has its own field, named contador_Mov<movement>_Dis<distribution>.
                Field contador = Instancia.class.getDeclaredField("contador_Mov" + mov + "_Dis" + dis);
                Instancia.categoriaMovimientos = mov;
                Instancia.categoriaDistribucion = dis;
                // Starting from the reset value 0, one update raises the current pair's counter to
                // 1, and version() reports that counter.
                Instancia.actualizarContadorInstancias();
                assertEquals(1, contador.getInt(null));
                assertEquals(1, Instancia.version());
                // A file is still needed when the counter equals cant_instancias, and no longer
                // once it goes past it.
                contador.setInt(null, Instancia.cant_instancias);
                assertEquals(1, Instancia.archivoNecesario());
                contador.setInt(null, Instancia.cant_instancias + 1);
                assertEquals(0, Instancia.archivoNecesario());
                contador.setInt(null, 0);
            }
    } // fin contadorVersionYArchivoNecesarioDeCadaPar

    @Test
    public void termineSoloCuandoLosNueveLlegan() throws Exception {
        // termine returns 1 only when all nine counters reach cant_instancias; each counter is
        // lowered by one in turn to show that any single one short gives 0.
        contadores(Instancia.cant_instancias);
        assertEquals(1, Instancia.termine());
        for (Field f : Instancia.class.getDeclaredFields())
            if (f.getName().startsWith("contador_")) {
                f.setInt(null, Instancia.cant_instancias - 1);
                assertEquals(f.getName(), 0, Instancia.termine());
                f.setInt(null, Instancia.cant_instancias);
            }
    } // fin termineSoloCuandoLosNueveLlegan
}
