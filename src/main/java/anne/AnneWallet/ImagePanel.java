package anne.AnneWallet;

import anne.gui.a2aFileHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

class ImagePanel extends JPanel {
    private BufferedImage image;
    private final BufferedImage originalImage;  // Unscaled source used for every resize
    private Rectangle cropArea;
    private boolean draggingCropArea = false;  // To track if we are dragging the crop area
    private Point dragStartPoint;  // To store where the crop area was initially started dragging
    private Consumer<File> callback = null;

    public ImagePanel(BufferedImage image, Consumer<File> callback) {
        this.image = image;
        this.originalImage = image;
        this.callback = callback;

        cropArea = new Rectangle(0, 0, 64, 64);

        // Increment Button
        JButton incrementButton = new JButton("+");
        incrementButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resizeImage(1);
            }
        });
        add(incrementButton);

        // Decrement Button
        JButton decrementButton = new JButton("-");
        decrementButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resizeImage(-1);
            }
        });
        add(decrementButton);

        JButton saveBtn = new JButton("ok");
        add(saveBtn);
        saveBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                saveCroppedImage();
            }
        });

        // Mouse event listener for cropping or moving the crop area
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Check if the user is clicking inside the crop area to move it
                if (cropArea.contains(e.getPoint())) {
                    draggingCropArea = true;
                    dragStartPoint = e.getPoint();  // Store the starting point for dragging
                } else {
                    // Set initial position for new crop area
                    cropArea.setLocation(e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                draggingCropArea = false;  // Stop dragging
            }
        });

        // Mouse motion listener for dragging or resizing
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (draggingCropArea) {
                    // If we're dragging the crop area, update the crop area's position
                    int deltaX = e.getX() - dragStartPoint.x;
                    int deltaY = e.getY() - dragStartPoint.y;
                    cropArea.setLocation(cropArea.x + deltaX, cropArea.y + deltaY);
                    dragStartPoint = e.getPoint();  // Update the drag start point
                } else {
                    // Otherwise, resize the crop area based on the mouse distance
                    int size = Math.abs(e.getX() - cropArea.x);
                    cropArea.setSize(size, size);
                    // Ensure it stays within the image boundaries
                    cropArea.x = Math.max(0, Math.min(cropArea.x, image.getWidth() - cropArea.width));
                    cropArea.y = Math.max(0, Math.min(cropArea.y, image.getHeight() - cropArea.height));
                }
                repaint();
            }
        });
    }

    // Method to resize the image (increment or decrement by 1%)
    private int currentSize = 100;
    private void resizeImage(int increment) {
        // Adjust size
        currentSize += increment;
        if( currentSize < 2 ) { currentSize  = 2; }
        else if (currentSize > 140) { currentSize = 140; }

        int newWidth = originalImage.getWidth() * currentSize / 100;
        if( newWidth < 64 ) { currentSize++; return; }
        int newHeight = originalImage.getHeight() * currentSize / 100;
        if( newHeight < 64 ) { currentSize++; return; }

        // Use SwingWorker for background image processing
        new SwingWorker<BufferedImage, Void>() {
            @Override
            protected BufferedImage doInBackground() {
                // Resize the image off the EDT
                Image resizedImage = originalImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
                BufferedImage outputImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

                // Draw the resized image onto a new BufferedImage
                Graphics2D g2d = outputImage.createGraphics();
                g2d.drawImage(resizedImage, 0, 0, null);
                g2d.dispose();
                return outputImage;
            }

            @Override
            protected void done() {
                try {
                    image = get();  // Get the processed image
                    // Update the UI on the EDT after processing
                    ImagePanel.this.repaint();  // Repaint the panel to show the resized image
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    // Method to save the cropped image
    private void saveCroppedImage() {
        // Crop the image using the crop area
        Rectangle clip = cropArea.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        if (clip.isEmpty()) {
            return;
        }
        BufferedImage croppedImage = image.getSubimage(clip.x, clip.y, clip.width, clip.height);

        try {
            // Call the existing method to convert the cropped image into a byte array
            byte[] fileBytes = a2aFileHelper.convertBufferedImageToByteArray(croppedImage, "png");

            // Call the existing method to store the byte array as a file locally
            File finalFile = a2aFileHelper.storeLocalFileOnly(fileBytes, "png");

            // Accept the file using the callback
            this.callback.accept(finalFile);

        } catch (IOException e) {
            // Handle error during image conversion or file saving
            e.printStackTrace();
        }
    }

    // Overriding paintComponent to draw the image and crop area
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, this);
        g.setColor(Color.RED);
        g.drawRect(cropArea.x, cropArea.y, cropArea.width, cropArea.height);
    }
}
