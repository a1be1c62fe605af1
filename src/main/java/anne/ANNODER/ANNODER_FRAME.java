/*
 * The main ANNODER window: it is maximized and sized from the screen, with the record table in the
 * top half, a one-button bar in the middle and two read-only text panes side by side below.
 * setSizes must run before any panel is built, because every panel reads the height fields it
 * sets. Clicks in the table reach displayAnnodeInfo, which resets both panes.
 */
package anne.ANNODER;

import anne.gui.ImgTools;
import anne.gui.swingutils;
import anne.peer.ANNEColors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ANNODER_FRAME extends JFrame{
    /**
     * These defaults are replaced by the screen size in setSizes before any component is created.
     */
    private int TOTAL_W = 1366;
    private int TOTAL_H = 768;
    
    private int TOP_HALF_H = (TOTAL_H - 30) / 2;
    private int CUSTOM_BTN_BAR_H = 30;
    /**
     * With a 768-pixel screen, TOP_HALF_H is (768 - 30) / 2 = 369 and BOTTOM_HALF_H is 369 - 60 =
     * 309.
     */
    private int BOTTOM_HALF_H = TOP_HALF_H - (CUSTOM_BTN_BAR_H*2);
    
    private JEditorPane pipedLogTA = null;
    private JEditorPane ramVarsAndDebugTA = null;
    private ANNODERTable atbl = null;
    private JPanel customButtonsJP = null;
    
    public ANNODER_FRAME() {
        super();
        setName("ANCRON");
        setSizes();
        setIconImage(ImgTools.loadScaledImageIcon("DB_ico.png", 24, 24).getImage());
        // Clicking the window's close button neither hides nor disposes the frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setLayout(new BorderLayout());
        setTitle("ANNODER - controller of worlds");
        
        JPanel tophalf = new JPanel(new BorderLayout());
        tophalf.setBackground(ANNEColors.COLOR_ORANGE);
        atbl = new ANNODERTable(this, TOTAL_W, TOP_HALF_H);
        // Rows are loaded here so the table has content before pack sizes the frame.
        atbl.intiFirstTime();
        tophalf.add(atbl);
        swingutils.setAllSizes(tophalf, new Dimension(TOTAL_W, TOP_HALF_H));        
        add(tophalf, BorderLayout.NORTH);
        
        customButtonsJP = new JPanel( new FlowLayout());
        swingutils.removeBorder(customButtonsJP);
        JButton btn = new JButton("add custom cmd");
        btn.setBackground(ANNEColors.COLOR_BLACK);
        btn.setForeground(ANNEColors.COLOR_YELLOW);
        btn.setFont(new Font("Arial", Font.PLAIN, 12)); 
        swingutils.setAllSizes(btn, new Dimension(130, CUSTOM_BTN_BAR_H));
        btn.setVisible(true);
        btn.addActionListener(e -> {
           System.out.println("add custom cmd");
        });
        customButtonsJP.setBackground(ANNEColors.COLOR_YELLOW);
        // Index 0 places the button first in the flow.
        customButtonsJP.add(btn ,0);
        swingutils.setAllSizes(customButtonsJP, new Dimension(TOTAL_W, CUSTOM_BTN_BAR_H));        
        add(customButtonsJP, BorderLayout.CENTER);
        
        JPanel bottomhalf = new JPanel(new GridLayout(1, 2));
        bottomhalf.setBackground(ANNEColors.COLOR_GREEN);
        swingutils.setAllSizes(bottomhalf, new Dimension(TOTAL_W, BOTTOM_HALF_H));

        pipedLogTA = new JEditorPane();
        pipedLogTA.setText("This will be thepiped log printout.");
        pipedLogTA.setEditable(false);
        pipedLogTA.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14)); 
        pipedLogTA.setBackground(ANNEColors.COLOR_BLACK);
        pipedLogTA.setForeground(ANNEColors.COLOR_WHITESMOKE);
        swingutils.setAllSizes(pipedLogTA, new Dimension(TOTAL_W, BOTTOM_HALF_H));
        bottomhalf.add(new JScrollPane(pipedLogTA));

        ramVarsAndDebugTA = new JEditorPane();
        ramVarsAndDebugTA.setText("This is amazing. blah balh blah.  RAM VARS, debug vars, whoop whoop");
        ramVarsAndDebugTA.setEditable(false);
        ramVarsAndDebugTA.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14)); 
        ramVarsAndDebugTA.setBackground(ANNEColors.COLOR_WHITESMOKE);
        ramVarsAndDebugTA.setForeground(ANNEColors.COLOR_BLACK);
        swingutils.setAllSizes(ramVarsAndDebugTA, new Dimension(TOTAL_W, BOTTOM_HALF_H));      
        bottomhalf.add(new JScrollPane(ramVarsAndDebugTA));
        add(bottomhalf, BorderLayout.SOUTH);
        
        // pack lays out the preferred sizes before the frame is shown; the maximized state was
        // already requested in setSizes.
        pack();
        setVisible(true);
    }
    public void setSizes(){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame is maximized, and the height fields are recomputed from the screen size so the
        // three bands fill it.
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        TOTAL_W = screenSize.width;
        TOTAL_H = screenSize.height;

        TOP_HALF_H = (TOTAL_H - 30) / 2;
        BOTTOM_HALF_H = TOP_HALF_H - (CUSTOM_BTN_BAR_H*2);   
        
    }
    public void clearDetails(){
        ramVarsAndDebugTA.setText("cleared");
        pipedLogTA.setText("cleared");        
    }
    
    /**
     * Both text panes are reset through clearDetails.
     */
    public void displayAnnodeInfo(annode_obj annode){
        clearDetails();
    }
}
