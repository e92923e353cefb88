// Stand-in for the app's lost backend (not part of the app): answers the endpoints the app calls
// and their images, all computed from catalogo.txt and the request,
// over http on 127.0.0.1:80 and https on 127.0.0.1:443. start.sh builds and starts it for `mvn test`;
// it exits when the process whose pid it is given (Maven) ends.
// Usage: java Servidor <catalogo.txt> <keystore.p12> <senha> [pid to watch]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Loads the catalogue into static collections once at startup, then answers each request by its
 * folder. The image folders return a 64×64 single-colour PNG for any name the catalogue registers,
 * built once and cached, and 404 for any other name. The two JSON folders pass the file name to
 * resposta, with "android/" kept as a prefix for that folder, together with the decoded query.
 * resposta builds a tree of maps and lists, and json writes it out as ASCII. A null result, from
 * an unknown endpoint or event, gives 404, and a RuntimeException gives 500. resposta and png are
 * synchronized because the popularity counters and the PNG cache are shared by both servers'
 * thread pools. The counters are kept only in memory.
 */
public class Servidor {
    static final int PAGINA = 20, MEMES_EVENTO = 10;

    record Categoria(int id, String nome) {}
    static final class Pack { int id, pop; String nome, img, tags; List<Integer> cats; }
    static final class Meme { int id, pack, pop; String img, tags; boolean legenda; }
    record Evento(int id, String nome, String descricao, String capa, String foto, String cor, String site, List<Integer> packs) {}

