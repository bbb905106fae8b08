// Stand-in for the update host's receptor.php, not the real server. Run: java stubs/Receptor.java PORT FOLDER
// Serves FOLDER/APP.jar when the version in FOLDER/APP.versao differs from the one asked; consultarVersao=1 answers it.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Receptor {

	public static void main(String[] args) throws Exception {
		Path pasta = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/receptor.php", t -> {
			Map<String, String> p = new HashMap<>();
			for (String par : t.getRequestURI().getQuery().split("&")) {
				p.put(par.split("=")[0], par.substring(par.indexOf('=') + 1));
			}
			Path arquivoVersao = pasta.resolve(p.get("app") + ".versao");
			String versao = Files.exists(arquivoVersao) ? new String(Files.readAllBytes(arquivoVersao)).trim() : "";
			byte[] b = p.containsKey("consultarVersao") ? versao.getBytes()
					: versao.isEmpty() || versao.equals(p.get("versao")) ? new byte[0]
					: Files.readAllBytes(pasta.resolve(p.get("app") + ".jar"));
			t.sendResponseHeaders(200, b.length > 0 ? b.length : -1);
			t.getResponseBody().write(b);
			t.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}
}
