/*
 * Shows a modal login dialog that collects a user name, password, HTTP port and server host list,
 * and tests the server connection through createClientContext on the interface cast to
 * POAppClientBase. Construction builds the layout, fills the port and host fields, tries one
 * connection, and reads an encrypted record from the user directory that can restore the user, the
 * password and the save box. If the box is ticked and the connection works, a one-shot timer
 * started when the window opens presses OK by itself. Any key or mouse press in the fields, the
 * options button, the save box or a close request stops that timer. OK writes the record, connects
 * to the host and port in the fields and hides the dialog, after which callers read isClosingOk and
 * the getters.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.common.gui.OCButton;
import de.eltevio.common.gui.OCEscapeDialog;
import de.eltevio.common.gui.OCPasswordField;
import de.eltevio.common.gui.OCTextfield;
import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poClient.POAppClientBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abort, the window close button and dialogClosing all go through programm_beenden, which asks for
 * confirmation before hiding with mbOKPressed false.
 */
public class POServerLogOn extends OCEscapeDialog
{
	private static final Logger LOG = LoggerFactory.getLogger(POServerLogOn.class);

	private JPanel moPanelBase = new JPanel();
	private JLabel moLabelUser = new JLabel();
	private JLabel moLabelPwd = new JLabel();
	private OCTextfield mjtfUser = new OCTextfield();
	private OCTextfield moPort = new OCTextfield();
	private OCTextfield moHosts = new OCTextfield();
	private OCPasswordField mjpfPassword = new OCPasswordField();
	private JPanel moPanelAdvanced = new JPanel();
	private JLabel moLabelPort = new JLabel();
	private JLabel moLabelHosts = new JLabel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JPanel moPanelButtons = new JPanel();
	private OCButton moRefreshServer = new OCButton();
	private OCButton mjbAbortButton = new OCButton();
	private OCButton mjbOkButton = new OCButton();
	private OCButton moAdvanced = new OCButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Port given by the caller. initdata copies it into moPort, whose text is what
	 * searchForServers parses and getHTTPPort returns.
	 */
	private String mstrRMIPort = null;
	/**
	 * Copied into moHosts by initdata. Edits made in moHosts are read from the field and are never
	 * written back here.
	 */
	protected String mstrHostList;
	protected String mstrContext = "ServerApplication";
	/**
	 * Message of the most recent failed searchForServers call, or null after a success.
	 * showConnectionResult appends it to the failure warning.
	 */
	private String mstrLastConnectionError;
	/**
	 * Result of the latest searchForServers call. windowOpened reads it to choose between starting
	 * the auto-login timer and showing the failure.
	 */
	private boolean mbConnectionOk = false;
	/**
	 * Set to true only when OK hides the dialog with a non-empty user. programm_beenden sets it to
	 * false, so isClosingOk tells the caller which way the dialog ended.
	 */
	protected boolean mbOKPressed = false;

	private JLabel moTitelLabel;
	private JLabel moLoginImage;
	private JCheckBox moPassSave;
	private JPanel moWestPanel;
	private JPanel moNorthPanel;
	private JLabel moTitelLabel2;
	// Bei gespeichertem Passwort wird nach Ablauf des Timers der OK-Knopf gedrueckt
	private Timer moTimer;

	/**
	 * When true, initdata disables the host field so it cannot be edited.
	 */
	private boolean mbFreeware;

	private JButton moChangePasswordButton = new JButton(JPOMessages.getString("POServerLogOn.changepwd"));

	/**
	 * Supplies bean access for the password change. It must also be a POAppClientBase for
	 * searchForServers; otherwise the cast throws, which is caught and reported as a failed
	 * connection.
	 */
	private JPOInterface moInterface;

