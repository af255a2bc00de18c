/*
 * Shared helpers for the game: a generator of distinct random ints within a range, a bilinear
 * image scaler that works in sixteenths of a pixel, and a sprite loader that scales a whole sheet
 * through that scaler before cutting it into frames. screenWidth and screenHeight are static and
 * are read by other classes when their fields are initialized, so they must be set before those
 * objects are created.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil {
    public static int white = 0xFFFFFF;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Fills the array with distinct random values starting at min,
     * offset by less than (max - min).
     */
    public static int[] fillRandom(int[] items, int min, int max) {
        try {
            int index = 0;
            boolean toAdd = true;
            boolean found = false;
            int generatedInt;
            // Holds the Integers already accepted, and contains compares by equals, so a repeated
            // value is rejected and drawn again. The array added first never equals an Integer.
            Vector cache = new Vector();
            cache.addElement(items);
    
            while(toAdd) {
                // nextInt may be negative, so the remainder lies in (-(max-min), max-min) and is
                // made positive below. For example, min 240 and max 480 give offsets 0..239 and
                // values 240..479. A zero range throws ArithmeticException, which is caught, so
                // items is returned unchanged.
                int offset = new Random().nextInt() % (max - min);
    
                if (offset < 0) {
                    offset = -offset;
                }

                generatedInt = min + offset;
    
                if (cache.contains(new Integer(generatedInt))) {
                    found = true;
                }
    
                if (found) {
                    found = false;
                } else {
                    items[index] = generatedInt;
                    cache.addElement(new Integer(generatedInt));
                    index++;
                }
    
                // Stops once every slot is filled. An empty array throws on the first store, and
                // the catch returns it as is.
                if (index > items.length - 1) {
                    toAdd = false;
                }
            }
        } catch(Exception ex) {
            
        }
        
        return items;
    }
    
    /**
     * Scales an image with alpha-weighted bilinear sampling,
     * using positions in 1/16 pixel steps.
     */
    public static Image scaleImage(Image src, int dstWidth, int dstHeight)
	{
		int[] srcPixels    = new int[src.getHeight() * src.getWidth()];
		src.getRGB(srcPixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		int[] dstPixels    = new int[dstWidth * dstHeight];

		int   srcWidth     = src.getWidth();
		int[] rowOffset    = new int[dstWidth];
		int   maxRowOffset = (srcWidth - 1) << 4;

		for(int x = 0; x < dstWidth; x++)
		{
			// Maps the centre of destination column x into source space in sixteenths, shifted
			// back half a pixel: 16*((x+0.5)*srcWidth/dstWidth - 0.5). For srcWidth 4 and dstWidth
			// 2 this gives 8 and 40, which are 0.5 and 2.5 source pixels. Clamping keeps both
			// sampled columns inside the image.
			rowOffset[x] = ((((x << 1) + 1) * srcWidth) << 3) / dstWidth - 8;
			if(rowOffset[x] < 0)
			{
				rowOffset[x] = 0;
			}
			else if(rowOffset[x] > maxRowOffset)
			{
				rowOffset[x] = maxRowOffset;
			}
		}

		int   srcHeight    = src.getHeight();
		int[] colOffset    = new int[dstHeight];
		int   maxColOffset = (srcHeight - 1) << 4;

		for (int y = 0; y < dstHeight; y++)
		{
			colOffset[y] = ((((y << 1) + 1) * srcHeight) << 3) / dstHeight - 8;
			if(colOffset[y] < 0)
			{
				colOffset[y] = 0;
			}
			else if (colOffset[y] > maxColOffset)
			{
				colOffset[y] = maxColOffset;
			}
		}

		int[] left   = new int[2];
		int[] top    = new int[2];
		int[] xProp  = new int[2];
		int[] yProp  = new int[2];

		for(int y = 0; y < dstHeight; y++)
		{
			top[0]   = colOffset[y] >>> 4;
			yProp[1] = colOffset[y] & 15;
			yProp[0] = 16 - yProp[1];
			top[1]   = yProp[1] == 0 ? top[0] : top[0] + 1;

			for (int x = 0; x < dstWidth; x++)
			{
				left[0]   = rowOffset[x] >>> 4;
				// The fraction becomes the weight of the next column, and 16 minus it the weight
				// of this one, so offset 40 gives columns 2 and 3 at 8/16 each. With no fraction
				// the second column repeats the first with weight 0, so it is skipped and nothing
				// past the edge is read.
				xProp[1]  = rowOffset[x] & 15;
				xProp[0]  = 16 - xProp[1];
				left[1]   = xProp[1] == 0 ? left[0] : left[0] + 1;
				int xx    = 0;
				int yy    = 0;
				int total = 0;
				int aSum  = 0;
				int alphaOut = 0;
				int rSum  = 0;
				int gSum  = 0;
				int bSum  = 0;
				int pixel = 0;
				int alpha = 0;

				for (yy = 0; yy < top.length; yy++)
				{
					for (xx = 0; xx < left.length; xx ++)
					{
						if(yProp[yy] == 0 || xProp[xx] == 0)
						{
							continue;
						}

						int overlap = xProp[xx] * yProp[yy];
						// total counts the weights of transparent samples too, so they lower the
						// output alpha. Colours are weighted by alpha, so transparent pixels add
						// no colour, and a fully transparent area gives pixel 0.
						total += overlap;
						pixel = srcPixels[ left[xx] + (top[yy] * src.getWidth()) ];
						alpha = pixel >>> 24;

						if(alpha == 0)
						{
							continue;
						}

						alpha *= overlap;
						aSum  += alpha;
						rSum  += alpha * ((pixel >>> 16) & 0xFF);
						gSum  += alpha * ((pixel >>> 8)  & 0xFF);
						bSum  += alpha *  (pixel & 0xFF);
					}
				}

				if(aSum > 0)
				{
					alphaOut = aSum / total;
					rSum /= aSum;
					gSum /= aSum;
					bSum /= aSum;
				}

				dstPixels[x + y * dstWidth] = (alphaOut << 24) | (rSum << 16) | (gSum << 8) | bSum;
			}
		}

		return Image.createRGBImage(dstPixels, dstWidth, dstHeight, true);
	}

	/**
	 * Loads an image, scales it so that every frame has the desired size
	 * and cuts it into rows by columns frames.
	 */
	public static Sprite loadSprite(String imageFile, int rows, int columns, int desiredWidth, int desiredHeight) {
		Image image = null;

		try {
			image = GameUtil.scaleImage(
				Image.createImage(imageFile), 
				desiredWidth * columns, 
				desiredHeight * rows
			);
		} catch(IOException ioEx) {
			ioEx.printStackTrace();
		}

		// Frame size is the scaled sheet size divided by the grid. If loading failed, image is
		// still null here and getWidth throws NullPointerException.
		return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
	}
}
