/*
 * Builds a read-only Swing window that documents configuration properties grouped by category. At
 * construction it lays out a header, a left navigation column with one button per category, a
 * central CardLayout holding one scrollable card per category, and a footer with a total count.
 * Navigation buttons and cards share each category's catname as the card name, so a click passes
 * that name to cardLayout.show to swap the visible card. Each card lists its category's properties
 * as bordered panels whose badge text and colours all come from getTypeDisplayName.
 * showDocumentation is the entry point and builds the window on the event dispatch thread.
 */
package anne.gui;

import anne.peer.ANNEColors;
import anne.props.PropCat;
import anne.props.PropD;
import anne.props.Props;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConfigDocumentationViewer extends JFrame {
    
    // Modern color scheme
    private final Color BG_DARK = new Color(30, 30, 40);
    private final Color BG_CARD = new Color(45, 45, 55);
    private final Color BG_NAV = new Color(35, 35, 45);
    private final Color BG_HEADER = new Color(41, 128, 185);
    private final Color TEXT_PRIMARY = new Color(240, 240, 240);
    private final Color TEXT_SECONDARY = new Color(180, 180, 200);
    private final Color TEXT_MUTED = new Color(150, 150, 170);
    private final Color BORDER_COLOR = new Color(60, 60, 70);
    private final Color HOVER_COLOR = new Color(60, 80, 120);
    
    /**
     * Holds the navigation column at WEST and contentPanel at CENTER, and itself fills the frame's
     * CENTER between header and footer.
     */
    private JPanel mainPanel;
    /**
     * Card container driven by cardLayout; each card is a scroll pane registered under its
     * category's catname.
     */
    private JPanel contentPanel;
    private CardLayout cardLayout;
    /**
     * Maps catname to the inner category panel, not its scroll pane; if two categories share a
     * catname, only the later one's panel is kept.
     */
    private Map<String, JPanel> categoryPanels;
    
    public ConfigDocumentationViewer() {
        setTitle("ANNE Configuration Documentation");
        // Closing disposes only this window, so the rest of the program keeps running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout());
        
        // Must run before pack so that there are components to size.
        initializeUI();
        pack();
        // setSize after pack replaces the packed size with a fixed 1200 by 800 window, and
        // centering comes next so that it uses this final size.
        setSize(1200, 800);
        setLocationRelativeTo(null);
    }
    
    private void initializeUI() {
        // Set background
        getContentPane().setBackground(BG_DARK);
        
        // Create header
        JPanel headerPanel = createHeaderPanel();
        add(headerPanel, BorderLayout.NORTH);
        
        // Create main content area
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(BG_DARK);
        
        // Create navigation panel (left side)
        JPanel navPanel = createNavigationPanel();
        mainPanel.add(navPanel, BorderLayout.WEST);
        
        // Create content panel (center)
        contentPanel = new JPanel();
        contentPanel.setBackground(BG_DARK);
        cardLayout = new CardLayout();
        contentPanel.setLayout(cardLayout);
        
        // Initialize category panels
        categoryPanels = new HashMap<>();
        createCategoryPanels();
        
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        
        add(mainPanel, BorderLayout.CENTER);
        
        // Create footer
        JPanel footerPanel = createFooterPanel();
        add(footerPanel, BorderLayout.SOUTH);
    }
    
    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(BG_HEADER);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        
		JLabel titleLabel = new JLabel("ANNE Configuration Documentation");
		titleLabel.setFont(new Font("Arial", Font.BOLD, 24));
		titleLabel.setForeground(Color.WHITE);
		
		JLabel subtitleLabel = new JLabel("Complete reference for all configuration properties");
		subtitleLabel.setFont(new Font("Arial", Font.PLAIN, 14));
		subtitleLabel.setForeground(new Color(200, 230, 255));
		
		// A two-row grid stacks the title above the subtitle in the header's WEST slot.
		JPanel textPanel = new JPanel(new GridLayout(2, 1));
		textPanel.setBackground(BG_HEADER);
		textPanel.add(titleLabel);
		textPanel.add(subtitleLabel);
		
		headerPanel.add(textPanel, BorderLayout.WEST);
		
		// Add an icon or logo
		JLabel iconLabel = new JLabel("\u2699\ufe0f");
		iconLabel.setFont(new Font("Segoe UI Emoji", Font.PLAIN, 32));
		iconLabel.setForeground(Color.WHITE);
		
		headerPanel.add(iconLabel, BorderLayout.EAST);
		
		return headerPanel;
	}
    
    private JPanel createNavigationPanel() {
        JPanel navPanel = new JPanel();
        navPanel.setLayout(new BoxLayout(navPanel, BoxLayout.Y_AXIS));
        navPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(BorderFactory.createLineBorder(BORDER_COLOR)),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
        // BorderLayout WEST honours only the preferred width, so the 0 height is ignored and the
        // column stretches to the frame's height.
        navPanel.setPreferredSize(new Dimension(250, 0));
        navPanel.setBackground(BG_NAV);
        
        // Get all categories and create navigation buttons
        List<PropCat> categories = Props.getAllCategories();
        
        for (PropCat category : categories) {
            JButton categoryButton = createCategoryButton(category);
            navPanel.add(categoryButton);
            // Adds an 8-pixel gap after every button, including the last.
            navPanel.add(Box.createRigidArea(new Dimension(0, 8)));
        }
        
        // Add vertical glue to push buttons to top
        navPanel.add(Box.createVerticalGlue());
        
        return navPanel;
    }
    
    private JButton createCategoryButton(PropCat category) {
        // Wrapping the name in HTML renders it bold, and any markup characters in catname are
        // interpreted rather than shown literally.
        JButton button = new JButton("<html><b>" + category.catname + "</b></html>");
        // Left alignment and a 230-pixel maximum width stop BoxLayout from stretching buttons; 230
        // is the 250-pixel column minus its 10-pixel padding on each side.
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        button.setMaximumSize(new Dimension(230, 50));
        button.setFont(new Font("Arial", Font.PLAIN, 12));
        button.setBackground(BG_CARD);
        button.setForeground(TEXT_PRIMARY);
        button.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(BORDER_COLOR),
            BorderFactory.createEmptyBorder(8, 10, 8, 10)
        ));
        button.setFocusPainted(false);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        // Add hover effect
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                // Entering swaps in the hover colour and a brighter line border; mouseExited
                // restores exactly the values set above, so any change to the default style must
                // be made in both places.
                button.setBackground(HOVER_COLOR);
                button.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(new Color(100, 150, 255)),
                    BorderFactory.createEmptyBorder(8, 10, 8, 10)
                ));
            }
            
            @Override
            public void mouseExited(MouseEvent evt) {
                button.setBackground(BG_CARD);
                button.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(BORDER_COLOR),
                    BorderFactory.createEmptyBorder(8, 10, 8, 10)
                ));
            }
        });
        
        // Add action listener
        button.addActionListener(e -> {
            // Relies on the card having been added under the same catname in createCategoryPanels;
            // CardLayout.show with a name it does not know leaves the current card showing.
            cardLayout.show(contentPanel, category.catname);
        });
        
        return button;
    }
    
    private void createCategoryPanels() {
        List<PropCat> categories = Props.getAllCategories();
        
        for (PropCat category : categories) {
            JPanel categoryPanel = createCategoryContentPanel(category);
            // Each category panel gets its own scroll pane, and the scroll pane rather than the
            // panel becomes the card.
            JScrollPane scrollPane = new JScrollPane(categoryPanel);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            // Scrolls 16 pixels per unit step, such as an arrow click or a wheel notch.
            scrollPane.getVerticalScrollBar().setUnitIncrement(16);
            scrollPane.setBackground(BG_DARK);
            // Style the scrollbar
            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
            verticalScrollBar.setBackground(BG_NAV);
            verticalScrollBar.setForeground(BG_CARD);
            
            contentPanel.add(scrollPane, category.catname);
            categoryPanels.put(category.catname, categoryPanel);
        }
        
        // Show first category by default
        if (!categories.isEmpty()) {
            cardLayout.show(contentPanel, categories.get(0).catname);
        }
    }
    
    private JPanel createCategoryContentPanel(PropCat category) {
        JPanel categoryPanel = new JPanel();
        categoryPanel.setLayout(new BoxLayout(categoryPanel, BoxLayout.Y_AXIS));
        categoryPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 30, 30));
        categoryPanel.setBackground(BG_DARK);
        
        // Category header
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
        headerPanel.setBackground(BG_DARK);
        headerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Caps the header at 800 by 120 so that BoxLayout does not stretch it across a wide
        // window.
        headerPanel.setMaximumSize(new Dimension(800, 120));
        
        JLabel categoryTitle = new JLabel(category.catname);
        categoryTitle.setFont(new Font("Arial", Font.BOLD, 28));
        categoryTitle.setForeground(new Color(100, 180, 255));
        categoryTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // A non-editable JTextArea is used instead of a JLabel so that long descriptions wrap on
        // word boundaries.
        JTextArea categoryDesc = new JTextArea(category.catdesc);
        categoryDesc.setFont(new Font("Arial", Font.PLAIN, 14));
        categoryDesc.setLineWrap(true);
        categoryDesc.setWrapStyleWord(true);
        categoryDesc.setEditable(false);
        categoryDesc.setBackground(BG_DARK);
        categoryDesc.setForeground(TEXT_SECONDARY);
        categoryDesc.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
        categoryDesc.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        headerPanel.add(categoryTitle);
        headerPanel.add(categoryDesc);
        
        categoryPanel.add(headerPanel);
        categoryPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        
        // Get properties for this category
        List<PropD<?>> props = Props.getPropsByCategory(category);
        
        // An empty list gets an italic notice in place of the count and the cards.
        if (props.isEmpty()) {
            JLabel noPropsLabel = new JLabel("No properties defined for this category.");
            noPropsLabel.setFont(new Font("Arial", Font.ITALIC, 14));
            noPropsLabel.setForeground(TEXT_MUTED);
            noPropsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            categoryPanel.add(noPropsLabel);
        } else {
            // Add property count
            JLabel propsCountLabel = new JLabel(props.size() + " prop" + (props.size() != 1 ? "s" : ""));
            propsCountLabel.setFont(new Font("Arial", Font.BOLD, 12));
            propsCountLabel.setForeground(TEXT_MUTED);
            propsCountLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            categoryPanel.add(propsCountLabel);
            categoryPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            
            // Add each property as a card
            for (PropD<?> propD : props) {
                JPanel propPanel = createPropertyPanel(propD);
                categoryPanel.add(propPanel);
                categoryPanel.add(Box.createRigidArea(new Dimension(0, 15)));
            }
        }
        
        // Add empty space at bottom
        categoryPanel.add(Box.createVerticalGlue());
        
        return categoryPanel;
    }
    
    private JPanel createPropertyPanel(PropD<?> propD) {
        JPanel propPanel = new JPanel();
        propPanel.setLayout(new BoxLayout(propPanel, BoxLayout.Y_AXIS));
        propPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(BORDER_COLOR),
            BorderFactory.createEmptyBorder(15, 20, 15, 20)
        ));
        propPanel.setBackground(BG_CARD);
        propPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Capped at 800 by 300 so the enclosing BoxLayout never stretches a card beyond that size.
        propPanel.setMaximumSize(new Dimension(800, 300));
        
        // Key and type row
        JPanel keyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        keyPanel.setBackground(BG_CARD);
        keyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JLabel keyLabel = new JLabel(propD.key);
        keyLabel.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
        keyLabel.setForeground(TEXT_PRIMARY);
        
        // Type badge
        JLabel typeLabel = new JLabel(getTypeDisplayName(propD));
        typeLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        typeLabel.setForeground(getTypeColorText(propD));
        typeLabel.setBackground(getTypeColor(propD));
        // JLabel is transparent by default, so without setOpaque the badge background colour would
        // not be painted.
        typeLabel.setOpaque(true);
        typeLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        
        keyPanel.add(keyLabel);
        // FlowLayout already leaves its own horizontal gap, so this rigid area widens the space
        // between key and badge by a further 10 pixels.
        keyPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        keyPanel.add(typeLabel);
        
        // Description
        JTextArea descArea = new JTextArea(propD.desc);
        descArea.setFont(new Font("Arial", Font.PLAIN, 13));
        descArea.setLineWrap(true);
        descArea.setWrapStyleWord(true);
        descArea.setEditable(false);
        descArea.setBackground(BG_CARD);
        descArea.setForeground(TEXT_SECONDARY);
        descArea.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        descArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        propPanel.add(keyPanel);
        propPanel.add(descArea);
        
        return propPanel;
    }
    
    /**
     * Maps the declared value class to a badge label. A null class is treated as STRING, and any
     * class not listed falls through to its upper-cased simple name, so Float gives "FLOAT".
     */
    private String getTypeDisplayName(PropD<?> propD) {
        if (propD.typeClass == null) return "STRING";
        if (propD.typeClass == Boolean.class) return "BOOLEAN";
        if (propD.typeClass == Integer.class) return "INTEGER";
        if (propD.typeClass == Long.class) return "LONG";
        if (propD.typeClass == Double.class) return "DECIMAL";
        // Only String-typed properties are checked by key name, using a case-insensitive substring
        // match. For example, "apiKey" lowercases to "apikey", which contains "key", so it is
        // badged PASSWORD.
        if (propD.typeClass == String.class) {
            // Check if it's a password by key name
            if (propD.key.toLowerCase().contains("password") || 
                propD.key.toLowerCase().contains("secret") ||
                propD.key.toLowerCase().contains("key")) {
                return "PASSWORD";
            }
            return "STRING";
        }
        return propD.typeClass.getSimpleName().toUpperCase();
    }
    
    /**
     * Switches on the display name, so any type outside the listed cases, such as "FLOAT", gets
     * gray; LONG and DECIMAL share one colour.
     */
    private Color getTypeColor(PropD<?> propD) {
        String type = getTypeDisplayName(propD);
        switch (type) {
            case "BOOLEAN": return ANNEColors.COLOR_BLUE;
            case "INTEGER": return ANNEColors.COLOR_YELLOW;
            case "LONG": return ANNEColors.COLOR_TEIL;
            case "DECIMAL": return ANNEColors.COLOR_TEIL;
            case "STRING": return ANNEColors.COLOR_GREEN;
            case "PASSWORD": return ANNEColors.COLOR_RED;
            default: return ANNEColors.COLOR_GRAY;
        }
    }
    
    /**
     * Only PASSWORD gets light text, to contrast with its red badge; every other type, including
     * unlisted ones, uses black.
     */
    private Color getTypeColorText(PropD<?> propD) {
        String type = getTypeDisplayName(propD);
        switch (type) {
            case "BOOLEAN": return ANNEColors.COLOR_BLACK;
            case "INTEGER": return ANNEColors.COLOR_BLACK;
            case "LONG": return ANNEColors.COLOR_BLACK;
            case "DECIMAL": return ANNEColors.COLOR_BLACK;
            case "STRING": return ANNEColors.COLOR_BLACK;
            case "PASSWORD": return ANNEColors.COLOR_WHITESMOKE;
            default: return ANNEColors.COLOR_BLACK;
        }
    }
    
    private JPanel createFooterPanel() {
        JPanel footerPanel = new JPanel(new BorderLayout());
        footerPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        footerPanel.setBackground(BG_NAV);
        
        JLabel versionLabel = new JLabel("ANNE Node \u2022 Configuration Reference");
        versionLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        versionLabel.setForeground(TEXT_MUTED);
        
        // The count of Props.propsdoc is read once at construction and does not update while the
        // window is open.
        JLabel countLabel = new JLabel("Total properties: " + Props.propsdoc.size());
        countLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        countLabel.setForeground(TEXT_MUTED);
        
        footerPanel.add(versionLabel, BorderLayout.WEST);
        footerPanel.add(countLabel, BorderLayout.EAST);
        
        return footerPanel;
    }
    
    // Static method to show the viewer
    public static void showDocumentation() {
        // Builds and shows the window on the event dispatch thread, as Swing requires; each call
        // opens another independent window.
        SwingUtilities.invokeLater(() -> {
            ConfigDocumentationViewer viewer = new ConfigDocumentationViewer();
            viewer.setVisible(true);
        });
    }
}
