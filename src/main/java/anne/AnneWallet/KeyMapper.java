/*
 * Builds one row for mapping a single key: the key, an example value, and two choice boxes. The
 * first box sets RELN_NID_MAP through a local picker, an ANNE picker or a new-neuron dialog. The
 * second sets TO_TYPE_MAP and, for the two neuron choices, TO_A_MAP through a picker. Each pick
 * callback calls validateMapper, which hands the values and the key to the NeuronMaker once enough
 * of them are set.
 */
package anne.AnneWallet;

import anne.gui.NeuronQuickPicker;
import anne.gui.RelonDataEntry;
import anne.utils.CDEBUG;
import anne.utils.scatutils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class KeyMapper extends JPanel {
    public NeuronMaker nm = null;
    public int w = 400;

    /**
     * These stay null until chosen, and validateMapper treats null as not yet chosen.
     */
    public Long RELN_NID_MAP = null;
    public Byte  TO_TYPE_MAP = null;
    public Long       TO_A_MAP = null;

    public JComboBox<String> optionComboBox = null;
    public String key = null;

    public KeyMapper(NeuronMaker neuronMaker, int w, String key, String theirVal) {
        this.nm = neuronMaker;
        this.w = w;
        this.key = key;
        setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel keyLBL = new JLabel(key);
        keyLBL.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 12));
        add(keyLBL);
        JLabel theirValLBL = new JLabel("ie. " + theirVal);
        theirValLBL.setFont(new java.awt.Font("Arial", java.awt.Font.ITALIC, 11));
        add(theirValLBL);

        String[] relnOptions = {"what RELN neuron does this use?", "map to an existing LOCAL", "map to an existing ANNE", "new LOCAL"};
        optionComboBox = new JComboBox<>(relnOptions);
        add(optionComboBox);
        optionComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Index 0 is the prompt text and changes nothing. Indexes 1 to 3 each install a
                // callback that stores the picked id and rechecks the mapping.
                int index = optionComboBox.getSelectedIndex();
                if(index == 0) {
                    return;
                }
                else if( index == 1 ) {
                    Consumer<Long> pickLocal = newNID -> {
                        RELN_NID_MAP = newNID;
                        validateMapper();
                    };
                    new NeuronQuickPicker(RelonDataEntry.DATA_SPACE.LOCAL_ONLY, neuronMaker.getUser(), pickLocal);
                }
                else if( index == 2 ) {
                    Consumer<Long> pickAnne = newNID -> {
                        RELN_NID_MAP = newNID;
                        validateMapper();
                    };
                    new NeuronQuickPicker(RelonDataEntry.DATA_SPACE.ANNE, neuronMaker.getUser(), pickAnne);
                }
                else if( index == 3 ) {

                    Consumer<Long> newLocal = newNID -> {
                        RELN_NID_MAP = newNID;
                        validateMapper();
                    };
                    scatutils.QuickNewNeuron_forRELN_GUI(nm, newLocal);

                }
            }
        });


        String[] toOptions = {"MAPS TO A VALUE THAT IS", "another neuron local", "another neuron ANNE", "a string", "a number", "a boolean"};

        JComboBox<String> optionComboBox2 = new JComboBox<>(toOptions);
        add(optionComboBox2);
        optionComboBox2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = optionComboBox2.getSelectedIndex();
                // Both neuron choices store type code 1 and then open the picker on a later
                // event-queue turn. The string, number and boolean choices store 7, 4 and 10
                // without calling validateMapper, so the mapping is checked again only on the next
                // pick callback.
                if (index == 0) {
                    return;
                } else if (index == 1) {
                    TO_TYPE_MAP = 1;
                    SwingUtilities.invokeLater(() -> {
                        Consumer<Long> onPicked = existingNID -> {
                            TO_A_MAP = existingNID;
                            validateMapper();
                        };
                        new NeuronQuickPicker(RelonDataEntry.DATA_SPACE.LOCAL_ONLY, neuronMaker.getUser(), onPicked);
                    });
                } else if (index == 2) {
                    TO_TYPE_MAP = 1;
                    SwingUtilities.invokeLater(() -> {
                        Consumer<Long> onPicked = existingNID -> {
                            TO_A_MAP = existingNID;
                            validateMapper();
                        };
                        new NeuronQuickPicker(RelonDataEntry.DATA_SPACE.ANNE, neuronMaker.getUser(), onPicked);
                    });

                } else if (index == 3) {
                    TO_TYPE_MAP = 7;
                } else if (index == 4) {
                    TO_TYPE_MAP = 4;
                } else if (index == 5) {
                    TO_TYPE_MAP = 10;
                }
            }
        });
    }

    /**
     * Returns quietly while RELN_NID_MAP or TO_TYPE_MAP is null, and for type 1 also while
     * TO_A_MAP is null; other types pass even when TO_A_MAP is null. Every completed pick reruns
     * this, so mapperDone can be called more than once for the same key.
     */
    public void validateMapper() {
        CDEBUG.printf(CDEBUG.CYAN, "evaluate mapper");
        if( RELN_NID_MAP == null ) return;
        if( TO_TYPE_MAP == null ) return;
        if( TO_TYPE_MAP == 1 ) {
            if( TO_A_MAP == null ) return;
        }
        CDEBUG.printf(CDEBUG.GREEN, "MAPPER VALID");
        nm.mapperDone(key, RELN_NID_MAP, TO_TYPE_MAP, TO_A_MAP);
    }
}
