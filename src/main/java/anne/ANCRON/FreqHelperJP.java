/*
 * Swing panel that helps the user choose a run frequency in blocks and preview when future runs
 * would land. A frequency comes either from a preset in the combo box, which only fills the text
 * field, or from typing. Pressing "project" parses the field into udfBlockOffset, refreshes the
 * current height from ANNE.getHeight() and the clock, and writes nine projected block heights with
 * estimated times into an HTML pane. Only a successful projection reveals the accept button, which
 * removes itself and reports "ok" through the constructor's callback.
 */
package anne.ANCRON;

import anne.ANNE;
import anne.gui.JLabelAndData;
import anne.gui.swingutils;
import anne.peer.ANNEColors;
import anne.utils.scatutils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FreqHelperJP extends JPanel {
  private int current_block = 0;
  private java.time.LocalDateTime currentDateTime = null;
  private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  /**
   * Frequency in blocks shared by the combo listener, the project button, doProjections and
   * getFreq; it stays 0 until the user picks or types a value.
   */
  private int udfBlockOffset = 0;
  
  private JLabelAndData currentTimeJLD=null;
  private JLabelAndData currentBlockJLD=null;
  private JButton acceptScheduleBTN=null;
  private JPanel middleRow = null;
  private JEditorPane projections = null;
  
  /**
   * The callback is called only from the accept button, with the fixed string "ok"; the chosen
   * frequency is read separately through getFreq.
   */
  public FreqHelperJP(Consumer<String> callback) {
    current_block = ANNE.getHeight();
    currentDateTime = LocalDateTime.now();
    String formattedCurrentDateTime = currentDateTime.format(formatter);
    
    setLayout(new BorderLayout());
    
    
    
    
  // top row 
    JPanel topRow  = new JPanel(new BorderLayout());
    // FlowLayout(1) is FlowLayout.CENTER, used the same way for each row below.
    middleRow = new JPanel(new FlowLayout(1));
    JPanel t1 = new JPanel(new FlowLayout(1));
    currentBlockJLD = new JLabelAndData("current block", current_block + "");
    currentBlockJLD.setForeground2(ANNEColors.COLOR_GREEN);
    currentBlockJLD.setValFont(new Font("Arial", Font.BOLD, 13));
    t1.add(currentBlockJLD);
    currentTimeJLD = new JLabelAndData("current time", formattedCurrentDateTime + "");
    currentTimeJLD.setValFont(new Font("Arial", Font.BOLD, 13));
    currentTimeJLD.setForeground2(ANNEColors.COLOR_GREEN);
    t1.add(currentTimeJLD);
    
    topRow.add(t1, BorderLayout.NORTH);
    
    
    
    
    JLabel jlbl = new JLabel("choose a block frequency or enter one manually.");
    JPanel t2group = new JPanel(new BorderLayout());
    JPanel instructPanel = new JPanel(new FlowLayout(1));
    instructPanel.add(jlbl);
    t2group.add(instructPanel, BorderLayout.NORTH);
    
    
    JPanel mm2 = new JPanel(new FlowLayout(1));
    String[] options = {
      "Select One",
      "every block",
      "hourly", 
      "daily", 
      "weekly",
      "lunar cycle",
      "ANNE yearly"
  };
    JComboBox<String> comboBox = new JComboBox<>(options);
    mm2.add(comboBox);
    
    JLabel freq = new JLabel("frequency: ");
    mm2.add(freq);
    JTextField jti = new JTextField(6);
    mm2.add(jti);
    JButton project = new JButton("project");
    mm2.add(project);
    // A non-integer shows a dialog and returns before projecting, so udfBlockOffset keeps its
    // previous value; zero or negative numbers parse and are projected as they are.
    project.addActionListener(event->{
      try {
        udfBlockOffset =Integer.parseInt( jti.getText().trim());
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(this, "frequency must be a whole number of blocks");
        return;
      }
      doProjections();
    });
    
    // Maps the combo index to a block count and copies it into the text field; it does not
    // project, so the user still has to press "project". Index 0 ("Select One") resets the count
    // to 0.
    comboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedIndex = comboBox.getSelectedIndex();
        if (   selectedIndex == 0) {
          udfBlockOffset = 0;
        }
        else if (  selectedIndex == 1) {
          udfBlockOffset = 1;
        }
        else if (   selectedIndex == 2) {
          udfBlockOffset = 30;
        }
        else if (  selectedIndex == 3) {
          udfBlockOffset= 720;
        }
        else if (     selectedIndex == 4) {
          udfBlockOffset = 5040;
        }
        else if (  selectedIndex == 5) {
          udfBlockOffset = 21240;
        }
        else if (  selectedIndex == 6) {
          udfBlockOffset = 276120;
        }
        jti.setText(udfBlockOffset+"");
        
      }
  });
    
    
    t2group.add(mm2, BorderLayout.CENTER);
    
    topRow.add(t2group, BorderLayout.CENTER);
    
    
    
    // Read-only, transparent HTML pane with a fixed 400x100 size; it starts with an empty body and
    // is filled by doProjections.
    projections = new JEditorPane();
    projections.setEditable(false);
    projections.setFont(new Font("Arial", Font.PLAIN, 16));

 // Set the content type to HTML
    projections.setContentType("text/html");

    
    projections.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    swingutils.setAllSizes(projections, new Dimension(400,100));
    projections.setOpaque(false);
    
    
     String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body></body></html>";
    projections.setText(htmlContent);
    middleRow.add(  projections);
    
    
    // Hidden until the first projection; on click it hides and removes itself from this panel
    // before calling the callback.
    acceptScheduleBTN = scatutils.submitButton("accept schedule");
    
    acceptScheduleBTN.addActionListener(event->{
      acceptScheduleBTN.setVisible(false);
      this.remove(acceptScheduleBTN);
      callback.accept("ok");
    });
    acceptScheduleBTN.setVisible(false);
    
    
    add(topRow, BorderLayout.PAGE_START);
    add(middleRow, BorderLayout.CENTER);
    add(acceptScheduleBTN, BorderLayout.PAGE_END);
    
    revalidate();
  }
  
 
  public int getFreq() { return udfBlockOffset;}
  
  /**
   * Rebuilds the whole preview from fresh height and clock values, so repeated presses project
   * from the moment of the press rather than from when the panel opened.
   */
  public void doProjections() {
    
    
    int offset = 0;
    current_block = ANNE.getHeight();
    currentBlockJLD.updateData(current_block + "");
    currentDateTime = java.time.LocalDateTime.now();
    currentTimeJLD.updateData(currentDateTime.format(formatter));
    
    
    ArrayList<String> times = new ArrayList<>();
    times.add("<b>project future runs</b>");
    int future_block = current_block;
    for (int i=0; i<9;i++) {
      // Minutes grow by udfBlockOffset * 1.87 per step and are truncated each time, for example
      // offset 30 gives 56, then (int)(56+56.1)=112, then 168; heights grow by exactly the offset.
      offset = (int)(offset+(udfBlockOffset *  1.87));
      future_block =future_block + udfBlockOffset;
      LocalDateTime newDateTime = addMinutesToCurrentDateTime(currentDateTime, offset);
      String time = newDateTime.format(formatter);
      System.out.println("FFS "+ time);
      times.add("block " + future_block + " ~ " + time );
    }
    
      
    // The bold header line comes first, then the nine projections, each separated by an HTML line
    // break.
    String html = String.join("<BR>", times);
    
    String htmlContent = "<html><head><style>body { word-wrap: break-word; }</style></head><body>" + html + "</body></html>";
    projections.setText(htmlContent);
    System.out.println(htmlContent);
    
    projections.repaint();
    projections.setVisible(true);
    
    // Reveals the accept button only after a projection has been written.
    acceptScheduleBTN.setVisible(true);
    acceptScheduleBTN.repaint();
  }
  
  /**
   * Thin static wrapper around LocalDateTime.plusMinutes; it returns a new value and leaves the
   * argument unchanged.
   */
  public static java.time.LocalDateTime addMinutesToCurrentDateTime(java.time.LocalDateTime currentDateTime, int minutesToAdd) {
        return currentDateTime.plusMinutes(minutesToAdd);
    }
}