	public POServerLogOn(final JPOInterface poInterface, final String pstrHostName, final String pstrRMIPort,
			final JFrame poParent, final String pstrContext, final boolean pbFreeware)
	{
		// The title shows the host name passed in, not any value the user types later.
		super(poParent, (JPOMessages.getString("l_Login_Server") + ": (" + pstrHostName + ")"), true);
		moInterface = poInterface;
		mstrHostList = pstrHostName;
		mstrRMIPort = pstrRMIPort;
		mbFreeware = pbFreeware;
		mstrContext = pstrContext;

		// Runs the change-password dialog and sends the change only if that dialog was confirmed.
		// It uses the user name entered there, not mjtfUser.
		moChangePasswordButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				final DialogChangePassword loDialog = new DialogChangePassword(POServerLogOn.this);
				loDialog.setVisible(true);
				if (loDialog.wasOK())
				{
					try
					{
						final int liResult = moInterface.getBeanAccess().getUserManager()
							.changePassword(loDialog.getUsername(), loDialog.getOldPassword(), loDialog.getNewPassword());
						// A result of 0 counts as success; any other value shows the wrong user or
						// password warning. Exceptions are only printed.
						if (liResult == 0)
							JOptionPane.showMessageDialog(POServerLogOn.this, JPOMessages.getString("POServerLogOn.pwdchanged"),
								JPOMessages.getString("POServerLogOn.pwdchangesucc"), JOptionPane.INFORMATION_MESSAGE);
						else
							JOptionPane.showMessageDialog(POServerLogOn.this, JPOMessages.getString("POServerLogOn.wrongusernameandpwd"),
								JPOMessages.getString("POServerLogOn.actionfailed"), JOptionPane.WARNING_MESSAGE);
					}
					catch (final Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		});

		try
		{
			// Moeglich, dass per VM-Argument "HIDE_PO_LOGIN" gesetzt wurde.
			// Falls das Passwort gespeichert ist, dann versucht er sich per Timer anzumelden.
			int liTimerTime = 4000;
			// Only the presence of the key matters, not its value. A delay of 0 makes the
			// auto-login fire as soon as the window opens.
			if (System.getProperties().containsKey("HIDE_PO_LOGIN"))
				liTimerTime = 0;
			// The timer must exist before jbInit runs, because jbInit calls initdata, which may
			// stop it, and the listeners added there stop it as well.
			moTimer = new Timer(liTimerTime, new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					timer_actionPerformed();
				}
			});
			// The timer fires once, so a failed automatic login is not retried by the timer.
			moTimer.setRepeats(false);

			// pack sizes the dialog to the components that jbInit has just added.
			jbInit();
			pack();
			this.moveCenter();

