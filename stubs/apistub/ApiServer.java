/*
 * Replacement for the company's REST API, which can't be had here: a small HTTP server on this
 * machine that answers the calls RestClient makes. Its state lives in memory, loaded at start from
 * stubs/datos.json; writes change what later reads return. Started by `mvn -q compile exec:java`
 * (port: -Dstub.port) and in-process by the tests. See README.md, "Stand-ins".
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    public static final String BASE = "/APITransportes/api/";

    private final HttpServer server;
    private final JsonObject datos;
    /** Token issued at login -> the user it belongs to. */
    private final Map<String, JsonObject> sesiones = new HashMap<>();
    /** idEntrega -> file name -> bytes of the uploaded images. */
    private final Map<String, Map<String, byte[]>> imagenes = new HashMap<>();
    private final Gson gson = new Gson();

    public static void main(String[] args) throws IOException {
        int puerto = Integer.parseInt(System.getProperty("stub.port", "8089"));
        start(puerto, Paths.get(System.getProperty("stub.datos", "stubs/datos.json")));
        System.out.println("API de pruebas en http://127.0.0.1:" + puerto + BASE);
    }

    public static ApiServer start(int puerto, Path ficheroDatos) throws IOException {
        return new ApiServer(puerto, ficheroDatos);
    }

    private ApiServer(int puerto, Path ficheroDatos) throws IOException {
        datos = JsonParser.parseString(Files.readString(ficheroDatos)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext(BASE, this::atender);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The state as it stands, in the shape of stubs/datos.json. */
    public JsonObject getDatos() {
        return datos;
    }

    /** The images uploaded for a delivery, by file name. */
    public Map<String, byte[]> getImagenes(String idEntrega) {
        return imagenes.getOrDefault(idEntrega, new LinkedHashMap<>());
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getRawPath().substring(BASE.length());
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String token = ex.getRequestHeaders().getFirst("Authorization");
        Object respuesta;
        synchronized (this) {
            try {
                respuesta = responder(ex.getRequestMethod(), ruta.split("/"), cuerpo, token,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            } catch (RuntimeException e) {
                respuesta = resultado(1002, "Petición no válida: " + e);
            }
        }
        byte[] salida = (respuesta instanceof String ? (String) respuesta : gson.toJson(respuesta))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, salida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(salida);
        }
    }

    private Object responder(String metodo, String[] ruta, byte[] cuerpo, String token, String tipo) {
        JsonObject peticion = cuerpo.length > 0 && !tipo.startsWith("multipart")
                ? JsonParser.parseString(new String(cuerpo, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        if (ruta[0].equals("users")) {
            return usuarios(ruta[1], peticion, token);
        }
        JsonObject usuario = sesiones.get(token);
        if (metodo.equals("GET")) {
            // Without a valid token every list reads as empty.
            return consultar(ruta, usuario == null ? new JsonObject() : datos);
        }
        if (usuario == null) {
            return resultado(1001, "Sesión no válida");
        }
        String sapId = texto(usuario, "sapId");
        switch (ruta[0] + "/" + ruta[1]) {
            case "transporte/accept":
            case "transporte/update":
            case "transporte/mark":
                return transporte(ruta[1], peticion, sapId);
            case "disponibilidad/create":
            case "disponibilidad/update":
            case "disponibilidad/delete":
                return disponibilidad(ruta[1], peticion);
            case "entrega/update":
            case "incidencia/update":
                return entrega(ruta[0], peticion);
            case "incidencia/upload":
                return subirImagen(ruta[3], cuerpo, tipo);
            default:
                return resultado(1002, "Operación desconocida");
        }
    }

    private Object usuarios(String operacion, JsonObject peticion, String token) {
        switch (operacion) {
            case "login": {
                JsonObject respuesta = new JsonObject();
                respuesta.addProperty("token", "");
                for (JsonObject u : lista(datos, "usuarios")) {
                    if (texto(u, "name").equals(texto(peticion, "name")) && texto(u, "password").equals(texto(peticion, "password"))) {
                        String nuevo = UUID.randomUUID().toString();
                        sesiones.put(nuevo, u);
                        respuesta.addProperty("token", nuevo);
                        respuesta.addProperty("sapId", texto(u, "sapId"));
                        respuesta.addProperty("logonId", texto(u, "logonId"));
                    }
                }
                return respuesta;
            }
            case "authorization":
                return sesiones.containsKey(token) ? "0" : "1";
            case "setgoogleid":
                // The app sends the logon id it stored, or the user name typed when it has none.
                for (JsonObject u : lista(datos, "usuarios")) {
                    String id = texto(peticion, "logonId");
                    if (id.equals(texto(u, "logonId")) || id.equals(texto(u, "name"))) {
                        u.addProperty("googleId", texto(peticion, "googleId"));
                        return resultado(0, "Dispositivo registrado");
                    }
                }
                return resultado(1002, "Usuario desconocido");
            default:
                return resultado(1002, "Operación desconocida");
        }
    }

    private Object consultar(String[] ruta, JsonObject fuente) {
        switch (ruta[0]) {
            case "transporte": {
                JsonArray transportes = new JsonArray();
                for (JsonObject t : lista(fuente, "transportes")) {
                    if (texto(t, "idTransportista").equals(ruta[2])) transportes.add(t);
                }
                return coleccion("transportes", transportes);
            }
            case "matricula": {
                JsonArray matriculas = new JsonArray();
                JsonObject porTipo = fuente.has("matriculas") ? fuente.getAsJsonObject("matriculas").getAsJsonObject(ruta[1]) : new JsonObject();
                if (porTipo.has(ruta[3])) {
                    for (JsonElement m : porTipo.getAsJsonArray(ruta[3])) {
                        JsonObject matricula = new JsonObject();
                        matricula.add("matricula", m);
                        matriculas.add(matricula);
                    }
                }
                return matriculas;
            }
            case "mercado":
                return fuente.has("mercados") ? fuente.get("mercados") : new JsonArray();
            case "fabrica":
                return fuente.has("fabricas") ? fuente.get("fabricas") : new JsonArray();
            case "disponibilidad": {
                List<JsonObject> propias = new ArrayList<>();
                for (JsonObject d : lista(fuente, "disponibilidades")) {
                    if (texto(d, "idTransportista").equals(ruta[2])) propias.add(d);
                }
                propias.sort((a, b) -> (texto(a, "fecha") + texto(a, "hora")).compareTo(texto(b, "fecha") + texto(b, "hora")));
                JsonArray disponibilidades = new JsonArray();
                for (JsonObject d : propias) {
                    JsonObject salida = d.deepCopy();
                    salida.addProperty("fecha", LocalDate.parse(texto(d, "fecha")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    // The app sends the hour as PThhHmmMssS and reads it back as hh:mm.
                    Duration hora = Duration.parse(texto(d, "hora"));
                    salida.addProperty("hora", String.format("%02d:%02d", hora.toHours(), hora.toMinutesPart()));
                    disponibilidades.add(salida);
                }
                return coleccion("disponibilidades", disponibilidades);
            }
            case "descarga": {
                if (ruta[1].equals("all")) {
                    JsonArray descargas = new JsonArray();
                    for (JsonObject d : lista(fuente, "descargas")) {
                        if (texto(d, "idTransportista").equals(ruta[2])) descargas.add(descarga(d));
                    }
                    return coleccion("descargas", descargas);
                }
                // descarga/finalizada/transportista={id}&transporte={viaje}&finalizado=true
                Map<String, String> parametros = new HashMap<>();
                for (String p : ruta[2].split("&")) {
                    String[] par = p.split("=", 2);
                    parametros.put(par[0], par.length > 1 ? par[1] : "");
                }
                for (JsonObject d : lista(fuente, "descargas")) {
                    if (texto(d, "idTransportista").equals(parametros.get("transportista"))
                            && texto(d, "idTransporte").equals(parametros.get("transporte"))) {
                        return descarga(d);
                    }
                }
                return new JsonObject();
            }
            default:
                return new JsonArray();
        }
    }

    /** A trip as the app reads it: each client finished when all its deliveries have an end date. */
    private JsonObject descarga(JsonObject d) {
        JsonObject salida = d.deepCopy();
        for (JsonObject cliente : lista(salida, "listaClientes")) {
            boolean finalizada = true;
            for (JsonObject entrega : lista(cliente, "listaEntregas")) {
                finalizada &= !texto(entrega, "fechaFin").isEmpty();
                entrega.addProperty("entregaActulizada", true);
                entrega.addProperty("incidenciaActulizada", true);
            }
            cliente.addProperty("estadoDescarga", finalizada ? 2 : 0);
        }
        return salida;
    }

    private Object transporte(String operacion, JsonObject peticion, String sapId) {
        List<JsonObject> filas = new ArrayList<>();
        for (JsonObject t : lista(datos, "transportes")) {
            if (texto(t, "idTransporte").equals(texto(peticion, "idTransporte")) && texto(t, "idTransportista").equals(sapId)) {
                filas.add(t);
            }
        }
        if (filas.isEmpty()) {
            return resultado(1002, "Transporte desconocido");
        }
        int estado = filas.get(0).get("status").getAsInt();
        if (operacion.equals("mark")) {
            for (JsonObject t : filas) t.addProperty("visto", true);
            return resultado(0, "Transporte visto");
        }
        boolean aceptar = operacion.equals("accept");
        if (aceptar ? estado != 1 : estado != 2 && estado != 3) {
            return resultado(1002, aceptar ? "El transporte no se puede aceptar" : "El transporte no se puede modificar");
        }
        for (JsonObject t : filas) {
            t.addProperty("status", aceptar ? 2 : estado);
            t.addProperty("matriculaTractora", texto(peticion, "matriculaTractora"));
            t.addProperty("matriculaPlataforma", texto(peticion, "matriculaPlataforma"));
        }
        return resultado(0, aceptar ? "Transporte aceptado" : "Transporte actualizado");
    }

    /** An availability is known by its carrier, date and platform plate. */
    private Object disponibilidad(String operacion, JsonObject peticion) {
        JsonArray disponibilidades = datos.getAsJsonArray("disponibilidades");
        String clave = texto(peticion, "idTransportista") + texto(peticion, "fecha") + texto(peticion, "matriculaPlataforma");
        int posicion = -1;
        for (int i = 0; i < disponibilidades.size(); i++) {
            JsonObject d = disponibilidades.get(i).getAsJsonObject();
            if ((texto(d, "idTransportista") + texto(d, "fecha") + texto(d, "matriculaPlataforma")).equals(clave)) posicion = i;
        }
        LocalDate.parse(texto(peticion, "fecha"));
        Duration.parse(texto(peticion, "hora"));
        if (operacion.equals("create")) {
            if (posicion >= 0) return resultado(1002, "Ya existe una disponibilidad para esa fecha y matrícula");
            disponibilidades.add(peticion);
            return resultado(0, "Disponibilidad creada");
        }
        if (posicion < 0) {
            return resultado(1002, "No existe la disponibilidad");
        }
        if (operacion.equals("update")) {
            disponibilidades.set(posicion, peticion);
            return resultado(0, "Disponibilidad actualizada");
        }
        disponibilidades.remove(posicion);
        return resultado(0, "Disponibilidad eliminada");
    }

    /**
     * entrega/update stores the end date and the text; the date "00000000" undoes the end of
     * unloading with its incidence. incidencia/update stores the text, and an empty one clears
     * the incidence with its images.
     */
    private Object entrega(String recurso, JsonObject peticion) {
        String id = texto(peticion, "idEntrega");
        JsonObject entrega = buscarEntrega(id);
        if (entrega == null) {
            return resultado(1002, "Entrega desconocida: " + id);
        }
        String texto = texto(peticion, "textoIncidencia");
        if (recurso.equals("entrega") && texto(peticion, "fechaFin").equals("00000000")) {
            entrega.remove("fechaFin");
            texto = "";
        } else if (recurso.equals("entrega")) {
            entrega.add("fechaFin", peticion.get("fechaFin"));
        }
        if (texto.isEmpty()) {
            entrega.remove("textoIncidencia");
            imagenes.remove(id);
        } else {
            entrega.addProperty("textoIncidencia", texto);
        }
        return resultado(0, "Entrega actualizada");
    }

    private Object subirImagen(String idEntrega, byte[] cuerpo, String tipo) {
        if (buscarEntrega(idEntrega) == null) {
            return resultado(1002, "Entrega desconocida: " + idEntrega);
        }
        // multipart/form-data: the part named "file" carries the image and its file name.
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0];
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        int parte = texto.indexOf("name=\"file\"");
        int inicioNombre = texto.indexOf("filename=\"", parte) + 10;
        String nombre = texto.substring(inicioNombre, texto.indexOf('"', inicioNombre));
        int inicio = texto.indexOf("\r\n\r\n", parte) + 4;
        int fin = texto.indexOf("\r\n" + limite, inicio);
        imagenes.computeIfAbsent(idEntrega, k -> new LinkedHashMap<>()).put(nombre, Arrays.copyOfRange(cuerpo, inicio, fin));
        return resultado(0, "Imagen recibida");
    }

    private JsonObject buscarEntrega(String id) {
        for (JsonObject d : lista(datos, "descargas")) {
            for (JsonObject cliente : lista(d, "listaClientes")) {
                for (JsonObject entrega : lista(cliente, "listaEntregas")) {
                    if (texto(entrega, "idEntrega").equals(id)) return entrega;
                }
            }
        }
        return null;
    }

    private static List<JsonObject> lista(JsonObject objeto, String nombre) {
        List<JsonObject> elementos = new ArrayList<>();
        if (objeto.has(nombre)) {
            for (JsonElement e : objeto.getAsJsonArray(nombre)) elementos.add(e.getAsJsonObject());
        }
        return elementos;
    }

    /** The member as text; "" when it is missing or null. */
    private static String texto(JsonObject objeto, String nombre) {
        JsonElement e = objeto.get(nombre);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject coleccion(String nombre, JsonArray elementos) {
        JsonObject coleccion = new JsonObject();
        coleccion.add(nombre, elementos);
        return coleccion;
    }

    private static JsonObject resultado(int code, String description) {
        JsonObject resultado = new JsonObject();
        resultado.addProperty("code", code);
        resultado.addProperty("description", description);
        return resultado;
    }
}
