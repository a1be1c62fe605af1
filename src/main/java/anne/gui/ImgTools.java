/*
 * Image helpers for the GUI. Thumbnails are decoded from bytes or files (SVG first rendered to a
 * temporary PNG through Batik), scaled to a given width with the aspect ratio kept, and written as
 * JPEG at quality 0.8. Icons load from the classpath under /images/, optionally recolored while
 * keeping alpha, and smartSquareCropper shrinks a file's image and center-crops it to at most
 * 64x64. Most methods print exceptions and return null or write nothing rather than throwing.
 */
package anne.gui;

import anne.ANNEGUI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

public class ImgTools {
    public static void makeThumb(byte[] fileData, Path thumbPathToWrite, int width) {
        BufferedImage existingBufferImg = null;
        try (ByteArrayInputStream bais = new ByteArrayInputStream(fileData)) {
            // ImageIO.read returns null for unrecognized data. createThumbnail then returns null
            // and saveCompressedImage writes nothing.
            existingBufferImg = ImageIO.read(bais); // Read the image from the byte array
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        BufferedImage thumb = createThumbnail(existingBufferImg, width);
        try {
            File thumbFileToWrite = thumbPathToWrite.toFile();
            saveCompressedImage(thumb, thumbFileToWrite, 0.8f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes JPEG with the first writer ImageIO offers, regardless of the file's extension. A null
     * image is silently ignored.
     */
    private static void saveCompressedImage(BufferedImage image, File file, float quality) throws IOException {
        if (image == null) {
            return;
        }

        // Get the JPEG compressor
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            // This is unchecked, so the callers' IOException handlers do not catch it.
            throw new IllegalStateException("No writers found for JPEG format");
        }

        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();

        // Set the compression quality (0.0 - 1.0)
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);

        // Use try-with-resources for the ImageOutputStream
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            // Disposing in finally releases the writer even when the write throws.
            writer.dispose();
        }
    }

    public static void makeThumbFromExisting(File existingFile, Path thumbPathToWrite, int width) {
        BufferedImage existingBufferImg = null;

        // Check if the file is an SVG
        try {
            if (existingFile.getName().toLowerCase().endsWith(".svg")) {
                // Convert SVG to PNG
                File tempPng = File.createTempFile("thumb", ".png");
                try {
                    PNGTranscoder transcoder = new PNGTranscoder();
                    TranscoderInput input = new TranscoderInput(existingFile.toURI().toString());

                    try (FileOutputStream outputStream = new FileOutputStream(tempPng)) {
                        TranscoderOutput output = new TranscoderOutput(outputStream);
                        transcoder.transcode(input, output);
                    }

                    // Read the converted PNG file
                    existingBufferImg = ImageIO.read(tempPng);
                } finally {
                    // Runs whether or not transcoding succeeded, so no temporary file is left
                    // behind.
                    tempPng.delete(); // Clean up temporary file
                }
            } else {
                // Read the original image
                existingBufferImg = ImageIO.read(existingFile);
            }
        } catch (Exception e) {
            System.err.println("Error reading the image file: " + e.getMessage());
            return;
        }

        if(existingBufferImg == null) {
            System.out.println("no buffered img for file? " +existingFile.toString() );
            return;
        }

        // Create a thumbnail
        BufferedImage thumb = createThumbnail(existingBufferImg, width);
        try {
            File thumbFileToWrite = thumbPathToWrite.toFile();
            saveCompressedImage(thumb, thumbFileToWrite, 0.8f);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Height follows the aspect ratio: 800x600 at width 200 gives 200x150, and Math.max keeps very
     * wide images at least 1 pixel high.
     */
    public static BufferedImage createThumbnail(BufferedImage originalImg, int width) {
        if(originalImg == null){
            return null;
        }
        int height = Math.max(1, (int) ((double) originalImg.getHeight() / originalImg.getWidth() * width));
        // RGB without alpha suits the JPEG writer. Transparent areas are drawn over the new
        // image's initial black pixels.
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = thumbnail.createGraphics();
        Image scaledImage = originalImg.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        g2d.drawImage(scaledImage, 0, 0, null);
        g2d.dispose();
        return thumbnail;
    }

    /**
     * Checks only the name suffix, case-insensitively, not the file content.
     */
    public static boolean isImageFile(File file) {
        String[] imageExtensions = { "jpg", "jpeg", "png", "gif" }; // Add more extensions if needed
        for (String ext : imageExtensions) {
            if (file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the longer side is compared with its limit, and images are never enlarged. 1000x500
     * with limits 400x400 gives 400x200, while 300x200 stays unchanged.
     */
    public static int[] calculateScaledDimensions(int originalWidth, int originalHeight, int maxw, int maxh) {
        double newWidth = originalWidth;
        double newHeight = originalHeight;

        if (originalHeight > originalWidth) {
            // If the height is larger, scale down based on the height
            if (originalHeight > maxh) {
                newHeight = maxh;
                newWidth = ((double) maxh / originalHeight) * originalWidth;
            }
        } else {
            // If the width is larger or both are equal, scale down based on the width
            if (originalWidth > maxw) {
                newWidth = maxw;
                newHeight = ((double) maxw / originalWidth) * originalHeight;
            }
        }

        return new int[]{(int) Math.round(newWidth), (int) Math.round(newHeight)};
    }

    /**
     * Scales to exactly w by h, so the aspect ratio is kept only if the caller passes proportional
     * sizes.
     */
    public static ImageIcon loadScaledImageIcon(File file, int w, int h) {
        try {
            BufferedImage buffImg = ImageIO.read(file);
            Image scaledImage = buffImg.getScaledInstance(w, h, Image.SCALE_SMOOTH);
            return new ImageIcon(scaledImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the name under /images/ on the classpath through ANNEGUI's class.
     */
    public static ImageIcon loadScaledImageIcon(String string, int w, int h) {
        BufferedImage buffImg = null;
        try {
            buffImg = ImageIO.read(ANNEGUI.getInstance().getClass().getResource("/images/" + string));
            Image scaledImage = buffImg.getScaledInstance(w, h, Image.SCALE_SMOOTH);
            return new ImageIcon(scaledImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recolors at full resolution first, then scales to w by h.
     */
    public static ImageIcon loadScaledImageIcon(String string, int w, int h, Color color) {
        BufferedImage buffImg = null;
        try {
            buffImg = ImageIO.read(ANNEGUI.getInstance().getClass().getResource("/images/" + string));

            // Create a new BufferedImage to hold the color-changed version
            buffImg = changeImageColor(buffImg, color);

            // Scale the image
            Image scaledImage = buffImg.getScaledInstance(w, h, Image.SCALE_SMOOTH);
            return new ImageIcon(scaledImage);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadScaledImage(String string, int w, int h) {

        try {
            BufferedImage buffImg = null;
            buffImg = ImageIO.read(ANNEGUI.getInstance().getClass().getResource("/images/" + string));
            return buffImg.getScaledInstance(w, h, Image.SCALE_SMOOTH);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With s=40 and b=2, the icon is 32x32 and the empty border adds 2 on each side, so the label
     * is 36x36.
     */
    public static JLabel loadScaledJLabelSquareB(String string, int s, int b) {
        int s2 = s - b*4; //account for the border
        ImageIcon imgIcon = ImgTools.loadScaledImageIcon(string, s2, s2);
        JLabel imgLbl = new JLabel(imgIcon);
        imgLbl.setBorder(BorderFactory.createEmptyBorder(b, b, b, b)); // Create padding
        return imgLbl;
    }

    /**
     * Each visible pixel takes newColor's RGB and keeps its own alpha: alpha 0x80 with red gives
     * 0x80FF0000. Fully transparent pixels are copied unchanged. The result is always ARGB.
     */
    public static BufferedImage changeImageColor(BufferedImage img, Color newColor) {
        // Create a new image with an alpha channel
        BufferedImage newImage = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);

        // Loop through each pixel
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int pixelColor = img.getRGB(x, y);

                // Check if the pixel is transparent
                int alpha = (pixelColor >> 24) & 0xff;
                if (alpha != 0) { // Only change non-transparent pixels
                    // Set the new color while preserving the alpha
                    newImage.setRGB(x, y, ((newColor.getRGB() & 0x00ffffff) | (alpha << 24)));
                } else {
                    // Keep the transparent pixel
                    newImage.setRGB(x, y, pixelColor);
                }
            }
        }
        return newImage;
    }

    /**
     * Returns null if the file is missing, unreadable as an image, or cropping fails.
     */
    public static ImageIcon smartSquareCropper(File imageFile, int side) {
        try {
            if(imageFile.exists() == false) {
                return null;
            }
            // Load the original image
            BufferedImage originalImage = ImageIO.read(imageFile);
            if (originalImage == null) {
                return null;
            }

            int originalWidth = originalImage.getWidth();
            int originalHeight = originalImage.getHeight();

            // Scale factor that fits both dimensions within the given side
            double scaleFactor = Math.min( (double) side / originalWidth,  (double) side / originalHeight);

            // Calculate new dimensions
            int newWidth = Math.max(1, (int) (originalWidth * scaleFactor));
            int newHeight = Math.max(1, (int) (originalHeight * scaleFactor));

            // Rescale the image if necessary
            BufferedImage scaledImage;
            // Images only shrink. With side 128, a 200x100 image scales by min(0.64, 1.28) to
            // 128x64, while a 100x50 image is passed through as is.
            if (originalWidth > side || originalHeight > side) {
                scaledImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = scaledImage.createGraphics();
                g2d.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
                g2d.dispose();
            } else {
                scaledImage = originalImage; // No need to rescale if it already fits
            }

            // The crop is always 64 square at most, whatever side was. The 128x64 example crops at
            // x=32 to 64x64.
            return cropIt(scaledImage);

        } catch (IOException | RasterFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Center-crops each side longer than 64 down to 64 and leaves shorter sides whole: 100x40
     * crops from x=18 to 64x40. Images already within 64x64 are wrapped uncropped.
     */
    public static ImageIcon cropIt(BufferedImage scaledImage) {
        int width = scaledImage.getWidth();
        int height = scaledImage.getHeight();

        if (width <= 64 && height <= 64) {
            return new ImageIcon(scaledImage);
        }

        int cropX = 0;
        int cropY = 0;
        int cropWidth = 64;
        int cropHeight = 64;
        if (width > 64) {
            cropX = (width - 64) / 2;
        } else {
            cropWidth = width;
        }
        if (height > 64) {
            cropY = (height - 64) / 2;
        } else {
            cropHeight = height;
        }

        if(cropX < 0) {
            cropX = 0;
        }
        if(cropY < 0) {
            cropY = 0;
        }
        if(cropX + cropWidth > width) {
            cropWidth = width - cropX;
        }
        if(cropY + cropHeight > height) {
            cropHeight = height-cropY;
        }


        // getSubimage shares pixel data with scaledImage instead of copying it.
        BufferedImage croppedImage = scaledImage.getSubimage(cropX, cropY, cropWidth, cropHeight);
        return new ImageIcon(croppedImage);
    }

}
