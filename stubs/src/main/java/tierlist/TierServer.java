// Stand-in for the tier-list web API, on loopback: GET /tier/UUID (Crystal), /mace/tier/UUID, /spearmace/tier/UUID
// and /smp/tier/UUID answer 200 with JSON tier_id and ign, or 404, from a data file read afresh on each request.
// A line of the file: UUID NAME CRYSTAL MACE SPEARMACE SMP, with - for no tier. Start: TierServer PORT FILE
package tierlist;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TierServer {

    private static final Pattern PATH = Pattern.compile("/(?:(mace|spearmace|smp)/)?tier/([0-9a-fA-F-]+)");
    private static final List<String> GAMEMODES = List.of("crystal", "mace", "spearmace", "smp");

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getPath(), data).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The JSON answer for a request path, or "" for 404. */
    private static String answer(String path, Path data) throws IOException {
        Matcher match = PATH.matcher(path);
        if (!match.matches()) return "";
        int column = 2 + GAMEMODES.indexOf(match.group(1) == null ? "crystal" : match.group(1));
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 6 && fields[0].equalsIgnoreCase(match.group(2)) && !fields[column].equals("-")) {
                return "{\"tier_id\":\"" + fields[column] + "\",\"ign\":\"" + fields[1] + "\"}";
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Tier server on port " + start(Integer.parseInt(args[0]), Path.of(args[1])).getAddress().getPort());
    }
}
