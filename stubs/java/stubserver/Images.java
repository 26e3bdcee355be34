package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Pictures the replacement server hands out for the records it seeds (challenge pictures, avatars,
 * banners, rewards): small solid-colour PNGs stored with the served files.
 */
public class Images {

	/** Writes a 96x96 PNG of colour {@code rgb} (0xRRGGBB) and returns the path it is served under. */
	public static String png(Store store, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return store.saveFile("image", "png", out.toByteArray());
	}

	/** The same for a colour written "#RRGGBB". */
	public static String png(Store store, String rgb) throws IOException {
		return png(store, Color.decode(rgb).getRGB() & 0xFFFFFF);
	}
}
