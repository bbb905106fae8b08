/*
 * Runs the update thread against an in-process HTTP server on a free local port. It then checks
 * the reported label text, the jar on disk, its backup copy, the progress bar and the version
 * saved in versao.ini.
 */
package threads;

import static gui.AtualizacaoSoftware.*;
import static org.junit.Assert.*;

import classes.helpers.SistemaHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;

public class AtualizarSoftwareThreadTest {

	private Path jar = Paths.get("SIGATER.jar");
	private int pedidos;

	private String atualizar(String novoJar) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", t -> {
			String q = t.getRequestURI().getQuery();
			// Version queries get 2.0, only the exact download query for version 1.0 gets the jar
			// body, and any other query gets nothing.
			byte[] b = (q.endsWith("&consultarVersao=1") ? "2.0"
					: q.equals("versao=1.0&app=SIGATER") ? novoJar : "").getBytes();
			// For caiu, every request after the first declares a chunked body, sends two bytes and
			// throws, which breaks the download; pedidos is never reset, so the count carries
			// across calls within one test.
			if (novoJar.equals("caiu") && pedidos++ > 0) {
				t.sendResponseHeaders(200, 0);
				t.getResponseBody().write(b, 0, 2);
				t.getResponseBody().flush();
				throw new RuntimeException();
			}
			t.sendResponseHeaders(200, b.length > 0 ? b.length : -1);
			t.getResponseBody().write(b);
			t.close();
		});
		server.start();
		Properties ini = SistemaHelper.getInstance().getConfigINI();
		ini.setProperty("VERSAO", "1.0");
		ini.setProperty("UPDATE-HOST", "http://localhost:" + server.getAddress().getPort());
		ini.store(new FileOutputStream("versao.ini"), null);
		// run() is called directly so the update finishes before the server stops and the label is
		// read.
		new AtualizarSoftwareThread(urlReceptor()).run();
		server.stop(0);
		return labTotal.getText();
	}

	@Test
	public void atualizaOJarEAVersao() throws Exception {
		Files.write(jar, "velho".getBytes());
		assertEquals("4 de 4 bytes", atualizar("novo"));
		assertEquals("novo", new String(Files.readAllBytes(jar)));
		assertEquals("velho", new String(Files.readAllBytes(Paths.get("SIGATER-Copia.jar"))));
		assertEquals(4, BarraAtualizacaoSoftware.getValue());
		Properties ini = new Properties();
		ini.load(new FileInputStream("versao.ini"));
		assertEquals("2.0", ini.getProperty("VERSAO"));
		assertTrue(BtnFechar.isEnabled());
	}

	@Test
	public void avisaOsErros() throws Exception {
		Files.write(jar, "velho".getBytes());
		assertEquals("Não foi possível atualizar o SIGATER. Tente novamente.", atualizar("caiu"));
		assertEquals("velho", new String(Files.readAllBytes(jar)));
		assertEquals("Não há arquivo de atualização no servidor.", atualizar(""));
		Files.deleteIfExists(jar);
		assertEquals("Problema ao renomear o arquivo SIGATER.jar. Atualização cancelada.", atualizar("novo"));
		// The last server has been stopped, so this attempt cannot connect to its port.
		new AtualizarSoftwareThread(urlReceptor()).run();
		assertTrue(labTotal.getText().startsWith("O sistema não conseguiu conectar-se"));
	}
}