			// The file is read only for the demo settings. A missing file skips this step
			// entirely.
			final File loFile = new File(JPOInterface.getClientPropertiesPath() + "client.properties");
			if (loFile.exists())
			{
				try
				{
					final Properties loP = new Properties();
					loP.load(new FileInputStream(loFile));
					final String lstrDEMO = loP.getProperty("DEMOINSTALATION");
					final String lstrAttempts = loP.getProperty("DEMOINSTALATION_SEARCHATTEMPTS");
					// Demo handling applies only when the DEMOINSTALATION key is present. Any
					// value other than true, ignoring case, leaves demo mode off.
					if (null != lstrDEMO)
					{
						boolean lbDEMO = false;
						// The default of 50 is kept when the attempts key is missing or not a
						// number, because parseInt throws in both cases.
						int liAttempts = 50;
						try
						{
							lbDEMO = Boolean.parseBoolean(lstrDEMO);
						}
						catch (final Exception ex)
						{
							LOG.warn(JPOMessages.getString("POServerLogOn.Unexp_Wert_demo"));
						}
						try
						{
							liAttempts = Integer.parseInt(lstrAttempts);
						}
						catch (final Exception ex)
						{
							LOG.warn(JPOMessages.getString("POServerLogOn.Unexp_Wert_demo_search"));
						}

						// In demo mode a second connection attempt follows the one made by
						// initdata. Only if it fails is the retry dialog shown.
						if (lbDEMO)
							if (!searchForServers())
							{
								moTimer.stop();
								// WaitDialog is modal, so the constructor blocks here until its
								// thread disposes it. With 50 attempts that all fail, this takes
								// at least 50 × 800 ms = 40 s plus the time of each attempt.
								final WaitDialog loWait = new WaitDialog(this, liAttempts);
								loWait.setVisible(true);
							}
					}
				}
				catch (final Exception ex)
				{
					LOG.error("Unexpected error", ex);
				}
			}
		}
		catch (final Exception ex)
		{
			LOG.error("Unexpected error", ex);
		}
	}

	/**
	 * Builds the gradient content pane, the title (north), the image (west) and the form (center).
	 * The order matters: getJCheckBox must create moPassSave before readPasswordInformations
	 * selects it, and initdata sets mbConnectionOk before windowOpened reads it.
	 */
	void jbInit() throws Exception
	{
		// Closing is left to the window listener below, which asks for confirmation.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		moPanelBase.setLayout(gridBagLayout2);
		moPanelBase.setOpaque(false);
		// The content pane is replaced before its layout is set and the panels are added, so all
		// of them land on the gradient panel.
		setContentPane(new GradiPanel());
		getContentPane().setLayout(borderLayout1);
		getContentPane().add(getMoNorthPanel(), BorderLayout.NORTH);
		getContentPane().add(getMoWestPanel(), BorderLayout.WEST);
		moPanelBase.setMinimumSize(new Dimension(200, 100));
		moLabelUser.setText(JPOMessages.getString("l_User"));
		moLabelPwd.setText(JPOMessages.getString("l_Passwort"));
		moPanelAdvanced.setOpaque(false);
		moPanelAdvanced.setLayout(gridBagLayout1);
		moLabelPort.setText("HTTP Port");
		moLabelHosts.setText(JPOMessages.getString("l_Server_Hosts"));
		mjbAbortButton.setPreferredSize(new Dimension(100, 30));
		mjbAbortButton.setText(JPOMessages.getString("b_Abbrechen"));
		mjbAbortButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				AbortButton_actionPerformed(e);
			}
		});
		mjbOkButton.setPreferredSize(new Dimension(100, 30));
		mjbOkButton.setText(JPOMessages.getString("b_OK"));
		mjbOkButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				OkButton_actionPerformed(e);
			}
		});
		moAdvanced.setMaximumSize(new Dimension(100, 30));
		moAdvanced.setPreferredSize(new Dimension(120, 30));
		moAdvanced.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Nach Druecken des Advanced-Buttons muss der Timer gestoppt werden
				moTimer.stop();
				moAdvanced_actionPerformed(e);
			}
		});
		moPanelAdvanced.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
		moRefreshServer.setText(JPOMessages.getString("POServerLogOn.testConnection"));
		moRefreshServer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				moRefreshServer_actionPerformed(e);
			}
		});
		moHosts.setToolTipText(JPOMessages.getString("l_Rechnernamen_oder_IP_eingeben"));
		moAdvanced.setText(JPOMessages.getString("b_Optionen_>>"));

		// The options panel starts hidden. initdata shows it again if the first connection attempt
		// fails.
		moPanelAdvanced.setVisible(false);
		getContentPane().add(moPanelBase, BorderLayout.CENTER);
		// Grid rows 0, 10, 11, 20 and 40 only fix the vertical order. Rows that hold no component
		// take no height.
		moPanelBase.add(moLabelUser, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 5, 5, 5), 0, 0));
		moPanelBase.add(moLabelPwd, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 5, 5));
		moPanelBase.add(getJCheckBox(), new GridBagConstraints(0, 11, 2, 1, 0.0, 0.0, GridBagConstraints.EAST,
			GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		moPanelBase.add(mjtfUser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
		moPanelBase.add(mjpfPassword, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		moPanelBase.add(moPanelAdvanced, new GridBagConstraints(0, 20, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		// Inside the options panel, hosts sit at row 19 above port at row 29. The test button is
		// beside the port and the change-password button is below it at row 30.
		moPanelAdvanced.add(moPort, new GridBagConstraints(1, 29, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		moPanelAdvanced.add(moHosts, new GridBagConstraints(1, 19, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		moPanelAdvanced.add(moLabelHosts, new GridBagConstraints(0, 19, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		moPanelAdvanced.add(moLabelPort, new GridBagConstraints(0, 29, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		moPanelAdvanced.add(moRefreshServer, new GridBagConstraints(2, 29, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(1, 10, 5, 5), 0, 0));
		moPanelAdvanced.add(moChangePasswordButton, new GridBagConstraints(2, 30, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(1, 10, 5, 5), 0, 0));
		moPanelButtons.setOpaque(false);
		moPanelButtons.add(mjbOkButton, null);
		moPanelButtons.add(mjbAbortButton, null);
		moPanelButtons.add(moAdvanced, null);
		moPanelBase.add(moPanelButtons, new GridBagConstraints(0, 40, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		// Enter in any field triggers OK.
		getRootPane().setDefaultButton(mjbOkButton);

		// Vor dem Druecken des OK-Buttons muss der Timer gestoppt werden
		mjtfUser.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				moTimer.stop();
			}
		});
		mjpfPassword.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				moTimer.stop();
			}
		});
		mjtfUser.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				moTimer.stop();
			}
		});
		mjpfPassword.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				moTimer.stop();
			}
		});

		// initdata may reset the host field and run the first connection test.
		// readPasswordInformations then fills the user fields from the stored record.
		initdata();
		readPasswordInformations();
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				this_windowClosing(e);
			}

			@Override
			public void windowOpened(final WindowEvent e)
			{
				// Saved login and working connection start the timer. Saved login with a failed
				// connection shows the error instead. Otherwise focus goes to the password field
				// if a user is already filled in, else to the user field.
				if (moPassSave.isSelected() && mbConnectionOk)
				{
					mjbOkButton.grabFocus();
					moTimer.start();
				}
				else if (moPassSave.isSelected() && !mbConnectionOk)
				{
					mjbOkButton.grabFocus();
					// The options panel is already open at this point, because initdata opened it
					// after the failed attempt.
					showConnectionResult(false);
				}
				else if ((mjtfUser.getText() != null) && !mjtfUser.getText().equals(""))
					mjpfPassword.grabFocus();
				else
					mjtfUser.grabFocus();
			}
		});
	}

	/**
	 * Creates a new checkbox on each call and stores it in moPassSave. jbInit calls it once.
	 */
	private JCheckBox getJCheckBox()
	{
		moPassSave = new JCheckBox(JPOMessages.getString("l_POSLO_passwortspeichern"), false);
		moPassSave.setOpaque(false);
		moPassSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Bei jeder Interaktion vor dem PassSave-Box-Druecken muss
				// der Timer gestoppt werden
				moTimer.stop();
				moPassSave_actionPerformed(e);
			}
		});
		return moPassSave;
	}

	/**
	 * Writes three lines to inTemp.tem in the user directory, encrypted with the OCCrypto cipher
	 * and key: user directory, user name, password. This overwrites any earlier record.
	 * readPasswordInformations relies on this line order.
	 */
	private void setPasswordInformations()
	{
		try
		{
			final FileOutputStream loFileWriter = new FileOutputStream(JPOInterface.getUserDir()
				+ System.getProperty("file.separator") + "inTemp.tem");
			final Cipher loCipher = OCCrypto.getInstance().getCipher();
			loCipher.init(Cipher.ENCRYPT_MODE, OCCrypto.getInstance().getKey());
			final CipherOutputStream loCiph = new CipherOutputStream(loFileWriter, loCipher);
			final BufferedWriter loOutput = new BufferedWriter(new OutputStreamWriter(loCiph));
			loOutput.write(JPOInterface.getUserDir());
			loOutput.newLine();
			loOutput.write(mjtfUser.getText());
			loOutput.newLine();
			// The password is the last line and has no newline after it. readLine still returns it
			// as the third line.
			loOutput.write(mjpfPassword.getPassword());
			loOutput.close();
		}
		catch (final IOException e)
		{

		}
		catch (final InvalidKeyException e)
		{
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Reads the record back. The first line must equal the current user directory, otherwise
	 * nothing is filled. A record without a password line, as written by OK when the box is
	 * unticked, fills only the user and leaves the box unticked.
	 */
	private void readPasswordInformations()
	{
		try
		{
			final File loInputFile = new File(JPOInterface.getUserDir() + System.getProperty("file.separator") + "inTemp.tem");
			if (loInputFile.exists())
			{
				final FileInputStream loInputStream = new FileInputStream(loInputFile);
				final Cipher loCipher = OCCrypto.getInstance().getCipher();
				loCipher.init(Cipher.DECRYPT_MODE, OCCrypto.getInstance().getKey());
				final CipherInputStream loCiph = new CipherInputStream(loInputStream, loCipher);
				final BufferedReader loInput = new BufferedReader(new InputStreamReader(loCiph));
				String userHome = loInput.readLine();
				final String user = loInput.readLine();
				final String userpass = loInput.readLine();

				if (JPOInterface.getUserDir().equals(userHome))
				{
					if (user != null)
						mjtfUser.setText(user);
					if (userpass != null)
					{
						mjpfPassword.setText(userpass);
						moPassSave.setSelected(true);
					}
					// With both values restored the fields are locked and greyed, matching what
					// ticking the box does in moPassSave_actionPerformed.
					if ((user != null) && (userpass != null))
					{
						mjtfUser.setEditable(false);
						mjpfPassword.setEditable(false);
						mjpfPassword.setBackground(Color.lightGray);
						mjtfUser.setBackground(Color.lightGray);
					}
				}
			}
			else
				LOG.debug(JPOMessages.getString("p_com_SrvLO_logininfodatei1") + JPOMessages.getString("p_com_SrvLO_logininfodatei2"));
		}
		catch (final Exception e)
		{
			LOG.error("Unexpected error", e);
		}
	}

	/**
	 * The empty label below the image takes all spare space (weight 1.0, fill BOTH), which keeps
	 * the image at the top left.
	 */
	private JPanel getMoWestPanel()
	{
		moWestPanel = new JPanel();
		moWestPanel.setOpaque(false);
		moWestPanel.setLayout(new GridBagLayout());
		moWestPanel.add(getMoLoginImage(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		moWestPanel.add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return moWestPanel;
	}

	private JLabel getMoLoginImage()
	{
		ImageIcon loLogingImage = new ImageIcon();
		// Breite -1: Seitenverhaeltnis beibehalten
		loLogingImage = new ImageIcon(JPOInterface.mstrApplication.getImage().getImage()
			.getScaledInstance(-1, 120, Image.SCALE_SMOOTH));
		moLoginImage = new JLabel(loLogingImage, SwingConstants.CENTER);
		return moLoginImage;
	}

	/**
	 * Builds the title strip with a one-pixel dark bottom line. The HTML label shows the global
	 * application name followed by the visible name.
	 */
	private JPanel getMoNorthPanel()
	{
		moNorthPanel = new JPanel();
		moNorthPanel.setOpaque(false);
		moNorthPanel.setLayout(new GridBagLayout());
		moNorthPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		moTitelLabel = new JLabel();
		moTitelLabel.setHorizontalAlignment(SwingConstants.CENTER);
		moTitelLabel.setText("<html><font size=10>" + JPOMessages.getString("l_ApplicationGlobalName") + " - <font size = 10>"
			+ JPOInterface.mstrApplication.getVisibleName() + "</font></html>");
		moTitelLabel2 = new JLabel();
		moTitelLabel2.setText(JPOInterface.mstrApplication.getName());
		final Font loF = new Font(null, Font.BOLD, 30);
		moTitelLabel2.setFont(loF);
		moNorthPanel.add(moTitelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
			10, new Insets(0, 10, 10, 10), 0, 0));
		return moNorthPanel;
	}

	/**
	 * The record is written before the user field is checked, so it changes even if the dialog
	 * stays open. With the box unticked only the user directory and user name are stored, so the
	 * next opening pre-fills the user but not the password.
	 */
	void OkButton_actionPerformed(final ActionEvent e)
	{
		if (moPassSave.isSelected())
			setPasswordInformations();
		else
		{
			try
			{
				final FileOutputStream loFileWriter = new FileOutputStream(JPOInterface.getUserDir()
					+ System.getProperty("file.separator") + "inTemp.tem");
				final Cipher loCipher = OCCrypto.getInstance().getCipher();
				loCipher.init(Cipher.ENCRYPT_MODE, OCCrypto.getInstance().getKey());
				final CipherOutputStream loCiph = new CipherOutputStream(loFileWriter, loCipher);
				final BufferedWriter loOutput = new BufferedWriter(new OutputStreamWriter(loCiph));
				loOutput.write(JPOInterface.getUserDir());
				loOutput.newLine();
				loOutput.write(mjtfUser.getText());
				loOutput.close();
			}
			catch (final Exception e1)
			{
			}
		}
		// Only the user name is checked; an empty password is accepted.
		if (mjtfUser.getText().length() == 0)
			JOptionPane.showMessageDialog(this, JPOMessages.getString("e_Eingaben_noch_nicht_vollstaendig"),
				JPOMessages.getString("l_Warnung"), JOptionPane.WARNING_MESSAGE);
		else
		{
			// Die Verbindung muss zu Rechner und Port gehören, die jetzt im Dialog stehen (nach einem
			// Test können sie geändert sein); ohne sie meldet die Anmeldung den Fehler und zeigt den
			// Dialog erneut.
			searchForServers();
			mbOKPressed = true;
			// Hiding the modal dialog returns control to the code that showed it, which then reads
			// isClosingOk.
			hide();
		}
	}

	void AbortButton_actionPerformed(final ActionEvent e)
	{
		programm_beenden();
	}

	void this_windowClosing(final WindowEvent e)
	{
		programm_beenden();
	}

	/**
	 * The timer is stopped first so an automatic login cannot fire while the confirmation is open.
	 * Answering Yes hides the dialog with mbOKPressed false; No leaves it open.
	 */
	private void programm_beenden()
	{
		moTimer.stop();
		final int li_auswahl = JOptionPane.showConfirmDialog(null, JPOMessages.getString("e_Ohne_db_kann_programm_nicht_starten"),
			JPOMessages.getString("l_DB_Anmeldung"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (li_auswahl == JOptionPane.YES_OPTION)
		{
			mbOKPressed = false;
			hide();
		}
	}

	public String getUser()
	{
		return mjtfUser.getText();
	}

	public boolean isClosingOk()
	{
		return mbOKPressed;
	}

	/**
	 * Builds a String from the field's character array.
	 */
	public String getPassword()
	{
		return new String(mjpfPassword.getPassword());
	}

	/**
	 * Returns the field text, which may differ from the port passed to the constructor if the user
	 * edited it.
	 */
	public String getHTTPPort()
	{
		return moPort.getText();
	}

	public String getHostList()
	{
		return moHosts.getText();
	}

	public String getContext()
	{
		return mstrContext;
	}

	/**
	 * Loads the port and host fields from the constructor values, then tests the connection. A
	 * failure opens the options panel so the user can correct the port or host, and stops the
	 * timer.
	 */
	public void initdata()
	{
		moPort.setText(mstrRMIPort);
		// In freeware mode the host field is disabled, so the host cannot be changed in the
		// dialog.
		if (mbFreeware)
		{
			moHosts.setText("localhost");
			moHosts.setEnabled(false);
		}
		moHosts.setText(mstrHostList);

		if (!searchForServers())
		{
			showAdvancedOptions();
			moTimer.stop();
		}
	}

	/**
	 * Baut den Client-Kontext zum Server auf. Liefert true, wenn die Verbindung hergestellt wurde.
	 */
	protected boolean searchForServers()
	{
		// The error is cleared first so that a later success never leaves an old message for
		// showConnectionResult.
		mstrLastConnectionError = null;
		// An empty or non-numeric port makes Long.parseLong throw. It is caught like any
		// connection failure, and its message becomes the shown error.
		try
		{
			((POAppClientBase) moInterface).createClientContext(Long.parseLong(moPort.getText()), mstrContext, moHosts.getText());
			mbConnectionOk = true;
			return true;
		}
		catch (final Exception e)
		{
			LOG.error("Unexpected error", e);
			// Falls back to toString when the exception has no message, so the warning still shows
			// at least the exception class.
			mstrLastConnectionError = (e.getMessage() != null) ? e.getMessage() : e.toString();
			mbConnectionOk = false;
			return false;
		}
	}

	/**
	 * Uses the same confirmation as Abort and the window close button.
	 */
	@Override
	public void dialogClosing()
	{
		programm_beenden();
	}

	/**
	 * Toggles the options panel, switches the button label between >> and <<, and repacks so the
	 * dialog grows or shrinks to fit.
	 */
	void moAdvanced_actionPerformed(final ActionEvent e)
	{
		if (moPanelAdvanced.isVisible())
		{
			moPanelAdvanced.setVisible(false);
			moAdvanced.setText(JPOMessages.getString("b_Optionen_>>"));
		}
		else
		{
			moPanelAdvanced.setVisible(true);
			moAdvanced.setText(JPOMessages.getString("b_Optionen_<<"));
		}
		pack();
	}

	/**
	 * The wait cursor is restored in finally, so it is reset even if the test throws.
	 */
	void moRefreshServer_actionPerformed(final ActionEvent e)
	{
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			showConnectionResult(searchForServers());
		}
		finally
		{
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * On failure the stored error message follows the standard text after a blank line; an empty
	 * message is left out.
	 */
	private void showConnectionResult(final boolean connected)
	{
		if (connected)
		{
			JOptionPane.showMessageDialog(this, JPOMessages.getString("POServerLogOn.connectionOk"), //$NON-NLS-1$
					JPOMessages.getString("POServerLogOn.testConnection"), //$NON-NLS-1$
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String message = JPOMessages.getString("POServerLogOn.connectionFailed"); //$NON-NLS-1$
		if ((mstrLastConnectionError != null) && !mstrLastConnectionError.isEmpty())
			message += "\n\n" + mstrLastConnectionError; //$NON-NLS-1$
		JOptionPane.showMessageDialog(this, message, JPOMessages.getString("POServerLogOn.testConnection"), //$NON-NLS-1$
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Always opens the panel, unlike the toggle, and is used after failed connection attempts.
	 */
	private void showAdvancedOptions()
	{
		moAdvanced.setText(JPOMessages.getString("b_Optionen_<<"));
		moPanelAdvanced.setVisible(true);
		pack();
	}

	/**
	 * Ticking locks and greys both fields; unticking unlocks them and makes them white. The stored
	 * record changes only when OK is pressed.
	 */
	void moPassSave_actionPerformed(final ActionEvent e)
	{
		if (moPassSave.isSelected())
		{
			mjpfPassword.setEditable(false);
			mjtfUser.setEditable(false);
			mjpfPassword.setBackground(Color.lightGray);
			mjtfUser.setBackground(Color.lightGray);
		}
		else
		{
			mjpfPassword.setEditable(true);
			mjtfUser.setEditable(true);
			mjpfPassword.setBackground(Color.white);
			mjtfUser.setBackground(Color.white);
		}
	}

	/**
	 * Acts only if the save box is still ticked when the timer fires. It reconnects; on failure it
	 * opens the options panel and shows the error.
	 */
	private void timer_actionPerformed()
	{
		if ((moPassSave != null) && moPassSave.isSelected())
		{
			boolean lbConnected;
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				lbConnected = searchForServers();
				if (!lbConnected)
				{
					// Kompletten Dialog fuer den erneuten Versuch anzeigen
					showAdvancedOptions();
					showConnectionResult(false);
				}
			}
			finally
			{
				setCursor(Cursor.getDefaultCursor());
			}
			// doClick runs after finally so the cursor is reset before OK writes the record and
			// hides the dialog.
			if (lbConnected)
				mjbOkButton.doClick();
		}
	}

	/**
	 * Paints a vertical gradient from light grey at the top to white at the bottom, computed from
	 * the current height on every paint. Only paintComponent is overridden, so child components
	 * are still drawn on top.
	 */
	class GradiPanel extends JPanel
	{

		@Override
		protected void paintComponent(final Graphics g)
		{
			final Graphics2D g2 = (Graphics2D) g;
			final GradientPaint titleGradient = new GradientPaint(0, 0, Color.lightGray, 0, getHeight(), Color.WHITE);
			g2.setPaint(titleGradient);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Undecorated modal dialog whose background thread retries the connection until it succeeds,
	 * is cancelled, or uses up its attempts, and then disposes itself.
	 */
	class WaitDialog extends JDialog
	{
		JProgressBar loBar = new JProgressBar(0, 50);
		/**
		 * Shared between the cancel button and the retry thread. Any value at or above miAttempts
		 * ends the loop.
		 */
		private int currentCount = 0;
		private int miAttempts = 0;

		public WaitDialog(final JDialog poParent, final int piAttempts)
		{
			super(poParent, true);
			miAttempts = piAttempts;
			this.setUndecorated(true);
			this.setLocationRelativeTo(null);
			init();
		}

		private void init()
		{
			setContentPane(new GradiPanel());
			getContentPane().setPreferredSize(new Dimension(250, 80));
			getContentPane().setLayout(new GridBagLayout());

			final JLabel loLabel = new JLabel(JPOMessages.getString("POServerLogOn.Suche_Demo"));

			final JPanel loTextPanel = new JPanel(new FlowLayout());
			loTextPanel.setOpaque(false);
			loTextPanel.add(loLabel);

			getContentPane().add(new JLabel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			getContentPane().add(loTextPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

			getContentPane().add(loBar, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			getContentPane().add(new JLabel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 10.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			final JButton loButt = new JButton(JPOMessages.getString("POServerLogOn.Abbrechen"));
			loButt.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Cancel moves the counter past the limit. The loop ends after the current
					// attempt; the finally increment then makes it miAttempts + 2, which is still
					// past the limit.
					currentCount = miAttempts + 1;
				}
			});

			loButt.setPreferredSize(new Dimension(100, 20));
			getContentPane().add(loButt, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// The thread starts once the dialog is open, so its dispose always ends the modal
			// setVisible call, however soon the retries end.
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowOpened(final WindowEvent e)
				{
					startTimer();
				}
			});
		}

		private void startTimer()
		{
			final Thread loThread = new Thread()
			{
				@Override
				public void run()
				{
					// Example with 3 attempts that all fail: the counter goes 0→1→2→3, making
					// three attempts with an 800 ms pause after each, and then the dialog is
					// disposed.
					while (currentCount < miAttempts)
					{
						try
						{
							if (searchForServers())
							{
								// On success the counter jumps past the limit, the options panel
								// that initdata opened is hidden again, and the login dialog is
								// repacked.
								currentCount = miAttempts + 1;
								moPanelAdvanced.setVisible(false);
								POServerLogOn.this.pack();
							}
							else
								Thread.sleep(800);
						}
						catch (final Exception ex)
						{
							ex.printStackTrace();
						}
						finally
						{
							// Every pass counts, including one that threw, so the loop always ends
							// after at most miAttempts passes.
							currentCount++;
							loBar.setValue(currentCount);
						}
					}
					// Disposing ends the modal setVisible call in the POServerLogOn constructor,
					// letting it continue.
					WaitDialog.this.dispose();
				}
			};
			loThread.start();
		}

		/**
		 * The dialog is packed and centred on its parent just before showing. The constructor's
		 * setLocationRelativeTo(null) ran before the size was known.
		 */
		@Override
		public void setVisible(final boolean b)
		{
			pack();
			this.setLocationRelativeTo(getParent());
			super.setVisible(b);
		}
	}

}
