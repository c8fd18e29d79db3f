package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Glass pane of the main window. While visible it greys the window, swallows mouse and key input
 * and shows a box with the block message and the shared progress bar. Hiding it also closes the
 * progress table dialog.
 */
public class MyGlassPane extends JPanel
{
	/**
	 * Progress bar of the block box, driven by the progress monitors and some tasks. Replaced by
	 * each new glass pane, i.e. each new main window.
	 */
	public static JProgressBar progressBar;

	/**
	 * Live progress table shown below the block box during LBus and flex actions. Used on the
	 * event dispatch thread only. Replaced together with the progress bar.
	 */
	public static ProgressTableDialog dialog;

	/**
	 * Translucent grey laid over the blocked window.
	 */
	private static final Color VEIL_COLOR = new Color(128, 128, 128, 96);

	private final JLabel messageLabel = new JLabel(" ", SwingConstants.CENTER);

	/**
	 * Holds message and progress bar; the progress table dialog places itself below it.
	 */
	private final JPanel box = new JPanel(new BorderLayout(0, 8));

	/**
	 * This pane's own bar and dialog; the static fields point to those of the newest pane.
	 */
	private final JProgressBar bar = new JProgressBar();
	private final ProgressTableDialog tableDialog;

	public MyGlassPane()
	{
		super(new GridBagLayout());
		setOpaque(false);

		bar.setIndeterminate(true);
		progressBar = bar;

		box.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(12, 16, 12, 16)));
		box.add(messageLabel, BorderLayout.NORTH);
		box.add(bar, BorderLayout.CENTER);
		// The only child, so GridBagLayout centres it.
		add(box);

		tableDialog = new ProgressTableDialog(box);
		dialog = tableDialog;

		// Listeners make the glass pane the target of all mouse events over the window; the empty
		// adapter drops them.
		MouseAdapter mouseBlocker = new MouseAdapter() {};
		addMouseListener(mouseBlocker);
		addMouseMotionListener(mouseBlocker);
		addMouseWheelListener(mouseBlocker);

		// Consumed key events reach neither the focus traversal nor the window's key bindings
		// (e.g. Escape for closing).
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}
		});

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setMessage("blockmsg.default");
	}

	/**
	 * @param key text key of the message shown while the window is blocked
	 */
	public void setMessage(String key)
	{
		messageLabel.setText(TextManager.get(key));
	}

	/**
	 * Showing takes the keyboard focus away from the blocked components; hiding closes the
	 * progress table dialog of the finished task and puts the bar back to its idle state, so the
	 * next blocking task does not start with an old value.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			requestFocusInWindow();
		}
		else
		{
			tableDialog.close();
			bar.setIndeterminate(true);
			bar.setStringPainted(false);
			bar.setValue(0);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(VEIL_COLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
