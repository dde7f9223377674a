/*
 * Part of the stand-in for the sticker server, which can't be had here (see StickerServer).
 * Placeholder pictures, drawn at start so that no binary file is kept in the repository.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * One solid shape (circle, square, triangle or diamond) in one colour, without anti-aliasing, so
 * the centre pixel is exactly the colour given. A still picture is a PNG with a transparent
 * background; an animated one is a looping two-frame GIF on white, the shape shrinking to 60% in
 * the second frame.
 */
final class Images {

    /** Delay of each GIF frame, in hundredths of a second. */
    static final int FRAME_DELAY = 50;

    private Images() {
    }

    static Color color(String hex) {
        return new Color(Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16));
    }

    static byte[] png(int width, int height, Color color, String shape) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        draw(image, color, shape, 1.0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] gif(int width, int height, Color color, String shape) {
        BufferedImage[] frames = new BufferedImage[2];
        for (int i = 0; i < frames.length; i++) {
            // RGB frames: the GIF writer makes each frame's colour table from its two colours.
            frames[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frames[i].createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.dispose();
            draw(frames[i], color, shape, i == 0 ? 1.0 : 0.6);
        }
        try {
            return writeGif(frames);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] writeGif(BufferedImage[] frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                IIOMetadata meta = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(frames[i]), param);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", "restoreToBackgroundColor");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("transparentColorIndex", "0");
                control.setAttribute("delayTime", String.valueOf(FRAME_DELAY));
                if (i == 0) {
                    // NETSCAPE2.0 block: loop for ever.
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    child(root, "ApplicationExtensions").appendChild(loop);
                }
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frames[i], null, meta), param);
            }
            writer.endWriteSequence();
        } finally {
            stream.close();
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) parent.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        parent.appendChild(node);
        return node;
    }

    private static void draw(BufferedImage image, Color color, String shape, double scale) {
        int w = (int) Math.round(image.getWidth() * scale * 0.9);
        int h = (int) Math.round(image.getHeight() * scale * 0.9);
        int x = (image.getWidth() - w) / 2;
        int y = (image.getHeight() - h) / 2;
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(color);
        if ("circle".equals(shape)) {
            g.fillOval(x, y, w, h);
        } else if ("triangle".equals(shape)) {
            g.fillPolygon(new Polygon(new int[]{x + w / 2, x + w, x}, new int[]{y, y + h, y + h}, 3));
        } else if ("diamond".equals(shape)) {
            g.fillPolygon(new Polygon(new int[]{x + w / 2, x + w, x + w / 2, x},
                    new int[]{y, y + h / 2, y + h, y + h / 2}, 4));
        } else {
            g.fillRect(x, y, w, h);
        }
        g.dispose();
    }
}