    static final List<Categoria> categorias = new ArrayList<>();
    static final Map<Integer, Pack> packs = new LinkedHashMap<>();
    static final Map<Integer, Meme> memes = new LinkedHashMap<>();
    static final List<Evento> eventos = new ArrayList<>();
    static final Map<Integer, String[]> patrocinios = new HashMap<>();
    static final Map<String, String> imagens = new HashMap<>(); // name -> use
    static final Map<String, byte[]> pngs = new HashMap<>();

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        le(Path.of(a[0]));
        char[] senha = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(a[1]))) { ks.load(in, senha); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress(lo, 80), 0), https)) {
            s.createContext("/", Servidor::trata);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        if (a.length > 3) {
            Optional<ProcessHandle> pai = ProcessHandle.of(Long.parseLong(a[3]));
            if (pai.isEmpty()) System.exit(0);
            pai.get().onExit().thenRun(() -> System.exit(0));
        }
        System.out.println("stand-in server: http :80, https :443, " + packs.size() + " packs, " + memes.size() + " memes");
    }

    static void le(Path arquivo) throws IOException {
        for (String linha : Files.readAllLines(arquivo, StandardCharsets.UTF_8)) {
            if (linha.isBlank() || linha.startsWith("#")) continue;
            String[] c = linha.split("\\|", -1);
            switch (c[0]) {
                case "categoria" -> categorias.add(new Categoria(num(c[1]), c[2]));
                case "pack" -> {
                    Pack p = new Pack();
                    p.id = num(c[1]); p.nome = c[2]; p.img = c[3]; p.tags = c[5]; p.pop = num(c[6]);
                    p.cats = Arrays.stream(c[4].split(",")).map(Servidor::num).toList();
                    packs.put(p.id, p);
                    imagens.put(p.img, "pack");
                }
                case "meme" -> {
                    Meme m = new Meme();
                    m.id = num(c[1]); m.pack = num(c[2]); m.img = c[3]; m.legenda = c[4].equals("1"); m.pop = num(c[5]); m.tags = c[6];
                    memes.put(m.id, m);
                    imagens.put(m.img, "meme");
                }
                case "evento" -> {
                    eventos.add(new Evento(num(c[1]), c[2], c[3], c[4], c[5], c[6], c[7],
                            Arrays.stream(c[8].split(",")).map(Servidor::num).toList()));
                    imagens.put(c[4], "evento");
                    imagens.put(c[5], "evento");
                }
                case "patrocinio" -> patrocinios.put(num(c[1]), Arrays.copyOfRange(c, 2, 7));
                case "imagem" -> imagens.put(c[1], c[2]);
                default -> throw new IOException("unknown record: " + linha);
            }
        }
    }

    static void trata(HttpExchange t) throws IOException {
        try (t) {
            t.getRequestBody().readAllBytes();
            String path = t.getRequestURI().getPath();
            String nome = path.substring(path.lastIndexOf('/') + 1);
            String pasta = path.substring(0, path.lastIndexOf('/') + 1);
            if (pasta.equals("/meme/") || pasta.equals("/admin/database/img/") || pasta.equals("/admin/database/img/evento/")) {
                byte[] png = imagens.containsKey(nome) ? png(nome) : null;
                envia(t, png, "image/png");
                return;
            }
            Object r = null;
            if (pasta.equals("/admin/database/json/android/") || pasta.equals("/admin/database/json/")) {
                r = resposta(pasta.endsWith("android/") ? "android/" + nome : nome, query(t.getRequestURI().getRawQuery()));
            }
            envia(t, r == null ? null : json(r).getBytes(StandardCharsets.US_ASCII), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            t.sendResponseHeaders(500, -1);
        }
    }

    static void envia(HttpExchange t, byte[] corpo, String tipo) throws IOException {
        if (corpo == null) {
            t.sendResponseHeaders(404, -1);
            return;
        }
        t.getResponseHeaders().set("Content-Type", tipo);
        t.sendResponseHeaders(200, corpo.length);
        t.getResponseBody().write(corpo);
    }

    static synchronized Object resposta(String endpoint, Map<String, String> q) {
        int id = num(q.getOrDefault("id", "0"));
        int offset = num(q.getOrDefault("offset", "0"));
        String texto = sem_acento(q.getOrDefault("text", ""));
        Pack pack = packs.get(id);
        switch (endpoint) {
            case "android/descobrir.php":
                return m("source", categorias.stream().map(c -> m("id", s(c.id()), "nome", c.nome(),
                        "packs", packsDa(c.id()).map(Servidor::packCurto).toList())).toList());
            case "android/eventos.php":
                return m("total", eventos.size(), "capa", eventos.isEmpty() ? "" : eventos.get(0).capa(),
                        "source", eventos.stream().map(e -> m("id", s(e.id()), "nome", e.nome(), "foto", e.foto())).toList());
            case "android/pack.php":
                return m("source", pagina(memesDo(id, num(q.getOrDefault("legendas", "0"))), offset)
                        .map(me -> m("id", s(me.id), "img", me.img)).toList());
            case "android/savepack.php":
            case "savepack.php": {
                int maxId = num(q.getOrDefault("maxId", "0"));
                int legendas = num(q.getOrDefault("legendas", q.getOrDefault("legenda", "0")));
                return m("source", memesDo(id, legendas).filter(me -> me.id > maxId)
                        .map(me -> m("id", s(me.id), "img", me.img, "popularidade", s(me.pop))).toList());
            }
            case "android/info.php":
                if (pack == null) return m("source", List.of());
                return m("source", List.of(m("popularidade", s(pack.pop), "total", s(memesDo(id, 0).count()),
                        "categorias", categorias.stream().filter(c -> pack.cats.contains(c.id())).map(Categoria::nome).collect(Collectors.joining(", ")),
                        "tags", String.join(", ", pack.tags.split(" ")))));
            case "android/compartilhar.php": {
                String nome = q.getOrDefault("tipo", "0").equals("0")
                        ? (pack == null ? "" : pack.nome)
                        : categorias.stream().filter(c -> c.id() == id).map(Categoria::nome).findFirst().orElse("");
                return m("url", id + "/" + sem_acento(nome).replaceAll("[^a-z0-9]+", "-"));
            }
            case "android/pack_pop.php":
                if (pack != null) pack.pop++;
                return m();
            case "android/meme_pop.php":
                if (memes.containsKey(id)) memes.get(id).pop++;
                return m();
            case "android/patrocinio.php": {
                String[] p = patrocinios.getOrDefault(id, new String[]{"", "", "", "", ""});
                return m("tem", patrocinios.containsKey(id) ? "1" : "0", "facebook", p[0], "twitter", p[1],
                        "youtube", p[2], "instagram", p[3], "site", p[4]);
            }
            case "android/count_search.php":
                return m("packs", s(packsAchados(texto).count()), "memes", s(memesAchados(texto).count()));
            case "android/pack_search.php":
                return m("source", pagina(packsAchados(texto), offset).map(Servidor::packCurto).toList());
            case "android/meme_search.php":
                return m("source", pagina(memesAchados(texto), offset).map(Servidor::memeCurto).toList());
            case "android/pesq_err.php":
                return m("img", imagens.entrySet().stream().filter(e -> e.getValue().equals("pesq_err")).map(Map.Entry::getKey).findFirst().orElse(""));
            case "android/showevento.php": {
                Evento e = eventos.stream().filter(ev -> ev.id() == id).findFirst().orElse(null);
                if (e == null) return null;
                return m("nome", e.nome(), "descricao", e.descricao(), "capa", e.capa(), "foto", e.foto(), "cor", e.cor(), "site", e.site(),
                        "packs", e.packs().stream().filter(packs::containsKey).map(p -> packCurto(packs.get(p))).toList(),
                        "memes", memesDoEvento(e).limit(MEMES_EVENTO).map(Servidor::memeCurto).toList(),
                        "totalPacks", (int) e.packs().stream().filter(packs::containsKey).count(),
                        "totalMemes", (int) memesDoEvento(e).count());
            }
            case "android/showeventoMemes.php":
                return m("memes", eventos.stream().filter(ev -> ev.id() == id).findFirst()
                        .map(e -> pagina(memesDoEvento(e), offset).map(Servidor::memeCurto).toList()).orElse(List.of()));
            case "android/existePack.php":
                return m("i", pack != null ? "1" : "0");
            case "android/existeMeme.php":
                return m("i", memes.containsKey(id) ? "1" : "0");
            case "android/qtdDalraZo.php": {
                int maxId = num(q.getOrDefault("maxId", "0"));
                List<Meme> l = memesDo(id, num(q.getOrDefault("legenda", "0"))).toList();
                return m("i", s(l.stream().filter(me -> me.id <= maxId).count()), "a", s(l.stream().filter(me -> me.id > maxId).count()));
            }
            case "categoria.php":
                return m("source", packsDa(id).map(p -> {
                    Map<String, Object> r = packCurto(p);
                    r.putAll(social(p.id));
                    return r;
                }).toList());
            case "ultimopack.php":
                return m("source", packs.values().stream().sorted(Comparator.comparingInt((Pack p) -> p.id).reversed()).map(p -> {
                    Map<String, Object> r = m("id", s(p.id), "nome", p.nome);
                    r.putAll(social(p.id));
                    return r;
                }).toList());
            case "ultimocat.php":
                return m("source", categorias.stream().sorted(Comparator.comparingInt(Categoria::id).reversed())
                        .map(c -> m("id", s(c.id()), "nome", c.nome())).toList());
            case "noteventos.php":
                return m("source", eventos.stream().map(e -> m("id", s(e.id()), "nome", e.nome(), "cor", e.cor())).toList());
            default:
                return null;
        }
    }

    // Packs of a category; id 2 is every pack, most popular first.
    static Stream<Pack> packsDa(int categoria) {
        if (categoria == 2) return packs.values().stream().sorted(Comparator.comparingInt((Pack p) -> p.pop).reversed());
        return packs.values().stream().filter(p -> p.cats.contains(categoria));
    }

    // legendas: 0 all, 1 without caption, 2 with caption; oldest first.
    static Stream<Meme> memesDo(int pack, int legendas) {
        return memes.values().stream().filter(me -> me.pack == pack && (legendas == 0 || (legendas == 1) != me.legenda))
                .sorted(Comparator.comparingInt(me -> me.id));
    }

    static Stream<Meme> memesDoEvento(Evento e) {
        return memes.values().stream().filter(me -> e.packs().contains(me.pack)).sorted(Comparator.comparingInt((Meme me) -> me.pop).reversed());
    }

    static Stream<Pack> packsAchados(String texto) {
        return packs.values().stream().filter(p -> sem_acento(p.nome + " " + p.tags).contains(texto))
                .sorted(Comparator.comparingInt((Pack p) -> p.pop).reversed());
    }

    static Stream<Meme> memesAchados(String texto) {
        return memes.values().stream().filter(me -> sem_acento(me.tags + " " + packs.get(me.pack).nome + " " + packs.get(me.pack).tags).contains(texto))
                .sorted(Comparator.comparingInt((Meme me) -> me.pop).reversed());
    }

    static <T> Stream<T> pagina(Stream<T> itens, int offset) {
        return itens.skip(offset).limit(PAGINA);
    }

    static Map<String, Object> packCurto(Pack p) {
        return m("id", s(p.id), "nome", p.nome, "img", p.img);
    }

    static Map<String, Object> memeCurto(Meme me) {
        return m("id", s(me.id), "img", me.img, "referencia", s(me.pack));
    }

    static Map<String, Object> social(int pack) {
        String[] p = patrocinios.getOrDefault(pack, new String[]{"", "", "", "", ""});
        return m("facebook", p[0], "twitter", p[1], "youtube", p[2], "instagram", p[3], "site", p[4]);
    }

    // A small PNG of one colour taken from the file name.
    static synchronized byte[] png(String nome) throws IOException {
        byte[] png = pngs.get(nome);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int cor = nome.hashCode() & 0xFFFFFF;
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, cor);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(nome, png = out.toByteArray());
        }
        return png;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String par : raw.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String sem_acento(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String s(long n) {
        return String.valueOf(n);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    // JSON in ASCII (other characters as \\u escapes); Integer values are numbers, the rest strings.
    static String json(Object o) {
        if (o instanceof Map<?, ?> mapa)
            return mapa.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof List<?> lista) return lista.stream().map(Servidor::json).collect(Collectors.joining(",", "[", "]"));
        if (o instanceof Integer) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
