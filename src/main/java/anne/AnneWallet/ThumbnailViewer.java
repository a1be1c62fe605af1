/*
 * Shows a window of clickable thumbnails, one per image file that a2aFileHelper returns for the
 * given nids. The constructor stores the callback, fills a flow-layout panel through loadImages,
 * wraps it in a scroll pane and shows the frame. Each thumbnail's button reports its file's nid to
 * the stored callback.
 */
package anne.AnneWallet;

import anne.gui.a2aFileHelper;
import anne.utils.Conversions;
import anne.utils.scatutils;

import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ThumbnailViewer extends JFrame {
	private JPanel imagePanel;
	private Consumer<Long> callback = null;
	public ThumbnailViewer(ArrayList<Long> neuronFileNids, Consumer<Long> callback) {
		this.setTitle("Thumbnail Viewer");
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setSize(800, 600);
		this.setLocationRelativeTo(null);
		
		this.callback = callback;
		
		imagePanel = new JPanel();
		imagePanel.setLayout(new FlowLayout());
		
		ArrayList<File> files = a2aFileHelper.getNeuronFiles(neuronFileNids);
		this.loadImages(files);
		
		JScrollPane scrollPane = new JScrollPane(imagePanel);
		add(scrollPane);
		
		this.setVisible(true);
	}
	/**
	 * Each file's name without its extension is converted to the nid that its button reports. A
	 * failure for one file is printed and only that file is skipped; this includes an image
	 * ImageIO cannot decode, because read then returns null and the scaling call throws. A null
	 * list adds no buttons.
	 */
	private void loadImages(ArrayList<File> files) {
		if(files != null) {
			for (int i = 0; i < files.size(); i++) {
				 try {
					 File file = files.get(i);
					 String name = file.getName();
					 name = scatutils.stripExtension(name);
					 Long file_nid = Conversions.getSignedLong(name);
					 
		             BufferedImage img = ImageIO.read(file);
		             
		             // Every image is scaled to 100 by 100, whatever its aspect ratio.
		             ImageIcon icon = new ImageIcon(img.getScaledInstance(100, 100, Image.SCALE_SMOOTH));
		             JButton button = new JButton(icon);
		             
		             button.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							// The message dialog is modal, so the callback runs only after the
							// user dismisses it.
							JOptionPane.showMessageDialog(null, "Image " + file_nid + " was clicked."); 
							callback.accept(file_nid);
						}});	             
		             imagePanel.add(button);
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }	
		}
	}
}
