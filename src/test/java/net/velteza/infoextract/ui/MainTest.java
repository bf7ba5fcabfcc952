/*
 * Runs the desktop window on its own thread against a PageServer that holds the page until
 * released. Checks that the window keeps answering during the fetch and shows the title once the
 * page arrives. The test is skipped when no DISPLAY is set. Widgets are read from Main's static
 * fields by reflection, and all widget access goes through the Display.
 */
package net.velteza.infoextract.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.velteza.infoextract.PageServer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assume;
import org.junit.Test;

/**
 * 窗口：抓取较慢的网页时界面仍能响应，抓取完成后填入标题（需要显示器，如xvfb-run）
 */
public class MainTest {

	private static Object field(String name) throws Exception {
		Field f = Main.class.getDeclaredField(name);
		f.setAccessible(true);
		// The fields are static, hence the null target. setAccessible opens private ones.
		return f.get(null);
	}

	@Test
	public void windowAnswersWhileSlowPageIsFetched() throws Exception {
		Assume.assumeTrue(System.getenv("DISPLAY") != null);
		CountDownLatch pageReleased = new CountDownLatch(1);
		PageServer server = new PageServer();
		server.holdUntil(pageReleased);
		server.put("/news.html", ("<html><head><title>慢网页</title></head><body><h1>慢网页</h1>"
				+ "<p>2012-03-05</p><p>正文，正文。</p></body></html>").getBytes(StandardCharsets.UTF_8),
				"text/html; charset=utf-8", null);
		// main builds the Display and runs its event loop on this thread.
		Thread ui = new Thread(() -> Main.main(new String[0]));
		ui.start();
		try {
			// Main的类初始化须在ui线程中（Display建于该线程），等窗口各部分建好
			while (Display.findDisplay(ui) == null || field("check") == null) {
				Thread.sleep(50);
			}
			Display dis = (Display) field("dis");
			Shell shell = (Shell) field("shell");
			Text url = (Text) field("url");
			Text title = (Text) field("title");
			dis.syncExec(() -> {
				url.setText(server.url("/news.html"));
				for (Control c : url.getParent().getChildren()) {
					if (c instanceof Button) {
						// Sends MouseDown to every Button beside the URL field, which starts the
						// fetch.
						c.notifyListeners(SWT.MouseDown, new Event());
					}
				}
			});

			CountDownLatch answered = new CountDownLatch(1);
			// The runnable runs only if the event loop is free, so a release within 3 s shows the
			// fetch is not blocking it.
			dis.asyncExec(answered::countDown);
			assertTrue("界面在抓取时无响应", answered.await(3, TimeUnit.SECONDS));

			pageReleased.countDown();
			String[] shown = new String[1];
			// Polls for up to 200 × 50 ms = 10 s.
			for (int i = 0; i < 200 && !"慢网页".equals(shown[0]); i++) {
				Thread.sleep(50);
				dis.syncExec(() -> shown[0] = title.getText());
			}
			assertEquals("慢网页", shown[0]);
			// Disposing the shell lets main return, so the join can end.
			dis.syncExec(shell::dispose);
		} finally {
			// Opens the gate again when an assertion fails, so the held request and the ui thread
			// can finish. An extra countDown at zero does nothing.
			pageReleased.countDown();
			ui.join(15000);
			server.stop();
		}
	}
}
