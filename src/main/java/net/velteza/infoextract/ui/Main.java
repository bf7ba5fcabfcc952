/*
 * Builds and runs a single SWT window for pulling the title, time and full text out of a web page.
 * main creates a URL row, title, time and content rows, and a button bar, then runs the event loop
 * until the window closes. The extract button reads the address on the UI thread and crawls it on
 * a background thread. That thread wraps the bytes in a WebPage, runs DefaultInfoExtract, and
 * posts the results back with asyncExec. The static text and checkbox fields are shared by all the
 * listeners and are set only while main builds the rows.
 */
package net.velteza.infoextract.ui;

import net.velteza.infoextract.crawl.DefaultCrawl;
import net.velteza.infoextract.crawl.WebPage;
import net.velteza.infoextract.parse.DefaultInfoExtract;
import net.velteza.infoextract.parse.ExtractedWebInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 信息抽取系统用户界面主类
 * 
 */
public class Main {
	
	/**
	 * Created when the class loads, so the thread that runs main is the UI thread, and every
	 * widget here must be touched only from it.
	 */
	private static final Display dis = new Display();
	private static final Shell shell = new Shell(dis, SWT.MIN);
	/**
	 * These stay null until main has called the composite builders; the listeners read them
	 * afterwards.
	 */
	private static Text url, title, time, content;
	private static Button check ;

