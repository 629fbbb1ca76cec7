/*
 * Desktop server stand-in: NOT the real desktop server (a host program that runs actions on a
 * computer, which is not rebuilt here). It only lets the app's connection code run against
 * 127.0.0.1: TLS 1.2 with the generated server store (server.p12, see stubs/keygen), one JSON
 * object per line. On each connection it sends requestAuth; it answers supplyAuthInfo with
 * authenticated and loadPage (the page file), ping with pong, PAGE with loadPage and IMG with
 * imageUpload when the image folder holds that name; it closes on discovery and close. It prints
 * every line it receives and sends every line typed on standard input to the connected apps as it
 * is (e.g. updatePkg, updateButton, cval or imageUpload by hand).
 *
 * Start (from the project root):
 *   java stubs/desktop-server/DesktopServer.java [port=12135] [page file] [image folder] [server store]
 */

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class DesktopServer {
    static final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12135;
        Path page = Paths.get(args.length > 1 ? args[1] : "stubs/desktop-server/page.json");
        Path images = Paths.get(args.length > 2 ? args[2] : "stubs/desktop-server/images");
        Path store = Paths.get(args.length > 3 ? args[3] : "stubs/desktop-server/server.p12");
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.setEnabledProtocols(new String[]{"TLSv1.2"});
        server.setWantClientAuth(true);
        System.out.println("Desktop server stand-in on 127.0.0.1:" + server.getLocalPort() + ", page " + page);

        Thread console = new Thread(() -> {
            try (BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = stdin.readLine()) != null; ) {
                    for (PrintWriter out : clients) {
                        send(out, line);
                    }
                }
            } catch (Exception e) {
                System.out.println("stdin closed: " + e);
            }
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, page, images)).start();
        }
    }

    static void serve(Socket socket, Path page, Path images) {
        PrintWriter out = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            clients.add(out);
            send(out, "{\"type\":\"requestAuth\"}");
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("<< " + line);
                switch (text(line, "type")) {
                    case "discovery":
                    case "close":
                        return;
                    case "supplyAuthInfo":
                        send(out, "{\"type\":\"authenticated\"}");
                        send(out, loadPage(page));
                        break;
                    case "ping":
                        send(out, "{\"type\":\"pong\"}");
                        break;
                    case "PAGE":
                        send(out, loadPage(page));
                        break;
                    case "IMG":
                        Path image = images.resolve(Paths.get(text(line, "imageName")).getFileName());
                        if (Files.isRegularFile(image)) {
                            send(out, "{\"type\":\"imageUpload\",\"data\":{\"imageData\":\""
                                    + Base64.getEncoder().encodeToString(Files.readAllBytes(image))
                                    + "\",\"imageName\":\"" + image.getFileName() + "\",\"gridPositionX\":"
                                    + number(line, "x") + ",\"gridPositionY\":" + number(line, "y") + "}}");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.out.println("connection ended: " + e);
        } finally {
            clients.remove(out);
        }
    }

    static String loadPage(Path page) throws Exception {
        String json = new String(Files.readAllBytes(page), StandardCharsets.UTF_8).replaceAll("[\\r\\n]+", " ").trim();
        return "{\"type\":\"loadPage\",\"pageJson\":" + json + "}";
    }

    static void send(PrintWriter out, String line) {
        synchronized (out) {
            System.out.println(">> " + (line.length() > 200 ? line.substring(0, 200) + "..." : line));
            out.println(line);
            out.flush();
        }
    }

    static String text(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static String number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? m.group(1) : "0";
    }
}
