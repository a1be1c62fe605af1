/*
 * Shows a modal broadcast confirmation dialog over a blurred parent window and reports the user's
 * choice through a callback. singleton_ish creates it on the event thread only while no instance
 * exists, and cleanupBD removes the blur, disposes the dialog and clears that instance. The send
 * button hands "ok" to the callback once and then hides, and it is only enabled while setokMsg is
 * given "LIVE". updateResults then swaps in result HTML; after a good result the cancel button
 * turns into an "ok" that hands "done" to the callback instead of disposing.
 */
package anne.AnneWallet;

import anne.ANNEGUI;
import anne.gui.ImgTools;
import anne.gui.swingutils;
import anne.net.NetworkParametersAnneBase;
import anne.peer.ANNEColors;
import anne.utils.CDEBUG;
import anne.utils.scatutils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

public class BroadcastDialog extends JDialog 
{
	private JEditorPane messagesTextArea=null;
	private JButton okButton=null;
	private JButton cancelButton=null;
	private JPanel buttonPanel=null;
	/**
	 * Holds "cancel" until a good result arrives and "done" after that, which freezes setokMsg and
	 * changes what the cancel button does.
	 */
	private String cancelCode="cancel";
    public static BroadcastDialog instance = null;

	//update results
	public void updateResults(String html, Boolean good)
	{
		if (good) { CDEBUG.printf2(CDEBUG.YELLOW, "UPDATE RESULTS OF BROADCAST CALLED", CDEBUG.GREEN, "good"); }
		else { CDEBUG.printf2(CDEBUG.YELLOW, "UPDATE RESULTS OF BROADCAST CALLED", CDEBUG.RED, "bad"); }
	
        // The given html is inserted unescaped, so it may carry markup; the dialog is then resized
        // to 500 by 500 to fit the results.
        String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body>" + html + "</body></html>";			
        messagesTextArea.setText(htmlContent);
		messagesTextArea.setBackground(ANNEColors.COLOR_BLACK);
		messagesTextArea.setForeground(ANNEColors.COLOR_GREEN);
		messagesTextArea.revalidate();
		messagesTextArea.repaint();
		setSize(500, 500);
		
		// The send button is hidden whatever the outcome, so a result cannot be sent again from
		// this dialog.
		okButton.setVisible(false);
		okButton.repaint();
		
		// A bad result leaves the button as Cancel, which still runs cleanupBD.
		if (good)
		{
			cancelCode="done";
			cancelButton.setText("ok");
			cancelButton.setForeground(ANNEColors.COLOR_BLACK);
			cancelButton.setBackground(ANNEColors.COLOR_YELLOW);
			cancelButton.setVisible(true);	
			cancelButton.repaint();		
		}
        setVisible(true);	
        requestFocus();	
		toFront();
	}
	
	//for external removal
	private JFrame parentJFRAME = null;
    private JLabel okmsg=null;
	private String active_mode=null;
	/**
	 * Ignored once a good result has set cancelCode to "done". "LIVE" enables send and hides the
	 * notice, playing a sound only on a switch from a different recorded mode; any other mode
	 * disables send and shows the notice.
	 */
	public void setokMsg(String mode)
	{
		if (mode==null) { CDEBUG.printf(CDEBUG.RED, "no mode???");  return; }
		if (cancelCode.equals("done")) { return; }
		
		if (mode.equals("LIVE")) 
		{ 
		
			if (active_mode!=null)
			{
				if (!active_mode.equals("LIVE") && ANNEGUI.getInstance()!=null) { ANNEGUI.getInstance().playMp3("boomhit"); }
			}	
			active_mode=mode;
			okmsg.setText("");		
			okmsg.setVisible(false);
			okmsg.setOpaque(true);
			okmsg.repaint();
			okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
			okButton.setEnabled(true);
			okButton.repaint();
		}
		else 
		{ 			
			active_mode=mode;
			okmsg.setText("ANNODE must be in LIVE mode.");
			okmsg.setVisible(true);
			okmsg.repaint();
			okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
			okButton.setEnabled(false);
			okButton.repaint();
		}
	}
	

	
	//for removal
	public JPanel blurPanel=null;
	private static MyWindowListener windowListener;

    public void removeBlur()
    {
        scatutils.removeBlur(parentJFRAME, blurPanel);
    }

    /**
     * Deferred to the event thread, where it removes the blur, disposes the dialog and clears
     * instance so singleton_ish can open a new one.
     */
    public static void cleanupBD()
    {
        CDEBUG.printf(CDEBUG.CYAN, "cleanupBD");
	
		if (instance!=null)
		{
			SwingUtilities.invokeLater(() -> 
			{
                CDEBUG.printf(CDEBUG.CYAN,  "removing blur, disposing");
				instance.removeBlur(); 
				instance.dispose(); 
				instance=null;
			});
		}
        else { CDEBUG.printf(CDEBUG.CYAN, "there is no BroadcastDialog instance to clean up."); }
	}
	
