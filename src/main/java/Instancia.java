/*
 * Generates random battery test instances for four devices and writes each one to text files under
 * ./instancias. Each device gets a number of movements, which becomes a current and a target
 * battery level between 0 and 100 that differ by exactly that number. Each device also gets a
 * model name. All state lives in static fields. A generator fills movimientos, the battery levels
 * and modelos. categorizarInstancia then sets the two category letters and the statistics.
 * actualizarContadorInstancias bumps the counter for that letter pair, and the two writers take
 * their file version from that counter, so they must run after the update.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Instancia {

    // Variables Generales
    static String[] modelosPosibles = {"motorola_moto_g6", "samsung_SM_A305G", "Xiaomi_Mi_A2_Lite", "Xiaomi_Redmi_Note_7"};
    static int cant_moviles = 4;

    // Datos del problema
    static int[] nivel_bat_act = new int[cant_moviles];
    static int[] nivel_bat_obj = new int[cant_moviles];
    static int[] movimientos = new int[cant_moviles];
    static String[] modelos = new String[cant_moviles];

    /**
     * Set only to the string literals "B", "M" or "A", which the language interns, so the ==
     * comparisons elsewhere match; a value built at run time would match none of them.
     */
    static String categoriaMovimientos = "";
    static String categoriaDistribucion = "";

    /**
     * Copies of the last categorizarInstancia results, kept only so the meta file can print them.
     */
    static int cant_movimientos_final;
    static double coeficienteVariacionFinal;
    static double promedio_final;
    static double desviacion_final;

    /**
     * One counter per pair of movement letter and distribution letter; the current pair's counter
     * becomes the file's version number.
     */
    static int contador_MovB_DisB = 0;
    static int contador_MovB_DisM = 0;
    static int contador_MovB_DisA = 0;
    static int contador_MovM_DisB = 0;
    static int contador_MovM_DisM = 0;
    static int contador_MovM_DisA = 0;
    static int contador_MovA_DisB = 0;
    static int contador_MovA_DisM = 0;
    static int contador_MovA_DisA = 0;

    /**
     * Target number of instances per category pair, used by main, termine and archivoNecesario.
     */
    static int cant_instancias = 10;

    /**
     * Sets both category letters from movimientos and stores the total, mean, population standard
     * deviation and coefficient of variation in the *_final fields.
     */
    public static void categorizarInstancia() throws IOException {

        // Categorizar cantidad de movimientos
        int cant_movimientos = 0;
        // B   1-40%
        // M 41-70%
        // A 71-100%
        for (int m = 0; m < cant_moviles; m++)
            cant_movimientos += movimientos[m];

        // Each range is a per-device percentage times the device count, so with four devices B is
        // 4..160, M 161..280 and A 281..400; a total outside these leaves categoriaMovimientos
        // unchanged.
        int limite_bajo_inf = (1)*cant_moviles;
        int limite_bajo_sup = (40)*cant_moviles;
        int limite_medio_sup = (70)*cant_moviles;
        int limite_alto_sup = (100)*cant_moviles;

        if ((cant_movimientos >= limite_bajo_inf) && (cant_movimientos <= limite_bajo_sup))
            categoriaMovimientos = "B";
        else if ((cant_movimientos > limite_bajo_sup) && (cant_movimientos <= limite_medio_sup))
            categoriaMovimientos = "M";
        else if ((cant_movimientos > limite_medio_sup) && (cant_movimientos <= limite_alto_sup))
            categoriaMovimientos = "A";
        cant_movimientos_final = cant_movimientos;

        // Categorizar distribución
        double promedio = 0;
        // Both generators give every device at least one movement, so the total is at least
        // cant_moviles and the mean is never zero here.
        promedio = (double) cant_movimientos / cant_moviles;
        promedio_final = promedio;
        double desviacion = 0.0;
        for (int m = 0; m < cant_moviles; m++)
            desviacion += Math.pow((movimientos[m] - promedio), 2);
        // Divides by n, not n-1, giving the population deviation. For example, [42,42,42,41] has
        // mean 41.75, squared deviations summing to 0.75, deviation about 0.433 and a coefficient
        // of about 1.04%, which falls in B.
        desviacion = Math.sqrt(desviacion / cant_moviles);
        desviacion_final = desviacion;
        // Cálculo de Coeficiente de Variación: Desviación Estándar / Promedio * 100
        double coeficienteVariacion = (desviacion / promedio) * 100;
        // B 0-10%
        // M 10-50%
        // A 50-100%

        int limite_bajo_inf_D = 0;
        int limite_bajo_sup_D = 10;
        int limite_medio_sup_D = 50;
        int limite_alto_sup_D = 100;

        // A coefficient above 100 matches no branch, so the previous letter stays in
        // categoriaDistribucion.
        if ((coeficienteVariacion >= limite_bajo_inf_D) && (coeficienteVariacion <= limite_bajo_sup_D))
            categoriaDistribucion = "B";
        else if ((coeficienteVariacion > limite_bajo_sup_D) && (coeficienteVariacion <= limite_medio_sup_D))
            categoriaDistribucion = "M";
        else if ((coeficienteVariacion > limite_medio_sup_D) && (coeficienteVariacion <= limite_alto_sup_D))
            categoriaDistribucion = "A";
        coeficienteVariacionFinal = coeficienteVariacion;

    } // fin categorizarInstancia

    /**
     * Picks levels for device m so that the difference is movimientos[m], with both levels kept
     * inside 0..100 and charge or discharge chosen with equal odds.
     */
    public static void generarNivelesBateria(int m) throws IOException {

        int nivel_act_m = -1;
        int nivel_obj_m = -1;
        int movimientos_m = movimientos[m];

        // Exactly 100 movements allow only the full swing, 0 to 100 or 100 to 0.
        if (movimientos_m == 100){
            // Sorteo para ver si aumenta o descarga
            double probabilidad = Math.random();
            if (probabilidad < 0.5) {
                // aumenta
                nivel_act_m = 0;
                nivel_obj_m = 100;
            }
            else {
                nivel_act_m = 100;
                nivel_obj_m = 0;
            }
        }
        else if (movimientos_m < 100) {

            // Rango de nivel actual (inferior)
            // [ LIMITE_NIVEL_ACTUAL_INF,  (100-movimientos)  ]

            int limite_inf = 100 - movimientos_m;

            // Rango de nivel actual (superior)
            // [  movimientos, LIMITE_NIVEL_ACTUAL_SUP   ]

            int limite_sup = movimientos_m;

            // Sorteo para ver si aumenta o descarga

            double probabilidad = Math.random();
            // Both branches use a window of 100 - movements + 1 possible starting levels. For 30
            // movements, charging starts at 0..70 and ends at 30..100, while discharging starts at
            // 30..100 and ends at 0..70.
            int ventana;
            if (probabilidad < 0.5) {
                // aumenta

                // Genero el nivel actual poniendo un límite superior dado por (100-movimientos)
                ventana = limite_inf + 1;
                // Math.random() is in [0,1), so the cast yields 0..ventana-1 and the target never
                // exceeds 100.
                nivel_act_m = (int) (Math.random() * ventana) + 0;
                nivel_obj_m = nivel_act_m + movimientos[m];
            } else {
                // descarga

                // Genero el nivel actual poniendo un límite inferior dado por movimientos
                ventana = 100 - limite_sup + 1;
                // Offsetting by the movement count keeps the target level at 0 or above.
                nivel_act_m = (int) (Math.random() * ventana) + limite_sup;
                nivel_obj_m = nivel_act_m - movimientos[m];
            }
        }

        nivel_bat_obj[m] = nivel_obj_m;
        nivel_bat_act[m] = nivel_act_m;

    } // fin generarNivelesBateria

    /**
     * Assigns models round-robin, wrapping the index back to 0 once it reaches the end of
     * modelosPosibles.
     */
    public static void generarModelos() throws IOException {

        // Genero los modelos de manera cíclica
        int i = 0;
        for (int m = 0; m < cant_moviles; m++) {

            if (i == modelosPosibles.length)
                i = 0;

            modelos[m] = modelosPosibles[i];

            i++;

        } // fin for

    } // fin generarModelos

      /**
       * Returns the counter of the current category pair, or 0 if either letter matches none of
       * the branches; callers use it as the file suffix.
       */
      public static int version() throws IOException {

        int version = 0;

        if (categoriaMovimientos == "B") {
            if (categoriaDistribucion == "B")
                version = contador_MovB_DisB;
            else if (categoriaDistribucion == "M")
                version = contador_MovB_DisM;
            else if (categoriaDistribucion == "A")
                version = contador_MovB_DisA;
        }
        else if (categoriaMovimientos == "M"){
            if (categoriaDistribucion == "B")
                version = contador_MovM_DisB;
            else if (categoriaDistribucion == "M")
                version = contador_MovM_DisM;
            else if (categoriaDistribucion == "A")
                version = contador_MovM_DisA;
        }
        else if (categoriaMovimientos == "A"){
            if (categoriaDistribucion == "B")
                version = contador_MovA_DisB;
            else if (categoriaDistribucion == "M")
                version = contador_MovA_DisM;
            else if (categoriaDistribucion == "A")
                version = contador_MovA_DisA;
        }
        return version;

    } // fin version

    /**
     * Writes one line per device as index, model, current level and target level, with no newline
     * after the last line. The file name, such as M4_CMB_CDM_V3, comes from the device count, both
     * letters and the version.
     */
    public static void generarArchivoInstancia() throws IOException {

        int version = version();

        // Nombre de la instancia
        String nombreArchivo  = "M"+cant_moviles+"_C"+"M"+categoriaMovimientos+"_C"+"D"+categoriaDistribucion+"_V"+version;

        // Archivo Instancia
        File file = new File("./instancias/"+nombreArchivo+".txt");
        // The parent is ./instancias, which is created if absent; FileWriter replaces any existing
        // file with the same name.
        file.getParentFile().mkdirs();

        // Escritura de la instancia
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        for (int m = 0; m < cant_moviles; m++) {

            int contador = m + 1;
            String linea = contador + " " + modelos[m] + " " + nivel_bat_act[m] + " " + nivel_bat_obj[m];

            if (m < (cant_moviles - 1))
                linea += "\n";

            writer.write(linea);
        }

        writer.close();

    } // fin generarArchivoInstancia

    /**
     * Same device lines as the plain file, followed by each device's movement count, both
     * categories with the values that produced them, and the deviation and mean.
     */
    public static void generarMetaArchivoInstancia() throws IOException {

        int version = version();

        // Nombre de la instancia
        String nombreArchivo  = "M"+cant_moviles+"_C"+"M"+categoriaMovimientos+"_C"+"D"+categoriaDistribucion+"_V"+version+"_Meta";

        // Archivo Instancia
        File file = new File("./instancias/"+nombreArchivo+".txt");
        file.getParentFile().mkdirs();

        // Escritura de la instancia
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        for (int m = 0; m < cant_moviles; m++) {

            int contador = m + 1;
            String linea = contador + " " + modelos[m] + " " + nivel_bat_act[m] + " " + nivel_bat_obj[m];

            if (m < (cant_moviles - 1))
                linea += "\n";

            writer.write(linea);
        }

        // The first newline ends the last device line, which the loop leaves unterminated.
        String linea = "\n\nMovimientos\n";
        writer.write(linea);

        for (int m = 0; m < cant_moviles; m++) {

            int contador = m + 1;
            linea = contador + " " + movimientos[m];

            if (m < (cant_moviles - 1))
                linea += "\n";

            writer.write(linea);
        }

        linea = "\n\n";
        writer.write(linea);

        linea = "Categoría Movimientos ";
        linea += "\n\n";
        linea += categoriaMovimientos + " " + cant_movimientos_final + " (Suma Total de Movimientos)" + "\n" + "\n";

        linea += "Categoría Distribución " + "\n" + "\n";
        linea += categoriaDistribucion + " " + coeficienteVariacionFinal + " %" + " (Coeficiente de Variación)" + "\n" + "\n";

        writer.write(linea);

        linea = "Cálculo de Coeficiente de Variación: Desviación Standard / Promedio * 100\n";
        linea += "Desviación Standard: " + desviacion_final + "\n";
        linea += "Promedio: " + promedio_final + "\n";

        writer.write(linea);
        writer.close();

    } // fin generarMetaArchivoInstancia

    /**
     * Draws 1..100 movements per device independently; unlike generarInstanciaAzarCDB it does not
     * aim at any category.
     */
    public static void generarInstanciaAzar() throws IOException {

        // Genero aleatoriamente los movimientos/recargas
        for (int m = 0; m < cant_moviles; m++){

            // Generar un movimiento aleatorio
            int movimiento = (int) (Math.random() * 100) + 1;
            movimientos[m] = movimiento;

        } // fin for

        // Genero los niveles de batería dados los movimientos y decido (al azar) si es aumento o decrecimiento
        for (int m = 0; m < cant_moviles; m++)
            generarNivelesBateria(m);

        // Genero los modelos cada móvil de manera cíclica
        generarModelos();

        // Categorizo la instancia por volumen de movimientos (Baja, Media, Alta)
        // y por variabilidad de los movimientos (Baja, Media, Alta)
        categorizarInstancia();

    } // fin generarInstanciaAzar

    /**
     * Must run before the file writers, since version() reads the counter incremented here; the
     * first file in each category pair therefore gets version 1.
     */
    public static void actualizarContadorInstancias() throws IOException {

        if (categoriaMovimientos == "B"){
            if (categoriaDistribucion == "B")
                contador_MovB_DisB += 1;
            else if (categoriaDistribucion == "M")
                contador_MovB_DisM += 1;
            else if (categoriaDistribucion == "A")
                contador_MovB_DisA += 1;
        }
        else if (categoriaMovimientos == "M"){
            if (categoriaDistribucion == "B")
                contador_MovM_DisB += 1;
            else if (categoriaDistribucion == "M")
                contador_MovM_DisM += 1;
            else if (categoriaDistribucion == "A")
                contador_MovM_DisA += 1;
        }
        else if (categoriaMovimientos == "A"){
            if (categoriaDistribucion == "B")
                contador_MovA_DisB += 1;
            else if (categoriaDistribucion == "M")
                contador_MovA_DisM += 1;
            else if (categoriaDistribucion == "A")
                contador_MovA_DisA += 1;
        }

    } // fin actualizarContadorInstancias

    /**
     * Returns 1 only when all nine counters have reached cant_instancias, otherwise 0, and prints
     * the counters as three rows by movement letter.
     */
    public static int termine() throws IOException {

        int termine = 1;
        if ((contador_MovB_DisB < cant_instancias) || (contador_MovB_DisM < cant_instancias) || (contador_MovB_DisA < cant_instancias)
                || (contador_MovM_DisB < cant_instancias) || (contador_MovM_DisM < cant_instancias) || (contador_MovM_DisA < cant_instancias)
                || (contador_MovA_DisB < cant_instancias) || (contador_MovA_DisM < cant_instancias) || (contador_MovA_DisA < cant_instancias) )
            termine = 0;
        System.out.println("MB" + contador_MovB_DisB + " " + contador_MovB_DisM + " "+ contador_MovB_DisA+"\n" );
        System.out.println("MM" + contador_MovM_DisB + " " + contador_MovM_DisM + " "+ contador_MovM_DisA+"\n" );
        System.out.println("MA" + contador_MovA_DisB + " " + contador_MovA_DisM + " "+ contador_MovA_DisA+"\n" );
        return termine;

    } // fin termine

    /**
     * Returns 1 when the current pair's counter is at most cant_instancias, so it still returns 1
     * once the counter equals it.
     */
    public static int archivoNecesario() throws IOException{

        int necesario = 0;
        if (categoriaMovimientos == "B") {
            if (categoriaDistribucion == "B") {
                if (contador_MovB_DisB <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "M") {
                if (contador_MovB_DisM <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "A") {
                if (contador_MovB_DisA <= cant_instancias)
                    necesario = 1;
            }
        }
        else if (categoriaMovimientos == "M") {
            if (categoriaDistribucion == "B") {
                if (contador_MovM_DisB <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "M") {
                if (contador_MovM_DisM <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "A") {
                if (contador_MovM_DisA <= cant_instancias)
                    necesario = 1;
            }
        }
        else if (categoriaMovimientos == "A") {
            if (categoriaDistribucion == "B") {
                if (contador_MovA_DisB <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "M") {
                if (contador_MovA_DisM <= cant_instancias)
                    necesario = 1;
            } else if (categoriaDistribucion == "A") {
                if (contador_MovA_DisA <= cant_instancias)
                    necesario = 1;
            }
        }
        return necesario;

    } // fin archivoNecesario

    /**
     * The parameter hides the static field of the same name; the field is set afterwards by
     * categorizarInstancia. The drawn total lies inside the requested range, so the field ends up
     * equal to the argument.
     */
    public static void generarInstanciaAzarCDB(String categoriaMovimientos) throws IOException {

        // Generar las recargas y movimientos dependiendo si se genera una instancia B M A
        // según cantidad de movimientos
        int limiteInferior = -1;
        int limiteSuperior = -1;

        // The bounds are the same per-device percentages as in categorizarInstancia, so "M" gives
        // totals from 164 to 280.
        if (categoriaMovimientos == "B"){
            // Generar instancia de baja cantidad
            limiteInferior = (1)*cant_moviles;
            limiteSuperior = (40)*cant_moviles;
        }
        else if (categoriaMovimientos == "M"){
            // Generar instancia de media cantidad
            limiteInferior = (41)*cant_moviles;
            limiteSuperior = (70)*cant_moviles;
        }
        else if (categoriaMovimientos == "A") {
            // Generar instancia de alta cantidad
            limiteInferior = (71)*cant_moviles;
            limiteSuperior = (100)*cant_moviles;
        }

        int ventana = limiteSuperior - limiteInferior + 1;
        // Picks a total uniformly from limiteInferior to limiteSuperior inclusive; the array must
        // be zeroed next because the spread adds to it.
        int movimientosTotales = (int) (Math.random() * ventana) + limiteInferior;
        for (int m = 0; m < cant_moviles; m++)
            movimientos[m] = 0;

        // Reparto los movimientos totales entre los móviles de manera cíclica
        int movimientosNoAsignados = movimientosTotales;
        int movil = 0;
        // Hands out one movement at a time round-robin, so counts differ by at most one between
        // devices; 167 becomes 42, 42, 42, 41. A total of at most 400 keeps each device at 100 or
        // fewer.
        while (movimientosNoAsignados > 0){
            if (movil == cant_moviles)
                movil = 0;

            movimientos[movil] += 1;
            movimientosNoAsignados--;
            movil++;
        }

        // Genero los niveles de batería dados los movimientos y decido (al azar) si es aumento o decrecimiento
        for (int m = 0; m < cant_moviles; m++)
            generarNivelesBateria(m);

        // Genero los modelos cada móvil de manera cíclica
        generarModelos();

        // Categorizo la instancia por volumen de movimientos (Baja, Media, Alta)
        // y por variabilidad de los movimientos (Baja, Media, Alta)
        categorizarInstancia();

    } // fin generarInstanciaAzarCDB

    /**
     * Each loop runs for one movement letter until its low-distribution counter reaches
     * cant_instancias. Instances landing in other distribution letters are still counted and
     * written along the way.
     */
    public static void main(String[] args) throws IOException {

        while (contador_MovB_DisB < cant_instancias) {

            generarInstanciaAzarCDB("B");

            actualizarContadorInstancias();
            // Genero el archivo de instancia y el archivo de meta-instancia
            generarArchivoInstancia();
            // The meta file shares the data file's name plus _Meta and is written from the same
            // state.
            generarMetaArchivoInstancia();

        }

        // Counters from the B loop remain, but only the M letter's counters change in this loop.
        while (contador_MovM_DisB < cant_instancias) {

            generarInstanciaAzarCDB("M");

            actualizarContadorInstancias();
            generarArchivoInstancia();
            generarMetaArchivoInstancia();
        }

        // Last loop, for totals of 284..400; main ends when its low-distribution counter reaches
        // the target.
        while (contador_MovA_DisB < cant_instancias) {

            generarInstanciaAzarCDB("A");

            actualizarContadorInstancias();
            generarArchivoInstancia();
            generarMetaArchivoInstancia();

        }

    } // fin main
}