	public static void main(String[] args) {
		shell.setText("Web信息提取");
		GridLayout glayOut = new GridLayout();
		// Each row asks for a span of 100, more than these 10 columns, so each composite takes a
		// whole row of its own.
		glayOut.numColumns = 10;
		shell.setLayout(glayOut);
		(Main.getInputUrlComposite()).setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 100, 1));
		(Main.getTitleComposite()).setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 100, 1));
		(Main.getTimeComposite()).setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 100, 1));
		(Main.getContentComposite()).setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 100, 1));
		(Main.getOpeComposite()).setLayoutData(Main.getGridLayoutData(GridData.END, GridData.END, 100, 1));
		// Sizes the shell to its preferred size before it is shown.
		shell.pack();
		shell.open();
		// The loop dispatches events until the user closes the shell, sleeping when the queue is
		// empty.
		while(!shell.isDisposed()){
			if(!dis.readAndDispatch()){
				dis.sleep();
			}
		}
		dis.dispose();
	}

	/**
	 * 获得输入网址组件
	 * 
	 */
	private static Composite getInputUrlComposite() {
		Composite comp = new Composite(shell, SWT.NONE);
		GridLayout glayOut = new GridLayout();
		// 100 cells are shared out as label 15, text 75 and button 10.
		glayOut.numColumns = 100;
		comp.setLayout(glayOut);
		Label label = new Label(comp, SWT.CENTER);
		label.setText("输入网址:");
		label.setLayoutData(Main.getGridLayoutData(GridData.END, GridData.CENTER, 15, 5));
		Text text = new Text(comp, SWT.BORDER);
		url = text;
		text.setText("http://");
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				if(text.getText().indexOf("http://") == -1)
					text.setText("http://");
			}
		});
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent fe) {
				// The checkbox starts selected (see getOpeComposite), so auto-paste is on by
				// default.
				if (Main.check.getSelection()) {
					Clipboard cb = new Clipboard(dis);
					String str = (String) cb.getContents(TextTransfer.getInstance());
					// The clipboard is disposed at once to free its system resources.
					cb.dispose();
					if(str != null && str.startsWith("http://"))
						text.setText(str);
					}
			}
			public void focusLost(FocusEvent fe) {
				;
			}
		});
		text.setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 75, 5));
		Button ok = new Button(comp, SWT.NONE);
		ok.setText("提取");
		ok.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent me) {;}
			public void mouseDown(MouseEvent me) {
				// The address is read here, on the UI thread, because the background thread may
				// not touch widgets.
				String address = text.getText();
				// 抓取在后台线程中进行，结果交回界面线程显示
				new Thread(new Runnable() {
					public void run() {
						try {
							// Crawling and extracting run off the UI thread, so a slow page does
							// not freeze the window.
							byte[] con = new DefaultCrawl(address).crawl();
							DefaultInfoExtract nie = new DefaultInfoExtract();
							WebPage wp = new WebPage();
							wp.setContent(con);
							ExtractedWebInfo news = nie.extract(wp);
							// The widget updates are queued onto the UI thread.
							dis.asyncExec(new Runnable() {
								public void run() {
									// A null result leaves all three fields unchanged.
									if(news != null) {
										// The non-greedy pattern removes each run from '&' up to
										// the next ';', so "A&amp;B" becomes "AB".
										title.setText(news.getTitle() == null ? "未获取到" : news.getTitle().replaceAll("\\&.+?;", ""));
										time.setText(news.getTime() == null ? "未获取到" : news.getTime().trim());
										content.setText(news.getContent() == null ? "未获取到" : news.getContent().trim());
									}
								}
							});
						} catch (Exception ex) {
							if (dis.isDisposed()) {// 窗口已关闭（上面的asyncExec也因此失败），不再显示
								return;
							}
							ex.printStackTrace();
							dis.asyncExec(new Runnable() {
								public void run() {
									MessageBox box = new MessageBox(shell, SWT.ICON_ERROR);
									box.setText("错误");
									// Uses toString when the exception has no message, so the box
									// never shows "null".
									box.setMessage(ex.getMessage() == null ? ex.toString() : ex.getMessage());
									box.open();
								}
							});
						}
					}
				}).start();
			}
			public void mouseUp(MouseEvent me) {;}
		});
		ok.setLayoutData(Main.getGridLayoutData(GridData.CENTER, GridData.CENTER, 10, 5));
		return comp;
	}
	
	/**
	 * 获得标题输出组件
	 * 
	 */
	private static Composite getTitleComposite() {
		Composite comp = new Composite(shell, SWT.NONE);
		GridLayout glayOut = new GridLayout();
		glayOut.numColumns = 100;
		comp.setLayout(glayOut);
		Label label = new Label(comp, SWT.CENTER);
		label.setText("标题:");
		label.setLayoutData(Main.getGridLayoutData(GridData.END, GridData.CENTER, 15, 5));
		Text text = new Text(comp, SWT.BORDER);
		Main.title = text;
		// The label's 15 cells plus this 85 fill the 100-column row.
		text.setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 85, 5));
		return comp;
	}
	
	/**
	 * 获得时间输出组件
	 * 
	 */
	private static Composite getTimeComposite() {
		Composite comp = new Composite(shell, SWT.NONE);
		GridLayout glayOut = new GridLayout();
		glayOut.numColumns = 100;
		comp.setLayout(glayOut);
		Label label = new Label(comp, SWT.CENTER);
		label.setText("时间:");
		label.setLayoutData(Main.getGridLayoutData(GridData.END, GridData.CENTER, 15, 5));
		Text text = new Text(comp, SWT.BORDER);
		Main.time = text;
		// Spans only 50 of the 100 cells, so the time field is narrower than the title.
		text.setLayoutData(Main.getGridLayoutData(SWT.FILL, GridData.CENTER, 50, 5));
		return comp;
	}
	
	/**
	 * 获得内容输出组件
	 * 
	 */
	private static Composite getContentComposite() {
		Composite comp = new Composite(shell, SWT.NONE);
		GridLayout glayOut = new GridLayout();
		glayOut.numColumns = 100;
		comp.setLayout(glayOut);
		Label label = new Label(comp, SWT.CENTER);
		label.setText("全文:");
		label.setLayoutData(Main.getGridLayoutData(GridData.END, GridData.CENTER, 15, 5));
		// A multi-line, wrapping, scrollable field for the full article text.
		Text text = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		Main.content = text;
		text.setSize(85, 50);
		// A vertical span of 50 with FILL on both axes makes this row much taller than the others.
		text.setLayoutData(Main.getGridLayoutData(SWT.FILL, SWT.FILL, 85, 50));
		return comp;
	}
	
	/**
	 * 获得操作按钮组件
	 * 
	 */
	private static Composite getOpeComposite() {
		Composite comp = new Composite(shell, SWT.NONE);
		GridLayout glayOut = new GridLayout();
		// The three controls below span 10 cells each, filling all 30 columns.
		glayOut.numColumns = 30;
		comp.setLayout(glayOut);
		Main.check = new Button(comp, SWT.CHECK);
		check.setText("自动粘贴网址");
		check.setLayoutData(Main.getGridLayoutData(GridData.CENTER, GridData.CENTER, 10, 5));
		check.setSelection(true);
		Button clear = new Button(comp, SWT.NONE);
		clear.setText("清除");
		clear.setLayoutData(Main.getGridLayoutData(GridData.CENTER, GridData.CENTER, 10, 5));
		clear.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent me) {;}
			public void mouseDown(MouseEvent me) {
				url.setText("");
				title.setText("");
				time.setText("");
				content.setText("");
			}
			public void mouseUp(MouseEvent me) {;}
		});
		Button help = new Button(comp, SWT.NONE);
		help.setText("帮助");
		help.setLayoutData(Main.getGridLayoutData(GridData.CENTER, GridData.CENTER, 10, 5));
		help.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent me) {;}
			public void mouseDown(MouseEvent me) {
				MessageBox box = new MessageBox(shell, SWT.HELP);
				box.setText("帮助");
				box.setMessage("输入网址点击提取，文章的标题、时间和全文就会显示到对应的文本框中\r\n" +
						"点击清除按钮清除所有文本框的值\r\n" +
						"勾选自动粘贴网址将自动把剪贴板中的网址粘贴到输入网址框中！");
				box.open();
			}
			public void mouseUp(MouseEvent me) {;}
		});
		return comp;
	}
	
	/**
	 * 获得 GridData
	 * 
	 */
	private static GridData getGridLayoutData(int HStyle, int VStyle, int HWidth, int VWidth) {
		GridData gd = new GridData();
		gd.horizontalAlignment = HStyle;
		gd.verticalAlignment = VStyle;
		gd.horizontalSpan = HWidth;
		gd.verticalSpan = VWidth;
		return gd;
	}
	
}
