/*
 * Stand-in for the score server, which can't be had here. It answers return_best_times.php?puzzle=ID
 * from stubs/best_times.txt (lines "puzzleId name seconds"): the puzzle's rows, fastest first, as
 * "rank. name m:ss". Start from the project folder: java stubs/BestTimesServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class BestTimesServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/kwikkross/return_best_times.php", exchange -> {
			String puzzle = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^puzzle=", "");
			List<String[]> rows = Files.readAllLines(Path.of("stubs/best_times.txt")).stream().map(line -> line.trim().split("\\s+"))
					.filter(fields -> fields[0].equals(puzzle)).sorted(Comparator.comparingInt(fields -> Integer.parseInt(fields[2])))
					.collect(Collectors.toList());
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < rows.size(); i++) {
				int seconds = Integer.parseInt(rows.get(i)[2]);
				body.append(String.format("%d. %s %d:%02d\n", i + 1, rows.get(i)[1], seconds / 60, seconds % 60));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Best times server on 127.0.0.1:" + port);
	}
}
