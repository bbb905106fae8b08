/*
 * Downloads a replacement SIGATER.jar from a given URL while reporting progress on static
 * components of AtualizacaoSoftware, then records the new version in versao.ini. run disables the
 * close button, checks connectivity and hands off to baixar. baixar first renames the current jar
 * to SIGATER-Copia.jar as a backup, streams the download into SIGATER.jar, and puts the backup
 * back if the byte count does not match the announced length. On success it asks the update host
 * for the current version string via getText and stores it under VERSAO.
 */
package threads;

import classes.helpers.InternetHelper;
import classes.helpers.SistemaHelper;

import gui.AtualizacaoSoftware;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AtualizarSoftwareThread implements Runnable  {

	private String urlReceptor;
	
	public AtualizarSoftwareThread(String urlReceptor){
		this.urlReceptor = urlReceptor;
	}
	
	@Override
	public void run() {
		
		// The button is disabled for the whole attempt and re-enabled only after baixar returns,
		// because baixar catches its own exceptions.
		AtualizacaoSoftware.BtnFechar.setEnabled(false);
		if (InternetHelper.getInstance().testarConexao(urlReceptor)) {
			// An empty pathLocal makes the output file resolve against the working directory, next
			// to the jar being replaced.
			baixar(urlReceptor, "");
		} else {
			AtualizacaoSoftware.labTotal.setText(
					"O sistema não conseguiu conectar-se "
							+ "ao Host. Verifique sua conexão.");
		}
		AtualizacaoSoftware.BtnFechar.setEnabled(true);
	}
	
	
	private File baixar(String stringUrl, String pathLocal) {
		try {
			URL url = new URL(stringUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			// getContentLength gives -1 when the server sends no length, so a missing length or a
			// 0-byte file both end in the no-update message.
			int tamanhoArquivoDownload = connection.getContentLength();
			int cont = 0;
			if (tamanhoArquivoDownload > 0) {
				AtualizacaoSoftware.labTotal.setText(cont + " de "
						+ tamanhoArquivoDownload + " bytes");

				// Any old backup is deleted first so the rename below can succeed; if it still
				// fails, the update stops before SIGATER.jar is touched.
				File arquivoAtualCopia = new File("SIGATER-Copia.jar");
				if (arquivoAtualCopia.exists()) {
					arquivoAtualCopia.delete();
				}

				File arquivoAtual = new File("SIGATER.jar");
				if (!arquivoAtual.renameTo(arquivoAtualCopia)) {
					AtualizacaoSoftware.labTotal.setText("Problema ao renomear "
							+ "o arquivo SIGATER.jar. "
							+ "Atualização cancelada.");
					return null;
				}

				String nomeArquivoLocal = "SIGATER.jar";
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = url.openStream();

					AtualizacaoSoftware.BarraAtualizacaoSoftware
							.setMaximum(tamanhoArquivoDownload);

					fos = new FileOutputStream(pathLocal
							+ nomeArquivoLocal);
					int umByte = 0;
					// cont and the progress bar each grow by one per byte, so with a 2048-byte
					// file the bar ends at its maximum and the label reads "2048 de 2048 bytes".
					while (((umByte = is.read()) != -1)) {
						cont++;
						AtualizacaoSoftware.labTotal.setText(cont + " de "
								+ tamanhoArquivoDownload + " bytes");
						AtualizacaoSoftware.BarraAtualizacaoSoftware
								.setValue(AtualizacaoSoftware.BarraAtualizacaoSoftware
										.getValue() + 1);
						fos.write(umByte);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				if (is != null) is.close();
				if (fos != null) fos.close();

				// Success rests only on the byte count; an IOException mid-stream leaves cont
				// short and sends control to the restore branch.
				if (cont == tamanhoArquivoDownload) {
					String nomeArquivoINI = "versao.ini";
					File arquivoINI = new File(nomeArquivoINI);
					if (arquivoINI.exists()) {
						try (FileInputStream entrada = new FileInputStream(nomeArquivoINI)) {
							SistemaHelper.getInstance().getConfigINI()
									.load(entrada);

						} catch (IOException ex) {
							ex.printStackTrace();
						}

						String versao = SistemaHelper.getInstance()
								.getConfigINI().getProperty("VERSAO");
						String host = SistemaHelper.getInstance().getConfigINI()
								.getProperty("UPDATE-HOST");
						// The whole response body becomes the new VERSAO value.
						String versaoNova = getText(host
								+ "/receptor.php?versao=" + versao
								+ "&app=SIGATER&consultarVersao=1");
						System.out.println(versaoNova);
						SistemaHelper.getInstance()
								.getConfigINI()
								.setProperty("VERSAO",
										versaoNova);

						try (FileOutputStream saida = new FileOutputStream(arquivoINI)) {
							SistemaHelper.getInstance()
									.getConfigINI()
									.store(saida, "Esse arquivo não deve ser modificado!");
						}

					}
					return null;
				} else {
					// Removes the partial download, then renames the backup back to SIGATER.jar.
					File arquivoPrincipal = new File("SIGATER.jar");
					if (arquivoPrincipal.exists()) {
						arquivoPrincipal.delete();
					}

					File arquivoCopia = new File("SIGATER-Copia.jar");
					arquivoCopia.renameTo(arquivoPrincipal);
					AtualizacaoSoftware.labTotal.setText("Não foi possível atualizar o SIGATER. Tente novamente.");
					return null;
				}

			} else {
				AtualizacaoSoftware.labTotal
						.setText("Não há arquivo de atualização no servidor.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns the response body with its lines joined and no line separators kept.
	 */
	public String getText(String url) throws Exception {
		URL website = new URL(url);
		URLConnection connection = website.openConnection();
		BufferedReader in = new BufferedReader(
				new InputStreamReader(
						connection.getInputStream()));

		StringBuilder response = new StringBuilder();
		String inputLine;

		while ((inputLine = in.readLine()) != null)
			response.append(inputLine);

		in.close();

		return response.toString();
	}
}
