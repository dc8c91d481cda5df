/*
 * Stand-in for the loyalty server (stub): a small working replacement, on the JDK's HttpServer alone,
 * of the server that this part of the app talks to. It reads its coupons from stubs/coupons.xml at start,
 * keeps their state in memory, answers the app's coupon requests with XML and serves the images
 * under stubs/. It is not the real server.
 * Start: java stubs/stub/LoyaltyServer.java [port]   (from the project's root; the port defaults to 8080)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Server stub del programma fedelta'
 */
public class LoyaltyServer {

    /**
     * richieste che riguardano un coupon, indicato da v01
     */
    private static final List<String> COUPON_REQUESTS = List.of("COUPONINFO", "COUPONIMMEDIATE", "COUPONHIDE", "COUPONEMAILSEND");

    /**
     * cartella dei dati e delle immagini
     */
    private final Path root;

    /**
     * coupon in memoria; quelli nascosti vengono tolti
     */
    private final Document data;

    private final HttpServer server;

    public LoyaltyServer(int port, Path root) throws Exception
    {
        this.root = root.toAbsolutePath().normalize();
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(this.root.resolve("coupons.xml").toFile());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /**
     * GET: un file sotto la cartella dello stub; POST: una richiesta del protocollo
     */
    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (exchange.getRequestMethod().equals("GET"))
            {
                Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file))
                {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                send(exchange, Files.probeContentType(file), Files.readAllBytes(file));
                return;
            }

            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }

            Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element risposta = answer.createElement("risposta");
            answer.appendChild(risposta);
            String error = answer(form, risposta);
            risposta.insertBefore(element(answer, "messaggio", error == null ? "" : error), risposta.getFirstChild());
            risposta.insertBefore(element(answer, "esito", error == null ? "OK" : "KO"), risposta.getFirstChild());

            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(xml));
            send(exchange, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        finally
        {
            exchange.close();
        }
    }

    /**
     * esegue la richiesta e aggiunge i dati alla risposta
     * @return null se la richiesta riesce, altrimenti il messaggio per l'utente
     */
    private String answer(Map<String, String> form, Element risposta)
    {
        String request = form.getOrDefault("richiesta", "");
        Document answer = risposta.getOwnerDocument();
        NodeList coupons = data.getElementsByTagName("coupon");

        if (request.equals("COUPONLIST"))
        {
            for (int i = 0; i < coupons.getLength(); i++)
            {
                Element coupon = (Element) answer.importNode(coupons.item(i), true);
                coupon.removeAttribute("info");
                risposta.appendChild(coupon);
            }
            return null;
        }
        if (!COUPON_REQUESTS.contains(request))
        {
            return "Richiesta non gestita: " + request;
        }

        Element coupon = null;
        for (int i = 0; i < coupons.getLength(); i++)
        {
            if (text(coupons.item(i), "CODICE").equals(form.get("v01")))
            {
                coupon = (Element) coupons.item(i);
            }
        }
        if (coupon == null)
        {
            return "Coupon non trovato";
        }
        String state = text(coupon, "STATOCOUPON");

        switch (request)
        {
            case "COUPONINFO":
                risposta.appendChild(element(answer, "info", coupon.getAttribute("info")));
                return null;
            case "COUPONIMMEDIATE":
                if (!state.equals("N"))
                {
                    return "Il coupon è già stato richiesto";
                }
                coupon.getElementsByTagName("STATOCOUPON").item(0).setTextContent("A");
                return null;
            case "COUPONHIDE":
                coupon.getParentNode().removeChild(coupon);
                return null;
            default:
                if (!state.equals("A"))
                {
                    return "Il coupon va richiesto prima dell'invio";
                }
                System.out.println("Posta in uscita: a " + form.get("v02") + ", coupon " + text(coupon, "CODICE")
                        + " \"" + text(coupon, "TITOLO") + "\", barcode " + text(coupon, "BARCODE"));
                return null;
        }
    }

    private static String text(org.w3c.dom.Node coupon, String name)
    {
        return ((Element) coupon).getElementsByTagName(name).item(0).getTextContent();
    }

    private static Element element(Document doc, String name, String text)
    {
        Element e = doc.createElement(name);
        e.setTextContent(text);
        return e;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception
    {
        LoyaltyServer server = new LoyaltyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs"));
        server.start();
        System.out.println("Server stub in ascolto su http://localhost:" + server.getPort() + "/");
    }
}
