/*
 * Swing window for a software update. main loads versao.ini into the shared properties before
 * showing the window, and once the window opens it starts the update thread with the receptor URL
 * built from those properties. The static label, progress bar and close button are how that thread
 * reports progress and results, so they are shared by every instance.
 */
package gui;

import classes.helpers.SistemaHelper;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import threads.AtualizarSoftwareThread;

public class AtualizacaoSoftware extends JFrame {

	public static JButton BtnFechar = new JButton("Fechar");
	public static JLabel labTotal = new JLabel(" ");
	public static JProgressBar BarraAtualizacaoSoftware = new JProgressBar();

	public AtualizacaoSoftware() {
		super("Atualização de Software");
		add(labTotal, BorderLayout.NORTH);
		add(BarraAtualizacaoSoftware);
		add(BtnFechar, BorderLayout.SOUTH);
		BtnFechar.addActionListener(e -> dispose());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(500, 130);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The update runs off the event thread and starts only after the window is shown.
				new Thread(new AtualizarSoftwareThread(urlReceptor())).start();
			}
		});
	}

	public static String urlReceptor() {
		Properties ini = SistemaHelper.getInstance().getConfigINI();
		return ini.getProperty("UPDATE-HOST") + "/receptor.php?versao="
				+ ini.getProperty("VERSAO") + "&app=SIGATER";
	}

	public static void main(String[] args) throws IOException {
		SistemaHelper.getInstance().getConfigINI().load(new FileInputStream("versao.ini"));
		new AtualizacaoSoftware().setVisible(true);
	}
}