	/**
	 * Returns at once when a dialog already exists; otherwise construction is queued on the event
	 * thread.
	 */
	public static void singleton_ish(JFrame parentJFRAME, String message, Consumer<String> callback)
	{
		if (instance!=null) { return; }
		
		SwingUtilities.invokeLater(() -> 
        {
            new BroadcastDialog(parentJFRAME, message, callback);
        });
	}
    
    private class MyWindowListener extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            CDEBUG.printf(CDEBUG.CYAN, "windowClosing.  Cleanup");
            cleanupBD(); 
        }
    }    

    public BroadcastDialog(JFrame parentJFRAME, String message, Consumer<String> callback) 
	{
		super(parentJFRAME, "BROADCAST", true); //modal
        // instance is set first because the modal setVisible at the end does not return until the
        // dialog is closed, and cleanupBD must be able to reach the dialog in the meantime.
        instance = this;
        windowListener = new MyWindowListener();
        addWindowListener(windowListener);
        this.parentJFRAME=parentJFRAME;
		CDEBUG.printf(CDEBUG.YELLOW, "BroadcastDialog");
        setLayout(new BorderLayout());
		setBackground(ANNEColors.COLOR_BLACK);
		setForeground(ANNEColors.COLOR_WHITESMOKE);
		setIconImage(ANNEGUI.getInstance().annecoinIco.getImage());	
		getRootPane().setBackground(ANNEColors.COLOR_BLACK);
		getRootPane().setForeground(ANNEColors.COLOR_YELLOW);	
		// The blur panel is kept so that removeBlur and the done-state cancel can take it off the
		// parent again.
		blurPanel = scatutils.addBlur(parentJFRAME);
					
		ImageIcon ico = ImgTools.loadScaledImageIcon("ico_broadcast_yellow.png", 200,132);
		JLabel imageLabel = new JLabel(ico);
		imageLabel.setPreferredSize(new Dimension(200, 132)); 
		imageLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));			
		add(imageLabel, BorderLayout.NORTH);			

		messagesTextArea = new JEditorPane();
		messagesTextArea.setEditable(false);
		messagesTextArea.setFont(new Font("Arial", Font.PLAIN, 16));
		messagesTextArea.setContentType("text/html");
		messagesTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		messagesTextArea.setOpaque(false);
		String htmlContent = "<html><head><style>body { word-wrap: break-word; padding:10px; }</style></head><body>" + message + "</body></html>";			
		messagesTextArea.setText(htmlContent);
		
		URL cssFileUrl = NetworkParametersAnneBase.getInstance().getClass().getClassLoader().getResource("css/p2pchat.css");												
		HTMLDocument doc = (HTMLDocument) messagesTextArea.getDocument();
		doc.getStyleSheet().importStyleSheet(cssFileUrl);
		JScrollPane sp=new JScrollPane(messagesTextArea);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);  
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(sp, BorderLayout.CENTER);			
		swingutils.removeBorder(sp);	
		
		buttonPanel = new JPanel();
		okButton = scatutils.broadcastBtn("send!");
		// Enter in the message pane acts as a click on send, but only while that button is
		// showing, so it stops working after the one send.
		messagesTextArea.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				if (e.getKeyCode()==KeyEvent.VK_ENTER && okButton.isShowing())  
				{
					okButton.doClick();
				}
			}
		});
		
		cancelButton = new JButton("Cancel");
		cancelButton.setBackground(ANNEColors.COLOR_BLACK);
		cancelButton.setForeground(ANNEColors.COLOR_RED);	

		// The callback receives "ok" and the button hides itself, so it cannot be clicked again.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{				
				CDEBUG.printf(CDEBUG.GREEN,  "real ok, one-time (then hide)");
				callback.accept("ok");
				
				okButton.setVisible(false);
				okButton.repaint();
			}
		});

		okmsg = new JLabel("");
		okmsg.setForeground(ANNEColors.COLOR_RED);
		okmsg.setBackground(ANNEColors.COLOR_WHITESMOKE);
		okmsg.setOpaque(true);
		okmsg.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		okmsg.setFont(new Font("Arial", Font.BOLD, 12));
		// Runs after okButton and okmsg exist, because setokMsg changes both; it sets the initial
		// enabled state from the wallet's current mode.
		setokMsg(ANNEWallet.getMode());
		
		cancelButton.addActionListener(new ActionListener() {
			@Override 
			public void actionPerformed(ActionEvent e) 
			{
				// In the done state the dialog is not disposed here; the blur is removed and
				// "done" goes to the callback.
				if (!cancelCode.equals("done"))
				{
					CDEBUG.printf(CDEBUG.RED,  "actual cancelButton");
					cleanupBD();
				}
				else
				{
					CDEBUG.printf(CDEBUG.CYAN,  "hijack cancel all close");
					scatutils.removeBlur(parentJFRAME, blurPanel);
					callback.accept(cancelCode);	
				}
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(okmsg);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		setLocationRelativeTo(parentJFRAME);
		// Closing the window runs MyWindowListener, which also calls cleanupBD.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
	}
}
