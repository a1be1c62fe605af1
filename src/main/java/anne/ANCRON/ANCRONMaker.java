/*
 * Builds a Swing panel that walks the user through defining a new ANCRON: pick a type with radio
 * buttons, fill in a type-specific card, then choose a schedule and name and submit to the owning
 * ANCRON_OBJ. A CardLayout in the body switches between a provider card, a maintenance card, a
 * marketing card and a shared name-and-schedule card. The provider path picks an API_NDE from a
 * combo box, collects its live variables into a JsonObject and echoes their values in the top
 * label. The maintenance path checks a bash filename with BashInvoker before allowing the user to
 * continue. Fields such as _type, selectedAPI_NDE, _bashname and joParams carry each step's
 * choices forward to the final submit button.
 */
package anne.ANCRON;

import anne.APROVIDERS.API_NDE;
import anne.APROVIDERS.ORACLE;
import anne.external_data.BashInvoker;
import anne.gui.JLabelAndJInput;
import anne.peer.ANNEColors;
import anne.utils.scatutils;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ANCRONMaker extends JPanel{

    private JRadioButton maintenanceOPTION = null;
    private JRadioButton oracleOPTION = null;
    private JRadioButton marketingOPTION = null;
    private ButtonGroup group = null;

    /**
     * Owner of this panel: its position places the panel, and its make methods receive the
     * finished definition.
     */
    private ANCRON_OBJ AC = null;

    private JPanel topBar = null;
    private JPanel topBody = null;
    private JPanel topSection = null;

    private JPanel body = null;

    /**
     * One of "maintenance", "marketing" or "data_provider", set by the radio listener; the submit
     * button and the schedule callback branch on it.
     */
    private String _type = null;
    private API_NDE selectedAPI_NDE = null;
    /**
     * Filename last passed to BashInvoker.testExists; it is set even when the test fails.
     */
    private String _bashname = null;

    private JPanel nextJP = null;

    /**
     * Schedule picker on the name-and-schedule card; its callback reveals the submit button, and
     * getFreq() feeds both the default name and the submission.
     */
    private FreqHelperJP fh = null;

    /**
     * The list and both arrays are index-aligned: entry i names the variable whose label is
     * paramLbls[i] and whose value is typed into inputFields[i].
     */
    private ArrayList<String> live_vars_to_set = null;
    private JTextField[] inputFields = null;
    private JLabel[] paramLbls = null;

    /**
     * Maps each live variable name to its entered text; it stays null until the provider card's
     * "set live params" button is pressed.
     */
    private JsonObject joParams = null;

    private JPanel paramstringruntime = null;

    /**
     * Cards are registered under the names "cardProvider", "cardMaintenance", "cardMarketing" and
     * "cardNameAndSchedule"; cl.show must use exactly these strings.
     */
    private CardLayout cl = null;
    private JPanel bodyCardPanels = null;
    private JPanel cardProvider = null;
    private JPanel cardMaintenance = null;
    private JPanel cardMarketing = null;
    private JPanel cardNameAndSchedule = null;

    private JLabel titleLbl = null;
    private JLabel topBodyLbl = null;

    /**
     * Accumulates the entered live values and is never reset, so repeated accepts keep appending
     * to it.
     */
    String toPrint = "";


    /**
     * Name input on the shared card; it stays disabled until the schedule callback reports "ok".
     */
    private JLabelAndJInput _name = null;

    public ANCRONMaker(ANCRON_OBJ ancron){

        super();
        AC = ancron;
        // Copies the owner's x and y so the panel opens where the ANCRON_OBJ is placed.
        setLocation(AC.getX(), AC.getY());
        setLayout(new BorderLayout());

        // topSection section.
        topSection = new JPanel(new BorderLayout());

        topBar = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
        topSection.add(topBar, BorderLayout.NORTH);

        topBody = new JPanel(new FlowLayout(FlowLayout.CENTER));
        topBodyLbl = new JLabel("");
        topBodyLbl.setFont(new Font("Arial", Font.PLAIN, 11));
        topBodyLbl.setForeground(ANNEColors.COLOR_GREEN);
        topBody.add(topBodyLbl);
        topBodyLbl.setVisible(true);
 
        topSection.add(topBody, BorderLayout.CENTER);
        topBody.setVisible(true);
 
 
        // bodyCardPanels section.
        body = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cl = new CardLayout(); bodyCardPanels = new JPanel(cl);
        bodyCardPanels.setBackground(ANNEColors.COLOR_BLACK);
        

        // define each card.
        cardProvider = new JPanel(new BorderLayout());
        cardProvider.setVisible(true);

        cardMaintenance = new JPanel(new BorderLayout());
        cardMaintenance.setVisible(true);        

        cardMarketing = new JPanel(new BorderLayout());
        cardMarketing.setVisible(true);
    
        // name panel of the shared name and schedule card.
        nextJP = new JPanel(new FlowLayout(FlowLayout.CENTER));
        _name = new JLabelAndJInput("new ANCRON name", 35);
        _name.setFonts(new Font("Arial", Font.PLAIN, 12));
        _name.setEnabled(false);
        nextJP.add(_name);
        nextJP.setVisible(true);

        JButton submitFinal = scatutils.localButton("make ANCRON");
        // Dispatches on _type: data providers submit the chosen API and joParams, maintenance
        // submits the bash filename, and any other type only prints "unhandled".
        submitFinal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // make the normal data provider option.
                if(_type.equals("data_provider")){
                    AC.makeNewANCRON(_type, selectedAPI_NDE, _name.getInputText(), fh.getFreq(), joParams);
                }else if (_type.equals("maintenance")){
                    AC.makeNewMainentanceANCRON(_type, _name.getInputText(), fh.getFreq(), _bashname);
                }else{
                    System.out.println("unhandled");
                }
            }
            
        });
        // Hidden until the schedule callback reports "ok", so the user cannot submit before a
        // frequency is set.
        submitFinal.setVisible(false);
        submitFinal.repaint();

        // Called by FreqHelperJP; any string other than "ok" leaves the card unchanged.
        Consumer<String> callback = (ok) -> {
            if(ok.equals("ok")){
                submitFinal.setVisible(true);
                submitFinal.repaint();

                cardNameAndSchedule.revalidate();
                cardNameAndSchedule.repaint();

                String defaultName = "";
                if(_type.equals("data_provider")){
        
                    defaultName = selectedAPI_NDE.getBestName();
                    // For example, best name "X", toPrint " a  b " and frequency F give "X  a  b
                    // @F".
                    defaultName = defaultName + " " + toPrint + "@" + fh.getFreq();
                    _name.setText2(defaultName);

                }else if(_type.equals("maintenance")){


                }else{
                    // An unknown type returns here, before the name field is enabled.
                    System.out.println("unahndled");
                    return;
                }

                _name.setEnabled(true);
                _name.repaint();

                nextJP.setVisible(true);
                nextJP.repaint();
            }
        };
        // Built after the callback because the callback reads fh when it runs, not when it is
        // created.
        fh = new FreqHelperJP(callback);
        fh.setVisible(true);

        cardNameAndSchedule = new JPanel(new BorderLayout());
        cardNameAndSchedule.add(fh, BorderLayout.NORTH);
        cardNameAndSchedule.add(nextJP, BorderLayout.CENTER);
        cardNameAndSchedule.add(submitFinal, BorderLayout.SOUTH);
        fh.setVisible(true);
        submitFinal.setVisible(false);

        // Registration order makes cardProvider the first card, so the provider card is shown
        // until a radio button is chosen.
        bodyCardPanels.add(cardProvider, "cardProvider");
        bodyCardPanels.add(cardMaintenance, "cardMaintenance");
        bodyCardPanels.add(cardMarketing, "cardMarketing");
        bodyCardPanels.add(cardNameAndSchedule, "cardNameAndSchedule");

        add(topSection, BorderLayout.NORTH);

        // body uses FlowLayout, which ignores the BorderLayout.CENTER constraint and simply
        // centres the card panel.
        body.add(bodyCardPanels, BorderLayout.CENTER);
        add(body, BorderLayout.CENTER);

        maintenanceOPTION = new JRadioButton("db maintenance");
        maintenanceOPTION.setEnabled(true);
        maintenanceOPTION.setToolTipText("coming soon for ANNODE maintenane tasks");
        marketingOPTION = new JRadioButton("marketing");
        // Disabled, so the marketing option appears but cannot be chosen here.
        marketingOPTION.setEnabled(false);
        marketingOPTION.setToolTipText("coming soon for ANNODE external marketing tasks");
        oracleOPTION = new JRadioButton("data provider");
        group = new ButtonGroup(); 
        group.add(maintenanceOPTION); 
        group.add(marketingOPTION);
        group.add(oracleOPTION); 

        // One listener class serves all three buttons and tells them apart by comparing the event
        // source.
        maintenanceOPTION.addActionListener(new RadioButtonListener());
        marketingOPTION.addActionListener(new RadioButtonListener());
        oracleOPTION.addActionListener(new RadioButtonListener());

        topBar.add(maintenanceOPTION); 
        topBar.add(marketingOPTION);
        topBar.add(oracleOPTION);

        this.setVisible(true);
        this.revalidate();
        this.repaint();

    }

    private class RadioButtonListener implements ActionListener {
    
        @Override
        public void actionPerformed(ActionEvent e) {

            // Removing everything from topBar also removes the three radio buttons, so after the
            // first choice the type can no longer be changed in this panel.
            topBar.removeAll();
                
            // titleLbl is created fresh on each choice; buildOracleJCOMBO's listener later updates
            // this same label with the API name.
            titleLbl = new JLabel();
            titleLbl.setFont(new Font("Arial", Font.BOLD, 18));
            topBar.setBackground(ANNEColors.COLOR_BLACK);
            topBar.setForeground(ANNEColors.COLOR_WHITESMOKE);
            topBar.add(titleLbl);

            if (e.getSource() == maintenanceOPTION) {
               
                _type = "maintenance";
                titleLbl.setText("New maintenance ANCRON.");
                cl.show(bodyCardPanels, "cardMaintenance");
                buildMaintenance();

            } else if (e.getSource() == marketingOPTION) {

                _type = "marketing";
                titleLbl.setText("New marketing ANCRON.");
                cl.show(bodyCardPanels, "cardMarketing");

            } else if (e.getSource() == oracleOPTION) {

                // This string must match the check in the submit button and the schedule callback.
                _type = "data_provider";
                titleLbl.setText("Provider API (oracle or hypergraph-building) ANCRON.");
                cl.show(bodyCardPanels, "cardProvider");
            
                // Rebuilds the provider card from scratch each time, because buildOracleJCOMBO
                // begins with removeAll.
                buildOracleJCOMBO();
            }

            topBar.revalidate();
            topBar.repaint();

        }
    }

    /**
     * Replaces the maintenance card's contents with a filename field, a test button, an accept
     * button and a status label; accept stays disabled until a test succeeds.
     */
    public void buildMaintenance(){

        cardMaintenance.removeAll();
        JPanel instructPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JLabel instruct = new JLabel("enter /conf/bash filename");
        instructPanel.add(instruct);
        JTextField jf = new JTextField(12);

        jf.setFont(new Font("Arial", Font.PLAIN, 12));
        instructPanel.add(jf);

        JButton testbash = new JButton("test");
        testbash.setBackground(ANNEColors.COLOR_YELLOW);
        testbash.setForeground(ANNEColors.COLOR_BLACK);
        testbash.setVisible(true);
        testbash.repaint();

        JButton accept = new JButton("accept");
        accept.setEnabled(false);
        accept.setBackground(ANNEColors.COLOR_GREEN);
        accept.setForeground(ANNEColors.COLOR_WHITESMOKE);
        accept.setVisible(true);
        accept.repaint();

        JLabel jl_error = new JLabel("");
        jl_error.setFont(new Font("Arial", Font.PLAIN, 10));


        testbash.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                System.out.println("test bash file location.");
                // Trimmed so stray spaces around the filename do not change the lookup.
                _bashname = jf.getText().trim();
                Boolean test = BashInvoker.testExists(_bashname);
                if(test){
                    jl_error.setBackground(ANNEColors.COLOR_GREEN);
                    jl_error.setForeground(ANNEColors.COLOR_WHITESMOKE);
                    jl_error.setText("exists!");
                    jl_error.repaint();
                    // Only a passing test enables accept, and a later failing test disables it
                    // again.
                    accept.setEnabled(true);
                    accept.repaint();
                    instructPanel.revalidate();
                    instructPanel.repaint();
                }else{  
                    jl_error.setText("that bash doesn't exist or doesn't have the right persmissions.");
                    jl_error.setBackground(ANNEColors.COLOR_RED);
                    jl_error.setForeground(ANNEColors.COLOR_WHITESMOKE);
                    jl_error.repaint();
                    accept.setEnabled(false);
                    accept.repaint();
                    instructPanel.revalidate();
                    instructPanel.repaint();
                }
            }

        });

        instructPanel.add(testbash);
        accept.setEnabled(false);
        accept.repaint();
        // Accept does not re-read the text field, so the submitted filename is the last one
        // tested, even if the field was edited afterwards.
        accept.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                
                // Deferred to the event queue so the card switch runs after the current click has
                // finished processing.
                SwingUtilities.invokeLater(() -> {

                   // switch to the name and schedule card.
                   int x = 0;
                   // Each call shows the same card, so the visible result is that of a single
                   // show.
                   while(x<22){
                        cl.show(bodyCardPanels, "cardNameAndSchedule");
                        x++;
                   }

                    bodyCardPanels.revalidate();
                    bodyCardPanels.repaint();
                    // Moves the name-and-schedule card to the front of the card panel's component
                    // order as well as showing it.
                    bodyCardPanels.setComponentZOrder(cardNameAndSchedule, 0);
                    cardNameAndSchedule.setVisible(true);
                    cardNameAndSchedule.repaint();                   
                });

           
                
            }

        });

        instructPanel.add(accept);
        instructPanel.add(jl_error);
        
        instruct.revalidate();
        instruct.setVisible(true);

        instructPanel.setVisible(true);
        instructPanel.revalidate();
        instructPanel.repaint();

        cardMaintenance.add(instructPanel, BorderLayout.CENTER);
        cardMaintenance.setVisible(true);
        cardMaintenance.revalidate();
        cardMaintenance.repaint();

        this.revalidate();
        this.repaint();

    }

    /**
     * Replaces the provider card's contents with a combo of available APIs; choosing one builds a
     * text field for each of its live variables and an accept button that leads to the
     * name-and-schedule card.
     */
    public void buildOracleJCOMBO(){

        cardProvider.removeAll();
        JPanel parea = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JComboBox<API_NDE>  jc = ORACLE.makeAPI_COMBO("available provider APIs");
        jc.setEditable(false);
        JLabel lbl2 = new JLabel("provider API");
        parea.add(lbl2);
        parea.add(jc);
        cardProvider.add(parea, BorderLayout.NORTH);

        paramstringruntime = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cardProvider.add(paramstringruntime, BorderLayout.CENTER);

        cardProvider.revalidate();
        cardProvider.repaint();

        JButton acceptparams = new JButton("set live params");

        jc.addActionListener(new ActionListener() {
    
            @Override
            public void actionPerformed(ActionEvent e) {

                int selectedIndex = jc.getSelectedIndex();
                // A negative index means nothing is selected: the name panel is hidden and the
                // chosen API is cleared.
                if(selectedIndex < 0){
                    nextJP.setVisible(false);
                    nextJP.repaint();
                    selectedAPI_NDE = null;
                    return;
                }
                // Removing the combo panel after a valid choice makes the API pick one-shot within
                // this card.
                cardProvider.remove(parea);
                cardProvider.revalidate();
                cardProvider.repaint();

            
                selectedAPI_NDE = (API_NDE)jc.getSelectedItem();
                // chase() is called on the chosen entry before its name and live variables are
                // read.
                selectedAPI_NDE.chase();
                titleLbl.setText("Provider API - " +selectedAPI_NDE.getName());
                titleLbl.repaint();

                live_vars_to_set = selectedAPI_NDE.getLiveVars();

                // When getLiveVars returns null, no fields or accept button are added, so this
                // card offers no way on to the name-and-schedule card and joParams stays null.
                if(live_vars_to_set != null) {
                    // Reverses the returned list in place; the labels, the fields and the JSON
                    // keys all use this reversed order.
                    Collections.reverse(live_vars_to_set);
                    inputFields = new JTextField[live_vars_to_set.size()];
                    paramLbls = new JLabel[live_vars_to_set.size()];

                    for(int i = 0; i < live_vars_to_set.size(); i++) {

                        paramLbls[i] = new JLabel(live_vars_to_set.get(i) + ":");
                        paramLbls[i].setFont(new Font("Arial", Font.BOLD, 12));
                        inputFields[i] = new JTextField(8);
                        inputFields[i].setFont(new Font("Arial", Font.PLAIN, 12));
                        paramstringruntime.add(paramLbls[i]);
                        paramstringruntime.add(inputFields[i]);
                    }


                    // Reads fields by the same index as the list, so names and values stay paired;
                    // for example, variables [p, q] with values "1" and "2" give {"p":"1","q":"2"}
                    // and append " 1  2 " to toPrint.
                    acceptparams.addActionListener(acceptEvent -> {
                        joParams = new JsonObject();
                        
                        for (int j = 0; j < live_vars_to_set.size(); j++) {
                            String varName = live_vars_to_set.get(j);
                            String value = inputFields[j].getText();
                            joParams.addProperty(varName, value);
                            
                            toPrint = toPrint + " " + value + " ";

                            // Hides the labels and fields once their values are stored, leaving
                            // only the accept button on the card.
                            paramLbls[j].setVisible(false);
                            paramLbls[j].repaint();

                            inputFields[j].setVisible(false);
                            inputFields[j].repaint();
                            
                        }
                        topBodyLbl.setText(toPrint);
                        topBodyLbl.setVisible(true);
                        // Moves to the name-and-schedule card; the default name is filled in only
                        // after the schedule callback runs.
                        cl.show(bodyCardPanels, "cardNameAndSchedule");
                    });
                    paramstringruntime.add(acceptparams);
                    paramstringruntime.revalidate();
                    paramstringruntime.repaint();
                    cardProvider.revalidate();
                    cardProvider.repaint();
                }
                
                revalidate();
                repaint();

            }
        });

        // Overrides the earlier setEditable(false), so the combo ends up editable.
        jc.setEditable(true);
        jc.revalidate();
        jc.repaint();
    }

}
